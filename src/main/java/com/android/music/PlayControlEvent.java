/*
 * Single-method callback that receives a BoardItem for playback control.
 */
package com.android.music;

public interface PlayControlEvent {
	public void control(BoardItem item);
}
