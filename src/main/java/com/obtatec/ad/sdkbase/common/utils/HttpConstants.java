/*
 * Holds the JSON key strings for ad request and response bodies, grouped as nested classes under
 * Request and Response. Only constants are declared; no method here builds or parses JSON, so each
 * value must match the server's spelling exactly, including case. Several strings recur in more
 * than one group, and some groups spell similar fields differently. A constant from one class is
 * therefore not a drop-in for a like-named one elsewhere.
 */
package com.obtatec.ad.sdkbase.common.utils;

public class HttpConstants {
    /**
     * Keys for the outgoing request. AdslotKeys, AppKeys, DeviceKeys, NetworkKeys and GpsKeys
     * share names with the five MainKeys values ending in _OBJ; nothing in this file ties them
     * together beyond those names.
     */
    public static final class Request {
        /**
         * ExceptionHandler's crash report writes svr, device, device_id, cuid and client_id as
         * string literals rather than through these constants, so editing a value here leaves that
         * report unchanged.
         */
        public static final class BaseKeys {
            public static final String SVR_S = "svr";
            public static final String APILEVEL_S = "apilevel";

            /**
             * Same string as MainKeys.DEVICE_OBJ. The two are separate constants, so changing one
             * leaves the other as it is.
             */
            public static final String DEVICE_S = "device";
            public static final String DEVICE_ID_S = "device_id";
            public static final String CLIENT_ID_S = "client_id";
            public static final String CUID_S = "cuid";
            public static final String IS_NEW_USER_I = "is_new_user";
        }

        /**
         * api_version is the only key here whose constant name does not end in _OBJ.
         */
        public static final class MainKeys {
            public static final String ADSLOT_OBJ = "adslot";
            public static final String API_VERSION_S = "api_version";
            public static final String APP_OBJ = "app";
            public static final String DEVICE_OBJ = "device";
            public static final String NETWORK_OBJ = "network";
            public static final String GPS_OBJ = "gps";
        }

        /**
         * app_id and channel_id also appear as literals in ExceptionHandler's crash report, which
         * does not read these constants.
         */
        public static final class AppKeys {
            public static final String APP_ID_S = "app_id";
            public static final String APP_VERSION_S = "app_version";
            public static final String CHANNEL_ID_S = "channel_id";
            public static final String PACKAGE_NAME_S = "package_name";
        }

        public static final class DeviceKeys {
            public static final String APP_LIST_S = "app_list";
            public static final String UNINSTALL_APP_LIST_S = "del_app";
            public static final String DEVICE_TYPE_I = "device_type";
            public static final String ANDROID_ID_S = "android_id";
            public static final String BTMAC_S = "btmac";
            public static final String IMEI_MD5_S = "imei_md5";
            public static final String IMSI_S = "imsi";
            public static final String MAC_S = "mac";
            public static final String PDUNID_S = "pdunid";
            public static final String CPUTY_S = "cputy";
            public static final String CPUSN_S = "cpusn";
            public static final String LANGUAGE_S = "language";
            public static final String OS_TYPE_S = "os_type";
            public static final String OS_VERSION_S = "os_version";
            public static final String MODEL_S = "model";
            public static final String VENDOR_S = "vendor";
            /**
             * The single-letter keys h and w reappear with the same strings as
             * Response.AdmsKeys.H_I and W_I.
             */
            public static final String H_I = "h";
            public static final String W_I = "w";
            public static final String RP_S = "rp";
            public static final String UA_S = "ua";
            public static final String DPI_D = "dpi";
            public static final String POR_I = "por";
            public static final String ISROOT_I = "isroot";
            public static final String WEB_UA = "web_ua";

        }

        public static final class NetworkKeys {
            public static final String CARRIER_I = "carrier";
            public static final String CONNECT_TYPE_I = "connect_type";
            public static final String BSS_ID_S = "bss_id";
            public static final String ROAMING_I = "roaming";
            public static final String STBIF_JA = "stbif";
            public static final String IP_S = "ip";
            public static final String LKSD_I = "lksd";
            public static final String NETWK_ID_S = "netwk_id";
            public static final String MCC_S = "mcc";
            public static final String LAC_S = "lac";
            public static final String SSID_S = "ssid";
            public static final String RSSI_I = "rssi";
            public static final String CELLULAR_ID_S = "cellular_id";
        }

