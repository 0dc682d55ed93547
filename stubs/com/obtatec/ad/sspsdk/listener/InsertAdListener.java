// Stand-in for the ad SDK's listener of an interstitial ad (ad services are not rebuilt).
package com.obtatec.ad.sspsdk.listener;

public interface InsertAdListener extends AdListener {
    void onAdReady();
}
