/*
 * Collects constants shared by the ad code: string keys, dialog texts, download modes, close
 * types, shield reasons, tracker event codes, error codes and the ad type enum. Interface fields
 * are implicitly public static final, so each String and int literal is inlined wherever it is
 * read; changing a value requires recompiling the code that uses it. AdType is the only member
 * with behaviour, mapping a numeric type back to its constant.
 */
package com.obtatec.ad.sdkbase.common;

/**
 * 存放广告中使用的常量，底层通用的常量 , 只存放常量
 */
public interface ConstantPool
{
    String IS_NEW_USER = "is_new_user";

    /* 没有广告的天数 */
    String NO_AD_DAY_DAYS = "no_ad_day_days";
    
    /* 首次请求广告的时间 */
    String FIRST_REQUEST_AD_TIME = "first_request_ad_time";

    String SHOW_AD_INTERVAL_KEY_PRE = "interval_key_pre";

    String SHOW_AD_TIMES_ONE_DAY_KEY_PRE = "times_one_day_key_pre";

    /* 记录上一次展示广告的时间 */
    String LAST_SHOW_AD_TIME_KEY_PRE = "last_show_ad_time_key_pre";

    String STATE_OK = "Ok";

    String SILENT_INSTALL = "silent_install";

    String DEX_UPDATE_SWICH = "dex_update_swich";

    /**
     * 对话框字体配置
     *
     */
    public interface DialogTextConfig
    {
        String TITLE = "流量提醒";

        String MESSAGE = "当前为移动数据网络，可能消耗较多流量，是否继续？";
    }

    /**
     * 下载方式类型
     *
     */
    public interface DownloadType
    {
        /**
         * The three download modes are numbered 0, 1 and 2 in order.
         */
        int START_DOWNLOAD_WIFI = 0;

        int START_DOWNLOAD_4G = 1;

        int START_DOWNLOAD_ORDER = 2;

    }
    
    /**
     *广告的关闭类型
     *
     */

    public interface CloseType
    {
      //自动关闭 
        int  AUTO =0;
        
        //手动关闭
        int  USER = 2;
        
      //组件异常关闭   0-自动关闭，2 – 用户关闭，3 – 组件异常关闭 4 - 广告发生错误时， 5—点击跳转广告详情页
        int VIEW_DETACH = 3;
        
        //广告发生错误关闭
        int  EORRO = 4;

        //点击跳转到详情页面关闭屏蔽
        int CLICKED = 5;
    }
    
    /**
     * 屏蔽原因
     *
     */
    public interface SheildReasonConfig
    {
        // 新用户
        String NEW_UESR = "NEW_USER";

        String TIMES_TOO_FAST = "TIMES_TOO_FAST";

        String TIMES_OVER = "TIMES_OVER";
    }

    /**
     * 数据上报 ； 
     *
     */
    public interface TrackerType
    {
        /* 展示 */
        int DISPALY = 0;
        
        /* 点击 */
        int CLICK = 1;
        
        /* 开始下载 */
        int S_DOWNLOAD = 2;
        
        /* 下载完成 */
        int DOWNLOADED = 3;
        
        /* 安装完成 */
        int INSTALLED = 4;
        
        /* 打开 */
        int OPEN = 5;

        int REPORT_SULTE = 6;
        
        int LAUNCH =7;
        
        int S_DOWNLOAD_4G =8;
        
        int S_DOWNLOAD_ORDER =9;
        
        /**
         * Codes 0 to 9 run without gaps; the next defined codes are 16 and 17, so 10 to 15 are not
         * assigned here.
         */
        int DOWNLOADED_4G =16;
        
        int DOWNLOADED_ORDER =17;

    }
    
    /**
     * 广告类型
     *
     */
    public enum AdType
    {
        /**
         * Each constant pairs a display name with a numeric type from 1 to 5; getAdTypeByType
         * relies on these numbers being distinct.
         */
        BANNER("横幅广告",1),SPLASH("开屏广告",2),INSERT("插屏广告",3),NATIVE("原生广告",4),API("API广告",5);
        
        private String name = null;
        /**
         * Set only by the constructor.
         */
        private int type;
        
        private AdType(String name ,int type)
        {
            this.name = name;
            this.type = type;
        }
        
        public String getName()
        {
            return name;
        }
        public int getType()
        {
            return type;
        }
        
        /**
         * Scans values() in declaration order and returns the first match, e.g. 3 gives INSERT; a
         * number outside 1 to 5, such as 0, gives null, so callers must check the result.
         */
        public static AdType getAdTypeByType(int type)
        {
            for(AdType adType : AdType.values())
            {
                if(type == adType.getType())
                {
                    return adType;
                }
            }
            
            return null;
        }
    }

    /**
     * 错误码
     */
    public interface EroType
    {
        // 无网络
        int WITHOUT_NET = -1280;

        // 参数错误
        int PARAMS_ERO = -1281;

        // 错误的 id
        int INVALID_ID = -1282;

        // 需要上报
        int NEED_REPORT = -1024;

        // 不支持该种广告类型
        int ADTYPE_NOT_SUPPORT = -6;

        // 异常
        int EXCEPTION = -1;

        // 请求广告超时
        int LOAD_AD_TIMEOUT = -2;

        // 渲染广告超时
        int RENDER_AD_TIMEOUT = -3;

        // 渲染广告失败
        int RENDER_FAILE = -4;

        // 展示广告失败
        int AD_SHOW_FAILE = -5;

        // 安装失败
        int INSTALL_FAILD = -819;

        // 后台没有广告
        int BACK_EMPTY = -7;

        /**
         * Codes -1 through -10 are each used once; the rest fall in -819 to -821 and -1024 to
         * -1282, and no two codes here share a value.
         */
        int DOWNLOAD_FAILD = -8;

        // 打开app失败
        int OPEN_APP_FAILD = -9;

        // 开始失败
        int START_FAILD = -820;

        // 请求被屏蔽
        int SHEILD_REQ = -821;

        // 坏的广告跟踪
        int BAD_TRACK = -10;
    }
}
