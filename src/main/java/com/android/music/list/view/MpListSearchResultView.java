/*
 * Plain ListView that shows a caller-supplied search cursor through MpListSearchResultAdapter.
 */
package com.android.music.list.view;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.music.list.adapter.MpListSearchResultAdapter;

public class MpListSearchResultView extends ListView {
    protected ListAdapter mAdapter;
    private Context mContext;
    private Cursor mCursor;

    public MpListSearchResultView(Context context, Cursor cursor) {
        super(context);
        mContext = context;
        // The cursor must be stored before initAdapter runs, because initAdapter builds the
        // adapter from mCursor.
        mCursor = cursor;

        initAdapter(mContext);
    }

    protected void initAdapter(Context context) {
        mAdapter = new MpListSearchResultAdapter(context, mCursor);
        setAdapter(mAdapter);
    }
}
