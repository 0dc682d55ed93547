/*
 * Chrome client for a WebViewCore that keeps the base class behaviour and adds logging of load
 * progress and received titles. Each line is prefixed with the core's tag. The tag and context are
 * copied from the core at construction, so later changes to the core are not picked up.
 */
package com.selvanix.music.web.core;

import android.content.Context;
import android.taobao.windvane.webview.g;
import android.webkit.WebView;

import com.selvanix.music.web.util.WebLog;

public class BaseWebChromeClient extends g {
    private Context mContext;
    private WebViewCore mWebViewCore;
    private String mTag;

    public BaseWebChromeClient(WebViewCore webViewCore) {
        this.mWebViewCore = webViewCore;
        mTag = mWebViewCore.getWebViewTag();
        mContext = mWebViewCore.getContext();
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        WebLog.log(mTag+"WebViewCore onProgressChanged (progress) = "+newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebLog.log(mTag+"WebViewCore onReceivedTitle (title) = "+title);
    }
}
