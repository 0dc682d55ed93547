/*
 * Holds one fill-report record for an ad load and turns it into JSON. A record is built from an
 * order, an empty item, an ad type and channel, or raw ids, with numbers and the error code stored
 * as strings. compareTo orders records by lid, rid, oid, ch, seq and ec. merge appends another
 * record's per-ad fields after commas and keeps this record's lid and rid.
 */
package com.tencent.tads.report;

import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;

import org.json.JSONObject;

public class Dp3FillItem implements Comparable<Dp3FillItem> {

    public String   oid;
    public String   cid;
    public String   lid;
    public String   rid;
    public String   ch;
    public String   adtype;
    /**
     * These defaults remain when the no-arg, type-and-channel or raw-id constructor is used, or
     * when a null order or empty item is given.
     */
    public String   index = "1";
    public String   seq = "1";
    public String   ec;

    protected Dp3FillItem() {
    }

    public Dp3FillItem(TadOrder order, int error) {
        if (order != null) {
            this.ch = order.channel;
            this.oid = order.oid;
            this.cid = order.cid;
            this.lid = order.loadId;
            this.rid = order.requestId;
            this.seq = String.valueOf(order.seq);
            this.index = String.valueOf(order.index);
            // The numeric loid is mapped to a type string by TadUtil. With a null order, only ec
            // is set, and every other field keeps its default.
            this.adtype = TadUtil.getAdTypeStrByID(order.loid);
        }
        this.ec = String.valueOf(error);
    }

    public Dp3FillItem(String adtype, String channel) {
        this.adtype = adtype;
        this.ch = channel;
    }

    public Dp3FillItem(TadEmptyItem info, int error) {
        if (info != null) {
            this.ch = info.channel;
            this.oid = info.oid;
            // cid is set to an empty string rather than left null, so toString and merge show it
            // as empty instead of "null".
            this.cid = "";
            this.lid = info.loadId;
            this.rid = info.requestId;
            this.seq = String.valueOf(info.seq);
            this.index = String.valueOf(info.index);
            this.adtype = TadUtil.getAdTypeStrByID(info.loid);
        }
        this.ec = String.valueOf(error);
    }

    public Dp3FillItem(int adtype, String ch, String oid, String cid, String lid, String rid, int error) {
        this.ch = ch;
        this.oid = oid;
        this.cid = cid;
        this.lid = lid;
        this.rid = rid;
        this.ec = String.valueOf(error);
        this.adtype = TadUtil.getAdTypeStrByID(adtype);
    }

    @Override
    public int compareTo(Dp3FillItem another) {
        // A null argument or a null lid on this record makes this record sort first. A null lid on
        // the other record then makes this one sort after it. rid, ch, seq and ec use the same
        // null rule before their string comparison. Example: lids "a" and "b" give a negative
        // result without looking at rid.
        if (another == null || this.lid == null) {
            return -1;
        }
        if (another.lid == null && this.lid != null) {
            return 1;
        }
        int flag;
        flag = this.lid.compareTo(another.lid);
        if (flag != 0) {
            return flag;
        }
        if (this.rid == null) {
            return -1;
        } else {
            if (another.rid == null && this.rid != null) {
                return 1;
            }
            flag = this.rid.compareTo(another.rid);
            if (flag != 0) {
                return flag;
            }
            flag = this.oid.compareTo(another.oid);
            if (flag != 0) {
                return flag;
            }

            if (this.ch == null) {
                return -1;
            } else {
                if (another.ch == null && this.ch != null) {
                    return 1;
                }
                flag = this.ch.compareTo(another.ch);
                if (flag != 0) {
                    return flag;
                }

                if (this.seq == null) {
                    return -1;
                } else {
                    if (another.seq == null && this.seq != null) {
                        return 1;
                    }
                    flag = this.seq.compareTo(another.seq);
                    if (flag != 0) {
                        return flag;
                    }

                    if (this.ec == null) {
                        return -1;
                    } else {
                        if (another.ec == null && this.ec != null) {
                            return 1;
                        }
                        flag = this.ec.compareTo(another.ec);
                        if (flag != 0) {
                            return flag;
                        }
                    }
                }
            }
        }
        // Reached only when every compared field is equal, so flag is 0 here.
        return flag;
    }

    public String getAdtype() {
        return this.adtype;
    }

    public void merge(Dp3FillItem item) {
        if (item == null) {
            return;
        }
        // Example: oid "1" merged with oid "2" becomes "1,2". A null field on either side appears
        // as the text "null" in the joined result.
        this.oid += "," + item.oid;
        this.ch += "," + item.ch;
        this.cid += "," + item.cid;
        this.ec += "," + item.ec;
        this.adtype += "," + item.adtype;
        this.index += "," + item.index;
        this.seq += "," + item.seq;
    }

    public JSONObject toJson() {
        JSONObject item;
        try {
            item = new JSONObject();
            item.put("adtype", this.adtype);
            item.put("ch", this.ch);
            item.put("oid", this.oid);
            item.put("cid", this.cid);
            item.put("lid", this.lid);
            item.put("rid", this.rid);
            item.put("index", this.index);
            item.put("seq", this.seq);
            item.put("ec", this.ec);
        } catch (Throwable e1) {
            // If any put throws, null is returned instead of a partly filled object, so callers
            // must handle a null result.
            item = null;
        }
        return item;
    }

    @Override
    public String toString() {
        // Seven fields are each followed by a comma, including the last; index and seq are left
        // out.
        StringBuilder info = new StringBuilder();
        info.append(this.oid).append(",");
        info.append(this.cid).append(",");
        info.append(this.lid).append(",");
        info.append(this.rid).append(",");
        info.append(this.ch).append(",");
        info.append(this.adtype).append(",");
        info.append(this.ec).append(",");
        return info.toString();
    }
}
