// Stand-in for the Tencent ad SDK's share info reader (ad services are not rebuilt): shares the page title and address.
package com.tencent.adcore.utility;

import android.webkit.WebView;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.ads.js.AdJsBridge;

public class AdShareInfoHelper {

    public static AdShareInfo getShareInfo(AdJsBridge bridge, String title, WebView webView) {
        return new AdShareInfo(title, "", webView == null ? "" : webView.getUrl(), "");
    }
}
