package com.android.music.onlineserver;

/**
 * A banner of the online page: its code, name, description, small and big picture names, and the
 * local path of the small picture once downloaded. Every text starts as "".
 */
public class BannerInfoItem {
    private String mCode = "";
    private String mName = "";
    private String mDesc = "";
    private String mPicsmall = "";
    private String mPicBig = "";
    private String mSmallPicPath = "";

    public BannerInfoItem() {
    }

    public BannerInfoItem(String code, String name, String desc, String picSmall, String picBig) {
        mCode = code;
        mName = name;
        mDesc = desc;
        mPicsmall = picSmall;
        mPicBig = picBig;
    }

    /** Takes over all the values of the given item. */
    public void reset(BannerInfoItem item) {
        mCode = item.mCode;
        mName = item.mName;
        mDesc = item.mDesc;
        mPicsmall = item.mPicsmall;
        mPicBig = item.mPicBig;
        mSmallPicPath = item.mSmallPicPath;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getPicsmall() {
        return mPicsmall;
    }

    public String getPicBig() {
        return mPicBig;
    }

    public String getSmallPicPath() {
        return mSmallPicPath;
    }

    public void setSmallPicPath(String smallPicPath) {
        mSmallPicPath = smallPicPath;
    }
}
