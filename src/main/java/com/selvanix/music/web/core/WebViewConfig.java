/*
 * Per-WebView options: flags for clearing cache, history and cookies, a cookie flag, and a
 * callback and intercepter. The static boxed Booleans can also be null.
 */
package com.selvanix.music.web.core;

import com.selvanix.music.web.callback.IWebViewCallback;
import com.selvanix.music.web.extra.UrlIntercepter;

public class WebViewConfig {

    public boolean mClearCache = false;
    public boolean mClearHistory = false;
    public boolean mClearCookies = false;
    public boolean mNeedCookies = false;
    public IWebViewCallback mWebViewCallback;
    public UrlIntercepter mUrlIntercepter;

    public static Boolean mGlobalClearCache;
    public static Boolean mGlobalClearHistory;
    public static Boolean mGlobalClearCookies;
}
