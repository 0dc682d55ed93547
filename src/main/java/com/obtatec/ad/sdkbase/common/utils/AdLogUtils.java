package com.obtatec.ad.sdkbase.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Logcat helper. Output stays off until initLoggable() runs and the system log property enables
 * LOG_TAG. Messages are written under sTag, not LOG_TAG.
 */
public class AdLogUtils {
    private static final String LOG_TAG = "AmigoGioneeAd";

    private AdLogUtils() {
    }

    /**
     * The filters compare sDebuggable >= LEVEL_x, so a higher value turns on more methods.
     * LEVEL_NONE (0) silences everything, and LEVEL_ERROR (5) enables every method from v() to
     * e().
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private static String sTag = "gionee_ad";
    private static long sTimestamp = 0L;
    private static int sDebuggable = LEVEL_NONE;
    
    
    public static String NET_TAG = "ad_net:";
    public static String CLICK_TAG = "clickAd:";
    public static String BROADCAST_TAG = "ad_broadcast:";

    /**
     * 初始化日志系统<br>
     * 默认不调用，则没有日志<br>
     * 通过 adb shell setprop log.tag.AmigoGioneeAd VERBOSE 打开调试日志
     */
    public static void initLoggable() {
        boolean loggable = Log.isLoggable(LOG_TAG, Log.VERBOSE);
        if (loggable) {
            // Setting the top value opens all levels at once, including v() and d().
            sDebuggable = LEVEL_ERROR;
            Log.d(LOG_TAG, "initLoggable " + loggable);
        }
    }

    public static void v(String msg) {
        if (sDebuggable >= LEVEL_VERBOSE) {
            Log.v(sTag, msg);
        }
    }

    public static void d(String msg) {
        if (sDebuggable >= LEVEL_DEBUG) {
            Log.d(sTag, msg);
        }
    }

    public static void i(String msg) {
        if (sDebuggable >= LEVEL_INFO) {
            Log.i(sTag, msg);
        }
    }

    public static void w(String msg) {
        if (sDebuggable >= LEVEL_WARN) {
            Log.w(sTag, msg);
        }
    }

    public static void w(Throwable tr) {
        if (sDebuggable >= LEVEL_WARN) {
            Log.w(sTag, "", tr);
        }
    }

    /**
     * A null msg logs nothing, even when tr is non-null.
     */
    public static void w(String msg, Throwable tr) {
        if (sDebuggable >= LEVEL_WARN && null != msg) {
            Log.w(sTag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (sDebuggable >= LEVEL_ERROR) {
            Log.e(sTag, msg);
        }
    }

    public static void e(Throwable tr) {
        if (sDebuggable >= LEVEL_ERROR) {
            Log.e(sTag, "", tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (sDebuggable >= LEVEL_ERROR && null != msg) {
            Log.e(sTag, msg, tr);
        }
    }

    /**
     * Resets the shared timestamp even when msg is empty; only the log line is skipped.
     */
    public static void msgStartTime(String msg) {
        sTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(msg)) {
            d("[Started：" + sTimestamp + "]" + msg);
        }

    }

    /**
     * Measures from the last msgStartTime() or elapsed() call, then restarts the clock. Without an
     * earlier start, sTimestamp is 0 and the result is the full epoch time in millis. All callers
     * share one static timestamp.
     */
    public static void elapsed(String msg) {
        long now = System.currentTimeMillis();
        long elapsed = now - sTimestamp;
        sTimestamp = now;
        d("[Elapsed：" + elapsed + "]" + msg);
    }

    /**
     * Logs each element at info level as "index:value". A null element throws NullPointerException
     * from toString().
     */
    public static <T> void printList(List<T> list) {
        if (list != null && list.size() >= 1) {
            int size = list.size();
            for (int i = 0; i < size; i++)
                i(i + ":" + list.get(i).toString());
        }
    }

    public static <T> void printArray(T[] arry) {

        if (arry != null && arry.length >= 1) {

            int length = arry.length;

            for (int i = 0; i < length; i++)
                i(i + ":" + arry[i].toString());
        }
    }

    /**
     * Requires a non-null t. Only the first cause's stack is appended; deeper causes are not
     * walked.
     */
    public static String getThrowable(Throwable t) {
        StringBuffer sb_ero = new StringBuffer("\n----------------------------------");
        sb_ero.append("threadId:" + Thread.currentThread().getId() + "\n");
        sb_ero.append("error:" + t.getMessage() + "\n");
        StackTraceElement[] elements = t.getStackTrace();
        for (StackTraceElement element : elements) {
            sb_ero.append(element.toString() + "\n");
        }
        sb_ero.append("\ncauseBy:" + (t.getCause() != null ? t.getCause().getMessage() : null) + "\n");
        Throwable cause = t.getCause();
        if (cause != null) {
            elements = cause.getStackTrace();
            for (StackTraceElement element : elements) {
                sb_ero.append(element.toString() + "\n");
            }
        }
        sb_ero.append("\n----------------------------------------");
        return sb_ero.toString();
    }

}
