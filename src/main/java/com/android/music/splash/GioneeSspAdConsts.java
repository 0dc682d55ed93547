/*
 * Holds the splash ad slot and app identifiers, an ad debug switch, and the info-stream channel id
 * and name, kept volatile so threads see each other's writes.
 */
package com.android.music.splash;

public class GioneeSspAdConsts {
    public static final String AD_SSP_SPLASH_ID = "YOUR_SSP_SPLASH_ID"; // ssp获取splash广告id
    public static final String AD_SSP_APPID = "YOUR_SSP_APP_ID"; // ssp平台上应用id
    public static final boolean IS_AD_DEBUG = false;
    public static volatile String mInfoStreamChannelsId = "3";
    public static volatile String mInfoStreamChannelsName = "娱乐";
}
