package com.android.music.bean;

import java.util.ArrayList;

/**
 * A song list (online board, collected list or local list) with what its screen shows.
 */
public class SongList {
    private long songListId;
    private String name;
    private String pictureUrl;
    private String playCount;
    private String description;
    private int dataFrom;
    private ArrayList<Song> songsArray;

    public SongList() {
    }

    public SongList(long songListId, String name, String pictureUrl, String playCount, String description,
            int dataFrom) {
        this.songListId = songListId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.playCount = playCount;
        this.description = description;
        this.dataFrom = dataFrom;
    }

    public long getSongListId() {
        return songListId;
    }

    public void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDataFrom() {
        return dataFrom;
    }

    public void setDataFrom(int dataFrom) {
        this.dataFrom = dataFrom;
    }

    public ArrayList<Song> getSongsArray() {
        return songsArray;
    }

    public void setSongsArray(ArrayList<Song> songsArray) {
        this.songsArray = songsArray;
    }
}
