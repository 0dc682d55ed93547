/*
 * Serializable holder for an order-creation response string, its LocalOrderInfo, and a flag that
 * isPackageInfoOutOfDate reports.
 */
package com.obtatec.music.vip;

import java.io.Serializable;

public class VipCreateOrderInfo implements Serializable {

	private String createOrderResponce;
	private LocalOrderInfo orderInfo;
	private boolean isNeedRefresh;
	
	public VipCreateOrderInfo(String createOrderResponce, LocalOrderInfo orderInfo, boolean isNeedRefresh) {
		super();
		this.createOrderResponce = createOrderResponce;
		this.orderInfo = orderInfo;
		this.isNeedRefresh = isNeedRefresh;
	}

	public String getCreateOrderResponce() {
		return createOrderResponce;
	}

	public LocalOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public boolean isPackageInfoOutOfDate() {
		return isNeedRefresh;
	}
}
