// Stand-in for the account SDK's SinaWeiboListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface SinaWeiboListener {
    void onComplete(String accessToken, String uid);
    void onUnlogin();
    void onUnbind();
    void onUnrefresh();
    void onError(Exception e);
}
