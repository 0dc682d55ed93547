/*
 * Gives a LinearLayout press feedback: the layout, and its children with it, dims to 60% opacity
 * while pressed and returns to full opacity otherwise.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MusicStyleChangeLinearLayout extends LinearLayout {

	public MusicStyleChangeLinearLayout(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MusicStyleChangeLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MusicStyleChangeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicStyleChangeLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {  
		super.drawableStateChanged();  
		
		// This runs on every drawable state change, so the alpha follows press and release without
		// a touch listener.
		if(isPressed()){
			setAlpha(0.6f);
		}
		else{
			setAlpha(1.0f);
		}
	}  

}
