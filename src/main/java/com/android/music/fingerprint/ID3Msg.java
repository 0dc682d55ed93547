package com.android.music.fingerprint;

/**
 * The identification record of one local song: its id in the media store and in the fingerprint
 * store, its file, the title, artist and album found for it, its lyric link, and whether the found
 * information differs from what the file holds.
 */
public class ID3Msg {
    private int id;
    private int songId;
    private String songPath;
    private String title;
    private String artist;
    private String albumTitle;
    private String lrcLink;
    private boolean isInfoDiff;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getLrcLink() {
        return lrcLink;
    }

    public void setLrcLink(String lrcLink) {
        this.lrcLink = lrcLink;
    }

    public boolean isInfoDiff() {
        return isInfoDiff;
    }

    public void setIsInfoDiff(boolean isInfoDiff) {
        this.isInfoDiff = isInfoDiff;
    }
}
