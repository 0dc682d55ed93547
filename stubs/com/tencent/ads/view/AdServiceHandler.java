// Stand-in for the Tencent ad SDK's host service handler (ad services are not rebuilt).
package com.tencent.ads.view;

import android.app.Activity;

import com.tencent.adcore.view.AdServiceListener;

public interface AdServiceHandler extends AdServiceHandlerAdapter {
    String getLoginStatus();

    void showLoginPanel(Activity activity, String from, String callback);

    void showSharePanel(Activity activity, String title, String desc, String url, String thumbUrl,
            boolean isPrepay, AdServiceListener listener);

    void shareToWXFriend(Activity activity, String title, String desc, String url, String thumbUrl,
            AdServiceListener listener);

    void shareToWXTimeLine(Activity activity, String title, String desc, String url, String thumbUrl,
            AdServiceListener listener);
}
