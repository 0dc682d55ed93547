/*
 * Exposes chosen public methods of this object to a web page as a JavaScript object and dispatches
 * the page's calls back to them by reflection. initJsMap registers annotated methods under a
 * name-plus-parameter-type key. getInjectScript emits a script whose stubs serialize each call,
 * with its argument types, as JSON sent through prompt. invokeJavascriptInterface rebuilds the
 * same key from that JSON, converts the arguments, invokes the method and returns a JSON reply. JS
 * function arguments become queue indexes that JSCallbackFun calls later, and every script pushed
 * to the page is dropped until the page reports mraidLoaded.
 */
package com.tencent.ads.js;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.AdAudioRecorder;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdWebView;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsBridge extends AdCoreJsBridge {

    /**
     * Arguments are the bridge object name, the queue index, a keep flag and a comma-led argument
     * list; with keep 0 the injected JS deletes the queued function after one call.
     */
    private static final String CALLBACK_JS_FORMAT = "%s.invokeJSCallback(%d, %d %s);";

    /**
     * Shape of every reply; the injected stub throws unless code is 200 and otherwise returns
     * result.
     */
    private static final String RETURN_RESULT_FORMAT = "{\"code\": %d, \"result\": %s}";

    private static final String TAG = "AdJsBridge";

    public static final String FOLDER_RECORD = "h5_record";

    /**
     * Set by mraidLoaded, which the injected script calls last; injectJavaScript discards scripts
     * while this is false.
     */
    private boolean mraidReady = false;

    /**
     * Decides whether AdSafeInterface methods are registered and whether login events and cookies
     * are pushed.
     */
    protected boolean isSafe = false;

    protected AdWebView webView;

    private AdServiceHandler adServiceHandler;

    /**
     * Global JS function name called with true when a share launches; handleShareResponse prefers
     * it over shareCallbackFun.
     */
    private String shareCallback = null;

    /**
     * JS function name from showLoginPanel, called with 'success' or 'failed' by the fireLogin
     * methods.
     */
    private String loginCallback = null;

    private JSCallbackFun shareCallbackFun = null;

    /**
     * Maps a genJavaMethodSign key to its method; when two methods produce the same key, the later
     * put replaces the earlier one.
     */
    private Map<String, Method> jsMap = new HashMap<String, Method>();

    /**
     * The record callback and recordPath are set while a recording is active; endMicrophone clears
     * both after reporting.
     */
    private String micRecordCallback;

    private String recordPath;

    private AdAudioRecorder adAudioRecorder;

    public static final String PATH_DIV = File.separator;

    /**
     * Window property the injected script creates; getInjectScript produces nothing when it is
     * empty.
     */
    private String injectedName;

    /**
     * 注释安全接口
     *
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AdSafeInterface {
    }

    /**
     * Holds the queue index the injected script substitutes for a JS function argument, so Java
     * can call that function later.
     */
    public class JSCallbackFun {

        private int callbackIndex;

        public JSCallbackFun(int callbackIndex) {
            this.callbackIndex = callbackIndex;
        }

        public void applyJSCallBackFunction(Object... args) {
            if (webView == null) {
                SLog.e(TAG, "no web view to invoke js callback!");
                return;
            }

            StringBuilder builder = new StringBuilder();
            // Each argument is prefixed with a comma to follow the keep flag; only Strings are
            // quoted. E.g. index 3 with (true) gives MraidBridge.invokeJSCallback(3, 0 ,true);
            for (Object arg : args) {
                builder.append(",");

                boolean isString = (arg instanceof String);

                if (isString) {
                    builder.append("\"");
                }

                builder.append(String.valueOf(arg));

                if (isString) {
                    builder.append("\"");
                }
            }

            String script = String.format(CALLBACK_JS_FORMAT, "MraidBridge", callbackIndex, 0,
                    builder.toString());
            SLog.d("JsCallBack", script);
            injectJavaScript(script);
        }

        public int getCallbackIndex() {
            return callbackIndex;
        }
    }

    /**
     * 需要注入到H5中的js objcet 实现，构造方法中需要传入该js objcet的名字
     *
     * @param injectedName 注入的name，不要和其他js变量命名冲突
     * @param isSafeMode
     * @param handler
     * @param adServiceHandler
     */
    public AdJsBridge(String injectedName, boolean isSafeMode, Handler handler, AdServiceHandler adServiceHandler) {
        super(handler);
        if (handler == null) {
            throw new IllegalArgumentException("handler null");
        }
        this.isSafe = isSafeMode;
        this.adServiceHandler = adServiceHandler;
        this.injectedName = injectedName;
        this.handler = handler;
        initDelegate();
    }

    /**
     * Registers methods carrying AdBasicInterface; it runs from the constructor, so an override
     * runs before any subclass field initializers.
     */
    protected void initDelegate() {
        initJsMap(isSafe, AdBasicInterface.class);
    }

    protected void initJsMap(boolean isSafeMode, Class<?> interfaceType) {
        // getMethods returns only public methods, inherited ones included; a method also marked
        // AdSafeInterface is skipped unless isSafeMode.
        Method[] methods = getClass().getMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent((Class) interfaceType)
                    && (!method.isAnnotationPresent(AdSafeInterface.class) || isSafeMode)) {
                String javaMethodSign = genJavaMethodSign(method);
                jsMap.put(javaMethodSign, method);
            }
        }
    }

    /**
     * java方法签名规则：方法名后按参数类型依次追加后缀，e.g.:openBrower_S_N_B
     * <p>
     * String: S<br/>
     * String[]: [LS<br/>
     * Number: N<br/>
     * Boolean: B<br/>
     * JSONObject: O<br/>
     * JS Function: F<br/>
     * Object: P
     */
    private String genJavaMethodSign(Method m) {
        // E.g. showSharePanel with five String parameters becomes showSharePanel_S_S_S_S_S and
        // vibrate(int) becomes vibrate_N; boxed numbers and Boolean fall to _P.
        String method = m.getName();
        for (Class<?> cls : m.getParameterTypes()) {
            if (cls == String.class) {
                method += "_S";
            } else if (cls == String[].class) {
                method += "_[LS";
            } else if (cls == int.class || cls == long.class || cls == float.class || cls == double.class) {
                method += "_N";
            } else if (cls == boolean.class) {
                method += "_B";
            } else if (cls == JSONObject.class) {
                method += "_O";
            } else if (cls == JSCallbackFun.class) {
                method += "_F";
            } else {
                method += "_P";
            }
        }
        return method;
    }

    private String getReturn(String ent, int code, Object result) {
        // Strings get their double quotes escaped; numbers, booleans and JSONObject are written
        // raw, and anything else is logged and sent as undefined. E.g. code 200 with "ok" gives
        // {"code": 200, "result": "ok"}.
        String returnResult = "undefined";
        if (result == null) {
            returnResult = "null";
        } else if (result instanceof String) {
            returnResult = "\"" + ((String) result).replace("\"", "\\\"") + "\"";
        } else if (result instanceof Integer || result instanceof Long || result instanceof Boolean || result instanceof Float
                || result instanceof Double || result instanceof JSONObject) {
            returnResult = String.valueOf(result);
        } else {
            SLog.e(TAG, "UnSupported return format");
        }
        String resultStr = String.format(RETURN_RESULT_FORMAT, code, returnResult);
        SLog.d(TAG, injectedName + " call json: " + ent + " result:" + resultStr);
        return resultStr;
    }

    private void invokeRecordError(String callback, String msg) {
        // Calls the page's callback with the message wrapped in double quotes.
        injectJavaScript(callback + "(\"" + msg + "\")");
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public synchronized void startMicrophone(final String callback, final String callbackVolume, String callbackRecord) {
        // endMicrophone reports the file to this callback, and a non-empty one also arms the
        // ten-second auto-stop below.
        this.micRecordCallback = callbackRecord;
        if (Utils.isSDCardExistAndCanWrite()) {
            boolean stopByTime = micRecordCallback != null && micRecordCallback.length() > 0;
            File dir = new File(Utils.getExternalStoragePath() + FOLDER_RECORD + PATH_DIV);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Each recording gets a new file under the h5_record folder, named by the current time
            // in milliseconds.
            recordPath = dir.getAbsolutePath() + PATH_DIV + System.currentTimeMillis() + ".aac";
            if (adAudioRecorder != null) {
                // A recording already running is stopped before the new recorder replaces it.
                adAudioRecorder.stopRecord();
            }
            adAudioRecorder = new AdAudioRecorder(recordPath);
            try {
                AdAudioRecorder.AudioVolumeObserver observer = null;
                if (callbackVolume != null && callbackVolume.length() > 0) {
                    observer = new AdAudioRecorder.AudioVolumeObserver() {
                        public void audioVolumeUpdate(int volume) {
                            double db = 0;
                            // Converts amplitude to decibels: volume 100 gives 20 * 2 = 40.00, and
                            // a volume of 1 or less reports 0. Locale.US keeps the decimal
                            // separator a dot.
                            if (volume > 1) {
                                db = 20 * Math.log10(volume);
                            }
                            injectJavaScript(String.format(Locale.US, callbackVolume + "(%.2f)", db));
                        }
                    };
                }
                adAudioRecorder.startRecord(observer);
            } catch (Exception e) {
                invokeRecordError(callback, e.getMessage());
                // After a start failure the page is told and the recorder stopped, but the
                // auto-stop timer below is still scheduled.
                adAudioRecorder.stopRecord();
            }
            if (stopByTime) {
                // 超时后自动结束录音
                final AdAudioRecorder recorder = adAudioRecorder;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        synchronized (AdJsBridge.this) {
                            // Stops only if this recorder is still current, so a later recording
                            // is not cut short; the lock is the one the synchronized methods use.
                            if (adAudioRecorder == recorder) {
                                endMicrophone();
                            }
                        }
                        // Cancelling after the single run ends the Timer's background thread.
                        timer.cancel();
                    }

                }, 10000L);
            }
        } else {
            invokeRecordError(callback, "Cannot record: sdcard is not ready!");
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public synchronized void endMicrophone() {
        // Clearing the field lets the timer's identity check see this recorder is no longer
        // current.
        if (this.adAudioRecorder != null) {
            adAudioRecorder.stopRecord();
            adAudioRecorder = null;
        }
        // The page gets the path with a file:\ prefix only when the file exists; both fields are
        // cleared even when nothing is reported.
        if (!TextUtils.isEmpty(micRecordCallback) && !TextUtils.isEmpty(recordPath)) {
            File file = new File(recordPath);
            if (file.exists()) {
                injectJavaScript(micRecordCallback + "(\"file:\\" + recordPath
                        + "\")");
            }
        }
        micRecordCallback = null;
        recordPath = null;
    }

    public void destory() {
        // Stops any recording first, then deletes the whole record folder.
        endMicrophone();
        Utils.deleteFile(new File(Utils.getExternalStoragePath() + FOLDER_RECORD
                + PATH_DIV));
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void hasApp(String pkgName, String callback) {
        // The callback receives a bare true or false literal.
        boolean hasApp = Utils.isAppInstalled(Utils.CONTEXT, pkgName);
        injectJavaScript(callback + "(" + (hasApp ? "true" : "false") + ")");
    }

    @AdBasicInterface
    @AdJavascriptInterface
    @AdSafeInterface
    public void getLoginStatus(String callback) {
        String loginStatus = "";
        if (adServiceHandler != null && adServiceHandler.getLoginStatus() != null) {
            loginStatus = adServiceHandler.getLoginStatus();
        }
        // The full status, cookie included, is pushed to the app side before the cookie is removed
        // for the page.
        updateAccountInfo(loginStatus);

        // 上报的status 隐藏cookie
        if (!TextUtils.isEmpty(loginStatus)) {
            try {
                JSONObject jsonObject = new JSONObject(loginStatus);
                if (jsonObject.has("cookie")) {
                    jsonObject.remove("cookie");
                }
                loginStatus = jsonObject.toString();
            } catch (JSONException e) {
                SLog.e(TAG, e.getMessage());
                // A status that fails to parse reaches the page as an empty string;
                // JSONObject.quote makes the result a JS string literal.
                loginStatus = "";
            }
        }

        if (!TextUtils.isEmpty(callback)) {
            injectJavaScript(callback + "(" + JSONObject.quote(loginStatus) + ")");
        }
    }

    protected void fireLoginFailed(String errorMessage) {
        // Login events reach the page only in safe mode, the same mode that registers the login
        // methods.
        if (isSafe) {
            // callback
            if (loginCallback != null) {
                injectJavaScript(loginCallback + "('failed')");
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "failed");
                jsonObject.put("errorMessage", errorMessage);
                jsonObject.put("isLogin", false);
            } catch (JSONException e) {
                SLog.e(TAG, e.getMessage());
            }

            // fire
            fireLoginStatusChanged(jsonObject.toString());
        }
    }

    protected void fireLoginSuccess(int from, String info) {
        if (isSafe) {
            // callback
            if (loginCallback != null) {
                injectJavaScript(loginCallback + "('success')");
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "success");
                jsonObject.put("isLogin", true);
                // from indexes LoginType.values(), so it must be a valid ordinal.
                jsonObject.put("accountFrom", AdServiceListener.LoginType.values()[from].name());
                jsonObject.put("info", info);
            } catch (JSONException e) {
                SLog.e(TAG, e.getMessage());
            }
            // fire
            fireLoginStatusChanged(jsonObject.toString());
        }
    }

    public void fireLoginStatusChanged(String status) {
        if (isSafe) {
            // The status JSON goes between single quotes as the event argument; the objects built
            // above serialize with double quotes.
            String mraidObject = "window.mraidview" + ".fireEvent('loginStatusChange'," + "'"
                    + status + "'" + ");";
            injectJavaScript(mraidObject);
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    @AdSafeInterface
    public void showLoginPanel(String callback, String loginCallback) {

        if (adServiceHandler != null) {
            // Stored so the fireLogin methods can call it later; without a service handler the
            // page gets a failure event at once.
            this.loginCallback = loginCallback;
            adServiceHandler.showLoginPanel(handler.getActivity(), callback, loginCallback);
        } else {
            fireLoginFailed("internal error");
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void shareToWXFriend(String title, String desc, String url, String thumbUrl, String callback) {

        if (adServiceHandler != null) {
            // Passing this as the listener routes the outcome to handleShareResponse, which calls
            // the stored callback.
            this.shareCallback = callback;
            adServiceHandler.shareToWXFriend(handler.getActivity(), title, desc, url, thumbUrl, this);
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void shareToWXTimeLine(String title, String desc, String url, String thumbUrl, String callback) {

        if (adServiceHandler != null) {
            this.shareCallback = callback;
            adServiceHandler.shareToWXTimeLine(handler.getActivity(), title, desc, url, thumbUrl, this);
        }
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void showSharePanel(String title, String desc, String url, String thumbUrl,
            String callback) {
        // The overload the page can call always passes isPrepay false.
        showSharePanel(title, desc, url, thumbUrl, false, callback);
    }

    public void showSharePanel(String title, String desc, String url, String thumbUrl,
            JSCallbackFun shareCallbackFun) {

        if (adServiceHandler != null) {
            // Sets only shareCallbackFun; shareCallback is left as it was.
            this.shareCallbackFun = shareCallbackFun;
            adServiceHandler.showSharePanel(handler.getActivity(), title, desc, url, thumbUrl, false, this);
        }
    }

    public void showSharePanel(String title, String desc, String url, String thumbUrl, boolean isPrepay, String callback) {

        if (adServiceHandler != null) {
            this.shareCallback = callback;
            adServiceHandler.showSharePanel(handler.getActivity(), title, desc, url, thumbUrl, isPrepay, this);
        }
    }

    @SuppressWarnings("deprecation")
    @AdBasicInterface
    @AdJavascriptInterface
    public void vibrate(int microseconds) {
        Vibrator v = (Vibrator) Utils.CONTEXT
                .getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(microseconds);
    }

    @Override
    public boolean handleShareResponse(AdServiceListener.ShareAction suc, AdServiceListener.ShareItem info) {
        super.handleShareResponse(suc, info);
        if (webView == null) {
            SLog.e(TAG, "no web view to invoke js callback!");
        }
        // Only the launched action calls back into the page, and neither callback is cleared;
        // every action is still forwarded to the handler.
        switch (suc) {
        case launched:
            if (shareCallback != null) {
                String execStr = shareCallback + "(true)";
                injectJavaScript(execStr);
            } else if (shareCallbackFun != null) {
                shareCallbackFun.applyJSCallBackFunction(true);
            }
            break;

        default:
            break;
        }
        handler.callbackShareStatus(suc, info);
        return true;
    }

    @Override
    protected void handleGetUserVIPInfoFinish(int retCode) {
    }

    @Override
    protected void handleRefreshTokenFinish(boolean useBasicAccount,
            int loginType, int errorCode) {
    }

    @Override
    protected void handleGetTickTotalFinish(int retCode) {
    }

    @Override
    protected void handleLoginFinish(boolean useBasicAccount, int loginType,
            int errorCode, String errorMsg, String data) {

        // Only basic-account results change state; updateAccountInfo(null) reloads the status from
        // the service handler.
        if (useBasicAccount) {
            updateAccountInfo(null);
            if (errorCode == 0) {
                fireLoginSuccess(loginType, data);
            } else {
                fireLoginFailed(errorMsg);
            }
        }
    }

    protected void handleLogoutFinish(boolean isBasicAccountLogout,
            int loginType, int errorCode) {

        if (isBasicAccountLogout) {
            updateAccountInfo(null);
            fireLoginFailed("user logout");
        }
    }

    protected void handleLoginCancel(boolean isBasicAccount, int loginType) {
        if (isBasicAccount) {
            updateAccountInfo(null);
            fireLoginFailed("user cancel");
        }
    }

    private void updateAccountInfo(String accountJson) {
        // An empty argument means reading the current status from the service handler.
        if (TextUtils.isEmpty(accountJson) && adServiceHandler != null) {
            accountJson = adServiceHandler.getLoginStatus();
        }

        if (!TextUtils.isEmpty(accountJson)) {
            try {
                JSONObject tmp = new JSONObject(accountJson);
                String cookie = "";
                // The cookie is kept only when isLogin is true, so a logged-out status pushes an
                // empty cookie everywhere; a missing isLogin or cookie key throws JSONException
                // and nothing is updated.
                if (tmp.getBoolean("isLogin")) {
                    if (tmp.getString("cookie") != null) {
                        cookie = tmp.getString("cookie");
                    }
                }
                AdStore.getInstance().setLoginCookie(cookie);
                // 将webview请求cookie设置给其他请求
                AdRequest.handleLoginCookie(cookie);
                if (isSafe) {
                    handler.updateLoginCookie(cookie);
                }
            } catch (JSONException e) {
                SLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 获取当前登录用户的key
     */
    @AdBasicInterface
    @AdJavascriptInterface
    public String getUserKey() {
        // The page receives this key as the result field of the JSON reply.
        return this.handler.getUserKey();
    }

    @AdBasicInterface
    @AdJavascriptInterface
    public void openApp(String pkgName) {
        Utils.startApp(handler.getActivity(), pkgName);
    }

    @Override
    public boolean isMraidReady() {
        return mraidReady;
    }

    @Override
    @AdBasicInterface
    @AdJavascriptInterface
    public void mraidLoaded() {
        // Called by the injected script after its stubs are wrapped, opening the gate in
        // injectJavaScript.
        mraidReady = true;
    }

    public String getInjectScript() {
        StringBuilder sb = new StringBuilder();
        try {
            // Without a name, the exception below is caught and an empty script is returned.
            if (!TextUtils.isEmpty(injectedName)) {
                sb.append("(function(){");
                sb.append("var mraidstub = window.$NAME$ = {};$NAME$.extend = mraidstub;".replace("$NAME$", injectedName));
                // Chains one assignment per registered method into a single empty function;
                // overloads share one name and one stub.
                for (Map.Entry<String, Method> en : jsMap.entrySet()) {
                    sb.append("mraidstub.");
                    sb.append(en.getValue().getName());
                    sb.append(" = ");
                }
                sb.append("function(){};");
                sb.append("var MraidBridge=window.MraidBridge={queue:[],invokeJSCallback:function(){var d=Array.prototype.slice.call(arguments,0);var c=d.shift();var e=d.shift();this.queue[c].apply(this,d);if(!e){delete this.queue[c]}}};");
                // Records each argument's typeof, with arrays marked array; functions go into the
                // queue and are replaced by their index.
                sb.append("MraidBridge.invokeAndroid=function(){var f=Array.prototype.slice.call(arguments,0);var e=[];for(var h=1;h<f.length;h++){var c=f[h];var j=typeof c;if(j==\"object\"&&c instanceof Array){e[e.length]=\"array\";}else{e[e.length]=j;}if(j==\"function\"){var d=MraidBridge.queue.length;MraidBridge.queue[d]=c;f[h]=d}}");// 注册回调
                // Sends method, types and args as JSON through prompt; the reply must have the
                // getReturn shape.
                sb.append("var methodname = f.shift();var exp = JSON.stringify(({method: methodname,types: e,args: f}));var g=JSON.parse(prompt(exp));if(g.code!=200){throw\"MraidBridge call error, code:\"+g.code+\", message:\"+g.result}return g.result};");
                // Each stub becomes a wrapper that prepends its own name and calls invokeAndroid;
                // mraidLoaded is then called through that same path.
                sb.append("Object.getOwnPropertyNames(mraidstub).forEach(function(d){var c=mraidstub[d];if(typeof c===\"function\"){mraidstub[d]=function(){return MraidBridge.invokeAndroid.apply(mraidstub,[d].concat(Array.prototype.slice.call(arguments,0)))}}});" +
                        "mraidstub.mraidLoaded();" +
                        "})();");
            } else {
                throw new Exception("injected name can not be null");
            }
        } catch (Exception e) {
            SLog.e(TAG, "init js error:" + e.getMessage());
        }
        return sb.toString();
    }

    public void setWebView(AdWebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("webView null");
        }
        this.webView = webView;
    }

    public String getImportKey() {
        return injectedName + ".js";
    }

    @Override
    protected void injectJavaScript(String js) {
        // Scripts injected before mraidLoaded are dropped, not queued.
        if (mraidReady) {
            this.webView.injectJavaScript(js);
        }
    }

    public String invokeJavascriptInterface(String ent) {
        if (TextUtils.isEmpty(ent)) {
            return getReturn(ent, 500, "call data empty");
        }

        String result;
        try {
            JSONObject jo = new JSONObject(ent);
            String method = jo.getString("method");
            JSONArray addTypes = jo.getJSONArray("types");
            JSONArray argArray = jo.getJSONArray("args");
            int count = addTypes.length();
            Object[] args = new Object[count];

            int numIndex = 0;
            // Rebuilds the genJavaMethodSign key from the JS types: string, number, boolean,
            // object, array and function map to S, N, B, O, [LS and F. Any other type, such as
            // undefined, gives _P with a null argument. Numbers stay unconverted until the target
            // parameter type is known.
            for (int i = 0; i < count; i++) {
                String addType = addTypes.optString(i);
                if ("string".equals(addType)) {
                    method += "_S";
                    args[i] = argArray.isNull(i) ? null : argArray.getString(i);
                } else if ("number".equals(addType)) {
                    method += "_N";
                    // Number positions stack as decimal digits of index+1: string, number, number
                    // gives 2, then 23.
                    numIndex = numIndex * 10 + i + 1;// index+1
                } else if ("boolean".equals(addType)) {
                    method += "_B";
                    args[i] = argArray.getBoolean(i);
                } else if ("object".equals(addType)) {
                    method += "_O";
                    args[i] = argArray.isNull(i) ? null : argArray
                            .getJSONObject(i);
                } else if ("array".equals(addType)) {
                    method += "_[LS";
                    if (argArray.isNull(i)) {
                        args[i] = null;
                    } else {
                        String carray = argArray.getString(i);
                        // An array arrives as JSON text: ["a","b"] has length 9, and trimming two
                        // characters from each end leaves a","b, which splits into a and b. Four
                        // characters or fewer, such as [] or [""], give null.
                        if (carray.length() > 4) {
                            carray = carray.substring(2, carray.length() - 2);
                            args[i] = carray.split("\",\"");
                        } else {
                            args[i] = null;
                        }
                    }
                } else if ("function".equals(addType)) {
                    method += "_F";
                    args[i] = new JSCallbackFun(argArray.getInt(i));
                } else {
                    method += "_P";
                }
            }

            Method realMethod = jsMap.get(method);
            if (realMethod == null) {// try to ignore object.
                // Falls back to the same key with every _O replaced by _S.
                realMethod = jsMap.get(method.replace("_O", "_S"));
            }

            if (realMethod == null) {
                result = getReturn(ent, 500, "not found method(" + method
                        + ") with valid parameters");
            } else {
                if (numIndex > 0) {
                    Class<?>[] paramTypes = realMethod.getParameterTypes();
                    while (numIndex > 0) {
                        // Reads the digits from the right: 23 gives position 3, then 2. Each is
                        // converted by its declared type; long goes through its string form, and
                        // any other type is read as double.
                        int pos = numIndex - numIndex / 10 * 10;
                        Class<?> ptype = paramTypes[pos - 1];
                        if (ptype == int.class) {
                            args[pos - 1] = argArray.getInt(pos - 1);
                        } else if (ptype == long.class) {
                            args[pos - 1] = Long.parseLong(argArray
                                    .getString(pos - 1));
                        } else {
                            args[pos - 1] = argArray.getDouble(pos - 1);
                        }
                        numIndex = numIndex / 10;
                    }
                }
                result = getReturn(ent, 200, realMethod.invoke(this, args));
            }
        } catch (Exception e) {
            if (e.getCause() != null) {
                // A method's own exception arrives wrapped, so its cause's message is reported
                // when there is one.
                result = getReturn(ent, 500, "method execute error:" + e.getCause().getMessage());
            } else {
                result = getReturn(ent, 500, "method execute error:" + e.getMessage());
            }
        }
        return result;
    }

    public String[] getSupportedApis() {
        // One name per key, so overloaded names can repeat.
        String[] apis = new String[jsMap.size()];
        int i = 0;
        for (Map.Entry<String, Method> en : jsMap.entrySet()) {
            apis[i] = en.getValue().getName();
            i++;
        }
        return apis;
    }
}
