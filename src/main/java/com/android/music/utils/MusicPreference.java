/*
 * Keeps the music app's settings, flags and small caches in Android SharedPreferences, as static
 * getter and setter pairs that each read or write one key with a fixed default. Most pairs go
 * through getShareMusicPerf, which creates one private-mode handle on the MUSIC_PREFERENCES file
 * on first use and keeps it in a static field, so every caller in the process shares that object
 * and its in-memory values. Some pairs use other files ("Music", "musicPre", "musicFirstIn",
 * "popw", "Webview") or open a file in multi-process mode. Writes are either committed
 * synchronously or applied in the background, depending on the method. Lists and maps are
 * flattened to strings with '#', ';' or JSON before storage and split or parsed back on read.
 */
package com.android.music.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.content.SharedPreferences;

import com.android.music.GnMusicApp;
import com.android.music.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * Holds no instance state: every member is static, and the only mutable fields are the two cached
 * SharedPreferences handles.
 */
public class MusicPreference {

    /**
     * Log tag; within this class only setPlayDeviceType logs with it.
     */
    private static final String TAG = "MusicPreference";

    /**
     * Values stored under DOWNLOAD_PATH by setDownloadPath; getDownloadPath returns INTERNAL_PATH
     * (0) when nothing has been saved, so SDCARD_PATH (1) appears only after an explicit save.
     */
    public static final int INTERNAL_PATH = 0;
    public static final int SDCARD_PATH = 1;

    /**
     * File name behind getShareMusicPerf, getMultiProcessPref, getIsShowAD and setReplyNotify, so
     * most keys in this class end up in this one file whichever handle wrote them.
     */
    public static final String MUSIC_PREFERENCES = "com.android.music_preferences";

    /**
     * Filled on the first getShareMusicPerf call and reused for the rest of the process; it holds
     * MUSIC_PREFERENCES opened in private mode.
     */
    private static SharedPreferences sMusicSharedPref = null;
    /**
     * Second cached handle on the same MUSIC_PREFERENCES file, opened with MODE_MULTI_PROCESS;
     * only the pairs for IS_NEED_DTS_ALERT, IS_NEED_DTS_U_ALERT, DTS_INITED_FLAG and DTS_PARAM go
     * through it.
     */
    private static SharedPreferences sMultiProcessPref = null;

    /**
     * Public, unlike most keys here, so code outside this class can name the same key that
     * setShakeEnabled and isShakeEnabled use.
     */
    public static final String SHAKE_ENABLED = "song_change";

    /**
     * This key holds the string passed to setApkVersionName, read back by getApkVersionName with
     * "" as default.
     */
    private static final String DOWNLOADING_STATUS = "DOWNLOADING_STATUS";

    /** 启动界面右下角浮层 */
    // 大图链接
    private static final String POP_URL = "pop_url";
    // 下载百分比
    private static final String POP_DOWNLOAD_PROGRESS = "pop_download_progress";
    // 点击标识
    private static final String POP_PRESS_FLAG = "pop_press_flag";

    /**
     * Name of a separate preferences file, always opened in multi-process mode here, that holds
     * the scan filter sizes and the upper-limit check.
     */
    private static final String MUSIC_PRE = "musicPre";
    private static final String MUSIC = "Music";

    /**
     * FOLDER_FILTER and FOLDER_ADDED hold string sets written with putStringSet; the other keys in
     * this group hold plain strings whose getters return null until first set.
     */
    private static final String FOLDER_FILTER = "folder_filter";
    private static final String FOLDER_ADDED = "folder_add";
    private static final String GALLERY_DATA = "gallery_data";
    private static final String TOPLIST_DATA = "toplist_data";
    private static final String RADIO_DATA = "radio_data";
    private static final String SHOW_DATA = "show_data";
    private static final String HOT_ARTISTS = "hot_artists";

    /**
     * Key for the string kept by setMaxDateAdded; it is stored as text, so any ordering of the
     * values is up to the caller.
     */
    private static final String DATE_ADDED = "date_added";

    /**
     * Stored as a string rather than a number; getPlayPos returns "" when no position was saved.
     */
    private static final String PLAY_POS = "play_position";
    private static final String SINGERS_LIST = "singers_list";
    private static final String ONLINE_SELECTION_LIST = "online_selection_list";
    /**
     * Used as a file name, not a key: showPopWindow and savePopWindow keep a single "date" entry
     * in a preferences file of this name.
     */
    private static final String SHOW_POPWINDOW = "popw";

    /**
     * getRemainingTime returns 5 when this key is absent.
     */
    private static final String REMAINING_TIME = "remaining_time";
    private static final String MAIN_HOT_RECOMMENDINFO = "main_hot_recommendinfo";
    private static final String IS_VIEWED_BY_OTHER = "is_viewed_by_other";
    private static final String LOCK_SCREEN_MUSIC_FLAG = "LockScreenMusic_flag";

    public static final String IS_FIRST_NAVIGATION = "TheNoviceNavigation";
    private static final String Is_Need_Setting_Guide_Page = "Is_Need_Setting_Guide_Page";
    private static final String Is_Need_Setting_VIP_Guide_Page = "Is_Need_Setting_Vip_Guide_Page";

    /**
     * Holds one of INTERNAL_PATH or SDCARD_PATH as an int, though setDownloadPath stores whatever
     * int it is given.
     */
    private static final String DOWNLOAD_PATH = "download_path";

    // Amigo普通壁纸
    private static final String BG_CHANGE = "bgchange";
    // Amigo主题Id
    private static final String BG_PIC_INFO = "bgpicinfo";
    // Amigo个人中心照片Urls
    private static final String USER_PIC_URLS = "user_pic_urls";
    // Amigo个人中心照片Ids
    private static final String USER_PIC_IDS = "user_pic_ids";
    // Amigo个人中心被回收专辑已有图片数量
    private static final String USER_CURRENT_PIC_NUM = "user_current_pic_num";
    // Amigo个人中心已有照片数量
    private static final String USER_SURPLUS_PHOTO_NUM = "user_surplus_photo_num";
    private static final String MODULE_SEQUENCE = "module_sequence";
    /**
     * getModuleSequenceVersion returns "0" as a string when this key is absent, so comparisons
     * must be made on strings or after parsing.
     */
    private static final String MODULE_SEQUENCE_VERSION = "module_sequence_version";
    private static final String APP_VER = "app_ver";
    private static final String ARTISTS_CACHE_DATE = "artists_cache_date";
    // Amigo歌曲看板刷新标记
    private static final String SONG_BOARD_SORT_DATA = "song_board_aort_data";
    // Amigo歌曲看板更新时间
    private static final String SONG_BOARD_SORT_DATE = "song_board_aort_date";
    // Amigo播放历史记录
    private static final String COLLECT_SAVE = "collect_save";
    /**
     * These two counters and the two markers below are stored as strings, each read back as ""
     * when absent.
     */
    private static final String USER_RECOM_NUM = "user_recom_num";
    private static final String USER_PRAISE_NUM = "user_praise_num";
    private static final String FIRST_RECOM = "first_recom";
    private static final String FIRST_PRAISE = "first_praise";
    // Amigo 登录标识
    private static final String LOGIN_FLAG = "loginer_flag";
    // Amigo 圈子标识
    private static final String KEY_HAS_MUSIC_TRIBE_CACHE = "has_music_tribe_cache";
    // Amigo 用户次数token
    private static final String AMIGO_TOKEN = "amigo_token";
    private static final String KEY_CONTACT_US = "contact_us";
    private static final String USER_NICK_NAME = "user_Nickname";
    private static final String USER_SEX = "user_sex";
    private static final String USER_AUTOGRAPH = "user_Autograph";
    // Amigo 验证码
    private static final String USER_SECRET = "user_secret";
    // Amigo 用户名
    private static final String USER_REGIST_NAME = "user_regist_name";
    /**
     * Read back as "" when no number has been stored.
     */
    private static final String CUCC_NUMBER = "cucc_number";
    private static final String CURRENT_SEARCH_HOT_WORDS = "current_search_hot_words";

    // Amigo影响 AMIGOPLAYAPP VER
    private static final String AMIGOPLAYAPP_VER = "amigoplay_ver";
    private static final String AMIGOPLAYAPP_EXIST = "amigoplay_exist";

    // Amigo 剩余可拍照专辑数目
    private static final String USER_RESIDUE_NUM_OF_ALBUM = "user_residue_num_of_album";

    // 屏幕高度
    private static final String SCREEN_HEIGHT = "screen_height";
    // 屏幕宽度
    private static final String SCREEN_WIDTH = "screen_width";

    // C首页滚动时间间隔
    private static final String RECOMMEND_ROLL_UPDATE_TIME = "recommend_roll_update_time";
    // Amigo音频特效红点
    private static final String SHOW_RED_POINT = "redpoint";
    // 是否显示开机广告
    private static final String IS_SHOW_AD = "is_show_ad";
    // 是否显示应用推荐天天应用
    private static final String IS_SHOW_APP_RECOMMEND = "showApp";
    // 开机广告缓存是否可用
    private static final String AD_IS_AVAILABLE = "ad_report_cache";
    // 开机广告更新时间戳
    private static final String AD_REPORT_CACHE_TIMESTAMP = "ad_report_cache_timestamp";
    // 推荐的歌曲列表
    private static final String SONG_RECOMMEND_TEXT = "song_recommend_text";
    // ip服务器是否推荐更新
    private static final String IS_NEED_UPDATE = "is_need_update";
    // MV列表推荐
    private static final String SONGLIST_RECOMMEND_TEXT = "songlist_recommend_text";
    // 推荐列表是否正确
    private static final String RECOMMEND_TEXT_ISOK = "recommend_text_isok";
    // 主题模式
    private static final String THEME_MODEL = "theme_model";
    // Amigo用户id
    private static final String USER_ID = "user_id";
    private static final String ID = "id";
    /**
     * Plain "key" entry; getkey returns null, not "", when it is absent.
     */
    private static final String KEY = "key";
    private static final String AMIGO_SECRET = "amigo_secret";
    /**
     * Read back as 0 when no timestamp has been saved, and written with apply().
     */
    private static final String ULTING_OPERATION_CARD_TIME_STAMP = "ulting_operation_card_time_stamp";
    // Amigo用户等级
    private static final String USER_LEVEL = "user_level";
    private static final String USER_LEVEL_CREDIT = "user_level_credit";

