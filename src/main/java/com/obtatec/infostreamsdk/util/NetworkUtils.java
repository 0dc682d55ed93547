/*
 * Classifies the active connection using ConnectivityManager and TelephonyManager, both taken from
 * InfoStreamManager's application context. getNetType and getNetLabel report wifi or the mobile
 * generation. getNetworkState reports only no network, wifi or mobile.
 */
package com.obtatec.infostreamsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.util.log.LLog;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Return codes of getNetworkState; WLAN is also what getNetType returns for wifi.
     */
    private static final int NO_NETWORK = 0;
    private static final int WLAN = 1;
    private static final int MOBILE_NETWORK = 2;

    /**
     * Return codes of getMobileNetworkType; getNetType gives 0 to 4 with 1 meaning wifi, because
     * WLAN and NETWORK_WIFI share the value 1.
     */
    private static final int NETWORK_WIFI = 1;          // WIFI
    private static final int NETWORK_UNKNOW = 0;         // unknown network
    private static final int NETWORK_MOBILE_2G = 2;     // 2G  2.5G
    private static final int NETWORK_MOBILE_3G = 3;     // 3G
    private static final int NETWORK_MOBILE_4G = 4;     // 4G

    public static int getNetType() {
        return isWifiAvailable() ? WLAN : getMobileNetworkType();
    }

    /**
     * Any mobile code not matched, including unknown (0), is reported as "4g"; for example
     * NETWORK_TYPE_UNKNOWN gives "4g". With no active network at all, the label still comes from
     * the telephony type.
     */
    public static String getNetLabel() {
        String label;
        if (isWifiAvailable()) {
            label = "wifi";
        } else {
            switch (getMobileNetworkType()) {
                case NETWORK_MOBILE_2G:
                    label = "2g";
                    break;
                case NETWORK_MOBILE_3G:
                    label = "3g";
                    break;
                case NETWORK_MOBILE_4G:
                    label = "4g";
                    break;
                default:
                    label = "4g";
                    break;
            }
        }

        return label;
    }

    /**
     * True only when an active network exists and its type is TYPE_WIFI.
     */
    private static boolean isWifiAvailable() {
        boolean isWIFi = false;
        NetworkInfo networkINfo = getNetWorkInfo();

        if (networkINfo == null) {
            isWIFi = false;
        } else if (ConnectivityManager.TYPE_WIFI == networkINfo.getType()) {
            isWIFi = true;
        }

        return isWIFi;
    }

    /**
     * Returns null both when there is no active network and when the lookup throws.
     */
    private static NetworkInfo getNetWorkInfo() {
        NetworkInfo networkInfo = null;

        try {
            ConnectivityManager conMgr = (ConnectivityManager) InfoStreamManager.getInstance().
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = conMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkInfo;
    }

    /**
     * Maps TelephonyManager network types to generation codes; LTE is the only type mapped to 4G,
     * and any type not listed becomes 0.
     */
    private static int getMobileNetworkType() {
        int netType;
        TelephonyManager tm = (TelephonyManager) InfoStreamManager.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                //2g
                netType = NETWORK_MOBILE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = NETWORK_MOBILE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = NETWORK_MOBILE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                netType = NETWORK_UNKNOW;
                break;
        }

        return netType;
    }

    /**
     * Starts at NO_NETWORK, so an active network that is neither wifi nor one of the listed mobile
     * types also returns 0.
     */
    public static int getNetworkState() {
        int netWorkState = NO_NETWORK;
        NetworkInfo info = getNetWorkInfo();
        if (info == null) {
            LLog.e(TAG, "networkINfo is null ");
            netWorkState = NO_NETWORK;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = WLAN;
            }

            if (info.getType() == ConnectivityManager.TYPE_MOBILE ||
                    info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                    info.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
                    info.getType() == ConnectivityManager.TYPE_MOBILE_MMS ||
                    info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                netWorkState = MOBILE_NETWORK;

            }
        }

        LLog.i(TAG, "netWorkState = " + netWorkState);
        return netWorkState;
    }
}
