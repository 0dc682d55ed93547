/*
 * Fetches the server's configuration and current time on a background thread and stores the
 * results in MusicPreference and in AppConfig. Callers enter through
 * updateConfigDailyIfNetworkAvailable, which hands a callback to NetworkGuard. When the network is
 * missing or mobile data is forbidden, that callback sets a flag so that
 * updateServerConfigIfNetworkBecomeAvailable can retry once later. Each update runs
 * requestServerConfigs and then storageTimes in the thread pool. Request and parse failures are
 * printed or logged and then dropped, and a server time of 0 marks a failed time request.
 */
package com.obtatec.music.config;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.network.NetException;
import com.android.music.network.service.BaseGetRequest;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.StringUtil;
import com.obtatec.music.network.NetworkActionCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用来管理服务器的配置信息、当前时间信息等
 */
public class ServerConfigManager {
	private static final String TAG = "ServerConfigManager";
	/**
	 * Records that an update was skipped because no usable network was available. It is volatile
	 * so that a write made on one thread is visible to whichever thread later checks it.
	 */
	private static volatile boolean sUpdateWhenNetworkEnabled = false;

	/**
	 * 在网络可用的情况下，如果之前因无网络未能更新，则更新一次服务器配置信息
	 */
	public static void updateServerConfigIfNetworkBecomeAvailable() {
		if (sUpdateWhenNetworkEnabled) {
			LogUtil.d(TAG, "updateServerConfigIfNetworkBecomeAvailable");
			// The flag is cleared before the update starts, so one skipped update causes at most
			// one retry no matter how often this method is called.
			sUpdateWhenNetworkEnabled = false;
			updateConfigDaily();
		}
	}

	/**
	 * 该函数用来在有网络才会执行的任务队列执行更新服务器配置的函数
	 */
	public static void updateConfigDailyIfNetworkAvailable() {
		// Both "enabled" callbacks start the update right away. Both "blocked" callbacks only set
		// the retry flag and make no request.
		NetworkActionCallback callback = new NetworkActionCallback() {
			@Override
			public void onUnmeteredNetworkEnabled() {
				updateConfigDaily();
			}

			@Override
			public void onNetworkDisabled() {
				LogUtil.d(TAG, "updateConfigDaily no network");
				sUpdateWhenNetworkEnabled = true;
			}

			@Override
			public void onMobileNetworkEnabled() {
				updateConfigDaily();
			}

			@Override
			public void onMobileNetworkForbidden() {
				LogUtil.d(TAG, "updateConfigDaily mobile forbidden");
				sUpdateWhenNetworkEnabled = true;
			}
		};
		NetworkGuard.getInstance().enqueueNetworkAction(callback);
	}

	/**
	 * 在子线程中更新服务器的配置信息和时间信息
	 */
	private static void updateConfigDaily() {
		ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
		// Both requests block on network I/O, so they run on a pool thread rather than on the
		// caller's thread.
		poolManager.executeTimeConsumingTask(new Task() {
			@Override
			public Object executeTask() {
				// The config request comes first. requestServerConfigs catches every exception
				// itself, so a config failure never stops storageTimes from running.
				requestServerConfigs();
				storageTimes();
				return null;
			}
		});
	}

