/*
 * Holds the numeric report codes for splash-ad events, each as an int constant paired with an
 * English message constant that shares its name plus _MSG. Codes are grouped by range: small
 * numbers for cache, preload and runtime file checks, and the 1000-plus blocks for preload, order
 * selection, real-time CPM requests, resources, playback and playback callbacks. An instance
 * carries one code and message pair, set by the constructor and read back through two getters.
 */
package com.tencent.tads.report;

/**
 * Constants are static, so callers can read them without creating an instance. An instance just
 * bundles one chosen pair for passing along.
 */
public class SplashErrorCode {
    // 缓存order有错误.
    public static final int EC1 = 1;
    public static final String EC1_MSG = "runtime image md5 check error.";
    public static final int EC2 = 2;
    public static final String EC2_MSG = "runtime video md5 check error.";
    public static final int EC3 = 3;
    public static final String EC3_MSG = "runtime H5 md5 check error.";
    public static final int EC4 = 4;
    public static final String EC4_MSG = "cache order with Parcelable error but Seializable success.";
    public static final int EC5 = 5;
    public static final String EC5_MSG = "cache order with Parcelable validate error but Seializable success.";


    // 预加载开屏素材有错误.
    public static final int EC6 = 6;
    public static final String EC6_MSG = "video preload rename file error.";
    public static final int EC7 = 7;
    public static final String EC7_MSG = "H5 preload rename file error.";
    public static final int EC8 = 8;
    public static final String EC8_MSG = "image preload rename file error.";


    // 开屏拉图错误码
    public static final int EC31 = 31;
    public static final String EC31_MSG = "runtime image file not exist.";

    // 开屏拉视频错误码
    public static final int EC32 = 32;
    public static final String EC32_MSG = "runtime video file not exist.";

    // 开屏拉H5错误码
    public static final int EC33 = 33;
    public static final String EC33_MSG = "runtime H5 file not exist.";

    // 开屏曝光上报错误码
    public static final int EC24 = 24;
    public static final String EC24_MSG = "custom ping exposure.";

    // 开屏获取缓存广告时，广告为null
    public static final int EC25 = 25;
    public static final String EC25_MSG = "SplashAd is null in getNextOrderInCache.";

    // 预加载1000段错误码
    public static final int EC1050 = 1050;
    /**
     * Not every code is a failure. 1050 marks a successful preload, 1151 a successful request, and
     * 1350 to 1354 are playback lifecycle events.
     */
    public static final String EC1050_MSG = "splash pre load network success.";
    public static final int EC1051 = 1051;
    public static final String EC1051_MSG = "splash order index pre load network fialed.";
    public static final int EC1052 = 1052;
    public static final String EC1052_MSG = "splash order index write to disk error.";
    public static final int EC1053 = 1053;
    public static final String EC1053_MSG = "splash is closed by configuration.";

    // 开屏选单错误码
    public static final int EC1100 = 1100;
    public static final String EC1100_MSG = "splash order index is invalid.";
    public static final int EC1101 = 1101;
    public static final String EC1101_MSG = "no splash order index found.";
    public static final int EC1102 = 1102;
    public static final String EC1102_MSG = "no order can be play because of frequency limit.";
    public static final int EC1103 = 1103;
    public static final String EC1103_MSG = "order not found by uoid in order map.";

    // CPM实时请求错误码
    public static final int EC1150 = 1150;
    /**
     * 1150 records that the SDK was invoked, ahead of the request outcomes 1151 to 1154.
     */
    public static final String EC1150_MSG = "splash sdk is called.";
    public static final int EC1151 = 1151;
    public static final String EC1151_MSG = "cpm real time request success and order is not an empty order.";
    public static final int EC1152 = 1152;
    public static final String EC1152_MSG = "cpm real time request failed.";
    public static final int EC1153 = 1153;
    public static final String EC1153_MSG = "cpm real time request success but order is an empty order.";
    public static final int EC1154 = 1154;
    public static final String EC1154_MSG = "cpm real time request success but the response is not valid.";

    // 获取资源错误.
    public static final int EC1200 = 1200;
    public static final String EC1200_MSG = "resource not found.";
    public static final int EC1201 = 1201;
    public static final String EC1201_MSG = "splash image is invalid.";

    // 开屏播放有错误.
    public static final int EC1250 = 1250;
    public static final String EC1250_MSG = "splash video file not found.";
    public static final int EC1251 = 1251;
    public static final String EC1251_MSG = "splash video md5 error.";
    public static final int EC1252 = 1252;
    /**
     * 1252 and 1255 record that playback was skipped because of device capacity rather than a
     * missing or corrupt file.
     */
    public static final String EC1252_MSG = "splash video cannot play, due to device's capacity is low.";
    public static final int EC1253 = 1253;
    public static final String EC1253_MSG = "splash H5 zip file not found.";
    public static final int EC1254 = 1254;
    public static final String EC1254_MSG = "splash H5 md5 error or index.html not found.";
    public static final int EC1255 = 1255;
    public static final String EC1255_MSG = "splash H5 cannot play, due to device's capacity is low.";
    public static final int EC1256 = 1256;
    public static final String EC1256_MSG = "splash H5 cannot play, due to view create error.";
    public static final int EC1257 = 1257;
    public static final String EC1257_MSG = "splash video play error, due to decode error.";

    // 开屏播放回调.
    public static final int EC1350 = 1350;
    /**
     * Callback codes 1350 to 1354 record user or playback events, such as the skip button or the
     * landing page opening or closing.
     */
    public static final String EC1350_MSG = "splash ad will play.";
    public static final int EC1351 = 1351;
    public static final String EC1351_MSG = "ad landing page opened.";
    public static final int EC1352 = 1352;
    public static final String EC1352_MSG = "splash skip button clicked by user.";
    public static final int EC1353 = 1353;
    public static final String EC1353_MSG = "splash finished without being clicked.";
    public static final int EC1354 = 1354;
    public static final String EC1354_MSG = "ad landing page closed.";

    /**
     * These defaults are always overwritten, because the only constructor assigns both fields. The
     * getters therefore never return 0 or "" unless those values were passed in.
     */
    private int code = 0;
    private String msg = "";

    /**
     * Any pair is accepted with no check that msg matches code. For example, new
     * SplashErrorCode(EC1100, EC1100_MSG) pairs them correctly only because the caller chose both.
     */
    public SplashErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns exactly the msg given to the constructor, which may be null if null was passed.
     */
    public String getMsg() {
        return msg;
    }
}
