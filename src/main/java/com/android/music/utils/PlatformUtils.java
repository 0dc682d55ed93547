/*
 * Reads Android system properties and the package manager to detect the device maker, the chipset
 * platform, the ROM version string, and whether a given audio-profile package is installed.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;
import android.text.TextUtils;

public class PlatformUtils {

    public static boolean isGioneeDevice() {
        return SystemProperties.get("ro.product.manufacturer").equalsIgnoreCase("GiONEE");
    }

    public static boolean isBasedOnQC() {
        return SystemProperties.get("ro.hardware").equalsIgnoreCase("qcom");
    }

    public static boolean isBasedOnMTK() {
        // Only checks that the property is set and non-empty; its value is not examined.
        String geminiSupport = SystemProperties.get("ro.mediatek.gemini_support");
        return !TextUtils.isEmpty(geminiSupport);
    }

    public static String getRomVersion() {
        // Returns the given default string when the property is unset.
        String romVer = SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
        return romVer;
    }

    /**
     * Returns true when the package is absent, because getPackageInfo throws and the catch keeps
     * the initial true; it returns false when the package is installed.
     */
    public static boolean isCancelAudioProfile(Context context) {
        boolean result = true;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("gn.com.android.audioprofile", 0);
            if (packageInfo != null){
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
