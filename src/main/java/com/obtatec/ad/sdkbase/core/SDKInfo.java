/*
 * Constants naming the SDK build, plus isNewVer, which tells whether a version string is newer
 * than SDK_VERSION by comparing dot-separated components.
 */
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
     * Dot-separated components are compared numerically, so "1.10.0" counts as newer than "1.7.8".
     * A null version throws NullPointerException.
     */
    public static boolean isNewVer(String version) {
        String[] a = version.split("\\.");
        String[] b = SDK_VERSION.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = compareComponent(i < a.length ? a[i] : "0", i < b.length ? b[i] : "0");
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    /**
     * Compares numerically, falling back to plain string order when either part is not a number,
     * so "8a" against "8" is decided lexicographically.
     */
    private static int compareComponent(String x, String y) {
        try {
            return Long.compare(Long.parseLong(x), Long.parseLong(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

}
