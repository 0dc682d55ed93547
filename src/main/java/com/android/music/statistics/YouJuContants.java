/*
 * Holds only public static final String constants, grouped under header comments into event
 * identifiers (EVENT_ID_*), parameter keys (MAP_KEY_*, EVENT_KEY_*), fixed parameter values
 * (MAP_VALUE_*) and labels (LABEL_*). The class has no methods and no state, so other code simply
 * reads these fields. The values are compile-time constants, and Java copies them into every class
 * that references them. A changed literal therefore reaches callers only after those callers are
 * recompiled.
 */
package com.android.music.statistics;

public class YouJuContants {
    /**
     * 网络类型
     */
    public static final String NET_TYPE                            = "netType";
    /**
     * 标志操作结果
     */
    public static final String MAP_KEY_RESULT                      = "result";
    /**
     * 播放服务状态
     */

    public static final String EVENT_ID_PLAYING_STATUS_START        = "songplaying_S";
    /**
     * The start and complete events share the "songplaying_" prefix and differ only in the suffix,
     * S or C.
     */
    public static final String EVENT_ID_PLAYING_STATUS_COMPLETE     = "songplaying_C";

    /**
     * 播放服务开关状态
     */

    public static final String EVENT_ID_SIMPLE_PLAYER_PLAY_START     = "audioplaying_S";
    public static final String EVENT_ID_SIMPLE_PLAYER_PLAY_STOP      = "audioplaying_PT";
    /**
     * Although it sits with the simple-player constants, this value uses the "songplaying_" prefix
     * of the playing-status pair above, with the full word "stop" as its suffix.
     */
    public static final String EVENT_ID_PLAYING_STATUS_STOP          = "songplaying_stop";

    /**
     * 下载状态
     */
    public static final String EVENT_ID_DOWNLOAD_STATUS_START     = "songdownload_S";
    /**
     * Every download event shares the "songdownload_" prefix, so each constant is told apart only
     * by its suffix: S, P, C, Cancel, E or BatchP.
     */
    public static final String EVENT_ID_DOWNLOAD_STATUS_PAUSE     = "songdownload_P";
    public static final String EVENT_ID_DOWNLOAD_STATUS_COMPLETE  = "songdownload_C";
    /**
     * The value spells "Cancel" even though the field name does not, so a search by value will not
     * match a search by field name.
     */
    public static final String EVENT_ID_DOWNLOAD_STATUS_CANCLE    = "songdownload_Cancel";
    public static final String EVENT_ID_DOWNLOAD_STATUS_ERROR     = "songdownload_E";
    public static final String EVENT_ID_DOWNLOAD_STATUS_BATCHP    = "songdownload_BatchP";

    /**
     * 点击来源
     */
    public static final String EVENT_ID_CLICK_PUSH = "push";
    /**
     * 曝光
     */
    public static final String EVENT_ID_SHOW_PUSH                            = "show_push";
    /**
     * The field name and its value differ, so look up this event by its value "show_online" rather
     * than by its name.
     */
    public static final String EVENT_ID_SHOW_MUSIC_CENTER                    = "show_online";
    public static final String EVENT_ID_SHOW_LOCAL_SONG_COUNT                = "show_localSongAll";
    public static final String EVENT_ID_SHOW_SEARCH_PAGE                     = "show_searchPage_Result";
    public static final String EVENT_ID_SHOW_ARTIST                          = "show_artist";
    public static final String EVENT_ID_SHOW_ALBUM                           = "show_album";
    public static final String EVENT_ID_SHOW_TOPLIST                         = "show_toplist";
    public static final String EVENT_ID_SHOW_SONGLIST                        = "show_songlist";
    /**
     * The list, lyrics and cover events below extend this value with an underscore suffix:
     * "show_playerPage" becomes "show_playerPage_list", and so on.
     */
    public static final String EVENT_ID_SHOW_PLAYER_PAGE                                                   ="show_playerPage";
    public static final String EVENT_ID_SHOW_PLAYER_PAGE_LIST                                              ="show_playerPage_list";
    public static final String EVENT_ID_SHOW_PLAYER_PAGE_LYRICS                                                   = "show_playerPage_lyrics";
    public static final String EVENT_ID_SHOW_PLAYER_PAGE_COVER                                                   = "show_playerPage_cover";
    public static final String EVENT_ID_SHOW_HOME                            = "show_home";

