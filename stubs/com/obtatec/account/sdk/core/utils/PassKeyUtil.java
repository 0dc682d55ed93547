// Stand-in for the account SDK's PassKeyUtil (the account service is not part of this app).
package com.obtatec.account.sdk.core.utils;

public class PassKeyUtil {
    /** The stand-in keeps pass keys as they are. */
    public static String decodePasskey(String pk) {
        return pk;
    }
}
