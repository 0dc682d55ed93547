package com.android.music.lrc;

import java.util.List;

/** A song's lyric: its lines in time order, with the song and singer it belongs to. */
public class Lyric {
    private final List<LyricItem> mItems;
    private String mSongname;
    private String mSingername;

    public Lyric(List<LyricItem> items) {
        mItems = items;
    }

    public List<LyricItem> getLyricItems() {
        return mItems;
    }

    public void setSongname(String songname) {
        mSongname = songname;
    }

    public void setSingername(String singername) {
        mSingername = singername;
    }
}
