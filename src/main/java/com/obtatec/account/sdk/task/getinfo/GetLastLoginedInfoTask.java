/*
 * Reads the last logged-in account info as a string map through the account service interface and
 * reports it to a ResultListener. The background step fills mBiInfoMap, and the result step turns
 * a non-empty map into a BiInfo through getBiInfo and passes it to onSuccess, or calls
 * onFail(null).
 */
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.listener.ResultListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.BiInfo;

import java.util.HashMap;

public class GetLastLoginedInfoTask extends GioneeAccountBaseTask {

	private static final String TAG = "LoginAccountFromAPkInstalledAccountSDKTask";
	private HashMap<String, String> mBiInfoMap = new HashMap<>();
	private ResultListener mListener;
	public GetLastLoginedInfoTask(ResultListener listener,Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG,"doInBackground");
		// An unbound service skips the call, so the map stays empty and the listener gets
		// onFail(null).
		if(!mIsBindSuccess){
			return "";
		}
		synchronized (mLock) {
			if(mGNAccountInterface == null){
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// If the call returns null, the map becomes null; the check in onPostExecute
				// handles both null and empty.
				mBiInfoMap = (HashMap<String,String>) mGNAccountInterface.getLastLoginedInfo();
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
		// Null, empty, a thrown call and a failed cast all end in onFail(null), since each leaves
		// the map null or empty.
		if(mBiInfoMap == null ||mBiInfoMap.isEmpty()){
			mListener.onFail(null);
		}else{
			BiInfo biInfo = getBiInfo(mBiInfoMap);
			mListener.onSuccess(biInfo);
		}
	}
}
