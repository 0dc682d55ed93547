/*
 * Writes the app's versionName, read from its own PackageInfo, to the debug log under the tag
 * MusicPlayer. A NameNotFoundException from the lookup is only printed as a stack trace.
 */
package com.android.music.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**logging tool
 */
public class LogUtil {
    public static void printVersion(Context context) {
        StringBuffer sb = new StringBuffer();
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 requests no extra package details, which is enough to read versionName.
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            sb.append("Version ").append(pkgInfo.versionName);

            Log.d("MusicPlayer", sb.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
