/*
 * Holds the display settings for one list screen. It keeps a name, layout and picture values, and
 * an ordered list of option menu entries that callers fill through setters and read back through
 * getters.
 */
package com.android.music.list.data;

import java.util.ArrayList;

public class MpListDisplayData {
	public String mListName;
	public ArrayList<Integer> mOptionMenu = new ArrayList<Integer>();
	public int mListLayout, mItemLayout, mPicture;

	public void setMenuName(String _name) {
		mListName = _name;
	}

	public void setPicture(int _picture) {
		mPicture = _picture;
	}

	public void addOptionMenu(Integer _option) {
		mOptionMenu.add(_option);
	}

	public void setMenuLayout(int _layout) {
		mListLayout = _layout;
	}

	public void setItemLayout(int _layout) {
		mItemLayout = _layout;
	}

	public String getListName() {
		return mListName;
	}

	/**
	 * Returns the field itself, so changes to the returned list also change this object's menu
	 * entries.
	 */
	public ArrayList<Integer> getOptionMenus() {
		return mOptionMenu;
	}

	public int getListLayout() {
		return mListLayout;
	}

	public int getItemLayout() {
		return mItemLayout;
	}
}
