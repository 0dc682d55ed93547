// Stand-in for the Tencent ad SDK's ad request (ad services are not rebuilt).
package com.tencent.ads.view;

public class AdRequest {
    private static String sLoginCookie;
    private final String mVid;
    private final String mCid;
    private final int mType;
    private String mFmt;

    public AdRequest(String vid, String cid, int type) {
        mVid = vid;
        mCid = cid;
        mType = type;
    }

    public static void handleLoginCookie(String cookie) {
        sLoginCookie = cookie;
    }

    public void setFmt(String fmt) {
        mFmt = fmt;
    }
}
