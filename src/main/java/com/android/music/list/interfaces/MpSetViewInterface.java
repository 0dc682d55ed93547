/*
 * Connects a list screen to its list view and index scroll view. It also lets callers enable it,
 * reset it with a new cursor and read its check states.
 */
package com.android.music.list.interfaces;

import android.database.Cursor;

import com.android.music.list.view.AbstractMpListView;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

public interface MpSetViewInterface {
	public void setListView(AbstractMpListView view);
	public void setIndexView(TwIndexScrollView view);
	public TwIndexScrollView getIndexView();
	public void setEnable(boolean bEnable, boolean bFromMultiWindow);
	public void reset(Cursor cursor);
	public boolean[] getChecked();
}
