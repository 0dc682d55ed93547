// Stand-in for the Tencent ad SDK's splash view base (ad services are not rebuilt).
package com.tencent.tads.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.adcore.view.AdServiceListener;

public class SplashAdViewAdapter extends FrameLayout {

    public SplashAdViewAdapter(Context context) {
        super(context);
    }

    public void callbackShareStatus(AdServiceListener.ShareAction action, AdServiceListener.ShareItem item) {
    }

    public void cancelSplashAdCountdown() {
    }

    public void richMediaViewPing() {
    }

    public void getUrlsForVids(String[] vids, String callbackFunction) {
    }

    public String getParams() {
        return null;
    }

    public String getUserKey() {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public float getVideoPlayedProgress() {
        return 0;
    }

    public void viewMore(String url) {
    }

    public void onRichMediaPageLoaded() {
    }

    public void setObjectViewable(int x, boolean flag) {
    }

    public void onH5StageReady() {
    }

    public void onH5SkipAd() {
    }

    public void removeRichAd() {
    }
}
