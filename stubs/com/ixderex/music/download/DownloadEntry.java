// Stand-in for the music SDK's download record (a row of its download table).
package com.ixderex.music.download;

public class DownloadEntry {
    long mMusicId;
    String mBitrate;
    String mTrackTitle;
    String mArtist;
    String mArtistAvatar;
    String mFullPath;
    int mDownloadStatus;
    long mTotalBytes;
    long mCurrentBytes;

    public long getMusicId() {
        return mMusicId;
    }

    public String getBitrate() {
        return mBitrate;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getArtistAvatar() {
        return mArtistAvatar;
    }

    public String getFullPath() {
        return mFullPath;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }
}
