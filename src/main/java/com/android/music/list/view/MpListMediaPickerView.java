/*
 * Track picker list that shows title, artist and album id through MpListMediaPickerAdapter. A tap
 * returns the chosen track's content URI to the calling activity as RESULT_OK and finishes it.
 */
package com.android.music.list.view;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.android.music.list.adapter.MpListMediaPickerAdapter;

public class MpListMediaPickerView extends AbstractMpListView {
    public MpListMediaPickerView(Context context, int listType, boolean checkable, int checkListType, String[] conditions, boolean checkMode) {
        super(context, listType, checkable, checkListType, conditions, checkMode);
    }

    @Override
    public String[] getColumn() {
        String[] string = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID};

        return string;
    }

    /**
     * The host context must be an Activity, or the casts throw ClassCastException. The URI appends
     * the row's _id to the external audio collection, so an id of 42 yields that collection's URI
     * with /42 appended.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        mCursor.moveToPosition(position);
        int audioId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));

        // Return the picked track to the caller
        Uri result = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        ((Activity) mContext).setResult(Activity.RESULT_OK, new Intent().setData(result));
        ((Activity) mContext).finish();
    }

    @Override
    protected void initAdapter(Context context, boolean checkable) {
        // The checkable flag is ignored: the adapter always gets false, and it is built with the
        // view's mContext rather than the context argument.
        mAdapter = new MpListMediaPickerAdapter(mContext, mCursor, false, getColumn());
        setAdapter(mAdapter);
    }

}
