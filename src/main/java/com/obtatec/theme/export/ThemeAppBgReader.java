/*
 * Supplies a background Drawable for the music or secretary app, taken from theme image files on
 * device storage. The singleton from getInstance must get a Context through create before
 * getAppBackground runs, because that method reads resources from it. getAppBackground first
 * decodes a cached PNG for the chosen app. If no cached file exists and no v3 record properties
 * file can be read, it extracts the image from the system default theme archive to the cache path
 * and decodes it from there. If the properties file loads but the cache is absent, it returns
 * null.
 */
package com.obtatec.theme.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ThemeAppBgReader {

    private static final String MUSIC_BG_PATH = "data/misc/gionee/theme/Temp/music_bg.png";
    private static final String SECRETARY_BG_PATH = "data/misc/gionee/theme/Temp/secretary_bg.png";
    private static final String SYS_DEFALT_THEME = "/system/app/GN_Graf.gnz";
    private static final String MUSIC_BG_GNZ_PAHT = "other/app/music_bg.png";
    private static final String SECRETARY_BG_GNZ_PATH = "other/app/secretary_bg.png";
    private static final String V3_RECORD_FILE_PATH = "data/misc/gionee/theme/v3/data.properties";
    private static final String APPLY_THEME_ACTION = "com.obtatec.intent.action.theme.change";
    private static final String V2_CATEGORY = "com.obtatec.intent.category.theme.V2";
    private static final String V3_CATEGORY = "com.obtatec.intent.category.theme.V3";

    private ThemeAppBgReader() {
    }

    /**
     * Holder idiom: the JVM builds sInstance only when getInstance first touches this class, and
     * class initialisation is thread-safe.
     */
    private static class ThemeAppBgReaderHolder {
        static ThemeAppBgReader sInstance = new ThemeAppBgReader();
    }

    public static ThemeAppBgReader getInstance() {
        return ThemeAppBgReaderHolder.sInstance;
    }

    /**
     * mContext stays null until this runs, and getAppBackground dereferences it on every path that
     * builds a drawable.
     */
    public void create(Context context) {
        mContext = context;
    }

    public void destroy() {
    }

    private Context mContext;
    private IThemeChangeListener mThemeChangeListener;

    public interface IThemeChangeListener {
        public void themeChange();
    }

    public void setThemeChangeListener(IThemeChangeListener listener) {
        mThemeChangeListener = listener;
    }

    /**
     * Each broadcast it receives is forwarded to mThemeChangeListener without a null check, so a
     * listener must be set before a broadcast reaches it.
     */
    private BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mThemeChangeListener.themeChange();
        }
    };

    public enum App {
        MUSIC, SECRETARY
    }

    /**
     * The cache file wins whenever it exists. Otherwise the default theme archive is the source,
     * but only when getThemeProperties returns null. For example, MUSIC with no cache file and no
     * v3 record file writes other/app/music_bg.png from the archive to the music cache path, then
     * decodes it.
     */
    public Drawable getAppBackground(App app) {
        String bgSrcPath = null;
        String bgCachePath = null;
        switch (app) {
        case MUSIC:
            bgSrcPath = MUSIC_BG_GNZ_PAHT;
            bgCachePath = MUSIC_BG_PATH;
            break;
        case SECRETARY:
            bgSrcPath = SECRETARY_BG_GNZ_PATH;
            bgCachePath = SECRETARY_BG_PATH;
            break;

        default:
            break;
        }

        BitmapDrawable bgDrawable = null;
        File file = new File(bgCachePath);
        if (file.exists()) {
            bgDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeFile(bgCachePath));
        } else {
            Properties properties = getThemeProperties();
            // A null result means the v3 record file is missing or could not be opened. A file
            // that opened but then failed to load still gives a non-null Properties object, and
            // that skips this branch.
            if (properties == null) { // gnz or default
                ApplyThemeUtil applyThemeUtil;
                applyThemeUtil = new ApplyThemeUtil(SYS_DEFALT_THEME);
                // After ApplyThemeUtil has handled the archive entry, whatever is at bgCachePath
                // is decoded. Later calls then take the cache branch above.
                applyThemeUtil.setFileToPath(mContext, bgSrcPath, bgCachePath, true);
                bgDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeFile(bgCachePath));
            }
        }

        return bgDrawable;
    }

    /**
     * Returns null if the record file is absent or its stream cannot be opened. If load throws
     * partway through, it returns whatever entries were read.
     */
    private Properties getThemeProperties() {
        File file = new File(V3_RECORD_FILE_PATH);
        if (!file.exists()) {
            return null;
        }
        Properties properties = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            properties = new Properties();
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

}
