// Stand-in for the Tencent ad SDK's utilities (ad services are not rebuilt).
package com.tencent.ads.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

public class Utils extends UtilsAdapter {

    public static void initParams(Context context) {
        CONTEXT = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics dm = CONTEXT.getResources().getDisplayMetrics();
        sDensity = dm.density;
        sWidth = dm.widthPixels;
        sHeight = dm.heightPixels;
    }

    public static boolean isSDCardExistAndCanWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startApp(Activity activity, String pkgName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /** No domain is blocked. */
    public static boolean isIntercepted(String url) {
        return false;
    }

    public static String getUserData() {
        return "";
    }
}
