/*
 * Holds a user's VIP membership data and judges its state from the end time: getOutDates counts
 * whole days past the end, and isVipValid and isVipInvalid read that count.
 */
package com.obtatec.music.vip;

import android.os.SystemClock;

import com.android.music.AppConfig;
import com.android.music.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.Date;

public class MusicVipInfo implements Serializable {
    private static final String TAG = "MusicVipInfo";
    protected String name;
    protected String iconUrl;
    protected String startTime;
    protected String endTime;
    protected int monthlyLimitCount;

    /**
     * vip是否可用, 过期天数小于0时会员可用
     * 
     * @return
     */
    public boolean isVipValid() {
        long outDays = getOutDates();
        // Integer division in getOutDates truncates toward zero, so this is true only when at
        // least one full day remains; within the last day the count is 0.
        if (outDays < 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断vip的有效期是否到离现在超过90天或没有结束时间,如果是返回true，反之则返回false
     * 
     * @return
     */
    public boolean isVipInvalid() {
        Date vipEndDate = getVipEndDate();
        if (vipEndDate == null) {
            return true;
        }
        long outDates = getOutDates();
        // A missing end date, or more than 90 full days past it, counts as invalid, while 0 to 90
        // days past is neither valid nor invalid.
        if (outDates > 90) {
            return true;
        }
        return false;
    }

    /**
     * 算一下离vip过期的时间有多少天了
     * 
     * @return
     */
    public long getOutDates() {
        long outDays = 0;
        long nowRealTime = 0L;
        Date vipEndDate = getVipEndDate();
        if (vipEndDate != null) {
            long nowTime = System.currentTimeMillis();
            // Device time is replaced only when it is marked unusable and a server time exists;
            // the replacement is the elapsed time since systemRealTime added to serverTime.
            if (!(AppConfig.isPhoneTimeUseable || AppConfig.serverTime == 0)) {
                nowRealTime = SystemClock.elapsedRealtime();
                nowTime = nowRealTime - AppConfig.systemRealTime + AppConfig.serverTime;
            }
            long endTime = vipEndDate.getTime();
            // Example: an end time 36 hours ago gives 1, and 36 hours ahead gives -1; a null end
            // date leaves the result 0.
            outDays = (nowTime - endTime) / (1000 * 3600 * 24);
        }
        return outDays;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Date getVipEndDate() {
        return DateTimeUtils.parseTimestampToDate(endTime);
    }

    public int getMonthlyLimitCount() {
        return monthlyLimitCount;
    }
}
