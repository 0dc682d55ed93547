/*
 * Collects device, app, network and storage facts for the music app, mostly through static methods
 * that reach the system through the singleton application context from GnMusicApp.getInstance().
 * Several values (channel code, IMSI, ROM version, model, encoded model, MAC, Android id, device
 * id) are read once into static fields and then served from them. A null first read is retried on
 * the next call, while an empty string stays cached. Only getCachedDeviceId checks the app
 * singleton for null. The other methods that call GnMusicApp.getInstance() assume the app object
 * already exists.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.android.music.GnMusicApp;
import com.android.music.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtil {

    TelephonyManager mTm;

    /**
     * Both getVersionName overloads return this when the package lookup fails. isInstallApk
     * compares against it, so a package whose real versionName is exactly "0.0.0" counts as not
     * installed.
     */
    public static final String DEFAULT_VERSION_NAME = "0.0.0";
    public static final String TAG = "DeviceUtil";

    /**
     * The only instance state is the telephony service from the caller's context. The static
     * methods look up their services through the application context instead.
     */
    public DeviceUtil(Context context) {
        LogUtil.e();
        mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Callers always get a non-empty string. A null or empty Build.MODEL becomes the literal
     * "NULL".
     */
    public static String getPhoneVersion() {
        String dv = android.os.Build.MODEL;
        if (dv == null || dv.length() == 0) {
            dv = "NULL";
        }
        return dv;
    }

    /**
     * Reads the shared static cache, so every instance returns the same id. A null or empty
     * result, for example with no permission or no app yet, becomes "NULL".
     */
    public String getDeviceId() {
        String devId = getCachedDeviceId();
        if (TextUtils.isEmpty(devId)) {
            devId = "NULL";
        }
        return devId;
    }

    /**
     * Loaded from R.string.channel_code on the first getChannelId call and kept for the life of
     * the process.
     */
    private static String mChannelId;

    /**
     * Stays null after a SecurityException, so getIMSI asks TelephonyManager again on every call
     * until a read succeeds.
     */
    private static String mIMSI;

    /**
     * Returns true if the current SDK version is strictly higher than the given version.
     */
    public static boolean isCurrentSDKVersionHigher(int version) {
        int currentVersion = Build.VERSION.SDK_INT;
        // Strictly greater: on an API 28 device, passing 28 gives false and passing 27 gives true.
        return currentVersion > version;
    }

    public static String getChannelId() {
        if (mChannelId == null) {
            mChannelId = GnMusicApp.getInstance().getApplicationContext().getResources()
                    .getString(R.string.channel_code);
        }
        return mChannelId;
    }

    public static String getIMEI() {
        // Unlike getDeviceId, this passes the cached value through without the "NULL"
        // substitution.
        return getCachedDeviceId();
    }

    public static String getVersionName() {
        PackageManager p = GnMusicApp.getInstance().getApplicationContext().getPackageManager();
        PackageInfo pi;
        String versionName = DEFAULT_VERSION_NAME;
        try {
            // Looks up this app's own package with flags 0. On NameNotFoundException the default
            // "0.0.0" is kept and then logged.
            pi = p.getPackageInfo(GnMusicApp.getInstance().getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getVersionName versionName=" + versionName);
        return versionName;
    }

    /**
     * Same lookup for any package name. isInstallApk uses it as an installed-or-not probe.
     */
    public static String getVersionName(final String pkgName) {
        PackageManager p = GnMusicApp.getInstance().getApplicationContext().getPackageManager();
        PackageInfo pi;
        String versionName = DEFAULT_VERSION_NAME;
        try {
            pi = p.getPackageInfo(pkgName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getVersionName versionName=" + versionName);
        return versionName;
    }

    private static String mRomVersion;

    public static String getRomVersion() {
        if (mRomVersion == null) {
            // SystemProperties.get yields an empty string for an unset key, so an unset property
            // is cached as "" and never read again.
            mRomVersion = SystemProperties.get("ro.gn.gnromvernumber");
        }
        return mRomVersion;
    }

    /**
     * Volatile so that a value written by one thread is visible to the others. Initialisation is
     * not locked, so two threads may both read the property, each writing the same result.
     */
    private static volatile String sModelType;
    private static volatile String sEncodedDeviceModel;

    public static String getModelTpye() {
        if (sModelType == null) {
            sModelType = SystemProperties.get("ro.product.model");
        }
        return sModelType;
    }

    public static String getEncodedDeviceModel() {
        if (sEncodedDeviceModel == null) {
            // Depends on getModelTpye, and caches the OnlineUtil.encodeString form separately so
            // encoding runs only once.
            sEncodedDeviceModel = OnlineUtil.encodeString(getModelTpye());
        }
        return sEncodedDeviceModel;
    }

    public static String getDeviceResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) (GnMusicApp.getInstance().getApplicationContext())
                .getSystemService(Context.WINDOW_SERVICE);
        // Fills a fresh DisplayMetrics from the default display. A 1080 by 1920 screen gives
        // "1080*1920".
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        String deviceResolution = String.valueOf(displayMetrics.widthPixels) + "*"
                + String.valueOf(displayMetrics.heightPixels);
        return deviceResolution;
    }

    public static boolean isInstallApk(String servicePak) {
        boolean isInstallApk = false;
        String pakName = getVersionName(servicePak);

        // Any version name other than the fallback, including a real one, means getPackageInfo
        // found the package.
        if (!DEFAULT_VERSION_NAME.equals(pakName)) {
            isInstallApk = true;
        }
        return isInstallApk;
    }

    public static boolean isChineseEnv(Context context) {
        boolean isChs = false;
        try {
            String vaule = "CN";
            // The country is upper-cased before comparing, so "cn" also matches. Any exception,
            // such as a null locale, leaves the result false.
            isChs = vaule.equals(context.getResources().getConfiguration().locale.getCountry().toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChs;
    }

    public static boolean isOtgOrSDBroadcast(Intent intent) {
        boolean res = false;
        if (intent != null) {
            try {
                String uri = intent.getDataString();
                // Starts empty rather than null so that a missing volume extra simply never
                // matches.
                String path = "";
                if (uri != null) {
                    uri = uri.toLowerCase();
                }
                StorageVolume sv = (StorageVolume) intent.getParcelableExtra("storage_volume");
                if (sv != null) {
                    path = sv.getPath();
                    if (path != null)
                        path = path.toLowerCase();
                }
                Log.i(TAG, "isOtgBroad " + uri + ", " + path);

                if (uri != null && uri.contains("otg")) {
                    res = true;
                } else {
                    if (path != null && path.contains("otg"))
                        res = true;
                }

                if (uri != null && uri.contains("sdcard1")) {
                    res = true;
                } else {
                    if (path != null && path.contains("sdcard1"))
                        res = true;
                }

            } catch (Exception e) {
                Log.i(TAG, "isOtgBroad " + e.toString());
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    public static boolean isExternalStorageBroadcast(Intent intent) {
        boolean res = false;
        if (intent != null) {
            try {
                String uri = intent.getDataString();
                String path = "";
                if (uri != null) {
                    uri = uri.toLowerCase();
                }
                StorageVolume sv = (StorageVolume) intent.getParcelableExtra("storage_volume");
                if (sv != null) {
                    path = sv.getPath();
                    if (path != null)
                        path = path.toLowerCase();
                }
                LogUtil.i(TAG, "isMainStorageBroadcast " + uri + ", " + path);

                String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();
                LogUtil.i(TAG, "isMainStorageBroadcast ExternalStorageDirectory=" + externalStorageDirectory);
                
                // The data string is checked first; the volume path is consulted only when the
                // data string does not match.
                if (uri != null && uri.contains(externalStorageDirectory)) {
                    res = true;
                } else {
                    if (path != null && path.contains(externalStorageDirectory))
                        res = true;
                }

            } catch (Exception e) {
                LogUtil.i(TAG, "isMainStorageBroadcast " + e.toString());
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    /**
     * the mac of wifi module
     */
    private static String mMacAddress;

    public static String getMacAddress() {
        // Read once from the current Wi-Fi connection info. A null address is re-read on the next
        // call.
        if (mMacAddress == null) {
            WifiManager wifi = (WifiManager) GnMusicApp.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mMacAddress = info.getMacAddress();
        }
        return mMacAddress;
    }

    private static String mAndroidID;

    public static String getAndroidID() {
        if (mAndroidID == null) {
            // Cached after the first read. A null result from Settings.Secure is re-read on the
            // next call.
            mAndroidID = Settings.Secure.getString(GnMusicApp.getInstance().getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAndroidID;
    }

    /** The subscriber id under its other name (see getIMSI). */
    public static String getSubscriberId() {
        return getIMSI();
    }

    /** The music account's user id, "" when nobody signed in. */
    public static String getUID() {
        return MusicPreference.getUId(GnMusicApp.getInstance());
    }

    public static String getIMSI() {
        if (mIMSI == null) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) GnMusicApp.getInstance()
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Throws SecurityException without phone-state permission. The error is logged and
                // the field stays null.
                mIMSI = mTelephonyMgr.getSubscriberId();
            } catch (SecurityException e) {
                LogUtil.e(TAG, "no permission to invoke getSubscriberId()");
            }
        }
        return mIMSI;
    }

    /**
     * Return codes of getNetStateType. 0 covers both "no connection" and cellular subtypes that
     * none of the lists recognise.
     */
    private final static int NET_TYPE_UNKNOWN = 0;
    private final static int NET_TYPE_WIFI = 1;
    private final static int NET_TYPE_2G = 2;
    private final static int NET_TYPE_3G = 3;
    private final static int NET_TYPE_4G = 4;

    public static int getNetStateType() {
        ConnectivityManager connMgr = (ConnectivityManager) GnMusicApp.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoCellularData = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi wins: when Wi-Fi is connected the result is 1 even if mobile data is also up. Only
        // then is a connected mobile network mapped by its subtype.
        if (networkInfoWifi.isConnected()) {
            return NET_TYPE_WIFI;
        } else if (networkInfoCellularData != null && networkInfoCellularData.isConnected()) {
            return cellularDataType(networkInfoCellularData);
        }
        return NET_TYPE_UNKNOWN;
    }

    /**
     * Maps the subtype in order: unknown gives 0, 2G types give 2, 3G types give 3, and LTE gives
     * 4. For example, NETWORK_TYPE_EDGE gives 2, NETWORK_TYPE_HSPA gives 3, and any subtype absent
     * from every list gives 0.
     */
    private static int cellularDataType(final NetworkInfo networkInfoCellularData) {
        int subtype = networkInfoCellularData.getSubtype();
        if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return NET_TYPE_UNKNOWN;
        }
        if (is2G(subtype)) {
            return NET_TYPE_2G;
        }
        if (is3G(subtype)) {
            return NET_TYPE_3G;
        }
        if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
            return NET_TYPE_4G;
        }
        return NET_TYPE_UNKNOWN;
    }

    private static boolean is3G(final int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                || subtype == TelephonyManager.NETWORK_TYPE_HSPAP || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                || subtype == TelephonyManager.NETWORK_TYPE_HSUPA || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B;
    }

    private static boolean is2G(final int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_IDEN
                || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                || subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_GSM;
    }

    public static String getIpAddress(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String s = null;
        // Wi-Fi is chosen when it is merely available, not necessarily connected, so the address
        // may come from WifiInfo even when mobile data carries the traffic.
        if (wifi.isAvailable()) {
            WifiManager wifimanage = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            int ip = wifiinfo.getIpAddress();
            // WifiInfo keeps the first octet in the low byte, so bytes are read from the bottom
            // up: 0x0100A8C0 gives 192.168.0.1.
            s = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
        } else if (mobile != null && mobile.isAvailable()) {
            try {
                // loop through all network interfaces
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

                    NetworkInterface intf = en.nextElement();

                    // loop through all ip address belong to this network
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {

                            // Returns the first non-loopback address in interface enumeration
                            // order, which may be an IPv6 address. If no such address exists, or
                            // the scan throws, the method returns null.
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getIpAddress error happened");
                e.printStackTrace();
            }
        }
        return s;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        IWindowManager iWindowManager = WindowManagerGlobal.getWindowManagerService();
        try {
            // Asks the window manager service about the default display. A RemoteException is
            // logged and leaves the result false.
            hasNavigationBar = iWindowManager.hasNavigationBar(Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
            LogUtil.i(TAG, "checkDeviceHasNavigationBar:e:" + e);
        }
        return hasNavigationBar;
    }

    /**
     * Device id cache for getCachedDeviceId. It is volatile for cross-thread visibility, and stays
     * null until a read succeeds.
     */
    private static volatile String sDeviceId = null;

    private static int SDK_VERSION_CODE = -1;

    /**
     * Evaluated once when the class loads: true only when ro.hardware is exactly "qcom".
     */
    public static final boolean QCOM_SUPPORT = SystemProperties.get("ro.hardware").equals(
            "qcom");

    /**
     * Reads TelephonyManager.getDeviceId on the first successful call. The cache stays null, and
     * the read is retried later, when the app is not created yet or the permission is missing. The
     * cached value then passes through StringUtil.getNonNull before it is returned.
     */
    public static String getCachedDeviceId() {
        if (sDeviceId == null) {
            GnMusicApp app = GnMusicApp.getInstance();
            if (app != null) {
                try {
                    TelephonyManager tm = (TelephonyManager) app.getSystemService(app.TELEPHONY_SERVICE);
                    sDeviceId = tm.getDeviceId();
                } catch (SecurityException e) {
                    LogUtil.e(TAG, "no permission to invoke getDeviceId()");
                }
            }
        }
        return StringUtil.getNonNull(sDeviceId);
    }
}
