// Stand-in for the Tencent ad SDK's utility base (ad services are not rebuilt).
package com.tencent.ads.utility;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;

public class UtilsAdapter {
    public static Context CONTEXT;
    public static float sDensity = 1.0f;
    public static int sWidth;
    public static int sHeight;

    public static int dip2px(int dip) {
        return (int) (dip * sDensity + 0.5f);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String toHexString(byte[] data, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static String toMd5(String text) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")), "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String readInputStreamAsString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    public static String fetchText(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return readInputStreamAsString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static Drawable drawableFromAssets(String name, float scale) {
        try {
            InputStream in = CONTEXT.getAssets().open(name);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return null;
                }
                if (scale != 1.0f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                            (int) (bitmap.getHeight() * scale), true);
                }
                return new BitmapDrawable(CONTEXT.getResources(), bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean unZipFile(String zipPath, File targetDir) {
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                byte[] buffer = new byte[4096];
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(targetDir, entry.getName());
                    if (!out.getCanonicalPath().startsWith(targetDir.getCanonicalPath())) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    FileOutputStream os = new FileOutputStream(out);
                    int len;
                    while ((len = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.close();
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void unignoreableException(String msg, Throwable t) {
        Log.e("TencentAd", msg, t);
    }
}
