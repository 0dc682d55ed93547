/*
 * Relays download lifecycle events for one ad to up to three parties: a click-state listener that
 * gets a state code on start, error, install and open; a TextView whose label follows the
 * download; and a custom DownloadStateListener that receives every callback last, after the local
 * handling. All of them are set through setters and read when each callback runs, so whatever is
 * set before the download begins decides what each event reaches. An error also files a report
 * when error info is present.
 */
package com.obtatec.ad.sdkbase.core.downloadapp.listener;

import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.DownloadUtil;
import com.obtatec.ad.sdkbase.core.adproxy.ErrorInfo;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;
import com.obtatec.ad.sdkbase.core.reporterro.EroMsg;
import com.obtatec.ad.sdkbase.core.reporterro.ReportEroUtil;

import java.lang.ref.WeakReference;

public class BaseDownloadStateListener implements DownloadStateListener {
	/**
	 * Held weakly so this listener does not keep the caller's listener alive; once it is
	 * collected, get() returns null and forwarding quietly stops.
	 */
	WeakReference<DownloadStateListener> mCustomListener;
	/**
	 * Strong reference that turns download events into click-state codes; when it is null, no
	 * codes are sent.
	 */
	ClickAdStateChangListener mListener;
	ErrorInfo mErrorInfo;
	/**
	 * Button whose label tracks the state: continue download after an error or pause, downloading
	 * while in progress, tap to install when done, open now after install.
	 */
	TextView mTextView;
	
	public void setCustomListener(DownloadStateListener customListener) {
		// Each call replaces the previous custom listener; passing null wraps null, so get()
		// returns null and nothing is forwarded.
		this.mCustomListener =  new WeakReference<DownloadStateListener>(customListener);
	}

	public void setClickAdStateChangListener(ClickAdStateChangListener listener) {
		this.mListener = listener;
	}
	
	public void setErrorInfo(ErrorInfo errorInfo) {
		this.mErrorInfo = errorInfo;
	}
	
	public void setTextView(TextView textview){
		this.mTextView = textview;
	}

	public BaseDownloadStateListener() {
	}

	/**
	 * Handles failure in order: failure state code, continue label, error report, then forwarding.
	 * The report joins code and message into one text, e.g. code 404 and message timeout give
	 * "errorCode : 404 , errorMsg : timeout". It is only built when error info was set.
	 */
	@Override
	public void onDownloadError(DownloadItem item, int errorCode, String msg) {
		AdLogUtils.d("onDownloadError");
		if (null != mListener) {
			mListener.onClickAdStateChang(ClickAdStateChangListener.STATE_APP_DOWNLOAD_FIALE);
		}
		if (null != mTextView){
			DownloadUtil.refreshButtonText(mTextView, "继续下载");
		}
		if (null != mErrorInfo) {
			EroMsg errorMsg = new EroMsg();
			errorMsg.mEroCode = -8;
			errorMsg.mIsShow = "1";
			errorMsg.mErosMsg = "errorCode : " + errorCode + " , errorMsg : " + msg;
			ReportEroUtil.reportEro(errorMsg, null, mErrorInfo);
		}
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onDownloadError(item, errorCode, msg);
			}
		}
	}

	@Override
	public void onDownloadStart(DownloadItem item) {
		AdLogUtils.d("onDownloadStart" + "  ,  " + mTextView + "       " +mErrorInfo);
		if (null != mListener) {
			mListener.onClickAdStateChang(ClickAdStateChangListener.STATE_APP_DOWNLOAD_START);
		}
		
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onDownloadStart(item);
			}
		}
		
	}

	@Override
	public void onDownloading(DownloadItem item) {
		AdLogUtils.d("onDownloading" + " " + mCustomListener + "  ,  " + mTextView + "       " +mErrorInfo);
		// Runs for each progress event and resets the label to the downloading text every time.
		DownloadUtil.refreshButtonText(mTextView, "正在下载");
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onDownloading(item);
			}
		}
		
	}

	@Override
	public void onDownloaded(DownloadItem item) {
		AdLogUtils.d("onDownloaded");
		// Switches the label to the install prompt; no click-state code is sent at this stage.
		DownloadUtil.refreshButtonText(mTextView, "点击安装");
		
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onDownloaded(item);
			}
		}
		
	}

	@Override
	public void onInstalled(DownloadItem item) {
		AdLogUtils.d("onInstalled" + "  ,  " + mTextView + "  " +mErrorInfo);
		if (null != mListener) {
			// The installed code is sent before the label changes to open now.
			mListener.onClickAdStateChang(ClickAdStateChangListener.STATE_APP_INSTALLD);
		}
		
		DownloadUtil.refreshButtonText(mTextView, "立即打开");
		
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onInstalled(item);
			}
		}
		
	}

	@Override
	public void onOpened(DownloadItem item) {
		AdLogUtils.d("onOpened");
		if (null != mListener) {
			// Opening sends its code and forwards, but leaves the label alone.
			mListener.onClickAdStateChang(ClickAdStateChangListener.STATE_APP_OPEN);
		}
		
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onOpened(item);
			}
		}
		
	}
	
	@Override
	public void onDownloadStop(DownloadItem item) {
		AdLogUtils.d("onDownloadStop");
		
		// A pause shows the same continue label as an error, but sends no state code and files no
		// report.
		DownloadUtil.refreshButtonText(mTextView, "继续下载");
		
		if (null != mCustomListener) {
			DownloadStateListener listener = mCustomListener.get();
			if (null != listener) {
				listener.onDownloadStop(item);
			}
		}
		
	}

}
