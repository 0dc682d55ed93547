/*
 * Caches splash-ad settings in the private "SPLASH_AD_MANAGER" preferences: first play date,
 * device level, splash-closed flag, play round and a Base64-encoded splash cache blob. The
 * constructor, run through getInstance, snapshots all stored entries into allMap, and the readers
 * look only at that snapshot. Values written later by the put methods are therefore not seen by
 * getSystemDeviceLevel, isSplashClose or readTadCacheSplashByte until a new instance is built
 * after reset. First play date and round are also held in fields, so their setters change what
 * their getters return.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;

import java.util.Map;

public class SplashSharedPreferencesUtil {

	private static final String TAG = "SplashSharedPreferencesUtil";

	private static SplashSharedPreferencesUtil instance;
	private static SharedPreferences sSp;
	private static Map<String, ?> allMap;

	private int mSplashRound = -1;
	private String mFirstPlayDate;

	private static final String SP_NAME = "SPLASH_AD_MANAGER";
	private static final String SP_KEY_FIRST_PLAY_DATE = "first_play_date";
	private static final String SP_KEY_DEVICE_LEVEL = "device_level";
	private static final String SP_KEY_IS_SPLASH_CLOSE = "is_splash_close";
	private static final String SP_KEY_TAD_CACHE_SPLASH = "tad_cache_splash";
	private static final String SP_KEY_SPLASH_ROUND = "splash_round";

	/**
	 * Double-checked lazy creation; only the Context of the call that builds the instance decides
	 * which preferences are loaded.
	 */
	public static SplashSharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (SplashSharedPreferencesUtil.class) {
				if (instance == null) {
					instance = new SplashSharedPreferencesUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A null Context leaves the static sSp and allMap as they were; for the first instance they
	 * stay null, so readers return defaults and writers do nothing.
	 */
	private SplashSharedPreferencesUtil(Context context) {
		if (context != null) {
			sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if (sSp != null) {
				allMap = sSp.getAll();
			}
		}
	}

	/**
	 * Clears only the singleton reference; the static sSp and allMap keep their values until
	 * getInstance builds a new instance from a non-null Context.
	 */
	public void reset() {
		instance = null;
	}

	public String getFirstPlayDate() {
		if (mFirstPlayDate == null && allMap != null) {
			Object obj = allMap.get(SP_KEY_FIRST_PLAY_DATE);
			if (obj instanceof String) {
				mFirstPlayDate = (String) obj;
			}
		}
		return mFirstPlayDate;
	}

	public int getSystemDeviceLevel() {
		if (allMap != null) {
			Object obj = allMap.get(SP_KEY_DEVICE_LEVEL);
			if (obj instanceof Integer) {
				return ((Integer) obj).intValue();
			}
		}
		return 0;
	}

	/**
	 * A stored Boolean wins; a missing or non-Boolean entry, or no snapshot at all, defers to
	 * AdCoreConfig.
	 */
	public boolean isSplashClose() {
		boolean isClose = false;

		if (allMap != null) {
			Object obj = allMap.get(SP_KEY_IS_SPLASH_CLOSE);
			if (obj instanceof Boolean) {
				isClose = ((Boolean) obj).booleanValue();
			} else {
				isClose = AdCoreConfig.getInstance().isSplashClose();
			}
		} else {
			isClose = AdCoreConfig.getInstance().isSplashClose();
		}
		return isClose;
	}

	public void putFirstPlayDate(String date) {
		mFirstPlayDate = date;
		if (sSp != null) {
			// apply() exists from API 9 and writes asynchronously; older devices use the blocking
			// commit().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sSp.edit().putString(SP_KEY_FIRST_PLAY_DATE, mFirstPlayDate).apply();
			} else {
				sSp.edit().putString(SP_KEY_FIRST_PLAY_DATE, mFirstPlayDate).commit();
			}
		}
	}

	public void putSystemDeviceLevel(int level) {
		if (sSp != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sSp.edit().putInt(SP_KEY_DEVICE_LEVEL, level).apply();
			} else {
				sSp.edit().putInt(SP_KEY_DEVICE_LEVEL, level).commit();
			}
		}
	}

	public void putIsSplashClose(boolean isClose) {
		if (sSp != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sSp.edit().putBoolean(SP_KEY_IS_SPLASH_CLOSE, isClose).apply();
			} else {
				sSp.edit().putBoolean(SP_KEY_IS_SPLASH_CLOSE, isClose).commit();
			}
		}
	}

	public void putSplashRound(int round) {
		mSplashRound = round;
		if (sSp != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sSp.edit().putInt(SP_KEY_SPLASH_ROUND, mSplashRound).apply();
			} else {
				sSp.edit().putInt(SP_KEY_SPLASH_ROUND, mSplashRound).commit();
			}
		}
	}

	public byte[] readTadCacheSplashByte() {
		byte[] ret = null;
		if (allMap != null) {
			Object obj = allMap.get(SP_KEY_TAD_CACHE_SPLASH);
			if (obj != null) {
				String str = String.valueOf(obj);
				if (str != null && !"".equals(str)) {
					// Reverses writeTadCacheSplash, turning the stored Base64 text back into the
					// original bytes.
					ret = Base64.decode(str, Base64.DEFAULT);
				} else {
					SLog.d(TAG, "readTadCacheSplashByte, str is null or empty.");
				}
			} else {
				SLog.d(TAG, "readTadCacheSplashByte, obj == null.");
			}
		} else {
			SLog.d(TAG, "readTadCacheSplashByte, allMap == null.");
		}
		return ret;
	}

	public void writeTadCacheSplash(byte[] splashData) {
		if (splashData != null && sSp != null) {
			SharedPreferences.Editor editor = sSp.edit();
			String data = Base64.encodeToString(splashData, Base64.DEFAULT);
			editor.putString(SP_KEY_TAD_CACHE_SPLASH, data);
			// commit() makes this write finish before returning.
			editor.commit();
		}
	}

	/**
	 * Resolved once, then cached in the field. A missing "splash_round" key makes String.valueOf
	 * yield "null", Integer.valueOf throws, and a random round in 0..9999 is used; for example,
	 * Math.random() = 0.12345 gives 1234. That random value is not persisted here.
	 */
	public int readSplashRound() {
		if (mSplashRound < 0) {
			if (allMap == null) {
				mSplashRound = (int) (Math.random() * 10000);
				SLog.d(TAG, "readSplashRound, allMap == null");
			} else {
				String str = String.valueOf(allMap.get(SP_KEY_SPLASH_ROUND));
				try {
					mSplashRound = Integer.valueOf(str);
				} catch (Exception e) {
					mSplashRound = (int) (Math.random() * 10000);
					SLog.e(TAG, "readSplashRound, exception: ", e);
				}
			}

			SLog.d(TAG, "readSplashRound, splashRound: " + mSplashRound);
		}
		return mSplashRound;
	}
}
