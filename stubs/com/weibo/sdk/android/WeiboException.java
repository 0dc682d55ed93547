// Stand-in for the Sina Weibo SDK's WeiboException (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
