// Stand-in for the Sina Weibo SDK's SsoHandler (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android.sso;

import android.content.Context;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
    private WeiboAuthListener mListener;

    public SsoHandler(Context context, Weibo weibo) {
    }

    /** No Weibo app can authorize on this phone, so the authorization is cancelled. */
    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
