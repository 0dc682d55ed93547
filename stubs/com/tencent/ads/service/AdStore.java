// Stand-in for the Tencent ad SDK's session store (ad services are not rebuilt).
package com.tencent.ads.service;

import java.util.List;

public class AdStore {
    private static final AdStore INSTANCE = new AdStore();
    private boolean mIsOS;
    private String mMid;
    private String mLoginCookie;
    private List<String> mInterceptList;
    private boolean mIsWhiteList;

    public static AdStore getInstance() {
        return INSTANCE;
    }

    public void setOS(boolean isOS) {
        mIsOS = isOS;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public void setLoginCookie(String cookie) {
        mLoginCookie = cookie;
    }

    public void setInterceptList(List<String> list, boolean isWhiteList) {
        mInterceptList = list;
        mIsWhiteList = isWhiteList;
    }

    public String getUin() {
        return "";
    }
}
