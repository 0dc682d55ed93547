/*
 * Reports whether the smart earpiece feature is on, which requires both the ssg_switch and
 * smart_earpiece AmigoSettings values to equal 1.
 */
package com.obtatec.music.rom;

import amigo.provider.AmigoSettings;

import android.content.Context;

import com.android.music.utils.LogUtil;

public class AmigoSettingsHelper {
    private static final String TAG = "AmigoSettingsHelper";

    public static boolean isSmartEarPhoneFeatureOn(Context context) {
        boolean on = false;
        // A null context returns false without logging; when ssg_switch is not 1, smart_earpiece
        // is never read, and missing keys default to 0, giving false.
        if (context != null) {
            final int ssgState = AmigoSettings.getInt(context.getContentResolver(), "ssg_switch", 0);
            if (ssgState == 1) {
                final int earIsOn = AmigoSettings.getInt(context.getContentResolver(), "smart_earpiece", 0);
                if (earIsOn == 1) {
                    on = true;
                } else {
                    on = false;
                }
            }
            LogUtil.d(TAG, "isSmartEarPhoneFeatureOn " + on);
            
        }
        return on;
    }
}
