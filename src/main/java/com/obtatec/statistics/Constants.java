/*
 * Gathers the statistics SDK's shared keys, codes and limits as constants in nested holder
 * classes, one per concern: intent extras and actions, handler message codes, content URI match
 * codes, preference keys, HTTP and server result codes, network labels and default configuration
 * limits. GNStatisticsAgent builds its intents from the Intent actions and the extra-key strings
 * here, so sender and receiver agree only while these exact values stay the same. Primitive and
 * String constants are inlined into callers at compile time, so after changing one, every class
 * that uses it must be recompiled.
 */
package com.obtatec.statistics;

public final class Constants {

	/**
	 * GNStatisticsAgent uses these five strings as intent extra names: ACTIVITY_NAME on every
	 * intent except the error one, EVENT_ID, EVENT_LABEL and PARAM_MAP on app events, and
	 * ERROR_EXCEPTION on errors.
	 */
	public static final String ACTIVITY_NAME = "activityName";
	public static final String PARAM_MAP = "paramMap";
	public static final String EVENT_ID = "eventId";
	public static final String EVENT_LABEL = "eventLabel";
	public static final String ERROR_EXCEPTION = "errorException";
	public static final int MAX_MESSSAGES_COUNT = 5000;
	/**
	 * The two upload states must stay distinct values, 0 for waiting and 1 for in progress.
	 */
	public static final int STATUS_WAIT_UPLOAD = 0;
	public static final int STATUS_UPLOADING = 1;
	/**
	 * Not final, so it is the only field in this class that holds state; it is shared by all code
	 * in the process and stays null until something assigns it, so readers must handle null.
	 */
	public static String sCurrentDateConnectType = null;
	// 关于数据存储的长度的定义
	public static final int INT_TYPE_LENGTH = 4;
	/**
	 * Together with INT_TYPE_LENGTH, these are the byte widths of Java's int (4) and long (8).
	 */
	public static final int LONG_TYPE_LENGTH = 8;
	/**
	 * Each record kind gets its own value, 1 to 4, so the four must stay distinct to tell session,
	 * activity, app event and exception records apart.
	 */
	public static final byte BYTE_SESSION_VERSION_NUMBER = 1;
	public static final byte BYTE_ACTIVITY_VERSION_NUMBER = 2;
	public static final byte BYTE_APP_EVENT_VERSION_NUMBER = 3;
	public static final byte BYTE_EXCEPTION_VERSION_NUMBER = 4;

	// moblie network connection states
	public static final int MOBLIE_DATA_DISCONNECTED = 0;
	/**
	 * Connected is 2, not 1; the value 1 is not defined here.
	 */
	public static final int MOBILE_DATA_CONNECTED = 2;
	

	/**
	 * GNStatisticsAgent.init logs this as the SDK version name on every call.
	 */
	public static final String GN_VERSION_NAME = "2.0.0.q";
	/**
	 * Both values equal their own constant names.
	 */
	public static final String GN_APP_ID = "GN_APP_ID";
	public static final String GN_CHANNEL_ID = "GN_CHANNEL_ID";

	/**
	 * Two pairs of endpoints, one for data upload and one for configuration sync; the plain pair
	 * and the _PRODUCE pair point at different hosts, and only the plain upload address carries a
	 * vno query parameter.
	 */
	public static final class URL {

		public static final String URL_UPLOAD_STATISTICS_DATA = "http://test1.vendor.example/stats/uploadData?vno=2";
		public static final String URL_SYNC_CFG = "http://test1.vendor.example/stats/sysncfg";
		
		public static final String URL_UPLOAD_STATISTICS_DATA_PRODUCE = "http://stats.vendor.example/stats/uploadData";
		public static final String URL_SYNC_CFG_PRODUCE = "http://stats.vendor.example/stats/sysncfg";
	}

	/**
	 * Selects which of the two request kinds is sent: statistics upload or configuration sync.
	 */
	public static final class HttpRequestType {// HTTP 请求的类型
		public static final int TYPE_TRANSMIT_STATISTICS_DATA = 1;
		public static final int TYPE_REQUEST_SYNC_CFG = 2;
	}

	/**
	 * Codes are grouped by range: 10x for recording requests and improvement-plan switches, 20x
	 * for transmission outcomes and config sync, 60x for upload checks and network changes.
	 */
	public static final class Message {

