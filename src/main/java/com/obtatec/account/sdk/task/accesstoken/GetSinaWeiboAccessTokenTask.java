/*
 * Fetches a Weibo access token and uid through the account service interface and reports them to a
 * SinaWeiboListener. The background step waits on the shared lock for the interface, passes
 * params[0] and params[1] to the remote call and returns the raw JSON. The result step maps a
 * status value to an unlogin, unbind or unrefresh callback, or hands the token and uid to
 * onComplete.
 */
package com.obtatec.account.sdk.task.accesstoken;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obtatec.account.sdk.listener.SinaWeiboListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新浪微博的access_token的异步任务
 */
public class GetSinaWeiboAccessTokenTask extends GioneeAccountBaseTask{
	
	private static final String TAG = "GetSinaWeiboAccessTokenTask";

	private SinaWeiboListener mListener;
	
	public GetSinaWeiboAccessTokenTask(SinaWeiboListener listener,Context context){
		super(context);
		this.mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Same lock protocol as the other tasks: wait while the interface is unset, call, then
		// notify one waiter.
		synchronized (mLock) {
			if(mGNAccountInterface == null){
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String result = null;
			try {
				result = mGNAccountInterface.getWeiboAccessToken(params[0],params[1]);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mLock.notify();
			return result;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtil.i(TAG,"onPostExecute");
		if(TextUtils.isEmpty(result)){
			mListener.onError(new Exception());
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				// The status strings are matched case-sensitively, so "unbind" rather than
				// "unBind" falls to onError.
				if(obj.has("status")){
					String status = obj.getString("status");
					LogUtil.i(TAG,"status="+status);
					if("unlogin".equals(status)){
						mListener.onUnlogin();
					}else if("unBind".equals(status)){
						mListener.onUnbind();
					}else if("unRefresh".equals(status)){
						mListener.onUnrefresh();
					} else {
						mListener.onError(new Exception());
					}
				} else{
					String access_token = obj.has("access_token")?obj.getString("access_token"):null;
					String uid = obj.has("uid")?obj.getString("uid"):null;
					// Both values are required; {"access_token":"a"} with no uid goes to onError
					// rather than onComplete.
					if(TextUtils.isEmpty(access_token) || TextUtils.isEmpty(uid)){
						LogUtil.i(TAG,"accessToken is empty or uid is empty");
						mListener.onError(new Exception());
					} else {
						mListener.onComplete(access_token, uid);
					}
				}
			} catch (JSONException e) {
				LogUtil.i(TAG,e.toString());
				mListener.onError(e);
			}
		}
	}
	
}
