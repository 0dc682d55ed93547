package com.android.music.list.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.music.TouchInterceptor;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.list.adapter.MpListReorderThumnailTwoLineAdapter;
import com.android.music.list.data.MpListReorderThread;

import java.util.ArrayList;

/**
 * The songs of a playlist (mConditions[1] is its id) in an order the user changes by dragging a
 * row onto another place; submitReorder writes that order to the playlist on MpListReorderThread,
 * which then tells mFinishHandler to close the screen.
 */
public class MpListReorderView extends TouchInterceptor implements TouchInterceptor.DropListener {
    private static final int LIST_TYPE = 14;
    private static final String[] COLUMNS = { "title", "artist", "audio_id", "album_id" };

    public String[] mConditions;
    public Handler mFinishHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    };

    private final MpListFilter mFilter;
    private final MpListReorderThumnailTwoLineAdapter mAdapter;

    public MpListReorderView(Context context, String[] conditions) {
        super(context, null);
        mConditions = conditions;
        mFilter = new MpListFilter(LIST_TYPE, 1);
        mFilter.filter[0] = mFilter.new MpListFilterSetting(true, Integer.parseInt(conditions[1]), null);
        Cursor cursor = MusicDB.createInstance(context).getMusicListCursor(LIST_TYPE, mFilter, null, null);
        mAdapter = new MpListReorderThumnailTwoLineAdapter(context, cursor, COLUMNS, this);
        setAdapter(mAdapter);
        setDropListener(this);
    }

    public void drop(int from, int to) {
        ArrayList<MpListReorderThumnailTwoLineAdapter.ViewItem> items = mAdapter.getArrayList();
        items.add(to, items.remove(from));
        mAdapter.changeArray(items);
    }

    public void submitReorder() {
        new MpListReorderThread(mAdapter.getArrayList(), mFilter, this).start();
    }
}
