// Stand-in for the Tencent ad SDK's video report record (ad services are not rebuilt).
package com.tencent.tads.report;

public class VideoReportItem {
    public int pro;
    public int type;
    public String url;
}
