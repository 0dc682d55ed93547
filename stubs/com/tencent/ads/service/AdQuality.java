// Stand-in for the Tencent ad SDK's landing page quality record (ad services are not rebuilt).
package com.tencent.ads.service;

public class AdQuality {
    private long mLoadDuration;
    private long mStayDuration;

    public long getLpLoadDuration() {
        return mLoadDuration;
    }

    public long getLpStayDuration() {
        return mStayDuration;
    }
}
