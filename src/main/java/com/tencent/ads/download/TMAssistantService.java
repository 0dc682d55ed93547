/*
 * Reaches an external downloader SDK only through reflection, so nothing here links to it at
 * compile time. A static block resolves its classes, two entry methods and eight parameter-name
 * constants once. init then hands the SDK the application context, and start launches it with a
 * Bundle whose keys callers get from getConstValue.
 */
package com.tencent.ads.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdDownloader;
import com.tencent.ads.service.TMAssistantBase;
import com.tencent.ads.utility.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class TMAssistantService extends TMAssistantBase {

    private static final String TAG = "TMAssistantService";

    private static Class<?> sdkConst;

    private static Class<?> openSDKAPI;

    private static Method initOpenSDKAPI;

    private static Method startToOpenSDK;

    private static HashMap<Integer, String> constMap;

    static {
        // Any missing class, method or field lands in the catch, so setDownloaderSDKReady(true) is
        // reached only when every lookup succeeded.
        try {
            SLog.d(TAG, "fetch classes about downloader");
            sdkConst = Class.forName("com.tencent.tmassistantagentsdk.opensdk.TMAssistantSDKConst");
            openSDKAPI = Class.forName("com.tencent.tmassistantagentsdk.opensdk.TMAssistantSDKOpenSDKAPI");
            Class<?> alClass = Class.forName("com.tencent.tmassistantagentsdk.opensdk.TMAssistantActionListener");
            initOpenSDKAPI = openSDKAPI.getMethod("initOpenSDKAPI", Context.class);
            startToOpenSDK = openSDKAPI.getMethod("startToOpenSDK", Activity.class, Bundle.class, alClass);

            if (constMap == null) {
                constMap = new HashMap<Integer, String>();
            }

            // Keys 1 to 8 are what callers pass to getConstValue; each value is the static field
            // of that name, read with get(null).
            constMap.put(1, sdkConst.getField("PARAM_TASK_PACKAGENAME").get(null)
                    .toString());
            constMap.put(2, sdkConst.getField("PARAM_TASK_VERSIONCODE").get(null)
                    .toString());
            constMap.put(3, sdkConst.getField("PARAM_CHANNELID").get(null).toString());
            constMap.put(4, sdkConst.getField("PARAM_VIA").get(null).toString());
            constMap.put(5, sdkConst.getField("PARAM_IS_AUTO_DOWNLOAD").get(null)
                    .toString());
            constMap.put(6, sdkConst.getField("PARAM_IS_AUTO_INSTALL").get(null)
                    .toString());
            constMap.put(7, sdkConst.getField("PARAM_TASK_APPID").get(null).toString());
            constMap.put(8, sdkConst.getField("PARAM_SNG_APPID").get(null).toString());
            AdDownloader.setDownloaderSDKReady(true);
        } catch (Throwable t) {
            Utils.unignoreableException("downloader sdk init failed", t);
        }
    }

    @Override
    public String getConstValue(int key) {
        // Keys outside 1 to 8 give null; constMap is assigned only inside the static block, after
        // the SDK classes resolve.
        return constMap.get(key);
    }

    @Override
    public void init(Context context) {
        setContext(context);
        try {
            SLog.d(TAG, "init downloader openSDK");
            // Failures are only logged, so the caller gets no signal.
            initOpenSDKAPI.invoke(null, getContext().getApplicationContext());
        } catch (Throwable t) {
            SLog.d(TAG, "TMAssistantService Init Failed");
        }
    }

    @Override
    public boolean start(Bundle bundle) {
        try {
            SLog.d(TAG, "start downloader openSDK with bundle: " + bundle);
            // The stored context must be an Activity; a failed cast or any SDK exception falls
            // through to false.
            return (Boolean) startToOpenSDK.invoke(null, (Activity) getContext(), bundle, null);
        } catch (Throwable t) {
            SLog.d(TAG, "TMAssistantService Start Failed");
        }
        return false;
    }
}
