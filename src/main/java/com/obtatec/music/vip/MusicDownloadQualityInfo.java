/*
 * Mutable description of one download quality option: its level constant, music size, VIP flag and
 * whether a local copy exists. Dialog code reads the level to choose labels and match the current
 * selection, and reads the VIP flag to show an icon or to limit free downloads.
 */
package com.obtatec.music.vip;

public class MusicDownloadQualityInfo {
    
	 /**
	  * The level defaults to QUALITY_UNKNOWN, so an instance made without arguments shows the
	  * adapter's unknown label.
	  */
	 public static final int QUALITY_STANDARD = 0;
	 public static final int QUALITY_HIGH = 1;
	 public static final int QUALITY_SUPER = 2;
	 public static final int QUALITY_UNKNOWN = -1;
	 
	 private int mQuality = QUALITY_UNKNOWN;
	 private long mMusicSize = 0;
	 private boolean mIsVip = false;
	 private boolean mIsLocalExisted = false;
	 
	 
	 public MusicDownloadQualityInfo(){
		 super();
	 }
	 
	 public MusicDownloadQualityInfo(int mQuality, long mMusicSize,
			boolean mIsVip, boolean mIsLocalExisted) {
		super();
		this.mQuality = mQuality;
		this.mMusicSize = mMusicSize;
		this.mIsVip = mIsVip;
		this.mIsLocalExisted = mIsLocalExisted;
	}
	public int getmQuality() {
		return mQuality;
	}
	public void setmQuality(int mQuality) {
		this.mQuality = mQuality;
	}
	public long getmMusicSize() {
		return mMusicSize;
	}
	public void setmMusicSize(long mMusicSize) {
		this.mMusicSize = mMusicSize;
	}
	public boolean ismIsVip() {
		return mIsVip;
	}
	public void setmIsVip(boolean mIsVip) {
		this.mIsVip = mIsVip;
	}
	public boolean ismIsLocalExisted() {
		return mIsLocalExisted;
	}
	public void setmIsLocalExisted(boolean mIsLocalExisted) {
		this.mIsLocalExisted = mIsLocalExisted;
	}
}
