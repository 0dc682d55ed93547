/*
 * Shows a banner that keeps reloading itself. The first request starts when the banner view
 * attaches, and pending reloads are canceled on detach. Retryable errors, tracker type 0 results
 * and the end of a click action each schedule mRequestTask again. Opening a web page or starting a
 * download cancels the pending reload.
 */
package com.obtatec.ad.sspsdk.normalAd;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;

import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.listeners.TrackerTaskListener;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;

public class BannerAd extends AbsAdNormal implements TrackerTaskListener {

	public BannerAd(Context context, String adSlotId) {
		super(context, adSlotId);
		mAdType = ConstantPool.AdType.BANNER;
		mAdController.setTrackerTaskListener(this);
	}
	/**
	 *  监听请求广告异常，如果需要重复请求广告的状态，则重复轮询请求 
	 */
	@Override
	public void onAdError(String msg, int errorCode, boolean isSynchRequest) {
		// Codes 6, -1280, -2, -3 and -4 keep the banner in place: the listener is told, a retry is
		// scheduled and the error is reported. All other codes go to the base handling, which
		// closes with type 4.
		if (canReloadAd(errorCode)) {
			if (mAdListener != null) {
				mAdListener.onAdError(msg,errorCode);
			}
			// Post-decrement: a count of 3 gives three retries, each at least 60 s apart.
			if (mRequestAdRepeatTimes -- > 0) {
				UIUtils.postDelayed(mRequestTask, Math.max(mReqestAdTimeInterval, 60000L));
			}
			
			mAdController.reportErro(mAdInfo, msg + ",errorCode:" + errorCode, mIsAdShowing);
			
		} else {
			super.onAdError(msg, errorCode, isSynchRequest);
		}
	}
	private boolean canReloadAd(int errorCode) {
		return errorCode == 6 || errorCode == -1280 
				|| errorCode == -2 || errorCode == -3
				|| errorCode == -4 ;
	}
	
	@Override
	public void onTrackersRetrun(Ad ad, int type,String errorMsg) {
		if (type == 0) {// 进行轮询
			// A type 0 tracker result schedules the next poll at least 10 s later.
			UIUtils.postDelayed(mRequestTask, Math.max(mReqestAdTimeInterval, 10000));
		}
	}
	
	private Runnable mRequestTask = new Runnable() {
		
		@Override
		public void run() {
			// Requests only while polling is on and the view is attached, going straight to the
			// controller.
			if(mIsJquery && getAdView().isAttachToWindow()) {
			    mIsAdShowing = false;
                mAdController.requestAd(mAdType.getType(), getAdView().getViewSize(), false);
			}
		}
	};
	@Override
	protected void onAdClose(int closeType) {
		removeAdViewFromParent();
	}
	@Override
	protected AbsAdView creatAdView(Context context) {
		return new BannerAdView(context);
	}
	
	@Override
	public BannerAdView getAdView() {
		return (BannerAdView)super.getAdView();
	}
	public final class BannerAdView extends AbsAdView implements ClickAdStateChangListener{

		/**
		 * Height is 16% of width, for example 720 gives 115.
		 */
		private static final double SCAL_HEIGHT = 0.160d;
		
		BannerAdView(Context cx) {
			super(cx);
			mClickChangeListener = this;
		}

		@Override
		public int[] getViewSize() {
			return new int[] { mScreenSizes[0], (int) (mScreenSizes[0] * SCAL_HEIGHT) };
		}

		@Override
		protected void drawView(Canvas canvas) {
			// For example, width 1080 gives a text size of 23 and a margin of 6.
			int size = getSmartSize(14);
			int extra = getSmartSize(4);
			// 广告标识
			drawtext(canvas, size, AD_TEXT, extra, extra, extra, extra, Gravity.BOTTOM|Gravity.LEFT);
			// 关闭按钮
			drawCloseView(canvas, mCloseBitmap, 0, 0, 0, 0);
			// 品牌logo
			drawLogo(canvas, 1.0f, 0);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			requestAd(getViewSize(), false);
		}
		@Override
		protected void onDetachedFromWindow() {
			// Cancels the pending reload before the base detach closes the ad.
			UIUtils.removeCallbacks(mRequestTask);
			super.onDetachedFromWindow();
		}
		@Override
		public void onClickAdStateChang(int state) {
			// Reloads pause while a web page is open or a download starts, and resume 1 s after
			// the page closes or the download ends.
			switch (state) {
			case  STATE_WEB_OPEN:
			case  STATE_APP_DOWNLOAD_START:
				UIUtils.removeCallbacks(mRequestTask);
				break;
			case  STATE_WEB_CLOASE:
			case  STATE_APP_DOWNLOAD_OK:
			case  STATE_APP_DOWNLOAD_FIALE:
				UIUtils.postDelayed(mRequestTask, 1000);
				break;
			}
		}
	}

}
