/*
 * Runs a two-argument verify call on the account interface in the background and reports to a
 * VerifyListener. doInBackground waits on mLock if the interface is still null, stores the call's
 * code in mResult and notifies the lock; onPostExecute then maps code 1 to onSucess(null) and any
 * other code to onCancel(code).
 */
package com.obtatec.account.sdk.task.verify;

import android.content.Context;

import com.obtatec.account.sdk.listener.VerifyListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;

public class VerifyTask extends GioneeAccountBaseTask {

    private static final String TAG = "VerifyTask";
    int mResult = 0;
    private VerifyListener mListener;
    Context mContext;

    public VerifyTask(VerifyListener listener, Context ctx) {
        super(ctx);
        mListener = listener;
        mContext = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");
        synchronized (mLock) {
            if (mGNAccountInterface == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // params needs at least two strings; if the call throws, mResult keeps its initial
                // 0 and is reported as onCancel(0).
                mResult = mGNAccountInterface.verify(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLock.notify();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "onPostExecute,result=" + result);
        if(mResult==1)
            mListener.onSucess(null);
        else{
            mListener.onCancel(mResult);
        }
    }
}
