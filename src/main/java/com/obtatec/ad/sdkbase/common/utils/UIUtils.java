/*
 * Static helpers that keep an application Context and a main-looper Handler set by init, then use
 * them for thread dispatch, inflation, screen metrics, dialogs, package lookups and per-request ad
 * counters stored in one private SharedPreferences file. init must run before the other methods,
 * because getContext, getSp and the handler methods otherwise return or dereference null. Ad
 * scheduling values are stored under fixed key prefixes joined with a requestId, so each request
 * id gets its own independent counters.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.obtatec.ad.sdkbase.core.SDKInfo;

import java.util.List;

public class UIUtils {

    public static final int OLD_USER = 0;
    public static final int NEW_USER = 1;
    /**
     * Created once by init and bound to the main looper, so every Runnable posted through it runs
     * on the UI thread.
     */
    private static Handler sUiHandler;
    private static Context sContext;
    private static final String SP_KEY_NAME = "gionee_ad_info";
    /**
     * Timestamp in ms of the last click that isFastDoubleClick accepted; one value is shared by
     * all callers.
     */
    private static long lastClickTime;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Keeps only the application context so no Activity is retained; a later call replaces the
     * context but keeps the first handler.
     */
    public static synchronized void init(Context context) {
        sContext = getApplicationContext(context);
        if (sUiHandler == null) {
            sUiHandler = new Handler(getContext().getMainLooper());
        }
    }

    public static SharedPreferences getSp() {
        return getContext().getSharedPreferences(SP_KEY_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Handler getUiHandler() {
        return sUiHandler;
    }

    /**
     * Runs synchronously when already on the main looper, otherwise queues, so the caller cannot
     * assume the Runnable has finished on return.
     */
    public static void runInMainThread(Runnable r) {
        if (isRunInMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void post(Runnable r) {
        getUiHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        getUiHandler().postDelayed(r, delay);
    }

    public static void removeCallbacks(Runnable r) {
        getUiHandler().removeCallbacks(r);
    }

    public static View inflate(int resId) {
        return LayoutInflater.from(getContext()).inflate(resId, null);
    }

    public static boolean isRunInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getAppVer() {
        PackageInfo pi = getAppVersionInfo();
        return pi == null ? "" : pi.versionName;
    }

    public static PackageInfo getAppVersionInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static PackageInfo getAppVersionInfo(String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public static void showToastSafe(final String text) {
        runInMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns {width, height}; when macthScreen is set and the device is not portrait the pair is
     * swapped, so a display reporting 1920x1080 yields {1080, 1920}. Any failure yields {0, 0}
     * rather than null.
     */
    public static int[] getScreenSize(boolean macthScreen) {
        int[] size = null;
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (macthScreen && !isPortrait()) {
                size = new int[] {
                        display.getHeight(), display.getWidth()
                };
            } else {
                size = new int[] {
                        display.getWidth(), display.getHeight()
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = new int[] {
                    0, 0
            };
        }
        return size;
    }

    /**
     * Only an explicit portrait orientation returns true; landscape and any other value such as
     * undefined return false.
     */
    public static boolean isPortrait() {
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * True when less than 500 ms have passed since the last accepted click; a rejected click does
     * not move lastClickTime, so clicks at 0, 300 and 600 ms give false, true, false. A zero or
     * negative gap (clock moved back) counts as a fresh click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;

    }

    public static void removeSelf(View adView) {
        if (adView == null) {
            return;
        }

        ViewParent parent = adView.getParent();
        // Views without a ViewGroup parent are left as they are.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
    }

    public static Animation loadAnimation(int resId) {
        return AnimationUtils.loadAnimation(UIUtils.getContext(), resId);
    }

    public static float getDPI() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }

    public static int getIsNewUser() {
        // Defaults to NEW_USER when the flag has never been written.
        return getSp().getInt("is_new_user", NEW_USER);
    }

    public static int getNoAdDays() {
        return getSp().getInt("no_ad_day_days", 0);
    }

    public static long getFirstRequestAdTime() {
        return getSp().getLong("first_request_ad_time", 0);
    }

    public static int getIntervalMinute(String requestId) {
        return getSp().getInt("interval_key_pre" + requestId, 0);
    }

    public static int getShowAdTimes(String requestId) {
        // Defaults to -1 so an unset count can be told apart from a stored zero.
        return getSp().getInt("times_one_day_key_pre" + requestId, -1);
    }

    public static void setShowAdTimes(String requestId, int times) {
        // commit writes synchronously, so the new count is on disk before this returns.
        getSp().edit().putInt("times_one_day_key_pre" + requestId, times).commit();
    }

    /**
     * 请求成功才回更新此值
     */
    public static void setLastRequestAdSuccessTime(String requestId, long time) {
        getSp().edit().putLong("last_show_ad_time_key_pre" + requestId, time).commit();
    }

    public static long getLastRequestAdSuccessTime(String requestId) {
        return getSp().getLong("last_show_ad_time_key_pre" + requestId, 0);
    }

    @SuppressLint("NewApi")
    public static double getDeviceDPI() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.densityDpi;
    }

    /**
     * Rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, cast to 28.
     */
    public static int dip2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getSDKbaseVer() {
        return SDKInfo.SDK_VERSION;
    }

    /**
     * Cuts this class's name at ".sdkbase", giving "com.obtatec.ad"; it relies on that segment
     * being present in the package name.
     */
    public static String getSdkPk() {
        String allName = UIUtils.class.getName();
        return allName.substring(0, allName.indexOf(".sdkbase"));
    }

    /**
     * 返回Application的Context,没有时返回传入的context
     */
    public static Context getApplicationContext(Context context) {
        // Falls back to the given context when no application context is available.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        return appContext;
    }

    public static boolean isWebUrl(String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            return false;
        }

        // Empty or null input is rejected before matching, and matches() requires the whole string
        // to be a URL.
        return Patterns.WEB_URL.matcher(webUrl).matches();
    }

    /**
     * 判断游戏是否正确添加了下载追踪
     */
    public static boolean isGameHallAddedDownloadTracker() {
        // True only when the fixed package is installed and its versionCode lies in one of two
        // half-open ranges or at or above a third bound; a missing package gives false.
        PackageInfo info = getAppVersionInfo("gn.com.android.gamehall");
        if (info != null) {
            return 1020002819 <= info.versionCode && info.versionCode < 1020002900
                    || 1020002909 <= info.versionCode && info.versionCode < 1020003000
                    || 1020003007 <= info.versionCode;
        }

        return false;
    }

    /**
     * 判断应用商店是否正确添加了下载追踪
     */
    public static boolean isAppStoreAddedDownloadTracker() {
        PackageInfo info = getAppVersionInfo("com.obtatec.aora.market");
        if (info != null) {
            String versionName = info.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                // Needs at least a major and a minor part; the version is true when major is above
                // 9200, or major equals 9200 and minor is at least 2010, so "9200.2015" passes
                // while "9200.1999" and "9199.9999" fail.
                String[] versionNames = versionName.split("\\.");
                if (versionNames.length >= 2) {
                    // 前缀
                    int prefixVersion = string2Integer(versionNames[0]);
                    if (prefixVersion > 9200) {
                        return true;
                    } else {
                        if (prefixVersion >= 9200) {
                            String suffixVersion = versionNames[1];
                            if (!TextUtils.isEmpty(suffixVersion)) {
                                return string2Integer(suffixVersion) >= 2010;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Turns any unparsable or null string into 0 instead of throwing.
     */
    private static int string2Integer(String verion) {
        int i = 0;
        try {
            i = Integer.parseInt(verion);
        } catch (NumberFormatException e) {
            i = 0;
        }
        return i;
    }

    public static AlertDialog createDialog(Context context) {
        // Returns null unless given a live Activity, so callers must check the result before
        // showing it.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            return builder.create();
        }

        return null;
    }

    public static void setContentViewToDialog(View dialogView, AlertDialog alertDialog,
            Context context, int gravity, int margin, int dialogHeight) {
        Window w = alertDialog.getWindow();
        // Non-Activity contexts get a system alert window type only when the SDK constant matches
        // the web variant.
        if (SDKInfo.SDK.equals(SDKInfo.WEB) && !(context instanceof Activity)) {
            w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        w.setGravity(gravity);
        // A transparent background lets the custom view's own shape show instead of the default
        // dialog frame.
        w.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = w.getAttributes();
        // margin is in dp and is subtracted once from the full display width, so it is the total
        // horizontal inset, not a per-side value.
        layoutParams.width = w.getWindowManager().getDefaultDisplay().getWidth()
                - UIUtils.dip2px(margin);
        layoutParams.height = UIUtils.dip2px(dialogHeight);
        // Attributes are applied to the window first, and the same params are then passed to
        // setContentView so the view uses that width and height.
        w.setAttributes(layoutParams);
        alertDialog.setContentView(dialogView, layoutParams);
    }

    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system may return null here; that is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
