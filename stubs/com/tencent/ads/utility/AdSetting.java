// Stand-in for the Tencent ad SDK's settings (ad services are not rebuilt).
package com.tencent.ads.utility;

public class AdSetting {
    public static String SDK_VERSION = "";
    public static String CLIENT_DOMAIN = "";
    private static String sChid = "0";
    private static boolean sLogEnabled;

    public static void initAdSetting(String chid) {
        sChid = chid;
    }

    public static String getChid() {
        return sChid;
    }

    public static void enableAdLog(boolean enabled) {
        sLogEnabled = enabled;
    }
}
