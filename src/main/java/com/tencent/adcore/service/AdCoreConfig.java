/*
 * Singleton that returns typed settings by slash-separated key paths, each read passing a default
 * value to a ConfigService. Until setConfigService supplies a real service, an internal fallback
 * returns the caller's default for every key and logs a warning. setConfigService registers this
 * object as a listener, and onConfigChange forwards each change to one AdConfigChangeListener.
 */
package com.tencent.adcore.service;

import com.tencent.adcore.common.configservice.ConfigChangeListener;
import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.utility.SLog;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * 配置文件相关处理
 *
 */
public class AdCoreConfig implements ConfigChangeListener {
    /**
     * Only one listener is held; setConfigChangeListener replaces any earlier one.
     */
    public interface AdConfigChangeListener {
        public void onConfigChange();
    }

    public static final String DP3_DOMAIN = "http://stats.portal.example";
    public final static String QQ_DOMAIN = ".portal.example";
    private final static String TAG = "AdCoreConfig";
    /**
     * Default that getSplashMonitorUrl returns when the service has no value.
     */
    private static final String DEFAULT_SPLASH_MONITOR_URL = "http://stats.portal.example/stdlog";

    /**
     * Created lazily by getInstance under its class lock.
     */
    private static AdCoreConfig mAdCoreConfig = null;

    /**
     * Null until setConfigService or the first getter call, which stores the fallback here.
     */
    private ConfigService configService;

    private AdConfigChangeListener mAdConfigChangeListener;

    protected AdCoreConfig() {
    }

    /**
     * The fallback returns each getter's defaultValue, null from dump and getStringList, and
     * ignores listener calls. It is stored in the field, so the warning is logged only when it is
     * first created.
     */
    private ConfigService configService() {
        if (configService == null) {
            configService = new ConfigService() {
                @Override
                public void addListener(ConfigChangeListener listener) {
                }

                @Override
                public Document dump() {
                    return null;
                }

                @Override
                public boolean getBoolean(String key, boolean defaultValue) {
                    return defaultValue;
                }

                @Override
                public double getDouble(String key, double defaultValue) {
                    return defaultValue;
                }

                @Override
                public int getInt(String key, int defaultValue) {
                    return defaultValue;
                }

                @Override
                public long getLong(String key, long defaultValue) {
                    return defaultValue;
                }

                @Override
                public String getString(String key, String defaultValue) {
                    return defaultValue;
                }

                @Override
                public ArrayList<String> getStringList(String key) {
                    return null;
                }

                @Override
                public void refresh(String key) {
                }

                @Override
                public void removeListener(ConfigChangeListener listener) {
                }
            };
            SLog.w(TAG, "eeeeeeeeeeeeeeeeeeeeeerror!!!!!!!!!!!!!!!\nNo ConfigService set!!!!!!!!!!!!!!!!!!!!!");
        }

        return this.configService;
    }

    /**
     * Synchronized, so concurrent first calls create exactly one instance. It always builds the
     * base class, even though the constructor is protected.
     */
    public synchronized static AdCoreConfig getInstance() {
        if (mAdCoreConfig == null) {
            mAdCoreConfig = new AdCoreConfig();
        }
        return mAdCoreConfig;
    }

    /**
     * 是否开启 样式校验功能检查Splash的MD5
     *
     * @return
     */
    public boolean checkSplashMd5() {
        ConfigService service = configService();
        return service.getBoolean("/root/controller/checkSplashMd5", false);
    }

    public String getOpenAppBlackList() {
        ConfigService service = configService();
        return service.getString("/root/openAppBlackList", "");
    }

    /**
     * 唤起应用Dialog 弹出间隔时间
     *
     * @return
     */
    public int getOpenAppDialogShowDays() {
        ConfigService service = configService();
        // Defaults to 7 days between showings of the open-app dialog.
        return service.getInt("/root/controller/openAppDialogShowDays", 7);
    }

    /**
     * 分享的JS脚本
     *
     * @return
     */
    public String getShareScript() {
        ConfigService service = configService();
        // The empty default makes AdCoreJsBridge.getInjectShareScript use its built-in script.
        return service.getString("/root/controller/shareScript", "");
    }

