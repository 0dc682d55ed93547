// Stand-in for the Tencent ad SDK's timing record (ad services are not rebuilt).
package com.tencent.tads.utility;

import android.util.Log;

public class CostAnalysis {
    public static long splashInitStartTime;
    public static long splashInitEndTime;
    public static long splashOnStartTime;
    public static long splashRequestStartTime;
    public static long cpmRequestStartTime;
    public static long preBitmapDecodeStartTime;
    public static long preBitmapDecodeEndTime;
    public static long bitmapDecodeStartTime;
    public static long bitmapDecodeEndTime;
    public static long showSplashAdStartTime;
    public static long splashImageShowTime;
    public static long callVideoAnimStartTime;
    public static long videoAnimCallbackTime;

    public static void print() {
        Log.d("CostAnalysis", "init " + (splashInitEndTime - splashInitStartTime) + " ms, decode "
                + (bitmapDecodeEndTime - bitmapDecodeStartTime) + " ms");
    }
}
