/*
 * Fetches the current portrait bitmap through the account service interface and reports it to a
 * GetInfoListener. The background step stores the bitmap in mPhoto, and the result step calls
 * onSucess with it, or onError(-1) when none was obtained.
 */
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;
import android.graphics.Bitmap;

import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;

public class GetCurrentPortraitTask extends GioneeAccountBaseTask{

	private static final String TAG = "GetBiInfoTask";
	private GetInfoListener mListener;
	private Bitmap mPhoto;
	public GetCurrentPortraitTask(GetInfoListener listener,Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG,"doInBackground");
		// Skipping the call leaves mPhoto null, so the result step reports onError(-1).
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
				// Any Exception or Error from this call is caught and logged, so mPhoto simply
				// stays null.
				mPhoto = mGNAccountInterface.getCurrentPortrait2();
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
		// A null bitmap is the only failure signal; the empty result string carries nothing.
		if(mPhoto!=null){
			mListener.onSucess(mPhoto);
		}else{
			mListener.onError(-1);
		}
	}
}
