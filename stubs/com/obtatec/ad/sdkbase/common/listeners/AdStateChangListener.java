// Stand-in for the ad SDK's ad request state callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.common.listeners;

import com.obtatec.ad.sdkbase.common.AbsAd;

import java.util.List;

public interface AdStateChangListener {
    void onStart();

    void onAdError(String msg, int errorCode, boolean isSyncRequest);

    void onAdReach(List<AbsAd.Ad> adInfo, boolean isSyncRequest);
}
