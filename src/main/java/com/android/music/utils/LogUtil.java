package com.android.music.utils;

import android.util.Log;

/**
 * The app's logger: every line goes to logcat under the app tag, prefixed by the caller's tag.
 */
public class LogUtil {
    private static final String APP_TAG = "GnMusic";

    public static String getAppTag() {
        return APP_TAG;
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, APP_TAG, tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, int msg) {
        i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String msg) {
        e(callerTag(), msg);
    }

    /** Logs the calling class and method. */
    public static void e() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        e(callerTag(), caller.getMethodName() + ":" + caller.getLineNumber());
    }

    private static String callerTag() {
        String cls = new Throwable().getStackTrace()[2].getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1);
    }
}
