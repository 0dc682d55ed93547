/*
 * Plain holder for a list title resource or bitmap, two text strings and a list type.
 */
package com.android.music.list.data;

import android.graphics.Bitmap;

public class LayoutData {
	public int mTitleResource;
	public boolean hasBitmap;
	public Bitmap mTitleBitmap;
	public String mBigText;
	public String mSmallText;
	public int mListType;
}
