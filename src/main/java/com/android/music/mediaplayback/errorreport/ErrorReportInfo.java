package com.android.music.mediaplayback.errorreport;

/**
 * One wrong-lyrics or wrong-picture report: the song, its artist and the error type, with the id
 * of its row in the report database.
 */
public class ErrorReportInfo {
    private long mId;
    private String mSongName;
    private String mArtistName;
    private String mErrorType;

    public ErrorReportInfo() {
    }

    public ErrorReportInfo(String songName, String artistName, String errorType) {
        mSongName = songName;
        mArtistName = artistName;
        mErrorType = errorType;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getSongName() {
        return mSongName;
    }

    public void setSongName(String songName) {
        mSongName = songName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public void setErrorType(String errorType) {
        mErrorType = errorType;
    }
}
