package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A ImageButton that dims to 60% while pressed, like MusicStyleChangeLinearLayout.
 */
public class MusicStyleChangeImageButton extends ImageButton {

	public MusicStyleChangeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicStyleChangeImageButton(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1.0f);
	}
}
