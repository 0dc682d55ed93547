/*
 * Holds one song's identity, its parsed lyric lines, timing values and the load outcome. LrcLoader
 * creates it with makeSongLyric, fills it through parsing and sets resultCode before passing it to
 * callbacks.
 */
package com.android.music.lyric;

import com.android.music.utils.LrcLine;

import java.util.ArrayList;
import java.util.List;

public class SongLyric{
    /**
     * The fields are package-private so that LrcLoader can set resultCode directly.
     */
    long songId;
    String song;  
    String artist;
    float increment = 0f;
    boolean hasTime=false; 
    List<LrcLine> lrcLines = new ArrayList<LrcLine>();
    /**
     * Defaults to ERROR, so a lyric counts as failed until a loader sets it to OK.
     */
    int resultCode = LrcLoader.RES_LRC_DOWNLOAD_ERROR;
    
    
    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public boolean isHasTime() {
        return hasTime;
    }

    public float getIncrement() {
        return increment;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public int getResultCode() {
        return resultCode;
    }
    
    /**
     * Any code other than OK counts as a failure, including the initial default.
     */
    public boolean isLrcLoadedFail(){
        return resultCode != LrcLoader.RES_LRC_DOWNLOAD_OK;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public long getSongId() {
        return songId;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LrcLine> getLrcLines() {
        return lrcLines;
    }
    
    public static SongLyric makeSongLyric(long songId,String songName,String artist){
        SongLyric lyric = new SongLyric();
        lyric.songId = songId;
        lyric.song = songName;
        lyric.artist = artist;
        return lyric;
    }
    
}
