package com.android.music.lrc;

/** The song a lyric is looked up for. */
public class Music {
    public final String track;
    public final String album;
    public final String artist;

    public Music(String track, String album, String artist) {
        this.track = track;
        this.album = album;
        this.artist = artist;
    }
}
