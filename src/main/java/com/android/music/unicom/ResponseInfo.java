package com.android.music.unicom;

/**
 * The answer of a Unicom ringtone request: result code and message, ring state, the account's
 * tong id, and for a price query the ring's URL, days of use, validity and price.
 */
public class ResponseInfo {
    private String mResCode;
    private String mResMsg;
    private int mState;
    private String mTongId;
    private String mUrl;
    private String mUseDay;
    private String mValidate;
    private int mPrice;
    private String mRequestRingId;

    public String getResCode() {
        return mResCode;
    }

    public void setResCode(String resCode) {
        mResCode = resCode;
    }

    public String getResMsg() {
        return mResMsg;
    }

    public void setResMsg(String resMsg) {
        mResMsg = resMsg;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getTongId() {
        return mTongId;
    }

    public void setTongId(String tongId) {
        mTongId = tongId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUseDay(String useDay) {
        mUseDay = useDay;
    }

    public void setValidate(String validate) {
        mValidate = validate;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public void setRequestRingId(String requestRingId) {
        mRequestRingId = requestRingId;
    }
}
