package com.android.music.fingerprint;

import android.text.TextUtils;

/**
 * A song's tags as song identification reads and corrects them: its id in the music database,
 * its identified song id, path, title, artist, album, lyric link, and whether the identified
 * tags differ from the song's own.
 */
public class ID3Msg {
    private int mId = -1;
    private int mSongId;
    private String mSongPath;
    private String mTitle;
    private String mArtist;
    private String mAlbumTitle;
    private String mLrcLink;
    private boolean mIsInfoDiff;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        mSongId = songId;
    }

    public String getSongPath() {
        return mSongPath;
    }

    public void setSongPath(String songPath) {
        mSongPath = songPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        mAlbumTitle = albumTitle;
    }

    public String getLrcLink() {
        return mLrcLink;
    }

    public void setLrcLink(String lrcLink) {
        mLrcLink = lrcLink;
    }

    public boolean isInfoDiff() {
        return mIsInfoDiff;
    }

    public void setIsInfoDiff(boolean isInfoDiff) {
        mIsInfoDiff = isInfoDiff;
    }

    /** The same song with the same title, artist and album. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ID3Msg)) {
            return false;
        }
        ID3Msg other = (ID3Msg) o;
        return mId == other.mId && TextUtils.equals(mTitle, other.mTitle)
                && TextUtils.equals(mArtist, other.mArtist)
                && TextUtils.equals(mAlbumTitle, other.mAlbumTitle);
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        return "ID3Msg[" + mId + "," + mSongPath + "," + mTitle + "," + mArtist + "," + mAlbumTitle
                + "]";
    }
}
