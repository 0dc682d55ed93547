package com.android.music.utils;

/**
 * Null-safe string comparison.
 */
public class StrUtils {

    /** True when both are null or both hold the same text. */
    public static boolean compareStr(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
