// Stand-in for the Tencent ad SDK's device info (ad services are not rebuilt).
package com.tencent.ads.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {
    private static boolean sNetworkAvailable;
    private static boolean sWifi;

    private static Context context() {
        return Utils.CONTEXT;
    }

    public static void updateNetworkStatus() {
        NetworkInfo info = null;
        if (context() != null) {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        sNetworkAvailable = info != null && info.isConnected();
        sWifi = sNetworkAvailable && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable() {
        updateNetworkStatus();
        return sNetworkAvailable;
    }

    public static boolean isWifiConnected() {
        updateNetworkStatus();
        return sWifi;
    }

    public static String getNetStatus() {
        return getNetStatus(context());
    }

    public static String getNetStatus(Context context) {
        updateNetworkStatus();
        return !sNetworkAvailable ? "unavailable" : sWifi ? "wifi" : "wwan";
    }

    public static String getMraidNetworkStatus(Context context) {
        return getNetStatus(context);
    }

    public static String getAndroidId() {
        return context() == null ? "" : Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApkName() {
        return context() == null ? "" : context().getPackageName();
    }

    public static String getAppName() {
        return context() == null ? "" : String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getHwMachine() {
        return Build.DEVICE;
    }

    public static String getHwModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getResolution() {
        return Utils.sWidth + "x" + Utils.sHeight;
    }

    public static String getScreenSize() {
        return getResolution();
    }

    /** No device identifiers are read. */
    public static String getImei() {
        return "";
    }

    public static String getMac() {
        return "";
    }

    public static String getOpenUdid() {
        return "";
    }

    public static String getRouterMacAddress() {
        return "";
    }

    public static String getWifiName() {
        return "";
    }

    public static String getSimOperator() {
        return "";
    }
}
