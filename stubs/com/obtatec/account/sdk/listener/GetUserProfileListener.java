// Stand-in for the account SDK's GetUserProfileListener (the account service is not part of this app).
package com.obtatec.account.sdk.listener;

public interface GetUserProfileListener {
    void onComplete(Object md);
    void onError(Exception e);
}
