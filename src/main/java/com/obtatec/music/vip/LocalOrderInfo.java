/*
 * Holds one order record read by Gson, with @SerializedName mapping JSON keys such as "_nid" and
 * "out_order_no" onto fields. Only getters are exposed, so values are set by deserialization, and
 * Serializable lets the record be passed as a single object.
 */
package com.obtatec.music.vip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalOrderInfo implements Serializable {
    
    @SerializedName("_nid")
    private String nid;//支付会话ID
    
    @SerializedName("wid")
    private String wid;//支付方式
    
    @SerializedName("out_order_no")
    private String outOrderNo;//订单号
    
    @SerializedName("submit_time")
    private String submitTime;//购买时间
    
    public String getNid() {
        return nid;
    }

    public String getWid() {
        return wid;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public String getSubmitTime() {
        return submitTime;
    }

}
