// Stand-in for the Tencent ad SDK's rich media ad view (ad services are not rebuilt): a plain web view.
package com.tencent.ads.mraid;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MraidAdView extends FrameLayout {
    private final WebView mWebView;

    public MraidAdView(Context context) {
        super(context);
        mWebView = new WebView(context);
        addView(mWebView);
    }

    public void loadRichAdUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void startPlay(String from) {
    }

    public void onNetworkStatusChange(String status) {
    }

    public void setRichMediaAdView(Object view) {
    }

    public void destroy() {
        mWebView.destroy();
    }
}
