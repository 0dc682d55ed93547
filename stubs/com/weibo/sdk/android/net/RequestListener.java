// Stand-in for the Sina Weibo SDK's RequestListener (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
