/*
 * Keeps one process-wide application Context and forwards app foreground and background switches
 * to AppSwitchObserver, logging each. getApplicationContext returns null until updateActivity has
 * run with a non-null Context, and every such call also starts TadManager.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.util.Log;

import com.tencent.tads.base.AppSwitchObserver;
import com.tencent.tads.manager.TadManager;

public class AppInfo {

    private static Context mApplicationContext = null;

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public static void onSwitchBackground(Context context) {
        Log.d("TENCENT_AD_AppInfo", "onSwitchBackground");
        AppSwitchObserver.onSwitchBackground(context);
    }

    public static void onSwitchFront(Context context) {
        Log.d("TENCENT_AD_AppInfo", "onSwitchFront");
        AppSwitchObserver.onSwitchFront(context);
    }

    public static void updateActivity(Context context) {
        if (context == null) {
            Log.d("TENCENT_AD_", "updateActivity: context == null");
        } else {
            // Storing the application Context rather than the passed one keeps an Activity out of
            // this static field.
            mApplicationContext = context.getApplicationContext();
            TadManager.getInstance().start(true);
        }
    }
}
