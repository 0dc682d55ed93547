// Stand-in for the music SDK's text helper.
package com.ixderex.utils;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
