package com.android.music.utils;

import java.io.File;

/**
 * The ROM theme's hold on the app's look.
 */
public class ThemeUtils {
    /** Where the ROM theme keeps the data of the applied theme (see ThemeAppBgReader). */
    private static final String THEME_DATA_DIR = "/data/misc/gionee/theme";

    /** True when the device has a ROM theme, whose background the widget then follows. */
    public static boolean isBgFollowTheme() {
        return new File(THEME_DATA_DIR).isDirectory();
    }
}
