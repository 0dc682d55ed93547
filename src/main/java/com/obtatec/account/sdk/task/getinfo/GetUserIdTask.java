/*
 * Looks up the uid of the logged-in account by reading an info map for the key in params[0]
 * through the account service interface. The background step fills mBiInfoMap, and the result step
 * passes the value under key "u" to onSucess, or calls onError(-1) when the map is null or empty.
 */
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.BiInfo;

import java.util.HashMap;

/**
 * 获取已经登录的账号的uid
 */
public class GetUserIdTask extends GioneeAccountBaseTask {

	private static final String TAG = "GetBiInfoTask";
	private HashMap<String, String> mBiInfoMap = new HashMap<>();
	private GetInfoListener mListener;
	public GetUserIdTask(GetInfoListener listener,Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG,"doInBackground");
		// Unlike the other info tasks, no bind check is made before waiting on the lock.
		synchronized (mLock) {
			if(mGNAccountInterface == null){
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// A failed cast or call is caught below, leaving the empty map from construction,
				// which yields onError(-1).
				mBiInfoMap = (HashMap<String,String>) mGNAccountInterface.getBIInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			mLock.notify();
			return "";
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mBiInfoMap == null ||mBiInfoMap.isEmpty()){
			mListener.onError(-1);
		}else{
			new BiInfo();
			// A non-empty map without key "u" still reaches onSucess, with a null uid.
			String uid = mBiInfoMap.get("u");
			mListener.onSucess(uid);
		}
	}
}
