/*
 * Holds one fetched page of recommendation items, with a total and an update time; the board
 * screen treats a total of zero on a follow-up page as the end of the list.
 */
package com.android.music.recommend;

import java.util.ArrayList;

public class RecommendBean {
    /**
     * Starts empty rather than null, so callers can call size() on a bean whose list was never
     * set.
     */
    private ArrayList<RecommendItemBean> recommendItemBeanList = new ArrayList<RecommendItemBean>();
    private int total = 0;
    private String updateTime;
	public ArrayList<RecommendItemBean> getRecommendItemBeanList() {
		return recommendItemBeanList;
	}
	public void setRecommendItemBeanList(
			ArrayList<RecommendItemBean> recommendItemBeanList) {
		this.recommendItemBeanList = recommendItemBeanList;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
