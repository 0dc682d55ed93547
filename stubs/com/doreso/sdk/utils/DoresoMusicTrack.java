// Stand-in for the song recognition SDK's result: the song, where in it the recording was and how
// sure the match is (percent).
package com.doreso.sdk.utils;

public class DoresoMusicTrack {
    private final String mMd5;
    private final String mName;
    private final String mArtist;
    private final String mAlbum;
    private final long mDuration;
    private final long mOffset;
    private final int mRating;

    public DoresoMusicTrack(String md5, String name, String artist, String album, long duration, long offset,
            int rating) {
        mMd5 = md5;
        mName = name;
        mArtist = artist;
        mAlbum = album;
        mDuration = duration;
        mOffset = offset;
        mRating = rating;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getName() {
        return mName;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    /** Milliseconds. */
    public long getDuration() {
        return mDuration;
    }

    /** Milliseconds from the song's start. */
    public long getOffset() {
        return mOffset;
    }

    public int getRating() {
        return mRating;
    }
}
