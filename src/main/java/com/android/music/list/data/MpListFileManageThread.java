/*
 * Runs a batch playlist or file operation off the UI thread for the rows a user has checked in a
 * list. The constructor stores the cursor, check array and handler. run first calls getIDs, which
 * turns checked positions into row ids or id-and-path records, clears the checks and optionally
 * closes the cursor. It then branches on the sub list type to add, remove or delete. Each branch
 * reports back by posting a message to the handler one second later, with what set to the sub list
 * type and a bundle carrying the item count.
 */
package com.android.music.list.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicAddData;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.common.util.MusicUtils;
import com.android.music.list.adapter.MpListGroupAdapter;
import com.android.music.list.view.AbstractMpListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MpListFileManageThread extends Thread {

	private int mListType;
	private int mSubListType;
	private int mIDs[];
	private MusicAddData[] mAddData;
	private boolean[] mChecked;

	private ArrayList<MpListGroupAdapter.GroupItem> mGroupItems;
	private int mPlaylistID;
	private Cursor mCursor;
	private Context mContext;
	private Handler mHandler;
	private AbstractMpListView mListView;

	/**
	 * When true, getIDs closes the cursor after reading it, so nothing later in this thread can
	 * read from it.
	 */
	private boolean mCursorClose;

	public MpListFileManageThread(int listType, int subListType, int playlistID,
			Cursor cursor, boolean[] _checked, Context mContext,
			Handler _Handler, AbstractMpListView listView, boolean needCursorClose) {
		mListType = listType;
		mSubListType = subListType;

		mCursor = cursor;
		mChecked = _checked;
		mGroupItems = null;

		this.mContext = mContext;
		mPlaylistID = playlistID;
		mHandler = _Handler;
		mListView = listView;
		
		this.mCursorClose = needCursorClose;
	}

	/**
	 * Turns the checked slots of mChecked into cursor rows and reads those rows into either mIDs
	 * or mAddData, keeping the checked order. It then clears the checks and, if asked, closes the
	 * cursor.
	 */
	private void getIDs() {

		ArrayList<Integer> checkedPositions = new ArrayList<Integer>();

		int maxPositions = mChecked.length;

		int positionMoveVal = 0;

		// For sub list type 1 the check array is one slot ahead of the cursor: a check at slot 5
		// reads cursor row 4.
		if (mSubListType == 1)
			positionMoveVal = 1;

		// Slot 0 of the check array is never collected, because the scan starts at 1.
		for (int i = 1; i < maxPositions; i++) {
			if (mChecked[i])
				checkedPositions.add(i);
		}

		maxPositions = checkedPositions.size();

		// add actions collect id and path, the others only ids
		if ((mSubListType == 1)
				|| (mSubListType == 3)) {
			mAddData = new MusicAddData[maxPositions];
		} else {
			mIDs = new int[maxPositions];
		}

		int currentPosition;

		for (int i = 0; i < maxPositions; i++) {
			currentPosition = checkedPositions.get(i) - positionMoveVal;
			mCursor.moveToPosition(currentPosition);
			// Rows the list view refuses to delete keep their place in mIDs but get the value -1
			// instead of an id.
			if (mListView != null && mIDs != null) {
				if (!mListView.canDeleteItem(mCursor)) {
					mIDs[i] = -1;
					continue;
				}
			}

			if (mIDs != null) {
				mIDs[i] = mCursor
						.getInt(mCursor.getColumnIndex(ListType
								.getIDKeyColumnByAction(mListType,
										mSubListType)));
			} else if (mAddData != null) {
				
				
				mAddData[i] = new MusicAddData();
				mAddData[i].mId = mCursor
						.getInt(mCursor.getColumnIndex(ListType
								.getIDKeyColumnByAction(mListType,
										mSubListType)));

				mAddData[i].mData = mCursor.getString(mCursor
						.getColumnIndex("_data"));
				// The hash is taken from the lowercased path, so paths that differ only in letter
				// case get the same hash.
				mAddData[i].mHashCode = mAddData[i].mData.toLowerCase().hashCode();
				
			}
		}

		// Clearing has to come after the reads above, since the checks are what picked the rows.
		// Message -1 tells the handler to uncheck the boxes on screen.
		if (mListView != null) {
			Arrays.fill(mChecked, false);
			// set check box all uncheck to adapter
			mHandler.sendEmptyMessage(-1);
		}

		if (mCursorClose) {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}	
		}
	}

	/**
	 * getIDs must run first because every branch below reads the arrays it fills.
	 */
	public void run() {

		MusicDB musicDB = MusicDB.createInstance(mContext);
		int fileNum = 0;
		getIDs();

		Message msg = new Message();
		Bundle b = new Bundle();

		// The handler tells the operations apart by what, which is the sub list type.
		msg.what = mSubListType;

		switch (mSubListType) {
		case 1: {
			// add to playlist, limited by the free room in it
			fileNum = mAddData.length;
			MpListFilter filter = new MpListFilter(14, 1);
			filter.filter[0] = filter.new MpListFilterSetting(true, mPlaylistID, null);
			// Free room assumes a playlist holds at most 1000 items. With 990 already in it and 25
			// selected, countEmpty is 10, so only the first 10 records are added and PlaylistFull
			// is set.
			int countEmpty = (1000 - musicDB
					.getItemCountInPlaylist(mPlaylistID));
			if (countEmpty < fileNum) {
				fileNum = countEmpty;
				b.putBoolean("PlaylistFull", true);
			}
			musicDB.addItems(filter, fileNum, mAddData);

			if (mHandler != null) {
					b.putBoolean("CallFromThread", true);
					b.putInt("ThreadItemCount", fileNum);
					msg.setData(b);
					// The 1000 ms delay posts the report one second after the database call
					// returns.
					mHandler.sendMessageDelayed(msg, 1000);
			}

			break;
		}
		// Removal passes all of mIDs to the database, and the count reported is simply the length
		// of mIDs.
		case 0: {
			// remove from playlist
			MpListFilter filter = new MpListFilter(mListType, 1);
			filter.filter[0] = filter.new MpListFilterSetting(true, mPlaylistID, null);
			musicDB.removeItems(filter, mIDs.length, mIDs);

			b.putBoolean("CallFromThread", true);
			b.putInt("ThreadItemCount", mIDs.length);
			msg.setData(b);
			mHandler.sendMessageDelayed(msg, 1000);
			break;
		}
		case 2: {
			// delete files
			MpListFilter filter = new MpListFilter(mListType, 1);
			filter.filter[0] = filter.new MpListFilterSetting(true, mPlaylistID, null);
			fileNum = deleteFiles(filter);

			b.putBoolean("CallFromThread", true);
			b.putInt("ThreadItemCount", fileNum);
			msg.setData(b);
			mHandler.sendMessageDelayed(msg, 1000);
			break;
		}
		// Does the same capped add as case 1, then posts its report without first checking the
		// handler.
		case 3: {
			fileNum = mAddData.length;
			MpListFilter filter = new MpListFilter(14, 1);
			filter.filter[0] = filter.new MpListFilterSetting(true, mPlaylistID, null);
			int countEmpty = (1000 - musicDB
					.getItemCountInPlaylist(mPlaylistID));
			if (countEmpty < fileNum) {
				fileNum = countEmpty;
				b.putBoolean("PlaylistFull", true);
			}
			musicDB.addItems(filter, fileNum, mAddData);
			b.putBoolean("CallFromThread", true);
			b.putInt("ThreadItemCount", fileNum);
			msg.setData(b);
			mHandler.sendMessageDelayed(msg, 1000);
			break;
		}
		}

	}

	/**
	 * Deletes the selected items and returns how many were handled. For the listed list types it
	 * removes the audio files from storage and then drops only the successfully deleted ones from
	 * the database. For any other type it only removes the ids from the database and returns their
	 * full count.
	 */
	private int deleteFiles(MpListFilter filter) {

		int fileCount = 0;
		MusicAddData[] deleteData = new MusicAddData[mIDs.length];
		MusicDB musicDB = MusicDB.getInstance();
		switch (mListType) {
		case 1:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23: {
			// The where clause lists every id; for example, ids 4, 9 and 12 give _id IN(4,9,12).
			StringBuilder where = new StringBuilder();
			where.append("_id" + " IN(");
			for (int i = 0; i < mIDs.length; i++) {
				where.append(mIDs[i]);
				if (i < mIDs.length - 1) {
					where.append(",");
				}
			}

			where.append(")");

			// Column order matters: the loop below reads the id from index 0, the path from 1 and
			// the hash code from 2.
			final String[] ccols = new String[] { "_id",
					"_data", "_data_hashcode" };

			ContentResolver mContentResolver = mContext
					.getContentResolver();
			Uri queryUri = ListType.getUri(mListType,
					filter.filter[0].iFilter_ID);
			try {
				Cursor cursor = mContentResolver.query(queryUri, ccols,
						where.toString(), null, null);
				cursor.moveToFirst();
				fileCount = 0;
				while (!cursor.isAfterLast()) {
					String name = cursor.getString(1);
					File f = new File(name);
					try {
						// This is will delete the files.
						if (f.delete() == false && f.exists()) {
							Log.e("Delete", String.format("Failed to delete file %s", name));
							cursor.moveToNext();
							continue;
						}
						// fileCount indexes deleteData, so skipped rows leave no entry and the
						// array may end with unused slots.
						deleteData[fileCount] = new MusicAddData();
						deleteData[fileCount].mId = cursor.getInt(0);
						deleteData[fileCount].mHashCode = cursor.getInt(2);
						fileCount++;
						cursor.moveToNext();
					}
					// In case you run into permissions problems
					catch (SecurityException ex) {
						cursor.moveToNext();
					}
				}
				// Notifies observers of the media provider root that its content changed.
				mContentResolver.notifyChange(Uri.parse("content://media"), null);
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
				// Only the first fileCount entries, the files actually gone, are passed on for
				// removal.
				musicDB.removeItems(filter, fileCount, deleteData);
			} catch (SQLiteFullException exception ) {
				Log.e("MpListFileManagerThread", "SQLiteFullException deleteFiles" + exception.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			} catch (SQLiteDiskIOException exception) {
				Log.e("MpListFileManagerThread", "SQLiteDiskIOException deleteFiles" + exception.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			}

			break;
		}

		default: {
			musicDB.removeItems(filter, mIDs.length, mIDs);
			fileCount = mIDs.length;
		}
		}
		return fileCount;
	}
}
