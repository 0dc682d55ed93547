// Stand-in for the account SDK's GnSDKCommonUtils (the account service is not part of this app).
package com.obtatec.account.sdk.core.utils;

public class GnSDKCommonUtils {
    public static int sRequestSoTimeout;
    public static int sRequestConnectionTimeout;

    public static void setRequestSoTimeout(int timeout) {
        sRequestSoTimeout = timeout;
    }

    public static void setRequestsetConnectionTimeout(int timeout) {
        sRequestConnectionTimeout = timeout;
    }
}
