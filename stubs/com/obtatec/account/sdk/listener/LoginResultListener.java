// Stand-in for the account SDK's LoginResultListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public abstract class LoginResultListener {
    public abstract void onSucess(Object obj);
    public abstract void onError(Object obj);
    /** Leaving the login screen; unless a listener tells it apart, it counts as a failed login. */
    public void onCancel(Object obj) {
        onError(obj);
    }
}
