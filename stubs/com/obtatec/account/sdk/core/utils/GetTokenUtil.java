// Stand-in for the account SDK's GetTokenUtil (the account service is not part of this app).
package com.obtatec.account.sdk.core.utils;

public class GetTokenUtil {
    /** The stand-in signs nothing: the token is handed on as the account service gave it. */
    public static String getTokenWithSignatures(String token, String signstring, String authcode) {
        return token;
    }

    public static String getToken(String token, String signstring, String channel) {
        return token;
    }
}
