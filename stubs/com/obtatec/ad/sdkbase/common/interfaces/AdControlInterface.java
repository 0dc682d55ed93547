// Stand-in for the ad SDK's ad controller contract (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.interfaces;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.listeners.TrackerTaskListener;

public interface AdControlInterface {
    void setTrackerTaskListener(TrackerTaskListener listener);

    long getReqestAdTimeInterval();

    int getRequestAdRecycleTimes();

    void requestAd(int adType, int[] attrs, boolean isSync);

    void requestAd(String appId, String pkg, int adType, int[] attrs, boolean isSync);

    void clickAd(AbsAd.Ad ad, ClickAdStateChangListener listener);

    void reportDisplayAd(AbsAd.Ad ad);

    void reportErro(AbsAd.Ad ad, String errorMsg, boolean isMonitor);

    void recordAdClose(AbsAd.Ad ad);

    boolean isViewCovered(View adView, float shieldRate);

    void loadImage(View adView, String imageUrl);

    AdInnerViewInterface getAdInnerView(Context context, int screenW);

    AdInnerViewInterface getAdInnerView(Context context, int width, int height);

    void setTargetIntent(Intent targetIntent);
}
