/*
 * Keeps the in-memory splash ad state, chooses which cached order to show, and decides when a live
 * request or a preload request is needed. start() must run first: it sets mContext, loads the
 * cached channel and order maps, and restores the saved play round, and stop() undoes it. The
 * app's background and foreground switches call stop(false) and start(false). getCacheSplashAd
 * uses getNextOrderInCache, which walks getNextOrder, canOrderBePlayed, isOrderInPlayTime and
 * hasOrderReachLimit. It then checks that the chosen order's files exist, and hands the order or
 * an empty item to the SplashAdLoader.
 */
package com.tencent.tads.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdCookie;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.tads.base.AppSwitchObserver;
import com.tencent.tads.cache.TadCache;
import com.tencent.tads.cache.TadStat;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadLoader;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.fodder.TadH5Manager;
import com.tencent.tads.fodder.TadImageManager;
import com.tencent.tads.fodder.TadVideoManager;
import com.tencent.tads.lview.SplashLview;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.report.TadPing;
import com.tencent.tads.utility.AppInfo;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.WorkThreadManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TadManager {
    /**
     * Log tag shared by every SLog call in this class.
     */
    private static final String TAG = "TadManager";
    // 开屏相关信息
    private Hashtable<String, TadLocItem> splashIndexMap = new Hashtable<String, TadLocItem>();
    /**
     * Cached orders keyed by uoid. splashIndexMap, declared just above, holds per-channel slot
     * data keyed by channel. readSplashCache fills both maps, and getNextOrder reads from both.
     */
    private Hashtable<String, TadOrder> splashOrders = new Hashtable<String, TadOrder>();
    /**
     * Set to true only at the end of a successful start(), and reset by stop(). This makes
     * repeated start calls do nothing until stop runs.
     */
    private boolean isRunning = false;

    /**
     * Application context, assigned in start(). Methods that register receivers or touch
     * preferences depend on start having run first.
     */
    protected Context mContext;
    /**
     * Date string written by start and clearAdDataForDayChanged, and compared against the current
     * date by isToday.
     */
    protected String today;
    /**
     * The value -1 means the round has not been restored yet. The launch path of start reads the
     * saved round only while the value is below zero, and addPlayRound turns -1 into 0.
     */
    private int splashRound = -1;

    /**
     * Maps a request key to the time in milliseconds when that request was last sent.
     * shouldRequest reads it to throttle requests.
     */
    private Hashtable<String, Long> requestMap = new Hashtable<String, Long>();

    /**
     * On a switch to background this calls stop(false), which leaves this listener registered so
     * the next foreground switch can call start(false) again. Each switch is also broadcast with a
     * plain action string.
     */
    private AppSwitchObserver.IFrontBackgroundSwitchListener
            mFrontBackgroundSwitchListener = new AppSwitchObserver.IFrontBackgroundSwitchListener() {

        @Override
        public void onSwitchBackground(Context context) {
            SLog.d(TAG, "enter background");
            // The background path passes false, so cached maps and saved preferences survive until
            // the app returns to the foreground.
            stop(false);
            try {
                Intent intent = new Intent();
                intent.setAction("app_on_switch_background");
                mContext.sendBroadcast(intent);
            } catch (Throwable e) {
                SLog.d(TAG, "sendBroadcast error");
            }
        }

        @Override
        public void onSwitchFront(Context context) {
            SLog.d(TAG, "enter forground");
            start(false);
            try {
                Intent intent = new Intent();
                intent.setAction("app_on_switch_foreground");
                mContext.sendBroadcast(intent);
            } catch (Throwable e) {
                SLog.d(TAG, "sendBroadcast error");
            }
        }
    };

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this nested
     * class, and class initialization makes that creation happen once.
     */
    private static class TadManagerHolder {
        private static TadManager INSTANCE = new TadManager();
    }

    private BroadcastReceiver mAppStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity changes are handled here, and they refresh SystemUtil's network
            // status.
            if (CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction())) {
                SLog.d(TAG, "network connection change");
                SystemUtil.updateNetworkStatus();
            }
        }
    };

    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    protected TadManager() {
    }

    /**
     * Decides whether a picked order may be shown. splashRound here is the attempt number from
     * getNextOrder, not the global round. An order with priceMode 1 passes only on attempt 1. Any
     * other order passes when the network is up. With no network, it passes only if
     * offlineStopFlag is false, the current minute falls inside its effect time, and it has not
     * hit its view limit. A null order always fails.
     */
    private boolean canOrderBePlayed(TadOrder order, int splashRound) {
        if (order == null) {
            SLog.d(TAG, "canOrderBePlayed, order == null");
        }
        // CPD订单只在第一次选取时可播放
        else if (order.priceMode == 1) {
            // Attempt 1 means the uoid first picked for this round, so a priceMode 1 order reached
            // only by skipping earlier uoids is rejected.
            boolean isFirstRound = (splashRound == 1);
            if (isFirstRound) {
                SLog.d(TAG, "canOrderBePlayed, order.priceMode == 1, CPD order, times = " + splashRound);
                return true;
            }
            SLog.d(TAG, "canOrderBePlayed, order.priceMode == 1, CPD order, times = " + splashRound
                    + ", abnormal round ,return false");
            return false;
        }
        // 其它订单：网络通时可播放；
        // 无网络时需要判断：
        // 1、offlineStopFlag标志
        // 2、执行时间
        // 3、不触发限制
        else if (SystemUtil.isNetworkAvailable()) {
            SLog.d(TAG, "canOrderBePlayed, network available, CPM.");
            return true;
        } else if (order.offlineStopFlag) {
            SLog.d(TAG, "canOrderBePlayed, no network and offlineStopFlag = true.");
        } else if (isOrderInPlayTime(order)) {
            if (hasOrderReachLimit(order)) {
                SLog.d(TAG, "canOrderBePlayed, no network and order reach limit.");
            } else {
                return true;
            }
        } else {
            SLog.d(TAG, "canOrderBePlayed, no network and order not in play time.");
        }

        return false;
    }

    /**
     * Minutes since local midnight, for example 13:45 gives 13*60+45 = 825. This is the same scale
     * isOrderInPlayTime uses for its ranges.
     */
    private int getCurrentTimeInMinute() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static TadManager getInstance() {
        return TadManagerHolder.INSTANCE;
    }

    /**
     * Returns true for a null order and false when pvLimit is 0 or negative, which means no limit.
     * Otherwise the positive pvFcs is subtracted first: pvLimit 5 and pvFcs 2 give limit 3, which
     * is passed to TadStat. A reached limit also records a fill item with code 903 for that order.
     */
    public static boolean hasOrderReachLimit(TadOrder order) {
        if (order == null) {
            return true;
        }

        if (order.pvLimit <= 0) {
            return false;
        }

        String oid = order.oid;
        int limit = order.pvLimit;
        int fcs = order.pvFcs;

        SLog.d(TAG, "hasOrderReachLimit, oid: " + oid + ", pvLimit: " + limit + ", pvFcs: " + fcs);

        if (fcs > 0) {
            limit -= fcs;
        }

        if (TadStat.getInstance().hasReachLimit(oid, limit)) {
            TadPing.recordDp3FillItem(order, 903);
            SLog.d(TAG, "oid: " + oid + " hasReachLimit!");
            return true;
        }
        return false;
    }

    /**
     * Each effect time entry is "start-end" in minutes since midnight, with both ends inclusive.
     * For example, "480-600" at 09:30 (570) passes. One matching range returns true straight away.
     * A malformed, reversed or non-matching entry sets the result to false, but a later match
     * still wins. Empty entries are skipped without changing the result, so a list holding only
     * empty strings returns true, and so does an empty or null list.
     */
    private boolean isOrderInPlayTime(TadOrder order) {
        if (order == null) {
            SLog.d(TAG, "isOrderInPlayTime, order == null");
            return false;
        }

        List<String> effectTimeArrayList = order.effectTimeArrayList;
        if (!TadUtil.isEmpty(effectTimeArrayList)) {
            boolean isMet = true;
            for (String timeRange : effectTimeArrayList) {
                SLog.d(TAG, "isOrderInPlayTime, timeRange: " + timeRange);
                if (TextUtils.isEmpty(timeRange)) {
                    continue;
                }

                int start, end, current;
                String[] array = timeRange.split("-");
                // An entry without exactly one '-' separator counts as a miss. A negative start
                // written with a minus sign also splits into three parts and counts as a miss.
                if (array == null || array.length != 2) {
                    SLog.d(TAG, "isOrderInPlayTime, time range split error.");
                    isMet = false;
                    continue;
                }
                try {
                    start = Integer.valueOf(array[0]);
                    end = Integer.valueOf(array[1]);
                } catch (Exception e) {
                    SLog.e(TAG, "isOrderInPlayTime, exact start & end time error.", e);
                    isMet = false;
                    continue;
                }
                // Clamping keeps the range inside 0..1440, so "0-9999" becomes "0-1440" and covers
                // the whole day.
                start = start < 0 ? 0 : start;
                end = end > 24 * 60 ? 24 * 60 : end;

                // Ranges that cross midnight, such as "1380-60", are treated as invalid rather
                // than being wrapped.
                if (start >= end) {
                    SLog.d(TAG, "isOrderInPlayTime, start should < end, start: " + start
                            + ", end: " + end);
                    isMet = false;
                    continue;
                }

                current = getCurrentTimeInMinute();
                SLog.d(TAG, "isOrderInPlayTime, start: " + start + ", end: " + end
                        + ", current: " + current);
                if (current <= end && current >= start) {
                    isMet = true;
                    break;
                } else {
                    isMet = false;
                    continue;
                }
            }

            return isMet;
        } else {
            SLog.d(TAG, "isOrderInPlayTime, effectTimeArrayList is empty.");
            return true;
        }
    }

    /**
     * Fills the caller's empty item in place so the caller can learn which slot produced no order.
     * A null item is ignored.
     */
    private void makeEmptyItem(TadEmptyItem emptyItem, String oid, String uoid, String channel,
            int loid, String loc, String loadId, String serverData, String reqId) {
        if (emptyItem != null) {
            emptyItem.oid = oid;
            emptyItem.uoid = uoid;
            emptyItem.channel = channel;
            emptyItem.loid = loid;
            emptyItem.loc = loc;
            emptyItem.loadId = loadId;
            emptyItem.serverData = serverData;
            emptyItem.requestId = reqId;
        }
    }

    /**
     * Decides whether the caller should also fire a live request. With an order, the answer is
     * true only when priceMode is 0. With no order, the answer is true when the slot's order array
     * holds any non-empty oid other than "55" (compared ignoring case). If the empty item, the
     * slot or its array is null, the answer is false.
     */
    private boolean needRealTimeRequest(TadLocItem tadLocItem, TadEmptyItem emptyItem,
            TadOrder order) {
        boolean realTime = true;
        if (order == null) {
            if (emptyItem != null) {
                realTime = false;
                if (tadLocItem != null) {
                    String[] orderArray = tadLocItem.getOrderArray();
                    if (orderArray != null) {
                        for (String oid : orderArray) {
                            SLog.d(TAG, "needRealTimeRequest, order array, oid = " + oid);
                            if (!"55".equalsIgnoreCase(oid) && oid != null
                                    && oid.length() > 0) {
                                realTime = true;
                                break;
                            }
                        }
                    } else {
                        SLog.e(TAG, "needRealTimeRequest, oidArray == null.");
                    }
                } else {
                    SLog.e(TAG, "needRealTimeRequest, tadLocItem == null.");
                }
            } else {
                SLog.e(TAG, "needRealTimeRequest, tadOrder == null && emptyItem == null.");
                realTime = false;
            }
        } else if (order.priceMode != 0) {
            realTime = false;
        }

        SLog.d(TAG, "needRealTimeRequest, isCpm: " + realTime);
        return realTime;
    }

    /**
     * Reads the saved splash cache under the TadCache class lock and merges its two maps into the
     * in-memory Hashtables. Entries already present stay unless overwritten. Null keys are removed
     * first because Hashtable.putAll throws NullPointerException on a null key.
     */
    private void readSplashCache() {
        SLog.d(TAG, "readSplashCache start Read");
        TadCacheSplash adData;
        synchronized (TadCache.class) {
            adData = TadCacheSplash.get();
            SLog.d(TAG, "readSplashCache end read: " + adData);
        }
        if (adData != null) {
            HashMap<String, TadLocItem> map = adData.getSplashAdMap();
            if (!TadUtil.isEmpty(map)) {
                map.remove(null);
                synchronized (splashIndexMap) {
                    splashIndexMap.putAll(map);
                }
            } else {
                SLog.w(TAG, "adData.getSplashAdMap is null.");
            }

            HashMap<String, TadOrder> map2 = adData.getOrderMap();
            if (!TadUtil.isEmpty(map2)) {
                map2.remove(null);
                synchronized (splashOrders) {
                    splashOrders.putAll(map2);
                }
            } else {
                SLog.w(TAG, "adData.getOrderMap is null.");
            }
        }
    }

    /**
     * Registers for app switch events and connectivity broadcasts. A failed receiver registration
     * is only logged, so start still completes.
     */
    private void registerFrontBackgroundSwitchListener() {
        AppSwitchObserver.register(mFrontBackgroundSwitchListener);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            mContext.registerReceiver(mAppStatusReceiver, filter);
            SLog.d(TAG, "start registerReceiver");
        } catch (Throwable e) {
            SLog.e(TAG, "registerReceiver error.", e);
        }
    }

    /**
     * 开屏的轮次计数
     */
    public void addPlayRound() {
        // The round wraps at 10000, for example 9999 → 10000 → 0, and each new value is saved to
        // preferences so it survives restarts.
        splashRound++;
        if (splashRound >= 10000) {
            splashRound -= 10000;
        }
        SplashSharedPreferencesUtil.getInstance(mContext).putSplashRound(splashRound);
        SLog.d(TAG, "addPlayRound, splashRound added, splashRound: " + splashRound);
    }

    /**
     * Only refreshes the stored date. The request timestamps in requestMap are left in place.
     */
    protected void clearAdDataForDayChanged() {
        today = TadUtil.getTodayDate();
    }

    /**
     * 清空本地请求的所有缓存。
     */
    public void clearSplashMap() {
        // TadCacheSplash.get() must not return null here. splashOrders is not cleared, so getOrder
        // can still return orders until the next readSplashCache.
        splashIndexMap.clear();
        requestMap.clear();
        TadCacheSplash.get().reset();
    }

    /**
     * Maps a play round onto a slot index, for example round 7 with 3 uoids gives index 1.
     * Subclasses can override this to change the rotation.
     */
    protected int getAdRound(int playRound, int oidCount) {
        return playRound % oidCount;
    }

    /**
     * 拿开屏缓存内的广告
     */
    public void getCacheSplashAd(SplashAdLoader splashAd, TadOrderHolder holder) {
        // A null holder means a fresh pick from the cache. A holder whose dp3FillArray has exactly
        // two entries reports code 1103 with those key and value arrays and returns without giving
        // the loader anything. Otherwise the holder's preselected order or empty item is used.
        SLog.d("getCacheSplashAd");
        if (splashAd == null) {
            return;
        }
        TadOrder order;
        TadEmptyItem emptyItem;
        if (null == holder) {
            TadManager.TadOrderHolder orderHolder = getNextOrderInCache(splashAd);
            order = orderHolder.order;
            emptyItem = orderHolder.emptyItem;
        } else {
            if (null != holder.dp3FillArray && holder.dp3FillArray.length == 2) {
                SplashReporter.getInstance().fill(1103, holder.dp3FillArray[0], holder.dp3FillArray[1]);
                return;
            }
            order = holder.order;
            emptyItem = holder.emptyItem;
        }

        // 有order时校验其素材；没有order时把emptyItem交给loader
        if (order == null) {
            // An empty item is handed to the loader only when it carries an oid, which
            // getNextOrder sets when a slot produced no playable order.
            if (null != emptyItem && !TextUtils.isEmpty(emptyItem.oid)) {
                splashAd.emptyItem = emptyItem;
            }
        } else {
            // The config switch chooses between a full file validation that blocks until finished
            // and a quick existence check whose deeper checks run in the background.
            if (AdCoreConfig.getInstance().checkSplashMd5()) {
                validateSplashOrderMd5(splashAd, order, true);
            } else {
                validateSplashOrderExists(splashAd, order, true);
            }
        }
    }

    /**
     * 获取channel对应的首播uoid
     */
    public String getFirstPlayUoidToday(String channel) {
        // Returns null when the channel is empty, no channel data is loaded, or the channel has no
        // slot.
        if (!TadUtil.isEmpty(splashIndexMap) && !TextUtils.isEmpty(channel)) {
            TadLocItem tadLocItem = splashIndexMap.get(channel);
            if (tadLocItem != null) {
                return tadLocItem.getFirstPlayUoid();
            }
        }
        return null;
    }

    /**
     * 把channel对应的首播serverData、loc以及channel设置到order里
     */
    public void setFirstPlayServerDataLocAndChannel(TadOrder order, String channel) {
        // Does nothing for a null order or an unknown channel. Otherwise three fields of the order
        // are overwritten with the channel slot's first-play values.
        if (!TadUtil.isEmpty(splashIndexMap) && order != null) {
            TadLocItem tadLocItem = splashIndexMap.get(channel);
            if (tadLocItem != null) {
                order.serverData = tadLocItem.getFirstPlayServerData();
                order.loc = tadLocItem.getLoc();
                order.channel = channel;
            }
        }
    }

    /**
     * 根据uoid在loader的channel对应的本地配置里找到serverData，找不到时返回空串
     */
    public String getLocalServerDataByUoid(SplashAdLoader loader, String uoid) {
        // Finds the first slot position whose uoid matches ignoring case, and returns the server
        // data at that same position. For uoids [a, B] and "b", position 1 is used.
        if (TextUtils.isEmpty(uoid) || null == loader) {
            return "";
        }
        if (null == splashIndexMap) {
            return "";
        }
        TadLocItem tadLocItem = splashIndexMap.get(loader.channel);
        if (null == tadLocItem) {
            return "";
        }
        String[] uoidArray = tadLocItem.getUoidArray();
        if (null != uoidArray) {
            int pos = -1;
            for (int i = 0; i < uoidArray.length; i++) {
                if (uoid.equalsIgnoreCase(uoidArray[i])) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                return tadLocItem.getServerData(pos);
            }
        }
        return "";
    }

    /**
     * Rotates through the channel slot's uoids starting at the current play round, making at most
     * one attempt per uoid. For uoids [a,b,c] and round 4, the order is b, then c, then a. If
     * every attempt fails, the empty item gets oid "55" and code 1102 is reported. A missing slot
     * or an empty uoid list reports code 1100, and a null loader returns null with no report.
     */
    protected TadOrder getNextOrder(int adType, TadLocItem tadLocItem, TadLoader loader, TadEmptyItem emptyItem) {
        if (loader == null) {
            return null;
        }
        String channel = loader.channel;
        if (tadLocItem == null) {
            // 上报有此channel，但对应tadLocItem不存在
            SplashReporter.getInstance().fill(1100, new String[] { "channel" }, new String[] { channel });
            return null;
        }
        // The oid, server data and effect time lists are read at the same index as the uoid array,
        // so the arrays are assumed to line up by position.
        String[] uoidArray = tadLocItem.getUoidArray();
        // 从当前轮次开始依次选取uoid，最多尝试uoidArray.length次
        if (uoidArray != null && uoidArray.length != 0) {
            int len = uoidArray.length;
            int retry = 0;
            int playRound = -1;
            while (retry < len) {
                retry++;

                // The round is read once. After that the local copy is advanced on each rejection,
                // so a failed pick never changes splashRound itself.
                if (playRound < 0) {
                    playRound = getPlayRound(adType, channel);
                }

                int adRound = getAdRound(playRound, len);
                String uoid = uoidArray[adRound];

                SLog.d(TAG, "getNextOrder, pick uoid: " + uoid + ", adRound: " + adRound + ", len: " + len);

                // 根据uoid获取缓存的开屏order
                TadOrder order = getOrder(uoid);

                SLog.d(TAG, "getNextOrder, pick order, order: " + order + ", channel: " + channel + " adType: " + adType);

                String oid = "";
                String[] oidArray;
                // If the oid array is shorter than the uoid array, the oid stays "" for this pick.
                if ((oidArray = tadLocItem.getOrderArray()) != null && adRound < oidArray.length) {
                    oid = oidArray[adRound];
                }

                SLog.d(TAG, "getNextOrder, pick oid: " + oid + " times: " + retry);

                // When the first pick has no cached order, the method returns null with a filled
                // empty item and does not try other uoids. A missing order found on a later
                // attempt instead falls through to canOrderBePlayed, which rejects it.
                if (order == null) {
                    // orderError
                    if (!"55".equals(oid)) {
                        // 上报无offlineFile
                        SplashReporter.getInstance().fill(1103,
                                new String[] { "channel", "uoid", "isfirst" }, new String[] { channel, uoid, "0" });
                    }
                    // Only attempt 1 reports an empty item, so the empty-item oid always belongs
                    // to the uoid the round pointed at.
                    if (retry == 1) {
                        // 只有第一次选取时才返回emptyItem
                        makeEmptyItem(emptyItem, oid, uoid, channel, adType, tadLocItem.getLoc(), loader.loadId,
                                tadLocItem.getServerData(adRound), tadLocItem.getReqId());
                        SLog.d(TAG, "getNextOrder channel:" + channel + " adType:" + adType + " oid:" + oid);
                        return null;
                    }
                }

                // The effect time list is written onto the cached order itself, before cloning, so
                // isOrderInPlayTime can see it. It stays on the cached order after this call.
                if (order != null) {
                    // order不为null时，设置其对应的效果时间
                    List orderEffectTimeArrayList = tadLocItem.getEffectTimeArrayList();
                    SLog.d(TAG, "getNextOrder, orderEffectTimeArrayList: " + orderEffectTimeArrayList);
                    if (orderEffectTimeArrayList != null && adRound < orderEffectTimeArrayList.size()) {
                        order.effectTimeArrayList = (List<String>) orderEffectTimeArrayList.get(adRound);
                        SLog.d(TAG, "getNextOrder, effectTimeArrayList: " + order.effectTimeArrayList);
                    } else {
                        SLog.d(TAG, "getNextOrder, orderEffectTimeArrayList == null || adRound "
                                + ">= orderEffectTimeArrayList.size()");
                    }
                }

                // The attempt count is passed as the round, which is what restricts priceMode 1
                // orders to the first pick.
                if (!canOrderBePlayed(order, retry)) {
                    playRound++;
                    continue;
                }

                // 最终选中的order
                order = order.clone();
                // Per-pick fields are written onto the clone, so the shared cached order never
                // carries one loader's channel, loadId or server data.
                order.oid = oid;
                order.uoid = uoid;
                order.channel = channel;
                order.loid = adType;
                order.loadId = loader.loadId;
                order.loc = tadLocItem.getLoc();
                order.requestId = tadLocItem.getReqId();
                order.serverData = tadLocItem.getServerData(adRound);
                SLog.d(TAG, "getNextOrder channel:" + channel + " adType:" + adType + " oid:" + oid);
                return order;
            }

            // 所有uoid都没有选到可播放的order，返回emptyItem
            makeEmptyItem(emptyItem, "55", "", channel, adType, tadLocItem.getLoc(), loader.loadId, "",
                    tadLocItem.getReqId());

            // 上报此channel没有可播放的order
            SplashReporter.getInstance().fill(1102, new String[] { "channel" }, new String[] { channel });
        } else {
            // Reached when the slot has no uoids at all. This case reports the same code as a
            // missing slot.
            SplashReporter.getInstance().fill(1100, new String[] { "channel" }, new String[] { channel });
        }
        return null;
    }

    /**
     * 获取开屏缓存的order，判断是否需要实时请求
     */
    public TadOrderHolder getNextOrderInCache(SplashAdLoader splashAd) {
        // A fresh empty item is always created and passed to getNextOrder, which keeps the
        // empty-item branch of needRealTimeRequest reachable. An empty channel map reports code
        // 1101, and a null loader reports a custom code 25. In both cases no order is picked.
        SLog.d(TAG, "getNextOrderInCache");
        TadOrder order = null;
        TadEmptyItem emptyItem = new TadEmptyItem();
        TadLocItem tadLocItem = null;
        if (!TadUtil.isEmpty(splashIndexMap)) {
            if (splashAd == null) {
                SplashReporter.getInstance().fillCustom(25, "SplashAd is null in getNextOrderInCache.");
            } else {
                tadLocItem = splashIndexMap.get(splashAd.channel);
                order = getNextOrder(0, tadLocItem, splashAd, emptyItem);
            }
        } else {
            SLog.d(TAG, "splashIndexMap is empty.");
            SplashReporter.getInstance().fill(1101,
                    new String[] { "channel" }, new String[] { splashAd != null ? splashAd.channel : null });
        }

        SLog.d(TAG, "getNextOrderInCache, order: " + order + ", emptyItem: " + emptyItem);

        TadOrderHolder orderHolder = new TadOrderHolder();
        orderHolder.order = order;
        orderHolder.emptyItem = emptyItem;
        orderHolder.needRealTimeRequest = needRealTimeRequest(tadLocItem, emptyItem, order);
        return orderHolder;
    }

    /**
     * Lookup under the map's lock so it cannot interleave with readSplashCache's putAll.
     */
    protected TadOrder getOrder(String uoid) {
        synchronized (splashOrders) {
            return splashOrders.get(uoid);
        }
    }

    /**
     * 根据uoid到内存或本地缓存里拿到确定的物料信息
     */
    public TadOrder getOrderByUoid(String uoid) {
        // Checks the in-memory map first, then falls back to the order map of the saved splash
        // cache. Returns null for an empty uoid or when neither map has the uoid.
        TadOrder order = null;
        if (!TextUtils.isEmpty(uoid)) {
            if (null != splashOrders) {
                order = splashOrders.get(uoid);
            }
            if (null == order) {
                // 内存里没有时从本地缓存拿
                if (null != TadCacheSplash.get() && null != TadCacheSplash.get().getOrderMap()) {
                    order = TadCacheSplash.get().getOrderMap().get(uoid);
                }
            }
        }
        return order;
    }

    /**
     * Global round counter, or -1 until start has restored it.
     */
    public int getPlayRound() {
        return splashRound;
    }

    /**
     * Both arguments are ignored here, so every channel and ad type shares one round. A subclass
     * can override this to keep separate rounds.
     */
    protected int getPlayRound(int adType, String channel) {
        return getPlayRound();
    }

    /**
     * 发起开屏实时请求
     */
    public void getRealTimeSplashAd(SplashAdLoader splashAd) {
        // Sends a live request tied to the loader's loadId and records the start time in
        // CostAnalysis for the cost log. A null loader is only logged.
        SLog.d("getRealTimeSplashAd");
        if (splashAd == null) {
            SLog.w(TAG, "getRealTimeSplashAd, param splashAd is null.");
        } else {
            SplashLview splashLview = new SplashLview(splashAd.loadId, 3);
            splashLview.setLoader(splashAd);
            CostAnalysis.cpmRequestStartTime = System.currentTimeMillis();
            splashLview.sendRequest();
        }
    }

    /**
     * 判断记录的日期today是否为当天
     */
    protected boolean isToday() {
        // Returns false before start has set today, which makes shouldRequest refresh the date on
        // its first call.
        return TadUtil.getTodayDate().equals(today);
    }

    /**
     * Removing a key lets shouldRequest return true for it straight away.
     */
    public void removeReqTag(String key) {
        requestMap.remove(key);
    }

    /**
     * 根据请求间隔（秒）判断key对应的请求是否可以再次发起
     */
    public boolean shouldRequest(String key, long interval) {
        // interval is in seconds. An unknown key returns true. A known key returns true only once
        // more than interval seconds have passed, for example 600 gives 600000 ms. A negative
        // elapsed time, which means the clock moved backwards, also returns true. An empty key
        // always returns false.
        if (!isToday()) {
            SLog.d(TAG, "shouldRequest, is not today.");
            clearAdDataForDayChanged();
        }

        if (TextUtils.isEmpty(key)) {
            SLog.d(TAG, "shouldRequest = false, tag is empty.");
            return false;
        }
        if (!requestMap.containsKey(key)) {
            SLog.d(TAG, "shouldRequest = true, !requestMap.containsKey(tag).");
            return true;
        } else {
            long delta = interval * 1000;
            long duration = System.currentTimeMillis() - requestMap.get(key);
            SLog.d(TAG, "shouldRequest, duration: " + duration + ", interval: " + delta);
            if (duration < 0 || duration > delta) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized and guarded by isRunning, so only the first call after stop does the work. On
     * launch, three background tasks each count down a latch of 3: reading the cache and round,
     * registering listeners, and initializing cookies. The calling thread blocks until all three
     * finish, and only then is isRunning set. Any Throwable is logged and leaves isRunning false.
     */
    public synchronized void start(final boolean launch) {
        try {
            long start = System.currentTimeMillis();
            long readStart, registerStart;
            if (!isRunning) {
                mContext = AppInfo.getApplicationContext();
                TadUtil.CONTEXT = mContext;
                // One count for each launch task. The non-launch path releases all three counts at
                // once so await does not block.
                final CountDownLatch latch = new CountDownLatch(3);
                SLog.d(TAG, "start cost: " + (System.currentTimeMillis() - start));
                if (launch) {
                    readStart = System.currentTimeMillis();
                    WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                        public void run() {
                            long tReadSplashCache = readStart;
                            readSplashCache();
                            tReadSplashCache = System.currentTimeMillis() - tReadSplashCache;

                            long tReadRound = System.currentTimeMillis();
                            // The saved round is loaded only if nothing has set it in memory, so a
                            // round advanced earlier in this process is kept.
                            if (splashRound < 0) {
                                splashRound = SplashSharedPreferencesUtil.getInstance(mContext).readSplashRound();
                            }
                            tReadRound = System.currentTimeMillis() - tReadRound;
                            SLog.d(TAG, "readSplashCache cost: " + tReadSplashCache + ", readSplashRound cost: "
                                    + tReadRound + ", total: " + (tReadSplashCache + tReadRound));

                            latch.countDown();
                        }
                    });

                    // The latch is released right after registration, so the delayed config update
                    // and preload below do not hold up start.
                    registerStart = System.currentTimeMillis();
                    WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                        public void run() {
                            registerFrontBackgroundSwitchListener();
                            SLog.d(TAG, "registerReceiver cost: " + (System.currentTimeMillis() - registerStart));
                            latch.countDown();

                            long sstart = System.currentTimeMillis();
                            // The config refresh and preload run once, 1000 ms after the splash
                            // wait time. shutdown() is called immediately, which still lets the
                            // one already-scheduled task run and lets the executor thread end
                            // afterwards.
                            long delay = TadConfig.getInstance().getSplashWait() + 1000;
                            final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                            scheduler.schedule(new Runnable() {
                                public void run() {
                                    TadConfig.getInstance().update(false);
                                    SLog.d(TAG, "end update config");
                                    if (!AdCoreConfig.getInstance().isSplashClose()) {
                                        updateSplashAd();
                                        SLog.d(TAG, "start updateSplashAd");
                                    } else {
                                        SLog.d(TAG, "Splash ad is closed, do not preload splash.");
                                    }
                                }
                            }, delay, TimeUnit.MILLISECONDS);
                            scheduler.shutdown();
                            SLog.d(TAG, "ScheduledThreadPoolExecutor.schedule cost: "
                                    + (System.currentTimeMillis() - sstart) + ", delay: " + delay);
                        }
                    });

                    // Cookie setup runs only on API 9 and later. Older devices release the third
                    // count directly so the latch can still reach zero.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        final long initCookieStart = System.currentTimeMillis();
                        WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                            public void run() {
                                AdCookie.getInstance().initCookie();
                                SLog.d(TAG, "start initCookie, initCookie cost: "
                                        + (System.currentTimeMillis() - initCookieStart));
                                latch.countDown();
                            }
                        });
                    } else {
                        latch.countDown();
                    }
                } else {
                    // On a return to the foreground the cache is already in memory, so only the
                    // preload check and the connectivity receiver are redone. The switch listener
                    // is still registered from the launch.
                    if (!AdCoreConfig.getInstance().isSplashClose()) {
                        updateSplashAd();
                        SLog.d(TAG, "start updateSplashAd, isLaunch = false");
                    }
                    try {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
                        mContext.registerReceiver(mAppStatusReceiver, filter);
                    } catch (Throwable e) {
                        SLog.e(TAG, "registerReceiver error.", e);
                    }
                    latch.countDown();
                    latch.countDown();
                    latch.countDown();
                }
                // Runs on both paths before await, so the date and parameters are set while the
                // background tasks may still be running.
                today = TadUtil.getTodayDate();
                TadUtil.initParams(mContext);
                SLog.d(TAG, "start initParams");

                TadPing.start();
                SLog.d(TAG, "start TadPing.start");
                long s = System.currentTimeMillis();
                latch.await();
                SLog.d(TAG, "Start FINISH, await cost: " + (System.currentTimeMillis() - s));
                isRunning = true;
            }
        } catch (Throwable t) {
            SLog.d(TAG, "start failed: " + Log.getStackTraceString(t));
        }

    }

    /**
     * Passing false undoes only what start(false) redoes: it stops TadPing, unregisters the
     * connectivity receiver and saves cookies. Passing true also drops the switch listener, clears
     * cached maps and saved preferences, and shuts down the shared thread pool. It runs even if
     * start never ran, which is why mContext is null-checked.
     */
    public synchronized void stop(boolean all) {
        try {
            SLog.d(TAG, "stop, isExit: " + all);
            if (isRunning || all) {
                TadPing.stop();

                try {
                    if (mContext != null) {
                        // unregisterReceiver throws if the receiver is not registered, so the
                        // error is ignored to let stop continue.
                        mContext.unregisterReceiver(mAppStatusReceiver);
                    }
                } catch (Throwable e) {
                }

                if (all) {
                    AppSwitchObserver.unregister(mFrontBackgroundSwitchListener);
                    clearSplashMap();
                    SplashSharedPreferencesUtil.getInstance(mContext).reset();
                    WorkThreadManager.getInstance().shutdown();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    AdCookie.getInstance().saveCookie();
                }
                isRunning = false;
            }
        } catch (Throwable t) {
            SLog.d(TAG, "stop failed: " + Log.getStackTraceString(t));
        }
    }

    /**
     * Records the current time for the key. Callers set it before sending, so a second call within
     * the interval is throttled even while the first request is still running.
     */
    public void updateReqTag(String key) {
        requestMap.put(key, System.currentTimeMillis());
    }

    /**
     * 按预加载间隔发起开屏预加载请求
     */
    public void updateSplashAd() {
        // Throttles preloading by the configured interval in seconds, using the shared "splash"
        // key in requestMap.
        boolean preload = shouldRequest("splash", AdCoreConfig.getInstance().getSplashPreloadInterval());
        SLog.d(TAG, "updateSplashAd, shouldRequestPreload: " + preload);
        if (preload) {
            updateReqTag("splash");
            TadSplashExecutor.requestSplashAd();
        }
    }

    /**
     * Checks only that the material files exist before choosing an order. Content and md5 checks
     * run later on the thread pool and only report problems. Video (subType 1) and H5 (subType 2)
     * are tried first. The image file is tried whenever subType is 0 or the primary material is
     * missing, so splashType 0 means a fallback to image. If nothing exists, code 1200 is reported
     * when report is true.
     */
    public void validateSplashOrderExists(final SplashAdLoader splashAd, final TadOrder order, final boolean report) {
        SLog.d(TAG, "validateSplashOrderExists, oid: " + order.oid);
        int splashType = 0;
        boolean ret = false;

        if (1 == order.subType) {
            // 播放视频时，首先判断播放条件
            if (TadVideoManager.get().isFileExists(order.playVid)) {
                ret = true;
                WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                    public void run() {
                        // 异步检测视频文件的正确性
                        int result = TadVideoManager.get().validateFileForReason(order.playVid);
                        SLog.d(TAG, "validateSplashOrderExists, video splash async check ret: " + result);
                        if (result == -1) {
                            // md5检查错误
                            if (report) {
                                SplashReporter.getInstance().fillCustom(2, "runtime video md5 check error.");
                            }
                        } else if (result == 0) {
                            // 文件不存在
                            if (report) {
                                SplashReporter.getInstance().fillCustom(32, "runtime video file not exist.");
                            }
                        }
                    }
                });
                splashType = 1;
            } else if (report) {
                SplashReporter.getInstance().fillResourceCheck(1250, order);
            }
        } else if (2 == order.subType) {
            // 播放H5时，首先判断播放条件
            if (TadH5Manager.get().isFileExists(order.resourceUrl1)) {
                ret = true;
                WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                    public void run() {
                        // 异步检测H5文件的正确性
                        int result = TadH5Manager.get().validateFileForReason(TadUtil.toMd5(order.resourceUrl1));
                        SLog.d(TAG, "validateSplashOrderExists, H5 splash async check ret: " + result);
                        if (result == -1) {
                            // md5检查错误
                            if (report) {
                                SplashReporter.getInstance().fillCustom(3, "runtime H5 md5 check error.");
                            }
                        } else if (result == 0) {
                            // 文件不存在
                            if (report) {
                                SplashReporter.getInstance().fillCustom(33, "runtime H5 file not exist.");
                            }
                        }
                    }
                });
                splashType = 2;
            } else if (report) {
                SplashReporter.getInstance().fillResourceCheck(1253, order);
            }
        }

        // Any subType whose own file was not found, including values other than 1 and 2, falls
        // through to the image check.
        if (order.subType == 0 || !ret) {
            // 播放静态时，首先判读图片的条件

            if (TadImageManager.get().isFileExists(order.resourceUrl0)) {
                ret = true;
                WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
                    public void run() {
                        // 异步检测图片文件正确性
                        int result = TadImageManager.get().validateFileForReason(order.resourceUrl0);
                        SLog.d(TAG, "validateSplashOrderExists, image splash async check ret: " + result);
                        if (result == -1) {
                            // md5检查错误
                            if (report) {
                                SplashReporter.getInstance().fillCustom(1, "runtime image md5 check error.");
                            }
                        } else if (result == 0) {
                            // 文件不存在
                            if (report) {
                                SplashReporter.getInstance().fillCustom(31, "runtime image file not exist.");
                            }
                        }
                    }
                });
                splashType = 0;
            }
        }

        SLog.d(TAG, "validateSplashOrderExists, ret: " + ret + ", oder.subType: " + order.subType + ", splashType: "
                + splashType);

        if (ret) {
            splashAd.setOrder(order, splashType);
        } else if (report) {
            // 统计实际无素材的情况
            SplashReporter.getInstance().fillResourceCheck(1200, order);
        }
    }

    /**
     * Runs two validations in parallel and blocks the caller until both finish. The first checks
     * video or H5 by subType and sets the type, and the second checks the image. Either success
     * makes the order playable. The type stays 0 unless the video or H5 check passed. md5 turns
     * false if either check returns -1, and code 1200 is reported only when no material passed and
     * no md5 error occurred.
     */
    public void validateSplashOrderMd5(final SplashAdLoader splashAd, final TadOrder order, final boolean report) {
        SLog.d(TAG, "validateSplashOrderMd5, order: " + order);
        // One-element arrays let the worker runnables write results. latch.await gives the caller
        // a happens-before edge over those writes.
        final int[] type = new int[] { 0 };
        final boolean[] result = new boolean[] { false };
        final boolean[] md5 = new boolean[] { true };

        // One count for each worker. Each runnable counts down as its last step whatever the
        // branch, so await cannot hang on a rejected subType.
        final CountDownLatch latch = new CountDownLatch(2);
        long t = System.currentTimeMillis();

        WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
            public void run() {
                if (order.subType == 1) {
                    TadVideoManager videoManager = TadVideoManager.get();
                    boolean canPlay = videoManager.canPlayVideo();
                    if (!canPlay) {
                        // 无法播放视频文件
                        if (report) {
                            SplashReporter.getInstance().fillResourceCheck(1252, order);
                        }
                    } else {
                        int r = videoManager.validateFileForReason(order.playVid);
                        if (r == 0) {
                            // 视频文件不存在
                            if (report) {
                                SplashReporter.getInstance().fillResourceCheck(1250, order);
                            }
                        } else if (r == -1) {
                            // md5检查错误
                            md5[0] = false;
                            if (report) {
                                SplashReporter.getInstance().fillResourceCheck(1251, order);
                            }
                        } else {
                            result[0] = true;
                            type[0] = 1;
                        }
                        SLog.d(TAG, "getSplashOrder video validate ret: " + r);
                    }
                    SLog.d(TAG, "getSplashOrder video validate cost: " + (System.currentTimeMillis() - t));
                } else if (order.subType == 2) {
                    TadH5Manager h5Manager = TadH5Manager.get();
                    boolean canPlay = h5Manager.canPlayH5();
                    if (!canPlay) {
                        // 无法播放H5
                        if (report) {
                            SplashReporter.getInstance().fillResourceCheck(1255, order);
                        }
                    } else {
                        // H5文件以resourceUrl1的md5为标识
                        String zipHomePath = TadUtil.toMd5(order.resourceUrl1);
                        int r = h5Manager.validateFileForReason(zipHomePath);
                        if (r == 0) {
                            // H5文件不存在
                            if (report) {
                                SplashReporter.getInstance().fillResourceCheck(1253, order);
                            }
                        } else if (r == -1) {
                            // md5检查错误
                            md5[0] = false;
                            if (report) {
                                SplashReporter.getInstance().fillResourceCheck(1254, order);
                            }
                        } else {
                            result[0] = true;
                            type[0] = 2;
                        }
                        SLog.d(TAG, "getSplashOrder H5 validate ret: " + r);
                    }
                    SLog.d(TAG, "getSplashOrder H5 validate cost: " + (System.currentTimeMillis() - t));
                }
                latch.countDown();
            }
        });

        final long t2 = System.currentTimeMillis();
        WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable() {
            public void run() {
                TadImageManager imageManager = TadImageManager.get();
                int r = imageManager.validateFileForReason(order.resourceUrl0);
                if (r == 0) {
                    // 图片文件不存在
                } else if (r == -1) {
                    // md5检查错误
                    md5[0] = false;
                    if (report) {
                        SplashReporter.getInstance().fillResourceCheck(1201, order);
                    }
                } else {
                    result[0] = true;
                }
                SLog.d(TAG, "getSplashOrder image validate ret: " + r + ", cost: "
                        + (System.currentTimeMillis() - t2));
                latch.countDown();
            }
        });

        // If interrupted, the method goes on with whatever results are already written, which may
        // be incomplete.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SLog.d(TAG, "hasFodder: " + result[0] + ", md5CheckRet: " + md5[0] + ", splashType: " + type[0]);

        if (result[0]) {
            // 有可用素材
            splashAd.setOrder(order, type[0]);
        } else if (md5[0]) {
            // 统计无素材并且md5检查正确的情况
            if (report) {
                SplashReporter.getInstance().fillResourceCheck(1200, order);
            }
        }
    }

    /**
     * 从开屏缓存里选取order的结果
     */
    public static class TadOrderHolder {
        /**
         * Non-null whenever built by getNextOrderInCache. It carries an oid only when a slot
         * produced no playable order.
         */
        public TadEmptyItem emptyItem; // 无可展示order时的空单信息
        /**
         * Computed by needRealTimeRequest from the same pick.
         */
        public boolean needRealTimeRequest; // 是否需要发起实时请求
        /**
         * A clone of the cached order with the per-pick fields set, or null.
         */
        public TadOrder order; // 选中的order
        /**
         * When it holds exactly two arrays, getCacheSplashAd reports them as key and value arrays
         * under code 1103 and shows nothing.
         */
        public String[][] dp3FillArray;
    }
}
