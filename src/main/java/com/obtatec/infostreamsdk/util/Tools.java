package com.obtatec.infostreamsdk.util;

import android.content.Context;

import com.obtatec.infostreamsdk.infostream.InfoStreamManager;

/**
 * Resources of the stream, read through the application context.
 */
public class Tools {

    private static Context context() {
        return InfoStreamManager.getInstance().getApplicationContext();
    }

    public static int getColor(int resId) {
        return context().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static String getFormatString(int resId, Object... args) {
        return context().getString(resId, args);
    }
}
