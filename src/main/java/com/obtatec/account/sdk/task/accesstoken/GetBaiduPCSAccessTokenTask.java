/*
 * Fetches a PCS access token through the account service interface and reports it to a
 * BaiduPCSListener. The background step waits on the shared lock until the service interface is
 * set, makes one remote call with a client id and an existing access token, and returns the raw
 * JSON string. The result step parses that string and picks exactly one listener callback:
 * onUnlogin, onComplete or onError.
 */
package com.obtatec.account.sdk.task.accesstoken;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obtatec.account.sdk.listener.BaiduPCSListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取百度pcs的access_token的异步任务
 */
public class GetBaiduPCSAccessTokenTask extends GioneeAccountBaseTask {

	private static final String TAG = "GetBaiduPCSAccessTokenTask";
	private BaiduPCSListener mListener;

	public GetBaiduPCSAccessTokenTask(BaiduPCSListener listener, Context context) {
		super(context);
		this.mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold at least two values, client id first and access token second; fewer
		// throws before the lock is taken.
		String client_id = params[0];
		String access_token = params[1];
		synchronized (mLock) {
			// Blocks while the service interface is not yet set, until another thread calls notify
			// on the same lock.
			if (mGNAccountInterface == null) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String result = null;
			try {
				result = mGNAccountInterface.getBaiduPcsToken(client_id, access_token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Wakes one other task that may be waiting on the shared lock for the interface.
			mLock.notify();
			return result;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtil.i(TAG, "onPostExecute");
		// A RemoteException leaves result null, which also lands here as an error.
		if (TextUtils.isEmpty(result)) {
			LogUtil.i(TAG, "result is empty");
			mListener.onError(new Exception());
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				// A status key decides the outcome even if token fields are present;
				// {"status":"unlogin"} gives onUnlogin, any other status gives onError.
				if (obj.has("status")) {
					String status = obj.getString("status");
					if ("unlogin".equals(status)) {
						mListener.onUnlogin();
					} else {
						mListener.onError(new Exception());
					}
				} else {
					String access_token = obj.has("access_token") ? obj
							.getString("access_token") : null;
					String expires_in = obj.has("expires_in") ? obj
							.getString("expires_in") : null;
					String refresh_token = obj.has("refresh_token") ? obj
							.getString("refresh_token") : null;
					String scope = obj.has("scope") ? obj.getString("scope") : null;
					// Only access_token is required; {"access_token":"a","expires_in":"3600"}
					// calls onComplete("a", null, "3600", null).
					if (TextUtils.isEmpty(access_token)) {
						mListener.onError(new Exception());
					} else {
						mListener.onComplete(access_token, refresh_token, expires_in, scope);
					}
				}
			} catch (JSONException e) {
				LogUtil.i(TAG, e.toString());
				mListener.onError(e);
			}
		}
	}
}
