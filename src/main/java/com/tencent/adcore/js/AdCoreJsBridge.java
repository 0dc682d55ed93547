/*
 * Connects a page shown in an AdCoreWebView with native code. The page calls the methods marked
 * with the two annotations here, and answers go back by injecting JavaScript into the web view.
 * Injection does nothing until setWebView has supplied a view and the page has called mraidLoaded,
 * so replies sent earlier are dropped. The share methods and updatePageState share shareType,
 * shareData and lastPageState, and report readiness to the host through Handler. openWxByCardIds
 * hands cards to WechatCouponManager and replies from its asynchronous callback.
 */
package com.tencent.adcore.js;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.adcore.coupon.wechat.WechatCouponManager;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdCoreWebView;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that subclasses build with a Handler; it also inherits AdServiceListener.
 */
public abstract class AdCoreJsBridge extends AdServiceListener {
    /**
     * Callbacks to the host. updatePageState calls notifyPageReady, and the coupon response calls
     * onGetWechatCoupon when at least one card comes back with state 1.
     */
    public interface Handler {
        public Activity getActivity();

        public String getUserKey();

        public void updateLoginCookie(final String url);

        public void callbackShareStatus(final ShareAction shareAction, final ShareItem item);

        public void notifyPageReady();

        public void onGetWechatCoupon();
    }

    private static final String TAG = "AdCoreJsBridge";

    /**
     * Starts at -1, so the first setShareData call with any type of 0 or more is accepted; clear()
     * restores this value.
     */
    protected int shareType = -1;

    /**
     * Last document state the page reported. It starts empty, so isPageReady is false until
     * "interactive" or "complete" arrives.
     */
    protected String lastPageState = "";
    protected Handler handler;
    protected AdCoreWebView webView;
    /**
     * Gate for injectJavaScript; only mraidLoaded sets it to true.
     */
    protected boolean mraidReady = false;
    protected String shareData = null;

    protected AdCoreJsBridge(Handler handler) {
        this.handler = handler;
    }

    /**
     * Calls back with '0' when WeChat is installed and supports the API, '1' when it is installed
     * without API support, and '2' when it is not installed. There is no reply if the callback
     * name fails isValidCallback.
     */
    @AdBasicInterface
    @AdJavascriptInterface
    public void checkWXAppInstallStatus(String callback) {
        if (WechatCouponManager.getInstance().isWeixinInstalled()) {
            if (WechatCouponManager.getInstance().isWXAppSupportAPI()) {
                if (isValidCallback(callback)) {
                    injectJavaScript(callback + "('0')");
                }
            } else {
                // 安装了微信但不支持api
                if (isValidCallback(callback)) {
                    injectJavaScript(callback + "('1')");
                }
            }
        } else {
            // 没安装
            if (isValidCallback(callback)) {
                injectJavaScript(callback + "('2')");
            }
        }
    }

