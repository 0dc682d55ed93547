// Stand-in for the account SDK's ChangeMobileListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface ChangeMobileListener {
    void onChange(Object phone);
}
