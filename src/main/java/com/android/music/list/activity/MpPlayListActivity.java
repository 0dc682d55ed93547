package com.android.music.list.activity;

/**
 * The playlist screens of the list set: the track list of a playlist (type 28) and the track
 * picks of a new playlist (25) or of a saved copy (26). They are list screens like any other, so
 * MpListActivity shows them from the same extras (ListType, TitleText, Conditions, Check).
 */
public class MpPlayListActivity extends MpListActivity {
}
