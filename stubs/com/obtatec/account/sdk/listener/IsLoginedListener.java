// Stand-in for the account SDK's IsLoginedListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface IsLoginedListener {
    void onLogin();
    void onUnLogin();
    void onError(Object retObj);
}
