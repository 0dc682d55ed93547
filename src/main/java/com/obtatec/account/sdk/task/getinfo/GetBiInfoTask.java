/*
 * Loads a map of info for the key in params[0] through the account service interface and passes it
 * to onGetBiInfoPostExecute with the listener. The map is filled in the background step and read
 * in the result step.
 */
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;

import java.util.HashMap;

public class GetBiInfoTask extends GioneeAccountBaseTask {

	private static final String TAG = "GetBiInfoTask";
	private HashMap<String, String> mBiInfoMap = new HashMap<>();
	private GetInfoListener mListener;
	public GetBiInfoTask(GetInfoListener listener,Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG,"doInBackground");
		// Without a successful bind the remote call is skipped and mBiInfoMap stays the empty map
		// set at construction.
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
				// A failed call or a failed cast is caught below and leaves the previous map in
				// place.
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
		// The returned string is always empty; the data travels in mBiInfoMap.
		onGetBiInfoPostExecute(result,mBiInfoMap,mListener);
	}
}
