/*
 * Callback that receives the position of a long-clicked item.
 */
package com.android.music;

public interface LongClickEvent {
	public void onLongClickListener(int position);
}
