package com.android.music.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * State for showing the launch ad again after the app has been in the background for the ad
 * interval.
 */
public class AdIntervalTimeUtil {
    /** Set while the app stays in the foreground, so the interval is checked once per visit. */
    public static boolean isAlive;
    /** When the launch ad was last shown, in ms. */
    public static long lastDisplayAdTime;

    /** True when one of the app's processes is in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
