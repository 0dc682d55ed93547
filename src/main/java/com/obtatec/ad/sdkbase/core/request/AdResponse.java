/*
 * Parses the ad server's JSON reply into an AdResponse. Top-level keys set the request id, error
 * code, cache lifetime and the per-view and per-day limits. Several switches go into shared
 * preferences through one editor, which is committed before any ad is read. When the error code is
 * 0, parserAd turns each object in "adms" into an AbsAd.Ad with its size, timeouts, creative
 * content, tracker lists and optional extras. Missing required keys throw out of getBeanFromJson;
 * optional keys fall back to defaults.
 */
package com.obtatec.ad.sdkbase.core.request;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.ModelUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
	private static final String NO_AD_DAY_DAYS = "no_ad_day_days";
	private static final String DOWNLOAD_FIRM_CONFIRM = "dwlconfirm";
	private static final String IS_REPORT_CRASH_LOG = "is_report_crash_log_swith";
	private static final String DEX_UPDATE_SWICH = "dex_update_swich";
	private static final String SILENT_INSTALL = "silent_install";
	private static final String IS_NEW_USER = "is_new_user";
	private static final String FIRST_REQUEST_AD_TIME = "first_request_ad_time";
	/**
	 * 请求id
	 */
	public String mRequestId;
	/**
	 * 错误码，0 时解析广告数据
	 */
	public int mErrorCode;
	/**
	 * 缓存的过期时间
	 */
	public long mExpirationTime = Config.sExpirationTime;
	/**
	 * Holds the parsed ads; it is always non-null after getBeanFromJson and is empty when the
	 * error code is not 0.
	 */
	public List<AbsAd.Ad> mAdms;
	/**
	 * 同一视图请求广告的间隔 , single is millisecond
	 */
	public long mGetAdInSameViewInterval = 60000;
	/**
	 * 1天触发展现的最大次数
	 */
	public int mShowAdTimesOneDay = -1;
	/**
	 * 下一次展现的间隔时间
	 */
	public int mshowAdInterval;
	/**
	 * 同一视图能获取广告的次数
	 */
	public int mGetAdInSameViewTimes = 3;
	public AbsAd.Ad.AdTrackerTime adTrackerTime;

	/**
	 * Synchronized on the class, so concurrent parses cannot interleave their shared-preference
	 * writes. It throws RuntimeException on a null or empty string, and JSONException when
	 * "request_id", "error_code", "expiration_time" or "get_ad_in_same_view_interval" is missing.
	 */
	public static synchronized AdResponse getBeanFromJson(final String json)
			throws JSONException {
		if (TextUtils.isEmpty(json)) {
			throw new RuntimeException("json为空！");
		}

		AdResponse bean = new AdResponse();
		JSONObject jObject = new JSONObject(json);
		bean.mRequestId = jObject.getString("request_id");
		bean.mErrorCode = jObject.getInt("error_code");
		// The server sends seconds, stored here as milliseconds, e.g. 300 becomes 300000. A value
		// of 0 or less keeps the Config default.
		final long expirationTime = jObject.getLong("expiration_time");
		if (expirationTime > 0) {
			bean.mExpirationTime = expirationTime * 1000;
		}
		long getAdInSameViewInterval = jObject
				.getLong("get_ad_in_same_view_interval");
		if (getAdInSameViewInterval > 0) {
			bean.mGetAdInSameViewInterval = getAdInSameViewInterval * 1000;
		}
		// optInt returns 0 for an absent key, so these three fields become 0 rather than keeping
		// their initial values of 3 and -1.
		bean.mGetAdInSameViewTimes = jObject
				.optInt("get_ad_in_same_view_times");
		bean.mShowAdTimesOneDay = jObject.optInt("show_ad_times_one_day");
		bean.mshowAdInterval = jObject.optInt("show_ad_interval");
		// All preference writes share this editor and are committed together before the ads are
		// parsed. A later exception in parserAd therefore does not undo them.
		final SharedPreferences.Editor edit = UIUtils.getSp().edit();
		setSwichSp(jObject, edit);
		setNewUserSp(jObject, edit);
		setCrashSp(jObject, edit);
		setSilentInstallSp(jObject, edit);
		setDownloadFirmSp(jObject, edit);
		// The logo switch is read once from the top level and copied onto every parsed ad.
		int logoSwitch = setLogoSwichSp(jObject);
		edit.commit();
		bean.mAdms = new ArrayList<AbsAd.Ad>();
		if (bean.mErrorCode == 0) {
			// getJSONArray throws when "adms" is absent, so a reply with error code 0 must carry
			// the array. Entries that are not JSON objects are skipped.
			JSONArray adms = jObject.getJSONArray("adms");

			if (adms != null) {

				int descrNum = adms.length();
				AbsAd.Ad adm = null;
				if (adms.length() > 0) {
					for (int i = 0; i < descrNum; i++) {
						JSONObject jAds = adms.optJSONObject(i);
						if (jAds != null) {
							adm = parserAd(jAds, bean);
							adm.mLogoSwitch = logoSwitch;
							bean.mAdms.add(adm);
						}
					}
				}
			}
		}
		return bean;
	}

	/**
	 * Despite the name, this writes nothing to preferences. It returns "lg_swh", or 1 when the key
	 * is missing or not an int.
	 */
	private static int setLogoSwichSp(JSONObject jObject) {
		int logoSwitch = 1;
		try {
			logoSwitch = jObject.getInt("lg_swh");
		} catch (Exception e) {
			AdLogUtils.w("无 logo_swich 字段返回");
		}
		return logoSwitch;
	}

	private static void setDownloadFirmSp(final JSONObject jObject,
			final SharedPreferences.Editor edit) {
		try {
			// The flag is stored as true only for the value 1. If the key is missing, getInt
			// throws and the stored value stays untouched.
			edit.putBoolean(DOWNLOAD_FIRM_CONFIRM,
					jObject.getInt("dwlconfirm") == 1 ? true : false);
		} catch (final Exception e) {
		}
	}

	private static void setSilentInstallSp(JSONObject jObject,
			final SharedPreferences.Editor edit) {
		try {
			int silent_install_i = jObject.optInt(SILENT_INSTALL);
			edit.putInt(SILENT_INSTALL, silent_install_i);
		} catch (final Exception e) {
		}
	}

	private static void setCrashSp(final JSONObject jObject, final SharedPreferences.Editor edit) {
		try {
			final int jsonInt = jObject.getInt("brkdwn");
			edit.putInt(IS_REPORT_CRASH_LOG, jsonInt);
		} catch (final Exception e) {
		}
	}

	/**
	 * Only when the stored new-user flag is 1 and "no_ad_days" is positive does it save the day
	 * count and the current time as the start of that period. It then writes IS_NEW_USER as 0 on
	 * either branch.
	 */
	private static void setNewUserSp(final JSONObject jObject, final SharedPreferences.Editor edit) {
		try {
			AdLogUtils.i("ad_net:getIsNewUser:" + UIUtils.getIsNewUser());
			if (UIUtils.getIsNewUser() == 1) {
				final int remoteDay = jObject.optInt("no_ad_days");
				if (remoteDay > 0) {
					AdLogUtils.i("ad_net:NO_AD_DAY_DAYS:" + remoteDay);
					edit.putInt(NO_AD_DAY_DAYS, remoteDay);
					edit.putLong(FIRST_REQUEST_AD_TIME,
							System.currentTimeMillis());
				}
			}
			edit.putInt(IS_NEW_USER, 0);
		} catch (final Exception e) {
		}
	}

	private static void setSwichSp(final JSONObject jObject, final SharedPreferences.Editor edit) {
		try {

			edit.putBoolean(DEX_UPDATE_SWICH,
					jObject.optInt("swich") == 1 ? true : false);
		} catch (final Exception e) {
		}
	}

	/**
	 * Missing optional keys become 0 or "" through opt*. "bundle" is read with getString, so an ad
	 * without it aborts the whole response parse.
	 */
	private static AbsAd.Ad parserAd(final JSONObject jAd, AdResponse response)
			throws JSONException {

		AbsAd.Ad ad = new AbsAd.Ad();
		ad.mAdSlotId = jAd.optString("adslot_id");
		ad.setAdType(jAd.optInt("ad_type"));
		ad.setInteractionType(jAd.optInt("interaction_type"));
		ad.mAdWidth = jAd.optInt("w");
		ad.mAdHeight = jAd.optInt("h");
		ad.mLogSource = jAd.optInt("lg");
		ad.mLogoUrl = jAd.optString("lgsrc");
		ad.setRequestTimeout(jAd.optDouble("rqto"));
		ad.setRenderTimeout(jAd.optInt("rdto"));
		ad.setClickTackerSubmmitOpportunity(jAd.optInt("ctop"));

		ad.mCreativeType = jAd.optInt("creative_type");
		// Only types 2, 3 and 5 carry creative content. For type 3, mMix stays null when "mix" is
		// absent, while type 5 always gets an mNativ object, empty if "nativ" is absent.
		switch (ad.mCreativeType) {
		case 2:// 单图
			ad.mImgurl = jAd.optString("imgurl");
			break;
		case 3:// Mix
			final JSONObject mix = jAd.optJSONObject("mix");
			if (mix != null) {
				ad.mMix = new AbsAd.Ad.Mix();
				ad.mMix.title = mix.optString("title");
				ad.mMix.subTitle = mix.optString("sub_title");
				ad.mMix.imgurl = mix.optString("imgurl");
				ad.mMix.acimgurl = mix.optString("acimgurl");
				ad.mMix.bgColor = mix.optString("bg_color");
				ad.mMix.textColor = mix.optString("text_color");
			}
			break;
		case 5:
			final JSONObject nativ = jAd.optJSONObject("nativ");
			ad.mNativ = new AbsAd.Ad.Nativ();
			if (nativ != null) {
				ad.mNativ.type = nativ.optInt("type");
				ad.mNativ.title = nativ.optString("title");
				ad.mNativ.subTitle = nativ.optString("sub_title");
				ad.mNativ.imgurl = add2List(nativ, "imgurl");
				ad.mNativ.source = nativ.optString("source");
				ad.mNativ.imgmd5 = add2List(nativ, "imgmd5");
			}
			break;

		default:
			break;
		}
		ad.mAdCp = jAd.optInt("ad_cp");
		ad.mAdTime = add2AdTime(jAd.optJSONObject("ad_time"));
		ad.mClickUrl = jAd.optString("clkurl");
		// Each tracker list is stored under a fixed integer key, e.g. "clktrackers" under 1 and
		// "dwnltrackers_4g" under 16. A key whose array is absent maps to null.
		ad.mTrackerGroup = new SparseArray<String[]>();
		ad.mTrackerGroup.put(0, add2List(jAd, "imptrackers"));
		ad.mTrackerGroup.put(1, add2List(jAd, "clktrackers"));
		ad.mDownloadPckName = jAd.getString("bundle");
		ad.mTrackerGroup.put(2, add2List(jAd, "dwnlst"));
		ad.mTrackerGroup.put(8, add2List(jAd, "dwnlst_4g"));
		ad.mTrackerGroup.put(9, add2List(jAd, "dwnlst_order"));
		ad.mTrackerGroup.put(3, add2List(jAd, "dwnltrackers"));
		ad.mTrackerGroup.put(16, add2List(jAd, "dwnltrackers_4g"));
		ad.mTrackerGroup.put(17, add2List(jAd, "dwnltrackers_order"));
		ad.mTrackerGroup.put(4, add2List(jAd, "intltrackers"));
		ad.mTrackerGroup.put(5, add2List(jAd, "actvtrackers"));
		ad.mTrackerGroup.put(7, add2List(jAd, "launchtrackers"));
		setGameStoreExtra(jAd, ad);
		// getBoolean throws for a missing or non-boolean value, which is treated as false.
		try {
			ad.mIsPush = jAd.getBoolean("ispush");
		} catch (Exception e) {
			ad.mIsPush = false;
		}
		// This must run after mAdCp, mAdTime and mClickUrl are set, because it copies them along
		// with the response's request id and expiration time.
		setKeyGuardData(response, ad);
		ad.mDeepLink = jAd.optString("deep_link");
		ad.mH5Url = jAd.optString("h5_url");
		return ad;
	}

	// 仅锁屏应用需要的附加数据
	private static void setKeyGuardData(AdResponse response, AbsAd.Ad ad) {
		if ("com.amigo.keyguard".equals(Config.APP_PACKAGE_NAME)) {
			ad.mKeyGuard = new AbsAd.Ad.KeyGuard();
			ad.mKeyGuard.tid = response.mRequestId;
			ad.mKeyGuard.adCp = ad.mAdCp;
			ad.mKeyGuard.adExpire = response.mExpirationTime;
			ad.mKeyGuard.clickUrl = ad.mClickUrl;
			// Without an "ad_time" object, mAdTime is null and the delay defaults to 0.
			ad.mKeyGuard.delay = ad.mAdTime == null ? 0 : ad.mAdTime.delay;
		}
	}

	/**
	 * When "game_store_extra" is present, its name and download URL are also pushed into the ad's
	 * app name and download URL.
	 */
	private static void setGameStoreExtra(final JSONObject jAd, final AbsAd.Ad ad) {
		final JSONObject gameStoreExtra = jAd.optJSONObject("game_store_extra");
		if (gameStoreExtra != null) {
			ad.mGameStoreExtra = new AbsAd.Ad.GameStoreExtra();
			ad.mGameStoreExtra.id = gameStoreExtra.optInt("id");
			ad.mGameStoreExtra.appId = gameStoreExtra.optString("app_id");
			ad.mGameStoreExtra.name = gameStoreExtra.optString("name");
			ad.setAppName(ad.mGameStoreExtra.name);
			ad.mGameStoreExtra.bundle = gameStoreExtra.optString("bundle");
			ad.mGameStoreExtra.slogan = gameStoreExtra.optString("slogan");
			ad.mGameStoreExtra.desc = gameStoreExtra.optString("desc");
			ad.mGameStoreExtra.size = gameStoreExtra.optString("size");
			ad.mGameStoreExtra.category = gameStoreExtra
					.optString("category");
			ad.mGameStoreExtra.categoryName = gameStoreExtra
					.optString("category_name");
			ad.mGameStoreExtra.score = gameStoreExtra.optInt("score");
			ad.mGameStoreExtra.dwnlCnt = gameStoreExtra.optString("dwnl_cnt");
			ad.mGameStoreExtra.keywords = gameStoreExtra
					.optString("keywords");
			ad.mGameStoreExtra.iconUrl = gameStoreExtra.optString("icon_url");
			ad.mGameStoreExtra.deepLink = gameStoreExtra.optString("deep_link");
			ad.mGameStoreExtra.dwnlUrl = gameStoreExtra.optString("dwnl_url");
			ad.setDownloadUrl(ad.mGameStoreExtra.dwnlUrl);
			ad.mGameStoreExtra.subCategory = gameStoreExtra
					.optString("sub_category");
			ad.mGameStoreExtra.updateInfo = gameStoreExtra
					.optString("update_info");
			ad.mGameStoreExtra.version = gameStoreExtra.optString("version");
			ad.mGameStoreExtra.versionCode = gameStoreExtra
					.optInt("version_code");
			ad.mGameStoreExtra.md5 = gameStoreExtra.optString("md5");
			ad.mGameStoreExtra.source = ModelUtils.getSourceStr(ad).toString();
		}
	}

	/**
	 * Returns null when "ad_time" is absent. Otherwise missing fields are 0, except "skip", which
	 * defaults to 3.
	 */
	private static AbsAd.Ad.AdTrackerTime add2AdTime(final JSONObject jAdTime) {
		AbsAd.Ad.AdTrackerTime adtime;
		if (jAdTime == null) {
			adtime = null;
		} else {
			adtime = new AbsAd.Ad.AdTrackerTime();
			adtime.delay = jAdTime.optInt("delay");
			adtime.exposure = jAdTime.optInt("exposure");
			adtime.force = jAdTime.optInt("force");
			adtime.skip = jAdTime.optInt("skip", 3);
		}
		return adtime;
	}

	/**
	 * Returns null when the key is absent or not an array. A non-string element makes the cast
	 * throw, and the exception is caught. The partly filled array is then returned: ["a", 5] gives
	 * ["a", null].
	 */
	private static String[] add2List(final JSONObject jAd, final String arryKey) {
		String[] dispObjects = null;
		try {
			final JSONArray jsonArray = jAd.optJSONArray(arryKey);
			if (jsonArray != null) {
				final int descrNum = jsonArray.length();
				String descrip;
				dispObjects = new String[descrNum];
				for (int i = 0; i < descrNum; i++) {

					descrip = (String) jsonArray.opt(i);

					dispObjects[i] = descrip;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return dispObjects;
	}

}
