package com.android.music.ringtone;

/** One ring-back tone as the ring server describes it by id. */
public class RingInfo {
    public String mRingId;
    public String mRingName;
    public String mSingerName;
    public String mPrice;
    public String mValidate;
    public String mPlayUrl;
}
