// Stand-in for the Tencent ad SDK's web view (ad services are not rebuilt).
package com.tencent.ads.view;

import android.content.Context;

import com.tencent.adcore.view.AdCoreWebView;

public class AdWebView extends AdCoreWebView {

    public AdWebView(Context context) {
        super(context);
    }
}
