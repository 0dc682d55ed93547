// Stand-in for the ad SDK's error report record (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.reporterro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EroMsg {
    public int mEroCode;
    public String mIsShow;
    public String mErosMsg;

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /** Only failures are reported; code 0 is success. */
    public static boolean canReportEro(int errorCode) {
        return errorCode != 0;
    }
}
