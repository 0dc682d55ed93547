/*
 * Gson-mapped order status reply: orderStatus and status drive VipCenterManager's polling, read
 * from the short JSON keys "os" and "s".
 */
package com.obtatec.music.vip;

import com.google.gson.annotations.SerializedName;

public class VipOrderStateBean {
	
	@SerializedName("os")
	private  int orderStatus;
	
	@SerializedName("s")
	private  int status;
	
	@SerializedName("wid")
	private  String wid;
	
	@SerializedName("_nid")
	private String nid;

	public int getOrderStatus() {
		return orderStatus;
	}
	
	public int getStatus() {
		return status;
	}

    public String getWid() {
        return wid;
    }

    public String getNid() {
        return nid;
    }
	
}
