// Stand-in for the Tencent ad SDK's ping sender (ad services are not rebuilt): pings are dropped.
package com.tencent.ads.service;

public class PingService {
    private static final PingService INSTANCE = new PingService();

    public static PingService getInstance() {
        return INSTANCE;
    }

    public void doPing(ReportEvent event) {
    }
}
