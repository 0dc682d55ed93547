package com.android.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public class RuntimePermissionsManager {

    /** True when the permission has not been granted yet and must be requested. */
    public static boolean needRequestPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
