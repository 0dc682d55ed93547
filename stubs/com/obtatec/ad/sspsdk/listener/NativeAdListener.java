// Stand-in for the ad SDK's listener of native ads (ad services are not rebuilt).
package com.obtatec.ad.sspsdk.listener;

import com.obtatec.ad.sspsdk.NativeAd;

import java.util.List;

public interface NativeAdListener extends AdListener {
    void onAdReach(List<NativeAd.NativeResponse> responses);
}