		public static final int WRITE_STATISTICS_INFO = 100; // 写统计信息
		public static final int USE_IMPROVE_PLAN = 101; // 允许用户使用改进计划发送数据
		public static final int CANCEL_IMPROVE_PLAN = 102;// 不允许用户使用改进计划发送数据
		public static final int ACTIVITY_START = 103; // activity start
		public static final int ACTIVITY_QUIT = 104;// activity quit
		public static final int ACTIVITY_APP_EVENT = 105;// activity app event
		public static final int ACTIVITY_ERROR_EXCEPTION = 106;// activity
																// error
																// exception

		public static final int TRANSMIT_OK_HAS_UPDATE = 201;// 向服务器传输成功；服务器
																// 中配置信息有更新
		public static final int TRANSMIT_OK_NO_UPDATE = 202;// 向服务器传输成功；服务器
															// 中配置信息无更新
		public static final int TRANSMIT_FAIL = 203;// 向服务器传输失败
		public static final int TRANSMIT_REQUEST_SYNC_CFG = 204;// 请求同步当前配置信息
		public static final int TRANSMIT_OK_SYNC_CFG = 205;// 让本地配置信息和配置文件中的一致

		
		/**
		 * These network type values 0 to 4 are not message codes, and they differ from
		 * NetworkCode, where mobile is 0 and no network is -1, so values from the two sets must
		 * not be mixed.
		 */
		public static final int NETWORK_TYPE_NONE = 0;
		public static final int NETWORK_TYPE_WIFI = 1;
		public static final int NETWORK_TYPE_3G = 2;
		public static final int NETWORK_TYPE_2G = 3;
		public static final int NETWORK_TYPE_OTHER = 4;
		public static final int CHECK_UPLOAD = 600;
		public static final int NETWORK_CHANGED = 601;
		public static final int NETWORK_INVALID = 602;
		public static final int NETWORK_AVALABLE = 603;
		
		
	}

	/**
	 * The numbers 1 to 3 pair by order with the packages in DefAppPkgNameAuthrized: browser,
	 * online wallpaper, online ring.
	 */
	public static final class DefAppNumAuthrized {
		public static final int NUM_BROWSER = 1;
		public static final int NUM_ONLINE_WALLPAPER = 2;
		public static final int NUM_ONLINE_RING = 3;
	}

	public static final class DefAppPkgNameAuthrized {
		public static final String PKG_BROWSER = "com.android.browser";
		public static final String PKG_ONLINE_WALLPAPER = "com.obtatec.change";
		public static final String PKG_ONLINE_RING = "com.obtatec.ringtonesettings";
	}

	/**
	 * Each table has a pair of match codes: the odd one for the whole table and the next even one
	 * for a single row by id, for example SESSION 5 and SESSION_ID 6.
	 */
	public static final class URI {
		public static final String AUTHORITY = "com.obtatec.statistics";
		public static final int ITEM = 1;
		public static final int ITEM_ID = 2;

		public static final int METADATA = 3;
		public static final int METADATA_ID = 4;

		public static final int SESSION = 5;
		public static final int SESSION_ID = 6;

		public static final int ACTIVITY = 7;
		public static final int ACTIVITY_ID = 8;

		public static final int APP_EVENT = 9;
		public static final int APP_EVENT_ID = 10;

		public static final int ERROR_REPORT = 11;
		public static final int ERROR_REPORT_ID = 12;

		// MIME types used for getting a list or single GN format
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gn.gse.statistics";
		/**
		 * The dir prefix follows the platform's convention for multi-row cursors and the item
		 * prefix for one row.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gn.gse.statistics";
	}

	/**
	 * MB is 1024 × 1024 = 1,048,576 bytes; MONTH counts a month as a fixed 30 days.
	 */
	public static final class DataFormat {
		public static final int KB = 1024;
		public static final int MB = KB * KB;
		public static final int MONTH = 30;
	}

	/**
	 * 200 to 502 are standard HTTP statuses, while 900, 901, 4000 and 4001 are not, so they are
	 * result codes defined by the server itself.
	 */
	public static final class HttpStatusCode {
		// http 正常
		public static final int CODE_OK = 200;

		public static final int CODE_BAD_REQUEST = 400;

