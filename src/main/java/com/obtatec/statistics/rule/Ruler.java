/*
 * Keeps upload rules, daily upload counters, per-table sync positions and session timing in the
 * app's default SharedPreferences. updateRules stores a parsed configuration under the cfg_ keys,
 * which the size getters later read, falling back to built-in defaults when nothing is stored.
 * Daily accounting depends on call order. resetAllDataInfoIfNextDay clears the counters on a new
 * day, and saveMaxIdAndDataSize or setDataBytesGotten records the amount gathered.
 * setDataInfoIfSuccess then adds that amount to the day's total.
 */
package com.obtatec.statistics.rule;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtatec.statistics.util.Utils;

public class Ruler {
	public static final String TAG = "Ruler";
	private SharedPreferences preferences;
	/**
	 * One editor is shared by all methods, so puts accumulate in it until the next commit; every
	 * writer here commits before returning.
	 */
	private SharedPreferences.Editor editor;
	
	public Ruler(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}
	
	public int updateRules(RulesObject ruler) {
		// Returns 1 once all seven values are written and committed, and 0 for a null argument,
		// with nothing changed.
		int state = 0;
		if (ruler != null) {
			editor.putInt("cfg_ver_num", ruler.getVersionNum());
			// These Wi-Fi and mobile minimum keys are the same ones setMinFlowUploadOnceWifi and
			// setMinFlowUploadOnceMobile write, so whichever path runs last wins.
			editor.putInt("cfg_min_flow_upload_once_wifi", ruler.getMinWifiUploadSize());
			editor.putInt("cfg_wifi_max_upload_size", ruler.getMaxWifiUploadSize());
			editor.putInt("cfg_min_flow_upload_once_mobile", ruler.getMinGprsUploadSize());
			editor.putInt("cfg_gprs_max_upload_size", ruler.getMaxGprsUploadSize());
			editor.putInt("cfg_mb_max_store", ruler.getMbMaxStore());
			editor.putInt("cfg_table_storage_number", ruler.getMaxTableNumber());
			editor.commit();
			state = 1;
		}
		return state;
	}
	
	/**
	 * 重置之前所有的有关获取数据时设置的信息。
	 */
	public void resetDataInfoGotten() {
		// Putting null removes these keys, so the getSavedMax getters fall back to an empty string
		// afterwards; the separate max_id_gotten key read by getMaxRowIdGotten is not touched.
		editor.putString("max_id_gotten_session", null);
		editor.putString("max_id_gotten_activity", null);
		editor.putString("max_id_gotten_app_event", null);
		editor.putString("max_id_gotten_session_exception", null);
		editor.putInt("data_bytes_gotten", 0);
		editor.commit();
	}

	public String getMaxRowIdGotten() {
		return preferences.getString("max_id_gotten", null);
	}
	
	public long getPreviousSyncCfgTime() {
		return preferences.getLong("time_previous_sync_cfg", 0);
	}	
	
	public void setDataInfoIfSuccess() {
		// 标记今天已经上传过
		if (!preferences.getBoolean("has_uploaded_today", false)) {
			editor.putBoolean("has_uploaded_today", true);
		}
		
		// Adds the gathered amount to today's total; for example, 2000 bytes already uploaded plus
		// 500 gathered gives 2500. A zero or negative amount leaves the total as it is.
		int uploadedBytesToday = preferences.getInt("uploaded_bytes_today", 0);
		int totalDataBytesGotten = preferences.getInt("data_bytes_gotten", 0);
		// 当发现totalDataBytesGotten大于0时才设置（即：在数据存在时才设置）
		if (totalDataBytesGotten > 0) {
			editor.putInt("uploaded_bytes_today", uploadedBytesToday + totalDataBytesGotten);
		}
		
		editor.commit();		
	}
	
	/**
	 * 如果存储着的时间不是今天的，那么说明要开始新的一天统计数据。
	 */
	public void resetAllDataInfoIfNextDay() {
		//如果日期为新的一天，会重置所有的数据
		long timeStored = preferences.getLong("date_today", 0);
		// On a day change, the stored date and the three counters are reset in one commit; within
		// the same day nothing is written, so repeated calls are harmless.
		if (!Utils.isDateToday(timeStored)) { 
			editor.putLong("date_today", System.currentTimeMillis());
			editor.putBoolean("has_expired_data", true);
			editor.putBoolean("has_uploaded_today", false);
			editor.putInt("uploaded_bytes_today", 0);
			editor.commit();
		}
	}	
	
	/**
	 * 判断本地是否有过期数据
	 */
	public boolean hasExpiredData() {
		// Defaults to true, so on a fresh install, or after a new day, expired data is assumed
		// until setNoExpiredData clears it.
		return preferences.getBoolean("has_expired_data", true);	
	}
	
	public void setNoExpiredData() {
		editor.putBoolean("has_expired_data", false);
		editor.commit();	
	}

	public int getUploadedSizeToday() {
		return preferences.getInt("uploaded_bytes_today", 0);
	}
	
	public boolean isHasUploadedToday() {
		return preferences.getBoolean("has_uploaded_today", false);
	}
	
	public long getTimePreviousUpload() {
		return preferences.getLong("time_previous_upload", 0);
	}
	
