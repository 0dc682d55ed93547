/*
 * Base class for the header views at the top of the music list screens. The constructor prepares a
 * layout inflater and a content resolver and sets vertical orientation. Each subclass inflates its
 * own layout into mView in its constructor and fills it from a LayoutData in setTitleDisplay.
 * Callers then fetch the view through GetView.
 */
package com.android.music.list.layout;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.music.list.data.LayoutData;

public abstract class AbstractMpListTitleScreenLayout extends LinearLayout {

	protected ContentResolver mResolver;
	protected LayoutInflater inflater;
	
	/**
	 * Holds the inflated header; the base constructor leaves it null, so each subclass must assign
	 * it before GetView or setTitleDisplay is used.
	 */
	protected View mView;
	
	public AbstractMpListTitleScreenLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		mResolver = context.getContentResolver();
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public abstract void setBimap(Bitmap image, Uri imageUri);
	public abstract int getDefaultWidth();
	public abstract int getDefaultHeight();
	public abstract void setTitleDisplay(LayoutData data);
	
	/**
	 * Returns the subclass's inflated layout, not this LinearLayout itself, which the shown code
	 * never adds it to.
	 */
	public View GetView()
	{
		return mView;
	}
	
	/**
	 * Empty by default, and none of the shown subclasses override it.
	 */
	public void optionMenuOperate(int aResult) {}

}