		public static final int CODE_NOT_ALLOWED = 405;

		public static final int CODE_SERVER_ERROR = 500;

		public static final int CODE_GATE_WAY_ERROR = 502;

		public static final int CODE_HAS_UPDATE = 900;// 有数据更新

		public static final int CODE_HAS_NOT_UPDATE = 901;// 无数据更新

		public static final int CODE_DATA_ERROR = 4000;// data 格式错误

		public static final int CODE_APP_KEY_INVALID = 4001;// APPKEY 无效
	}

	/**
	 * If these strings are used as stored preference names, changing one leaves previously saved
	 * values under the old name, and they will no longer be read.
	 */
	public static final class PreferenceKeys {

		public static final String KEY_LAST_SYNC_TIME_STRING = "syncTime";

		public static final String KEY_TIME_PREVIOUS_UPLOAD = "time_previous_upload";
		public static final String KEY_TIME_PREVIOUS_SYNC_CFG = "time_previous_sync_cfg";

		public static final String KEY_UPLOADED_BYTES_TODAY = "uploaded_bytes_today";
		public static final String KEY_DATA_BYTES_GOTTEN = "data_bytes_gotten";

		public static final String KEY_DATE_TODAY = "date_today";

		public static final String KEY_HAS_UPLOADED_TODAY = "has_uploaded_today";
		public static final String KEY_HAS_EXPIRED_DATA = "has_expired_data";

		public static final String KEY_PUBLIC_INFO_MD5_CODE = "GNKey_public_info_md5_code";
		public static final String KEY_TIME_INIT = "GNKey_time_init";
		public static final String KEY_TIME_START = "GNKey_time_start";
		public static final String KEY_TIME_SEND = "GNKey_time_send";

		public static final String KEY_MAX_ID_GOTTEN = "max_id_gotten";
		public static final String KEY_MAX_ID_GOTTEN_SESSION = "max_id_gotten_session";
		public static final String KEY_MAX_ID_GOTTEN_ACTIVITY = "max_id_gotten_activity";
		public static final String KEY_MAX_ID_GOTTEN_APP_EVENT = "max_id_gotten_app_event";
		/**
		 * The value contains "session", unlike the constant name; keep the string unchanged so
		 * existing stored entries still match.
		 */
		public static final String KEY_MAX_ID_GOTTEN_EXCEPTION = "max_id_gotten_session_exception";

		public static final String KEY_CFG_VER_NUMBER = "cfg_ver_num";
		public static final String KEY_CFG_WIFI_MAX_UPLOAD_SIZE = "cfg_wifi_max_upload_size";
		public static final String KEY_CFG_GPRS_MAX_UPLOAD_SIZE = "cfg_gprs_max_upload_size";
		public static final String KEY_CFG_MB_MAX_STORE = "cfg_mb_max_store";
		public static final String KEY_CFG_TABLE_STORAGE_NUMBER = "cfg_table_storage_number";

		public static final String KEY_CFG_MIN_FOLW_UPLOAD_ONCE_WIFI = "cfg_min_flow_upload_once_wifi";

		public static final String KEY_CFG_MIN_FOLW_UPLOAD_ONCE_MOBILE = "cfg_min_flow_upload_once_mobile";

		public static final String KEY_TIME_LAST_SESSION_START = "GNKey_time_last_session_start";

		public static final String KEY_SESSION_ID = "GNKey_session_id";
		public static final String KEY_LAST_ACTIVITY_NAME = "GNKey_last_activity_name";

		public static final String KEY_TIME_ACTIVITY_START = "GNKey_time_activity_start";
		public static final String KEY_TIME_ACTIVITY_QUIT = "GNKey_time_activity_quit";

	}

	/**
	 * GNStatisticsAgent sends ACTIVITY_START from onResume, ACTIVITY_QUIT from onPause, APP_EVENT
	 * from onEvent and ERROR_EXCEPTION from onError; WRITE_STATISTICS_INFO is not sent by that
	 * class.
	 */
	public static final class Intent {

		public static final String ACTION_WRITE_STATISTICS_INFO_STRING = "com.obtatec.statistics.WRITE_STATISTICS_INFO";

		public static final String ACTION_ACTIVITY_START = "com.obtatec.statistics.activity.start";

		public static final String ACTION_ACTIVITY_QUIT = "com.obtatec.statistics.activity.quit";