    /**
     * Accepts only dot-separated identifiers, so only a function reference sits in front of the
     * argument list that callers append. For example, "window.onResult" passes, while "alert(1);x"
     * and "a..b" fail.
     */
    private static boolean isValidCallback(String callback) {
        return !TextUtils.isEmpty(callback)
                && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /**
     * Resets the share state so that the next setShareData call of any type is accepted again.
     */
    public void clear() {
        shareType = -1;
        shareData = null;
    }

    public String getInjectShareScript() {
        String script = AdCoreConfig.getInstance().getShareScript();
        // A configured script takes priority, and the built-in one is used only when the config
        // value is null or empty.
        if (TextUtils.isEmpty(script)) {
            // The built-in script defines WeixinJSBridge1, reports document.readyState, and after
            // 100 ms loads copies of up to 100 img elements. As each copy loads, it walks the list
            // in order up to the first unloaded image. It reports the first image wider and taller
            // than 290 as {img_url}, or reports empty data once all have loaded without a match,
            // or at once if the page has no images. Each report goes through prompt() with method
            // setShareData and type 1, followed by updatePageState.
            script = "if (!window.WeixinJSBridge1) {" + "window.WeixinJSBridge1 = {};" + "}"
                    + "window.WeixinJSBridge1.shareData = {};" + "window.WeixinJSBridge1.init = function() "
                    + "{console.log('mraid:share init');window.WeixinJSBridge1.updatePageState();"
                    + "setTimeout(function() {" + "WeixinJSBridge1.analyseImages();" + "},100);" + "};"
                    + "window.WeixinJSBridge1.analyseImages = function() {" + "var results = [];"
                    + "var allImgs = document.getElementsByTagName('img');"
                    + "console.log('mraid:total imgs:' + allImgs.length);" + "if (!allImgs || allImgs.length == 0) {"
                    + "WeixinJSBridge1.setShareData(1, '');" + "}" + "for (var i = 0; i < allImgs.length && i < 100; i++) {" + "img = allImgs[i];"
                    + "var newImg = new Image();" + "newImg.onload = function() {" + "this.isLoaded = true;"
                    + "console.log('mraid:img load:' + this.isLoaded);" + "var loadedCount = 0;"
                    + "for (var j = 0; j < results.length; j++) {" + "var res = results[j];"
                    + "console.log('mraid:img res:' + res.isLoaded + '-' + res.src);" + "if (!res.isLoaded) {" + "break;"
                    + "}" + "loadedCount++;" + "console.log('mraid:res imgs:' + res.width + '-' + res.height);"
                    + "if (res.width > 290 && res.height > 290) {" + "var obj = {};" + "obj.img_url = res.src;"
                    + "WeixinJSBridge1.setShareData(1, JSON.stringify(obj));" + "break;" + "}"
                    + "if (loadedCount == results.length) {" + "WeixinJSBridge1.setShareData(1, '');" + "}" + "}" + "};"
                    + "newImg.src = img.src;" + "results.push(newImg);" + "}" + "};"
                    + "window.WeixinJSBridge1.setShareData = function(type, data) {"
                    + "var exp = \"{'method':'setShareData','types':['number','string'],'args':[\" + type + \",'\" + data + \"']}\";"
                    + "console.log('mraid sharedata:type:' + type + ' exp:' + exp);" + "prompt(exp);"
                    + "window.WeixinJSBridge1.updatePageState();" + "};"
                    + "window.WeixinJSBridge1.updatePageState = function() {"
                    + "var exp = \"{'method':'updatePageState','types':['string'],'args':['\" + document.readyState + \"']}\";"
                    + "console.log('mraid updatePageState:state:' + exp);" + "prompt(exp);" + "};"
                    + "window.WeixinJSBridge1.init();" ;
        }
        return script;
    }

    public String getShareData() {
        return shareData;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Silently drops the script before mraidLoaded or when no web view is set.
     */
    protected void injectJavaScript(String params) {
        if (!mraidReady) return;
        if (webView != null) {
            webView.injectJavaScript(params);
        }
    }

    public boolean isMraidReady() {
        return mraidReady;
    }

    /**
     * "complete" always counts as ready. "interactive" counts only when the enableInteractiveState
     * config is on, which it is by default. Both comparisons ignore case.
     */
    public boolean isPageReady() {
        return ((AdCoreConfig.getInstance().isEnableInteractiveState()) && ("interactive".equalsIgnoreCase(lastPageState)))
                || ("complete".equalsIgnoreCase(lastPageState));
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void mraidLoaded() {
        // Nothing here sets the flag back to false, so once the page is loaded, injection stays
        // enabled.
        mraidReady = true;
    }

    /**
     * 打开微信卡包
     *
     * @param cardsInfo 卡包参数
     * @param callback
     */
    @AdBasicInterface
    @AdJavascriptInterface
    public void openWxByCardIds(String cardsInfo, final String callback) {
        SLog.d(TAG, "openWxByCardIds, cardsInfo: " + cardsInfo);
        // Empty input returns at once, and the callback is never called.
        if (TextUtils.isEmpty(cardsInfo)) {
            return;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(cardsInfo);
        } catch (JSONException e) {
            // A parse failure leaves array null, so the next check returns without calling the
            // callback.
            SLog.e(TAG, "openWxByCardIds, parse cardsInfo to JSONArray error.", e);
        }

        if (array == null || array.length() <= 0) {
            return;
        }

        final List<AddCardToWXCardPackage.WXCardItem> cardArrary = new ArrayList<AddCardToWXCardPackage.WXCardItem>();

        // Each element needs a non-empty card_id, or it is skipped. If signature, timestamp or
        // nonce_str is missing, getString throws and the catch drops only that element. The other
        // elements are still converted.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                AddCardToWXCardPackage.WXCardItem item = new AddCardToWXCardPackage.WXCardItem();
                item.cardId = obj.optString("card_id");
                if (TextUtils.isEmpty(item.cardId)) {
                    continue;
                }

                JSONObject extObj = new JSONObject();
                extObj.put("signature", obj.getString("signature"));
                extObj.put("timestamp", obj.getString("timestamp"));
                extObj.put("nonce_str", obj.getString("nonce_str"));
                // cardExtMsg is the JSON text of the three signing fields, for example
                // {"signature":"s","timestamp":"t","nonce_str":"n"}.
                item.cardExtMsg = extObj.toString();

                cardArrary.add(item);
            } catch (Exception e) {
                SLog.e(TAG, "openWxByCardIds, convert WXCardItem error.", e);
            }
        }

        // If no element converted, no request is sent and the page gets no reply.
        if (cardArrary.size() > 0) {
            SLog.d(TAG, "sendCouponReq, cards length: " + cardArrary.size());
            WechatCouponManager.getInstance().sendCouponReq(cardArrary, new WechatCouponManager.WechatCouponCallback() {
                @Override
                public void onCallback(AddCardToWXCardPackage.Resp resp) {
                    SLog.d(TAG, "sendCouponResopnse onCallback: " + resp);

                    // Keeps the ids of cards whose state is 1, joined by commas. For ids a, b, c
                    // with states 1, 0, 1, the loop builds "a,c," and deleteCharAt removes the
                    // trailing comma. A null card list leaves cardId empty.
                    List<AddCardToWXCardPackage.WXCardItem> respCardArray = resp.cardArrary;
                    StringBuffer cardId = new StringBuffer();
                    if (respCardArray != null) {
                        for (AddCardToWXCardPackage.WXCardItem item : respCardArray) {
                            SLog.d(TAG, "sendCouponResopnse WXCardItem: " + item.cardId + ", " + item.cardState);
                            if (item.cardState == 1) {
                                cardId.append(item.cardId).append(",");
                            }
                        }
                        if (cardId.length() > 0) {
                            cardId.deleteCharAt(cardId.length() - 1);
                            if (handler != null) {
                                handler.onGetWechatCoupon();
                            }
                        }
                    }

                    JSONObject jobj = new JSONObject();
                    try {
                        // The "errmsg" key carries the numeric errCode from the response, not a
                        // message text.
                        jobj.put("errmsg", resp.errCode);
                        jobj.put("cardId", cardId.toString());
                    } catch (JSONException e) {
                        SLog.e(TAG, "sendCouponResopnse gen callback params error.", e);
                    }

                    SLog.d(TAG, "sendCouponResopnse, js callback param: " + jobj.toString());
                    if (!isValidCallback(callback)) {
                        return;
                    }
                    // JSONObject.quote turns the JSON text into a JavaScript string literal, so
                    // the page receives a string it must parse, for example
                    // cb("{\"errmsg\":0,\"cardId\":\"a,c\"}").
                    final String script = callback + "("
                            + JSONObject.quote(jobj.toString()) + ")";
                    // Delivered only if mraidReady is still true when WeChat responds.
                    injectJavaScript(script);
                }
            });
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void setShareData(int type, String data) {
        // A type lower than the current shareType is ignored, and an equal or higher type becomes
        // the new shareType. Data is replaced only when none is stored yet, or when it differs and
        // is not blank. After (1,"x"), the call (1," ") keeps "x" and (0,"y") is ignored. A first
        // call (1,"") stores "" because shareData was null.
        SLog.d(TAG, "setShareData,type: " + type + ", shareData: " + data);

        // Null becomes "" so that trim() and equals() below cannot throw.
        if (data == null) {
            data = "";
        }
        if (type >= shareType) {
            shareType = type;
            if ((shareData == null) || (!(shareData.equals(data)) && !TextUtils.isEmpty(data.trim()))) {
                shareData = data;
                SLog.i(TAG, "update share data:" + shareData);
            }
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void setShareData(String data) {
        // Type 100 outranks the type 1 that the built-in script sends, so data from the page beats
        // the image scan. Re-running updatePageState with the last state may call notifyPageReady
        // again.
        setShareData(100, data);
        updatePageState(lastPageState);
    }

    public void setWebView(AdCoreWebView webView) {
        // Rejects null so that injectJavaScript always has a view once this has been called.
        if (webView == null) {
            throw new IllegalArgumentException("webView null");
        }
        this.webView = webView;
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void updatePageState(String state) {
        // Every ready report calls notifyPageReady, so repeated reports notify repeatedly. This
        // relies on the constructor having received a non-null handler.
        this.lastPageState = state;

        // 页面加载完毕
        if (isPageReady()) {
            handler.notifyPageReady();
        }
    }

    /**
     * Marker with runtime retention on methods, so it can be read by reflection.
     */
    @Target(value = { ElementType.METHOD })
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface AdBasicInterface {
    }

    @Target(value = { ElementType.METHOD })
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface AdJavascriptInterface {

    }
}
