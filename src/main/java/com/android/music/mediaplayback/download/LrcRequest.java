/*
 * Holds the inputs that the lyric steps read: the downloaded song id, an optional lyric link, the
 * song and artist names, and the path to save to.
 */
package com.android.music.mediaplayback.download;

public class LrcRequest {
	/**
	 * -1 here means there is no downloaded id, which DownloadedSongIdLrcProcess checks for.
	 */
	long mDownloadedSongId;
	String mLrcLink;
	String mSongName;
	String mArtistName;
	String mSavedPath;
	
	public LrcRequest(long downloadedSongId, String lrcLink,String songName, String artistName, String savedPath){
		mDownloadedSongId = downloadedSongId;
		mLrcLink = lrcLink;
		mSongName = songName;
		mArtistName = artistName;
		mSavedPath = savedPath;
	}

	public String getmArtistName() {
		return mArtistName;
	}

	public long getmDownloadedSongId() {
		return mDownloadedSongId;
	}

	public String getmLrcLink() {
		return mLrcLink;
	}

	public String getmSongName() {
		return mSongName;
	}

	public String getmSavedPath() {
		return mSavedPath;
	}

}
