// Stand-in for the game service platform SDK's GnCommonUtil (the platform app is not on this phone).
package com.obtatec.gsp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class GnCommonUtil {
    public static boolean isNull(Object o) {
        return o == null || (o instanceof String && ((String) o).length() == 0);
    }

    public static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    /** The installed version of a package, or null when it is not installed. */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isGionee() {
        return "GIONEE".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether this app's process runs in the foreground. */
    public static boolean isTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static int parsePxByDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