    /**
     * push 推送模块
     */
    public static final String   MAP_KEY_PUSH_TITLE = "title";
    
    
    /**
     * 搜索模块
     */ 
    public static final String EVENT_KEY_RESULT = "result";
    /**
     * This is the event identifier for the search action; the constants from "from" down to
     * "onlywifi" are key strings rather than event names, even though they use the EVENT_ID_
     * prefix.
     */
    public static final String EVENT_ID_SEARCH_RESULT_ACTION = "sp_searchAction";
    public static final String EVENT_ID_SEARCH_RESULT_FROM = "from";
    /**
     * This holds the same string, "result", as MAP_KEY_RESULT and EVENT_KEY_RESULT, so all three
     * produce the same map key whichever one a caller picks.
     */
    public static final String EVENT_ID_SEARCH_RESULT_RESULT = "result";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_KEYWORD_KEY = "keyWord";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_MENU_CLICK_KEY = "menuClick";
    public static final String EVENT_ID_SEARCH_RESULT_CLICK_KEY = "click";
    public static final String EVENT_ID_SEARCH_RESULT_ONLYWIFI = "onlywifi";
    
    /**
     * String keys are case-sensitive, so the mixed casing here matters: "AlbumName" starts
     * upper-case while "songlistName" starts lower-case.
     */
    public static final String EVENT_ID_SEARCH_RESULT_LOCAL_SONG_MATCH  = "localSongMatch";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_PAGE_NUMBER_KEY = "pageNumber";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_ARTIST_NAME_KEY = "artistName";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_ARTIST_ID_KEY = "artistID";
    public static final String EVENT_ID_SEARCH_RESULT_ONLINE_ARTIST_MATCH  = "onlineArtistMatch";
    public static final String EVENT_ID_SEARCH_RESULT_ALBUM_ARTIST_NAME_KEY = "AlbumArtistName";
    public static final String EVENT_ID_SEARCH_RESULT_ALBUM_ARTIST_ID_KEY = "AlbumArtistID";
    public static final String EVENT_ID_SEARCH_RESULT_SONGLIST_NAME_KEY = "songlistName";
    public static final String EVENT_ID_SEARCH_RESULT_SONGLIST_TYPE_KEY = "songlistType";
    public static final String EVENT_ID_SEARCH_RESULT_SONGLIST_ID_KEY = "songlistID";
    public static final String EVENT_ID_SEARCH_RESULT_ALBUM_NAME_KEY = "AlbumName";
    public static final String EVENT_ID_SEARCH_RESULT_ALBUM_ID_KEY = "AlbumID";
    public static final String EVENT_ID_SEARCH_RESULT_MV_NAME_KEY = "MVName";
    /**
     * The click events for search result tabs and items share the "sp_Result" prefix, followed by
     * the item kind: Tab, Song, Album, MV or Songlist.
     */
    public static final String EVENT_ID_SEARCH_RESULT_TAB_CLICK = "sp_ResultTab";
    public static final String EVENT_ID_SEARCH_RESULT_SONG_CLICK = "sp_ResultSong";
    public static final String EVENT_ID_SEARCH_RESULT_ALBUM_CLICK = "sp_ResultAlbum";
    public static final String EVENT_ID_SEARCH_RESULT_MV_CLICK = "sp_ResultMV";
    public static final String EVENT_ID_SEARCH_RESULT_SONGLIST_CLICK = "sp_ResultSonglist";
    
    /**
     * VIP对话框
     */
    public static final String EVENT_ID_SHOW__VIP_DIALOG = "show_VIPDialog";
    /**
     * Each BD variant is its non-BD counterpart's value with "BD_" added after "show_" or at the
     * start: "show_VIPDialog" becomes "show_BD_VIPDialog", and "VIPDialog" becomes "BD_VIPDialog".
     */
    public static final String EVENT_ID_BD_SHOW__VIP_DIALOG = "show_BD_VIPDialog";
    public static final String EVENT_ID_VIP_DIALOG = "VIPDialog";
    public static final String EVENT_ID_BD_VIP_DIALOG = "BD_VIPDialog";
    
    /**
     * These two are parameter keys for the VIP dialog events, not event identifiers.
     */
    public static final String EVENT_KEY_VIPAmount = "VIPAmount";
    public static final String EVENT_KEY_VIP_TYPE = "type";
    public static final String EVENT_VIP_LABLE = "";
    
    
    /**
     * 流量对话框
     */
    public static final String EVENT_ID_SHOW_CELLULAR_DATA_DIALOG             = "show_cellularDataDialog";
    /**
     * The cellular and only-wifi dialogs each come as a pair: a "show_"-prefixed exposure value
     * and a bare value without the prefix.
     */
    public static final String EVENT_ID_CELLULAR_DATA_DIALOG      = "cellularDataDialog";
    public static final String EVENT_ID_SHOW_ONLY_WIFI_DIALOG             = "show_onlyWifiDialog";
    public static final String EVENT_ID_ONLY_WIFI_DIALOG             = "onlyWifiDialog";
    public static final String EVENT_ID_SHOW_TOAST_NONET                         = "show_toast_nonet";


