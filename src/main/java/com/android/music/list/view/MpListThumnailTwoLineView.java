/*
 * Thumbnail list with two text lines. It passes the checkable flag and a three-column set to
 * MpListThumnailTwoLineAdapter.
 */
package com.android.music.list.view;

import android.content.Context;
import android.provider.MediaStore;

import com.android.music.list.adapter.MpListThumnailTwoLineAdapter;

public class MpListThumnailTwoLineView extends AbstractMpListView {
    private MediaStore.Audio mAudio = new MediaStore.Audio();
    private String[] testInfo = new String[]{"_id", "title", "artist", "album_art"};

    public MpListThumnailTwoLineView(Context context, int listType, boolean checkable, int checkListType, String[] conditions,
            boolean checkMode) {
        super(context, listType, checkable, checkListType, conditions, checkMode);
    }

    @Override
    protected void initAdapter(Context context, boolean checkable) {
        mAdapter = new MpListThumnailTwoLineAdapter(context, mCursor, checkable, getColumn());
        setAdapter(mAdapter);
    }

    /**
     * Always returns three columns. Type 3 gives album, artist and _id; type 21 gives display
     * name, title and album id; every other type gives title, artist and album id.
     */
    @Override
    public String[] getColumn() {
        String[] string;

        if (mListType == 3) {
            string = new String[] {MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID};
        } else if (mListType == 21) {
            string = new String[] {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM_ID};
        } else {
            string = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM_ID};
        }

        return string;
    }
}
