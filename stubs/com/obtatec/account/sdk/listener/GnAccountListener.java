// Stand-in for the account SDK's GnAccountListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface GnAccountListener {
    void onComplete(Object result);
}
