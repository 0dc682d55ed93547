/*
 * Static entry point of the ad SDK: init sets up global state once, and the show and request
 * methods forward to NormalAdManager or NativeAd only after isAdInit confirms that setup. init
 * stores the context through UIUtils, configures BaseConfig, starts loading Config on a background
 * thread, and builds the user agent. It then registers the two download receivers, registers
 * activity lifecycle tracking when given an Application context, and obtains the DownLoadManager.
 * While UIUtils holds a context and BaseConfig.sAppId is set, later calls to init return false
 * without repeating any of this.
 */
package com.obtatec.ad.sspsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.BaseConfig;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.ExceptionHandler;
import com.obtatec.ad.sdkbase.common.utils.SystemUtils;
import com.obtatec.ad.sdkbase.common.utils.TopActivityHelper;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.receiver.DownloadReceiver;
import com.obtatec.ad.sdkbase.core.gamehallcustomized.DownLoadAdReceiver;
import com.obtatec.ad.sspsdk.listener.AdListener;
import com.obtatec.ad.sspsdk.listener.NativeAdListener;
import com.obtatec.ad.sspsdk.normalAd.NormalAdManager;
import com.obtatec.ad.sspsdk.normalAd.SplashAd;

/**
 * 广告SDK管理类 <br/>
 * 主要的任务为：<br/>
 * 1、初始化SDK：初始化SDK里需要定义的全局变量、注册广播等。 <br/>
 * 2、显示广告：比如展示开屏广告、插屏广告、Banner广告，请求原生广告等。<br/>
 *
 */
public final class AdManager {

    /**
     * Set by init from its isDebug argument.
     */
    private static Boolean sIsDebug = null;
    private static Boolean sIsMonkeyTest = null;

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private AdManager() {

    }

    /**
     * 初始化SDK
     *
     * @return true ： SDK初始化成功 ， false ： SDK初始化失败 。
     */
    public static boolean init(Context context, String appId) {
        // Initializes with debug turned off.
        return init(context, appId, false);
    }

    /**
     * 初始化SDK
     *
     * @param appId 应用Id
     * @return true ： SDK初始化成功 ， false ： SDK初始化失败 。
     */
    public static boolean init(Context context, String appId,boolean isDebug) {
        // Setup runs only while no context is stored or no app id is set; otherwise the method
        // falls through and returns false.
        if (UIUtils.getContext() == null || TextUtils.isEmpty(BaseConfig.sAppId)) {

            if (ExceptionHandler.isInit()) {
                ExceptionHandler.initExceptionHandler();
            }

            // A null context or empty appId returns false, after the exception handler step has
            // already run.
            if (context == null || TextUtils.isEmpty(appId)) {
                return false;
            }

            // Stored first because isAdInit and later helpers read the context through
            // UIUtils.getContext.
            UIUtils.init(context);
            //初始化信息
            AdLogUtils.initLoggable();
            sIsDebug = isDebug;

            BaseConfig.init(appId, isDebug);
            // BaseConfig is initialized with the app id before Config is loaded in the background.
            loadConfig();

            SystemUtils.initUsetAgent();
            // 注册通知安装广播
            DownloadReceiver.registerReceiver(context);
            DownLoadAdReceiver.registerReceiver(context);
            // Lifecycle tracking is registered only for an Application context; an Activity
            // context skips it.
            if (context instanceof Application) {
                TopActivityHelper.getInstance(context).registerActivityLife();
            }
            DownLoadManager.obtain();
            return true;
        }
        // Reached when the SDK was already set up, so a repeated init reports false.
        return false;

    }

    private static void loadConfig() {
        // Starts a new thread on each call; Class.forName runs Config's static initialization on
        // that thread instead of the caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //在子线程中加载Config类
                    Class.forName("com.obtatec.ad.sdkbase.common.Config");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * 显示开屏广告
     *
     * @param activity
     * @param splashAd 开屏广告对象
     */
    public static void showSplashAd(Activity activity, SplashAd splashAd) {
        // Does nothing, with no callback, when the SDK is not initialized; the two-argument
        // overload passes a null listener.
        if (isAdInit()) {
            NormalAdManager.showSplashAd(activity, splashAd, null);
        }
    }

    public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener adListener) {
        if (isAdInit()) {
            NormalAdManager.showSplashAd(activity, splashAd, adListener);
        }
    }

    public static void showSplashAd(Activity activity, Class splashClass, String adslot_id) {
        // Passes a null listener; the init check happens in the four-argument overload.
        showSplashAd(activity, splashClass, adslot_id, null);
    }

    public static void showSplashAd(Activity activity, Class splashClass, String adslot_id, AdListener adListener) {
        if (isAdInit()) {
            NormalAdManager.showSplashAd(activity, splashClass, adslot_id, adListener);
        }
    }

    /**
     * 显示插屏广告，仅在Activity中使用
     *
     * @param activity
     * @param adslot_id 代码位
     */
    public static void showInsertAdView(Activity activity, String adslot_id) {
        showInsertAdView(activity, adslot_id, null);
    }

    public static void showInsertAdView(Activity activity, String adslot_id, AdListener adListener) {
        if (isAdInit()) {
            NormalAdManager.showInsertAdView(activity, adslot_id, adListener);
        }
    }

    /**
     * 在Banner中显示一个广告
     *
     * @param activity 传入当期显示的activity
     * @param adslot_id  代码位Id
     * @param locateTo 对齐的方式
     */
    public static void showBanner(Activity activity, String adslot_id, int locateTo) {
        showBanner(activity, adslot_id, locateTo, null);
    }

    public static void showBanner(Activity activity, String adslot_id, int locateTo, AdListener adListener) {
        if (isAdInit()) {
            NormalAdManager.showBanner(activity, adslot_id, locateTo, adListener);
        }
    }

    /**
     * 异步请求原生广告
     */
    public static void reqNativeAd(NativeAd nativeAd, NativeAdListener adListener) {
        // Requires both an initialized SDK and a non-null NativeAd; otherwise the listener is
        // never called.
        if (isAdInit() && nativeAd != null) {
            nativeAd.requestAd(adListener);
        }
    }

    public static void onDestroy() {
    }

    /**
     * 判断SDK是否初始化或没被回收
     *
     * @return boolean
     */
    public static boolean isAdInit() {
        // Both the context in UIUtils and a non-empty Config.sAppId are required; failing either
        // is logged and returns false.
        if (UIUtils.getContext() == null || TextUtils.isEmpty(Config.sAppId)) {
            AdLogUtils.i("未初始化！UIUtils.getContext()==" + UIUtils.getContext());
            return false;
        } else {
            return true;
        }

    }

    public static boolean isDebug(Context context) {
        // Reads Config only; the context argument is not used.
        return Config.isDebug();
    }

    public static boolean isMonkeyTest(Context context) {
        return Config.isMonkeyTest();

    }

    /**
     * 为测试SDK的崩溃而使用的工具方法
     */
    public static void crashTest() {
        if (Config.isDebug() || Config.isJointDebug()) {
            String str = null;
            // Dereferences null on purpose to throw a NullPointerException, only in debug or
            // joint-debug mode.
            str.toString();
        }
    }



}
