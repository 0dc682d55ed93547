/*
 * Gathers request and report parameter names and fixed values, extending AdParamAdapter. Nearly
 * every member is a constant. The one computed value, CHID_VALUE, is resolved once at class
 * initialization by passing AdSetting.getChid() through an overloaded getChid, and it then stays
 * fixed for the process.
 */
package com.tencent.tads.utility;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.data.AdParamAdapter;
import com.tencent.ads.utility.AdSetting;

public class TadParam extends AdParamAdapter{
    
    public static final String LOG_TAG = "TENCENT_AD_";

    public static final String PF = "pf";
    public static final String PF_VALUE = "aphone";

    public static final String VERSION_DATE = "180206";
    public static final String APPVERSION = "appversion";

    public static final String PARAM_DTYPE = "dtype";
    public static final String PARAM_DTYPE_VALUE = "3";
    /**
     * The compiler picks getChid(String) or getChid(int) by the declared return type of
     * AdSetting.getChid(). On the String path, text that does not parse, such as "abc", yields -1.
     */
    public static final int CHID_VALUE = getChid(AdSetting.getChid());
    
    /**
     * Integer.valueOf accepts only an optional sign and decimal digits: "12" gives 12, while null
     * or "" throws NumberFormatException, which is caught, and -1 is returned.
     */
    private static int getChid(String chid){
        int value = -1;
        try{
            value = Integer.valueOf(chid);
        }catch(Exception e){
            SLog.e("TadParam", "chid convert error.", e);
        }
        return value;
    };
    /**
     * Passes an int through unchanged, so a numeric channel id is never replaced by -1.
     */
    private static int getChid(int chid){
        return chid;
    }

    public static final String POSW = "posw";
    public static final String POSH = "posh";
    public static final String UIN = "uin";
    public static final String CONFIG = "configversion";
    public static final String PARAM_LOID = "loid"; // 产品id
    public static final String PARAM_SOID = "soid"; // 子产品id
    public static final String PARAM_OID = "oid"; // 内容id
    public static final String PARAM_UOID = "uoid";
    public static final String PARAM_EXP = "exp"; // 实验id
    public static final String PARAM_PV_TYPE = "pv_type";
    public static final String PARAM_MID = "mid"; // 媒体id
    public static final String PARAM_CID = "cid";
    public static final String MOB = "mob";
    public static final String MOBSTR = "mobstr";
    public static final String SLOT = "slot";
    
    public static final String CHID = "chid";
    
    public static final String PARAM_MEDIA_ID = "media_id";
    public static final String PARAM_ARTICLE_ID = "article_id";

    public static final String PARAM_SERVER_DATA = "server_data";
    public static final String PARAM_CLICK_DATA = "click_data";
    public static final String PARAM_REQUEST_ID = "requestid";
    /**
     * Unlike the other keys, this already carries the "&" separator and "=", so a value can follow
     * it directly, as in "...&rt=1".
     */
    public static final String PARAM_RT = "&rt=";

    public static final String PARAM_SPLASH_FST = "splash_fst";

    public static final String EXT = "ext";
    public static final String DATA = "data";

    public static final String PARAM_PLAY_ROUND = "playround";

    public static final String DTYPE_PING_VALUE = "31"; // dtype of ping data
                                                        // report.

    public static final int EXP_VIEW = 0;
    public static final int EXP_PV = 1;
    public static final String PARAM_ACTID = "actid";
    public static final String PARAM_ACTID_READ = "16001";

    public static final String PARAM_CHANNEL = "channel";

    public static final String PARAM_FCS = "pvFcs"; // 首刷值
    public static final String PARAM_LIMIT = "pvLimit";

    public static final String PARAM_PING_DATA = "ping_data";

    public static final String BROADCAST_ON_SWITCH_BACKGROUND = "app_on_switch_background";
    public static final String BROADCAST_ON_SWITCH_FOREGROUND = "app_on_switch_foreground";

    public static final String PARAM_CLICKX = "clickx";
    public static final String PARAM_CLICKY = "clicky";
    public static final String PARAM_CLICKTIME = "clicktime";

    public static final String PARAM_SEQ = "seq";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_ROT = "rot";
    public static final String PARAM_LOC = "loc";
    public static final String PARAM_ESSENCE = "essence";

}
