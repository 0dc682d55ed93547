/*
 * Static entry points that turn ad events into messages for the single PingHandler, so reports are
 * queued rather than sent on the caller's thread. start and stop post codes 1 and -1. What code 2
 * carries is a PingEvent to request, 6, 7 and 8 carry Dp3 fill, net and landing items, and 9
 * carries an exception report as JSON text. Exposure, PV and empty-order methods set flags on the
 * order or item so each is reported once. doMindPing instead sends a ReportEvent straight through
 * PingService, and both pingMMA methods rewrite SDK URLs through Countly before pinging.
 */
package com.tencent.tads.report;

import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.mma.api.Countly;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.PingService;
import com.tencent.ads.service.ReportEvent;
import com.tencent.tads.cache.TadStat;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TadPing {
    private final static String TAG = "TadPing";

    /**
     * Every method here posts to this one handler, so messages are processed in the order they are
     * posted.
     */
    protected static final PingHandler HANDLER = PingHandler.get(); // 消息处理类

    // 启动上报服务
    public static void start() {
        HANDLER.sendEmptyMessage(1);
    }

    // 停止上报服务
    public static void stop() {
        HANDLER.sendEmptyMessage(-1);
    }


    /**
     * 请求mid的第三方监测链接
     */
    public static void doMindPing(String secInf, String secChk) {
        // secInf is sent as both mid and oid, secChk as actid. The map is encrypted because of
        // setNeedEncryptData and sent to the configured sec-click URL without passing through
        // HANDLER.
        ReportEvent re = new ReportEvent();
        Map<String, String> data = new HashMap<String, String>();
        data.put("t", "s");
        data.put("dtype", "31"); // 第三方监播上报
        data.put("actid", secChk);
        data.put("mid", secInf);
        data.put("oid", secInf);
        re.setData(data);
        re.setUrl(AdConfig.getInstance().getSecClick());
        re.setNeedEncryptData(true);
        PingService.getInstance().doPing(re);
    }

    // 请求第三方上报链接
    public static void doPing(PingEvent event) {
        if (event != null) {
            HANDLER.obtainMessage(2, event).sendToTarget();
        }
    }

    /**
     * A fill item is recorded (942 for completion, 941 for start) even when the chosen URL is not
     * http and no ping follows.
     */
    public static void doPlayPing(TadOrder order, boolean complete) {
        if (order != null) {
            String paramsUrl;
            if (complete) {
                // 上报播放结束
                SLog.d(TAG, "ping order play_complete: " + order);
                paramsUrl = AdConfig.getInstance().getPlayStreamCompleteUrl();
                recordDp3FillItem(order, 942);
            } else {
                // 上报播放开始
                SLog.d(TAG, "ping order play_start: " + order);
                paramsUrl = AdConfig.getInstance().getPlayStreamStartUrl();
                recordDp3FillItem(order, 941);
            }
            if (TadUtil.isHttpUrl(paramsUrl)) {
                // 在上报地址后拼接播放参数
                String videoParams = PingEvent.createVideoPlayParams(order);
                String url = paramsUrl;
                if (!TextUtils.isEmpty(videoParams)) {
                    if (!paramsUrl.endsWith("&") && !paramsUrl.endsWith("?")) {
                        url += "&";
                    }
                }
                url += videoParams;
                PingEvent event = new PingEvent(url);
                HANDLER.obtainMessage(2, event).sendToTarget();
            }
        }
    }

    public static void pingClick(TadOrder order) {
        pingClick(order, true);
    }

    /**
     * With adjust set, an order that can open its app is not reported here at all. Otherwise
     * openAppStatus is set to 1 for an app that is not installed or 3 for a blacklisted URL before
     * the click event is built. MMA click pings follow only when a click event was built.
     */
    public static void pingClick(TadOrder order, boolean adjust) {
        if (order != null) {
            if (adjust) {
                // 可以拉起应用时，先不上报点击
                if (TadUtil.isOpenAppEnable(order)) {
                    return;
                } else if (TadUtil.isOpenAppEnableButNotInstall(order)) {
                    order.openAppStatus = 1; // 无法拉起应用
                } else if (TadUtil.isOpenAppEnableButUrlInBlackList(order)) {
                    order.openAppStatus = 3; // 黑名单
                }
            }
            PingEvent event = PingEvent.fromOrderClk(order);
            if (event != null) {
                HANDLER.obtainMessage(2, event).sendToTarget();
                /*mma default report (click,exposure separately)*/
                pingMMA(order.mmaClkApiList, order.mmaClkSdkList);
            }
        }
    }

    /**
     * 上报空单的PV和EXP
     *
     * @param tadEmptyItem 空单
     * @param isEXP        PV:false, EXP:true
     */
    public static void pingEmpty(TadEmptyItem tadEmptyItem, boolean isEXP) {
        // 为了避免多次相应（如：全屏/半屏切换）上报EXP、PV
        if (tadEmptyItem != null && (!isEXP || !tadEmptyItem.isExposured) && (isEXP || !tadEmptyItem.isPv)) {
            if (isEXP) {
                SLog.d(TAG, "ping empty EXP: " + tadEmptyItem);
                PingEvent event = PingEvent.fromEmptyExp(tadEmptyItem, isEXP);
                if (event != null) {
                    tadEmptyItem.isExposured = true;
                    HANDLER.obtainMessage(2, event).sendToTarget();
                }
            } else {
                SLog.d(TAG, "ping empty PV: " + tadEmptyItem);
                tadEmptyItem.isPv = true;
            }
        }
    }

    /**
     * 对传入的异常进行上报
     *
     * @param e 异常信息
     */
    public static void pingException(Throwable e, String exInfo) {
        // Runs when either an exception or a text is given. Without an exception only ex_msg is
        // filled; with one, ex_msg joins its message and exInfo with a space, and string
        // concatenation writes a null part as "null".
        if (e != null || !TextUtils.isEmpty(exInfo)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("pf", "aphone");
                String de = TadUtil.getEncryptDataStr(); //返回设备信息字符串
                jo.put("data", de);

                jo.put("appname", TadUtil.getApkName());

                if (e == null) {
                    jo.put("ex_msg", exInfo);
                } else {
                    if (e.getClass() != null) {
                        jo.put("ex_name", e.getClass().getName());
                    }
                    String msg = e.getMessage() + " " + exInfo;
                    if (!TextUtils.isEmpty(msg)) {
                        jo.put("ex_msg", msg);
                    }
                    if (e.getCause() != null) {
                        jo.put("ex_reason", e.getCause().toString());
                    }
                    StackTraceElement[] elements = e.getStackTrace();
                    if (elements != null && elements.length > 0) {
                        JSONArray ja = new JSONArray();
                        // The index advances only for non-null frames, so the array positions stay
                        // contiguous with no gaps.
                        int index = 0;
                        for (StackTraceElement ste : elements) {
                            if (ste != null) {
                                ja.put(index, ste.toString());
                                ++index;
                            }
                        }
                        jo.put("ex_callStackSymbols", ja);
                    }
                }
                // Any failure building the JSON is swallowed and nothing is posted.
                HANDLER.obtainMessage(9, jo.toString()).sendToTarget();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uses the same once-only guard as pingEmpty. A successful EXP also copies oid into the event,
     * pings the order's MMA exposure lists and counts a show in TadStat; a PV only sets isPv.
     */
    public static void pingExposure(TadOrder order, boolean isEXP) {
        // 为了避免多次相应（如：全屏/半屏切换）上报EXP、PV
        if (order != null && (!isEXP || !order.isExposured) && (isEXP || !order.isPv)) {
            if (isEXP) {
                // 上报曝光
                SLog.d(TAG, "ping order EXP: " + order);
                PingEvent event = PingEvent.fromOrderExp(order, isEXP);
                if (event != null) {
                    order.isExposured = true;
                    event.oid = order.oid;
                    HANDLER.obtainMessage(2, event).sendToTarget();
                    /*mma default report (click,exposure separately)*/
                    pingMMA(order.mmaExpApiList, order.mmaExpSdkList);
                    TadStat.getInstance().setAdShowTimes(order.oid);
                }
            } else {
                // 上报展示
                SLog.d(TAG, "ping order PV: " + order);
                order.isPv = true;
            }
        }
    }

    // 上报mma
    public static void pingMMA(String mmaMessage) {

        // Returns early when the text isn't http or MMA is off. Otherwise Countly rewrites
        // it, and it is pinged only if the result is http.
        if (!TadUtil.isHttp(mmaMessage) || !AdConfig.getInstance().isUseMma()) {
            return;
        }

        // Countly is initialised with the current MMA config on every call before rewriting the
        // URL.
        Countly.sharedInstance().init(TadUtil.CONTEXT, AdConfig.getInstance().getMmaConfig());
        mmaMessage = Countly.sharedInstance().getReportUrl(mmaMessage);
        if (TadUtil.isHttp(mmaMessage)) {
            PingEvent event = new PingEvent(mmaMessage);
            doPing(event);
        }
    }

    /**
     * 上报MMA的曝光和点击，Api接口
     */
    protected static void pingMMA(ArrayList<String> mmaApiList, ArrayList<String> mmaSdkList) {
        // API URLs are pinged as given, with no MMA switch and no http check.
        if (!TadUtil.isEmpty(mmaApiList)) {
            for (String mmaApi : mmaApiList) {
                PingEvent event = new PingEvent(mmaApi);
                HANDLER.obtainMessage(2, event).sendToTarget();
            }
        }

        boolean useMma = AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isUseMma(); // 全局开关
        // SDK URLs need both the ad config and the app config switches on, and each is rewritten
        // by Countly; unlike the single-URL method, the rewritten result is not checked for http.
        if (useMma && !TadUtil.isEmpty(mmaSdkList)) {
            // 上报MMA的曝光和点击接口
            for (String mma : mmaSdkList) {
                Countly.sharedInstance().init(TadUtil.CONTEXT, AdConfig.getInstance().getMmaConfig());
                mma = Countly.sharedInstance().getReportUrl(mma);
                PingEvent event = new PingEvent(mma);
                HANDLER.obtainMessage(2, event).sendToTarget();
            }
        }
    }

    public static void pingMind(TadOrder order, String reserved) {
        if (order != null) {
            PingEvent event = PingEvent.fromOrderMindClk(order, reserved);
            if (event != null) {
                // Setting isExposured here means a later pingExposure with isEXP true for this
                // order sends nothing.
                order.isExposured = true;
                HANDLER.obtainMessage(2, event).sendToTarget();
            }
        }
    }


    // 上报一个http地址
    public static void pingUrl(String url) {
        if (TadUtil.isHttp(url)) // 如果是http协议的远程地址
        {
            PingEvent event = new PingEvent(url);
            HANDLER.obtainMessage(2, event).sendToTarget();
        }
    }

    // 记录一条dp3填充数据，交给Handler处理
    public static void recordDp3FillItem(TadEmptyItem item, int dt) {
        // Each overload posts code 6; the handler receives a new Dp3FillItem built from the item
        // and dt.
        if (item != null) {
            Dp3FillItem newItem = new Dp3FillItem(item, dt);
            HANDLER.obtainMessage(6, newItem).sendToTarget();
        }
    }

    // 记录一条dp3填充数据，交给Handler处理
    public static void recordDp3FillItem(TadOrder order, int dt) {
        if (order != null) {
            Dp3FillItem newItem = new Dp3FillItem(order, dt);
            HANDLER.obtainMessage(6, newItem).sendToTarget();
        }
    }

    // 重载函数
    public static void recordDp3FillItem(Dp3FillItem newItem) {
        if (newItem != null) {
            HANDLER.obtainMessage(6, newItem).sendToTarget();
        }
    }

    public static void recordDp3LandingItem(Dp3LandingItem newItem) {
        if (newItem != null) {
            HANDLER.obtainMessage(8, newItem).sendToTarget();
        }
    }

    // 每一次ns都生成一个Dp3NetItem
    public static void recordDp3NetItem(String src, String ns, long t) {
        // An empty ns is dropped here, matching reqNetItem, which also ignores items without ns.
        // The time is stored as its decimal text.
        if (!TextUtils.isEmpty(ns)) {
            Dp3NetItem newItem = new Dp3NetItem();
            newItem.setNs(ns);
            newItem.setSrc(src); //网络请求过程src
            newItem.setT(String.valueOf(t));
            HANDLER.obtainMessage(7, newItem).sendToTarget();
        }
    }
}