		public static final String ACTION_APP_EVENT = "com.obtatec.statistics.app_event";

		public static final String ACTION_ERROR_EXCEPTION = "com.obtatec.statistics.error_exception";
	}

	/**
	 * Five distinct scheduler actions numbered 0 to 4.
	 */
	public static final class ScheduleAction {

		public static final int ACTION_NEED_TO_UPLOAD = 0;// 预示着可以上传，只需要查看数据库是否有数据就可以了
		public static final int ACTION_UPLOAD_SUCCESS = 1;// 发送数据成功
		public static final int ACTION_UPLOAD_FAILED = 2;// 发送数据失败
		public static final int ACTION_UPDATE_RULES = 3;// 存储策略有更新
		public static final int ACTION_SYNC_CFG = 4;// 同步配置信息

	}

	public static final class LogTag {
		public static final String GSE = "Statistics";
	}

	/**
	 * Readable labels for mobile radio technologies, with "Unknown" for anything else.
	 */
	public static final class NetworkType {
		public static final String NETWORK_EDGE = "EDGE";
		public static final String NETWORK_GPRS = "GPRS";
		public static final String NETWORK_CDMA = "CDMA";
		public static final String NETWORK_UMTS = "UMTS";
		public static final String NETWORK_1X_RTT = "1xRTT";
		public static final String NETWORK_EVDO_A = "EVDO_A";
		public static final String NETWORK_EVDO_0 = "EVDO_0";
		public static final String NETWORK_HSPA = "HSPA";
		public static final String NETWORK_HSDPA = "HSDPA";
		public static final String NETWORK_HSUPA = "HSUPA";
		public static final String NETWORK_IDEN = "iDen";
		public static final String NETWORK_EVDO_B = "EVDO_B";
		public static final String NETWORK_LTE = "LTE";
		public static final String NETWORK_EHRPD = "EHRPD";
		public static final String NETWORK_HSPAP = "HSPAP";
		public static final String NETWORK_UNKOWN = "Unknown";
	}

	public static final class NetworkCode {
		// 0:mobile,1:wifi,2:unknown,-1:no network
		public static final int NO_NETWORK = -1;
		public static final int NETWORK_MOBILE = 0;
		public static final int NETWORK_WIFI = 1;
		public static final int NETWORK_UNKNOWN = 2;
	}

	/**
	 * These values match the platform TelephonyManager constants of the same names (EVDO_B 12, LTE
	 * 13, EHRPD 14, HSPAP 15), so network type values can be compared with them; each also has a
	 * label in NetworkType.
	 */
	public static final class TelephonyManager {
		public static final int NETWORK_TYPE_EVDO_B = 12;
		public static final int NETWORK_TYPE_LTE = 13;
		public static final int NETWORK_TYPE_EHRPD = 14;
		public static final int NETWORK_TYPE_HSPAP = 15;
	}

	/**
	 * Sizes here are in MB; multiply by DataFormat.MB for bytes, e.g. GPRS_MAX_UPLOAD_FLOW 3 gives
	 * 3 × 1,048,576 = 3,145,728 bytes, and WIFI_MAX_UPLOAD_FLOW 100 gives 104,857,600; the
	 * 5000-row table limit equals MAX_MESSSAGES_COUNT.
	 */
	public static final class DefaultConfigParameters {
		// /上传条件和缓存数据条数的配置

		// 本地最大缓存数据表的大小，以 MB 为单位
		public final static int LOCAL_MAX_STORAGY_SIZE = 1;

		// 最大数据表条数
		public final static int LOCAL_MAX_DATABASES_TABLE_NUMBER = 5000;

		// GPRS每天最小传输field
		public final static int GPRS_MIN_UPLOAD_FLOW = 1;

		// GPRS每天会传输的最大流量,以 MB 为单位
		public final static int GPRS_MAX_UPLOAD_FLOW = 3;

		// WIFI 每天最小传输流量，以 MB 为单位
		public final static int WIFI_MIN_UPLOAD_FLOW = 0;

		// WIFI 每天会传输的最大流量,以 MB 为单位
		public final static int WIFI_MAX_UPLOAD_FLOW = 100;

		// 配置文件的版本号
		public final static int CFG_VERSION_NUMBER = 1;

	}

}
