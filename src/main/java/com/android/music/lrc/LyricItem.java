package com.android.music.lrc;

/** One timed line of a lyric: when it starts (ms) and its text. */
public class LyricItem {
    private final int mTimestamp;
    private final String mText;

    public LyricItem(int timestamp, String text) {
        mTimestamp = timestamp;
        mText = text;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public String getText() {
        return mText;
    }
}
