// Stand-in for the ad SDK's error reporter (ad services are not rebuilt): errors are only logged.
package com.obtatec.ad.sdkbase.core.reporterro;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.adproxy.ErrorInfo;

public class ReportEroUtil {

    public static void reportEro(EroMsg eroMsg, AbsAd.Ad ad, ErrorInfo errorInfo) {
        AdLogUtils.d("ad error " + eroMsg.mEroCode + ": " + eroMsg.mErosMsg);
    }
}
