// Stand-in for the ad SDK's ad request parameters (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.request;

public class AdParameter {
    private final String mAppId;
    private final String mAdslotId;
    private final String mPkg;
    private final int[] mAttrs;
    private String mSheildReason;

    public AdParameter(String appId, String adslotId, String pkg, int[] attrs) {
        mAppId = appId;
        mAdslotId = adslotId;
        mPkg = pkg;
        mAttrs = attrs;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAdslotId() {
        return mAdslotId;
    }

    public String getPkg() {
        return mPkg;
    }

    public int[] getAttrs() {
        return mAttrs;
    }

    public String getSheildReason() {
        return mSheildReason;
    }

    public void setSheildReason(String sheildReason) {
        mSheildReason = sheildReason;
    }
}
