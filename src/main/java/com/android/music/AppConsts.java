/*
 * Shared constants: intent-extra keys, broadcast action strings, activity and fragment tags,
 * notification ids, music source codes, artist filter codes, list type codes, equalizer keys, link
 * prefixes and pending-intent request codes. Senders and receivers compare these by value, so a
 * changed value has to change on both sides at once.
 */
package com.android.music;

public class AppConsts {
    /**
     * Intent extra keys. A receiver that reads a key with different text gets the type's default
     * back, such as null for a string.
     */
    public static final String ACTION = "action";
    public static final String UNKNOWN_ARTIST_TAG = "unknown";

    public static final String REFRESH_DOWNLOAD_LIST = "download_list_refresh";

    /** 从服务器获取电台类型 **/
    public static final String RADIO_STATION = " radio_station";
    /** 搜索类型启动 **/
    public static final String TITLE = "title";
    /** 搜索关键词 **/
    public static final String SEARCH_RESULT = "searchStr";
    public static final String MUSIC_NAME = "name";
    public static final String MUSIC_ARTIST = "artist";
    public static final String ID = "id";
    /** 排行榜pos **/
    public static final String BANGDAN = "toplist";
    public static final String GEDAN = "songlist";
    /** 播放当前播放 **/
    public static final String BOFANG = "bofang";
    /** 传递url **/
    public static final String CONTENT = "content";
    public static final String PKG = "package";

    public static final String MUSIC_SPLASH_ACTIVITY = "MusicScanResultActivity";
    
    public static final String DTS = "DTS";
    
    public static final String SINGER_LIST_ACTIVITY = "SingerListActivity";
    public static final String MUSIC_SINGER_ALLSONGS_ACTIVITY = "NativeSongActivity";

    
    public static final String MAIN_LIBRARY_FRAGMENT = "MainLibraryFragment";

    public static final String MUSIC_ALLSONGS_ACTIVITY = "MusicAllSongsActivity";


    /**
     * 反馈的两个参数，确定extra数据的，版本号
     */
    public static final String MIN_VERSION = "minVersion";
    public static final String MAX_VERSION = "maxVersion";
    
    public static final String MUSIC_FOLDER_ACTIVITY = "MusicFolderActivity";
    public static final String MUSIC_FOLDER_DETAIL_ACTIVITY = "MusicFolderDetailActivity";

    public static final String MUSIC_BESTLOVE_ACTIVITY = "MusicBestLoveActivity";
    /**
     * Android's NotificationManager replaces a notification that is posted again with the same id,
     * so music, video and FM must keep distinct values.
     */
    public static final int NOTIFICATION_MUSIC_ID = 10;
    public static final int NOTIFICATION_VIDEO_ID = 1;
    public static final int NOTIFICATION_FM_ID = 0;
    
    /**
     * Broadcast actions must match the receivers' intent filters character for character, or the
     * broadcast does not reach them.
     */
    public static final String REFRESH_SONGINFO_ACTION = "com.obtatec.music.updateSongInfo";
    public static final String REFRESH_UPDATE_NOTIFICATION_ACTION = "com.obtatec.music.updateNotification";
    public static final String REFRESH_DESKTOP_LRC_STATUS = "com.obtatec.music.freshDesktopLrcStatus";
    public static final String REFRESH_TIMINGLY_ACTION = "com.android.music.refresh_timingly";

    //音乐界面转SourceId
    public static final int SOURCE_TYPE_ALL = 0;
    /**
     * Codes 0 to 5 are the sources up to ATMD, with SOURCE_TYPE_ALL at 0. The local codes start at
     * 20, leaving a gap.
     */
    public static final int SOURCE_TYPE_BAIDU = 1;
    public static final int SOURCE_TYPE_CMCC = 2;
    public static final int SOURCE_TYPE_UNICOM = 3;
    public static final int SOURCE_TYPE_XIAMI = 4;
    public static final int SOURCE_TYPE_ATMD = 5;
    public static final int SOURCE_TYPE_LOCAL = 20;
    /**
     * Derived as SOURCE_TYPE_LOCAL + 1, which is 21, so it follows the local code if that value
     * moves.
     */
    public static final int SOURCE_TYPE_STORAGE = SOURCE_TYPE_LOCAL + 1;
    
    /**
     * The two request origins are 1 and 2; neither uses 0.
     */
    public static final int REQUEST_MUSIC_DATA_FROM_SDK = 1;
    public static final int REQUEST_MUSIC_DATA_FROM_SERVER = 2;
    
    /**
     * Server booleans travel as ints, 1 for true and 0 for false.
     */
    public static final int SERVER_BOOL_TRUE = 1;
    public static final int SERVER_BOOL_FALSE = 0;

    /**
     * Display modes as ints: 0 for business and 1 for colorful.
     */
    public static final int BUSINESS_MODE = 0;
    public static final int COLORFUL_MODE = 1;
    
    /** 电台类型传递的key */
    public static final String BUNDLE_EXTRA_TYPE = "bundle_extra_type";

    //歌手列表管理
    public static final String KEY_ARTIST_GENDER = "artist_gender";
    public static final String KEY_ARTIST_REGION = "artist_region";
    
