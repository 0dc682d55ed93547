// Stand-in for the game service platform SDK's GnSDKSharedPreferences (the platform app is not on this phone).
package com.obtatec.gsp.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class GnSDKSharedPreferences {
    private static GnSDKSharedPreferences sInstance;
    private final SharedPreferences mPrefs;

    private GnSDKSharedPreferences(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("gn_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized GnSDKSharedPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GnSDKSharedPreferences(context);
        }
        return sInstance;
    }

    public String getPresentEeventTimestamp() {
        return mPrefs.getString("present_event_timestamp", "");
    }

    public boolean hasPresentEevent() {
        return mPrefs.getBoolean("has_present_event", false);
    }

    public void setPresentEevent(String timestamp, boolean hasEvent) {
        mPrefs.edit().putString("present_event_timestamp", timestamp).putBoolean("has_present_event", hasEvent).apply();
    }
}
