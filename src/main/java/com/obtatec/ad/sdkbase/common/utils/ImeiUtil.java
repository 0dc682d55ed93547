/*
 * Returns a device identifier and caches the first usable value in sIMEI. The listed system
 * properties are tried in order through reflection, then TelephonyManager.getDeviceId when
 * READ_PHONE_STATE is granted. If all of these fail, DEFAULT_VALUE is returned and nothing is
 * cached, so later calls repeat the lookups.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImeiUtil {
    private static final String DEFAULT_VALUE = "000000000000000";
    private static String sIMEI = DEFAULT_VALUE;
    private static final List<String> sPropList = new ArrayList<String>();

    static {
        sPropList.add("persist.radio.imei");
        sPropList.add("persist.radio.imei1");
        sPropList.add("persist.radio.meid");

        sPropList.add("persist.sys.imei_for_y3");
        sPropList.add("persist.sys.imei1_for_y3");
        sPropList.add("persist.sys.meid_for_y3");
    }

    public static String getIMEI(Context context) {
        // Once a real value is cached it is returned without the lock. The check is repeated
        // inside the lock so only one thread does the lookups.
        if (!DEFAULT_VALUE.equals(sIMEI)) {
            return sIMEI;
        }
        // The lock object is the interned DEFAULT_VALUE string, shared with any other code that
        // synchronizes on an equal literal.
        synchronized (DEFAULT_VALUE) {
            if (DEFAULT_VALUE.equals(sIMEI)) {
                for (String prop : sPropList) {
                    String value = getSystemProp(prop);
                    // Rejects empty values and any value that is a substring of DEFAULT_VALUE.
                    // That includes the default getSystemProp returns when a property is unset or
                    // reflection fails.
                    if (!TextUtils.isEmpty(value) && !DEFAULT_VALUE.contains(value)) {
                        sIMEI = value;
                        return sIMEI;
                    }
                }

                String imei = getDeviceId(context);
                if (TextUtils.isEmpty(imei)) {
                    return DEFAULT_VALUE;
                }
                sIMEI = imei;
                return sIMEI;
            } else {
                return sIMEI;
            }
        }
    }

    private static String getSystemProp(String prop) {
        String value = DEFAULT_VALUE;
        try {
            // SystemProperties.get(key, default) is static, so it is invoked with a null receiver.
            Class clz = Class.forName("android.os.SystemProperties");
            Object o = null;
            Method method = clz.getMethod("get", new Class[]{String.class, String.class});
            value = (String) method.invoke(o, new Object[]{
                    prop, DEFAULT_VALUE
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String getDeviceId(Context context) {
        String deviceId = DEFAULT_VALUE;
        try {
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return DEFAULT_VALUE;
            }
            TelephonyManager telManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telManage.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DEFAULT_VALUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            // Outside a Binder call, the calling pid and uid are this process's own, so this
            // checks the app's own grant.
            hasPermission = context.checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasPermission;
    }
}
