package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that springs back when pulled past its ends.
 */
public class ElasticScrollView extends ScrollView {

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
}
