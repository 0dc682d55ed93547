/*
 * Decides whether an ad item may launch a third-party app through a URL scheme, and launches it,
 * first asking the user through a dialog. Per-package state lives in preferences: an accepted
 * flag, a cancel count and the last cancel time. After the user taps open once, later openApp
 * calls start the activity directly. After three or more cancels, the prompt is refused until the
 * configured number of days since the last cancel has passed; then the count resets.
 * checkUrlCanBeOpen combines a comma-separated prefix blacklist with a check that the URL resolves
 * to an activity in the expected package.
 */
package com.tencent.adcore.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.adcore.data.AdCoreItem;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.AppAdCoreConfig;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdCoreServiceHandler;

public class OpenAppUtil {

    public interface OpenAppListener {

        public void onOpenSuccess(boolean bFromDialog);

        public void onOpenCancel();

        public void onOpenFailCancelLimit();

    }

    /**
     * Cached host-app label, filled on the first getAppName call and never cleared.
     */
    private static String appName;
    private static final String TAG = OpenAppUtil.class.getSimpleName();
    // openapp_ + 包名
    private static final String SP_KEY = "openapp_";
    /**
     * Example keys for package com.example.app: openapp_com.example.app holds the accepted flag,
     * openapp_com.example.app_cancel the cancel count and openapp_com.example.app_cancel_time the
     * last cancel time.
     */
    private static final String SP_KEY_CANCEL = "_cancel";
    private static final String SP_KEY_CANCEL_TIME = "_cancel_time";

    /**
     * 检查打开app主动确认
     */
    public static boolean checkAppShouldBeOpen(final String packageName) {

        final String key = SP_KEY + packageName;

        // Only the exact string "true", written by the dialog's open button in openApp, counts as
        // accepted; the default "false" and any other value do not.
        String pref = AdCoreUtils.getPreference(key, "false");
        if ("true".equals(pref)) {
            return true;
        }

        return false;
    }

    /**
     * 校验intent是否可以被指定app打开
     */
    private static boolean checkIntentCanBeOpen(Context context, Intent intent, String packageName) {

        boolean canBeOpened = false;

        if (null == context || null == intent) {
            return canBeOpened;
        }

        ComponentName com = null;
        // resolveActivity gives the component that would handle the intent, or null if none
        // matches. So a URL whose handler sits in another package, or in none, yields false.
        com = intent.resolveActivity(context.getPackageManager());
        // A null packageName never matches, because equals on a non-null name returns false.
        if (null != com && null != com.getPackageName() && com.getPackageName().equals(packageName)) {
            canBeOpened = true;
        }

        return canBeOpened;

    }

    /**
     * 检查是否主动确认
     */
    public static boolean checkIsAcceptOpenApp(final String packageName) {

        final String key = SP_KEY + packageName;

        String pref = AdCoreUtils.getPreference(key, "false");
        if ("true".equals(pref)) {
            return true;
        }

        return false;
    }

    /**
     * 是否取消超过3次
     */
    public static boolean checkIsCancel3Times(final String packageName) {

        final String key = SP_KEY + packageName + SP_KEY_CANCEL;

        final String keyCancelTime = SP_KEY + packageName + SP_KEY_CANCEL_TIME;

        // 未主动确认
        if (!checkIsAcceptOpenApp(packageName)) {

            // The count defaults to 0 and the time to the current moment when neither was ever
            // stored.
            long times = AdCoreUtils.getPreference(key, 0L);
            long cancelTime = AdCoreUtils.getPreference(keyCancelTime, System.currentTimeMillis());
            // The day limit becomes milliseconds in the comparison below, and 24L keeps the
            // product long. For example, 7 days is 7 × 86,400,000 = 604,800,000 ms.
            int cancelTimeLimit = AdCoreConfig.getInstance().getOpenAppDialogShowDays();
            // 拒绝次数达到3次

            if (times >= 3) {
                // 如果当前时间离上次取消时间小于配置天数则全局拒绝
                if (System.currentTimeMillis() - cancelTime < cancelTimeLimit * 24L * 60 * 60 * 1000) {
                    return true;
                } else {
                    // 重置
                    AdCoreUtils.putPreference(key, 0L);
                    // The reset clears only the count, not the stored cancel time, so the prompt
                    // may appear again.
                    return false;
                }
            }

        } else {
            // 已主动确认
            return false;
        }

        // Reached when fewer than three cancels are stored.
        return false;
    }
    
