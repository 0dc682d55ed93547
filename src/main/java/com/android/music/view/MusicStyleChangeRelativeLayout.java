package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims to 60% while pressed, like MusicStyleChangeLinearLayout.
 */
public class MusicStyleChangeRelativeLayout extends RelativeLayout {

	public MusicStyleChangeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public MusicStyleChangeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MusicStyleChangeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicStyleChangeRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1.0f);
	}
}
