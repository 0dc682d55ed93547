/*
 * Exposes ad settings through one lazily created, synchronized singleton. Most getters forward to
 * the shared AdConfig or AdCoreConfig, so they return whatever those hold at call time; only
 * lastUpdateTime is stored here. The switches chain: shouldUseSplash needs shouldUseAdSdk, which
 * needs useAdvertSdk and the open-ad flag. Creating the instance also copies the app's mid into
 * AdStore.
 */
package com.tencent.tads.manager;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.tads.service.AppTadConfig;

public class TadConfig {

    private static final String TAG = "TadConfig";
    private static TadConfig mAdConfig = null;

    public int getDeviceLevel(){
        return AdConfig.getInstance().getDeviceLevel();
    }

    public int getConfigExpiredTime() {
        return AdConfig.getInstance().getExpiredTime();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Starts at 0 and changes only through setLastUpdateTime.
     */
    private long lastUpdateTime = 0;

    public int getWifiTimeout() {
        return AdConfig.getInstance().getTotalTimeout();
    }

    public int getWwanTimeout() {
        return AdConfig.getInstance().getWwanTimeout();
    }

    public String getExceptionUrl() {
        return AdConfig.getInstance().getExceptionUrl();
    }

    public String getMindUrl() {
        return AdConfig.getInstance().getMindUrl();
    }

    public String getLviewUrl() {
        return AdConfig.getInstance().getLviewUrl();
    }

    public String getVersion() {
        return AdConfig.getInstance().getVersion();
    }

    public String getDefn() {
        return AdConfig.getInstance().getDefn();
    }

    public String getExposureUrl() {
        return AdConfig.getInstance().getExposureUrl();
    }

    public String getClickUrl() {
        return AdConfig.getInstance().getClickUrl();
    }

    public int getChannelInterval() {
        return AdConfig.getInstance().getChannelInterval();
    }

    public int getCacheExpiredTime() {
        return AdConfig.getInstance().getCacheExpiredTime();
    }

    public int getSplashWait() {
        return AdConfig.getInstance().getSplashWait();
    }

    public int getSplashInterval() {
        return AdConfig.getInstance().getSplashInterval();
    }

    public int getMonitorInterval() {
        // The raw value is clamped and then multiplied by 1000: below 30 becomes 30, above 6000
        // becomes 180, and 30 to 6000 is kept. For example, 10 gives 30000, 120 gives 120000 and
        // 7000 gives 180000.
        int interval = AdConfig.getInstance().getMonitorInterval();
        if(interval >= 30) {
            if(interval > 6000) {
                interval = 180;
            }
        } else {
            interval = 30;
        }
        return interval * 1000;
    }

    public String getMonitorUrl() {
        return AdConfig.getInstance().getPicMonitorUrl();
    }

    public String getSplashMonitorUrl() {
        return AdCoreConfig.getInstance().getSplashMonitorUrl();
    }

    public boolean isUseWebp() {
        return AdConfig.getInstance().isUseWebp();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The mid is pushed into
     * AdStore only when that instance is created.
     */
    public static synchronized TadConfig getInstance() {
        if (mAdConfig == null) {
            mAdConfig = new TadConfig();
            AdStore.getInstance().setMid(AppTadConfig.getInstance().getMid());
        }
        return mAdConfig;
    }

    /**
     * 是否通过Get请求
     *  true通过get套cgi请求
     *  false通过post套cgi请求
     */
    public boolean isByGet() {
        return true;
    }

    private TadConfig() {
    }

    public void update(boolean useCaChe) {
        try {
            // The MMA flag comes from the app config. Any Throwable from either call is printed
            // and swallowed, so callers get no sign of failure.
            boolean useMma = AppAdConfig.getInstance().isUseMma();
            AdConfig.getInstance().update(useCaChe, useMma);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean useAdvertSdk() {
        return true;
    }

    /**
     * 是否在使用广告Sdk的开关
     */
    public boolean shouldUseAdSdk() {
        if (useAdvertSdk() && AdConfig.getInstance().isOpenAd()) {
            return true;
        }
        return false;
    }

    public boolean shouldUseSplash() {
        // Splash is on only when the SDK switch is on and the core config does not mark splash as
        // closed.
        if (shouldUseAdSdk() && !AdCoreConfig.getInstance().isSplashClose()) {
            return true;
        }
        return false;
    }

    public int getPvType(){
        return AdConfig.getInstance().getPvType();
    }

    public boolean useSplashCPM() {
        return AdConfig.getInstance().useSplashCPM();
    }

}
