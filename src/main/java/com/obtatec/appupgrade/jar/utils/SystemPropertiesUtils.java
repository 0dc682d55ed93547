package com.obtatec.appupgrade.jar.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SystemPropertiesUtils {
    /** The phone's id: this app reads no IMEI, so the Android id stands for it. */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getInternalVersion() {
        return Build.DISPLAY;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPlatform() {
        return Build.HARDWARE;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
