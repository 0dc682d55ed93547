/*
 * Holds one music cover entry as public fields. MusicCoverInfoSingleton reads and writes these
 * fields directly when it parses the cover file, writes it back, and checks which entry fits the
 * current time; getter and setter pairs cover only some of them.
 */
package com.android.music.musiccover;

public class MusicCoverItem {

    public long mSongId;
    
    public String mMusicCoverTitle;
    
    public String mTitle;
    
    public String mArtist;
    
    /**
     * Holds one of the priority constants 0 to 3 from MusicCoverInfoSingleton. Any other value
     * never matches.
     */
    public int mRepeatMode;
    
    /**
     * Holds the picture URL rather than a local path; the downloaded file is named by the URL's
     * MD5Util digest.
     */
    public String mMusicCoverPicPath;
    
    public String mMusicCoverContent;
    
    /**
     * Holds a yyyy-MM-dd string, and both day bounds are inclusive.
     */
    public String mStartDay;
    
    public String mEndDay ;
    
    /**
     * Holds a value from 1 (Monday) to 7 (Sunday).
     */
    public int mStartWeekday ; 
    
    public int mEndWeekday ;
    
    /**
     * Holds an hour from 0 to 23, compared inclusively with the current HOUR_OF_DAY.
     */
    public int mStartTime ;
    
    public int mEndTime ;
    
    public String mUrl ;
    
    public int mJumpShowTime ;
    
    public int mCoverDisplayTime ;
    
    public int mSourceType ;
    
    public int mLinkType ;
    
    public String mReportShowUrl ;
    
    public String mSubTitle ;
    
    /**
     * Although declared long, the file loader parses this with Integer.parseInt, so only int-range
     * values load.
     */
    public long mTargetID ;
    
    public String mTargetName;
    
    public String mReportClickUrl ;

    public String getMusicCoverTitle() {
        return mMusicCoverTitle;
    }

    public void setMusicCoverTitle(String value) {
        mMusicCoverTitle = value;
    }

    public int getMusicCoverRepeatMode() {
        return mRepeatMode;
    }

    public void setMusicCoverRepeatMode(int value) {
        mRepeatMode = value;
    }

    public String getMusicCoverPicPath() {
        return mMusicCoverPicPath;
    }

    public void setMusicCoverPicPath(String value) {
        mMusicCoverPicPath = value;
    }

    public String getMusicCoverContent() {
        return mMusicCoverContent;
    }

    public void setMusicCoverContent(String value) {
        mMusicCoverContent = value;
    }

    public String getMusicCoverStartDay() {
        return mStartDay;
    }

    public void setMusicCoverStartDay(String value) {
        mStartDay = value;
    }

    public String getMusicCoverEndDay() {
        return mEndDay;
    }

    public void setMusicCoverEndDay(String value) {
        mEndDay = value;
    }

    public int getMusicCoverStartWeekday() {
        return mStartWeekday;
    }

    public void setMusicCoverStartWeekday(int value) {
        mStartWeekday = value;
    }

    public int getMusicCoverEndWeekday() {
        return mEndWeekday;
    }

    public void setMusicCoverEndWeekday(int value) {
        mEndWeekday = value;
    }

    public int getMusicCoverStartTime() {
        return mStartTime;
    }

    public void setMusicCoverStartTime(int value) {
        mStartTime = value;
    }

    public int getMusicCoverEndTime() {
        return mEndTime;
    }

    public void setMusicCoverEndTime(int value) {
        mEndTime = value;
    }
}
