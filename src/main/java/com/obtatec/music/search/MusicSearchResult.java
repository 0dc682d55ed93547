/*
 * Holds three lists of TrackInfoItem from a search: tracks, albums and artists. Each setter stores
 * the given list reference and the matching getter returns it; a list that was never set stays
 * null.
 */
package com.obtatec.music.search;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.List;

public class MusicSearchResult {
    private List<TrackInfoItem> mMusicList;
    private List<TrackInfoItem> mAlbumList;
    private List<TrackInfoItem> mArtistList;
    
    public List<TrackInfoItem> getMusicList() {
        return mMusicList;
    }
    
    public void setMusicList(List<TrackInfoItem> musicList) {
        mMusicList = musicList;
    }
    
    public List<TrackInfoItem> getAlbumList() {
        return mAlbumList;
    }
    
    public void setAlbumList(List<TrackInfoItem> albumList) {
        mAlbumList = albumList;
    }
    
    public List<TrackInfoItem> getArtistList() {
        return mArtistList;
    }
    
    public void setArtistList(List<TrackInfoItem> artistList) {
        mArtistList = artistList;
    }
    
}
