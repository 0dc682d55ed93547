// Stand-in for the ad SDK's listener of a shown ad (ad services are not rebuilt).
package com.obtatec.ad.sspsdk.listener;

public interface AdListener {
    void onAdError(String msg, int errorCode);

    void onDisplayAd();

    void onCloseAd(int closeType);

    void onClickAd(int clickType);
}
