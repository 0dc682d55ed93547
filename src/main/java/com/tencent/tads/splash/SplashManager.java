/*
 * Exposes the splash ad SDK as static calls over one shared SplashAdLoader (splashAd) and one
 * pending order holder. start stores the context in TadUtil.CONTEXT, which the closed-state and
 * first-play checks read, then loads config and starts reporting. hasSplashAd selects an order,
 * preferring today's first-play order over the next cached one, checks its files, and keeps the
 * holder in currentOrderHolder. requestSplashAd uses that holder once, or selects again, then
 * either waits on a real-time request or goes straight to loadAd. loadAd fills the loader and
 * calls onStart or onNonAd on the listener.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.manager.TadManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.AppInfo;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.WorkThreadManager;

/**
 * 开屏广告对外能力管理类。
 */
public final class SplashManager {
    // 日志TAG
    private static final String TAG = "SplashManager";

    // 唯一开屏对象
    private static SplashAdLoader splashAd = null;

    // 外置页面展示开屏Activity
    public static Class canvasActivityClass;

    // 外置页面落地页Activity
    public static Class landingPageActivityClass;

    // 开屏自定义角标是否显示
    public static boolean needLogoCover = true;

    // 开屏是否显示为全屏
    public static boolean needFullScreen = true;

    /**
     * The listener fields are written only by their setters and read back by the getters; each
     * stays null until set, and a later set replaces the earlier one.
     */
    private static OnLoadAnimationListener onLoadAnimationListener;

    private static OnSplashPlayingListener onSplashPlayingListener;

    private static OnCloseLandingPageListener onCloseLandingPageListener;

    private static OnOpenLandingPageListener onOpenLandingPageListener;

    private static OnOrderCacheUpdateListener mOnOrderCacheUpdateListener;

    // hasSplashAd中选出的订单，供随后的requestSplashAd直接使用
    private static TadManager.TadOrderHolder currentOrderHolder = null;

    private SplashManager() {
    }

    /**
     * Asks TadManager for the next cached order for the current splashAd, so selectOrderHolder
     * must create splashAd first; the time taken is logged in milliseconds.
     */
    private static TadManager.TadOrderHolder getNextOrderInCache() {
        long start = System.currentTimeMillis();
        TadManager.TadOrderHolder orderHolder = TadManager.getInstance().getNextOrderInCache(splashAd);
        SLog.d(TAG, "getNextOrderInCache cost: " + (System.currentTimeMillis() - start));
        return orderHolder;
    }

    public static OnCloseLandingPageListener getOnCloseLandingPageListener() {
        return onCloseLandingPageListener;
    }

    public static OnLoadAnimationListener getOnLoadAnimationListener() {
        return onLoadAnimationListener;
    }

    public static OnOpenLandingPageListener getOnOpenLandingPageListener() {
        return onOpenLandingPageListener;
    }

    public static OnOrderCacheUpdateListener getOnOrderCacheUpdateListener() {
        return mOnOrderCacheUpdateListener;
    }

    public static OnSplashPlayingListener getOnSplashPlayingListener() {
        return onSplashPlayingListener;
    }

    /**
     * 判断是否存在可用的开屏广告
     *
     * @return 开屏广告是否存在
     */
    public static boolean hasSplashAd() {
        // When the backend has closed splash, no selection is made and currentOrderHolder is left
        // as it was.
        if (isSplashClose()) {
            SLog.w(TAG, "hasSplashAd, splash is closed.");
            return false;
        }
        // Selecting replaces splashAd with a new loader. The holder is kept even when this method
        // then returns false, so the next requestSplashAd uses it as it is.
        currentOrderHolder = selectOrderHolder();
        if (currentOrderHolder == null) {
            SLog.d(TAG, "hasSplashAd, currentOrderHolder == null");
            return false;
        }
        // A non-null dp3FillArray is set only when today's first-play order could not be found
        // locally, so this case counts as no ad.
        if (currentOrderHolder.dp3FillArray != null) {
            SLog.d(TAG, "hasSplashAd, currentOrderHolder.dp3FillArray != null");
            return false;
        }
        if (currentOrderHolder.order != null) {
            // Config chooses an MD5 check or a plain existence check of the order's files. Neither
            // result is read here; the outcome is read afterwards from splashAd.isValidSplash().
            if (AdCoreConfig.getInstance().checkSplashMd5()) {
                TadManager.getInstance().validateSplashOrderMd5(splashAd, currentOrderHolder.order, false);
            } else {
                TadManager.getInstance().validateSplashOrderExists(splashAd, currentOrderHolder.order, false);
            }
        } else {
            SLog.d(TAG, "hasSplashAd, currentOrderHolder.order == null");
            return false;
        }
        if (splashAd.isValidSplash()) {
            SLog.d(TAG, "hasSplashAd, splash valid.");
            return true;
        } else {
            SLog.d(TAG, "hasSplashAd, splash invalid.");
            return false;
        }
    }

