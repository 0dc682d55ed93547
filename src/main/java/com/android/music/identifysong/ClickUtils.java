package com.android.music.identifysong;

/**
 * Filters repeated taps: a tap within the given time after the last accepted one is a repeat.
 */
public class ClickUtils {
    private static final long DEFAULT_INTERVAL = 500;
    private static long sLastClickTime;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }

    /** True when this tap comes less than interval ms after the last accepted tap. */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isDoubleClick() {
        return isFastDoubleClick(DEFAULT_INTERVAL);
    }
}
