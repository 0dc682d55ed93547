// Stand-in for the account SDK's GetInfoListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface GetInfoListener {
    void onSucess(Object obj);
    void onError(Object retObj);
}
