package com.obtatec.infostreamsdk.util;

import java.util.Locale;

public class TimeUtils {
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static long fetchNowTime() {
        return System.currentTimeMillis();
    }

    /** The time the given number of days ago. */
    public static long getBeforeTimeMillis(int days) {
        return fetchNowTime() - days * ONE_DAY_MILLIS;
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String getFormatSecond(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
