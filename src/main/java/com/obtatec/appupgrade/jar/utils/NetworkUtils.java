package com.obtatec.appupgrade.jar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

public class NetworkUtils {
    public static final String CONNECTION_MOBILE_DEFAULT_HOST = "10.0.0.172";
    public static final int CONNECTION_MOBILE_DEFAULT_PORT = 80;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "wifi" or "mobile", or null when there is no connection. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** A mobile connection through the carrier's WAP proxy. */
    public static boolean isWapConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }
}