    /**
     * True only when splashAd's channel, today's date as set in selectOrderHolder, equals the
     * stored first-play date, ignoring case; false if splashAd or its channel is null.
     */
    private static boolean isFirstPlaySplashPalyedToday() {
        return splashAd != null && splashAd.channel != null &&
                splashAd.channel.equalsIgnoreCase(SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).getFirstPlayDate());
    }

    /**
     * 判断开屏功能是否被后台关闭
     *
     * @return 开屏功能是否被后台关闭
     */
    public static boolean isSplashClose() {
        return SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).isSplashClose();
    }

    /**
     * On the real-time path, a loader whose real-time request failed is dropped and a new one is
     * filled from cache; one that succeeded is kept as the request left it. On the other path the
     * current loader is filled from cache straight away.
     */
    private static void loadAd(final OnSplashAdShowListener listener,
                               TadManager.TadOrderHolder orderHolder, boolean isCPM) {
        SLog.d(TAG, "loadAd, isCPM: " + isCPM);
        if (isCPM) {
            SLog.d(TAG, "loadAd, CPM isLviewSuccess: " +
                    splashAd.isLviewSuccess);
            if (!splashAd.isLviewSuccess) {
                SLog.d(TAG, "Lview not success, ready to getCache");

                splashAd.isWaiting = false;
                // The new loader keeps the old loadId and takes today's date as channel, so it
                // stays tied to the same load.
                String loadId = splashAd.loadId;
                splashAd = new SplashAdLoader();
                splashAd.loadId = loadId;
                splashAd.channel = TadUtil.getTodayDate();

                TadManager.getInstance().getCacheSplashAd(splashAd, orderHolder);
            }
        } else {
            SLog.d(TAG, "orderHolder is not null.");
            long start = System.currentTimeMillis();
            TadManager.getInstance().getCacheSplashAd(splashAd, orderHolder);
            SLog.d(TAG, "loadAd TadManager.getCacheSplashAd cost: " +
                    (System.currentTimeMillis() - start));
        }

        // Validity of the filled loader picks the callback. onPageShown runs on the loader in both
        // cases, after the listener has been told.
        if (splashAd.isValidSplash()) {
            SplashAdViewCreater splashAdCreater = new SplashAdViewCreater(
                    listener, splashAd);
            // Stored just before onStart so CostAnalysis can measure time from request to start.
            CostAnalysis.splashOnStartTime = System.currentTimeMillis();
            listener.onStart(splashAdCreater);
            // 异步预加载开屏图片资源
            SplashManager.preloadResources();
        } else {
            listener.onNonAd();
        }
        splashAd.onPageShown();
    }

    /**
     * 应用切后台时由Activity的onPause()触发。
     *
     * @param context 应用Activity Context
     */
    public static void onPause(Context context) {
        AppInfo.onSwitchBackground(context);
    }

    /**
     * 用于应用切前台时由Activity的onResume()触发。
     *
     * @param context 应用Activity Context
     */
    public static void onResume(Context context) {
        AppInfo.onSwitchFront(context);
    }

    /**
     * The background task reads the static splashAd when it runs, not when it is queued. Only a
     * loader whose type is 0 has its image bitmap loaded ahead of time.
     */
    private static void preloadResources() {
        WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null && splashAd.type == 0) {
                    splashAd.getSplashImageBitmap();
                }
            }
        });
    }

    /**
     * 向应用开放的开屏广告获取接口。
     *
     * @param listener 通过监听器来通知广告展示周期事件
     */
    public static void requestSplashAd(final OnSplashAdShowListener listener) {
        // Recorded before the null check, so even a rejected call sets the request start time.
        CostAnalysis.splashRequestStartTime = System.currentTimeMillis();
        if (null == listener) {
            SLog.w(TAG, "loadAd error, OnSplashAdShowListener could not be null.");
            return;
        }
        if (isSplashClose()) {
            SLog.w(TAG, "requestSplashAd, splash is closed.");
            listener.onEnd(OnSplashAdShowListener.CAUSE_SPLASH_IS_CLOSEED);
            return;
        }
        TadManager.TadOrderHolder orderHolder = null;
        // A holder left by hasSplashAd is used once and cleared, so the following request selects
        // afresh. Without a prior hasSplashAd, selection happens here.
        if (currentOrderHolder == null) {
            SLog.d(TAG, "requestSplashAd, currentOrderHolder == null, selectOrderHolder.");
            orderHolder = selectOrderHolder();
        } else {
            SLog.d(TAG, "requestSplashAd, orderHolder from hasSplashAd.");
            orderHolder = currentOrderHolder;
            currentOrderHolder = null;
        }
        // True only for a non-null holder that asks for a real-time request. A first-play holder
        // sets needRealTimeRequest to false, so it never takes this path.
        final boolean isCPM = orderHolder != null && orderHolder.needRealTimeRequest;
        final TadManager.TadOrderHolder orderHolder2 = orderHolder;
        SLog.d(TAG, "isCPM = " + isCPM);
        if (isCPM) {
            boolean isNetworkAvaiable = TadUtil.isNetworkAvaiable();
            boolean isCpmAllowed = TadConfig.getInstance().useSplashCPM();
            SLog.d(TAG, "requestSplashAd, isNetworkAvaiable: " + isNetworkAvaiable +
                    ", isCpmAllowed: " + isCpmAllowed);
            // Without network, or with CPM turned off in config, loadAd runs at once with isCPM
            // false, so the cached holder is used with no real-time attempt.
            if (isNetworkAvaiable && isCpmAllowed) {
                int splashWait = TadConfig.getInstance().getSplashWait();
                SLog.d(TAG, "requestCpmSplashAd: " + splashWait);
                // The loader gets a callback and the wait from config. The isExecuted flag makes
                // loadAd run at most once, even if this runnable is run more than once.
                splashAd.loadRTAdvert(new Runnable() {
                    boolean isExecuted;

                    @Override
                    public void run() {
                        if (!isExecuted) {
                            isExecuted = true;
                            SplashManager.loadAd(listener, orderHolder2, isCPM);
                        }
                    }
                }, splashWait);
            } else {
                loadAd(listener, orderHolder, false);
            }
        } else {
            long start = System.currentTimeMillis();
            loadAd(listener, orderHolder, isCPM);
            SLog.d(TAG, "loadAd cost: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Each call makes a new loader whose channel is today's date, then looks up the uoid of
     * today's first-play order for that date.
     */
    private static TadManager.TadOrderHolder selectOrderHolder() {
        splashAd = new SplashAdLoader();
        splashAd.channel = TadUtil.getTodayDate();
        final String uoid = TadManager.getInstance().getFirstPlayUoidToday(splashAd.channel);
        return selectOrderHolderWithFirstPlay(uoid);
    }

    /**
     * An empty uoid, or a first-play order already shown today, falls back to the next cached
     * order. Otherwise the order is looked up by uoid.
     */
    private static TadManager.TadOrderHolder selectOrderHolderWithFirstPlay(final String uoid) {
        TadManager.TadOrderHolder orderHolder = null;
        if (TextUtils.isEmpty(uoid)) {
            SLog.d(TAG, "no first play today.");
            // 今天没有首播订单，直接获取本地缓存的开屏。
            orderHolder = getNextOrderInCache();
        } else if (isFirstPlaySplashPalyedToday()) {
            SLog.d(TAG, "first play splash has already played today.");
            orderHolder = getNextOrderInCache();
        } else {
            long start = System.currentTimeMillis();
            TadOrder order = TadManager.getInstance().getOrderByUoid(uoid);

            if (order == null) {
                SLog.d(TAG, "no first play splash order found.");
                // The holder has no order; its dp3FillArray has a key row and a value row, for
                // example channel = today's date, uoid = the looked-up id, isfirst = 1.
                orderHolder = new TadManager.TadOrderHolder();
                // 设置dp3FillArray为非NULL值，hasSplashAd据此判定无可用开屏
                orderHolder.dp3FillArray = new String[][]{
                        {"channel", "uoid", "isfirst"},
                        {splashAd.channel, uoid, "1"}
                };
            } else {
                // The found order is marked first-play and gets no real-time request, and
                // TadManager is given today's channel for it.
                orderHolder = new TadManager.TadOrderHolder();
                orderHolder.order = order;
                orderHolder.needRealTimeRequest = false;
                // 标记为首播开屏
                orderHolder.order.isFirstPlaySplash = true;
                TadManager.getInstance().setFirstPlayServerDataLocAndChannel(orderHolder.order, splashAd.channel);
                SLog.d(TAG, "first play splash order found, order: " + order);
            }
            SLog.d(TAG, "pick first play order cost: " + (System.currentTimeMillis() - start));
        }
        return orderHolder;
    }

    /**
     * 设置参数对应的开屏关闭监听器
     *
     * @param onCloseLandingPageListener 开屏关闭监听器
     */
    public static void setOnCloseLandingPageListener(OnCloseLandingPageListener onCloseLandingPageListener) {
        SplashManager.onCloseLandingPageListener = onCloseLandingPageListener;
    }

    /**
     * 设置参数对应的开屏加载动画监听器
     *
     * @param onLoadAnimationListener 开屏加载动画监听器
     */
    public static void setOnLoadAnimationListener(OnLoadAnimationListener onLoadAnimationListener) {
        SplashManager.onLoadAnimationListener = onLoadAnimationListener;
    }

    /**
     * 设置参数对应的开屏打开落地页监听器
     *
     * @param onOpenLandingPageListener 开屏打开落地页监听器
     */
    public static void setOnOpenLandingPageListener(OnOpenLandingPageListener onOpenLandingPageListener) {
        SplashManager.onOpenLandingPageListener = onOpenLandingPageListener;
    }

    /**
     * Stores the cache-update listener; passing null clears it.
     */
    public static void setOnOrderCacheUpdateListener(OnOrderCacheUpdateListener listener) {
        mOnOrderCacheUpdateListener = listener;
    }

    /**
     * 设置参数对应的开屏倒计时监听器
     *
     * @param onSplashPlayingListener 开屏倒计时监听器
     */
    public static void setOnSplashPlayingListener(OnSplashPlayingListener onSplashPlayingListener) {
        SplashManager.onSplashPlayingListener = onSplashPlayingListener;
    }

    /**
     * 开屏SDK功能启动点
     *
     * @param context 应用上下文Context
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * 开屏SDK功能启动点
     *
     * @param context 应用上下文Context
     * @param isHot   启动时是否是热启动
     */
    public static void start(Context context, boolean isHot) {
        // start stores the context where the preference reads in isSplashClose and the first-play
        // check find it. Event 1150 is reported with calltype 1 for a hot start and 0 for a cold
        // one.
        long start = CostAnalysis.splashInitStartTime = System.currentTimeMillis();
        TadUtil.CONTEXT = context;
        AppTadConfig.getInstance().init();
        SplashReporter.getInstance().fill(1150, new String[]{"calltype"}, new String[]{String.valueOf(isHot ? 1 : 0)});
        SLog.d(TAG, "start, context: " + context + ", isHotStart: " + isHot + ", AppTadConfig.init & SplashDp3Reporter.create cost: " + (System.currentTimeMillis() - start));

        long requestStart = System.currentTimeMillis();
        // The closed state read here picks between the report-and-refresh branch and updating
        // activity info.
        boolean isSplashClose = isSplashClose();
        SLog.d(TAG, "start, isSplashClose: " + isSplashClose + ", cost: " + (System.currentTimeMillis() - requestStart));

        if (isSplashClose) {
            // 当开屏被关闭时进行上报
            SplashReporter.getInstance().fill(1053);
            // 当开屏功能关闭时fetch一次配置
            WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    SLog.d(TAG, "start, splash close, update YG config.");
                    TadConfig.getInstance().update(false);
                }
            });
        } else {
            // 每次起开屏广告时更新activity信息
            AppInfo.updateActivity(context);
        }

        // The reporter is started in both branches, after the closed-state handling, and the init
        // end time is then recorded.
        SplashReporter.getInstance().start();
        CostAnalysis.splashInitEndTime = System.currentTimeMillis();
    }

    /**
     * 结束Splash开屏功能。
     */
    public static void stop() {
        // Stops the reporter and then TadManager, passing true.
        SLog.d(TAG, "stop");
        SplashReporter.getInstance().stop();
        TadManager.getInstance().stop(true);
    }

    /**
     * 加载动画监听器
     */
    public interface OnLoadAnimationListener {

        void onLoadAnim(boolean show, int type);
    }

    /**
     * 开屏播放倒计时监听器
     */
    public interface OnSplashPlayingListener {

        void onCountDown(int type);
    }

    /**
     * 落地页关闭监听器
     */
    public interface OnCloseLandingPageListener {


        void onCloseAdLandingPage();
    }

    /**
     * 打开落地页监听器
     */
    public interface OnOpenLandingPageListener {


        void jumpToAdLandingPage(String url, TadOrder tadOrder);
    }

    /**
     * 广告播放监听器
     */
    public interface OnSplashAdShowListener {

        // 开屏广告播放完毕。
        int CAUSE_PLAY_END = 0;

        // 用户跳过开屏。
        int CAUSE_USER_SKIP = 1;

        // 开屏当前已关闭。
        int CAUSE_SPLASH_IS_CLOSEED = 2;

        // 没有满足播放要求的开屏广告
        void onNonAd();

        // 开屏广告准备就绪并开始播放时会执行此回调。
        void onStart(SplashAdViewCreater splashCreater);

        // 入参的cause含义查看OnSplashAdShowListener.CAUSE_*常量
        void onEnd(int cause);

        void onJump();

        // 开屏即将展示
        void onSplashWillShow();
    }

    public interface OnOrderCacheUpdateListener {
        /**
         * Cache type codes count up from image: image is 1, video 2, H5 3.
         */
        int CACHE_TYPE_IMG = 1;
        int CACHE_TYPE_VIDEO = CACHE_TYPE_IMG + 1;
        int CACHE_TYPE_H5 = CACHE_TYPE_VIDEO + 1;

        void onCacheUpdate(int cacheType);
    }
}
