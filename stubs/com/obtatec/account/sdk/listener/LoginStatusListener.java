// Stand-in for the account SDK's LoginStatusListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface LoginStatusListener {
    void onLogin(Object uid);
    void onLoginout(Object uid);
}
