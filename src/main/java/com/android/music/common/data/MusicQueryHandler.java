package com.android.music.common.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.music.list.view.AbstractMpListView;

/**
 * Runs a list's full query away from the main thread (through MusicDB, like the list's first
 * page) and hands the cursor to the list view, which swaps it in.
 */
public class MusicQueryHandler extends Handler {
    private final AbstractMpListView mListView;
    private final Context mContext;

    public MusicQueryHandler(AbstractMpListView listView, Context context) {
        super(Looper.getMainLooper());
        mListView = listView;
        mContext = context;
    }

    public void doQuery(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        new Thread("MusicQueryHandler") {
            @Override
            public void run() {
                final Cursor cursor = MusicDB.createInstance(mContext).query(uri, projection,
                        selection, selectionArgs, orderBy);
                if (cursor != null) {
                    cursor.getCount();
                    post(new Runnable() {
                        public void run() {
                            mListView.changeCursor(cursor);
                        }
                    });
                }
            }
        }.start();
    }
}