        /**
         * Only two keys; the class name matches NetworkKeys.STBIF_JA.
         */
        public static final class StbifKeys {
            public static final String CID_S = "cid";
            public static final String BSSS_S = "bsss";

        }

        /**
         * ADSLOT_ID_S here has the same string as Response.AdmsKeys.ADSLOT_ID_S.
         */
        public static final class AdslotKeys {
            public static final String ADSLOT_H_I = "adslot_h";
            public static final String ADSLOT_ID_S = "adslot_id";
            public static final String ADSLOT_W_I = "adslot_w";
        }

        public static final class GpsKeys {
            public static final String COORDINATE_TYPE_I = "coordinate_type";
            public static final String LAT_D = "lat";
            public static final String LON_D = "lon";
            public static final String TIMESTAMP_I = "timestamp";
        }
    }

    /**
     * Keys of the server reply. ADMS_JA, NATIV_OBJ, MIX_OBJ, GAME_STORE_EXTRA_OBJ, AD_TIME_JO and
     * CLKURL_S each have a class of matching name below, again linked only by naming.
     */
    public static final class Response {
        public static final class BaseKeys {
            public static final String REQUEST_ID_S = "request_id";

            public static final String ADS_OBJ = "ads";

            public static final String ERROR_CODE_I = "error_code";

            public static final String LG_SWH_I = "lg_swh";

            public static final String EXPIRATION_TIME_L = "expiration_time";
            public static final String SHOW_AD_TIMES_ONE_DAY = "show_ad_times_one_day";//每日总曝光次数
            public static final String NO_AD_DAY_DAYS_I = "no_ad_days";//无广告天数
            public static final String SHOW_AD_INTERVAL = "show_ad_interval";//同一广告位一天内重复曝光间隔
            public static final String GET_AD_IN_SAME_VIEW_INTERVAL_l = "get_ad_in_same_view_interval";//同一bannerview的时间间隔
            public static final String GET_AD_IN_SAME_VIEW_TIMES_I = "get_ad_in_same_view_times";//在一个bannerview中拉去广告的次数
            public static final String SWICH_I = "swich";//crash日志上传开关
            public static final String SILENT_INSTALL_I = "silent_install";
            public static final String DWLCONFIRM_I = "dwlconfirm";

            public static final String BRKDWN_I = "brkdwn";
            public static final String ADMS_JA = "adms";
        }

        /**
         * Per-ad keys, several of which repeat elsewhere. ad_time and ad_cp also sit in NativKeys,
         * imgurl sits in NativKeys and MixKeys, and bundle and deep_link sit in
         * GameStoreExtraKeys.
         */
        public static final class AdmsKeys {
            public static final String AD_TYPE_I = "ad_type";
            public static final String ADSLOT_ID_S = "adslot_id";
            public static final String CREATIVE_TYPE_I = "creative_type";
            public static final String ISPUSH_B = "ispush";
            public static final String INTERACTION_TYPE_I = "interaction_type";
            public static final String CLKURL_S = "clkurl";
            /**
             * Download lists come in three variants, dwnlst, dwnlst_4g and dwnlst_order, with
             * matching tracker variants further down. Each is a distinct key.
             */
            public static final String DWNLST_4G_ARR = "dwnlst_4g";
            public static final String DWNLST_ARR = "dwnlst";
            public static final String IMPTRACKERS_ARR = "imptrackers";
            public static final String ACTVTRACKERS_ARR = "actvtrackers";
            public static final String LAUNCHTRACKERS_ARR = "launchtrackers";
            public static final String NATIV_OBJ = "nativ";
            public static final String MIX_OBJ = "mix";
            public static final String IMGURL_S = "imgurl";
            public static final String W_I = "w";
            public static final String H_I = "h";
            public static final String GAME_STORE_EXTRA_OBJ = "game_store_extra";
            public static final String AD_TIME_JO = "ad_time";
            public static final String BUNDLE_S = "bundle";
            public static final String DEEP_LINK_S = "deep_link";
            public static final String LGSRC_S = "lgsrc";
            public static final String LG_I = "lg";
            public static final String RQTO_D = "rqto";
            public static final String RDTO_I = "rdto";
            public static final String CTOP_I = "ctop";

