// Stand-in for the account SDK's ResultListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface ResultListener {
    void onSuccess(Object result);
    void onFail(Object msg);
}
