// Stand-in for the ad SDK's Base64 helper (ad services are not rebuilt): java.util.Base64.
package com.obtatec.ad.sdkbase.common.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {

    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(java.util.Base64.getEncoder().encode(data), charset);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
