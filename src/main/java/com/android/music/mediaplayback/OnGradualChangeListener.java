/*
 * Callback for a continuous alpha value and for gradual-change state.
 */
package com.android.music.mediaplayback;

public interface OnGradualChangeListener {
	public void onGradualChange(float alpha);
	public void onGradualStateChanged(int  state);
}
