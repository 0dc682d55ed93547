package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner strip of the music home screen.
 */
@SuppressWarnings("deprecation")
public class BannerGallery extends Gallery {

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
