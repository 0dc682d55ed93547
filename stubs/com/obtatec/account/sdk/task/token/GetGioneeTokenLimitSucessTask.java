// Stand-in for the account SDK's GetGioneeTokenLimitSucessTask: tells the listener of the account signed in on this phone.
package com.obtatec.account.sdk.task.token;

import android.content.Context;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.LoginStatusListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;

public class GetGioneeTokenLimitSucessTask extends GioneeAccountBaseTask {
    private final LoginStatusListener mListener;

    public GetGioneeTokenLimitSucessTask(LoginStatusListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public void execute(String... params) {
        GioneeAccount account = GioneeAccount.getInstance(mContext);
        if (account.isAccountLogin()) {
            mListener.onLogin(GioneeAccount.getLoginedUid());
        }
    }
}
