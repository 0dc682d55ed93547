/*
 * Web view client for a WebViewCore that logs page events and passes each finished page's title to
 * the configured IWebViewCallback. It also decides where each navigation goes.
 * shouldOverrideUrlLoading first offers the URL to the core's interceptors. If none takes it, URLs
 * starting with a scheme from WebManager.getSupportScheme stay in the WebView, and any other URL
 * is handed to the system as an ACTION_VIEW intent.
 */
package com.selvanix.music.web.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.taobao.windvane.webview.m;
import android.webkit.WebView;

import com.selvanix.music.web.extra.UrlOrigin;
import com.selvanix.music.web.util.WebLog;

public class BaseWebViewClient extends m {
    private Context mContext;
    private WebViewCore mWebViewCore;
    private String mTag;

    public BaseWebViewClient(WebViewCore webViewCore) {
        super(webViewCore.getContext());
        mWebViewCore = webViewCore;
        mTag = mWebViewCore.getWebViewTag();
        mContext = mWebViewCore.getContext();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        String title = webView.getTitle();
        WebLog.log(mTag+"WebViewCore onPageFinished (url,title) = "+url+","+title);
        WebViewConfig webViewConfig = mWebViewCore.getWebViewConfig();
        // Both the config and its callback may be absent; the title update is then skipped instead
        // of failing.
        if(webViewConfig!=null&&webViewConfig.mWebViewCallback!=null){
            webViewConfig.mWebViewCallback.onUpdateTitle(mWebViewCore,title);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        WebLog.log(mTag+"WebViewCore onPageStarted (url) = "+url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebLog.log(mWebViewCore.getWebViewTag()+"WebViewCore shouldOverrideUrlLoading (url) = "+url);
        // Returning false leaves a null URL to the WebView's default handling.
        if (url == null)
            return false;

        // 增加自定义Url拦截处理
        if (!mWebViewCore.dispatchUrlIntercept(url, UrlOrigin.SHOULD_OVERRIDE_URL_LOADIND)) {
            WebLog.log(mTag+"WebViewCore shouldOverrideUrlLoading Url拦截处理:通过");
            // 支持的scheme继续在WebView中加载
            for (String scheme : WebManager.getSupportScheme()) {
                if (url.startsWith(scheme)) {
                    WebLog.log(mTag + "WebViewCore shouldOverrideUrlLoading Url通过,继续加载");
                    return false;
                }
            }

            try {
                //交由Intent模块解析
                WebLog.log(mTag+"WebViewCore shouldOverrideUrlLoading Intent解析:准备");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
                WebLog.log(mTag+"WebViewCore shouldOverrideUrlLoading Intent解析:成功");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                WebLog.log(mTag+"WebViewCore shouldOverrideUrlLoading Intent解析:失败");
            }

            // Also reached when starting the intent threw, so a URL no app can open is dropped
            // rather than loaded in the WebView.
            return true;
        } else {
            // 自定义的Url处理(拦截掉)
            WebLog.log(mTag+"WebViewCore shouldOverrideUrlLoading Url拦截处理:拦截");
            // Returning true marks the URL as consumed by an interceptor, so the WebView loads
            // nothing.
            return true;
        }
    }
}
