// Stand-in for the account SDK's GetLoginInfoListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

import com.obtatec.account.sdk.vo.LoginInfo;

public abstract class GetLoginInfoListener {
    public void onPhoneLogin(LoginInfo info) {
    }
    public void onSinaWeiBoLogin(LoginInfo info) {
    }
    public void onQQLogin(LoginInfo info) {
    }
    public void onEmailLogin(LoginInfo info) {
    }
    public void onUnKownLogin(LoginInfo info) {
    }
    public void onUnLogin() {
    }
    public void onError(Exception e) {
    }
}
