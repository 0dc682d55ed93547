// Stand-in for the account SDK's GetBiInfoLocalTask: reads the account signed in on this phone.
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;

public class GetBiInfoLocalTask extends GioneeAccountBaseTask {
    private final GetInfoListener mListener;

    public GetBiInfoLocalTask(GetInfoListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public void execute(String... params) {
        GioneeAccount account = GioneeAccount.getInstance(mContext);
        account.getBiInfo(mContext, null, params.length > 0 ? params[0] : null, mListener);
    }
}