    // C展示联网下载二销的广告
    private static final String DIRECT_SEEDING_OPEN_STATUS = "direct_seeding_open_status";
    // Amigo来自于官网用户链接
    private static final String USER_SITE = "user_site";
    // Amigo来自于官网用户生日
    private static final String USER_BIRTH = "user_birthday";
    // Amigo推荐状态值
    private static final String HOT_ID = "hot_id";
    // Amigo推荐状态位置
    private static final String HOT_POS = "hot_pos";
    // 常用问题地址
    private static final String MY_COMMON_QUESTIONS_URL = "my_common_questions_url";
    /**
     * isEnabledToGetCover reads true when absent, so fetching stays on until setGetCoverEnabled
     * stores false.
     */
    private static final String IS_ENABLED_TO_GET_COVER = "getCover";
    private static final String SINGER_SORT_ORDER = "singersortorder";
    private static final String FEEDBACK_USER_NUMBER = "feedback_usernumber";
    /**
     * Same string as the literal used by setHeadsetControlFlag and getHeadsetControlFlag, which do
     * not refer to this constant; if either is changed the other must change with it or the flag
     * splits into two keys.
     */
    private static final String HEADSET_CONTROL_FLAG = "headphone_control_flag";

    // 分贝设置相关 ////////////////////////Start////////////////////////////
    // DTS音效初始化标志
    private static final String DTS_INITED_FLAG = "dts_inited_flag";
    /**
     * Stored through the multi-process handle; getDtsParam returns a fixed string of five
     * comma-separated decimals until something is saved.
     */
    private static final String DTS_PARAM = "dts_param";
    // 分贝设置相关 ////////////////////////End////////////////////////////

    private static final String UPGRADE_FLAG = "upgrade_flag";
    private static final String UPGRADE_TIME = "upgrade_time";
    /**
     * A different key from UPGRADE_FLAG: this one holds the string used by the recom-top-list
     * pair, UPGRADE_FLAG a boolean.
     */
    private static final String UP_GRADE_FLAG = "up_grade_flag";
    /**
     * Int count, read back as 0 when absent.
     */
    private static final String MEDIA_DB_MUSIC_FILE_CNT = "media_db_music_file_cnt";
    private static final String SKIN_MOD = "skin_mod";
    private static final String IS_CHANGK_SHOW = "is_changk_show";
    private static final String CHANGK_DOWN_URL = "changk_down_url";
    private static final String CHANGK_PACKAGE_NAME = "changk_pn";

    private static final String YY_MORE_TYPE = "yy_more_type";
    private static final String YY_DOWNLOAD_MANGER_ID = "yy_download_manger_id";

    //要已下载完成的长酷铃声id和url组成映射对象，进行持久化存储
    private static final String CHANGK_DOWNLOAD_REFERENCE = "changk_downloaded_reference";

    //adInterval time
    private static final String AD_INTERVAL_TIME = "ad_interval_time";

    /**
     * Boolean read as false when absent; its companion below holds a string read as "".
     */
    private static final String IS_ALTMATE_OVERDUE = "isAltmate_overdue";
    private static final String ALTMATE_OVERDUE_NOTE = "altmate_overdue_note";

    /**
     * Every IS_NEED_* flag here reads true when absent, so a prompt counts as needed until its
     * setter stores false; IS_NEED_DTS_ALERT and IS_NEED_DTS_U_ALERT go through
     * getMultiProcessPref, the others through getShareMusicPerf.
     */
    private static final String IS_NEED_CHOOSE_EARPHONE = "is_need_choose_earphone";
    private static final String IS_NEED_AUDIO_ALERT = "is_need_audio_alert";
    private static final String IS_NEED_MORE_MENU_ALERT = "is_need_more_menu_alert";
    private static final String IS_NEED_HIFI_ALERT = "is_need_hifi_alert";
    private static final String IS_NEED_DTS_ALERT = "is_need_dts_alert";
    private static final String IS_NEED_DTS_U_ALERT = "is_need_dts_u_alert";
    private static final String IS_NEED_NETWORK_SETTING_WARN = "is_need_network_setting_warn";
    /**
     * The three quality keys are ints read as 0 when absent and written with apply().
     */
    private static final String QUALITY_TYPE_FOR_MOBILE = "mobile_quality";
    private static final String QUALITY_TYPE_FOR_WIFI = "wifi_quality";
    private static final String QUALITY_TYPE_NO_NETWORK = "no_net_quality";
    /**
     * Read as false when absent, so automatic caching starts off.
     */
    private static final String AUTO_CACHE_ONLINE_SONG = "auto_cache_online_song";
    /**
     * Both share keys read back as null, not "", until set.
     */
    private static final String H5_SHARE_KEY_FLAG = "h5sharekey";
    private static final String H5_SHARE_URL_FLAG = "h5shareurl";
    //接口升级 begin
    private static final String SELECTION_LIST = "selection_list";
    //接口升级 end

    //lock screen lyric desktop lyric local setting start//
    private static final String DESKTOPLRC_TEXT_COLOR = "lrc_text_color";
    /**
     * Desktop lyric settings: size reads 14, color 0, position -1, lock and open state false when
     * nothing was saved.
     */
    private static final String DESKTOPLRC_TEXT_SP_SIZE = "lrc_text_size";
    private static final String DESKTOPLRC_LOCK = "lrc_lock";
    private static final String DESKTOPLRC_OPEN_STATUS = "lrc_is_open";
    private static final String DESKTOPLRC_LAYOUT_POSITION = "lrc_position";
    //lock screen lyric desktop lyric local setting end//

    //听记录，手动删除歌曲储存
    private static final String HUANJI_MUSIC_LIST = "huanji_music_list";

    //充值会员sdk的信息存储
    private static final String VIP_PACKAGE_ORDER_NO = "vip_package_order_no";
    /**
     * The three VIP entries are strings written with apply() and read back as "" when absent.
     */
    private static final String VIP_PACKAGE_PRODUCT_ID = "vip_package_product_id";
    private static final String VIP_PACKAGE_EXPRITION = "vip_package_exprition";

    //首页我的标签栏名称更改及数据更新
    private static final String MY_TAB_NAME = "mytab_name";
    /**
     * Both the tab name and its request URL read back as "MV" when absent.
     */
    private static final String MY_TAB_REQUEST_URL = "mytab_request_url";
    private static final String STAR_SAME_STYLE_URL_PRE = "star_same_style_url_pre";

    /**
     * Read as false until setHttpsPermittedFlag stores true; written with apply().
     */
    private static final String HTTPS_PERMITTED_BY_SERVER = "https_permitted";

    /**
     * The three third-app entries are strings read back as "" when absent.
     */
    private static final String THIRD_APP_VERSITION = "ThirdAppVersition";//三方应用版本号
    private static final String THIRD_APP_NEW_VERSION = "ThirdAppNewVersion";//三方应用最新版本号
    private static final String THIRD_APP_UPDATE_TIME = "ThirdAppUpdateTime";//三方应用提示静默更新的时间

    /**
     * getMusicNotificationId returns 10 when nothing was stored.
     */
    private static final String MUSIC_NOTIFICATION_ID = "music_notification_id";
    /**
     * Read as true when absent.
     */
    private static final String IS_DEFAULT_BACKGROUND = "is_default_background";

    private static final String SILENT_INSTALL_VIDEO = "silent_install_video";
    private static final String SPLASH_SMALL_FONT_STR = "splash_small_font_str";
    private static final String SPLASH_SMALL_FONT_STR_UPDATE_TIME = "splash_small_font_str_update_time";
    /**
     * Same string as the literal used by getArtistAroundEnable and setArtistAroundEnable; keep
     * them equal.
     */
    private static final String ARTIST_AROUND_ENABLE = "artist_around_enable";
    /**
     * Same string as the literal used by getSearchAPIEnable and setSearchAPIEnable; keep them
     * equal.
     */
    private static final String KEY_SEARCH_API = "AtmdSearchAPI";

    // PushSDK Rid
    private static final String MUSIC_PUSH_RID = "rid";
    /**
     * Screen-on, traffic-confirm and WLAN-only flags all read false when absent.
     */
    private static final String ALWAYS_SCREEN_ON = "screenon";
    private static final String MUSIC_TRAFFIC_SCONFIRM = "traffic_confirm";
    private static final String CONNECT_WLAN = "connect_wlan";

    /**
     * Opens the "Music" file in private mode on each call without caching it; the same file is
     * also reached through getSharePerf(context, "Music") and the play-device and equalizer pairs.
     */
    public static SharedPreferences getMusicPrefs(Context context) {
        return context.getSharedPreferences("Music", Activity.MODE_PRIVATE);
    }

    public static int getMobileQualityType(Context context) {
        // Reads through the cached handle; 0 is returned when no mobile quality has been chosen.
        return MusicPreference.getShareMusicPerf(context).getInt(QUALITY_TYPE_FOR_MOBILE, 0);
    }

    public static void setMobileQualityType(Context context, int qualityType) {
        // apply() updates the shared in-memory value at once and writes the file in the
        // background, so a following get in this process already sees the new quality.
        MusicPreference.getShareMusicPerf(context).edit().putInt(QUALITY_TYPE_FOR_MOBILE, qualityType).apply();
    }

    public static int getWifiQualityType(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(QUALITY_TYPE_FOR_WIFI, 0);
    }

    public static void setWifiQualityType(Context context, int qualityType) {
        MusicPreference.getShareMusicPerf(context).edit().putInt(QUALITY_TYPE_FOR_WIFI, qualityType).apply();
    }

    public static int getNoNetworkQualityType(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(QUALITY_TYPE_NO_NETWORK, 0);
    }

    public static void setNoNetworkQualityType(Context context, int qualityType) {
        MusicPreference.getShareMusicPerf(context).edit().putInt(QUALITY_TYPE_NO_NETWORK, qualityType).apply();
    }

    public static int getStartCnt(Context context) {
        // Launch counter; nothing here increments it, the caller reads, adds and passes the new
        // value to setStartCnt.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        return share.getInt("StartCnt", 0);
    }

