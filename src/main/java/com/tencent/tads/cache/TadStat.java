/*
 * Tracks per-ad show and ping counts for the current day in shared preferences, through a lazily
 * created singleton. Every count read first compares the stored last-update time with
 * TadUtil.getTodayTimestamp(), wipes the file when the time is older, and then stamps the current
 * time. The setters and resets read through those getters, so they also trigger this daily
 * rollover. The limit checks compare today's show count with a limit from the caller, which can be
 * reduced by a ping count.
 */
package com.tencent.tads.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.TadUtil;

/**
 * Per-day counters in the "com.tencent.tad.stat" preferences file (mode 0, private). The show
 * count is stored under key oid and the ping count under oid + "pinged". The whole file is cleared
 * by the first count read on a new day.
 */
public class TadStat  {
    private static final String LAST_UPDATE_TIME = "last_update_time";
    private static final String PINGED = "pinged";
    private static final String TAG = "TadStat";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static TadStat mAdStat = null;
    /**
     * Null when TadUtil.CONTEXT was null at construction; getPreferences tries again on each
     * access.
     */
    private SharedPreferences mPreferences;

    private TadStat() {
        if (TadUtil.CONTEXT != null) {
            mPreferences = TadUtil.CONTEXT.getSharedPreferences("com.tencent.tad.stat", Context.MODE_PRIVATE);
        }
    }

    /**
     * Removes every key, including the last-update time, so the next count read sees 0, treats the
     * day as stale and clears once more before stamping.
     */
    private void clearStatSp() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static synchronized TadStat getInstance() {
        TadStat tadStat;
        synchronized (TadStat.class) {
            if (mAdStat == null) {
                mAdStat = new TadStat();
            }
            tadStat = mAdStat;
        }
        return tadStat;
    }

    private long getLastUpdateTime() {
        return getPreferences().getLong(LAST_UPDATE_TIME, 0);
    }

    private SharedPreferences getPreferences() {
        if (mPreferences == null && TadUtil.CONTEXT != null) {
            mPreferences = TadUtil.CONTEXT.getSharedPreferences("com.tencent.tad.stat", Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * A missing timestamp reads as 0, so a new or just-cleared file always counts as not today.
     */
    private boolean isToday() {
        boolean ret;
        if (getLastUpdateTime() >= TadUtil.getTodayTimestamp()) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    private synchronized void setLastUpdatetime() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void clear() {
        clearStatSp();
    }

    public int getAdPingTimes(String oid) {
        int times = 0;
        if (!isToday()) {
            clearStatSp();
        }
        // Stamping after the check means later reads on the same day find a current time and do
        // not clear again.
        setLastUpdatetime();
        SharedPreferences sharedPreferences = getPreferences();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(oid);
        stringBuilder.append("pinged");
        String key = stringBuilder.toString();
        // A missing key gives 0.
        if (sharedPreferences.contains(key)) {
            times = sharedPreferences.getInt(key, 0);
        }
        return times;
    }

    public int getAdShowTimes(String oid) {
        int times = 0;
        if (!isToday()) {
            clearStatSp();
        }
        setLastUpdatetime();
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences.contains(oid)) {
            times = sharedPreferences.getInt(oid, 0);
        }
        return times;
    }

    public boolean hasReachLimit(String oid, int limit) {
        int adShowTimes = getAdShowTimes(oid);
        SLog.d(TAG, "hasReachLimit, ad already showed times: " + adShowTimes + ", limit: " + limit);
        return adShowTimes >= limit;
    }

    /**
     * Example: totalLimit 5 and pingTime 2 give a threshold of 3, so a show count of 3 returns
     * true. A pingTime of 0 or below keeps the threshold at 5.
     */
    public synchronized boolean hasReachLimit4GP(String oreal, int totalLimit, int pingTime) {
        // pingTime大于0时，从总限制中扣除ping次数
        return getAdShowTimes(oreal)  >= (pingTime > 0 ? (totalLimit - pingTime) : totalLimit);
    }

    /**
     * Subtracts today's ping count from the show count and sets the ping count to 0. Example: 5
     * shows and 2 pings become 3 shows and 0 pings. The two reads can clear and restamp the file
     * through their own editors before this editor applies.
     */
    public synchronized void resetAdShowTimes(String oid) {
        SharedPreferences.Editor editor = getPreferences().edit();
        int adShowTimes = getAdShowTimes(oid);
        int adPingTimes = getAdPingTimes(oid);
        SLog.d(TAG, "resetAdShowTimes oid: " + oid + "-->" + adShowTimes + "," + adPingTimes);
        editor.putInt(oid, adShowTimes - adPingTimes);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(oid);
        stringBuilder.append("pinged");
        editor.putInt(stringBuilder.toString(), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Sets both counters for oid to 0 without reading them first, so it skips the daily rollover
     * check.
     */
    public synchronized void resetAdShowTimesToEmpty(String oid) {
        SharedPreferences.Editor editor = getPreferences().edit();
        SLog.d(TAG, "resetAdShowTimes oid: " + oid);
        editor.putInt(oid, 0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(oid);
        stringBuilder.append("pinged");
        editor.putInt(stringBuilder.toString(), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Reads, increments and writes the ping count, serialized with the other synchronized methods
     * on this instance. The first call on a new day stores 1, because the read clears the stale
     * data.
     */
    public synchronized void setAdPingTimes(String oid) {
        int adPingTimes = getAdPingTimes(oid) + 1;
        SLog.d(TAG, "setAdPingTimes oid: " + oid + " times: " + adPingTimes);
        SharedPreferences.Editor editor = getPreferences().edit();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(oid);
        stringBuilder.append("pinged");
        editor.putInt(stringBuilder.toString(), adPingTimes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Same pattern for the show count: with no stored count, one call stores 1.
     */
    public synchronized void setAdShowTimes(String oid) {
        int adShowTimes = getAdShowTimes(oid) + 1;
        SLog.d(TAG, "setAdShowTimes oid: " + oid + " times: " + adShowTimes);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(oid, adShowTimes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