	public void saveMaxIdAndDataSize(String maxId, int totalDataSizes) {
		editor.putString("max_id_gotten", maxId);
		editor.putInt("data_bytes_gotten", totalDataSizes);	
		// Stored in seconds, unlike date_today, which holds milliseconds.
		editor.putLong("time_previous_upload", System.currentTimeMillis() / 1000);
		editor.commit();
	}
	
	public void setDataBytesGotten(int datasize) {
		editor.putInt("data_bytes_gotten", datasize);
		editor.commit();
	}
	
	public int getWifiMaxUploadSize() {
		// These defaults apply until updateRules stores a configuration: 100 for Wi-Fi, 3 for
		// mobile, 1 for the local store size and 5000 for the table storage number.
		return preferences.getInt("cfg_wifi_max_upload_size", 100);	
	}
	
	public int getGprsMaxUploadSize() {
		return preferences.getInt("cfg_gprs_max_upload_size", 3);	
	}
	
	public int getMbMaxStore() {
		return preferences.getInt("cfg_mb_max_store", 1);	
	}
	
	public int getDatabaseTableMaxNumber() {
		return preferences.getInt("cfg_table_storage_number", 5000);
	}
	
	public String getSessionID() {
		// Session and activity keys default to an empty string or 0 when never set.
		return preferences.getString("GNKey_session_id", "");
	}
	
	public void setSessionID(String id) {
		editor.putString("GNKey_session_id", id);
		editor.commit();
	}
	
	public long getLastSessionStartTime() {
		return preferences.getLong("GNKey_time_last_session_start", 0);
	}
	
	public void setLastSessionStartTime(long time) {
		editor.putLong("GNKey_time_last_session_start", time);
		editor.commit();
	}
	
	public long getSessionStartTime() {
		return preferences.getLong("GNKey_time_start", 0);
	}
	
	public void setSessionStartTime(long time) {
		editor.putLong("GNKey_time_start", time);
		editor.commit();
	}
	
	public long getActivityQuitTime() {
		return preferences.getLong("GNKey_time_activity_quit", 0);
	}
	
	public void setActivityQuitTime(long time) {
		editor.putLong("GNKey_time_activity_quit", time);
		editor.commit();
	}
	
	public long getInitTime() {
		return preferences.getLong("GNKey_time_init", 0);
	}
	
	public void setInitTime(long time) {
		editor.putLong("GNKey_time_init", time);
		editor.commit();
	}
	
	public long getSendTime() {
		return preferences.getLong("GNKey_time_send", 0);
	}
	
	public void setSendTime(long time) {
		editor.putLong("GNKey_time_send", time);
		editor.commit();
	}
	
	public long getActivityStartTime() {
		return preferences.getLong("GNKey_time_activity_start", 0);
	}
	
	public void setActivityStartTime(long time) {
		editor.putLong("GNKey_time_activity_start", time);
		editor.commit();
	}
	
	public String getLastActivityName() {
		return preferences.getString("GNKey_last_activity_name", "");
	}
	
	public void setLastActivityName(String name) {
		editor.putString("GNKey_last_activity_name", name);
		editor.commit();
	}
	
	public String getPublicInfoMD5Code() {
		return preferences.getString("GNKey_public_info_md5_code", "");
	}
	
	public void setPublicInfoMD5Code(String md5code) {
		editor.putString("GNKey_public_info_md5_code", md5code);
		editor.commit();
	}
	
	public String getSavedMaxSessionId() {
		return preferences.getString("max_id_gotten_session","");
	}
	
	public void setSavedMaxSessionId(String value) {
		editor.putString("max_id_gotten_session", value);
		editor.commit();
	}
	
	public String getSavedMaxActivityId() {
		return preferences.getString("max_id_gotten_activity","");
	}
	
	public void setSavedMaxActivityId(String value) {
		editor.putString("max_id_gotten_activity", value);
		editor.commit();
	}
	
	public String getSavedMaxAppEventId() {
		return preferences.getString("max_id_gotten_app_event","");
	}
	
	public void setSavedMaxAppEventId(String value) {
		editor.putString("max_id_gotten_app_event", value);
		editor.commit();
	}
	
	public String getSavedMaxExceptionId() {
		return preferences.getString("max_id_gotten_session_exception","");
	}
	
	public void setSavedMaxExceptionId(String value) {
		editor.putString("max_id_gotten_session_exception", value);
		editor.commit();
	}

	
	public int getMinFlowUploadOnceMobile() {
		// When no configuration has been stored, the mobile minimum defaults to 1 and the Wi-Fi
		// minimum to 0.
		return preferences.getInt("cfg_min_flow_upload_once_mobile", 1);
	}
	
	public void setMinFlowUploadOnceMobile(int value) {
		editor.putInt("cfg_min_flow_upload_once_mobile", value);
		editor.commit();
	}
	
	public int getMinFlowUploadOnceWifi() {
		return preferences.getInt("cfg_min_flow_upload_once_wifi", 0);
	}
	
	public void setMinFlowUploadOnceWifi(int value) {
		editor.putInt("cfg_min_flow_upload_once_wifi", value);
		editor.commit();
	}
	
}