    /**
     * splash 缓存失败重试次数
     *
     * @return
     */
    public int getSplashCpmMaxRetryTimes() {
        ConfigService service = configService();
        // With no configured value there are no retries (default 0).
        return service.getInt("/root/controller/splashCpmMaxRetryTimes", 0);
    }

    /**
     * 单位为秒。
     *
     * @return
     */
    public double getSplashCpmTimeout() {
        ConfigService service = configService();
        // The default of 0.5 seconds is 500 ms.
        return service.getDouble("/root/controller/splashCpmTimeout", 0.5);
    }

    /**
     * Splash dp3曝光/点击 上报间隔
     *
     * @return
     */
    public long getSplashDp3ReportInterval() {
        ConfigService service = configService();
        // Default 2 * 60 = 120.
        return service.getLong("/root/controller/splashDp3ReportInterval", 2 * 60L);
    }

    /**
     * Splash 视频出错后的延迟关闭时间（秒单位）
     *
     * @return
     */
    public int getSplashForceCloseDelay() {
        ConfigService service = configService();
        // The default delay is 2 seconds.
        return service.getInt("/root/controller/splashForceCloseDelay", 2);
    }

    /**
     * Splash 支持的打开应用列表
     *
     * @return
     */
    public String getSplashJumpNativeAppWhiteList() {
        ConfigService service = configService();
        return service.getString("/root/controller/splashJumpNativeAppWhiteList", "");
    }

    /**
     * Splash WB Report
     *
     * @return
     */
    public String getSplashMonitorUrl() {
        return configService().getString("/root/server/splashMonitorUrl", DEFAULT_SPLASH_MONITOR_URL);
    }

    /**
     * Splash 缓存间隔
     *
     * @return
     */
    public long getSplashPreloadInterval() {
        ConfigService service = configService();
        // Default 10 * 60 = 600.
        return service.getLong("/root/controller/splashPreloadInterval", 10 * 60L);
    }

    /**
     * Splash 缓存失败重试次数
     *
     * @return
     */
    public int getSplashPreloadMaxRetryTimes() {
        ConfigService service = configService();
        // Default 3 retries.
        return service.getInt("/root/controller/splashPreloadMaxRetryTimes", 3);
    }

    /**
     * 单位，秒
     *
     * @return
     */
    public double getSplashPreloadTimeout() {
        ConfigService service = configService();
        // Default 30 seconds.
        return service.getDouble("/root/controller/splashPreloadTimeout", 30);
    }

    /**
     * 是否开启AutoShare
     *
     * @return
     */
    public boolean isEnableAutoshare() {
        ConfigService service = configService();
        return service.getBoolean("/root/controller/enableAutoShare", true);
    }

    /**
     * 是否启用状态栏中的interactive状态（html5 DOM 未加载完成状态）
     *
     * @return
     */
    public boolean isEnableInteractiveState() {
        ConfigService service = configService();
        // Defaults to true, which lets AdCoreJsBridge.isPageReady treat "interactive" as ready.
        return service.getBoolean("/root/controller/enableInteractiveState", true);
    }

    /**
     * 是否关闭闪屏广告
     *
     * @return
     */
    public boolean isSplashClose() {
        ConfigService service = configService();
        // Defaults to false, so splash ads are not turned off unless the config says so.
        return service.getBoolean("/root/controller/isSplashClose", false);
    }

    @Override
    public void onConfigChange() {
        SLog.d(TAG, "onConfigChange, mAdConfigChangeListener: " + mAdConfigChangeListener);
        // Without a listener, the change is only logged.
        if (mAdConfigChangeListener != null) {
            mAdConfigChangeListener.onConfigChange();
        }
    }

    /**
     * Replaces the previous listener, and passing null stops forwarding.
     */
    public void setConfigChangeListener(AdConfigChangeListener listener) {
        this.mAdConfigChangeListener = listener;
    }

    public void setConfigService(ConfigService configService) {
        this.configService = configService;
        // Registers this object for change events on the new service. A null argument throws
        // NullPointerException here.
        this.configService.addListener(this);
    }
}
