/*
 * Gives access to views looked up by name and to the launchDiscPlus action.
 */
package com.android.music.list.interfaces;

import android.view.View;

public interface MpHandlerInterface {
	
	public View GetView(String elementName, boolean bGet);
	public void launchDiscPlus();
}
