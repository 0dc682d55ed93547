/*
 * Plain holder for one library cover entry: an int id, an entry module name, a description, a
 * recommended icon URL and the icon bitmap, each with a getter and a setter and no checks.
 */
package com.android.music;

import android.graphics.Bitmap;

public class LibraryFaceItem {
	private int mId;// 封面id
	private String mModule;// 入口名
	private String mDescription;// 描述
	private String mFocusIconUrl;// 推荐图标url
	/**
	 * Stays null until setMiconBitmap is called; nothing in this class loads it from the URL.
	 */
	private Bitmap miconBitmap;// 推荐图标

	public Bitmap getMiconBitmap() {
		return miconBitmap;
	}

	public void setMiconBitmap(Bitmap miconBitmap) {
		this.miconBitmap = miconBitmap;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmModule() {
		return mModule;
	}

	public void setmModule(String mModule) {
		this.mModule = mModule;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmFocusIconUrl() {
		return mFocusIconUrl;
	}

	public void setmFocusIconUrl(String mFocusIconUrl) {
		this.mFocusIconUrl = mFocusIconUrl;
	}

}
