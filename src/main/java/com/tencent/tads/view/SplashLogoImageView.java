/*
 * Image view for the splash bottom logo, whose height is fixed at 24% of TadUtil.sWidth, computed
 * once and then cached. hide clears the image and background and applies that height to its layout
 * params, while show only makes it visible.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.TadUtil;

public class SplashLogoImageView extends ImageView {

	private static final String TAG = "SplashLogoImageView";
	/**
	 * -1 means not yet computed; getResizedHeight fills it on first use, e.g. 1080 px wide gives
	 * 259.
	 */
	int height = -1;

	public SplashLogoImageView(Context context) {
		super(context);
	}

	private int getResizedHeight() {
		if (height < 0) {
			height = (int) (TadUtil.sWidth * 0.24);
		}
		SLog.d(TAG, "resized height: " + height);
		return height;
	}

	public void hide() {
		SLog.d(TAG, "hide");
		setVisibility(View.VISIBLE);
		setImageBitmap(null);
		setBackgroundDrawable(null);
		setMaxHeight(getResizedHeight());
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		if (layoutParams != null) {
			layoutParams.height = getResizedHeight();
		}
		reSize(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		SLog.d(TAG, "bottom logo height: " + getHeight());
	}

	public void reSize(FrameLayout.LayoutParams layoutParams) {
		if (layoutParams != null) {
			layoutParams.height = getResizedHeight();
		}
	}

	public void show() {
		SLog.d(TAG, "show");
		setVisibility(View.VISIBLE);
	}

}
