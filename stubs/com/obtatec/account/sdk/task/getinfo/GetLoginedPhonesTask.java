// Stand-in for the account SDK's GetLoginedPhonesTask: lists the number signed in on this phone.
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.GnAccountListener;
import com.obtatec.account.sdk.core.utils.CommonUtil;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;

public class GetLoginedPhonesTask extends GioneeAccountBaseTask {
    private final GnAccountListener mListener;

    public GetLoginedPhonesTask(GnAccountListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public void execute(String... params) {
        GioneeAccount account = GioneeAccount.getInstance(mContext);
        mListener.onComplete(CommonUtil.getLoginedTns());
    }
}
