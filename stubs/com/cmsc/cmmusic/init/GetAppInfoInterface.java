// Stand-in for China Mobile's music SDK GetAppInfoInterface (carrier billing SDK, not served by any registry).
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GetAppInfoInterface {
    private static final String SDK_VERSION = "1.0";

    /** This app reads no subscriber id: the card's IMSI is not known to it. */
    public static String getIMSI(Context context) {
        return "";
    }

    public static String getIMSI2(String imsi) {
        return imsi == null ? "" : imsi;
    }

    public static String getIMSI2(String imsi, Context context) {
        return getIMSI2(imsi);
    }

    /** No carrier app id is issued to this build. */
    public static String getAppid(Context context) {
        return "";
    }

    public static String getSign(Context context) {
        return "";
    }

    public static String getNetMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
