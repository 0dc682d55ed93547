// Stand-in for the account SDK's LogUtil (the account service is not part of this app).
package com.obtatec.account.sdk.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "GnAccountSDK";

    public static void initServerEnviroment(Context context) {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
