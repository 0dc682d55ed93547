/*
 * Caches the no-image preference in a static Boolean; the setter saves the new value and clears
 * the cache, so the next read reloads it.
 */
package com.obtatec.infostreamsdk.util;

public class NoImageModeUtils {
    private static Boolean sNoImageModeTag = null;

    public static boolean getNoImgageMode() {
        if (sNoImageModeTag == null) {
            sNoImageModeTag = InfoStreamSharedPre.getNoImageMode();
        }
        return sNoImageModeTag;
    }

    public static void setNoImgageMode(boolean noImgageMode) {
        InfoStreamSharedPre.saveNoImageMode(noImgageMode);
        sNoImageModeTag = null;
    }
}
