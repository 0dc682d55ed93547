// Stand-in for the Tencent ad SDK's device level info (ad services are not rebuilt).
package com.tencent.tads.utility;

public class VcSystemInfo {

    /** A mid-range player level. */
    public static int getPlayerLevel() {
        return 16;
    }
}
