/*
 * Manages small preference flags: stored login data in one file, and the guide and red-point flags
 * in two others. isNeedLogin asks for a new login when no number is stored or when the stored
 * IMSIs no longer match the carrier's SIM cards now in the phone.
 */
package com.android.music.unicom;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.music.utils.TelephonyUtils;

import java.util.List;

public class SharedPreferenceUtils {
	
	private static final String SHOW_RED_POINT = "redpoint";
	private static final String APP_GUIDE = "app_guide";
	private static final String AUTO_LOGIN_FILE = "auto_login";
	private static final String AUTO_LOGIN_KEY = "auto_number";
	private static final String UNICOM_IMSI_FIRST_KEY = "imsi_1";
	private static final String UNICOM_IMSI_SECOND_KEY = "imsi_2";

	public SharedPreferenceUtils() {
		super();
	}
	
	public static boolean isNeedLogin(Context context) {
		SharedPreferences mSharedPref;
		mSharedPref =context.getSharedPreferences(AUTO_LOGIN_FILE, Context.MODE_PRIVATE);
		String mAutoNumber = mSharedPref.getString(AUTO_LOGIN_KEY, "");
		String imsi1 = mSharedPref.getString(UNICOM_IMSI_FIRST_KEY, "");
		String imsi2 = mSharedPref.getString(UNICOM_IMSI_SECOND_KEY, "");
		List<TelephonyUtils.MySimInfo> list = TelephonyUtils.getMySimInfoList(context, "unicom");
		// An empty stored number always requires login, whatever the SIM state.
		return mAutoNumber.isEmpty() || isNeedLoginCompare(list, imsi1, imsi2);
	}
			
	public static String getRestoreNumber(Context context) {
		SharedPreferences mSharedPref;
		mSharedPref =context.getSharedPreferences(AUTO_LOGIN_FILE, Context.MODE_PRIVATE);
		return mSharedPref.getString(AUTO_LOGIN_KEY, "");
	}
	
			
	/**
	 * A null list always requires login. With one card, exactly the first IMSI must be saved and
	 * must match it. With two cards, both IMSIs must be saved and must match as a pair in either
	 * order: saved A,B matches cards B,A. A list of zero or more than two cards returns false.
	 */
	private static boolean isNeedLoginCompare(List<TelephonyUtils.MySimInfo> list, String imsi1, String imsi2) {
		boolean result = false;
		if(list == null) {
			result = true;
		}else if(list.size() == 1) {
			if(!imsi1.isEmpty() && imsi2.isEmpty()) {
				if(!imsi1.equals(list.get(0).mImsi)) {
					result = true;
				}
			}else {
				result = true;
			}
		}else if(list.size() == 2) {
			if (!imsi1.isEmpty() && !imsi2.isEmpty()) {
				// 保存的两个IMSI与当前两张卡不一致时需要重新登录
				result = !((imsi1.equals(list.get(0).mImsi) && list.get(1).mImsi
						.equals(imsi2)) || (list.get(1).mImsi.equals(imsi1) && list.get(0).mImsi.equals(imsi2)));
			}else {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean showGuide(Context mContext) {
		SharedPreferences mSharedPref;
		mSharedPref =mContext.getSharedPreferences(APP_GUIDE, Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until setGuide stores false.
		return mSharedPref.getBoolean("show_guide", true);
	}
	
	public static void setGuide(Context mContext, boolean value) {
		SharedPreferences mSharedPref;
		mSharedPref =mContext.getSharedPreferences(APP_GUIDE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit =mSharedPref.edit();
		edit.putBoolean("show_guide", value);
		// commit writes synchronously, so the value is on disk when this returns.
		edit.commit();
	}
	
	public static void saveRedPoint(Context context, boolean show) {
		SharedPreferences mSharedPref;
		mSharedPref = context.getSharedPreferences(SHOW_RED_POINT, Context.MODE_PRIVATE);
		mSharedPref.edit().putBoolean(SHOW_RED_POINT, show).commit();
	}
	
	public static boolean showRedPoint(Context context) {
		SharedPreferences mSharedPref = context.getSharedPreferences(
				SHOW_RED_POINT, 0);
		return mSharedPref.getBoolean(SHOW_RED_POINT, false);
	}

}
