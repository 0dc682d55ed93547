package com.obtatec.theme.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads files out of a theme package (a zip file).
 */
public class ApplyThemeUtil {
    private final String mThemePath;

    public ApplyThemeUtil(String themePath) {
        mThemePath = themePath;
    }

    /**
     * Copies the package entry entryName to destPath. An existing file is kept unless overwrite is
     * set. Returns whether the file is there afterwards.
     */
    public boolean setFileToPath(Context context, String entryName, String destPath, boolean overwrite) {
        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return true;
        }
        try (ZipFile zip = new ZipFile(mThemePath)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
