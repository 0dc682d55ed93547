package com.android.music.common.manager;

/**
 * MusicAppManager keeps the instance passed in, not a copy, so later changes to these fields show
 * through it.
 */
public class MusicAppManageFilter{
	// Manager.
	public int manageMode;

	// List running state.
	public int runingState;

	// Current list type.
	public int listType;

	// Focused index.
	public int focusIndex;

	// All item count.
	public int allItemCount;
}
