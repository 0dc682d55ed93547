// Stand-in for the Tencent ad SDK's shared utilities (ad services are not rebuilt): preferences in a private file.
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AdCoreUtils {
    public static Context CONTEXT;

    private static SharedPreferences preferences() {
        return CONTEXT.getSharedPreferences("adcore", Context.MODE_PRIVATE);
    }

    public static String getPreference(String key, String defaultValue) {
        return CONTEXT == null ? defaultValue : preferences().getString(key, defaultValue);
    }

    public static long getPreference(String key, long defaultValue) {
        return CONTEXT == null ? defaultValue : preferences().getLong(key, defaultValue);
    }

    public static void putPreference(String key, String value) {
        if (CONTEXT != null) {
            preferences().edit().putString(key, value).apply();
        }
    }

    public static void putPreference(String key, long value) {
        if (CONTEXT != null) {
            preferences().edit().putLong(key, value).apply();
        }
    }
}
