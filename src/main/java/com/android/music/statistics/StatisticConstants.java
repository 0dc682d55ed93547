/*
 * String constants for statistics: event type names, keys of the reported field map, the two
 * statistics server names and fixed event labels. These values are what the statistics SDK and
 * stored preferences see. The first-launch and upgrade type names also serve as preference keys,
 * so changing them resets that stored state.
 */
package com.android.music.statistics;

public class StatisticConstants {

    // 统计的事件类型
    public static final String STATISTIC_TYPE_FIRSTLAUNCH = "Firstlauch";
    /**
     * Launch and Upgrade choose which device fields the baidu-server builder prefills; Download
     * also names the download events.
     */
    public static final String STATISTIC_TYPE_LAUNCH = "Launch";
    public static final String STATISTIC_TYPE_UPGRADE = "Upgrade";
    public static final String STATISTIC_TYPE_DOWNLOAD = "Download";
    public static final String STATISTIC_TYPE_APPNAME = "AppName";
    public static final String STATISTIC_TYPE_LOCAL_PLAY_COUNT = "LocalPlayCount";

    /** ################---------key名称--------#################*/
    // 设备型号
    public static final String DEVICE_MODE = "deviceMode";
    // 设备分辨率
    public static final String DEVICE_RESOLUTION = "deviceResolution";
    // 唯一标识
    public static final String IMEI_NUMBER = "imeiNumber";
    // Rom版本
    public static final String ROM_VERSION = "romVersion";
    // 渠道标识
    public static final String CHANNEL_ID = "channelId";
    // 客户端版本
    public static final String CLIENT_VERSION = "clientVersion";
    public static final String LINK_URL = "linkUrl";
    // 统计类型
    public static final String TYPE = "type";

    // 歌曲id
    public static final String SONG_ID = "songid";

    /**
     * Keys that are never prefilled; they are set only through the matching builder setters.
     */
    public static final String APP_NAME = "appName";
    public static final String SEARCH_TEXT = "searchText";
    public static final String SOURCE_LOCATION = "sourceLocation";

    public static final String CLICK_ARTISTS = "点击歌手";
    public static final String CLICK_TEXT_CHAIN = "点击文字链";
    /**
     * Only the baidu value makes the builder prefill device fields; any other value, such as
     * gionee, starts the map empty.
     */
    public static final String STATISTIC_SERVER_BAIDU = "baidu";
    public static final String STATISTIC_SERVER_GIONEE = "gionee";
    public static final String ONLINE_PLAY_MUSIC = "在线播放";
    /**
     * Event names for the skylight window's previous, play/pause and next controls.
     */
    public static final String SKYWINDOW_PREV="skylight_prev_music";
    public static final String SKYWINDOW_TOGGLE_PAUSE="skylight_play_pause_music";
    public static final String SKYWINDOW_NEXT="skylight_next_music";
    
    /** ################---------优聚统计的上报事件名称--------#################*/
    public static final String STATISTIC_SOURCE_RECOMMEND_PLAY = "推荐播放";
    public static final String STATISTIC_SOURCE_COVER_PLAY = " MusicCover音乐播放";
    public static final String STATISTIC_SOURCE_IDENTIFY_SONG = "听歌识曲播放";
    public static final String STATISTIC_SOURCE_BILL_BOARD = "榜单总播放";
    public static final String STATISTIC_SOURCE_SONG_BOARD = "歌单总播放";
    public static final String STATISTIC_SOURCE_ARTIST_PLAY = "歌手总播放";
    public static final String STATISTIC_SOURCE_BANNER_PLAY = "Banner总播放";
    public static final String STATISTIC_SOURCE_BANNER_JUMP_WEBVIEW = "banner跳转webview";
    public static final String STATISTIC_SOURCE_ONLINE_SEARCH_PLAY = "search";
    public static final String STATISTIC_COLLECT_SONG = "精选集播放";
}
