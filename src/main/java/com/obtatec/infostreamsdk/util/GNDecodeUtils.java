package com.obtatec.infostreamsdk.util;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The form of a device id the feed server is sent: its MD5, in upper-case hex.
 */
public class GNDecodeUtils {

    public static String get(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
