// Stand-in for the Tencent ad SDK's server config (ad services are not rebuilt): ads are switched off.
package com.tencent.ads.service;

public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    private boolean mUseCache;
    private boolean mUseMma;

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public void update(boolean useCache, boolean useMma) {
        mUseCache = useCache;
        mUseMma = useMma;
    }

    /** No ad server is reachable, so ads are off. */
    public boolean isOpenAd() {
        return false;
    }

    public boolean isUseMma() {
        return mUseMma;
    }

    public boolean isUseWebp() {
        return false;
    }

    public boolean useSplashCPM() {
        return false;
    }

    public boolean useLandingActivity() {
        return true;
    }

    public String getMmaConfig() {
        return "";
    }

    public int getDeviceLevel() {
        return 0;
    }

    public int getExpiredTime() {
        return 3600;
    }

    public int getTotalTimeout() {
        return 3000;
    }

    public int getWwanTimeout() {
        return 5000;
    }

    public String getExceptionUrl() {
        return "";
    }

    public String getMindUrl() {
        return "";
    }

    public String getLviewUrl() {
        return "";
    }

    public String getVersion() {
        return "";
    }

    public String getDefn() {
        return "";
    }

    public String getExposureUrl() {
        return "";
    }

    public String getClickUrl() {
        return "";
    }

    public String getSecClick() {
        return "";
    }

    public String getPicMonitorUrl() {
        return "";
    }

    public String getPlayStreamStartUrl() {
        return "";
    }

    public String getPlayStreamCompleteUrl() {
        return "";
    }

    public int getChannelInterval() {
        return 0;
    }

    public int getCacheExpiredTime() {
        return 0;
    }

    public int getSplashWait() {
        return 0;
    }

    public int getSplashInterval() {
        return 0;
    }

    public int getMonitorInterval() {
        return 0;
    }

    public int getPvType() {
        return 0;
    }

    public int getReportRateNonVideo() {
        return 0;
    }
}
