/*
 * Answers device questions from system properties and from whether one package is installed, for
 * callers choosing platform-specific behaviour. Each method is static, keeps no state and reads
 * its values fresh on every call.
 */
package com.android.music.diy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

public class PlatformUtils {
    public static boolean isGioneeDevice() {
        boolean isGionee = false;
        // Compared without regard to case, so any capitalisation of the value matches.
        if (SystemProperties.get("ro.product.manufacturer")
                .equalsIgnoreCase("GiONEE")) {
            isGionee = true;
        }
        return isGionee;
    }

    public static boolean isBasedOnQC() {
        boolean isBasedOnQC = false;
        if (SystemProperties.get("ro.hardware").equalsIgnoreCase("qcom")) {
            isBasedOnQC = true;
        }
        return isBasedOnQC;
    }

    public static boolean isBasedOnMTK() {
        String geminiString = SystemProperties
                .get("ro.mediatek.gemini_support");
        // Any non-empty value counts, whatever it says.
        boolean isBasedOnMTK = true;
        if (TextUtils.isEmpty(geminiString)) {
            isBasedOnMTK = false;
        }
        return isBasedOnMTK;
    }

    public static String getRomVersion() {
        // The second argument is what is returned when the property is not set.
        return SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
    }

    public static boolean isCancelAudioProfile(Context context) {
        // Stays true if there is no PackageManager or if the lookup throws, which covers the
        // package not being installed. It is false only when the package is found.
        boolean cancelAudioProfile = true;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo( "gn.com.android.audioprofile", 0);
                if (info != null) {
                    cancelAudioProfile = false;
                }
            }
        } catch (Exception e) {
        }
        return cancelAudioProfile;
    }
}
