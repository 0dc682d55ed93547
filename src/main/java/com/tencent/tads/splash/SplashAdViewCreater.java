/*
 * Reports an exposure through the ad loader, when one is set, and then builds a splash ad view
 * from the stored listener and loader, so each view created counts as one exposure.
 */
package com.tencent.tads.splash;

import android.content.Context;

import com.tencent.tads.data.SplashAdLoader;

public class SplashAdViewCreater {

    private SplashManager.OnSplashAdShowListener mListener;
    private SplashAdLoader mSplashAdLoader;

    public SplashAdViewCreater(SplashManager.OnSplashAdShowListener listener,SplashAdLoader adLoader){
        this.mListener = listener;
        this.mSplashAdLoader = adLoader;
    }

    public SplashAdView createSplashAdView(Context context){
        if(mSplashAdLoader != null){
            mSplashAdLoader.pingExposure();
        }
        return new SplashAdView(context,mSplashAdLoader,mListener);
    }
}
