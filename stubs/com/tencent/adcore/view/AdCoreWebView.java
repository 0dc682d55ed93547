// Stand-in for the Tencent ad SDK's web view (ad services are not rebuilt).
package com.tencent.adcore.view;

import android.content.Context;
import android.webkit.WebView;

public class AdCoreWebView extends WebView {

    public AdCoreWebView(Context context) {
        super(context);
    }

    public void injectJavaScript(String script) {
        loadUrl("javascript:" + script);
    }
}
