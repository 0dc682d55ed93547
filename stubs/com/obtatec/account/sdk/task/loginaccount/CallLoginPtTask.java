// Stand-in for the account SDK's CallLoginPtTask: no account server checks the password, so the login fails.
package com.obtatec.account.sdk.task.loginaccount;

import android.content.Context;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.ResultListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;

public class CallLoginPtTask extends GioneeAccountBaseTask {
    private final ResultListener mListener;

    public CallLoginPtTask(ResultListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public void execute(String... params) {
        GioneeAccount account = GioneeAccount.getInstance(mContext);
        // The stand-in has no account server to check a password with.
        mListener.onFail(null);
    }
}
