/*
 * Works out a coarse label for the device's active network: WIFI, 2G, 3G, 4G or Unknown.
 * getCurrentNetworkType reads the active NetworkInfo from ConnectivityManager.
 * getNetworkNameByType turns its integer subtype into a text label. getNetworkGroup then combines
 * the type name and that label into one of the NET_GROUP_* values. The inputs and the result are
 * logged along the way. A null context, no active network or a null type name each give "Unknown".
 */
package com.obtatec.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class NetworkUtils {

	private static final String TAG = "NetworkUtils";
	/**
	 * getCurrentNetworkType only ever returns one of these NET_GROUP_* values; its "Unknown"
	 * literals equal NET_GROUP_UNKNOWN.
	 */
	public static final String NET_GROUP_WIFI = "WIFI";
	public static final String NET_GROUP_MOBILE_2G = "2G";
	public static final String NET_GROUP_MOBILE_3G = "3G";
	public static final String NET_GROUP_MOBILE_4G = "4G";
	public static final String NET_GROUP_UNKNOWN = "Unknown";

	/**
	 * getNetworkGroup compares against the labels returned here, so renaming a label changes the
	 * group it falls into. Any value with no case, such as TelephonyManager.NETWORK_TYPE_UNKNOWN,
	 * gives "Unknown".
	 */
	static String getNetworkNameByType(int networkType) {
		String networkName = "Unknown";

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkName = "HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkName = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkName = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkName = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkName = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkName = "EHRPD";
			break;
		default:
			networkName = "Unknown";
		}

		return networkName;
	}

	public static String getCurrentNetworkType(Context context) {
		String netWorkType = "Unknown";

		if (context != null) {
			NetworkInfo networkInfo = getActiveNetworkInfo(context);
			if (networkInfo != null) {
				// The subtype only matters for mobile type names; for "WIFI" getNetworkGroup
				// ignores the subtype label.
				String typeName = networkInfo.getTypeName();
				int subType = networkInfo.getSubtype();
				LogUtils.log(TAG, LogUtils.getThreadName() + "typeName: "
						+ typeName + ",subType :" + subType);
				// getNetworkGroup calls toLowerCase on the type name, so a null type name must not
				// reach it.
				if (typeName != null) {
					String subTypeName = getNetworkNameByType(subType);
					netWorkType = getNetworkGroup(typeName, subTypeName);
				}
			}
		}

		return netWorkType;
	}

	/**
	 * The caller must pass a non-null context. The result is null when no network is active, and
	 * getCurrentNetworkType checks for that.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取当前激活的网络连接信息
		return networkInfo;
	}

	/**
	 * A type name containing "mobile" in any case is grouped by its subtype label, so these literals must stay
	 * in step with getNetworkNameByType; for example "LTE" gives "4G". Any type name other than
	 * exactly "WIFI" stays "Unknown".
	 */
	static String getNetworkGroup(String typeName, String subTypeName) {
		String mainTypeName = "Unknown";

		LogUtils.log(TAG, LogUtils.getThreadName() + "In:typeName: " + typeName
				+ ",In:subTypeName: " + subTypeName);

		// Locale.ROOT keeps the lowercasing the same on every device locale, so "MOBILE" always
		// becomes "mobile". The mobile match ignores case, unlike the exact "WIFI" comparison
		// below.
		if (typeName.toLowerCase(Locale.ROOT).contains("mobile")) {
			// typeName为移动网络的类型：即2G、3G、4G等
			if (subTypeName.equals("CDMA") || subTypeName.equals("EDGE")
					|| subTypeName.equals("GPRS") || subTypeName.equals("1xRTT")
					|| subTypeName.equals("iDen")) {
				mainTypeName = NET_GROUP_MOBILE_2G;
			} else if (subTypeName.equals("UMTS") || subTypeName.equals("EVDO_0")
					|| subTypeName.equals("EVDO_A")
					|| subTypeName.equals("EVDO_B")
					|| subTypeName.equals("HSDPA")
					|| subTypeName.equals("HSUPA")
					|| subTypeName.equals("HSPA") || subTypeName.equals("EHRPD")
					|| subTypeName.equals("HSPAP")) {
				mainTypeName = NET_GROUP_MOBILE_3G;
			} else if (subTypeName.equals("LTE")) {
				mainTypeName = NET_GROUP_MOBILE_4G;
			} else if (subTypeName.equals("Unknown")) {
				mainTypeName = NET_GROUP_UNKNOWN;
			}
		} else if (typeName.equals("WIFI")) {
			mainTypeName = NET_GROUP_WIFI;
		}
		LogUtils.log(TAG, LogUtils.getThreadName() + "Out:mainTypeName:"
				+ mainTypeName);
		return mainTypeName;
	}
}
