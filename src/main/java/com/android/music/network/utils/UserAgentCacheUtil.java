/*
 * Builds a browser-style User-Agent string for network requests from device properties, locale, OS
 * release, a device identifier, a ROM version and the test/production flag, and caches it for the
 * process. System properties are read by reflection on android.os.SystemProperties, whose methods
 * init looks up and keeps in static fields; on failure each getter returns its default. The first
 * call to gnGetUserAgent fixes the string for the rest of the process.
 */
package com.android.music.network.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.amigoui.utils.DecodeUtils;
import com.android.music.network.MakeUrlHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class UserAgentCacheUtil {

    private static final String TAG = "UserAgentCacheUtil";

    private static String sUa = null;

    private static Class<?> mClassType = null;

    private static Method mGetMethod = null;

    private static Method mGetIntMethod = null;

    private static final String METHOD_NAME_GETUASTRING = "getUAString";

    private static final String CLASS_NAME_PRODUCTCONFIGURATION = "com.amigo.utils.ProductConfiguration";

    public static String getUA(Context context) {
        return gnGetUserAgent(context);
    }

    /**
     * 获取User-Agent 用于网络请求
     */
    public synchronized static String gnGetUserAgent(Context context) {
        // Synchronized lazy build, so concurrent first callers create the string once; later
        // locale or environment changes are not picked up.
        if (sUa == null) {
            sUa = getUaStringBySplice(context);
        }
        return sUa;
    }

    /**
     * 为了兼容处理，反射调用这个方法
     */
    private static Object getUaStringByInvoke() {
        Object uacontent = null;
        try {

            Class<?> ownerClass = Class.forName(CLASS_NAME_PRODUCTCONFIGURATION);
            Method method = ownerClass.getMethod(METHOD_NAME_GETUASTRING);
            // Invoked with a null receiver, so getUAString must be static; any failure, including
            // a missing class, is logged and null returned.
            uacontent = method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.format("getUaStringInvoke e:%s", e));
        }
        Log.d(TAG, String.format("getUaStringInvoke uacontent:%s", uacontent));
        return uacontent;
    }

    public static String getUaStringBySplice(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The value from getDeviceId is passed through DecodeUtils.get before being appended as
        // the Id/ token.
        String imei = tm.getDeviceId();
        imei = DecodeUtils.get(imei);

        String brand = systemPropertiesGet("ro.product.brand", "GiONEE");
        String model = systemPropertiesGet("ro.product.model", "Phone");

        // 空格替换为下划线；extmodel与brand-model不同时才替换
        String modelold = brand + "-" + model;
        if (!TextUtils.isEmpty(modelold)) {
            modelold = modelold.replaceAll(" ", "_");
        }
        // Defaults to the underscored brand-model, so when the property is absent the equals check
        // skips the second replacement. Example: brand "Acme", model "X 1" gives "Acme-X_1".
        String extModel = systemPropertiesGet("ro.gn.extmodel", modelold);
        if (!TextUtils.isEmpty(extModel) && !extModel.equals(modelold)) {
            extModel = extModel.replaceAll(" ", "_");
        }

        Locale locale = Locale.getDefault();
        // Country is lowercased, so locale en_US becomes "en-us".
        String slocaleInfo = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
        if (TextUtils.isEmpty(slocaleInfo)) {
            slocaleInfo = "zh-cn";
        }
        String build = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(build)) {
            build = "x.x";
        }
        String uacontent = "Mozilla/5.0 (Linux; U; Android " + build + "; " + slocaleInfo + ";"
                + modelold + "/" + extModel
                + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30";

        if (uacontent != null && !uacontent.isEmpty()) {
            // Avoids a double space before the Id/ token.
            if (uacontent.endsWith(" ")) {
                uacontent = uacontent + "Id/" + imei;
            } else {
                uacontent = uacontent + " Id/" + imei;
            }
        }

        // 取ROM版本号中"M"之后的部分
        String strrom = systemPropertiesGet("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
        // The cut falls after the first "M": "ROM4.0.1" yields "4.0.1", while a value without any
        // "M" is used whole.
        int index = strrom.indexOf("M");
        String Ver = strrom.substring(index == -1 ? 0 : index + 1);

        uacontent = uacontent + " RV/" + Ver;

        String env = " Env/prod";
        if (MakeUrlHelper.isTestEnvironment()) {
            env = " Env/test";
        }
        uacontent = uacontent + env;
        Log.d(TAG, "getUaString uacontent:" + uacontent);
        return uacontent;
    }

    public static String systemPropertiesGet(String key, String def) {
        init();
        String value = def;
        try {
            // The Class object is passed as the receiver, which a static method ignores. If init
            // failed, mGetMethod is null and the resulting exception leaves def as the value.
            value = (String) mGetMethod.invoke(mClassType, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int systemPropertiesGetInt(String key, int def) {
        init();
        int value = def;
        try {
            Integer v = (Integer) mGetIntMethod.invoke(mClassType, key, def);
            value = v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static void init() {
        try {
            // Once the class has loaded, later calls skip the lookups; if forName throws, the next
            // call tries again.
            if (mClassType == null) {
                mClassType = Class.forName("android.os.SystemProperties");
                mGetMethod = mClassType.getDeclaredMethod("get", new Class<?>[] {
                        String.class, String.class
                });
                mGetIntMethod = mClassType.getDeclaredMethod("getInt", new Class<?>[] {
                        String.class, int.class
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
