// Stand-in for the account SDK's GNAccountSDKApplication (the account service is not part of this app).
package com.obtatec.account.sdk.core;

import com.obtatec.account.sdk.GioneeAccount;

public class GNAccountSDKApplication {
    private static final GNAccountSDKApplication sInstance = new GNAccountSDKApplication();

    public static GNAccountSDKApplication getInstance() {
        return sInstance;
    }

    public String getUser_id() {
        return GioneeAccount.getLoginedUid();
    }
}
