/*
 * Plain holder for a list row: an int id, an audio id and a title, with -1 and null as the unset
 * defaults.
 */
package com.android.music.discplus.data;

public class ListViewData {
    public int mId = -1;
    public long mAudioId = -1;
    public String mTitle = null;

    public ListViewData(int id, long audioId, String title) {
        mId = id;
        mAudioId = audioId;
        mTitle = title;
    }
}
