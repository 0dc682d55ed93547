// Stand-in for the Tencent ad SDK's test response helper (ad services are not rebuilt).
package com.tencent.tads.utility;

public class TadTestHelper {

    /** There is no test response. */
    public static String getTestSplashResponse() {
        return null;
    }
}
