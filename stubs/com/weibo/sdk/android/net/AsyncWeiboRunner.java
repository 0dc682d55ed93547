// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {
    /** The Weibo server is not reached: every request ends in an error, on a worker thread. */
    public static void request(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onError(new WeiboException("Weibo is not available: " + url));
            }
        }.start();
    }
}
