/*
 * Callbacks a draggable layout fires at each position or while scrolling.
 */
package com.android.music.view;

public interface GnMusicDragEvent {
	public void doWhenLayoutToDown();
	public void doWhenLayoutToMid();
	public void doWhenLayoutToTop();
	public void doWhenLayoutScroll(float dragRatio);
}
