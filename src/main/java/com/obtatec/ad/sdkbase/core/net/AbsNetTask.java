/*
 * Runs one HTTP request described by a subclass and reports the outcome to one listener. The
 * subclass supplies URL, body and headers. run() picks GET or POST from the request type and sends
 * it through HttpHelper. It then routes the result to onDataReceived, onErrorReceived or
 * onNetworkError, each tagged with the sync flag given at construction.
 */
package com.obtatec.ad.sdkbase.core.net;

import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.SystemUtils;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;

import java.util.HashMap;

public  abstract class AbsNetTask  implements BaseTask {
	
	private INetTaskListener mNetListener;
	private ReqType mReqType;
	private boolean mIsSyncRequest;
	
	public static final int ERROR_DOWMLOAD_FAIL = 0;
	public static final int ERROR_NOT_CONNECT = -1;
	public static final int ERROR_CONNECT_EXCEPTION = -2;
	public static final int ERROR_UNKNOWN_NET_TYPE = -3;
	public static final int ERROR_NET_TYPE_MISMATCH = -4;
	public static final int ERROR_FILE_NOT_FOUND = -5;
	public static final int ERROR_UNKNOWN_HOST = -6;


	public enum ReqType {
		GET, POST
	}
	public AbsNetTask(ReqType reqType, boolean isSyncRequest) {
		this.mReqType = reqType;
		this.mIsSyncRequest= isSyncRequest;
	}

	public void run() {
		HttpHelper.HttpResult httpResult = null;
		try {
			// getUrl runs before onStart, so if it throws, the listener gets onErrorReceived with
			// ERROR_NOT_CONNECT and no onStart; an empty URL gets onStart and no further callback.
			String url = getUrl();
			if(mNetListener != null)
				mNetListener.onStart();
			if (!TextUtils.isEmpty(url)) {
				if (mReqType == ReqType.POST) {
					// POST bodies are gzipped and sent without getHeaders; only GET uses the
					// headers.
					httpResult = HttpHelper.post(url,
							SystemUtils.gZip(getEntity()));
				} else if (mReqType == ReqType.GET) {
					httpResult = HttpHelper.get(url, getHeaders());
				}
				if (httpResult != null) {
					int errorCode = httpResult.getCode();
					// Any status below 400, 3xx included, counts as data; a 404 instead goes to
					// onErrorReceived with a message built from the code.
					if (errorCode < 400) {
						if(mNetListener != null){
							mNetListener.onDataReceived(httpResult,mIsSyncRequest);
							TrackersTask.reprotTrackerCache();
						}
					} else {
						if(mNetListener != null)
							mNetListener.onErrorReceived("NetException:"+ HttpHelper.HttpResult.getMsgByEorroCode(errorCode),
									errorCode,mIsSyncRequest);
					}
				}else{
					if(mNetListener != null)
						mNetListener.onNetworkError(mIsSyncRequest);
				}
			} 
		}catch (Exception e) {
			e.printStackTrace();
			if(mNetListener != null)
				mNetListener.onErrorReceived(AdLogUtils.getThrowable(e),ERROR_NOT_CONNECT,mIsSyncRequest);
		} finally {
			// The result is closed after the listener returns, so response data must be read
			// inside the callback.
			if (httpResult != null) {
				httpResult.close();
			}
		}
	}

	public void setListenter(INetTaskListener listenter) {
		mNetListener = listenter;
	}

	protected abstract String getUrl() throws Exception;

	protected abstract byte[] getEntity();

	protected abstract HashMap<String, String> getHeaders();
}
