package com.android.music.onlineserver;

/**
 * A song as the hot list, catalogue and theme lists show it: id, ringtone id, title, artist and
 * the local path of its small picture ("" until one is downloaded).
 */
public class TrackSimpleItem {
    private int mSongId;
    private String mRingtoneId;
    private String mTitle;
    private String mArtist;
    private String mSmallPicPath = "";

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        mSongId = songId;
    }

    public String getRingtoneId() {
        return mRingtoneId;
    }

    public void setRingtoneId(String ringtoneId) {
        mRingtoneId = ringtoneId;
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

    public String getSmallPicPath() {
        return mSmallPicPath;
    }

    public void setSmallPicPath(String smallPicPath) {
        mSmallPicPath = smallPicPath;
    }
}
