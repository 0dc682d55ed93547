/*
 * Thumbnail list with one text line, showing through MpListThumnailOneLineAdapter the single
 * column that getColumn picks for the list type. The column is handed over with setColumn after
 * the adapter is built.
 */
package com.android.music.list.view;

import android.content.Context;
import android.provider.MediaStore;

import com.android.music.list.adapter.AbstractMpListAdapter;
import com.android.music.list.adapter.MpListThumnailOneLineAdapter;

public class MpListThumnailOneLineView extends AbstractMpListView {
    private MediaStore.Audio mAudio = new MediaStore.Audio();
    private String[] testInfo = new String[]{"_id", "title", "artist", "album_art"};

    public MpListThumnailOneLineView(Context context, int listType, boolean checkable, int checkListType, String[] conditions,
            boolean checkMode) {
        super(context, listType, checkable, checkListType, conditions, checkMode);
    }

    @Override
    protected void initAdapter(Context context, boolean albumart) {
        mAdapter = new MpListThumnailOneLineAdapter(context, mCursor, albumart);
        ((AbstractMpListAdapter) mAdapter).setColumn(getColumn());
        setAdapter(mAdapter);
    }

    /**
     * Maps the list type to its name column: 2 and 27 both use the playlist name, 4 artist, 5
     * genre, 6 bucket display name, 7 composer and 8 year. Any other type, such as 3, leaves the
     * array's one element null.
     */
    @Override
    public String[] getColumn() {
        String[] string = new String[1];
        switch (mListType) {
            case 2:
            case 27:
                string[0] = MediaStore.Audio.Playlists.NAME;
                break;
            case 5:
                string[0] = "genre_name";
                break;
            case 4:
                string[0] = MediaStore.Audio.Media.ARTIST;
                break;
            case 6:
                string[0] = "bucket_display_name";
                break;
            case 7:
                string[0] = MediaStore.Audio.Media.COMPOSER;
                break;
            case 8:
                string[0] = "year_name";
                break;
        }

        return string;
    }
}
