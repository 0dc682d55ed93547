/*
 * Holds the playback screen's page index in one shared instance, starting at 1. setPageIndex
 * stores the index, and FrameBgLoader.initAlpha reads it to pick the clear image's alpha.
 */
package com.android.music.mediaplayback;

import android.util.Log;

public class MediaPlaybackStateRecord {
    private static final String TAG = "MediaPlaybackStateRecord";
    private static final int DEFAULT_INDEX = 1;
    private static final MediaPlaybackStateRecord sInstance = new MediaPlaybackStateRecord();
    private int mIndex;
    private MediaPlaybackStateRecord() {
        mIndex = DEFAULT_INDEX;
    }
    public static MediaPlaybackStateRecord getInstance() {
        return sInstance;
    }
    public void setPageIndex(int index) {
        Log.d(TAG, "setPageIndex=" + index);
        mIndex = index;
    }
    public int getPageIndex() {
        Log.d(TAG, "getPageIndex=" + mIndex);
        return mIndex;
    }
}
