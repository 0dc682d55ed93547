package com.android.music.onlineserver.implementor.xiami;

/**
 * An artist as the Xiami SDK's JSON gives it (read by Gson).
 */
public class OnlineArtist {
    private long artistId;
    private String artistName;
    private String artistLogo;

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistLogo() {
        return artistLogo;
    }
}
