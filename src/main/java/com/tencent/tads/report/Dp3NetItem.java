/*
 * Holds a network report entry made of ns, src and t strings and turns it into JSON.
 */
package com.tencent.tads.report;

import org.json.JSONObject;

public class Dp3NetItem {

    private String   ns;
    private String   src;
    private String   t;

    public String getNs() {
        return ns;
    }

    public String getSrc() {
        return src;
    }

    public String getT() {
        return t;
    }

    public boolean merge(Dp3NetItem another) {
        // Merges only when both ns values are equal and this one is non-null. In that case src and
        // t are appended after commas and true is returned. Otherwise nothing changes and false is
        // returned.
        if (another != null && ns != null && ns.equals(another.ns)) {
            src += ("," + another.src);
            t += ("," + another.t);
            return true;
        }
        return false;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setT(String t) {
        this.t = t;
    }

    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("ns", this.ns);
            info.put("src", this.src);
            info.put("t", this.t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
