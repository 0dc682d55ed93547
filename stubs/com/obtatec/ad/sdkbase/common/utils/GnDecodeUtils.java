// Stand-in for the ad SDK's device id coder (ad services are not rebuilt): the id goes out unchanged.
package com.obtatec.ad.sdkbase.common.utils;

public class GnDecodeUtils {

    public static String get(String value) {
        return value;
    }
}
