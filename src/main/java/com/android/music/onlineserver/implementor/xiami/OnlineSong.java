package com.android.music.onlineserver.implementor.xiami;

import java.util.LinkedHashMap;

/**
 * A song as the Xiami SDK's JSON gives it (read by Gson); permission holds "available".
 */
public class OnlineSong {
    private long songId;
    private String songName;
    private long artistId;
    private String artistName;
    private String artistLogo;
    private String singers;
    private String albumName;
    private String albumLogo;
    private String listenFile;
    private String lyric;
    private LinkedHashMap<String, Object> permission;

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistLogo() {
        return artistLogo;
    }

    public String getSingers() {
        return singers;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public String getListenFile() {
        return listenFile;
    }

    public String getLyric() {
        return lyric;
    }

    public LinkedHashMap<String, Object> getPermission() {
        return permission;
    }
}
