/*
 * Keeps an access token, its expiry time and a page-number refresh time in the private "Music"
 * shared-preferences file through static helpers. The preferences object is fetched from the first
 * context passed in and cached for every later call. Writes use apply(), so they are queued to
 * disk without blocking the caller.
 */
package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

	private static final String PREF_FILE_NAME = "Music";
	private static final String PREF_KEY_ACCESS_TOKEN = "headlines_token";
	private static final String PREF_KEY_ACCESS_TOKEN_EXPIRE = "headlines_token_expire";

	private static final String PREF_KEY_PAGE_NUM_REFRESH_TIME = "page_num_refresh_time";

	/**
	 * Set on the first getPref call and kept for the life of the process; later context arguments
	 * are not used to look it up.
	 */
	private static SharedPreferences sPref;

	private static SharedPreferences getPref(Context context) {
		if (sPref == null) {
			sPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		}
		return sPref;
	}

	private static void saveString(Context context, String prefKey, String data) {
		getPref(context).edit().putString(prefKey, data).apply();
	}

	private static String getString(Context context, String prefKey, String defaultValue) {
		return getPref(context).getString(prefKey, defaultValue);
	}

	private static void saveLong(Context context, String prefKey, long data) {
		getPref(context).edit().putLong(prefKey, data).apply();
	}

	private static long getLong(Context context, String prefKey, long defaultValue) {
		return getPref(context).getLong(prefKey, defaultValue);
	}

	public static void saveAccessToken(Context context, String token) {
		saveString(context, PREF_KEY_ACCESS_TOKEN, token);
	}

	public static String getAccessToken(Context context) {
		// An empty string when no token has been saved.
		return getString(context, PREF_KEY_ACCESS_TOKEN, "");
	}

	public static void saveAccessTokenExpiredTime(Context context, long expiredTime) {
		saveLong(context, PREF_KEY_ACCESS_TOKEN_EXPIRE, expiredTime);
	}

	public static long getAccessTokenExpiredTime(Context context) {
		// With nothing saved, the expiry reads as the current time, so a token never stored counts
		// as due now.
		return getLong(context, PREF_KEY_ACCESS_TOKEN_EXPIRE, System.currentTimeMillis());
	}

	public static void setPageNumRefreshTime(Context context, long time) {
		saveLong(context, PREF_KEY_PAGE_NUM_REFRESH_TIME, time);
	}

	public static long getPageNumRefreshTime(Context context) {
		// 0 when never set.
		return getLong(context, PREF_KEY_PAGE_NUM_REFRESH_TIME, 0);
	}

}
