// Stand-in for the account SDK's LocalGetLastLoginedAppIdTokenTask: hands on the token of the account signed in on this phone.
package com.obtatec.account.sdk.task.token;

import android.content.Context;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;

public class LocalGetLastLoginedAppIdTokenTask extends GioneeAccountBaseTask {
    private final LoginResultListener mListener;

    public LocalGetLastLoginedAppIdTokenTask(LoginResultListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public void execute(String... params) {
        GioneeAccount account = GioneeAccount.getInstance(mContext);
        account.getTokenByAppID(mContext, null, null, null, mListener);
    }
}
