/*
 * Keeps one shared MusicAppManager that remembers the current and previous MusicAppManageFilter
 * and switches between the DiscPlus and MusicPlayer activities. launchDiscPlus counts audio rows,
 * stores the count in the filter, records the filter and starts DiscPlus. releaseDiscPlus records
 * the filter and starts MusicPlayer only while playing. Other screens read the recorded filter
 * back through getManagFilter.
 */
package com.android.music.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.android.music.common.data.MusicDB;
import com.android.music.discplus.activity.DiscPlus;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.player.activity.MusicPlayer;

public class MusicAppManager {
	// Singleton
	private static MusicAppManager mInstance = null;

	// Mode & Filter.
	private MusicAppManageFilter mManageFilter = null;
	//backup Filter
	private MusicAppManageFilter mOldManageFilter = null;

	private final String	TAG	= getClass().getSimpleName();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static MusicAppManager getInstance() {
		if (mInstance == null) {
			mInstance = new MusicAppManager();
		}
		return mInstance;
	}

	/**
	 * The filter object itself is kept, not a copy, so later changes by the caller show through.
	 * The filter it replaces moves to mOldManageFilter.
	 */
	public void setManageFilter(MusicAppManageFilter filter) {
		mOldManageFilter = mManageFilter;
		mManageFilter = filter;
	}

	public MusicAppManageFilter getManagFilter() {
		return mManageFilter;
	}

	public boolean launchDiscPlus(Context context, MusicAppManageFilter filter) {
		// Get media db count.
		int totalCount = 0;
		// Projecting count() returns one row whose first column is the number of rows matching
		// defaultAudioWhereClause. A null cursor or an empty result leaves the count at 0.
		Cursor totalCursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "count()" }, MusicDB.defaultAudioWhereClause(), null, null);
		if (totalCursor != null) {
			if (totalCursor.moveToFirst()) {
				totalCount = totalCursor.getInt(0);
			}
			totalCursor.close();
		}
		filter.allItemCount = totalCount;

		setManageFilter(filter);

		Log.d(TAG, String.format("launchDiscPlus : manageMode[%d], runningState[%d], listType[%d], focusIndex[%d]",
				filter.manageMode, filter.runingState, filter.listType, filter.focusIndex));

		MpImageDataBuffer.cleanImageHashmap();

		Intent launchIntent = new Intent(context, DiscPlus.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// context must be an Activity, because the cast below throws ClassCastException otherwise.
		// overridePendingTransition(0, 0) turns off the switch animation.
		context.startActivity(launchIntent);
		((Activity)context).overridePendingTransition(0, 0);
		// Returns false on every path, whether or not the launch succeeds.
		return false;
	}

	public boolean releaseDiscPlus(Context context, MusicAppManageFilter filter, boolean isPlaying) {
		setManageFilter(filter);
		Log.d(TAG, String.format("releaseDiscPlus: manageMode[%d], runningState[%d], listType[%d], focusIndex[%d]",
				filter.manageMode, filter.runingState, filter.listType, filter.focusIndex));

		// When nothing is playing, only the filter is recorded and no activity starts.
		if (isPlaying) {
			Log.d(TAG, "releaseDiscPlus: isPlaying is true -> startActivity MusicPlayer");
			Intent launchIntent = new Intent(context, MusicPlayer.class);
			launchIntent.putExtra("musicplayer.action", "Library");
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(launchIntent);
		}
		return false;
	}
}
