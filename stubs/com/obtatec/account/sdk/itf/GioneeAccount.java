// Stand-in for the account SDK's interface-style GioneeAccount entry; it shares the one signed-in account.
package com.obtatec.account.sdk.itf;

import android.content.Context;

public class GioneeAccount extends com.obtatec.account.sdk.GioneeAccount {
    private static final GioneeAccount sInstance = new GioneeAccount();

    public static GioneeAccount getInstance(Context context) {
        mContext = context.getApplicationContext();
        return sInstance;
    }
}
