package com.android.music.onlineserver.implementor.xiami;

/**
 * An album as the Xiami SDK's JSON gives it (read by Gson).
 */
public class OnlineAlbum {
    private long albumId;
    private String albumName;
    private String albumLogo;
    private String artistName;
    private long gmtPublish;

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getGmtPublish() {
        return gmtPublish;
    }
}
