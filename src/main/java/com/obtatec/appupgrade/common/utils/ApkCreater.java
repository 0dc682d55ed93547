package com.obtatec.appupgrade.common.utils;

/** Builds a full apk from a patch with a native library; this app ships none. */
public class ApkCreater {
    public static boolean hasIncSoFile() {
        return false;
    }
}
