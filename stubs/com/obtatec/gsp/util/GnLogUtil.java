// Stand-in for the game service platform SDK's GnLogUtil (the platform app is not on this phone).
package com.obtatec.gsp.util;

import android.util.Log;

public class GnLogUtil {
    private static final String TAG = "GnSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
