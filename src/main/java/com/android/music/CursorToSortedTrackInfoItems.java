/*
 * Turns the rows of a song cursor into TrackInfoItem objects and orders them by a queue of song
 * ids. The constructor does all the work at once, and the getter returns the finished list.
 */
package com.android.music;

import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.ArrayList;
import java.util.List;

public class CursorToSortedTrackInfoItems {
    private Cursor mCursor;
    private List<TrackInfoItem> mSortedTrackInfoList;
    private long[] mQueque;

    /**
     * @param cursor the cursor should have attribute: ID,artist,title for a
     *            song
     */
    public CursorToSortedTrackInfoItems(Cursor cursor, long[] queue) {
        mCursor = cursor;
        if (queue != null) {
            // The queue is cloned, so later changes to the caller's array leave the ordering
            // unchanged. A null queue leaves the field null, which convert treats as an empty
            // queue.
            mQueque = queue.clone();
        }
        mSortedTrackInfoList = new ArrayList<TrackInfoItem>();
        convert();
    }

    private List<TrackInfoItem> getTrackInfoItemsByCursor(Cursor cursor) {
        List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
        TrackInfoItem item = null;
        // Reads every row from the first one, so the cursor's position changes. Each row needs the
        // _ID, TITLE and ARTIST columns, or getColumnIndexOrThrow throws.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns._ID));
            item = new TrackInfoItem(id, false);
            String title = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
            item.setSongId(id);
            item.setTitle(title);
            item.setArtist(artist);
            list.add(item);
            cursor.moveToNext();
        }
        return list;

    }

    private void convert() {
        List<TrackInfoItem> list = getTrackInfoItemsByCursor(mCursor);
        List<TrackInfoItem> sortedList = new ArrayList<TrackInfoItem>();
        sortedList.clear();
        TrackInfoItem item = null;
        int dataSize = mQueque == null ? 0 : mQueque.length;
        int listSize = list.size();
        // For each queue id, a linear scan takes the first cursor item with that id. For example,
        // queue [7,3] with cursor rows 3, 7 and 9 yields items 7 then 3. Row 9 is dropped,
        // unmatched ids are skipped, and a repeated queue id adds the same item object twice.
        for (int i = 0; i < dataSize; i++) {
            boolean found = false;
            for (int j = 0; j < listSize; j++) {
                TrackInfoItem soureItem = list.get(j);
                if (mQueque[i] == soureItem.getSongId()) {
                    found = true;
                    item = soureItem;
                    break;
                }
            }

            if (found) {
                sortedList.add(item);
            }
        }

        mSortedTrackInfoList = sortedList;
    }

    public List<TrackInfoItem> getSortedTrackInfoItems() {
        return mSortedTrackInfoList;
    }
}
