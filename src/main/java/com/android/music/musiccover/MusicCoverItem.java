package com.android.music.musiccover;

/**
 * One cover entry. The list file stores it as a single comma-separated line of 23 fields in this
 * declaration order.
 */
public class MusicCoverItem {

    public long mSongId;
    
    public String mMusicCoverTitle;
    
    public String mTitle;
    
    public String mArtist;
    
    public int mRepeatMode;
    
    public String mMusicCoverPicPath;
    
    public String mMusicCoverContent;
    
    /**
     * Start and end days use yyyy-MM-dd. Hours run from 0 to 23.
     */
    public String mStartDay;
    
    public String mEndDay ;
    
    public int mStartWeekday ; 
    
    public int mEndWeekday ;
    
    public int mStartTime ;
    
    public int mEndTime ;
    
    public String mUrl ;
    
    public int mJumpShowTime ;
    
    public int mCoverDisplayTime ;
    
    public int mSourceType ;
    
    public int mLinkType ;
    
    public String mReportShowUrl ;
    
    public String mSubTitle ;
    
    public long mTargetID ;
    
    public String mTargetName;
    
    public String mReportClickUrl ;

}
