// Stand-in for the Tencent ad SDK's third-party monitoring (ad services are not rebuilt).
package com.tencent.ads.mma.api;

import android.content.Context;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String config) {
    }

    /** No monitoring parameters are added. */
    public String getReportUrl(String url) {
        return url;
    }
}
