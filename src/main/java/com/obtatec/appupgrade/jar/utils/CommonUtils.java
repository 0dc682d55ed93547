package com.obtatec.appupgrade.jar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonUtils {
    /** The context of the client package being upgraded, or the given one when that is not at hand. */
    public static Context getClientContext(Context context, String client) {
        if (TextUtils.isEmpty(client) || client.equals(context.getPackageName())) {
            return context;
        }
        try {
            return context.createPackageContext(client, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return context;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getClientApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /** Patches need a native patch library, which this app does not ship. */
    public static boolean isIncUpgradeSupport(Context context) {
        return false;
    }

    public static String getUaString(String imei) {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") AppUpgrade/" + imei;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDownloadFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /** The file's MD5 in lower-case hex, or an empty string when it cannot be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    public static boolean verifyFileByMd5(String path, String md5) {
        return !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(getFileMd5(new File(path)));
    }

    /** Without an MD5 the file is checked by its size. */
    public static boolean verifyFile(String path, long fileSize, Context context, String displayVersion) {
        File file = new File(path);
        return file.isFile() && file.length() == fileSize;
    }

    public static boolean isStorageAvailableSpaceEnough(long fileSize, String filePath) {
        File dir = new File(filePath).getParentFile();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() > fileSize;
    }
}
