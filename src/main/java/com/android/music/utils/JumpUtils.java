/*
 * Builds the Intents and PendingIntents that open the music app's entry screen, an embedded web
 * page or any URI, and strips routing parameters from URLs. The two entry-screen builders share
 * one custom action and a fixed base data URI whose query carries bundle_extra_type; getH5Intent
 * also appends the target URI as an h5 parameter. Each PendingIntent wrapper uses request code 0
 * with FLAG_UPDATE_CURRENT, so wrappers whose intents are equal share one PendingIntent and keep
 * the newest extras. getJumpWebViewIntent names the web-view activity explicitly instead of using
 * an action.
 */
package com.android.music.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.MusicJumpWebView;

public class JumpUtils {

    /**
     * 获得音乐主页面的PendingIntent对象
     */
    public static PendingIntent getMusicMainPagePendingIntent(Context context) {
        // The query ends with an empty bundle_extra_type value, while getH5Intent sets it to http
        // and adds h5.
        Intent intent = new Intent("com.obtatec.music.entry");
        String dataStr = "http://music.vendor.example:80?bundle_extra_type=";
        intent.setData(Uri.parse(dataStr));
        // CLEAR_TOP brings an existing instance of the target activity to the top of its task and
        // finishes the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All three wrappers pass request code 0, so two PendingIntents differ only when their
        // intents differ in action, data, class or categories; otherwise FLAG_UPDATE_CURRENT
        // overwrites the extras of the one already held.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 根据传过来的URL地址获得具体的PendingIntent对象
     *
     * @param context
     *            上下文
     * @param uri
     *            广播中包含的URL地址
     * @return PendingIntent 根据URL地址得到的PendingIntent对象
     */
    public static PendingIntent getDefaultPendingIntent(Context context, Uri uri, String action) {
        Intent intent = getDefaultIntent(uri, action);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 根据生活圈的h5链接获得将要跳到生活圈webview界面的PendingIntent
     *
     * @param context
     *            上下文对象
     * @param uri
     *            跳转的URI
     * @return PendingIntent 转Web时，在h5中配置需要的参数
     */
    public static PendingIntent getH5PendingIntent(Context context, Uri uri) {
        Intent intent = getH5Intent(uri);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent getDefaultIntent(Uri uri, String action) {
        Intent intent = new Intent();
        // A null or empty action falls back to ACTION_VIEW, so callers can pass null to get a
        // plain view intent; the URI is set as given.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        intent.setData(uri);
        return intent;
    }

    /**
     * 根据生活圈的h5链接获得将要跳到生活圈webview界面的intent
     *
     * @param uri
     *            跳转的URI
     * @return Intent 转Web时，在h5中配置需要的参数
     */
    public static Intent getH5Intent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction("com.obtatec.music.entry");
        // The target URI is appended through its string form without encoding, so its own ? and &
        // become part of the outer query string.
        String dataStr = "http://music.vendor.example:80?bundle_extra_type=http&h5=" + uri;
        intent.setData(Uri.parse(dataStr));
        return intent;
    }

    /**
     * 获取webView的intent
     *
     * @param link
     *            网页url
     * @return intent
     */
    public static Intent getJumpWebViewIntent(String link) {
        Intent intent = new Intent();
        intent.putExtra("link_url", link);
        intent.putExtra(" radio_station", false);
        // The explicit class means the action and data are not needed; the application singleton
        // supplies the package context.
        intent.setClass(GnMusicApp.getInstance(), MusicJumpWebView.class);
        return intent;
    }

    /**
     * 主要是针对对于Intent action为Action_VIEW时，URL地址需要做特定的过滤
     *
     * @param oldUrl
     *            URL广播中的URL
     * @return String 返回过滤之后的URL地址
     */
    public static String filterUrlArguments(String oldUrl) {
        // Each step deletes one parameter with its value: values of package, pkg, action and
        // minVersion stop at the first character that is not a letter, digit or dot, while title
        // and content cut to the end. Example: a?package=com.x&id=3&title=Hi&k=1 becomes
        // a&id=3&title=Hi&k=1, then a&id=3.
        String url = oldUrl;
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(oldUrl)) {
            if (url.contains("&package=")) {
                url = url.replaceAll("&package=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("&pkg")) {
                url = url.replaceAll("&pkg=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("?package=")) {
                // The question mark is escaped because replaceAll reads its first argument as a
                // regular expression.
                url = url.replaceAll("\\?package=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("?pkg=")) {
                url = url.replaceAll("\\?pkg=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("&action=")) {
                url = url.replaceAll("&action=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("&minVersion=")) {
                url = url.replaceAll("&minVersion=[a-z0-9A-Z.]*", "");
            }
            if (url.contains("&title=")) {
                // Everything after &title=, including later parameters, is dropped, so the content
                // step below only finds content placed before title.
                url = url.replaceAll("&title=.*", "");
            }
            if (url.contains("&content=")) {
                url = url.replaceAll("&content=.*", "");
            }
        }
        return url;
    }
}