    /**
     * homepage（首页）
     */

    // homepage 参数键及取值
    public static final String MAP_KEY_HOMEPAGE_CLICK_LOCALMUSIC_MORE_SONG_COUNT = "本地歌曲数";
    public static final String MAP_KEY_HOMEPAGE_CLICK_LOCALMUSIC_SONG_NAME = "本地卡片歌曲名";
    public static final String MAP_KEY_HOMEPAGE_CLICK_LOCALMUSIC_SINGER_NAME = "本地卡片歌手名";
    public static final String MAP_KEY_HOMEPAGE_CLICK_LOCALMUSIC_SONG_ID = "本地卡片歌曲ID";
    public static final String MAP_KEY_HOMEPAGE_CLICK_INFOSTREAM_REFRESH_RESULT = "信息流刷新结果";
    /**
     * These result values are plain ASCII words, unlike the Chinese key they are paired with.
     */
    public static final String MAP_VALUE_HOMEPAGE_CLICK_INFOSTREAM_REFRESH_RESULT_SUCCESS = "Success";
    public static final String MAP_VALUE_HOMEPAGE_CLICK_INFOSTREAM_REFRESH_RESULT_FAIL_NET = "FailNoNet";
    public static final String MAP_VALUE_HOMEPAGE_CLICK_INFOSTREAM_REFRESH_RESULT_FAIL_DATA = "FailNoData";
    public static final String MAP_KEY_HOMEPAGE_CLICK_INFOSTREAM_NEWS_ID = "信息流新闻id";
    public static final String MAP_KEY_HOMEPAGE_CLICK_INFOSTREAM_NEWS_TITLE = "信息流新闻title";
    public static final String MAP_KEY_HOMEPAGE_CLICK_INFOSTREAM_NEWS_SOURCE = "信息流新闻source";
    public static final String MAP_KEY_HOMEPAGE_CLICK_OPERATION_CARD_ID = "运营卡片ID";
    public static final String MAP_KEY_HOMEPAGE_INFOSTREAM_LOAD_MORE_RESULT = "信息流加载更多结果";
    public static final String MAP_VALUE_HOMEPAGE_INFOSTREAM_LOAD_MORE_RESULT_SUCCESS = "Success";
    public static final String MAP_VALUE_HOMEPAGE_INFOSTREAM_LOAD_MORE_RESULT_FAIL_NET = "FailNoNet";
    public static final String MAP_VALUE_HOMEPAGE_INFOSTREAM_LOAD_MORE_RESULT_FAIL_DATA = "FailNoData";
    public static final String MAP_KEY_HOMEPAGE_CLICK_OPERATION_CARD_TYPE = "运营卡片类型";
    public static final String MAP_KEY_HOMEPAGE_CLICK_SEARCH_HOT_WORD = "热词";
    // homepage 事件名称
    public static final String LABEL_HOMEPAGE_CLICK_LISTEN_HOT_SONGS = "点击听听热门歌曲";
    public static final String LABEL_HOMEPAGE_CLICK_SEARCH = "点击搜索条";
    public static final String LABEL_HOMEPAGE_CLICK_OPERATION_CARD = "点击运营卡片";
    public static final String LABEL_HOMEPAGE_CLICK_LOCALMUSIC_PLAY = "点击本地卡片歌曲播放";
    public static final String LABEL_HOMEPAGE_CLICK_LOCALMUSIC_MORE = "点击本地卡片更多";
    public static final String LABEL_HOMEPAGE_CLICK_ONLINE_CARD = "点击在线音乐卡片";
    public static final String LABEL_HOMEPAGE_CLICK_MINE = "点击我的头像";
    public static final String LABEL_HOMEPAGE_CLICK_INFOSTREAM_REFRESH = "点击信息流刷新按钮";
    public static final String LABEL_HOMEPAGE_CLICK_INFOSTREAM_NEWS = "点击信息流新闻";
    public static final String LABEL_HOMEPAGE_INFOSTREAM_LOAD_MORE = "信息流加载更多";
    // 520 Homepage
    public static final String EVENT_ID_HOMEPAGE_CLICK = "520首页点击事件";
    
}
