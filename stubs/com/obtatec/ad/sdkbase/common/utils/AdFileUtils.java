// Stand-in for the ad SDK's file helpers (ad services are not rebuilt): plain file and stream work.
package com.obtatec.ad.sdkbase.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class AdFileUtils {
    private static final String ROOT = "gionee_ad";

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The stream's bytes, or null when it cannot be read. */
    public static byte[] getByteFromStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    private static String getCacheRoot() {
        return UIUtils.getContext().getCacheDir().getPath() + File.separator + ROOT + File.separator;
    }

    public static String getIconDir() {
        return getCacheRoot() + "icon";
    }

    public static String getDownloadDir() {
        return getCacheRoot() + "download";
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.indexOf('?') >= 0 ? url.indexOf('?') : url.length();
        String path = url.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileMd5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return KeyUtil.bytesToHexString(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            close(in);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static void writeStringToSdcard(String dir, String name, String content) {
        FileOutputStream out = null;
        try {
            String path = getExternalStoragePath() + dir;
            createDirs(path);
            out = new FileOutputStream(new File(path, name));
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static String readStringFromSdcard(String dir, String name) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(getExternalStoragePath() + dir, name));
            byte[] data = getByteFromStream(in);
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }
}
