/*
 * Lets callers check all rows, set one by position, restore saved checks, and count them.
 */
package com.android.music.list.interfaces;

public interface MpCheckBoxControlInterface {

	public void setCheckAll();

	public void setCheckBox(int position);

	public void resumeCheckBox(boolean[] positions);

	public int getCheckedBoxCount();
}
