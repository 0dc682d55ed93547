/*
 * Holds public string fields for one ring entry, with no methods or validation, so a parser
 * assigns them directly. Any field it skips stays null.
 */
package com.android.music.unicom;

/**
 * 这个类用于获取彩铃的实体类，为了解析Unicom彩铃<br>
 */
public class RingJSONResponse {

	public static final String KER_RING = "cs";
	public String mPlatformId;
	public String mTga;
	public String mRingName;
	public String mRingProvider;
	public String mRingId;
	public String mSongId;
	public String mActionType;
	
	public String mDueDate;
	public String mCustomDate;
	public String mActionUrl;
	
	public String mPlayUrl;
	public String mPrelistenTimes;
	public String mImageUrl;
	public String mDuration;
	public String mSingerName;
	public String mPrice;
	public String mSize;

}
