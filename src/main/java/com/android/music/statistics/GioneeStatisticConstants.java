/*
 * Groups the integer event IDs used for advertisement statistics: request counts split into all,
 * cached and online requests with matching success counts, display counts, click counts split
 * around a three-second mark, and clicks after jumping to the ad. Each ID is a plain int of the
 * kind postCoverEvent in this package records and later uploads as the event field.
 */
package com.android.music.statistics;

public class GioneeStatisticConstants {

	// 请求广告返回码
	public static final int EVENT_ID_AD_REQUEST_200_TOTAL = 100002; // 请求成功数
	public static final int EVENT_ID_AD_REQUEST_CACHE_200_TOTAL = 100004; // 使用缓存请求广告返回200的次数
	public static final int EVENT_ID_AD_REQUEST_ONLINE_200_TOTAL = 100006; // 直接在线请求广告返回200的次数

	public static final int EVENT_ID_AD_REQUEST_TOTAL = 100001; // 请求数
	public static final int EVENT_ID_AD_REQUEST_CACHE_TOTAL = 100003; // 缓存请求数
	public static final int EVENT_ID_AD_REQUEST_ONLINE_TOTAL = 100005; // 直接在线请求广告的次数

	// 广告信号上报
	public static final int EVENT_ID_AD_DISPLAY_TOTAL = 100007; // 曝光总数
	public static final int EVENT_ID_AD_DISPLAY_CACHE_TOTAL = 100008; // 缓存广告曝光总数
	public static final int EVENT_ID_AD_DISPLAY_ONLINE_TOTAL = 100009;// 在线广告曝光总数
	public static final int EVENT_ID_AD_DISPLAY_HIGHT_3S_TOTAL = 100010;// 有效曝光3s
	public static final int EVENT_ID_AD_CLICK_LOW_3S_TOTAL = 100011;
	public static final int EVENT_ID_AD_CLICK_TOTAL = 100012;
	public static final int EVENT_ID_AD_CLICK_HIGHT_EQUAL_3S_TOTAL = 100013; 

	// 跳转到广告后触发的信号
	public static final int EVENT_ID_AD_JUMP_CLICK_TOTAL = 100014;
	public static final int EVENT_ID_AD_JUMP_CLICK_LOW_3S_TOTAL = 100015;
	public static final int EVENT_ID_AD_JUMP_CLICK_HIGHT_EQUAL_3S_TOTAL = 100016;

}