    public static boolean checkIsInBlackList(final String uri) {

        final String openAppBlackList = AdCoreConfig.getInstance().getOpenAppBlackList();

        SLog.i(TAG, "checkUrlCanBeOpen black list: " + openAppBlackList);

        if (!TextUtils.isEmpty(openAppBlackList)) {
            try {

                // split drops trailing empty strings, but an empty entry between two commas is
                // kept, and startsWith("") is true for any uri.
                String[] blackLists = openAppBlackList.split(",");

                if (blackLists.length > 0) {

                    for (String blackUri : blackLists) {

                        if (uri.startsWith(blackUri)) {
                            return true;
                        }

                    }

                }

            } catch (final Throwable e) {
                SLog.e(TAG, e);
            }

        }
        return  false;
    }
    
    public static boolean checkIsInstallApp(Context context, String url, String packageName) {
    	boolean isInstalled = false; 
        // Unlike checkUrlCanBeOpen, this skips the blacklist and the empty-URL check and tests
        // only that the scheme resolves to packageName.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (checkIntentCanBeOpen(context, intent, packageName)) {
            isInstalled = true;
        }
        return isInstalled;
    }
     
    /**
     * 校验配置是否可以打开指定app
     */
    public static boolean checkUrlCanBeOpen(Context context, String url, String packageName) {

        // Returns false for a null context, an empty URL or a blacklisted URL, in that order,
        // before resolving the intent.
        boolean canBeOpened = false;
        
        if (null == context || TextUtils.isEmpty(url)) {
            return canBeOpened;
        }
        
        // 如果在黑名单
        if (checkIsInBlackList(url)) {
            return canBeOpened;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (checkIntentCanBeOpen(context, intent, packageName)) {
            canBeOpened = true;
        }

        return canBeOpened;

    }

    public static String getAppName(Context context) {
        if (appName == null) {
            try {
                // The application context is used for the lookup, so the cached label does not
                // depend on which component called first.
                context = context.getApplicationContext();
                final PackageManager pm = context.getPackageManager();
                final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                appName = pm.getApplicationLabel(ai).toString();
            } catch (final Exception e) {
                // The fallback label is cached too, so the lookup is never retried in this
                // process.
                appName = "腾讯视频";
            }
        }
        return appName;
    }

    public static boolean isCancel3Times(final AdCoreItem adCoreItem) {
        // Reads the item's package, so a null item throws here.
        return OpenAppUtil.checkIsCancel3Times(adCoreItem.getOpenAppPackage());
    }

    /**
     * 是否可以打开指定app
     */
    public static boolean isOpenAppEnable(AdCoreItem adCoreItem, final Context context) {

        // True only when the item's own flag is on and its scheme passes checkUrlCanBeOpen for its
        // package.
        boolean isEnable = false;

        // 如果没有开启openapp，不能打开
        if (adCoreItem.isOpenAppEnable()) {
            if (OpenAppUtil.checkUrlCanBeOpen(context, adCoreItem.getOpenAppScheme(), adCoreItem.getOpenAppPackage())) {
                isEnable = true;
            }
        }

        return isEnable;

    }
    
    public static boolean isOpenAppEnableButNotInstall(AdCoreItem adCoreItem, final Context context) {

        // True when the item's flag is on but its scheme does not resolve to its package,
        // including when context is null. The blacklist is not consulted here.
        boolean isEnable = false;

        // 如果没有开启openapp，不能打开
        if (adCoreItem.isOpenAppEnable()) {
            if (!OpenAppUtil.checkIsInstallApp(context, adCoreItem.getOpenAppScheme(), adCoreItem.getOpenAppPackage())) {
                isEnable = true;
            }
        }

        return isEnable;

    }

    /**
     * 是否应该打开opennative
     */
    public static boolean isOpenNativeUrl(AdCoreItem adCoreItem) {

        boolean isEnable = false;

        // Any non-empty native URL is enough; the URL itself is not checked.
        if (!TextUtils.isEmpty(adCoreItem.getNativeUrl())) {
            isEnable = true;
        }

        return isEnable;

    }

    public static boolean isShouldOpenApp(final AdCoreItem adCoreItem, final Context context) {

        // True only when isOpenAppEnable holds and the user has already accepted opening this
        // package.
        boolean shouldOpenApp = false;

        // 如果没有开启openapp，不能打开
        if (!OpenAppUtil.isOpenAppEnable(adCoreItem, context)) {
            return shouldOpenApp;
        }

        // 判断是否可打开
        shouldOpenApp = OpenAppUtil.checkAppShouldBeOpen(adCoreItem.getOpenAppPackage());

        return shouldOpenApp;
    }

    /**
     * 唤醒三方应用
     */
    public static boolean openApp(final Context context, final String url, final String packageName,
            final String appName, final OpenAppListener listener) {

        // Returns true when the app was launched directly, or when the dialog path finished
        // without an exception, even if no dialog could be shown. Returns false when the cancel
        // limit is still active or something throws.
        try {
            // openapp_ + 包名，用来获取是否主动确认唤醒第三方app
            final String key = SP_KEY + packageName;

            // 点击x键次数key
            final String keyCancel = SP_KEY + packageName + SP_KEY_CANCEL;

            // 点击x键时间key
            final String keyCancelTime = SP_KEY + packageName + SP_KEY_CANCEL_TIME;

            final String pref = AdCoreUtils.getPreference(key, "false");
            // 已经主动打开
            if ("true".equals(pref)) {
                // 直接打开

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work when the context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("isOpenApp", true);
                context.startActivity(i);

                if (null != listener) {
                    listener.onOpenSuccess(false);
                }

                // 未主动打开：dialog
            } else {

                long times = AdCoreUtils.getPreference(keyCancel, 0L);
                // Same defaults and limit check as checkIsCancel3Times, but here hitting the limit
                // also reports onOpenFailCancelLimit.
                long cancelTime = AdCoreUtils.getPreference(keyCancelTime, System.currentTimeMillis());
                int cancelTimeLimit = AdCoreConfig.getInstance().getOpenAppDialogShowDays();
                // 拒绝次数达到3次

                if (times >= 3) {
                    // 如果当前时间离上次取消时间小于配置天数则全局拒绝
                    if (System.currentTimeMillis() - cancelTime < cancelTimeLimit * 24L * 60 * 60 * 1000) {
                        // 打开失败事件
                        if (null != listener) {
                            listener.onOpenFailCancelLimit();
                        }
                        return false;
                    } else {
                        // 重置
                        AdCoreUtils.putPreference(keyCancel, 0L);
                        // Resetting the local copy means the next cancel stores 1, not the old
                        // count plus one.
                        times = 0;
                    }
                }

                // Each cancel writes this snapshot plus one instead of re-reading the preference.
                // For example, a stored 2 becomes 3, and two dialogs open at once both write 3.
                final long newCancelTimes = times;

                final String message = "\"" + getAppName(context) + "\"想要打开" + "\"" + appName + "\"";
                final DialogInterface.OnClickListener openlistener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("isOpenApp", true);
                        context.startActivity(i);
                        // The flag is stored only after startActivity returns. This handler runs
                        // later on the dialog's click, outside openApp's try, so an exception here
                        // is not caught by it.
                        AdCoreUtils.putPreference(key, "true");

                        if (null != listener) {
                            listener.onOpenSuccess(true);
                        }
                    }
                };

                // 拒绝按钮
                final DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        // 打开失败事件
                        if (null != listener) {
                            // The negative button and the cancel listener below update the count
                            // and time in the same way, so either dismissal counts toward the
                            // limit.
                            listener.onOpenCancel();
                        }

                        // 取消3次后不再提示，本地缓存
                        AdCoreUtils.putPreference(keyCancel, newCancelTimes + 1);

                        // 记录时间点
                        AdCoreUtils.putPreference(keyCancelTime, System.currentTimeMillis());

                    }
                };

                // 点击space或返回键或点击x键
                final DialogInterface.OnCancelListener cancellisteners = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {

                        // 打开失败事件
                        if (null != listener) {
                            listener.onOpenCancel();
                        }

                        // 取消3次后不再提示，本地缓存
                        AdCoreUtils.putPreference(keyCancel, newCancelTimes + 1);

                        // 记录时间点
                        AdCoreUtils.putPreference(keyCancelTime, System.currentTimeMillis());
                    }
                };

                // With a non-Activity context, activity stays null and only the custom handler can
                // show a prompt.
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                AdCoreServiceHandler hander = AppAdCoreConfig.getInstance().getAdServiceHandler();
                if (null != hander) {
                    // The service handler gets the first chance to show its own dialog. Only if it
                    // returns false and an Activity exists is the stock AlertDialog built.
                    if (!hander.showCustomDialog(activity, message, "打开", openlistener, "取消", cancellistener,
                            cancellisteners) && null != activity) {
                        new AlertDialog.Builder(activity)
                                .setMessage(message)
                                .setPositiveButton("打开", openlistener)
                                .setNegativeButton("取消", cancellistener)
                                .setOnCancelListener(cancellisteners)
                                .show();
                    }
                } else {
                    // With no handler and no Activity, nothing is shown and no listener is called,
                    // yet openApp still returns true.
                    if (null != activity) {
                        new AlertDialog.Builder(activity)
                                .setMessage(message)
                                .setPositiveButton("打开", openlistener)
                                .setNegativeButton("取消", cancellistener)
                                .setOnCancelListener(cancellisteners)
                                .show();
                    }
                }

            }

            // 打开无异常
            return true;
        } catch (final Throwable e) {
            // Any Throwable on the direct or dialog-setup path is logged and gives false, and the
            // listener is not notified.
            SLog.e(TAG, "open app failed", e);
        }

        return false;

    }

}