    public static void setStartCnt(Context context, int runcnt) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // commit() writes to disk on the calling thread before returning; its boolean result is
        // dropped, so a failed write goes unnoticed here.
        share.edit().putInt("StartCnt", runcnt).commit();
    }

    /**
     * Returns the value saved by saveHotWordsTimeToPref, or 0 before the first save; that value is
     * a day of the month, not a timestamp.
     */
    public static long getHotWordsTimeFromPref(Context context){
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        return share.getLong("hotWordsTime", 0);
    }

    /**
     * Stores only Date.getDate(), the day of the month in the default time zone, widened to long:
     * saving on the 7th of any month stores 7, so the value ranges over 1 to 31.
     */
    public static void saveHotWordsTimeToPref(Context context){
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        int days = date.getDate();
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putLong("hotWordsTime", days).commit();
    }

    public static boolean isShowAppRecommend(Context context) {
        // Reads true when absent, so the recommendation shows until something stores false under
        // this key.
        boolean isShowApp = MusicPreference.getShareMusicPerf(context).getBoolean(IS_SHOW_APP_RECOMMEND,
                true);
        return isShowApp;
    }

    public static void saveThirdAppVersion(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Stores the string as given with commit(); getThirdAppVersion returns "" when absent.
        share.edit().putString(THIRD_APP_VERSITION, s).commit();
    }

    public static String getThirdAppVersion(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(THIRD_APP_VERSITION, "");
    }

    public static void saveThirdAppNewVersion(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Kept apart from THIRD_APP_VERSITION, so the stored version and the newest known version
        // can be compared by the caller.
        share.edit().putString(THIRD_APP_NEW_VERSION, s).commit();
    }

    public static String getThirdAppNewVersion(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(THIRD_APP_NEW_VERSION, "");
    }

    public static void setThirdAppUpdateTime(Context context, String time) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Stored as a string with apply(), not as a long; getThirdAppUpdateTime returns "" when
        // absent.
        share.edit().putString(THIRD_APP_UPDATE_TIME, time).apply();
    }

    public static String getThirdAppUpdateTime(Context context) {
        return MusicPreference.getShareMusicPerf(context)
                .getString(THIRD_APP_UPDATE_TIME, "");
    }

    //对于耳机拨出的弹窗提示
    public static void setIsNeedChooseEarphone(Context context, boolean b) {
        // commit() so the flag is on disk before the method returns.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_CHOOSE_EARPHONE, b).commit();
    }

    public static boolean getIsNeedChooseEarphone(Context context) {
        // Reads true when absent, so the earphone prompt is needed until setIsNeedChooseEarphone
        // stores false.
        boolean isNeed = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_CHOOSE_EARPHONE, true);
        return isNeed;
    }

    // 对于第一次使用音效是否弹窗提示
    public static void setIsNeedShowAudioEffectAlert(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_AUDIO_ALERT, b).commit();
    }

    public static boolean getIsNeedShowAudioEffectAlert(Context context) {
        // Reads true when absent, so the first use of the effect still prompts.
        boolean isNeed = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_AUDIO_ALERT, true);
        return isNeed;
    }

    public static void setIsNeedShowMoreMenuAlert(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_MORE_MENU_ALERT, b).commit();
    }

    public static boolean getIsNeedShowMoreMenuAlert(Context context) {
        boolean isNeed = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_MORE_MENU_ALERT, true);
        return isNeed;
    }

    public static void setIsNeedShowHiFiAlert(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_HIFI_ALERT, b).commit();
    }

    public static boolean getIsNeedShowHiFiAlert(Context context) {
        boolean isNeed = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_HIFI_ALERT, true);
        return isNeed;
    }

    public static void setIsNeedShowDtsAlert(Context context, boolean b) {
        // Goes through getMultiProcessPref rather than getShareMusicPerf; the value still lands in
        // MUSIC_PREFERENCES.
        SharedPreferences share = MusicPreference.getMultiProcessPref(context);
        share.edit().putBoolean(IS_NEED_DTS_ALERT, b).commit();
    }

    public static boolean getIsNeedShowDtsAlert(Context context) {
        // Reads true when absent, like the other prompt flags.
        boolean isNeed = MusicPreference.getMultiProcessPref(context).getBoolean(
                IS_NEED_DTS_ALERT, true);
        return isNeed;
    }

    /**
     * DTS:X(空间音频)，省电弹窗标识
     */
    public static void setIsNeedShowDtsUAlert(Context context, boolean b) {
        // Also uses the multi-process handle, unlike the neighbouring prompt flags.
        SharedPreferences share = MusicPreference.getMultiProcessPref(context);
        share.edit().putBoolean(IS_NEED_DTS_U_ALERT, b).commit();
    }
    public static boolean getIsNeedShowDtsUAlert(Context context) {
        boolean isNeed = MusicPreference.getMultiProcessPref(context).getBoolean(
                IS_NEED_DTS_U_ALERT, true);
        return isNeed;
    }


    public static void setIsNeedUpdateCover(Context context, boolean b) {
        // Writes IS_NEED_UPDATE, whose getter below reads false when absent, unlike the prompt
        // flags that default to true.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_UPDATE, b).commit();
    }

    public static boolean getIsNeedUpdateCover(Context context) {
        boolean isNeed = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_UPDATE, false);
        return isNeed;
    }

    public static void saveMusicCoverVersion(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Uses the literal key "musicCoverVertion" in both this setter and its getter; the two
        // must stay spelled alike.
        share.edit().putString("musicCoverVertion", s).commit();
    }

    public static String getMusicCoverVersion(Context context) {
        // Returns null, not "", until a version has been saved.
        return MusicPreference.getShareMusicPerf(context).getString("musicCoverVertion", null);
    }

    public static boolean getWifiControlFlag(Context context) {
        // Reads "wificontrol" with false as default; this class has no setter for that key.
        return MusicPreference.getShareMusicPerf(context).getBoolean("wificontrol", false);
    }

    public static void saveVolumeIds(Context c) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(c);
        // Takes a snapshot of whatever FileUtil.getVolumeIds returns for this context and stores
        // it under "volumeIds".
        String s = FileUtil.getVolumeIds(c);
        share.edit().putString("volumeIds", s).commit();
    }

    public static String getSavedVolumeIds(Context c) {
        // Returns "" before the first saveVolumeIds call.
        return MusicPreference.getShareMusicPerf(c).getString("volumeIds", "");
    }

    public static void setGetCoverEnabled(Context context, boolean enable) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_ENABLED_TO_GET_COVER, enable).commit();
    }

    public static boolean isEnabledToGetCover(Context context) {
        // Reads true when absent, so cover fetching is on by default.
        boolean isGetCoverEnabled = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_ENABLED_TO_GET_COVER, true);
        return isGetCoverEnabled;
    }

    public static void setConnectNetOnlyWlan(Context context, boolean enable) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(CONNECT_WLAN, enable).commit();
    }

    public static boolean isOnlyWlanOpened(Context context) {
        // Reads false when absent, so WLAN-only mode starts off.
        boolean isConnectWithWlan = MusicPreference.getShareMusicPerf(context).getBoolean(
                CONNECT_WLAN, false);
        return isConnectWithWlan;
    }

    /**
     * Builds a label by appending the opened or closed resource string to the connectnetwithwlan
     * one, chosen by isOnlyWlanOpened; no separator is inserted, so any spacing has to be in the
     * resources.
     */
    public static String getConnectNetWithWlanStatus(Context context) {
        if (MusicPreference.isOnlyWlanOpened(context)) {
            return context.getResources().getString(R.string.connectnetwithwlan) +
                    context.getResources().getString(R.string.opened);
        } else {
            return context.getResources().getString(R.string.connectnetwithwlan) +
                    context.getResources().getString(R.string.closed);
        }
    }

    public static void setSkinChanged(Context context, boolean enable) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(SKIN_MOD, enable).commit();
    }

    public static boolean isSkinChanged(Context context) {
        // Reads false when absent.
        boolean isSkinChange = MusicPreference.getShareMusicPerf(context).getBoolean(
                SKIN_MOD, false);
        return isSkinChange;
    }

    public static void setShakeEnabled(Context context, boolean enable) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(SHAKE_ENABLED, enable).commit();
    }

    public static boolean isShakeEnabled(Context context) {
        // Reads false when absent, so shake-to-change starts off.
        boolean isShakeEnabled = MusicPreference.getShareMusicPerf(context).getBoolean(
                SHAKE_ENABLED, false);
        return isShakeEnabled;
    }

    public static void setAlwaysScreenOn(Context context, boolean enable) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(ALWAYS_SCREEN_ON, enable).commit();
    }

    public static boolean isAlwaysScreenOn(Context context) {
        // Reads false when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(ALWAYS_SCREEN_ON, false);
    }

    /**
     * Reads a '#'-separated string written by saveStrListToPref and splits it back into items; a
     * missing or empty value yields an empty list, never null. For "a#b#" it returns [a, b]; an
     * item that itself contained '#' comes back as several items.
     */
    public static ArrayList<String> getStrListFromPref(Context context, String stKey) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        String s = share.getString(stKey, null);

        ArrayList<String> hotwords = new ArrayList<String>();
        if (s != null && s.length() != 0) {
            String[] ss = s.split("#");
            if (ss != null) {
                for (int i = 0; i < ss.length; i++) {
                    // Drops empty pieces, so "a##b" gives [a, b]: empty strings do not survive a
                    // save and reload.
                    if (ss[i] != null && ss[i].length() > 0) {
                        hotwords.add(ss[i]);
                    }
                }
            }
        }
        return hotwords;
    }

    public static String getSearchHotFromPref(String stKey) {
        // Uses the application instance as context, so no Context is needed; the key comes from
        // the caller and the result is null when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(GnMusicApp.getInstance());
        return share.getString(stKey, null);
    }

    public static void saveSearchHotToPref(String stKey, String json) {
        // Stores the caller's string as given under the caller's key, with commit().
        SharedPreferences share = MusicPreference.getShareMusicPerf(GnMusicApp.getInstance());
        share.edit().putString(stKey, json).commit();
    }

    /**
     * Writes each item followed by '#', so [a, b] becomes "a#b#" and an empty list becomes ""; a
     * null list writes nothing and leaves any earlier value in place.
     */
    public static void saveStrListToPref(Context context, String stKey, ArrayList<String> list) {
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                sb.append("#");
            }
            SharedPreferences share = MusicPreference.getShareMusicPerf(context);
            share.edit().putString(stKey, sb.toString()).commit();
        }
    }

    public static void setCUCCNoCostNumber(Context context, String number) {
        // Stored with commit(); getCUCCNoCostNumber returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(CUCC_NUMBER, number).commit();
    }

    public static String getCUCCNoCostNumber(Context context) {
        String number = MusicPreference.getShareMusicPerf(context).getString(CUCC_NUMBER, "");
        return number;
    }

    public static void setScanFilterSize(Context context, long filterSize) {
        // Stored in the musicPre file via getSharePerf, which opens it in multi-process mode on
        // each call; setMinFilterSize writes this same entry.
        SharedPreferences share = MusicPreference.getSharePerf(context, MUSIC_PRE);
        share.edit().putLong("filtersize", filterSize).commit();
    }

    public static long getScanFilterSize(Context context) {
        // Falls back to 200 × 1024 = 204800 when no size was saved.
        long size = MusicPreference.getSharePerf(context, MUSIC_PRE).
                getLong("filtersize", 200 * 1024);
        return size;
    }

    public static void setReplyNotify(boolean needNotify) {
        // Writes "feedback_notify_key" into MUSIC_PREFERENCES through the application instance
        // instead of getShareMusicPerf; the platform normally hands out one object per file name
        // within a process, so the cached handle sees this value too.
        SharedPreferences sPre = GnMusicApp.getInstance().getSharedPreferences(MUSIC_PREFERENCES, Context.MODE_PRIVATE);
        sPre.edit().putBoolean("feedback_notify_key", needNotify).commit();
    }

    public static void setMusicPushRid(Context context, String rid) {
        // The push id is stored as a string; getMusicPushRid returns "-1" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MUSIC_PUSH_RID, rid).commit();
    }


    /**
     * Opens the named file in MODE_MULTI_PROCESS on each call without caching; with that flag the
     * platform rechecks the file on disk when it is fetched, so values written by another process
     * can be picked up.
     */
    private static SharedPreferences getSharePerf(Context context, String name) {
        SharedPreferences sharedPreferences = context.
                getSharedPreferences(name,
                        Activity.MODE_MULTI_PROCESS);
        return sharedPreferences;
    }

    /**
     * Returns the cached private handle on MUSIC_PREFERENCES, creating it from the given context
     * on first use; later calls ignore the context they are passed.
     */
    private static SharedPreferences getShareMusicPerf(Context context) {
        if (sMusicSharedPref == null) {
            sMusicSharedPref = context.getSharedPreferences(MUSIC_PREFERENCES, Context.MODE_PRIVATE);
        }
        return sMusicSharedPref;
    }

    /**
     * Same lazy caching as getShareMusicPerf, but the first open uses MODE_MULTI_PROCESS; both
     * cached handles point at the same file name.
     */
    private static SharedPreferences getMultiProcessPref(Context context) {
        if (sMultiProcessPref == null) {
            sMultiProcessPref = context.getSharedPreferences(MUSIC_PREFERENCES, Context.MODE_MULTI_PROCESS);
        }
        return sMultiProcessPref;
    }

    public static String getMusicPushRid(Context context) {
        // "-1" as a string marks that no id has been stored yet.
        String rid = MusicPreference.getShareMusicPerf(context)
                .getString(MUSIC_PUSH_RID, "-1");
        return rid;
    }

    public static void setMusicTrafficConfirm(Context context, boolean enable) {
        // commit() so the confirmation is on disk before the method returns.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(MUSIC_TRAFFIC_SCONFIRM, enable).commit();
    }

    public static boolean getMusicTrafficConfirm(Context context) {
        // Reads false when absent, so traffic use counts as unconfirmed until set.
        boolean isPushEnable = MusicPreference.getShareMusicPerf(context)
                .getBoolean(MUSIC_TRAFFIC_SCONFIRM, false);
        return isPushEnable;
    }

    // needShowNetworkSettingWarn
    public static void setIsNeedNetworkSettingWarn(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_NEED_NETWORK_SETTING_WARN, b).commit();
    }

    public static boolean getIsNeedNetworkSettingWarn(Context context) {
        // Reads true when absent, so the warning shows until setIsNeedNetworkSettingWarn stores
        // false.
        boolean isNeedWarn = MusicPreference.getShareMusicPerf(context).getBoolean(
                IS_NEED_NETWORK_SETTING_WARN, true);
        return isNeedWarn;
    }

    public static void setBgChange(Context context, boolean isChange) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(BG_CHANGE, isChange).commit();
    }

    public static boolean getBgChange(Context context) {
        // Reads true when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(BG_CHANGE, true);
    }

    public static void setFeedbackUserNumber(Context context, String number) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Stored as a string; getFeedbackUserNumber returns "" when absent.
        share.edit().putString(FEEDBACK_USER_NUMBER, number).commit();
    }

    public static String getFeedbackUserNumber(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(FEEDBACK_USER_NUMBER, "");
    }

    public static void setUpgradeFlag(Context context, boolean isChange) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(UPGRADE_FLAG, isChange).commit();
    }

    public static boolean getUpgradeFlag(Context context) {
        // Reads true when absent, unlike most flags here.
        return MusicPreference.getShareMusicPerf(context).getBoolean(UPGRADE_FLAG, true);
    }

    public static void setUpgradeTime(Context context, long date) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // The time is stored as the long passed in; getUpgradeTime returns 0 when absent.
        share.edit().putLong(UPGRADE_TIME, date).commit();
    }

    public static long getUpgradeTime(Context context) {
        return MusicPreference.getShareMusicPerf(context).getLong(UPGRADE_TIME, 0);
    }

    public static void setCurrentLocalSource(Context context, String source) {
        // The three source and list-type pairs keep their values in the "Music" file via
        // getSharePerf, not in MUSIC_PREFERENCES, and read back as null when absent.
        SharedPreferences shePreferences = MusicPreference.getSharePerf(context, "Music");
        shePreferences.edit().putString("currentlocalsource", source).commit();
    }

    public static String getCurrentLocalSource(Context context) {
        // Opens "Music" in multi-process mode on every read, so a value committed by another
        // process can be seen.
        return MusicPreference.getSharePerf(context, "Music").getString("currentlocalsource", null);
    }

    public static void setCurrentOnlineSource(Context context, String source) {
        SharedPreferences shePreferences = MusicPreference.getSharePerf(context, "Music");
        shePreferences.edit().putString("currentOnlinesource", source).commit();
    }

    public static String getCurrentOnlineSource(Context context) {
        return MusicPreference.getSharePerf(context, "Music").getString("currentOnlinesource", null);
    }

    public static void setCurrentOnlineListType(Context context, String listType) {
        SharedPreferences shePreferences = MusicPreference.getSharePerf(context, "Music");
        shePreferences.edit().putString("currentOnlineListType", listType).commit();
    }

    public static String getCurrentOnlineListType(Context context) {
        return MusicPreference.getSharePerf(context, "Music").getString("currentOnlineListType", null);
    }

    public static void setSelectionList(Context context, String list) {
        // Stored as one string; getSelectionList returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(SELECTION_LIST, list).commit();
    }

    public static String getSelectionList(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(SELECTION_LIST, "");
    }

    public static void setOnlineSelectionList(Context context, String list) {
        // Separate key from SELECTION_LIST; reads back as "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(ONLINE_SELECTION_LIST, list).commit();
    }

    public static String getOnlineSelectionList(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(ONLINE_SELECTION_LIST, "");
    }

    public static void setSingersList(Context context, String list) {
        // Reads back as "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(SINGERS_LIST, list).commit();
    }

    public static String getSingersList(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(SINGERS_LIST, "");
    }

    public static void setBgPicInfo(Context context, String source) {
        // Reads back as null, not "", when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(BG_PIC_INFO, source).commit();
    }

    public static String getBgPicInfo(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(BG_PIC_INFO, null);
    }

    public static void setPlayDeviceType(Context context, String type) {
        // Writes through a private-mode handle on "Music" and logs the value; getPlayDeviceType
        // reads the same file in multi-process mode.
        SharedPreferences shePreferences = context.getSharedPreferences("Music",
                Activity.MODE_PRIVATE);
        shePreferences.edit().putString("headphoneType", type).commit();
        LogUtil.d(TAG, "setHeadphoneType type=" + type);
    }

    public static String getPlayDeviceType(Context context) {
        // Returns null when no type was stored; getHeadphoneType returns the same value.
        return context.getSharedPreferences("Music", Activity.MODE_MULTI_PROCESS).getString("headphoneType",
                null);
    }

    public static void setAndroidEqName(Context context, String name) {
        // Same "Music" file as the play-device type, written with commit().
        SharedPreferences shePreferences = context.getSharedPreferences("Music",
                Activity.MODE_PRIVATE);
        shePreferences.edit().putString("androidEqName", name).commit();
    }

    public static String getAndroidEqName(Context context) {
        // Reads "eq_off" when no equalizer name was saved.
        return context.getSharedPreferences("Music", Activity.MODE_MULTI_PROCESS).
                getString("androidEqName", "eq_off");
    }

    public static void setDeskTopLrcLockState(Context context, boolean state) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Lock state reads false when absent.
        share.edit().putBoolean(DESKTOPLRC_LOCK, state).commit();
    }

    public static boolean getDeskTopLrcLockState(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(DESKTOPLRC_LOCK, false);
    }

    public static void setDeskTopLrcTextSize(Context context, int size) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // The size is stored as the int given; the getter supplies the default.
        share.edit().putInt(DESKTOPLRC_TEXT_SP_SIZE, size).commit();
    }

    //默认值为14sp
    public static int getDeskTopLrcTextSize(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(DESKTOPLRC_TEXT_SP_SIZE, 14);
    }

    public static void setDeskTopLrcTextColor(Context context, int color) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(DESKTOPLRC_TEXT_COLOR, color).commit();
    }

    public static int getDeskTopLrcTextColor(Context context) {
        // Reads 0 when no color was saved.
        int num = MusicPreference.getShareMusicPerf(context)
                .getInt(DESKTOPLRC_TEXT_COLOR, 0);
        return num;
    }

    public static void setDeskTopLrcOpenStatus(Context context, boolean state) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Reads false when absent, so the desktop lyric starts closed.
        share.edit().putBoolean(DESKTOPLRC_OPEN_STATUS, state).commit();
    }

    public static boolean getDeskTopLrcOpenStatus(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(DESKTOPLRC_OPEN_STATUS, false);
    }

    public static void setDeskTopLrcPosition(Context context, int position) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(DESKTOPLRC_LAYOUT_POSITION, position).commit();
    }

    public static int getDeskTopLrcPosition(Context context) {
        // Reads -1 when no position was saved.
        int num = MusicPreference.getShareMusicPerf(context)
                .getInt(DESKTOPLRC_LAYOUT_POSITION, -1);
        return num;
    }

    /**
     * Alias of setScanFilterSize: the minimum size and the scan filter size are one stored value
     * under "filtersize" in musicPre.
     */
    public static void setMinFilterSize(Context context, long size) {
        setScanFilterSize(context, size);
    }

    /**
     * Alias of getScanFilterSize, with the same 204800 default.
     */
    public static long getMinFilterSize(Context context) {
        return getScanFilterSize(context);
    }

    public static void setMaxFilterSize(Context context, long size) {
        // Opens musicPre directly in multi-process mode, as getSharePerf would, and stores under
        // "maxFilterSize".
        SharedPreferences share = context.getSharedPreferences(MUSIC_PRE,
                Context.MODE_MULTI_PROCESS);
        share.edit().putLong("maxFilterSize", size).commit();
    }

    public static long getMaxFilterSize(Context context) {
        // Falls back to 15 × 1024 × 1024 = 15728640 when no size was saved.
        long size = context.getSharedPreferences(MUSIC_PRE, Context.MODE_MULTI_PROCESS).
                getLong("maxFilterSize", 15 * 1024 * 1024);
        return size;
    }

    public static void setUpperLimitCheck(Context context, boolean isChecked) {
        // Kept in musicPre beside the filter sizes; getUpperLimitCheck reads false when absent.
        SharedPreferences share = context.getSharedPreferences(MUSIC_PRE,
                Context.MODE_MULTI_PROCESS);
        share.edit().putBoolean("UpperLimitCheck", isChecked).commit();
    }

    public static boolean getUpperLimitCheck(Context context) {
        boolean isChecked = context.getSharedPreferences(MUSIC_PRE,
                Context.MODE_MULTI_PROCESS).getBoolean("UpperLimitCheck", false);
        return isChecked;
    }

    public static void setDTSInitedFlag(Context context, boolean flag) {
        // Written through the multi-process handle; getDtsInitedFlag reads false until this stores
        // true.
        SharedPreferences share = MusicPreference.getMultiProcessPref(context);
        share.edit().putBoolean(DTS_INITED_FLAG, flag).commit();
    }

    public static boolean getDtsInitedFlag(Context context) {
        return MusicPreference.getMultiProcessPref(context).
                getBoolean(DTS_INITED_FLAG, false);
    }

    public static void setNativeSortOrder(Context context, String order) {
        // Stored as a sort-order string; the getter falls back to "_id desc".
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString("nativeSortorder", order).commit();
    }

    public static String getNativeSortOrder(Context context) {
        // Returns "_id desc" when no order was saved.
        String sortorder = MusicPreference.getShareMusicPerf(context).
                getString("nativeSortorder", "_id desc");
        return sortorder;
    }

    public static void setMediaFileCnt(Context context, int cnt) {
        // Int count stored with commit(); the getter reads 0 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(MEDIA_DB_MUSIC_FILE_CNT, cnt).commit();
    }

    public static int getMediaFileCnt(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(MEDIA_DB_MUSIC_FILE_CNT, 0);
    }

    //Start:获取/设置耳机监听开启标识
    public static void setHeadsetControlFlag(Context context, boolean flag) {
        // Uses the literal "headphone_control_flag", equal to HEADSET_CONTROL_FLAG; the getter
        // reads true when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean("headphone_control_flag", flag).commit();
    }

    public static boolean getHeadsetControlFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean("headphone_control_flag", true);
    }
    //End:获取/设置耳机监听开启标识

    public static void setSingerSortOrder(Context context, String order) {
        // Stored as a sort-order string; the getter falls back to "artist_key".
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(SINGER_SORT_ORDER, order).commit();
    }

    public static String getSingerSortOrder(Context context) {
        String sortorder = MusicPreference.getShareMusicPerf(context).
                getString(SINGER_SORT_ORDER, "artist_key");
        return sortorder;
    }

    //start//////////DTS音效自定义设置参数///////////
    public static void setDtsParam(Context context, String source) {
        // Written through the multi-process handle into MUSIC_PREFERENCES.
        SharedPreferences share = MusicPreference.getMultiProcessPref(context);
        share.edit().putString(DTS_PARAM, source).commit();
    }

    public static String getDtsParam(Context context) {
        // Before the first save a caller still gets a string of five comma-separated decimals, not
        // null.
        return MusicPreference.getMultiProcessPref(context).getString(DTS_PARAM,
                "0.400,0.600,0.260,0.400,0.450");
    }
    //end//////////DTS音效自定义设置参数///////////

    public static void setFilteredFolders(Context context, Set<String> s) {
        // Stores the set with putStringSet; pass a new set each time instead of changing the one
        // getFilteredFolders returned, which the platform says must not be modified.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putStringSet(FOLDER_FILTER, s).commit();
    }

    public static Set<String> getFilteredFolders(Context context) {
        // Returns null, not an empty set, when no set was saved.
        return MusicPreference.getShareMusicPerf(context)
                .getStringSet(FOLDER_FILTER, null);
    }

    public static void setAddedFolders(Context context, Set<String> s) {
        // Same rules as setFilteredFolders: store a fresh set, do not mutate the returned one.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putStringSet(FOLDER_ADDED, s).commit();
    }

    public static Set<String> getAddedFolders(Context context) {
        // Returns null, not an empty set, when no set was saved.
        return MusicPreference.getShareMusicPerf(context)
                .getStringSet(FOLDER_ADDED, null);
    }

    public static void setHotArtists(Context context, String source) {
        // Stores the string as given; getHotArtists returns null when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(HOT_ARTISTS, source).commit();
    }

    public static String getHotArtists(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(HOT_ARTISTS, null);
    }

    public static void setGalleryData(Context context, String source) {
        // Stores the string as given; getGalleryData returns null when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(GALLERY_DATA, source).commit();
    }

    public static String getGalleryData(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(GALLERY_DATA, null);
    }

    public static void setToplistData(Context context, String source) {
        // Stores the string as given; getToplistData returns null when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(TOPLIST_DATA, source).commit();
    }

    public static String getToplistData(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(TOPLIST_DATA, null);
    }

    /**
     * 获取或者设置第一次进入app的识别码
     */

    public static void setFirstIn(Context context, boolean isChecked) {
        // Kept in its own "musicFirstIn" file in multi-process mode; getFirstIn reads true until
        // setFirstIn stores false.
        SharedPreferences share = context.getSharedPreferences("musicFirstIn",
                Context.MODE_MULTI_PROCESS);
        share.edit().putBoolean("FirstIn", isChecked).commit();
    }

    public static boolean getFirstIn(Context context) {
        boolean isChecked = context.getSharedPreferences("musicFirstIn",
                Context.MODE_MULTI_PROCESS).getBoolean("FirstIn", true);
        return isChecked;
    }


    /**
     * 天天联网下载广告~
     */
    public static void setPopUrlAndName(Context context, String source) {
        // Stored as one string with commit(); getPopUrlAndName returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(POP_URL, source).commit();
    }

    public static String getPopUrlAndName(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(POP_URL, "");
    }

    public static void setPressPopFlag(Context context, boolean flag) {
        // Reads false when absent, so the float counts as not pressed.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(POP_PRESS_FLAG, flag).commit();
    }

    public static boolean getPressPopFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(POP_PRESS_FLAG, false);
    }

    public static void setPopdownloadProgress(Context context, int size) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(POP_DOWNLOAD_PROGRESS, size).commit();
    }

    public static int getPopdownloadProgress(Context context) {
        // Reads 100 when no progress was saved, so an unset progress looks complete.
        int num = MusicPreference.getShareMusicPerf(context)
                .getInt(POP_DOWNLOAD_PROGRESS, 100);
        return num;
    }

    /**
     * 保存date add的最大值
     */
    public static String getMaxDateAdded(Context context) {
        // Returns null, not "", until setMaxDateAdded has stored a value.
        return MusicPreference.getShareMusicPerf(context).getString(DATE_ADDED, null);
    }

    public static void setMaxDateAdded(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(DATE_ADDED, s).commit();
    }

    /**
     * C保存播放位置
     */
    public static void setPlayPos(Context context, String pos) {
        // Stored as a string with commit().
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(PLAY_POS, pos).commit();
    }

    public static String getPlayPos(Context context) {
        String res = MusicPreference.getShareMusicPerf(context)
                .getString(PLAY_POS, "");
        return res;
    }

    /***
     * 每天第一次启动showPopWindow为真
     */
    public static boolean showPopWindow(Context context) {
        SharedPreferences mSharedPref = context.getSharedPreferences(SHOW_POPWINDOW,
                Context.MODE_PRIVATE);
        String curDate = DateTimeUtils.parseDateToString(new Date());
        return !mSharedPref.getString("date", "").equals(curDate);
    }

    /**
     * Stores the current formatted date with apply(), so showPopWindow in this process returns
     * false at once, before the write reaches disk, until the formatted date changes.
     */
    public static void savePopWindow(Context context) {
        SharedPreferences mSharedPref = context.getSharedPreferences(SHOW_POPWINDOW,
                Context.MODE_PRIVATE);
        String curDate = DateTimeUtils.parseDateToString(new Date());
        mSharedPref.edit().putString("date", curDate).apply();
    }

    public static boolean getIsShowCover(Context context) {
        // Reads IS_SHOW_AD, the same key as getIsShowAD, so the cover and AD pairs share one
        // value; true when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(IS_SHOW_AD, true);
    }

    public static void setIsShowCover(Context context, boolean b) {
        // Writes IS_SHOW_AD with commit(), whereas setIsShowAD writes the same key with apply().
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_SHOW_AD, b).commit();
    }

    public static String getModuleSequenceVersion(Context context) {
        // Returns "0" as a string when no version was saved.
        return MusicPreference.getShareMusicPerf(context).getString(MODULE_SEQUENCE_VERSION, "0");
    }

    public static void setModuleSequenceVersion(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MODULE_SEQUENCE_VERSION, s).commit();
    }

    public static String getAppVer(Context context) {
        // Returns "" when no version was saved.
        return MusicPreference.getShareMusicPerf(context).getString(APP_VER, "");
    }

    public static void setAppVer(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(APP_VER, s).commit();
    }

    public static String getArtistsCacheDate(Context context) {
        // Returns null when no cache date was saved.
        return MusicPreference.getShareMusicPerf(context).getString(ARTISTS_CACHE_DATE, null);
    }

    public static void setArtistsCacheDate(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(ARTISTS_CACHE_DATE, s).commit();
    }

    /**
     * 歌曲看板刷新标志
     */
    public static String getSongBoardSortData(Context context) {
        // Returns null when nothing was saved.
        return MusicPreference.getShareMusicPerf(context).getString(SONG_BOARD_SORT_DATA, null);
    }

    public static void setSongBoardSortData(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(SONG_BOARD_SORT_DATA, s).commit();
    }

    /**
     * 歌曲看板更新时间
     */
    public static long getSongBoardSortTime(Context context) {
        // Returns 0 when no update time was saved.
        return MusicPreference.getShareMusicPerf(context).getLong(SONG_BOARD_SORT_DATE, 0);
    }

    public static void setSongBoardSortTime(Context context, long s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putLong(SONG_BOARD_SORT_DATE, s).commit();
    }

    /**
     * 缓存在线播放歌曲
     */
    public static boolean getAutoCacheOnlineSong(Context context) {
        // Reads false when absent, so caching starts off.
        return MusicPreference.getShareMusicPerf(context).getBoolean(AUTO_CACHE_ONLINE_SONG, false);
    }

    public static void setAutoCacheOnlineSong(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(AUTO_CACHE_ONLINE_SONG, b).commit();
    }

    /**
     * 展示联网下载二销的广告
     */
    public static void setDirectseedingOpenStatus(Context context, boolean state) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(DIRECT_SEEDING_OPEN_STATUS, state).commit();
    }

    public static boolean getDirectseedingOpenStatus(Context context) {
        // Reads true when absent, unlike most display flags here.
        return MusicPreference.getShareMusicPerf(context).getBoolean(DIRECT_SEEDING_OPEN_STATUS, true);
    }

    /**
     * DOWNLOADING_STATUS更换apk下载标示
     */
    public static void setApkVersionName(Context context, String name) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Writes under DOWNLOADING_STATUS with commit().
        share.edit().putString(DOWNLOADING_STATUS, name).commit();
    }

    public static String getApkVersionName(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(DOWNLOADING_STATUS, "");
    }

    /**
     * amigoplay app version
     */
    public static void setAmigoPlayAppVer(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Stored as a string; getAmigoPlayAppVer returns "" when absent.
        share.edit().putString(AMIGOPLAYAPP_VER, s).commit();
    }

    public static String getAmigoPlayAppVer(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(AMIGOPLAYAPP_VER, "");
    }

    /**
     * amigoplay app是否存在
     */
    public static void setAmigoPlayExist(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(AMIGOPLAYAPP_EXIST, b).commit();
    }

    public static boolean getAmigoPlayExist(Context context) {
        // Reads false when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(AMIGOPLAYAPP_EXIST, false);
    }

    /**
     * Opens MUSIC_PREFERENCES afresh in multi-process mode instead of using the cached handle, so
     * a value written by another process can be seen; true when absent.
     */
    public static boolean getIsShowAD(Context context) {
        return context.getSharedPreferences(MUSIC_PREFERENCES, Context.MODE_MULTI_PROCESS).
                getBoolean(IS_SHOW_AD, true);
    }


    /**
     * Writes through the cached handle with apply(): the in-process value changes at once and the
     * disk write follows in the background.
     */
    public static void setIsShowAD(Context context, boolean b) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_SHOW_AD, b).apply();
    }

    public static void setAdCacheTimestamp(Context context, long s) {
        // Stored with commit(); getAdCacheTimestamp returns -1 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putLong(AD_REPORT_CACHE_TIMESTAMP, s).commit();
    }

    public static long getAdCacheTimestamp(Context context) {
        // -1 marks that no timestamp has been saved yet.
        return MusicPreference.getShareMusicPerf(context).getLong(AD_REPORT_CACHE_TIMESTAMP, -1L);
    }

    public static void setIsAdCacheAvailable(Context context, boolean s) {
        // Reads back as false when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(AD_IS_AVAILABLE, s).commit();
    }

    public static boolean getIsAdCacheAvailable(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(AD_IS_AVAILABLE, false);
    }

    /**
     * The caller chooses the key, so this one pair serves any number of first-run markers in
     * MUSIC_PREFERENCES.
     */
    public static void setIsFirstInstall(Context context, boolean s, String key) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(key, s).commit();
    }

    /**
     * Returns true for any key never set, so each caller-chosen key starts as a first install.
     */
    public static boolean getIsFirstInstall(Context context, String key) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(key, true);
    }

    /**
     * Amigo用户手机号
     */
    public static String getUserRegistName(Context context) {
        // Returns "" when no name was saved.
        return MusicPreference.getShareMusicPerf(context).getString(USER_REGIST_NAME, "");
    }

    public static void setUserRegistName(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_REGIST_NAME, s).commit();
    }

    /**
     * Amigo用户gmUserToken
     */
    public static String getAmigoToken(Context context) {
        // Returns "" when no token was saved.
        return MusicPreference.getShareMusicPerf(context).getString(AMIGO_TOKEN, "");
    }

    public static void setAmigoToken(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(AMIGO_TOKEN, s).commit();
    }

    public static String getkey(Context context) {
        // Returns null, not "", when absent.
        return MusicPreference.getShareMusicPerf(context).getString(KEY, null);
    }

    public static void setkey(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(KEY, s).commit();
    }

    /**
     * Amigo用户性别
     */
    public static String getUserSex(Context context) {
        // Stored as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_SEX, "");
    }

    public static void setUserSex(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_SEX, s).commit();
    }

    /**
     * Amigo用户昵称
     */
    public static String getUserNickName(Context context) {
        // Returns "" when no nickname was saved.
        return MusicPreference.getShareMusicPerf(context).getString(USER_NICK_NAME, "");
    }

    public static void setUserNickName(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_NICK_NAME, s).commit();
    }

    /**
     * Amigo用户签名
     */
    public static String getUserAutograph(Context context) {
        // Returns "" when no signature was saved.
        return MusicPreference.getShareMusicPerf(context).getString(USER_AUTOGRAPH, "");
    }

    public static void setUserAutograph(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_AUTOGRAPH, s).commit();
    }

    /**
     * Amigo用户等级
     */
    public static String getUserLevel(Context context) {
        // Level is a string here, while USER_LEVEL_CREDIT is an int.
        return MusicPreference.getShareMusicPerf(context).getString(USER_LEVEL, "");
    }

    /**
     * Amigo用个人中心照片列表url地址
     */
    public static void setUserPicUrls(Context context, String s) {
        // The URLs are stored as one string with commit().
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_PIC_URLS, s).commit();
    }

    public static String getUserPicUrls(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_PIC_URLS, "");
    }

    /**
     * Amigo用个人中心照片列表id
     */
    public static void setUserPicIds(Context context, String s) {
        // The ids are stored as one string with commit().
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_PIC_IDS, s).commit();
    }

    public static String getUserPicIds(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_PIC_IDS, "");
    }

    /**
     * Amigo用个人中心剩余可拍数
     */
    public static void setUserSurplusPhotoNum(Context context, int s) {
        // Int stored with commit(); reads 0 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(USER_SURPLUS_PHOTO_NUM, s).commit();
    }

    public static int getUserSurplusPhotoNum(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(USER_SURPLUS_PHOTO_NUM, 0);
    }


    public static void setUserLevel(Context context, String s) {
        // Written as a string; getUserLevel returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_LEVEL, s).commit();
    }

    public static void setUserLevelCredit(Context context, int s) {
        // Int stored with commit(); getUserLevelCredit reads 0 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(USER_LEVEL_CREDIT, s).commit();
    }

    public static int getUserLevelCredit(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(USER_LEVEL_CREDIT, 0);
    }

    /**
     * Amigo用户来自链接
     */
    public static String getUserSite(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_SITE, "");
    }

    public static void setUserSite(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_SITE, s).commit();
    }

    /**
     * Amigo用户来自生日标志
     */
    public static String getUserBirth(Context context) {
        // Stored as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_BIRTH, "");
    }

    public static void setUserBirth(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_BIRTH, s).commit();
    }

    /**
     * Amigo获取热门推荐状态
     */
    public static int getHotId(Context context) {
        // Returns -1 when no id was saved.
        return MusicPreference.getShareMusicPerf(context).getInt(HOT_ID, -1);
    }

    public static void setHotId(Context context, int s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(HOT_ID, s).commit();
    }

    /**
     * Amigo来自推荐状态位置
     */
    public static int getHotPos(Context context) {
        // Returns -1 when no position was saved.
        return MusicPreference.getShareMusicPerf(context).getInt(HOT_POS, -1);
    }

    public static void setHotPos(Context context, int s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(HOT_POS, s).commit();
    }

    /**
     * Amigo用户唯一标识
     */
    public static String getUId(Context context) {
        // Returns "" when no id was saved.
        return MusicPreference.getShareMusicPerf(context).getString(USER_ID, "");
    }

    public static void setUId(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_ID, s).commit();
    }

    public static String getAmigoSecret(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(AMIGO_SECRET, "");
    }

    public static void setAmigoSecret(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(AMIGO_SECRET, s).commit();
    }

    /**
     * C记录最近听。
     */
    public static void setCollectItem(Context context, String s) {
        // Stored as one string with commit(); getCollectItem returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(COLLECT_SAVE, s).commit();
    }

    public static String getCollectItem(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(COLLECT_SAVE, "");
    }

    /**
     * Amigo设置剩余时间
     */
    public static void setRemainingTime(Context context, int time) {
        // Int stored with commit(); the getter supplies 5 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(REMAINING_TIME, time).commit();
    }

    public static int getRemainingTime(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(REMAINING_TIME, 5);
    }

    /**
     * Amigo首页精彩推荐缓存
     */
    public static String getMainHotRecommendInfo(Context context) {
        // Returns null, not "", when nothing is cached.
        return MusicPreference.getShareMusicPerf(context).getString(MAIN_HOT_RECOMMENDINFO, null);
    }

    public static void setMainHotRecommendInfo(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MAIN_HOT_RECOMMENDINFO, s).commit();
    }

    /**
     * Amigo获取是否被他人查看过
     */
    public static String getIsViewedByOther(Context context) {
        // Stored as a string rather than a boolean; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(IS_VIEWED_BY_OTHER, "");
    }

    public static void setIsViewedByOther(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(IS_VIEWED_BY_OTHER, s).commit();
    }

    /**
     * Returns the value kept under AMIGO_SECRET by way of getAmigoSecret.
     */
    public static String getUserSecret(Context context) {
        return MusicPreference.getAmigoSecret(context);
    }

    public static void setUserSecret(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_SECRET, s).commit();
    }

    public static String getUserRecomNum(Context context) {
        // Counts are kept as strings; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_RECOM_NUM, "");
    }

    public static void setUserRecomNum(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_RECOM_NUM, s).commit();
    }

    public static String getUserPraiseNum(Context context) {
        // Stored as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(USER_PRAISE_NUM, "");
    }

    public static void setUserPraiseNum(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(USER_PRAISE_NUM, s).commit();
    }

    public static String getUserFirstReom(Context context) {
        // Stored as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(FIRST_RECOM, "");
    }

    public static void setUserFirstReom(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(FIRST_RECOM, s).commit();
    }

    public static String getUserFirstPraise(Context context) {
        // Stored as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(FIRST_PRAISE, "");
    }

    public static void setUserFirstPraise(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(FIRST_PRAISE, s).commit();
    }

    public static boolean getUserLoginFlag(Context context) {
        // Reads false when absent, so the user counts as logged out.
        return MusicPreference.getShareMusicPerf(context).getBoolean(LOGIN_FLAG, false);
    }

    public static void setUserLoginFlag(Context context, boolean s) {
        // Written with apply(): getUserLoginFlag in this process sees the value at once.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(LOGIN_FLAG, s).apply();
    }

    /**
     * Amigo主题模式
     */
    public static void setThemeModel(Context context, int type) {
        // Written with apply(); getThemeModel returns -1 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(THEME_MODEL, type).apply();
    }

    public static int getThemeModel(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt(THEME_MODEL, -1);
    }

    public static void setSongRecommendText(Context context, Set<String> s) {
        // Stores the set with putStringSet; pass a fresh set rather than the one the getter
        // returned.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putStringSet(SONG_RECOMMEND_TEXT, s).commit();
    }

    public static Set<String> getSongRecommendText(Context context) {
        // Returns null, not an empty set, when absent.
        return MusicPreference.getShareMusicPerf(context).getStringSet(SONG_RECOMMEND_TEXT, null);
    }

    public static void setSonglistRecommendText(Context context, Set<String> s) {
        // Same storage rules as setSongRecommendText, under its own key.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putStringSet(SONGLIST_RECOMMEND_TEXT, s).commit();
    }

    public static Set<String> getSonglistRecommendText(Context context) {
        // Returns null when absent.
        return MusicPreference.getShareMusicPerf(context).
                getStringSet(SONGLIST_RECOMMEND_TEXT, null);
    }

    //推荐主页数据是否从网络获取
    public static void setRecommendTextIsok(Context context, boolean type) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(RECOMMEND_TEXT_ISOK, type).commit();
    }

    //获取从网络获取的推荐主页数据
    public static boolean getRecommendTextIsok(Context context) {
        return MusicPreference.getShareMusicPerf(context).
                getBoolean(RECOMMEND_TEXT_ISOK, false);
    }

    /**
     * Writes RECOMMEND_TEXT_ISOK, the same key as setRecommendTextIsok, so this flag and the
     * recommend-text flag are one stored value.
     */
    public static void setMvFlag(Context context, boolean flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(RECOMMEND_TEXT_ISOK, flag).commit();
    }

    /**
     * Reads RECOMMEND_TEXT_ISOK, the key getRecommendTextIsok also reads.
     */
    public static boolean getMvFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(RECOMMEND_TEXT_ISOK, false);
    }

    public static String getRecomTopListUpgradeFlag(Context context) {
        // Reads UP_GRADE_FLAG as a string; "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(UP_GRADE_FLAG, "");
    }

    public static void saveRecomTopListUpgradeFlag(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(UP_GRADE_FLAG, flag).commit();
    }

    /**
     * Kept in a separate "Webview" file opened in multi-process mode; getDownloadedReference
     * returns "" when absent.
     */
    public static void setDownloadedReference(Context context, String s) {
        SharedPreferences share = context.getSharedPreferences("Webview",
                Context.MODE_MULTI_PROCESS);
        share.edit().putString("DownloadedReference", s).commit();
    }

    public static String getDownloadedReference(Context context) {
        return context.getSharedPreferences("Webview", Context.MODE_MULTI_PROCESS).
                getString("DownloadedReference", "");
    }

    /**
     * 获取推荐视频是否静默安装
     */
    public static boolean getInstallVideoFlag(Context context) {
        // Reads false when absent.
        return MusicPreference.getShareMusicPerf(context).
                getBoolean(SILENT_INSTALL_VIDEO, false);
    }

    /**
     * 静默安装标志
     */
    public static void setInstallVideoFlag(Context context, boolean flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Stored with commit().
        share.edit().putBoolean(SILENT_INSTALL_VIDEO, flag).commit();
    }

    public static void setUpIconFlag(Context context, boolean isChange) {
        // Uses the literal key "tUpIconFlag"; reads false when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean("tUpIconFlag", isChange).commit();
    }

    public static boolean getUpIconFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean("tUpIconFlag", false);
    }

    public static void setUpFlagCount(Context context, int count) {
        // Uses the literal key "UpFlagCount"; reads 0 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt("UpFlagCount", count).commit();
    }

    public static int getUpFlagCount(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt("UpFlagCount", 0);
    }

    public static void setRecommendRollUpdateTime(Context context, int recommendRollUpdateTime) {
        // Stored with commit() as an int.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(RECOMMEND_ROLL_UPDATE_TIME, recommendRollUpdateTime).commit();
    }

    //C首页滚动时间间隔
    public static int getRecommendRollUpdateTime(Context context) {
        // Returns 20 when no interval was saved.
        return MusicPreference.getShareMusicPerf(context).
                getInt(RECOMMEND_ROLL_UPDATE_TIME, 20);
    }

    // 三方应用静默安装版本
    public static String getSilentInstallAppVer(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString("SilentInstallAppVer", "");
    }

    /**
     * Uses the literal key "SilentInstallAppVer", shared with the getter above.
     */
    public static void saveSilentInstallAppVer(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString("SilentInstallAppVer", s).commit();
    }

    // 存储拦截的手机号
    public static String getPhoneNum(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString("phoneNum", "");
    }

    /**
     * Uses the literal key "phoneNum", shared with getPhoneNum.
     */
    public static void savePhoneNum(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString("phoneNum", s).commit();
    }

    //// 闪屏小字体//////////////////////////////////////////////////////////////////////////////
    public static String getSplashSmallFontStr(Context context) {
        // Returns "" when nothing was saved.
        return MusicPreference.getShareMusicPerf(context).getString(SPLASH_SMALL_FONT_STR, "");
    }

    public static void setSplashSmallFontStr(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(SPLASH_SMALL_FONT_STR, s).commit();
    }

    public static long getSplashSmallFontStrUpdateTime(Context context) {
        // Returns -1 when no update time was saved.
        return MusicPreference.getShareMusicPerf(context).getLong(
                SPLASH_SMALL_FONT_STR_UPDATE_TIME, -1);
    }

    public static void setSplashSmallFontStrUpdateTime(Context context, long l) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putLong(SPLASH_SMALL_FONT_STR_UPDATE_TIME, l).commit();
    }

    public static void setLockScreenMusicFlag(Context context, boolean flag) {
        // Stored with commit(); the getter reads false when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(LOCK_SCREEN_MUSIC_FLAG, flag).commit();
    }

    public static boolean getLockScreenMusicFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).
                getBoolean(LOCK_SCREEN_MUSIC_FLAG, false);
    }

    //is_need_show_setting_guide_page && is_need_show_manual_setting_guide_page
    public static void setIsNeedSettingGuidePage(Context context, boolean b) {
        // Stored with commit(); the getter reads true when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(Is_Need_Setting_Guide_Page, b).commit();
    }

    public static boolean getIsNeedSettingGuidePage(Context context) {
        // Reads true when absent, so the guide page shows until set to false.
        boolean isNeedWarn = MusicPreference.getShareMusicPerf(context)
                .getBoolean(Is_Need_Setting_Guide_Page, true);
        return isNeedWarn;
    }

    public static void setIsNeedSettingVipGuidePage(Context context, boolean b) {
        // Stored with commit() under its own key, separate from the plain guide page.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(Is_Need_Setting_VIP_Guide_Page, b).commit();
    }

    public static boolean getIsNeedSettingVipGuidePage(Context context) {
        // Reads true when absent.
        boolean isNeedWarn = MusicPreference.getShareMusicPerf(context)
                .getBoolean(Is_Need_Setting_VIP_Guide_Page, true);
        return isNeedWarn;
    }

    public static int getDownloadPath(Context context) {
        // Falls back to INTERNAL_PATH when nothing was saved.
        return MusicPreference.getShareMusicPerf(context)
                .getInt(DOWNLOAD_PATH, INTERNAL_PATH);
    }

    public static void setDownloadPath(Context context, int i) {
        // Stores the int as given; nothing here checks it against INTERNAL_PATH or SDCARD_PATH.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(DOWNLOAD_PATH, i).commit();
    }

    /**
     * Amigo个人中心当前已有照片数量
     */
    public static int getUserCurrentPicNum(Context context) {
        // Reads 0 when absent.
        return MusicPreference.getShareMusicPerf(context).getInt(USER_CURRENT_PIC_NUM, 0);
    }

    public static void setUserCurrentPicNum(Context context, int userCurrentPicNum) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(USER_CURRENT_PIC_NUM, userCurrentPicNum).commit();
    }

    public static int getMusicNotificationId(Context context) {
        // Returns 10 when no id was saved.
        return MusicPreference.getShareMusicPerf(context).getInt(MUSIC_NOTIFICATION_ID, 10);
    }

    public static void setMusicNotificationId(Context context, int id) {
        // Written with apply(), so the new id is visible in-process at once.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putInt(MUSIC_NOTIFICATION_ID, id).apply();
    }

    /**
     * 例如: 在线播放点击搜索时，要调用热词接口。
     * 如果每次搜索点击都调用热词接口，将会大大造成接口负担。
     * 故，采用先保存热词，判断热词保存时间，然后再决定
     * 是否调用热词接口。
     */
    public static String getCurrentSearchHotWords(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(CURRENT_SEARCH_HOT_WORDS, "");
    }

    /**
     * Written with apply(), so the saved words are visible to getCurrentSearchHotWords at once.
     */
    public static void saveCurrentSearchHotWords(Context context, String s) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(CURRENT_SEARCH_HOT_WORDS, s).apply();
    }

    public static void setIsDefaultBackground(Context context, boolean isDefaultBackground) {
        // Written with apply(); the getter reads true when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_DEFAULT_BACKGROUND, isDefaultBackground).apply();
    }

    public static boolean getIsDefaultBackground(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(IS_DEFAULT_BACKGROUND, true);
    }

    public static boolean getHttpsPermittedFlag(Context context) {
        // Reads false until setHttpsPermittedFlag stores true.
        return MusicPreference.getShareMusicPerf(context).
                getBoolean(HTTPS_PERMITTED_BY_SERVER, false);
    }

    public static void setHttpsPermittedFlag(Context context, boolean flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(HTTPS_PERMITTED_BY_SERVER, flag).apply();
    }

    public static String getStarSameStyleUrlPre(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(STAR_SAME_STYLE_URL_PRE, "");
    }

    public static void setStarSameStyleUrlPre(Context context, String starSameStyleUrlPre) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(STAR_SAME_STYLE_URL_PRE, starSameStyleUrlPre).apply();
    }

    public static String getH5ShareKeyFlag(Context context) {
        // Returns null, not "", when absent.
        return MusicPreference.getShareMusicPerf(context).getString(H5_SHARE_KEY_FLAG, null);
    }

    public static void setH5ShareKeyFlag(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(H5_SHARE_KEY_FLAG, flag).commit();
    }

    public static String getH5ShareUrlFlag(Context context) {
        // Returns null, not "", when absent.
        return MusicPreference.getShareMusicPerf(context).getString(H5_SHARE_URL_FLAG, null);
    }

    public static void setH5ShareUrlFlag(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(H5_SHARE_URL_FLAG, flag).commit();
    }

    public static void setVipOrderNo(Context context, String orderNo) {
        // Written with apply(); getVipOrderNo returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(VIP_PACKAGE_ORDER_NO, orderNo).apply();
    }

    public static String getVipOrderNo(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(VIP_PACKAGE_ORDER_NO, "");
    }

    public static void setVipProductId(Context context, String productId) {
        // Written with apply(); getVipProductId returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(VIP_PACKAGE_PRODUCT_ID, productId).apply();
    }

    public static String getVipProductId(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(VIP_PACKAGE_PRODUCT_ID, "");
    }

    public static void setVipProductExprition(Context context, String exprition) {
        // Written with apply(); getVipProductExprition returns "" when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(VIP_PACKAGE_EXPRITION, exprition).apply();
    }

    public static String getVipProductExprition(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(VIP_PACKAGE_EXPRITION, "");
    }

    public static String getMyTabName(Context context) {
        // Returns "MV" when no tab name was saved.
        return MusicPreference.getShareMusicPerf(context).getString(MY_TAB_NAME, "MV");
    }

    public static void setMyTabName(Context context, String name) {
      SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MY_TAB_NAME, name).apply();
    }

    public static String getMyTabRequestUrl(Context context) {
        // Also returns "MV" when absent, the same default as the tab name.
        return MusicPreference.getShareMusicPerf(context).getString(MY_TAB_REQUEST_URL, "MV");
    }

    public static void setMyTabRequestUrl(Context context, String name) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MY_TAB_REQUEST_URL, name).apply();
    }

    public static String getCommonQuestionsUrl(Context context) {
        // Returns null when absent.
        return MusicPreference.getShareMusicPerf(context).getString(MY_COMMON_QUESTIONS_URL, null);
    }

    public static void setCommonQuestionsUrl(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(MY_COMMON_QUESTIONS_URL, flag).apply();
    }

    public static void saveOperationCardTimeStamp(Context context, long timeStamp) {
        // Written with apply(); getOperationCardTimeStamp returns 0 when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putLong(ULTING_OPERATION_CARD_TIME_STAMP, timeStamp).apply();
    }

    public static long getOperationCardTimeStamp(Context context) {
        return MusicPreference.getShareMusicPerf(context).getLong(ULTING_OPERATION_CARD_TIME_STAMP, 0);
    }

    public static void setHasMusicTribeCache(Context context, boolean hasCache) {
        // Written with apply(); the getter reads false when absent.
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(KEY_HAS_MUSIC_TRIBE_CACHE, hasCache).apply();
    }

    public static boolean getHasMusicTribeCache(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean(KEY_HAS_MUSIC_TRIBE_CACHE, false);
    }

    public static String getArtistAroundEnable(Context context) {
        // Uses the literal "artist_around_enable", equal to ARTIST_AROUND_ENABLE; returns null
        // when absent.
        return MusicPreference.getShareMusicPerf(context).getString("artist_around_enable", null);
    }

    public static void setArtistAroundEnable(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString("artist_around_enable", flag).apply();
    }

    public static String getSearchAPIEnable(Context context) {
        // Uses the literal "AtmdSearchAPI", equal to KEY_SEARCH_API; returns "0" when absent.
        return MusicPreference.getShareMusicPerf(context).getString("AtmdSearchAPI", "0");
    }

    public static void setSearchAPIEnable(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString("AtmdSearchAPI", flag).apply();
    }


    public static String getContactToUs(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(KEY_CONTACT_US, "");
    }

    public static void setContactToUs(Context context, String flag) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(KEY_CONTACT_US, flag).apply();
    }

    public static boolean getIsChangkShow(Context context) {
        // Reads false when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(IS_CHANGK_SHOW, false);
    }

    public static void setIsChangkShow(Context context, boolean isChangkShow) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putBoolean(IS_CHANGK_SHOW, isChangkShow).apply();
    }

    public static String getChangkDownUrl(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(CHANGK_DOWN_URL, "");
    }

    public static void setChangkDownUrl(Context context, String changkDown) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(CHANGK_DOWN_URL, changkDown).apply();
    }

    public static String getChangkPn(Context context) {
        // Returns "" when absent.
        return MusicPreference.getShareMusicPerf(context).getString(CHANGK_PACKAGE_NAME, "");
    }

    public static void setChangkPn(Context context, String changkPn) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        share.edit().putString(CHANGK_PACKAGE_NAME, changkPn).apply();
    }

    /**
     * Rebuilds the id-to-url map from the JSON array written by setChangkDownloadedReference; a
     * missing or empty value gives an empty map, never null. For [{"id":5,"url":"u"}] the result
     * maps 5 to u.
     */
    public static Map<Long,String> getChangkDownloadedReference(Context context) {
        Map<Long,String> mage2nameMap = new HashMap<>();
        String age2name = MusicPreference.getShareMusicPerf(context)
                .getString(CHANGK_DOWNLOAD_REFERENCE, null);
        if(age2name != null && age2name.length() > 0) {
            JSONTokener jsonTokener = new JSONTokener(age2name);
            try {
                // nextValue() parses the first JSON value in the string, which
                // setChangkDownloadedReference always writes as an array.
                JSONArray jsonArray = (JSONArray)jsonTokener.nextValue();
                for(int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A repeated id keeps the url of its last entry; an entry without "id" or
                    // "url" throws JSONException.
                    mage2nameMap.put(jsonObject.getLong("id"),jsonObject.getString("url"));
                }

            } catch (JSONException e) {
                // On a JSONException the entries parsed before it stay in the map, so the result
                // can be partial rather than empty.
                e.printStackTrace();
            }
        }
        return mage2nameMap;
    }

    /**
     * Serialises the map as a JSON array of {"id","url"} objects in the map's iteration order,
     * e.g. {5=u} becomes [{"id":5,"url":"u"}], and stores it with apply(); a null map writes
     * nothing, an empty map writes [].
     */
    public static void setChangkDownloadedReference(Context context, Map<Long, String> age2nameMap) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        if(age2nameMap != null){
            JSONStringer jsonStringer = new JSONStringer();
            try {
                jsonStringer.array();
                for(Long i : age2nameMap.keySet()){
                    jsonStringer.object();
                    jsonStringer.key("id");
                    jsonStringer.value(i);
                    jsonStringer.key("url");
                    jsonStringer.value(age2nameMap.get(i));
                    jsonStringer.endObject();
                }
                jsonStringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            share.edit().putString(CHANGK_DOWNLOAD_REFERENCE,jsonStringer.toString()).apply();
        }

    }


    public static long getAdIntervalTime(Context context) {
        // Returns -1 when no interval was saved.
        return MusicPreference.getShareMusicPerf(context).getLong(AD_INTERVAL_TIME, -1);
    }


    public static void setAdIntervalTime(Context context, long adIntervalTime) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Written with apply().
        share.edit().putLong(AD_INTERVAL_TIME, adIntervalTime).apply();
    }

    //音乐订购是否超期
    public static boolean isAltmdOverdue(Context context) {
        // Reads false when absent.
        return MusicPreference.getShareMusicPerf(context).getBoolean(IS_ALTMATE_OVERDUE, false);
    }

    public static void saveIsAltmdOverdue(Context context, boolean isAltmdOverdue) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Written with apply().
        share.edit().putBoolean(IS_ALTMATE_OVERDUE, isAltmdOverdue).apply();
    }
    //音乐超期短信中的上行短信
    public static String getAltmateOverdueNote(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString(ALTMATE_OVERDUE_NOTE, "");
    }

    public static void saveAltmateOverdueNote(Context context, String overdueNote) {
        SharedPreferences share = MusicPreference.getShareMusicPerf(context);
        // Written with apply(); getAltmateOverdueNote returns "" when absent.
        share.edit().putString(ALTMATE_OVERDUE_NOTE, overdueNote).apply();
    }


    /** The play device type under its other name (see setPlayDeviceType). */
    public static String getHeadphoneType(Context context) {
        return getPlayDeviceType(context);
    }

    /** The search hot words, kept joined by ';'; an empty list when none were saved. */
    public static ArrayList<String> getHotWordsFromPref(Context context) {
        String joined = MusicPreference.getShareMusicPerf(context).getString("hotWords", "");
        ArrayList<String> words = new ArrayList<String>();
        // String.split drops trailing empty pieces but not inner ones, so the length check removes
        // the rest: "a;;b" gives [a, b] and "" gives [].
        for (String word : joined.split(";")) {
            if (word.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * Joins with ';' and no trailing separator, e.g. [a, b] becomes "a;b"; an item containing ';'
     * comes back as several items, and empty items vanish on reload.
     */
    public static void saveHotWordsToPref(Context context, ArrayList<String> words) {
        MusicPreference.getShareMusicPerf(context).edit().putString("hotWords", TextUtils.join(";", words)).commit();
    }

    /** The day (yyyyMMdd) the server switches were last read, "" before the first time. */
    public static String getServerSwitchUpdateTime(Context context) {
        return MusicPreference.getShareMusicPerf(context).getString("serverSwitchUpdateTime", "");
    }

    public static void setServerSwitchUpdateTime(Context context, String day) {
        // Stores the day string as given with commit(); nothing here checks its format.
        MusicPreference.getShareMusicPerf(context).edit().putString("serverSwitchUpdateTime", day).commit();
    }

    public static void setBaiduMusicServerSwitch(Context context, boolean on) {
        // Each of the four switch setters writes one boolean under its own literal key with
        // commit().
        MusicPreference.getShareMusicPerf(context).edit().putBoolean("baiduMusicServerSwitch", on).commit();
    }

    public static void setCRBTServerSwitch(Context context, boolean on) {
        MusicPreference.getShareMusicPerf(context).edit().putBoolean("crbtServerSwitch", on).commit();
    }

    public static void setCUCCTrafficBagServerSwitch(Context context, boolean on) {
        MusicPreference.getShareMusicPerf(context).edit().putBoolean("cuccTrafficBagServerSwitch", on).commit();
    }

    public static void setCuccSongsServerSwitch(Context context, boolean on) {
        MusicPreference.getShareMusicPerf(context).edit().putBoolean("cuccSongsServerSwitch", on).commit();
    }

    /** Whether the traffic bag offer has been shown. */
    public static boolean getTrafficBagPopFlag(Context context) {
        return MusicPreference.getShareMusicPerf(context).getBoolean("trafficBagPop", false);
    }

    public static void setTrafficBagPopFlag(Context context, boolean shown) {
        // Stored with commit(); the getter reads false when absent.
        MusicPreference.getShareMusicPerf(context).edit().putBoolean("trafficBagPop", shown).commit();
    }

    /** How often the unicom activation was tried on the day getCuccActivateDate gives. */
    public static int getCuccActivateTimes(Context context) {
        return MusicPreference.getShareMusicPerf(context).getInt("cuccActivateTimes", 0);
    }

    public static void setCuccActivateTimes(Context context, int times) {
        // Nothing in this class resets the count when the day changes; this setter and
        // setCuccActivateDate are separate writes, each with its own commit().
        MusicPreference.getShareMusicPerf(context).edit().putInt("cuccActivateTimes", times).commit();
    }

    /** The day of the last unicom activation attempt, null before the first. */
    public static Date getCuccActivateDate(Context context) {
        // 0 doubles as the "never" marker, so a stored time of exactly 0 also reads back as null.
        long time = MusicPreference.getShareMusicPerf(context).getLong("cuccActivateDate", 0);
        return time == 0 ? null : new Date(time);
    }

    /**
     * Stores date.getTime() in epoch milliseconds; a null date throws NullPointerException before
     * anything is written.
     */
    public static void setCuccActivateDate(Context context, Date date) {
        MusicPreference.getShareMusicPerf(context).edit().putLong("cuccActivateDate", date.getTime()).commit();
    }
}
