/*
 * Chooses a time-of-day background drawable and arms a wake-up alarm for the next moment that
 * choice changes. The day is split into seven bands with boundaries at 05, 07, 09, 15, 17, 19 and
 * 21 o'clock, and the last band wraps past midnight to 05:00. getId maps an hour to a band's
 * drawable, and setAlrm uses the same boundaries to pick the next one. Both read the local hour
 * through getHour, and getTriggerAtTime turns a target hour into an absolute wall-clock time.
 */
package com.android.music;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.util.Calendar;

public class BackgroundChangeMgr {

    public static final String ACTION_ALARM_TICK = "android.intent.action.ALARM_TICK";
    private Context mContext;
    private Resources mResources;
    private AlarmManager mAlarmMgr;

    public BackgroundChangeMgr(Context context) {
        mContext = context;
        mResources = context.getResources();
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The result depends only on the local hour at the time of the call, so calling again after
     * the alarm fires yields the next band's image.
     */
    public Drawable getBackground() {
        int hour = getHour();
        int id = getId(hour);
        Drawable background = mResources.getDrawable(id);
        return background;
    }

    /**
     * Arms one alarm at the start of the band after the current one. For example, at 10:20 the
     * hour 10 falls in 9–15, so the trigger is today at 15:00. The alarm fires once, so the next
     * boundary is armed only when this method runs again.
     */
    public void setAlrm() {
        int hour = getHour();
        long mills = 0;
        if(hour >= 0 && hour < 5){
            mills = getTriggerAtTime(5);
		} else if(hour >= 5 && hour < 7) {
            mills = getTriggerAtTime(7);
        } else if(hour >= 7 && hour < 9) {
            mills = getTriggerAtTime(9);
        } else if(hour >= 9 && hour < 15) {
            mills = getTriggerAtTime(15);
        } else if(hour >= 15 && hour < 17) {
            mills = getTriggerAtTime(17);
        } else if(hour >= 17 && hour < 19) {
            mills = getTriggerAtTime(19);
        } else if(hour >= 19 && hour < 21) {
            mills = getTriggerAtTime(21);
        } else if(hour >= 21 && hour <= 23) {
            // Six hours past 23:00 puts the trigger in the next day, at 05:00, the end of the night
            // band.
            mills = getTriggerAtTime(23) + 6*3600*1000;
        }

        Intent intent = new Intent(ACTION_ALARM_TICK);

        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 1);

        // RTC_WAKEUP uses wall-clock time and wakes the device. AlarmManager replaces an earlier
        // alarm with a matching PendingIntent, so repeated calls keep a single pending alarm.
        mAlarmMgr.set(AlarmManager.RTC_WAKEUP, mills, pIntent);
    }

    /**
     * Returns the local hour of day, 0 to 23, from a Calendar in the default time zone.
     */
    private int getHour() {
        long currentTime = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        cal.get(Calendar.MILLISECOND);
        return hour;
    }

    /**
     * Converts an hour of day into epoch milliseconds: it adds to now the gap between that hour
     * and the time elapsed since local midnight. At 08:30:00 with target 9, elapsed is 30,600,000
     * and the target is 32,400,000, so the result is now plus 1,800,000, thirty minutes on.
     * Milliseconds are left out of the elapsed part, so the trigger lands a fraction of a second
     * after the boundary, where getHour already reads the new band.
     */
    private long getTriggerAtTime(int triggerAtTime) {
        Time time = new Time();
        time.setToNow();
        long nowTimeToMills = time.hour * 3600 * 1000 + time.minute * 60 * 1000
                + time.second * 1000;

        // Int arithmetic is enough here: the largest target passed, 23, gives 82,800,000 ms.
        long deadTimeMills = triggerAtTime * 3600 * 1000;
        long currentTime = System.currentTimeMillis();
        return deadTimeMills - nowTimeToMills + currentTime;
    }

    /**
     * Maps an hour to its band's drawable; 21–23 and 0–4 share the night image.
     */
    private int getId(int hour) {
        if (hour >= 5 && hour < 7) {
            // 5-7
            return R.drawable.m_bg01_1;
        } else if (hour >= 7 && hour < 9) {
            // 7-9
            return R.drawable.m_bg01_2;
        } else if (hour >= 9 && hour < 15) {
            // 9-15
            return R.drawable.m_bg01_3;
        } else if (hour >= 15 && hour < 17) {
            // 15-17
            return R.drawable.m_bg01_4;
        } else if (hour >= 17 && hour < 19) {
            // 17-19
            return R.drawable.m_bg01_5;
        } else if (hour >= 19 && hour < 21) {
            // 19-21
            return R.drawable.m_bg01_6;
        } else if((hour >= 21 && hour <= 23) || (hour >= 0 && hour < 5)) {
            // 21-24, 0-5
            return R.drawable.m_bg01_7;
        }

        // getHour yields only 0–23, and every one of those is covered above, so this daytime image
        // is returned only for an hour outside that range.
        return R.drawable.m_bg01_3;
    }
}
