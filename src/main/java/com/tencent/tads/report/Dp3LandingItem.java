/*
 * Holds an ad's landing-page load and stay durations as strings. An item can be copied, combined
 * with another item's values after commas, and turned into JSON.
 */
package com.tencent.tads.report;

import org.json.JSONObject;

public class Dp3LandingItem {

    public String   oid;
    public String    lpLoadDuration;// 落地页加载时长
    public String    lpStayDuration;// 落地页停留时长

    public Dp3LandingItem(String oid, String lpLoadDuration, String lpStayDuration) {
        super();
        this.oid = oid;
        this.lpLoadDuration = lpLoadDuration;
        this.lpStayDuration = lpStayDuration;
    }

    /**
     * Copies the three field references from item; a null item throws NullPointerException.
     */
    public Dp3LandingItem(Dp3LandingItem item) {
        super();
        this.oid = item.oid;
        this.lpLoadDuration = item.lpLoadDuration;
        this.lpStayDuration = item.lpStayDuration;
    }

    public void merge(Dp3LandingItem item) {
        if (item == null) {
            return;
        }
        // Example: oids "1" and "2" with load durations "300" and "500" become "1,2" and
        // "300,500". The three fields keep matching positions.
        this.oid += "," + item.oid;
        this.lpLoadDuration += ("," + item.lpLoadDuration);
        this.lpStayDuration += ("," + item.lpStayDuration);
    }

    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("oid", this.oid);
            info.put("lpLoadDuration", this.lpLoadDuration);
            info.put("lpStayDuration", this.lpStayDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

}
