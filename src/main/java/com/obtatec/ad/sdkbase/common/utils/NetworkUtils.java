/*
 * Reads the device's connection state from the platform's connectivity, Wi-Fi and telephony
 * services and turns it into integer codes, strings or JSON. Most methods get their Context from
 * UIUtils.getContext(); only isNetworkConnected takes one from the caller. getNetworkType and
 * isMobileNet share the NET_* codes through getMobileNetClass, while getNetType maps the same
 * subtypes to a separate numbering of its own. The Wi-Fi and telephony lookups catch exceptions
 * and return fixed fallbacks such as 0, "nl", "" or null.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONStringer;

public class NetworkUtils {
    private static final String IMEI_DEFUALT = "000000000000000";

    /**
     * These are the codes getNetworkType returns. NET_NONE means there is no active network, and
     * NET_UNKNOWN covers a missing manager or a type that is neither Wi-Fi nor mobile.
     */
    public static final int NET_NONE = -1;
    public static final int NET_UNKNOWN = 0;
    public static final int NET_WIFI = 2;
    public static final int NET_CELL_UNKNOWN = 3;
    public static final int NET_2G = 4;
    public static final int NET_3G = 5;
    public static final int NET_4G = 6;

    /**
     * Returns its own numbering, not the NET_* constants: 1 for Wi-Fi, 4 for 2G-class subtypes, 3
     * for 3G-class, 2 for LTE and 0 otherwise. For example, LTE gives 2, the same value as
     * NET_WIFI, so results must not be compared with those constants.
     */
    public static int getNetType() {
        Context context = UIUtils.getContext();
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int netType = 0;
        if (cwjManager != null) {
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info != null) {
                final int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {

                    switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000
                                                               // kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400
                                                               // kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700
                                                             // kbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000
                                                             // kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        break;
                    }
                }
            }
        }
        return netType;
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context cxt) {
        // Returns false when there is no active network and also while that network is still
        // connecting, because isConnected is false until the link is usable.
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isConnected();
        }
        return false;
    }

    /**
     * 获取当前网络类型
     */
    public static int getNetworkType() {
        Context context = UIUtils.getContext();
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The order decides the result: no active network gives NET_NONE, Wi-Fi gives NET_WIFI,
        // and mobile gives the class of its subtype. A missing manager or any other type falls
        // through to NET_UNKNOWN.
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return NET_NONE;
            }
            final int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                return getMobileNetClass(info.getSubtype());
            }
        }
        return NET_UNKNOWN;
    }

    public static boolean isMobileNet() {
        int netType = getNetworkType();
        // Any code other than Wi-Fi and NET_NONE counts as mobile, so NET_UNKNOWN, for example
        // from a missing connectivity service, also gives true.
        if (netType != NetworkUtils.NET_WIFI && netType != NetworkUtils.NET_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a TelephonyManager subtype to NET_2G, NET_3G or NET_4G. Any subtype missing from these
     * case lists, including NETWORK_TYPE_UNKNOWN, gives NET_UNKNOWN.
     */
    private static int getMobileNetClass(int nNetwork) {
        int netType = 0;
        switch (nNetwork) {
        case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
        case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
        case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
            netType = NET_2G;
            break;

        case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
        case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
        case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
        case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
        case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
            netType = NET_3G;
            break;

        case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
            netType = NET_4G;
            break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            netType = NET_UNKNOWN;
            break;
        }
        return netType;
    }

    public static String getMacAddress() {
        // From API level M (23) on, the address is read from the wlan0 sysfs file; on earlier
        // levels it comes from WifiManager.
        if (SystemUtils.getSDK_INT() >= android.os.Build.VERSION_CODES.M) {
            return getMacInAndroidM();
        }
        return getMacInNormal();
    }

    private static String getMacInNormal() {
        // Stays empty when there is no context or the lookup throws.
        String macAddress = "";
        Context context = UIUtils.getContext();
        if (context != null) {
            try {
                WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    private static String getMacInAndroidM() {
        String MAC_ADDR_PATH = "/sys/class/net/wlan0/address";
        BufferedReader bufferedReader = null;
        try {
            // Runs cat as a child process, reads only the first line of its output, then waits for
            // the process to end before returning that line.
            ProcessBuilder pb = new ProcessBuilder("/system/bin/cat",
                    MAC_ADDR_PATH);
            Process process = pb.start();
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = bufferedReader.readLine();
            process.waitFor();
            // readLine gives null if cat printed nothing, so null can be returned here; an
            // exception instead leads to the empty string below.
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AdFileUtils.close(bufferedReader);
        }
        return "";
    }

    /**
     * Checks every address of every interface in enumeration order and returns the first
     * non-loopback one. With useIPv4 true it returns the first one whose text is an IPv4 address;
     * with false it returns the first one of either family. It returns null if nothing matches or
     * the interface list throws SocketException.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        boolean isIPv4 = !inetAddress.isLoopbackAddress()
                                && InetAddressUtils
                                        .isIPv4Address(inetAddress
                                                .getHostAddress());
                        if (useIPv4) {
                            if (isIPv4) {
                                return hostAddress;
                            }
                        } else {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNetWorkID() {
        // "nl" is returned only if the lookup throws. Otherwise the integer id becomes text, so -1
        // becomes "-1".
        String netWorkID = "nl";
        try {
            WifiManager wifiManager = (WifiManager) UIUtils.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            netWorkID = wifiInfo.getNetworkId() + "";
        } catch (Exception e) {
        }
        return netWorkID;
    }

    public static String getSSID() {
        // "nl" is returned only on an exception; otherwise the SSID comes back exactly as WifiInfo
        // reports it.
        String ssid = "nl";
        try {
            WifiManager wifiManager = (WifiManager) UIUtils.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
        }
        return ssid;
    }

    /**
     * 得到接入点的连接速度
     */
    public static int getLksd() {
        // Link speed in Mbps as WifiInfo reports it; 0 if the lookup throws.
        int lksd = 0;
        try {
            WifiManager wifiManager = (WifiManager) UIUtils.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            lksd = wifiInfo.getLinkSpeed();
        } catch (Exception e) {
        }
        return lksd;
    }
    
    public static int getRssi() {
        // Signal strength of the current Wi-Fi link in dBm; 0 if the lookup throws.
        int rssi = 0;
        try {
            WifiManager wifiManager = (WifiManager) UIUtils.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            rssi = wifiInfo.getRssi();
        } catch (Exception e) {
        }
        return rssi;
    }

    /** 判断是否漫游 0 -- non-roaming, 1 -- roaming */
    public static int isRoaming() {
        // Becomes 1 only if an active network exists, is connected and reports roaming. Any
        // exception, such as from a null manager, leaves 0.
        int roaming = 0;
        Context context = UIUtils.getContext();
        ConnectivityManager manager;
        try {
            manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    if (info.isRoaming()) {
                        roaming = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roaming;
    }
    
    
    /**
     * 返回相邻基站信息
     * 
     * @return {@link JSONStringer}
     */
    public static JSONStringer getNeighboringCellInfo(JSONStringer js) {
        // Writes into the caller's stringer and returns that same object: it opens an array, adds
        // one object per neighbouring cell, then closes the array. The stringer must be at a point
        // where a value may begin, for example right after a key. If the lookup fails or yields
        // null, the array is closed empty, giving [].
        List<NeighboringCellInfo> cellLocations = null;
        try {
            // The array is opened before the lookup so that both branches below can close it.
            js.array();
            TelephonyManager tm = (TelephonyManager) UIUtils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            cellLocations = tm.getNeighboringCellInfo();
        } catch (Exception e) {
        }

        try {
            if (cellLocations == null) {
                js.endArray();
            } else {
                for (NeighboringCellInfo info : cellLocations) {
                    js.object();
                    js.key("cid").value(info.getCid() + "");
                    // Both values are written as strings, and bsss is rssi * 2 - 113, so a
                    // reported 10 becomes "-93".
                    js.key("bsss").value(info.getRssi() * 2 - 113 + "");
                    js.endObject();
                }
                js.endArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

}
