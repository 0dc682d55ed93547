package com.obtatec.ad.sdkbase.core;

/** 版本信息 */
public class SDKInfo {

    public static final int DB_VER = 2;//数据库版本
    /** SDK版本号 */
    public static final String SDK_VERSION = "1.7.8";
    public static final String TAG = "gionee_ad";
    public static final String SDK = "SSP_SDK";
    public static final String WEB = "ASDK";
    // 与服务器约定的数据结构版本号
    public static final String API_VERSION = "1.1.0";
    public static final String CHANNEL_ID = "3";

    /**
     * This is a plain String comparison, so "1.8.0" counts as newer than "1.7.8". A null version
     * throws NullPointerException.
     */
    public static boolean isNewVer(String version) {
        return version.compareTo(SDK_VERSION) > 0;
    }

}