	public static void storageTimes() {
		// 获取当前服务器时间
		AppConfig.serverTime = requestServerTime();

		// When the result is 0, the clock check and the systemRealTime snapshot are both skipped,
		// so AppConfig keeps the values from the last successful sync. On success, systemRealTime
		// is the monotonic clock reading taken just after serverTime was received.
		if (AppConfig.serverTime != 0) {
			// 判断服务器时间与本地时间的时间差是否小于15分钟
			isPhoneTimeUseable(AppConfig.serverTime);
			// 当获取服务器时间成功后，获取当前系统开机时间
			AppConfig.systemRealTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * 请求服务器的时间
	 *
	 * @return 服务器时间
	 */
	public static long requestServerTime() {

		// The URL is built once, outside the request object, and captured by makeUrl.
		String url = OnlineUtil.getTimeRequestUrl("date?", "");
		BaseGetRequest<Long> getRequest = new BaseGetRequest<Long>(
				GnMusicApp.getInstance()) {

			@Override
			protected String makeUrl() throws NetException {
				return url;
			}

			@Override
			protected Long parseJson(String jsonText) throws NetException {
				// Parses a body such as {"dt":"12345"} into 12345. An empty body or a
				// JSONException yields 0, the same value that a network failure produces.
				long time = 0;
				if (TextUtils.isEmpty(jsonText)) {
					LogUtil.e("BaseGetRequest",
							"requestServerTime parseJson empty json");
				} else {
					try {
						Long serverTime = Long.valueOf(new JSONObject(jsonText)
								.getString("dt"));
						time = serverTime;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return time;
			}
		};

		// A NetException is logged and turned into the 0 return below.
		try {
			return getRequest.getData();
		} catch (NetException e) {
			LogUtil.e(e.getMessage());
		}
		return 0;
	}

	/**
	 * 判断本地时间与服务器返回的时间差是否小于15分钟，并进行相应处理
	 *
	 * @param timeDiff 服务器时间
	 */
	private static void isPhoneTimeUseable(long timeDiff) {
		// The parameter holds the server time in milliseconds and is compared with the phone's
		// wall clock. For example, with a phone time of 1,000,000 and a server time of 1,600,000,
		// the difference is 600,000, which is under 900,000, so the clock counts as usable.
		long phoneTime = System.currentTimeMillis();
		long diffTime = Math.abs(phoneTime - timeDiff);
		// This is 15 minutes in milliseconds. A difference of exactly 900,000 fails, because the
		// comparison below is strict.
		long standardTime = 900000L;
		boolean isInFifteen = isInFifteenMins(diffTime, standardTime);
		if (isInFifteen) {
			AppConfig.isPhoneTimeUseable = true;
		} else {
			AppConfig.isPhoneTimeUseable = false;
		}
	}

	private static boolean isInFifteenMins(long diffTime, long standardTime) {
		if (diffTime < standardTime) {
			return true;
		}
		return false;
	}

	/**
	 * 该函数用来更新服务器某些配置信息
	 */
	private static void requestServerConfigs() {
		// parseJson does all the work as a side effect and returns null, so the result of getData
		// is ignored.
		BaseGetRequest<String> getRequest = new BaseGetRequest<String>(
				GnMusicApp.getInstance()) {
			@Override
			protected String parseJson(String jsonText) throws NetException {
				// 获取服务器配置信息并设置进入本地xml文件中
				try {
					LogUtil.i(TAG, "jsonText:" + jsonText);
					// The body must be an object with a "cl" object whose keys are setting names.
					// If "cl" is missing, a JSONException is thrown and caught below, so no
					// settings are written.
					JSONObject configListJo = new JSONObject(jsonText)
							.getJSONObject("cl");

					JSONArray namesJa = configListJo.names();
					LogUtil.d(TAG, "requestServerConfigs");
					int N = namesJa.length();
					// Keys are matched case-insensitively, and unknown keys are ignored. If any
					// exception occurs, the whole loop ends: keys already handled stay saved and
					// the remaining keys are skipped.
					for (int i = 0; i < N; i++) {
						String name = namesJa.getString(i);
						if ("mvenable"
								.equalsIgnoreCase(name)) {
							String mvFlag = configListJo.getString(name);
							// The flag is true only when the value is exactly "1". Values such as
							// "0", "true" or " 1" all store false.
							boolean value = String.valueOf(1).equals(mvFlag);
							MusicPreference.setMvFlag(
									GnMusicApp.getInstance(), value);
							LogUtil.d(TAG, name + " -- " + mvFlag);
						} else if ("https"
								.equalsIgnoreCase(name)) {
							String httpsFlag = configListJo.getString(name);
							boolean value = String.valueOf(1).equals(httpsFlag);
							MusicPreference.setHttpsPermittedFlag(
									GnMusicApp.getInstance(), value);
							LogUtil.d(TAG, name + " -- " + httpsFlag);
						} else if ("artistaround"
								.equalsIgnoreCase(name)) {
							String starSameStyleUrlPre = configListJo
									.getString(name);
							MusicPreference.setStarSameStyleUrlPre(
									GnMusicApp.getInstance(),
									starSameStyleUrlPre);
						} else if ("h5shareurl"
								.equalsIgnoreCase(name)) {
							String shareUrlFlag = configListJo.getString(name);
							MusicPreference.setH5ShareUrlFlag(
									GnMusicApp.getInstance(), shareUrlFlag);
							LogUtil.d(TAG, name + " -- " + shareUrlFlag);
						} else if ("h5sharekey"
								.equalsIgnoreCase(name)) {
							String shareKeyFlag = configListJo.getString(name);
							MusicPreference.setH5ShareKeyFlag(
									GnMusicApp.getInstance(), shareKeyFlag);
							LogUtil.d(TAG, name + " -- " + shareKeyFlag);
						} else if ("mytab"
								.equalsIgnoreCase(name)) {
							String myTab = configListJo.getString(name);
							// The "mytab" value is itself a JSON string and is parsed a second
							// time. optString stores an empty string when "tn" or "turl" is
							// missing.
							JSONObject object = new JSONObject(myTab);
							MusicPreference.setMyTabName(
									GnMusicApp.getInstance(),
									object.optString("tn"));
							MusicPreference.setMyTabRequestUrl(
									GnMusicApp.getInstance(),
									object.optString("turl"));
						} else if ("qa"
								.equalsIgnoreCase(name)) {
							String myCommonQuestions = configListJo
									.getString(name);
							MusicPreference.setCommonQuestionsUrl(
									GnMusicApp.getInstance(),
									myCommonQuestions);
							LogUtil.d(TAG, name + " -- " + myCommonQuestions);
						} else if ("artistaroundenable"
								.equalsIgnoreCase(name)) {
							String artistAroundEnable = configListJo
									.getString(name);
							MusicPreference.setArtistAroundEnable(
									GnMusicApp.getInstance(),
									artistAroundEnable);
							LogUtil.d(TAG, name + " -- " + artistAroundEnable);
						} else if ("AtmdSearchAPI"
								.equalsIgnoreCase(name)) {
							String AtmdSearchAPI = configListJo.getString(name);
							MusicPreference.setSearchAPIEnable(
									GnMusicApp.getInstance(), AtmdSearchAPI);
							LogUtil.d(TAG, name + " -- " + AtmdSearchAPI);
						} else if ("contact_us"
								.equalsIgnoreCase(name)) {// "contact_us"全局名字
							String contact = configListJo.getString(name);
							MusicPreference.setContactToUs(
									GnMusicApp.getInstance(), contact);
							LogUtil.d(TAG, name + " -- " + contact);
						} else if ("openScreenAD"
								.equalsIgnoreCase(name)) {
							String adIntervalTimeStr = configListJo
									.getString(name);
							// A value that is not numeric is skipped, so the previously stored
							// interval stays in place. A value of "5" is stored as 5 × 60 × 1000 =
							// 300,000 milliseconds.
							if (StringUtil.isNumberString(adIntervalTimeStr)) {
								Long adIntervalTimeMinute = Long
										.valueOf(adIntervalTimeStr);
								// 分钟转换为毫秒
								MusicPreference.setAdIntervalTime(
										GnMusicApp.getInstance(),
										adIntervalTimeMinute
												* 60L
												* 1000L);
							}
						} else if ("mbuluo".equalsIgnoreCase(name)) {
							String isAltmateOverdueStr = configListJo
									.getString(name);
							// Only the exact value "0" saves true. Every other value saves false.
							if ("0".equals(isAltmateOverdueStr)) {
								MusicPreference.saveIsAltmdOverdue(
										GnMusicApp.getInstance(), true);
							} else {
								MusicPreference.saveIsAltmdOverdue(
										GnMusicApp.getInstance(), false);
							}
						} else if ("mbuluo-dialog"
								.equalsIgnoreCase(name)) {
							String altmateOverdueNote = configListJo
									.getString(name);
							if (altmateOverdueNote != null) {
								MusicPreference.saveAltmateOverdueNote(
										GnMusicApp.getInstance(),
										altmateOverdueNote);
							}
						} else if ("changK".equalsIgnoreCase(name)) {
							String isChangKShow = configListJo.getString(name);
							// Only the exact value "1" saves true. Every other value saves false.
							if ("1".equals(isChangKShow)) {
								MusicPreference.setIsChangkShow(
										GnMusicApp.getInstance(), true);
							} else {
								MusicPreference.setIsChangkShow(
										GnMusicApp.getInstance(), false);
							}
						} else if ("changK-D"
								.equalsIgnoreCase(name)) {
							String changKUrl = configListJo.getString(name);
							if (changKUrl != null) {
								MusicPreference.setChangkDownUrl(
										GnMusicApp.getInstance(), changKUrl);
							}
						} else if ("changK-pn"
								.equalsIgnoreCase(name)) {
							String changKPn = configListJo.getString(name);
							if (changKPn != null) {
								MusicPreference.setChangkPn(
										GnMusicApp.getInstance(), changKPn);
							}
						} else if ("ringing".equalsIgnoreCase(name)) {// 铃声主开关
							// getInt accepts a number or a numeric string. Any other value throws,
							// which ends the loop. The four ringing keys are written to
							// AppConfig.getInstance().getConfigVal() rather than to
							// MusicPreference.
							int state = configListJo.getInt(name);
							Log.d("RingtoneConfig", "ringing : " + state);
							AppConfig.getInstance().getConfigVal()
									.setRingtoneMain(state);
						} else if ("ringing-main"
								.equalsIgnoreCase(name)) {// 铃声免费链接
							String url = configListJo.getString(name);
							Log.d("RingtoneConfig", "ringing-main : " + url);
							AppConfig.getInstance().getConfigVal()
									.setRingtoneMainUrl(url);
						} else if ("ringing-p".equalsIgnoreCase(name)) {// 铃声试听开关
							int state = configListJo.getInt(name);
							Log.d("RingtoneConfig", "ringing-p : " + state);
							AppConfig.getInstance().getConfigVal()
									.setRingtonePlay(state);

						} else if ("ringing-player"
								.equalsIgnoreCase(name)) {// 铃声试听链接
							String url = configListJo.getString(name);
							Log.d("RingtoneConfig", "ringing-player : " + url);
							AppConfig.getInstance().getConfigVal()
									.setRingtonePlayUrl(url);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected String makeUrl() throws NetException {
				// Appends the app's version name as the v query parameter to the host returned by
				// OnlineUtil.
				return OnlineUtil.getTestOrProductAps()
						+ "/common/api/config.do?tp=1&v="
						+ DeviceUtil.getVersionName();
			}
		};
		try {
			// Results are stored while the response is parsed, and any exception here is printed
			// and dropped.
			getRequest.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
