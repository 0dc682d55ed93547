// Stand-in for the Tencent ad SDK's app-side config (ad services are not rebuilt).
package com.tencent.ads.service;

public class AppAdConfig {
    private static final AppAdConfig INSTANCE = new AppAdConfig();

    public static AppAdConfig getInstance() {
        return INSTANCE;
    }

    public boolean isUseMma() {
        return false;
    }

    public boolean isShowAdLog() {
        return false;
    }

    public int getOpenLandingPageWay() {
        return 0;
    }
}
