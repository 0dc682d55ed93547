/*
 * Gathers the SDK's fixed settings and a snapshot of the app and device, computed once when the
 * class is first initialized, and inherits the app id and flags from BaseConfig. Static
 * initializers run in textual order, so the SDK package name is set first, then each device field
 * is filled, IMEI is logged, and only then are its MD5 and the UA string derived from it. Reading
 * a literal-valued constant does not load the class, because the compiler inlines it. Reading
 * SDK_VERSION, SDK_CHANNEL or any computed field does load it, and UIUtils.getContext() must
 * return a usable context by then.
 */
package com.obtatec.ad.sdkbase.common;

import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.CuidUtils;
import com.obtatec.ad.sdkbase.common.utils.ImeiUtil;
import com.obtatec.ad.sdkbase.common.utils.KeyUtil;
import com.obtatec.ad.sdkbase.common.utils.NetworkUtils;
import com.obtatec.ad.sdkbase.common.utils.SystemUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;

/**
 * 存放配置信息
 */
public class Config extends BaseConfig
{
    public static final String SDK_NAME = "SSP_SDK";

    public static final String OS_TYPE = "Android";

    public static String SDK_VERSION = "1.7.8";

     public static String SDK_CHANNEL = "3";

    public static final String A_SDK = "ASDK";


    // 升级标识
    public static boolean UPDATA = true;

    public static final String SSP_SDK = "SSP_SDK";

    public static final String UA_KEY = "UA_KEY";

    public static final int AD_REQUEST_TIME_OUT = 3000;

    public static final int AD_RENDER_TIME_OUT = 2000;

    public static final int SPLASHAD_REQUEST_TIME_OUT = 1800;

    // banner 广告的请求时间间隔，单位毫秒
    public static final int BANNER_REQUEST_INTERVAL = 60000 * 1;


    /**
     * Assigns the blank final sSdkPackageName declared further down; Java allows assigning a
     * static field before its declaration, only reading it is rejected.
     */
    static
    {
        sSdkPackageName = UIUtils.getSdkPk();
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. ONE_DAY_TIMEMILLIS copies this value at load
     * time, so later changes to this non-final field do not reach it.
     */
    public static long sExpirationTime = 1000 * 60 * 60 * 24;

    // 一天的毫秒数
    public final static long ONE_DAY_TIMEMILLIS = sExpirationTime;

    public static final String APP_VER =
        UIUtils.getAppVer();


    /**
     * A null context here makes class initialization fail, so every later use of Config fails as
     * well.
     */
    public static final String APP_PACKAGE_NAME = UIUtils.getContext()
        .getPackageName();

    public static final String sSdkPackageName;

    public static final int DEVICE_TYPE = SystemUtils.getDeviceType();

    public static final String OS_VER = SystemUtils.getOSVersion();

    public static final String VENDOR = SystemUtils.getVendor();

    public static final String MODEL = SystemUtils.getDeviceModel();

    public static final String ANDROID_ID = SystemUtils.getAndroidID();

    public static final String IMEI = ImeiUtil.getIMEI(UIUtils.getContext());

    static
    {
        AdLogUtils.i("imei:" + IMEI);
    }

    public static final String IMEI_MD5 = KeyUtil.getMD5(IMEI);

    public static final String IMSI = SystemUtils.getIMSI();

    public static final String MAC = NetworkUtils.getMacAddress();

    public static final String DEVICE = SystemUtils.getDevice();

    public static final String CUID = CuidUtils.getCuid();

    public static final String CLIENT_ID = SystemUtils.getClientID();

    public static final String DEVICE_ID = SystemUtils.getDeviceID();

    /**
     * Concatenation turns the numeric level into text, e.g. 28 becomes "28".
     */
    public static final String OS_VER_INT = SystemUtils.getSDK_INT() + "";

    public static final float DPI = UIUtils.getDPI();

    public static final double DeviceDPI = UIUtils.getDeviceDPI();

    public static final String LANGUAGE = SystemUtils.getLanguage();

    public static final String RESOLUTION = SystemUtils.getResolution();

    /**
     * Stored as 1 when rooted and 0 otherwise, not as a boolean.
     */
    public static final int IS_ROOT = SystemUtils.isRoot() ? 1 : 0;

    public static final String BT_MAC = SystemUtils.getBluetoothMac();

    public static final String PDUN_ID = SystemUtils.getSerial();

    public static final String CPU_TYPE = SystemUtils.getCpuModel();

    public static final String CPU_SN = SystemUtils.getCPUSerial();

    public static final String GIONEE_UA = SystemUtils.getUAString(IMEI);

}
