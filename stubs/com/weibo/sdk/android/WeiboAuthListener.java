// Stand-in for the Sina Weibo SDK's WeiboAuthListener (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
