/*
 * Callback for re-evaluating whether the play button should be enabled.
 */
package com.android.music.list.interfaces;

public interface MpCorePlayer {

	public void checkPlayButtonEnable();
	
}
