package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A ImageView that dims to 60% while pressed, like MusicStyleChangeLinearLayout.
 */
public class MusicStyleChangeImageView extends ImageView {

	public MusicStyleChangeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicStyleChangeImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1.0f);
	}
}
