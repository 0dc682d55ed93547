package com.obtatec.infostreamsdk.util.log;

import android.util.Log;

/**
 * Log of the news stream; one-argument forms use the stream's own tag.
 */
public class LLog {
    private static final String TAG = "InfoStream";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
