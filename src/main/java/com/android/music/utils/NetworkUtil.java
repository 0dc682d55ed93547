package com.android.music.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the active network.
 */
public class NetworkUtil {
    /** Codes shared with NetWorkMonitor: -1 no network, 1 2G, 2 3G, 3 4G, 4 WLAN, 0 other. */
    private static final int NET_NONE = -1;
    private static final int NET_2G = 1;
    private static final int NET_3G = 2;
    private static final int NET_4G = 3;
    private static final int NET_WIFI = 4;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkDisconnected(Context context) {
        return !isNetworkConnected(context);
    }

    /** The ConnectivityManager type of the connected network, -1 without one. */
    public static int getConnectedNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isWifiConnected(Context context) {
        return getConnectedNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getConnectedNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetworkConnected(Context context) {
        return isMobileConnected(context);
    }

    /** The generation of the mobile network: 1 2G, 2 3G, 3 4G, 0 other. */
    public static int getMobileNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                return 0;
        }
    }

    /** The class of the connected network in the same codes: -1 none, 4 WLAN, else the mobile generation. */
    public static int getNetworkClass(Context context) {
        int type = getConnectedNetworkType(context);
        if (type == -1) {
            return NET_NONE;
        }
        return type == ConnectivityManager.TYPE_WIFI ? NET_WIFI : getMobileNetworkType(context);
    }
}
