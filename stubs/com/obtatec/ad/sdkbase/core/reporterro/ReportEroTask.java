// Stand-in for the ad SDK's task that resends stored error reports (ad services are not rebuilt): none are stored.
package com.obtatec.ad.sdkbase.core.reporterro;

public class ReportEroTask {

    public static void reProtHisEros() {
    }
}
