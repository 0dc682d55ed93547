// Stand-in for the account SDK's VerifyListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface VerifyListener {
    void onSucess(Object obj);
    void onCancel(Object obj);
}
