// Stand-in for the UT analytics SDK's UTMCLogger: writes to the Android log.
package com.ut.mini.log;

import android.util.Log;

public class UTMCLogger {
    public static void d(int level, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(int level, String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(int level, String tag, String msg) {
        Log.e(tag, msg);
    }
}
