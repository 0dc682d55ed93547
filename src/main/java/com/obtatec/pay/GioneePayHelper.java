/*
 * Reads the payment API key from the application's manifest meta-data, initialises the unified
 * payment platform with it in common mode, and keeps the key for later reads through a static
 * accessor. Any failure is logged and swallowed.
 */
package com.obtatec.pay;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.music.utils.LogUtil;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.unified.UnifiedPaymentPlatform;

public class GioneePayHelper {

    private static final String TAG = "GioneePayHelper";

    private static String sAppKey = "";

    public static void initSdk(Application context) {
        try {
            long t1 = System.currentTimeMillis();
            ApplicationInfo metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData.metaData is null and this throws, which
            // the catch handles; if only this key is absent, getString yields null, which is
            // passed on and stored.
            String appKey = metaData.metaData.getString("GIONEE_PAY_API_KEY");
            UnifiedPaymentPlatform.getInstance(context).init(context, GnEType.COMMON, appKey);
            // Stored only after init returns, so when init throws or initSdk was never called,
            // getAppKey returns the field's initial value.
            sAppKey = appKey;
            LogUtil.d(TAG, "initSdk done, cost " + (System.currentTimeMillis() - t1));
        } catch (Exception e) {
            LogUtil.e(TAG, "initSdk failed");
            e.printStackTrace();
        }
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
