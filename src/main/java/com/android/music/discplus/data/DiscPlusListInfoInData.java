/*
 * Plain holder for one list item's focused index, title, artist name and long id; DiscPlusManager
 * copies the title, artist and id into its disc entries.
 */
package com.android.music.discplus.data;

public class DiscPlusListInfoInData {
    public String mFocusedIndex = null;
    public String mItemTitle = null;
    public String mArtistName = null;
    public long mResId = 0;

    public DiscPlusListInfoInData(String focusedIndex, String itemTitle, String artistName, long resId) {
        mFocusedIndex = focusedIndex;
        mItemTitle = itemTitle;
        mArtistName = artistName;
        mResId = resId;
    }
}
