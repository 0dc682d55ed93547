// Stand-in for the account SDK's BaiduPCSListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface BaiduPCSListener {
    void onComplete(String accessToken, String refreshToken, String expiresIn, String scope);
    void onUnlogin();
    void onError(Exception e);
}
