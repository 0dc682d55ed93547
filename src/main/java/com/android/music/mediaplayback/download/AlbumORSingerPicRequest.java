/*
 * A plain holder for a downloaded song id plus album, song and artist names. The constructor sets
 * the fields and the getm getters read them back, with no check for null names or ids.
 */
package com.android.music.mediaplayback.download;

public class AlbumORSingerPicRequest {
	long mDownloadedSongId;
	String mAlbumName;
	String mSongName;
	String mArtistName;
	
	public AlbumORSingerPicRequest(long downloadedSongId, String albumName,String songName, String artistName){
		mDownloadedSongId = downloadedSongId;
		mAlbumName = albumName;
		mSongName = songName;
		mArtistName = artistName;
	}

	public long getmDownloadedSongId() {
		return mDownloadedSongId;
	}

	public String getmAlbumName() {
		return mAlbumName;
	}
	
	public String getmSongName() {
		return mSongName;
	}
	
	public String getmArtistName() {
		return mArtistName;
	}
}
