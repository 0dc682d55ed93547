// Stand-in for the phone ROM's UI library (Amigo): the ROM's one-way encoding of a device id before it
// goes into a user agent, here an MD5 hex digest.
package com.amigoui.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DecodeUtils {

    public static String get(String id) {
        if (id == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