            public static final String AD_CP_I = "ad_cp";
            public static final String CLKTRACKERS_ARR = "clktrackers";
            public static final String DWNLTRACKERS_ARR = "dwnltrackers";
            public static final String DWNLST_ORDER_ARR = "dwnlst_order";
            public static final String DWNLTRACKERS_ORDER_ARR = "dwnltrackers_order";

            public static final String DWNLTRACKERS_4G_ARR = "dwnltrackers_4g";
            public static final String INTLTRACKERS_ARR = "intltrackers";

            /**
             * Spelled h5_url here but h5Url in GameStoreExtraKeys; the two are not
             * interchangeable.
             */
            public static final String H5_URL = "h5_url";
        }

        public static final class NativKeys {
            public static final String SOURCE_S = "source";

            public static final String TITLE_S = "title";
            public static final String SUB_TITLE_S = "sub_title";
            /**
             * Same string as AdmsKeys.IMGURL_S and MixKeys.IMGURL_S; only the constant name
             * differs.
             */
            public static final String IMGURL_ARR = "imgurl";
            public static final String IMGMD5_ARR = "imgmd5";

            public static final String AD_EXPIRE_S = "ad_expire";
            public static final String TYPE_I = "type";
            public static final String AD_TIME_JO = "ad_time";
            public static final String AD_CP_I = "ad_cp";

        }

        public static final class MixKeys {
            public static final String SUB_TITLE_S = "sub_title";
            public static final String TITLE_S = "title";
            public static final String IMGURL_S = "imgurl";
            public static final String ACIMGURL_S = "acimgurl";
            public static final String BG_COLOR_S = "bg_color";
            public static final String TEXT_COLOR_S = "text_color";
        }

        /**
         * Keys for the two kinds of click target, grouped under AppStoreKeys and GameHallKeys.
         */
        public static final class ClkUrlKeys {
            public static final class AppStoreKeys {
                public static final String GN_AD_S = "gn_ad";
                public static final String ACTIVITY_S = "activity";
                /**
                 * All lower case here, while GameHallKeys.PACKAGENAME_S is packageName, so take
                 * the constant from the class matching the target.
                 */
                public static final String PACKAGENAME_S = "packagename";
                public static final String GIONEE_DOWNLOAD_APP_B = "gionee_download_app";
            }

            /**
             * The keys packageName and gameId use mixed case, unlike the lower-case spellings in
             * AppStoreKeys.
             */
            public static final class GameHallKeys {
                public static final String PACKAGENAME_S = "packageName";
                public static final String GAMEID_S = "gameId";
                public static final String TYPE_S = "type";
                public static final String ACTION_S = "action";
            }
        }

        /**
         * Apart from h5Url, every multi-word key in this class uses snake case, such as icon_url,
         * version_code and dwnl_cnt.
         */
        public static final class GameStoreExtraKeys {
            public static final String ICON_URL_S = "icon_url";
            public static final String NAME_S = "name";
            public static final String VERSION_S = "version";
            public static final String VERSION_CODE_I = "version_code";
            public static final String CATEGORY_S = "category";
            public static final String SUB_CATEGORY_S = "sub_category";
            public static final String CATEGORY_NAME_S = "category_name";
            public static final String APP_ID_S = "app_id";
            public static final String DESC_S = "desc";
            public static final String DWNL_URL_S = "dwnl_url";
            public static final String MD5_S = "md5";
            public static final String SIZE_S = "size";
            public static final String SOURCE_S = "source";
            public static final String KEYWORDS_S = "keywords";
            public static final String SCORE_I = "score";
            public static final String H5URL_S = "h5Url";
            public static final String BUNDLE_S = "bundle";
            public static final String DWNL_CNT_S = "dwnl_cnt";
            public static final String ID_I = "id";
            public static final String DEEP_LINK_S = "deep_link";
            public static final String SLOGAN_S = "slogan";
            public static final String UPDATE_INFO_S = "update_info";
            public static final String OPEN_TYPE_I = "open_type";

        }

        /**
         * The class name matches AD_TIME_JO, which appears in both AdmsKeys and NativKeys.
         */
        public static final class AdTimeKeys {
            public static final String DELAY_I = "delay";
            /**
             * The constant name has an extra _S before _I, but the value is plain skip.
             */
            public static final String SKIP_S_I = "skip";
            public static final String EXPOSURE_I = "exposure";
            public static final String FORCE_I = "force";
        }
    }

}
