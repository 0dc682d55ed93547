/*
 * Static facade that configures the WindVane library and keeps the app's plugin, JS-patch,
 * event-listener and URL-scheme registries in static maps that every method shares. init must run
 * before the cookie and database helpers, because it stores the Context they use. init also
 * installs a JS-bridge preprocessor whose apiAuthCheck reads the plugin maps at call time, so
 * later register and unregister calls take effect without another init. Events reach H5 pages
 * through the postEventTo methods, and come back through wrapper listeners kept in
 * mEventListenerMap.
 */
package com.selvanix.music.web.core;

import android.content.Context;
import android.taobao.windvane.b.c;
import android.taobao.windvane.b.h;
import android.taobao.windvane.b.o;
import android.taobao.windvane.b_2;
import android.taobao.windvane.g.d;
import android.taobao.windvane.g.r;
import android.taobao.windvane.g.t;
import android.taobao.windvane.h.a_2;
import android.taobao.windvane.j.f;
import android.taobao.windvane.j.j;
import android.taobao.windvane.j.s;
import android.taobao.windvane.m.b;
import android.taobao.windvane.q.n;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvanix.music.web.extra.EventEntity;
import com.selvanix.music.web.extra.EventListener;
import com.selvanix.music.web.extra.JSPatch;
import com.selvanix.music.web.plugin.Plugin;
import com.selvanix.music.web.plugin.WebBasePlugin;
import com.selvanix.music.web.util.WebLog;
import com.selvanix.music.web.util.WebParamUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebManager {

    /**
     * Plugin instances added by registerPlugin(Plugin), keyed by name; apiAuthCheck asks these
     * instances to authorize bridge calls.
     */
    static Map<String, Plugin> mCustomPluginMap = new HashMap<>();
    /**
     * Names registered by class only; a name present here keeps apiAuthCheck from consulting
     * mCustomPluginMap for it.
     */
    static Map<String, Class<? extends d>> mBasePluginMap = new HashMap<>();
    /**
     * Every plugin name currently registered by either overload; unregisterPlugin returns true
     * only for names found here.
     */
    static Map<String, Class<? extends d>> mPluginMap = new HashMap<>();

    private static Context mContext;
    private static WebInitConfig mWebInitConfig;

    /**
     * Mirrors the rules handed to a_2.getInstance(), so removeJSPatch can tell whether a key was
     * ever added.
     */
    private static Map<String, JSPatch> mJSPatchMap = new HashMap<String, JSPatch>();
    /**
     * Links each caller listener to the wrapper given to the event dispatcher, so the same wrapper
     * object can be removed later.
     */
    private static Map<EventListener, b> mEventListenerMap = new HashMap<EventListener, b>();
    /**
     * Returned as-is by getSupportScheme, so callers see later additions and removals.
     */
    private static Set<String> mSupportSchemeMap = new HashSet<String>();
    /**
     * Names removed by unregisterPlugin; apiAuthCheck denies them until they are registered again.
     */
    private static Set<String> mUnregisteredPluginSet = new HashSet<String>();

    static {
        // Runs once, when the class is first used, so the four default schemes exist even before
        // init is called.
        WebBasePlugin.setUp();
        addSupportScheme("http");
        addSupportScheme("https");
        addSupportScheme("ftp");
        addSupportScheme("file");
    }

    /**
     * A null view turns off the per-view filter in the wrapper, so events from every page reach
     * the listener.
     */
    public static boolean addEventListenerFromAllH5(final EventListener eventListener) {
        return addEventListenerFromSpecifyH5(null, eventListener);
    }

    public static boolean addEventListenerFromSpecifyH5(final WebViewCore webView, final EventListener eventListener) {
        if (eventListener != null) {
            // The wrapper forwards only events with id 3005 whose first argument is a String, and
            // it returns null in every case.
            b windvaneListener = new b() {
                @Override
                public android.taobao.windvane.m.c onEvent(int eventId, android.taobao.windvane.m.a_2 eventContext, Object... objects) {
                    if (3005 != eventId) {
                        return null;
                    }
                    // a null webView listens to every page
                    if (webView != null) {
                        // Compared by reference, so only the exact WebViewCore instance given at
                        // registration passes.
                        if (webView != eventContext.a) {
                            return null;
                        }
                    }
                    if (objects == null || objects.length <= 0) {
                        return null;
                    }
                    if (objects[0] != null && objects[0] instanceof String) {
                        String data = (String) objects[0];
                        String url = eventContext.b;
                        WebViewCore webView = (WebViewCore) eventContext.a;
                        JSONObject dataJSONObject = WebParamUtil.parseParamStrToJsonIgnoreException(data);
                        String event = null;
                        String param = null;
                        // When parsing gives no JSON object, event and param stay null, but the
                        // raw string still goes out in entity.data.
                        if (dataJSONObject == null) {
                            event = null;
                            param = null;
                        } else {
                            WebParamUtil.ParamBuilder paramBuilder = new WebParamUtil.ParamBuilder(dataJSONObject);
                            event = paramBuilder.getParamString("event",
                                    null);
                            JSONObject paramJSONObject = paramBuilder.getParamJsonObject("param", null);
                            param = paramJSONObject == null ? null : paramJSONObject.toString();
                        }

                        EventEntity entity = new EventEntity();
                        entity.data = data;
                        entity.event = event;
                        entity.param = param;
                        entity.url = url;
                        entity.webview = webView;
                        eventListener.onEventReceived(entity);
                    }
                    return null;
                }
            };
            // Adding the same listener again replaces its wrapper; the old wrapper is removed from
            // the dispatcher so the listener is not called twice per event.
            b oldEventListener = mEventListenerMap.put(eventListener, windvaneListener);
            if (oldEventListener != null) {
                android.taobao.windvane.m.d.getInstance().removeEventListener(oldEventListener);
            }
            android.taobao.windvane.m.d.getInstance().addEventListener(windvaneListener);
            WebLog.log("WebManager addEventListenerFromSpecifyH5 success (webview,eventListener) = " + webView + "," + eventListener);
            return true;
        }
        WebLog.log("WebManager addEventListenerFromSpecifyH5 failure");
        return false;
    }

    /**
     * Only the key is checked: a null or blank key fails, while the pattern and script pass
     * through unchecked. An existing key is overwritten.
     */
    public static boolean addJSPatch(JSPatch jsPatch) {
        if (jsPatch == null) {
            WebLog.log("WebManager addJSPatch failure");
            return false;
        }
        String key = jsPatch.getKey();
        String urlPattern = jsPatch.getUrlPattern();
        String javaScript = jsPatch.getJavaScript();
        if (key == null || key.trim().equals("")) {
            WebLog.log("WebManager addJSPatch failure");
            return false;
        }

        mJSPatchMap.put(key, jsPatch);
        // Registered under the same key, so removeJSPatch can drop the rule by key alone.
        a_2.getInstance().addRuleWithPattern(key, urlPattern, javaScript);
        WebLog.log("WebManager addJSPatch success (jsPatch key) = " + jsPatch.getKey());
        return true;
    }

    /**
     * The set ignores duplicates, so adding "http" again still returns true and changes nothing.
     */
    public static boolean addSupportScheme(String scheme) {
        if (scheme == null) {
            return false;
        }
        WebLog.log("WebManager addSupportScheme (scheme) = " + scheme);
        mSupportSchemeMap.add(scheme);
        return true;
    }

    /**
     * Needs the Context from init; if init has not run, the resulting exception is caught and only
     * a failure is logged.
     */
    public static void clearCacheDataBase() {
        WebLog.log("WebManager clearCacheDataBase try");
        try {
            mContext.deleteDatabase("webview.db");
            mContext.deleteDatabase("webviewCache.db");
            WebLog.log("WebManager clearCacheDataBase success");
        } catch (Exception e) {
            e.printStackTrace();
            WebLog.log("WebManager clearCacheDataBase failure");
        }
    }

    public static boolean clearCookies() {
        WebLog.log("WebManager clearCookies try");
        try {
            // CookieSyncManager.getInstance throws unless createInstance has run first, so each
            // cookie helper calls createInstance before touching cookies.
            CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            WebLog.log("WebManager clearCookies success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            WebLog.log("WebManager clearCookies failure");
        }
        return false;
    }

    /**
     * Returns null for a null url, when an exception is caught, or when CookieManager has no
     * cookie for that url.
     */
    public static String getCookie(String url) {
        WebLog.log("WebManager getCookie try (url) = " + url);
        if (null != url) {
            try {
                CookieSyncManager.createInstance(mContext);
                String cookie = CookieManager.getInstance().getCookie(url);
                WebLog.log("WebManager getCookie success");
                return cookie;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WebLog.log("WebManager getCookie failure");
        return null;
    }

    public static Set<String> getSupportScheme() {
        return mSupportSchemeMap;
    }

    public static WebInitConfig getWebInitConfig() {
        return mWebInitConfig;
    }

    /**
     * Both arguments are required and are stored before anything else, because the later steps and
     * the cookie helpers read mContext.
     */
    public static void init(WebInitConfig webInitConfig, Context applicationContext) {
        if (webInitConfig == null) {
            throw new NullPointerException("WebManager config must not be null !!!");
        }
        if (applicationContext == null) {
            throw new NullPointerException("WebManager applicationContext must not be null !!!");
        }
        mWebInitConfig = webInitConfig;
        mContext = applicationContext;
        WebLog.log("WebManager init "
                + "(appKey,appTag,appVersion,ttid,deviceid,mode) = "
                + webInitConfig.appKey
                + ","
                + webInitConfig.appTag
                + ","
                + webInitConfig.appVersion
                + ","
                + webInitConfig.ttid
                + ","
                + webInitConfig.deviceId
                + ","
                + webInitConfig.environmentMode);
        WebLog.log("WebManager init "
                + "(needLog,needPackageApp,needDebug,needMonitor) = "
                + webInitConfig.needLog
                + ","
                + webInitConfig.needPackageApp
                + ","
                + webInitConfig.needDebug
                + ","
                + webInitConfig.needMonitor);
        WebLog.log("WebManager init (defaultDomainPatternTrusted) = " + webInitConfig.defaultDomainPatternTrusted);
        WebLog.log("WebManager init (defaultDomainPatternThirdParty) = " + webInitConfig.defaultDomainPatternThirdParty);

        // Only non-null patterns overwrite the static values in o, so a null keeps whatever was
        // already there.
        if (null != webInitConfig.defaultDomainPatternTrusted) {
            o.DOMAIN_PATTERN = webInitConfig.defaultDomainPatternTrusted;
        }
        if (null != webInitConfig.defaultDomainPatternThirdParty) {
            o.THIRD_PARTY_DOMAIN_PATTERN = webInitConfig.defaultDomainPatternThirdParty;
        }
        // A null mode leaves the environment as it was; the mode is set before b_2.init runs.
        if (webInitConfig.environmentMode != null) {
            if (webInitConfig.environmentMode == WebInitConfig.EnvironmentMode.DAILY) {
                b_2.setEnvMode(android.taobao.windvane.b.a_2.DAILY);
            } else if (webInitConfig.environmentMode == WebInitConfig.EnvironmentMode.PRE) {
                b_2.setEnvMode(android.taobao.windvane.b.a_2.PRE);
            } else if (webInitConfig.environmentMode == WebInitConfig.EnvironmentMode.ONLINE) {
                b_2.setEnvMode(android.taobao.windvane.b.a_2.ONLINE);
            }
        }
        c windVaneSDKConfig = new c();
        windVaneSDKConfig.b = n.getImei(mContext);
        windVaneSDKConfig.c = n.getImsi(mContext);
        windVaneSDKConfig.e = webInitConfig.appKey;
        windVaneSDKConfig.a = webInitConfig.ttid;
        windVaneSDKConfig.g = webInitConfig.appTag;
        windVaneSDKConfig.h = webInitConfig.appVersion;
        b_2.init(mContext, null, windVaneSDKConfig);

        // Authorization rule: names never registered pass, and custom plugins decide for
        // themselves. For example, after registerPlugin(pluginInstance) for "player", its
        // checkPluginAuth result is used. After registerPlugin("player", SomeClass.class), the
        // name is in mBasePluginMap and the answer is true. After unregisterPlugin("player"), the
        // answer is false.
        r.registerJsbridgePreprocessor(new android.taobao.windvane.g.o() {
            @Override
            public boolean apiAuthCheck(String url, String pluginName, String command, String params) {
                boolean result = true;
                // only custom plugins decide their own authorization
                if (pluginName != null
                        && mPluginMap.containsKey(pluginName)
                        && (!mBasePluginMap.containsKey(pluginName))
                        && mCustomPluginMap.containsKey(pluginName)) {
                    result = mCustomPluginMap.get(pluginName).checkPluginAuth(url, pluginName, command, params);
                }
                // Checked after the custom check, so an unregistered name is denied even if a
                // stale instance would allow it.
                if (pluginName != null && mUnregisteredPluginSet.contains(pluginName)) {
                    result = false;
                }
                WebLog.log("WebManager apiAuthCheck "
                        + "result,url,pluginName,methodName,params = "
                        + result + "," + url + "," + pluginName + "," + command + "," + params);
                return result;
            }
        });

        // Returns every URL unchanged.
        android.taobao.windvane.webview.c.registerWVURLintercepter(new android.taobao.windvane.webview.d() {

            @Override
            public String dealUrlScheme(String url) {
                return url;
            }
        });

        b_2.openLog(webInitConfig.needLog);
        WebLog.setOpenLog(webInitConfig.needLog);
        // The package-app config is registered before j is initialized and before the config
        // update is requested.
        if (webInitConfig.needPackageApp) {
            s.registerWvPackageAppConfig(new f());
            j.getInstance().init(mContext, true);
            h.getInstance().updateConfig(h.a_2.WVConfigUpdateFromTypeCustom);
        }
        if (webInitConfig.needDebug) {
            android.taobao.windvane.d.a_2.init();
        }
        if (webInitConfig.needMonitor) {
            android.taobao.windvane.i.h.init();
        }
    }
    
    /**
     * Like the other cookie helpers, this reports failure by returning false instead of throwing.
     */
    public static boolean initCookies(boolean acceptCookie) {
        WebLog.log("WebManager initCookies try (acceptCookie) = " + acceptCookie);
        try {
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(acceptCookie);
            CookieSyncManager.getInstance().sync();
            WebLog.log("WebManager initCookies success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            WebLog.log("WebManager initCookies failure");
        }
        return false;
    }

    public static boolean isDomainThirdPartyUrl(String url) {
        return o.isThirdPartyUrl(url);
    }

    public static boolean isDomainTrustedUrl(String url) {
        return o.isTrustedUrl(url);
    }

    /**
     * No view is given, so the notification is posted for all pages.
     */
    public static void postEventToAllH5(String event, String param) {
        WebLog.log("WebManager postEventToAllH5 (eventName,eventParam) = " + event + "," + param);
        android.taobao.windvane.n.a_2.postNotificationToJS(event, param);
    }
    
    public static void postEventToSpecifyH5(WebViewCore webView, String event, String param) {
        WebLog.log("WebManager postEventToSpecifyH5 (webView,eventName,eventParam) = " + webView + "," + event + "," + param);
        android.taobao.windvane.n.a_2.postNotificationToJS(webView, event, param);
    }

    /**
     * The instance takes over authorization: its name is dropped from mBasePluginMap so that
     * apiAuthCheck consults it. It fails for a null plugin or a blank name.
     */
    public static boolean registerPlugin(Plugin plugin) {
        if (plugin == null) {
            return false;
        }
        String name = plugin.getPluginName();
        if (registerPluginInner(name, plugin.getClass())) {
            mBasePluginMap.remove(name);
            mCustomPluginMap.put(name, plugin);
            return true;
        }
        return false;
    }

    /**
     * Class-only registration. An existing instance in mCustomPluginMap stays stored, but
     * apiAuthCheck ignores it while the name is in mBasePluginMap.
     */
    public static boolean registerPlugin(String name, Class<? extends d> clazz) {
        if (!registerPluginInner(name, clazz)) {
            return false;
        }
        mBasePluginMap.put(name, clazz);
        return true;
    }

    /**
     * Rejects a null or blank name and a null class. A successful call lifts any earlier
     * unregister block on the name.
     */
    private static boolean registerPluginInner(String name, Class<? extends d> clazz) {
        if (name != null && !name.trim().equals("") && clazz != null) {

            mPluginMap.put(name, clazz);
            mUnregisteredPluginSet.remove(name);
            WebLog.log("WebManager registerPlugin (name,clazz) = " + name + "," + clazz);

            t.registerPlugin(name, clazz);
            return true;
        }
        return false;
    }

    /**
     * Returns false for a listener that was never added or was already removed.
     */
    public static boolean removeEventListenerFromH5(EventListener eventListener) {
        if (eventListener == null) {
            WebLog.log("WebManager removeEventListenerFromH5 failure");
            return false;
        }
        if (!mEventListenerMap.containsKey(eventListener)) {
            WebLog.log("WebManager removeEventListenerFromH5 failure");
            return false;
        }
        b windvaneListener = mEventListenerMap.get(eventListener);
        mEventListenerMap.remove(eventListener);
        android.taobao.windvane.m.d.getInstance().removeEventListener(windvaneListener);
        WebLog.log("WebManager removeEventListenerFromH5 success (eventListener) = " + eventListener);
        return true;
    }

    /**
     * Fails for null or unknown keys, so removing the same key twice returns false the second
     * time.
     */
    public static boolean removeJSPatch(String key) {
        if (key == null) {
            WebLog.log("WebManager removeJSPatch failure");
            return false;
        }
        if (!mJSPatchMap.containsKey(key)) {
            WebLog.log("WebManager removeJSPatch failure");
            return false;
        }
        mJSPatchMap.remove(key);
        a_2.getInstance().removeRuleWithKey(key);
        WebLog.log("WebManager removeJSPatch success (jsPatch key) = " + key);
        return true;
    }

    /**
     * Returns true even when the scheme was not in the set.
     */
    public static boolean removeSupportScheme(String scheme) {
        if (scheme == null) {
            return false;
        }
        WebLog.log("WebManager removeSupportScheme (scheme) = " + scheme);
        mSupportSchemeMap.remove(scheme);
        return true;
    }

    /**
     * Both url and value must be non-null; any exception is caught and reported as false.
     */
    public static boolean setCookie(String url, String value) {
        WebLog.log("WebManager setCookie try (url) = " + url);
        if (null != url && null != value) {
            try {
                CookieSyncManager.createInstance(mContext);
                CookieManager.getInstance().setCookie(url, value);
                WebLog.log("WebManager setCookie success");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WebLog.log("WebManager setCookie failure");
        return false;
    }

    /**
     * Returns true only when the name was in mPluginMap, and only then is it blocked. An unknown
     * name is not blocked, so apiAuthCheck still passes it.
     */
    public static boolean unregisterPlugin(final String key) {
        if (key != null) {
            boolean isContains = false;
            if (mPluginMap.containsKey(key)) {
                mPluginMap.remove(key);
                isContains = true;
                mUnregisteredPluginSet.add(key);
                WebLog.log("WebManager unregisterPlugin (pluginName) = " + key);
            }
            if (mCustomPluginMap.containsKey(key)) {
                mCustomPluginMap.remove(key);
            }
            if (mBasePluginMap.containsKey(key)) {
                mBasePluginMap.remove(key);
            }
            return isContains;
        }
        return false;
    }

    /**
     * Requests the same custom update that init requests when needPackageApp is set.
     */
    public static void updateOnlineConfig() {
        WebLog.log("WebManager updateConfig");
        h.getInstance().updateConfig(h.a_2.WVConfigUpdateFromTypeCustom);
    }
}
