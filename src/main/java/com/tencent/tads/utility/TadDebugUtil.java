/*
 * Holds a debug splash type in the private "ad_debug" preferences, opened from TadUtil.CONTEXT. If
 * CONTEXT was null when the class loaded, getSpSharedPreference retries opening it on each call.
 * The type is cached after a read, and -1 means unset or unreadable.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class TadDebugUtil {

	private static final String AD_DEBUG_FILE = "ad_debug";
	private static final String AD_SPLASH_TYPE = "ad_splash_type";
	private static SharedPreferences sSp;
	private static int mAdSplashType = -1;

	static {
		sSp = TadUtil.CONTEXT != null ? TadUtil.CONTEXT.getSharedPreferences(AD_DEBUG_FILE, Context.MODE_PRIVATE) : null;
	}

	public static SharedPreferences getSpSharedPreference() {
		if (null != sSp) {
			return sSp;
		} else {
			sSp = TadUtil.CONTEXT != null ? TadUtil.CONTEXT.getSharedPreferences(AD_DEBUG_FILE, Context.MODE_PRIVATE) : null;
			return sSp;
		}
	}

	/**
	 * A missing key keeps the cache at -1, so the preferences are queried again on the next call.
	 */
	public static int getAdSplashType() {
		if (mAdSplashType < 0) {
			SharedPreferences sp = getSpSharedPreference();
			if (null != sp) {
				mAdSplashType = sp.getInt(AD_SPLASH_TYPE, -1);
			}
		}
		return mAdSplashType;
	}

	public static void setAdSplashType(int value) {
		mAdSplashType = value;
		setValueToPrefrences(AD_SPLASH_TYPE, mAdSplashType);
	}

	private static void setValueToPrefrences(String keyName, int value) {
		SharedPreferences sp = getSpSharedPreference();
		if (null != sp) {
			sp.edit().putInt(keyName, value).commit();
		}
	}

}
