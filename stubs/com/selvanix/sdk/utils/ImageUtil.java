// Stand-in for the Xiami SDK's image helper: the URL of an image at a given size.
package com.selvanix.sdk.utils;

public class ImageUtil {
    /** The image URL with the size put before its extension, e.g. a.jpg at 220 gives a_220.jpg. */
    public static String transferImgUrl(String url, int size) {
        if (url == null) {
            return null;
        }
        int dot = url.lastIndexOf('.');
        return dot < 0 ? url + "_" + size : url.substring(0, dot) + "_" + size + url.substring(dot);
    }
}
