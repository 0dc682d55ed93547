/*
 * Collects device, SIM, network, location, hardware and installed-app facts from Android services,
 * system properties and /proc files. Most getters catch their own exceptions and return a fallback
 * value such as "", "0", "nl" or -1 instead of throwing, and most reach the platform through
 * UIUtils.getContext() or UIUtils.getResources(). The app-list methods share the static
 * sIsWriteFile flag: getPackageNames compares the installed non-system packages with the list
 * stored on external storage and sets the flag when anything differs. savePackageNames rewrites
 * that list only while the flag is set and then clears it, so it is meant to run after
 * getPackageNames. CPU details flow from getCPUInfo through parseCPUInfo and getMaxCpuFreq into
 * getCpuModel.
 */
package com.obtatec.ad.sdkbase.common.utils;

import amigo.app.AmigoPrt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * @Description: SDK系统信息工具类
 */
public class SystemUtils {
	/** 判断文件动态修改时是否更新 */
    public static boolean sIsWriteFile = false;
	
    /**
     * Falls back to "" when RELEASE is null or empty, so callers can concatenate the result
     * without a null check; getVendor and getDeviceModel below follow the same rule.
     */
    public static String getOSVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        return TextUtils.isEmpty(osVersion) ? "" : osVersion;
    }

    public static int getSDK_INT() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getVendor() {
        String vendor = android.os.Build.BRAND;
        return TextUtils.isEmpty(vendor) ? "" : vendor;
    }
    
    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        return TextUtils.isEmpty(model) ? "" : model;
    }

    /**
     * 检测SIM卡是否可用
     */
    public static boolean isCheckSimCardAvailable() {
        // Returns true only when the SIM state is exactly SIM_STATE_READY; a null context, any
        // other state (absent, locked, not ready) or an exception all give false.
        boolean isAvailable = false;
        try {
            Context context = UIUtils.getContext();
            if(context != null) {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState()) {
                    isAvailable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Same READY-only test as isCheckSimCardAvailable, with the context null check done outside
     * the try, so a missing context returns false without touching the telephony service.
     */
    public static boolean isCanUseSim() {
        boolean isSimIn = false;
        Context context = UIUtils.getContext();
        if (context != null) {
            try {
                TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = mTelephonyManager.getSimState();
                isSimIn = TelephonyManager.SIM_STATE_READY == simState;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSimIn;
    }

    /**
     * 得到IMSI(移动用户识别码)
     *
     */
    public static String getIMSI() {
        // Returns "" rather than null in every failure case: no context, a null or empty
        // subscriber ID, or an exception such as the SecurityException raised without the
        // phone-state permission.
        if(UIUtils.getContext() == null) {
            return "";
        }
        
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getSubscriberId();
            deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * Classifies the subscriber ID by its leading five digits: two prefixes map to 1, one maps to
     * 3, one maps to 2, and anything else stays 0. For example, an IMSI starting "46001" yields 3,
     * and the "" returned by getIMSI on failure yields 0.
     */
    public static int getOperatorsName() {
        int operator = 0;
        try {
            String operatorStr = getIMSI();
            if (operatorStr.startsWith("46000") || operatorStr.startsWith("46002")) {
                operator = 1;
            } else if (operatorStr.startsWith("46001")) {
                operator = 3;
            } else if (operatorStr.startsWith("46003")) {
                operator = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator;

    }

    /**
     * Concatenating onto "" turns the int cell value into decimal text: the GSM cell ID or the
     * CDMA base station ID. When there is no location, another location type, or an exception
     * (including a null context), the string stays empty and "0" is returned.
     */
    public static String getCellularId() {
        String cellularId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = telephonyManager.getCellLocation();
            if (location != null) {
                // 支持GSM中位置区域（LAC）、小区号（Cell ID）等值
                if (location instanceof GsmCellLocation) {
                    GsmCellLocation loc = (GsmCellLocation) location;
                    cellularId += loc.getCid();
                }
                // 支持CDMA中的基站识别码（BID）、网络识别码（NID）
                else if (location instanceof CdmaCellLocation) {
                    CdmaCellLocation cloc = (CdmaCellLocation) location;
                    cellularId += cloc.getBaseStationId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(cellularId)) {
            return "0";
        } else {
            return cellularId;
        }
    }

    /**
     * Mirrors getCellularId but takes the GSM location area code or the CDMA network ID, with the
     * same "0" fallback.
     */
    public static String getLac() {
        String lac = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = telephonyManager.getCellLocation();
            if (location != null) {
                // 支持GSM中位置区域（LAC）、小区号（Cell ID）等值
                if (location instanceof GsmCellLocation) {
                    GsmCellLocation loc = (GsmCellLocation) location;
                    lac += loc.getLac();
                }
                // 支持CDMA中的基站识别码（BID）、网络识别码（NID）
                else if (location instanceof CdmaCellLocation) {
                    CdmaCellLocation cloc = (CdmaCellLocation) location;
                    lac += cloc.getNetworkId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(lac)) {
            return "0";
        } else {
            return lac;
        }
    }

    /**
     * The network operator string starts with the three-digit country code followed by the network
     * code, so only the first three characters are kept, and only when the string is longer than
     * three. For example, "46001" gives "460". An empty result or the literal "nul" falls back to
     * "460".
     */
    public static String getMcc() {
        String mcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                String operator = telephonyManager.getNetworkOperator();
                if (null != operator && operator.length() > 3) {
                    mcc = operator.substring(0, 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mcc) || "nul".equals(mcc)) {
            mcc = "460";
        }

        return mcc;
    }

    /**
     * Reads the BSSID of the currently connected Wi-Fi access point; a null manager, a null
     * connection info, a null BSSID or an exception all give "0".
     */
    public static String getBssId() {
        String mBss_id = "";
        try {
            // 获取wifi服务
            WifiManager wifiManager = (WifiManager) UIUtils.getContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != wifiInfo) {
                    mBss_id = wifiInfo.getBSSID();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mBss_id)) {
            return "0";
        } else {
            return mBss_id;
        }
    }

    /**
     * 获取SIM序列号
     */
    public static String getSimSN() {
        // Unlike getIMSI, this returns null both without a context and on failure, so callers must
        // null-check the result.
        if(UIUtils.getContext() == null) {
            return null;
        }
        
        String SN = null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            SN = mTelephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return SN;
    }

    /**
     * 获取androidID,不足16位用"2"补齐,超过16位截取前16位
     */
    public static String getAndroidID() {
        // The result is forced to exactly 16 characters. "abc" gets thirteen "2"s appended to make
        // 16. A 20-character ID keeps its first 16. An ID of exactly 16 passes through
        // substring(0, 16) unchanged. An empty ID becomes "". The initial "wanka" survives only if
        // the lookup or trim throws.
        String androidId = "wanka";
        try {
            androidId = Settings.Secure.getString(UIUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID).trim();
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            } else {
                int needLength = 16 - androidId.length();
                if (needLength > 0) {
                    for (int i = needLength; i > 0; i--) {
                        androidId += "2";
                    }
                } else {
                    androidId = androidId.substring(0, 16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return androidId;
    }

    /**
     * Note the element order: index 0 is longitude and index 1 is latitude. The GPS provider is
     * preferred over the network provider among enabled providers, and {-1, -1} is returned when
     * there is no last known fix or an exception occurs.
     */
    public static double[] getLocation() {
        double latitude = -1;
        double longitude = -1;

        try {
            LocationManager locationManager = (LocationManager) UIUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            String provider = "";
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }

            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                return new double[] { longitude, latitude };
            } else {
                return new double[] { location.getLongitude(), location.getLatitude() };
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLogUtils.e("获取经纬度失败");
        }

        return new double[] { longitude, latitude };
    }
    
    /**
     * Masks screenLayout down to its size bits; LARGE or XLARGE gives 5, while SMALL, NORMAL or
     * UNDEFINED gives 4. There is no try block, so failures from UIUtils.getResources() propagate
     * to the caller.
     */
    public static int getDeviceType() {
        Configuration con = UIUtils.getResources().getConfiguration();
        int screenLayout = con.screenLayout;
        screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        return (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 5 : 4;
    }

    /**
     * Underscores inside each part become hyphens so that the single "_" joining them stays
     * unambiguous. For example, manufacturer "ab_c" and model "X_1" give "ab-c_X-1", and a missing
     * part becomes "NUL".
     */
    public static String getDevice() {
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "NUL";
        } else {
            model = model.replace("_", "-");
        }

        String vendor = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(vendor)) {
            vendor = "NUL";
        } else {
            vendor = vendor.replace("_", "-");
        }

        return vendor + "_" + model;
    }
    
    /**
     * Encrypt the encodedData; returns it unchanged if encryption fails
     * 
     * @param encodeData
     */
    public static String encrypt(String encodeData) {
        // The AES key is whatever CuidUtils.getCuid() returns at call time, so output from
        // different devices or IDs is not comparable.
        String encryptData = encodeData;
        try {
            encryptData = KeyUtil.encryptAES(CuidUtils.getCuid(), encodeData);
        } catch (Exception e) {
            AdLogUtils.w("encrypt ChannelID error." + e);
        }
        
        return encryptData;
    }
    
    /**
     * 
     * 获取ClientID
     * 
     */
    public static String getClientID() {
        // The client ID is the device IMEI passed through encrypt, so it falls back to the plain
        // IMEI if encryption fails.
        return SystemUtils.encrypt(ImeiUtil.getIMEI(UIUtils.getContext()));
    }

    /**
     * 
     * 获取DeviceID
     * 
     */
    public static String getDeviceID() {
        // Returns "" without calling encrypt when no MAC address is available, so an empty value
        // is never encrypted.
        String macAddress = NetworkUtils.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            return SystemUtils.encrypt(macAddress);
        } else {
            return "";
        }
    }
    
    /**
     * Returns null when the package is not installed (NameNotFoundException is caught) or when the
     * context is unavailable; callers must null-check.
     */
    public static PackageInfo getAppVersionInfo(String apkName) {
        PackageInfo packageInfo = null;

        try {
            PackageManager pManger = UIUtils.getContext().getPackageManager();
            packageInfo = pManger.getPackageInfo(apkName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 循环web
     * 
     */
    public static boolean loopWeb(String clickLoopUrl) {
        // Opens the URL with an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK is needed because the
        // application context is not an Activity, and starting an activity from a non-Activity
        // context without it fails. Only ActivityNotFoundException is caught, and true means the
        // start request was accepted, not that a page loaded.
        boolean loopWebSuccess = false;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(clickLoopUrl));
            UIUtils.getContext().startActivity(intent);
            loopWebSuccess = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            loopWebSuccess = false;
        }

        return loopWebSuccess;
    }

    /**
     * Computes the user agent once and caches it under "UA_KEY", so later calls do nothing while
     * that key exists. The http.agent system property is preferred, read through doPrivileged with
     * GetPropertyAction. If it is empty, a string is built by getUAString from the IMEI. commit()
     * writes synchronously, so the value is stored before the method returns.
     */
    public static void initUsetAgent() {
        SharedPreferences sp = UIUtils.getSp();
        try {
            String useAgent = sp.getString("UA_KEY", null);
            if (useAgent == null) {
                useAgent = AccessController.doPrivileged(new GetPropertyAction("http.agent"));
                if (TextUtils.isEmpty(useAgent)) {
                    useAgent = getUAString(ImeiUtil.getIMEI(UIUtils.getContext()));
                }
                sp.edit().putString("UA_KEY", useAgent).commit();
            }
        } catch (Exception e) {
            AdLogUtils.e("获取UA失败");
            e.printStackTrace();
        }
    }
    
    /**
     * finish() must run before toByteArray(), or the buffer would lack the final compressed block
     * and gzip trailer. The method returns null if writing fails, and both streams are closed in
     * finally.
     */
    public static byte[] gZip(byte[] data) {
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
            gzipOutputStream.finish();
            result = byteArrayOutputStream.toByteArray();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            AdFileUtils.close(gzipOutputStream);
            AdFileUtils.close(byteArrayOutputStream);
        }
        
        return result;
    }
    
    public static String getLanguage() {
        // The "nl" default is returned when the resources or locale cannot be read, because the
        // exception is swallowed.
        String language = "nl";
        try {
            language = UIUtils.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception exception) {

        }

        return language;
    }
    
    @SuppressLint("NewApi")
    public static String getResolution() {
        String mResolution = "";
        try {
            WindowManager wm = (WindowManager) UIUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Above API 13, getSize fills a Point; older versions use the deprecated width and
            // height getters. Either way the format is "width_height", for example "1080_1920".
            // "nl" is used only when an exception occurs before any value is set.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                mResolution = point.x + "_" + point.y;
            } else {
                mResolution = display.getWidth() + "_" + display.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (TextUtils.isEmpty(mResolution)) {
                mResolution = "nl";
            }
        }

        return mResolution;
    }
    
    /**
     * 检测ROOT
     * 
     */
    public static boolean isRoot() {
        // Uses two checks in turn. When the system property is non-empty, the native AmigoPrt
        // check decides, and any nonzero result means rooted. Linkage errors from a missing class,
        // library or method are swallowed, and the method falls through to the su check.
        boolean isOldRom;
        try {
            isOldRom = !TextUtils.isEmpty(SystemProperties.get("ro.gn.extvernumber", ""));
            if (isOldRom) {
                return AmigoPrt.nativeCheckIfRoot() != 0;
            }
        } catch (UnsatisfiedLinkError e) {
        } catch (NoClassDefFoundError e) {
        } catch (NoSuchMethodError e) {
        } catch (Exception e) {
        }
        Process process = null;
        OutputStream out = null;
        int exitValue = 1;
        try {
            // Spawns "su", sends "exit" and waits. An exit code of 0 means su was granted, giving
            // true. Any exception, such as the IOException when no su binary exists, gives false.
            // The finally block closes the stream and destroys the process on every path.
            process = Runtime.getRuntime().exec("su");
            out = process.getOutputStream();
            if (null != out) {
                out.write("exit\n".getBytes());
                out.flush();
                exitValue = process.waitFor();
                if (0 == exitValue) {
                    Runtime.getRuntime().exec("su").destroy();
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            AdFileUtils.close(out);
            if (process != null) {
                process.destroy();
            }
        }
        
        return false;
    }

    /**
     * 获取蓝牙Mac地址
     * 
     */
    public static String getBluetoothMac() {
        // The "nl" default remains when there is no default adapter (the resulting
        // NullPointerException is swallowed) or when reading the address fails.
        String bluetoothMac = "nl";
        try {
            // 获取蓝牙mac地址
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothMac = bluetoothAdapter.getAddress();
        } catch (Exception exception) {

        }

        return bluetoothMac;
    }

    public static String getSerial() {
        String serialNo = "nl";
        try {
            // Build.SERIAL is read only from GINGERBREAD on; older versions keep "nl".
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                serialNo = android.os.Build.SERIAL;
            }
        } catch (Exception exception) {
  
        }

        return serialNo;
    }
    
    /**
     * Tests the type bits in the order v5, v6, v7. Because parseCPUInfo assigns a single type
     * value, at most one branch can match, and CPU_TYPE_UNKNOWN gives "unknown". "nl" remains only
     * if getCPUInfo throws.
     */
    public static String getCpuModel() {
        String strCpuModel = "nl";
        try {
            CPUInfo mCPUInfo = SystemUtils.getCPUInfo();
            if ((mCPUInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV5TE) == CPUInfo.CPU_TYPE_ARMV5TE) {
                strCpuModel = "armv5";
            } else if ((mCPUInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV6) == CPUInfo.CPU_TYPE_ARMV6) {
                strCpuModel = "armv6";
            } else if ((mCPUInfo.mCPUType & CPUInfo.CPU_TYPE_ARMV7) == CPUInfo.CPU_TYPE_ARMV7) {
                strCpuModel = "armv7";
            } else {
                strCpuModel = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strCpuModel;
    }

    /**
     * Holds the parsed CPU data. Type constants are exclusive values, while feature constants are
     * separate bits that can be OR-ed together; for example, NEON plus VFP gives 0x101.
     * mCPUMaxFreq holds the raw number from the sysfs file.
     */
    public static class CPUInfo {
        public static final int CPU_FEATURE_UNKNOWS = 0x00000000;
        public static final int CPU_FEATURE_VFP = 0x00000001;
        public static final int CPU_FEATURE_VFPV3 = 0x00000010;
        public static final int CPU_FEATURE_NEON = 0x00000100;

        public static final int CPU_TYPE_UNKNOWN = 0x00000000;
        public static final int CPU_TYPE_ARMV5TE = 0x00000001;
        public static final int CPU_TYPE_ARMV6 = 0x00000010;
        public static final int CPU_TYPE_ARMV7 = 0x00000100;

        public int mCPUType;
        public int mCPUFeature;
        public int mCPUCount;
        public double mBogoMips;
        public long mCPUMaxFreq;

    }
    
    /**
     * Only cpu0's maximum frequency is read; other cores are not consulted.
     */
    private final static String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * Performs a single read of at most 1024 bytes from /proc/cpuinfo, so later lines are never
     * seen. When the file is shorter, the unused buffer tail stays zero-filled, and cutting at the
     * first NUL removes it before parsing. The text is decoded with the platform default charset.
     */
    public static CPUInfo getCPUInfo() {
        String strInfo = "";
        CPUInfo mCPUInfo = null;
        RandomAccessFile RAM = null;
        int maxInfoLen = 1024;

        try {
            RAM = new RandomAccessFile("/proc/cpuinfo", "r");
            byte[] byteArray = new byte[maxInfoLen];
            RAM.read(byteArray);

            strInfo = new String(byteArray);
            int pos = strInfo.indexOf(0);
            if (pos != -1) {
                strInfo = strInfo.substring(0, pos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AdFileUtils.close(RAM);
        }

        mCPUInfo = parseCPUInfo(strInfo);
        mCPUInfo.mCPUMaxFreq = getMaxCpuFreq();

        return mCPUInfo;
    }

    /**
     * Returns the maximum CPU frequency of CPU0 read from
     * kCpuInfoMaxFreqFilePath. Note that this file may not exist.
     * 
     * Return 0 if the file can't be read or is empty.
     */
    private static int getMaxCpuFreq() {
        // Both readers are closed in finally whether or not the file exists.
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(kCpuInfoMaxFreqFilePath);
            br = new BufferedReader(fr);
            final String text = br.readLine();
            if (text != null) {
                result = Integer.parseInt(text.trim());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AdFileUtils.close(fr);
            AdFileUtils.close(br);
        }

        return result;
    }

    /**
     * Returns null for empty input; otherwise it starts from defaults (unknown type, no features,
     * count 1, BogoMIPS 0.0) and refines them by substring matches over the whole text.
     */
    private static CPUInfo parseCPUInfo(String str) {
        CPUInfo cpuInfo = null;

        if (TextUtils.isEmpty(str)) {
            return cpuInfo;
        }

        cpuInfo = new CPUInfo();
        cpuInfo.mCPUType = CPUInfo.CPU_TYPE_UNKNOWN;
        cpuInfo.mCPUFeature = CPUInfo.CPU_FEATURE_UNKNOWS;
        cpuInfo.mCPUCount = 1;
        cpuInfo.mBogoMips = 0.0;

        if (str.contains("ARMv5")) {
            cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV5TE;
        } else if (str.contains("ARMv6")) {
            cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV6;
        } else if (str.contains("ARMv7")) {
            cpuInfo.mCPUType = CPUInfo.CPU_TYPE_ARMV7;
        }

        if (str.contains("neon")) {
            cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_NEON;
        }

        if (str.contains("vfpv3")) {
            cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFPV3;
        }

        // The leading space in " vfp" distinguishes a flag from other words, but a " vfpv3" flag
        // still matches, so a "vfp vfpv3 neon" line sets all three feature bits.
        if (str.contains(" vfp")) {
            cpuInfo.mCPUFeature |= CPUInfo.CPU_FEATURE_VFP;
        }

        String[] Items = str.split("\n");

        for (String item : Items) {

            // The text after ": " goes through Integer.decode, so hex such as "0x3" gives 3, which
            // is stored in mCPUCount. A value of 0 or unparsable text sets the count back to 1.
            if (item.contains("CPU variant")) {
                int pos = item.indexOf(": ");
                if (pos >= 0) {
                    String temp = item.substring(pos + 2);
                    try {
                        cpuInfo.mCPUCount = Integer.decode(temp);
                        cpuInfo.mCPUCount = cpuInfo.mCPUCount == 0 ? 1 : cpuInfo.mCPUCount;
                    } catch (NumberFormatException e) {
                        cpuInfo.mCPUCount = 1;
                    }
                }
            } else if (item.contains("BogoMIPS")) {
                int pos = item.indexOf(": ");
                if (pos >= 0) {
                    String temp = item.substring(pos + 2);
                }
            }
        }

        return cpuInfo;
    }
    
    public static String getCPUSerial() {
        // The default of sixteen zeros is returned when no "Serial" line is found or the command
        // fails.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        Process pp = null;
        LineNumberReader input = null;
        InputStreamReader ir;

        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // Scans at most 99 lines of the cat output and stops at the first line containing
            // "Serial". It keeps the trimmed text after the first colon, so "Serial : 00ab" gives
            // "00ab".
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str == null) {
                    break;
                }
                if (str.indexOf("Serial") > -1) {
                    strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    cpuAddress = strCPU.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AdFileUtils.close(input);
            if (pp != null) {
                pp.destroy();
            }
        }

        return cpuAddress;
    }
    
    /**
     * Returns {uninstalled, newlyInstalled} as comma-joined names of non-system packages. With no
     * stored list, every user package counts as new and the uninstalled part is "". Otherwise the
     * uninstalled list starts as the stored list and loses each package still installed. For
     * example, stored "a,b" with a and c installed gives {"b", "c"}. A non-empty part sets
     * sIsWriteFile.
     */
    public static String[] getPackageNames() {
        // 读取上一次记录的applist
        List<String> lastPkgNameList = getLastPkgNameList();

        StringBuilder newPkgNameListBuilder = new StringBuilder();
        StringBuilder currentPkgNameListBuilder = new StringBuilder();
        // A separate ArrayList is required because the stored list comes from Arrays.asList, which
        // is fixed-size, and calling remove on it would throw UnsupportedOperationException.
        List<String> uninstallPkgNameList = new ArrayList<String>();

        if (lastPkgNameList != null) {
            uninstallPkgNameList.addAll(lastPkgNameList);
        }
        
        List<PackageInfo> installPkgs = UIUtils.getContext().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installPkgs.size(); i++) {
            PackageInfo packageInfo = installPkgs.get(i);
            // Packages flagged FLAG_SYSTEM are skipped, so only user-installed apps are compared.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (lastPkgNameList == null) {
                    newPkgNameListBuilder.append(packageInfo.packageName + ",");
                } else {
                    if (!lastPkgNameList.contains(packageInfo.packageName)) {
                        newPkgNameListBuilder.append(packageInfo.packageName + ",");
                    } else {
                        uninstallPkgNameList.remove(packageInfo.packageName);
                    }

                    currentPkgNameListBuilder.append(packageInfo.packageName + ",");
                }
            }
        }

        String newApplist = removeLastChar(newPkgNameListBuilder);
        if (!TextUtils.isEmpty(newApplist)) {
        	sIsWriteFile = true;
        }
        if (lastPkgNameList == null) {
            return new String[] { "", newApplist };
        } else {
            StringBuilder uninstallPkgNameBuilder = new StringBuilder();

            for (String unInstallItem : uninstallPkgNameList) {
                uninstallPkgNameBuilder.append(unInstallItem + ",");
            }

            String uninstallApplist = removeLastChar(uninstallPkgNameBuilder);

            if (!TextUtils.isEmpty(uninstallApplist)) {
            	sIsWriteFile = true;
            }
            return new String[] { uninstallApplist, newApplist };
        }
    }
    /**
     * 保存包名
     */
    public static void savePackageNames() {
    	// Does nothing unless getPackageNames found a change. It rescans installed packages itself
    	// rather than reusing that result. It then writes the comma-joined user package names to
    	// the "lists" file that getLastPkgNameList reads, and clears the flag so repeated calls
    	// don't rewrite the file.
    	if (sIsWriteFile) {
    		StringBuilder currentPkgNameListBuilder = new StringBuilder();
    		PackageManager pm = UIUtils.getContext().getPackageManager();
    		List<PackageInfo> installPkgs = pm.getInstalledPackages(0);
    		for (int i = 0; i < installPkgs.size(); i++) {
    			PackageInfo packageInfo = installPkgs.get(i);
    			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
    				currentPkgNameListBuilder.append(packageInfo.packageName + ",");
    			}
    		}

    		AdLogUtils.d("savePackageNames = " + currentPkgNameListBuilder.toString());
    		AdFileUtils.writeStringToSdcard("/.misc/gionee/gioneeAd/", "lists", removeLastChar(currentPkgNameListBuilder));
    		sIsWriteFile = false;
    	}
    }
    
    private static List<String> getLastPkgNameList() {
        // Reads the same directory and file name that savePackageNames writes; returns null when
        // the content is missing or empty, which getPackageNames treats as a first run.
        String lastPkgNameListStr = AdFileUtils.readStringFromSdcard("/.misc/gionee/gioneeAd/", "lists");

        List<String> lastPkgNameList = null;

        if (!TextUtils.isEmpty(lastPkgNameListStr)) {
            String[] olds = lastPkgNameListStr.split(",");

            if (olds != null && olds.length > 0) {
                lastPkgNameList = Arrays.asList(olds);
            }
        }
        
        return lastPkgNameList;
    }
    
    /**
     * Strips exactly one trailing comma: "a,b," becomes "a,b", while "" and "a" are returned
     * unchanged.
     */
    private static String removeLastChar(StringBuilder currentPkgNameListBuilder) {

        String currentPkgNameListStr = currentPkgNameListBuilder.toString();
        if (currentPkgNameListStr.endsWith(",")) {
            currentPkgNameListStr = currentPkgNameListStr.substring(0, currentPkgNameListStr.length() - 1);
        }

        return currentPkgNameListStr;
    }
    
    public static String getUAString(String strImei) {
        // Each system property has a fallback used when it is unset.
        String brand = SystemProperties.get("ro.product.brand", "GiONEE");
        String model = SystemProperties.get("ro.product.model", "Phone");
        String extModel = SystemProperties.get("ro.gn.extmodel", "Phone");
        // 获取版本号，截取M之后的版本号，没有M则用默认版本号
        String romver = SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
        // The version is the text after the first "M" in the ROM version, or the whole string if
        // there is no "M". For example, "XY ROM5.1" gives "5.1".
        int f2 = romver.indexOf("M") == -1 ? 0 : romver.indexOf("M") + 1;
        String version = romver.substring(f2);

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry().toLowerCase();

        // The IMEI is passed through GnDecodeUtils.get, and the returned value is placed after
        // "Id/" in the user agent.
        String decodeImei = GnDecodeUtils.get(strImei);

        // Assembles a browser-style user agent from the OS release, lowercase locale, brand,
        // model, extended model, the processed IMEI and the ROM version, joined with fixed
        // separators.
        String UAString = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; " + language + "-" + country + ";" + brand + "-" + model + "/" + extModel + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30 Id/" + decodeImei + " RV/" + version;

        return UAString;
    }
}
