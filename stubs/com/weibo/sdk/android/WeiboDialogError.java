// Stand-in for the Sina Weibo SDK's WeiboDialogError (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