    /**
     * Zero means unknown for both gender and region, so an int field left at its default maps to
     * the unknown case.
     */
    public static final int ARTIST_GENDER_UNKNOW = 0;
    public static final int ARTIST_GENDER_MALE = 1;
    public static final int ARTIST_GENDER_FEMALE = 2;
    public static final int ARTIST_GENDER_COMBINATION = 3;
    public static final int ARTIST_REGION_UNKNOWN = 0;
    public static final int ARTIST_REGION_CHINA = 1;
    public static final int ARTIST_REGION_HK_TW = 2;
    public static final int ARTIST_REGION_US_EU = 3;
    public static final int ARTIST_REGION_JP_KR = 4;
    public static final String KEY_ARTIST_LIST_TITLE = "artist_list_title";

    public static final String ARTIST_PHOTO_TAB = "artist_photo_tab";
    public static final String ARTIST_WEIBO = "artist_weibo";
    public static final String ARTIST_ALBUM_TAB = "artist_album_tab";
    public static final String ARTIST_NEWS_BROWSER = "artist_news_browser";

    //桶内排行榜和歌单集合
    public static final String LIST_TYPE_BILL_BOARD = "0";
    /**
     * List types are strings, so compare them with equals. The codes run from 0 to 7 and then jump
     * to 10 for the other kind.
     */
    public static final String LIST_TYPE_SONG_BOARD = "1";
    public static final String LIST_TYPE_SONG_COVER = "2";
    public static final String LIST_TYPE_SONG_SEARCH = "3";
    public static final String LIST_TYPE_SONG_DAILY = "4";
    public static final String LIST_TYPE_SONG_IDENTIFIY_SONG = "5";
    public static final String LIST_TYPE_RECOMMEND = "6";
    public static final String LIST_TYPE_SONG_COLLECT = "7";
    public static final String LIST_TYPE_SONG_OTHER = "10";
    
    /**
     * Extra keys for opening a song board screen, carrying its classify, tag and collection
     * identifiers.
     */
    public static final String SONG_BOARD_ACTIVITY = "SongBoardActivity";
    public static final String SONG_BOARD_CONTEXT = "song_board_context";
    public static final String SONG_BOARD_CLASSIFY_NAME = "song_board_classify_name";
    public static final String SONG_BOARD_CLASSIFY_ID = "song_board_classify_ID";
    public static final String SONG_BOARD_TAG = "song_board_tag";
    public static final String SONG_BOARD_TAG_ID = "song_board_tag_id";
    public static final String SONG_BOARD_TAG_TYPE = "song_board_tag_type";
    public static final String COLLECT_NAME = "collect_name";
    public static final String COLLECT_ID = "collect_id";
    public static final String COLLECT_ALL = "collect_all";
    public static final String SONG_BOARD_SUB_ITEM_ID = "song_board_sub_id";
    
    public static final String DAILY_YESTERDAY_PLAY = "daily_yesterday_play";
    public static final String DAILY_TODAY_PLAY = "daily_today_play";
    
    public static final String MUSIC_SOURCE_TYPE = "sourceType";
    
    public static final String MUSIC_ID = "songid";
    
    public static final String AMIGO_VIDEO_PKG = "com.obtatec.video";
    
    /**
     * Each prefix ends with ://, so it matches the start of a full link rather than a bare scheme
     * name.
     */
    public static final String YY_PREFIX = "garvato://";
    public static final String PACKAGE_NAME_YY_APK = "com.duowan.mobile.jlmusic";
    public static final String LINK_URL = "link_url";
    
    public static final String GN_PREFIX = "gioneeMusic://";
    public static final String YOUKU_PREFIX = "youku://";
    public static final String YOUKUPKG="com.youku.phone.jinli";
    
    public static final String XMLY_PREFIX = "xmly://";
    
    /**
     * Action that asks the playback service to reload its queue. The sender and the service must
     * use this same string.
     */
    public static final String SERVICE_RELOAD_ACTION = "com.android.music.mediaplaybackservice.reloadquene";
    
    public static final String ACTION_JUMP_TO_PLAYBACK = "com.android.music.PLAYBACK_VIEWER"; 
    
    public static final String EQ_OFF = "eq_off";
    public static final String EQ_USER_MODE = "eq_user_mode";
    
    public static final String EQ_EFFECT_NAME = "eqEffectName";
    
    public static final String GN_MUSIC_ACTION = "com.obtatec.music.entry";
    
    public static final String SHAKE_PREF_CHANGE = "com.obtatec.music.shake_pref_change";
    
    public static final String GN_GESTURE_MOVE_SWITCH = "gionee_gesture_move_switch";
    
    public static final String GN_GESTRUE_MOVE_OPEN_ACTION = "com.sensortek.broadcast.enable";
    
    public static final String GN_GESTRUE_MOVE_CLOSE_ACTION = "com.sensortek.broadcast.disable";
    
    // pending intent request code
    public static final int PENDING_INTENT_NOTIFICATION = 0;
    /**
     * Request codes stay distinct because Android treats PendingIntents with the same request code
     * and equal intents as one. Reusing a code would make a widget and the notification share, and
     * overwrite, each other's intent.
     */
    public static final int PENDING_INTENT_WIDGET_JUMP = 1;
    public static final int PENDING_INTENT_WIDGET_MEDIAPLAYBACK = 2;
    
}
