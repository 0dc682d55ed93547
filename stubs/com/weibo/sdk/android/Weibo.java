// Stand-in for the Sina Weibo SDK's Weibo (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo sInstance;
    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo(appKey, redirectUrl);
        }
        return sInstance;
    }
}
