/*
 * A list view whose getMaxScrollAmount reports a density-scaled limit while the list is dragged or
 * idle, and zero during a fling. Its own scroll listener keeps that value current.
 */
package com.android.music.view;

import amigo.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class SpecialOverScrollAmigoListView extends AmigoListView {
	/**
	 * The limit is 151 dp converted to pixels. For example, a density of 2.0 gives 302 and 3.0
	 * gives 453.
	 */
	public int mOverScrollMaxHeight = 0;
	public int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * Starts at 0 and stays 0 until the first scroll callback arrives.
	 */
	public int mMaxScrollAmount = 0;
	private final static int MAX_Y_OVERSCROLL_DISTANCE = 151;

	public SpecialOverScrollAmigoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later call to setOnScrollListener replaces this listener and stops these updates.
		setOnScrollListener(mOnScrollListener);
		float densityDpi = context.getResources().getDisplayMetrics().density;
		mOverScrollMaxHeight = (int) (densityDpi * MAX_Y_OVERSCROLL_DISTANCE);
	}

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				mMaxScrollAmount = mOverScrollMaxHeight;
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			// onScroll fires repeatedly. It zeroes the amount only while the last reported state
			// is a fling, and restores the full limit in any other state.
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mMaxScrollAmount = 0;
			} else {
				mMaxScrollAmount = mOverScrollMaxHeight;
			}
		}
	};

	@Override
	public int getMaxScrollAmount() {
		return mMaxScrollAmount;
	}
}
