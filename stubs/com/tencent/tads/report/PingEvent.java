// Stand-in for the Tencent ad SDK's ping record (ad services are not rebuilt).
package com.tencent.tads.report;

import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.TadConfig;

public class PingEvent {
    public String url;
    public String body;
    public String oid;
    public boolean useGzip;
    public boolean isInner;
    public int failedCount;

    public PingEvent(String url) {
        this.url = url;
    }

    private static PingEvent of(String url, String oid) {
        PingEvent event = new PingEvent(url);
        event.oid = oid;
        event.isInner = true;
        return event;
    }

    public static PingEvent fromOrderExp(TadOrder order, boolean isExp) {
        return of(TadConfig.getInstance().getExposureUrl(), order.oid);
    }

    public static PingEvent fromEmptyExp(TadEmptyItem item, boolean isExp) {
        return of(TadConfig.getInstance().getExposureUrl(), item.oid);
    }

    public static PingEvent fromOrderClk(TadOrder order) {
        return of(TadConfig.getInstance().getClickUrl(), order.oid);
    }

    public static PingEvent fromOrderMindClk(TadOrder order, String url) {
        return of(url, order.oid);
    }

    public static String createVideoPlayParams(TadOrder order) {
        return "oid=" + order.oid;
    }

    /** Form stored while a ping waits to be resent. */
    public String toPersistence() {
        return url + "\n" + (oid == null ? "" : oid) + "\n" + (body == null ? "" : body);
    }

    public static PingEvent fromString(String text) {
        String[] parts = text.split("\n", -1);
        PingEvent event = new PingEvent(parts[0]);
        event.oid = parts.length > 1 ? parts[1] : null;
        event.body = parts.length > 2 && parts[2].length() > 0 ? parts[2] : null;
        return event;
    }
}
