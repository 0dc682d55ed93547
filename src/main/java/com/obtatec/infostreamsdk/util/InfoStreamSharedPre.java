/*
 * Static helpers over one private SharedPreferences file, fetched through InfoStreamManager's
 * application context on every call. All writes use apply, which updates memory at once and saves
 * to disk in the background. Besides generic long and string accessors, the class keeps the launch
 * type and launch tag, launch and last-invisible timestamps, the no-image flag and the last city.
 */
package com.obtatec.infostreamsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.infostreamsdk.infostream.InfoStreamManager;

public class InfoStreamSharedPre {
    /**
     * This is the fallback that getString(key) returns for a missing key.
     */
    public static final String DEFAULT_STRING_VALUE = "";

    /**
     * These public keys are read and written by callers; KEY_NO_LOAD_IMAGE_MODE is also the key
     * behind getNoImageMode and saveNoImageMode.
     */
    public static final String SHARE_KEY_CHANNEL_ICON = "share_key_channel_icon";
    public static final String KEY_NO_LOAD_IMAGE_MODE = "no_load_image_mode";

    private static final String INFO_STREAM = "info_stream";
    private static final String KEY_INFO_STREAM_LAUNCH_TYPE = "key_info_stream_launch_type";
    private static final String KEY_BROWSER_LAST_INVISIBLE_TIME = "key_browser_last_invisible_time";
    private static final String KEY_INFO_STREAM_LAUNCH_TIME = "key_info_stream_launch_time";
    private static final String KEY_INFO_STREAM_LAUNCH_TAG = "key_info_stream_launch_tag";
    private static final String KEY_LAST_CITY = "key_last_city";

    /**
     * These are the values stored under the launch-type key; before anything is saved, the type
     * reads as HOT.
     */
    public static final int INFO_STREAM_LAUNCH_TYPE_COLD = 0;
    public static final int INFO_STREAM_LAUNCH_TYPE_HOT = 1;

    /**
     * The file is looked up on each call, so InfoStreamManager must already hold an application
     * context.
     */
    private static SharedPreferences getInfoStreamSharedPre() {
        return InfoStreamManager.getInstance().getApplicationContext().getSharedPreferences(INFO_STREAM, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getInfoStreamSharedPre().edit();
    }

    /**
     * value is unboxed, so passing null throws a NullPointerException.
     */
    public static void saveLong(String key, Long value) {
        getEditor().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return getInfoStreamSharedPre().getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue) {
        return getInfoStreamSharedPre().getLong(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getInfoStreamSharedPre().getString(key, DEFAULT_STRING_VALUE);
    }

    public static String getString(String key, String defaultValue) {
        return getInfoStreamSharedPre().getString(key, defaultValue);
    }

    public static int getLaunchType() {
        return getInfoStreamSharedPre().getInt(KEY_INFO_STREAM_LAUNCH_TYPE, INFO_STREAM_LAUNCH_TYPE_HOT);
    }

    public static void saveLaunchType(int launchType) {
        // Saving a launch type also sets the launch tag to true, as a second separate apply.
        getEditor().putInt(KEY_INFO_STREAM_LAUNCH_TYPE, launchType).apply();
        saveLaunchTag(true);
    }

    public static long getBrowserLastInvisibleTime() {
        return getInfoStreamSharedPre().getLong(KEY_BROWSER_LAST_INVISIBLE_TIME, 0);
    }

    public static void saveBrowserLastInvisibleTime() {
        // Stores the time of the call in milliseconds.
        getEditor().putLong(KEY_BROWSER_LAST_INVISIBLE_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean getNoImageMode() {
        return getInfoStreamSharedPre().getBoolean(KEY_NO_LOAD_IMAGE_MODE, false);
    }

    public static void saveNoImageMode(boolean isNoImgMode) {
        getEditor().putBoolean(KEY_NO_LOAD_IMAGE_MODE, isNoImgMode).apply();
    }

    public static long getBrowserLaunchTime() {
        // With no saved value this returns the current time, so a missing launch time reads as
        // "now" rather than 0.
        return getInfoStreamSharedPre().getLong(KEY_INFO_STREAM_LAUNCH_TIME, System.currentTimeMillis());
    }

    public static void saveBrowserLaunchTime() {
        getEditor().putLong(KEY_INFO_STREAM_LAUNCH_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean getLaunchTag() {
        return getInfoStreamSharedPre().getBoolean(KEY_INFO_STREAM_LAUNCH_TAG, false);
    }

    public static void saveLaunchTag(boolean launchTag) {
        getEditor().putBoolean(KEY_INFO_STREAM_LAUNCH_TAG, launchTag).apply();
    }

    public static void saveCity(String currentCity) {
        getEditor().putString(KEY_LAST_CITY, currentCity).apply();
    }

    public static String getCity() {
        // Returns null when no city has been saved, unlike getString, which defaults to "".
        return getInfoStreamSharedPre().getString(KEY_LAST_CITY, null);
    }
}
