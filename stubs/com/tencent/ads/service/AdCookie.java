// Stand-in for the Tencent ad SDK's cookie store (ad services are not rebuilt): the web view cookie manager.
package com.tencent.ads.service;

import android.webkit.CookieManager;

import java.net.URI;

public class AdCookie {
    private static final AdCookie INSTANCE = new AdCookie();

    public static AdCookie getInstance() {
        return INSTANCE;
    }

    public void initCookie() {
    }

    public void saveCookie() {
    }

    public String getCookie(URI uri) {
        return CookieManager.getInstance().getCookie(uri.toString());
    }
}
