/*
 * Serves an ad slot by requesting one ad, rendering it into a lazily built view, showing it and
 * confirming that it became visible. loadAndshowAd and loadAd both request an ad; onAdReach takes
 * the first result, applies timing values from the controller and the ad, renders it, and then
 * either shows it within the render timeout or only tells an InsertAdListener that it is ready.
 * showAdView posts the show to the UI thread and then polls through checkViewShowed, which enables
 * the close button and reports the display once the view is not covered. closeAdView runs on the
 * UI thread, and mIsAdViewDismissed limits it to one close per shown ad.
 */
package com.obtatec.ad.sspsdk.normalAd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.interfaces.AdInnerViewInterface;
import com.obtatec.ad.sdkbase.common.listeners.AdInnerViewOnDrawListener;
import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.DrawableUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.adproxy.AdController;
import com.obtatec.ad.sdkbase.core.adproxy.AdInnerView;
import com.obtatec.ad.sdkbase.core.reporterro.EroMsg;
import com.obtatec.ad.sspsdk.listener.AdListener;
import com.obtatec.ad.sspsdk.listener.InsertAdListener;

import java.io.InputStream;
import java.util.List;

public abstract class AbsAdNormal extends AbsAd<AdListener> {

	/**
	 * Package-visible aliases of the AdInnerView strings, so subclasses draw the same ad label and
	 * close sign.
	 */
	static final String AD_TEXT = AdInnerView.AD_TEXT;
	static final String CLOSE_SIGN = AdInnerView.CLOSE_SIGN;
	static final String CLOSE_TEXT = AdInnerView.CLO_TEXT;
	private static final String CLOSE_BANNER_IMG_NAME = "/close_banner.png";
	protected ClickAdStateChangListener mClickChangeListener;
	private AbsAdView mAdView;
	/**
	 * True makes onAdReach show the ad at once; false makes it only signal readiness to an
	 * InsertAdListener.
	 */
	private boolean mIsShowAdNow = true;
	protected boolean mIsJquery = true;
	/**
	 * Defaults of 60 s and 3 repeats; onAdReach replaces each one only when the controller returns
	 * a positive value.
	 */
	protected long mReqestAdTimeInterval = 60*1000l;
	protected int mRequestAdRepeatTimes = 3;
	protected long mShowAdForceTimes = 0;
	protected long mShowAdCloseTimes = 3;
	/**
	 * Starts at 0 + 3 = 3 and is recomputed in onAdReach, for example force 2 and skip 5 give 7.
	 */
	protected long mShowAdTimes = mShowAdForceTimes + mShowAdCloseTimes;
	protected boolean mIsAdReady;
	/**
	 * Set once the posted close task has run and cleared again by showAdView, so extra closes for
	 * the same ad do nothing.
	 */
	protected boolean mIsAdViewDismissed;
	

	protected AbsAdNormal(Context context, String adSlotId) {
		super(context, adSlotId);
	}

	public boolean isAdReady() {
		return mIsAdReady;
	}

	/**
	 * Builds the view on first use from UIUtils.getContext(), not from the constructor's context;
	 * synchronized so concurrent callers share one view. The cast is unchecked, and after
	 * onDetachedFromWindow clears mAdView a new view is built.
	 */
	protected synchronized <T extends AbsAdView> T getAdView() {
		if (mAdView == null) {
			mAdView = creatAdView(UIUtils.getContext());
		}
		return (T)mAdView;
	}

	/**
	 * Requests an ad sized to the current view; mIsShowAdNow tells onAdReach whether to show the
	 * result or only report it as ready.
	 */
	void loadAndshowAd() {
		mIsShowAdNow = true;
		requestAd(getAdView().getViewSize(), false);
	}

	void loadAd() {
		mIsShowAdNow = false;
		requestAd(getAdView().getViewSize(), false);
	}
	@Override
	public void onStart() {
		AdLogUtils.i("onStartRequeAd " + EroMsg.formatDate(System.currentTimeMillis()));
	}
	@Override
	public void onAdError(String msg, int errorCode, boolean isSyncRequest) {
		// 加载广告异常,关闭广告
		super.onAdError(msg, errorCode, isSyncRequest);
		// Type 4 marks an error close: closeAdView neither calls onCloseAd nor reports an unshown
		// ad for it.
		int closeType = 4;
		AdLogUtils.d("onAdError closeType  :  " + closeType);
		closeAdView(closeType);
	}
	@Override
	public void onAdReach(final List<Ad> adInfo, boolean isSyncRequest) {
		AdLogUtils.i("onAdReach " + EroMsg.formatDate(System.currentTimeMillis()));
		long timeInterval = mAdController.getReqestAdTimeInterval();
		if ( timeInterval > 0) {
			mReqestAdTimeInterval = timeInterval;
		}
		int recycleTimes = mAdController.getRequestAdRecycleTimes();
		if (recycleTimes > 0) {
			mRequestAdRepeatTimes = recycleTimes;
		}
		// Only the first ad is used, so the list must hold at least one element.
		mAdInfo = adInfo.get(0);
		Ad.AdTrackerTime adTime = mAdInfo.mAdTime;
		if (adTime != null) {
			mShowAdForceTimes = adTime.force;
			mShowAdCloseTimes = adTime.skip;
		}
		mShowAdTimes = mShowAdForceTimes + mShowAdCloseTimes;
		// Rendering time is measured around renderAdView, and a render slower than mRenderTimeout
		// becomes error -3 instead of a show. For example, a 500 ms timeout with 600 ms of
		// rendering fails.
		long renderStart = System.currentTimeMillis();
		mIsAdReady = getAdView().renderAdView(mAdInfo);
		if (mIsAdReady) {
			if (mIsShowAdNow) {
				long renreTime = (System.currentTimeMillis() - renderStart);
				if (renreTime <=  mAdInfo.mRenderTimeout) {
					showAdView();
				} else {
					String errorMsg = "广告渲染超时,超时时间 ："+mAdInfo.mRenderTimeout;
					AdLogUtils.e(errorMsg);
					onAdError(errorMsg, -3, isSyncRequest);
				}
			} else {
				// The ready signal is posted to the UI thread and reaches only an
				// InsertAdListener.
				if (mAdListener != null && mAdListener instanceof InsertAdListener) {
					UIUtils.post(new Runnable() {
						@Override
						public void run() {
							((InsertAdListener) mAdListener).onAdReady();
						}
					});
				}
			}
		} else {
			String errorMsg = "广告渲染失败，createType:" + mAdInfo.mCreativeType;
			onAdError(errorMsg, -4, isSyncRequest);
		}
	}


	private void showAdView() {

		// Set before the posted task runs so the polling in checkViewShowed starts as showing; the
		// posted task then overwrites it with the real result of the inner view's show.
		mIsAdShowing = true;
		mIsAdViewDismissed = false;
		UIUtils.post(new Runnable() {
			@Override
			public void run() {
				mIsAdShowing = getAdView().showAdView();
			}
		});
		// Runs on the calling thread and can block it with sleeps for about 3 s.
		checkViewShowed();
	}
	
	/**
	 * Polls every 500 ms while isViewCovered reports the view as covered at a 0.5 threshold. It
	 * raises error -5 after 3000 ms, or right after a sleep once the posted show has set
	 * mIsAdShowing to false. When the view is uncovered it enables closing and reports the
	 * display.
	 */
	void checkViewShowed() {
		long start1 = System.currentTimeMillis();
		while (isViewCovered(mAdView, 0.5f)) {
			// The 3000 ms timeout fires whether the view is attached or detached.
			if (System.currentTimeMillis() - start1 >= 3000) {
				String msg = "广告没有展现成功";
				mIsAdShowing = false;
				AdLogUtils.d("广告没有展现成功 可能被遮挡");
				onAdError(msg, -5, false);
				return;
			}
			try {
				Thread.sleep(500l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!mIsAdShowing) {
				AdLogUtils.d("checkView 广告没有展现成功");
				onAdError("广告没有展现成功", -5, false);
				return;
			} 
		}
		// Only reached once the view is visible: from here the close area accepts taps and the
		// display is reported.
		try {
			mAdView.showCloseBtn();
			mAdController.reportDisplayAd(mAdInfo);
		} catch (Exception e) {
		}
	}

	protected void onAdViewShow() {
		AdLogUtils.i("start call onDisplayAd() " + EroMsg.formatDate(System.currentTimeMillis()));
		if (mAdListener != null) {
			mAdListener.onDisplayAd();
		}

	}

	protected abstract AbsAdView creatAdView(Context context);

	/**
	 * Close types used here are 2 for a close tap, 3 for detach, 4 for an error and 5 for a click
	 * that closes. If the ad never showed, an error is reported only for types other than 3 and 4,
	 * and only while the controller allows requests.
	 */
	void closeAdView(final int closeType) {
		UIUtils.post(new Runnable() {

			@Override
			public void run() {
				if (!mIsAdViewDismissed) {
					AdLogUtils.i("closeView--->" + closeType);
					if (mAdListener != null && closeType != 4) {
						mAdListener.onCloseAd(closeType);
					}
					onAdClose(closeType);
					if (!mIsAdShowing) {
						if (closeType != 4
								&& closeType != 3) {
							AdLogUtils.i("closeView isShow = false");
							if (((AdController) mAdController).getAllowRequestAd()) {
								mAdController.reportErro(mAdInfo, getClass().getSimpleName() + "广告未展示！", mIsAdShowing);
							}
						}
					}
					// Marks the ad dismissed and passes the flag to the controller, so a later
					// close, such as a detach after an error, does nothing.
					mIsAdViewDismissed = true;
					((AdController) mAdController).setAdViewDismissed(mIsAdViewDismissed);
				}
			}
		});
	}

	protected abstract void onAdClose(int closeType);
	protected void removeAdViewFromParent() {
		UIUtils.removeSelf(getAdView());
	}
	/**
	 * The view stays GONE until the inner view shows it. It draws through mInnerView's draw
	 * callback and handles its own touches and clicks.
	 */
	public abstract class AbsAdView extends FrameLayout implements View.OnClickListener {

		protected AdInnerViewInterface mInnerView;
		protected Bitmap mCloseBitmap;
		private RectF mCloseArea;
		/**
		 * Index 0 is the base for getSmartSize and for banner sizes. It is set before the
		 * constructor body runs, so getViewSize can use it there.
		 */
		protected int[] mScreenSizes = UIUtils.getScreenSize(true);
		private boolean mIsCloseBtnVisible = true;
		private boolean mCanClose;
		private boolean mAdCanCloseAble;

		public boolean mIsAttached;
		public boolean isAttachToWindow() {
			return mIsAttached;
		}
		@SuppressLint("ClickableViewAccessibility") 
		protected AbsAdView(Context context) {
			super(context);
			// Both overrides ignore their argument, so passing null still installs this view's own
			// handlers.
			setOnTouchListener(null);
			setOnClickListener(null);
			setVisibility(View.GONE);
			int[] size = getViewSize();
			mInnerView = mAdController.getAdInnerView(context, size[0], size[1]);
			mInnerView.setOnDrawListener(new AdInnerViewOnDrawListener() {
				
				@Override
				public void onAdDraw(Canvas canvas) {
					drawView(canvas);
				}
			});
			// The inner view fills this frame, matching parent in both directions.
			addView(mInnerView.getView(),new android.widget.FrameLayout.LayoutParams(-1,-1));
			mCloseBitmap = getCloseImg();
		}
		
		/**
		 * Returns null if the asset cannot be opened or decoded; the stream is closed in every
		 * case.
		 */
		private Bitmap getCloseImg() {
			InputStream inputStream = null;
			try {
				inputStream = UIUtils.getContext().getAssets().open(
						"gionee_ad" + CLOSE_BANNER_IMG_NAME);
				return BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				AdFileUtils.close(inputStream);
			}
			return null;
		}

		protected abstract void drawView(Canvas canvas);

		/**
		 * Stores the rectangle returned by the draw call as the tap area. The area is cleared
		 * while the button is hidden or closing is not yet allowed, so taps there do not close.
		 * Empty text draws CLOSE_SIGN at size 0.
		 */
		protected void drawCloseView(Canvas canvas, int padding, String text, int xExtra, int yExtra, int scalWidhtExtra, int scalHeightExtra) {
			if (mIsCloseBtnVisible && mCanClose) {
				if (!TextUtils.isEmpty(text)) {
					int textSize = getSmartSize(16);
					mCloseArea = mInnerView.drawtext(canvas, text, padding, xExtra, yExtra, scalWidhtExtra,
							scalHeightExtra, textSize,Gravity.RIGHT|Gravity.TOP,  true);
				} else {
					mCloseArea = mInnerView.drawtext(canvas, CLOSE_SIGN, padding, xExtra, yExtra, scalWidhtExtra,
							scalHeightExtra, 0, Gravity.RIGHT|Gravity.TOP, true);
				}
			} else {
				mCloseArea = null;
			}
		}
		/**
		 * A null bitmap or a button that cannot close yet clears the tap area.
		 */
		protected void drawCloseView(Canvas canvas, Bitmap bitmap, int xExtra, int yExtra, int scalWidthExtra, int scalHeightExtra) {
			if (bitmap == null) {
				mCloseArea = null;
				return;
			}
			if (mIsCloseBtnVisible && mCanClose) {
					mCloseArea = mInnerView.drawImg(canvas, bitmap, xExtra, yExtra, scalWidthExtra,
							scalHeightExtra, Gravity.RIGHT|Gravity.TOP);
			} else {
				mCloseArea = null;
			}
		}
		protected void drawtext(Canvas canvas, int size, String text, int xExtra, int yExtra, int scalWidthExtra,
				int scalHeightExtra, int gravity) {
			mInnerView.drawtext(canvas, text, size, xExtra, yExtra, scalWidthExtra, scalHeightExtra, 0, gravity, false);
		}

		protected void drawLogo(Canvas canvas, float argeXtra, int yExtra) {
			mInnerView.drawAdLogo(canvas, argeXtra, yExtra);
		}
		
		@Override
		public final void setOnClickListener(OnClickListener l) {
			super.setOnClickListener(this);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			int height = 0;
			int[] size = getViewSize();
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			switch (widthMode) {
			case MeasureSpec.EXACTLY:
				width = getPaddingLeft() + getPaddingRight() + widthSize;
				break;
			default:
				if (size != null) {
					width = getPaddingLeft() + getPaddingRight() + size[0];
					widthMeasureSpec =  MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
				}
				break;
			}
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			switch (heightMode) {
			case MeasureSpec.EXACTLY:
				height = getPaddingTop() + getPaddingBottom() + heightSize;
				break;
			default:
				if (size != null) {
					height = getPaddingTop() + getPaddingBottom() + size[1];
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
				}
				break;
			}
			setMeasuredDimension(width, height);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility") 
		@SuppressWarnings("deprecation")
		public final void setOnTouchListener(OnTouchListener l) {
			// Keeps the last down or move position. On release inside mCloseArea it consumes the
			// event and closes with type 2, but only if mCanClose is set. Any other event returns
			// false, so normal click handling goes on.
			super.setOnTouchListener(new OnTouchListener() {
				private float touchX;
				private float touchY;
				public boolean onTouch(View v, MotionEvent event) {
					boolean consome = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchX = event.getX();
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						touchX = event.getX();
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (mCloseArea != null) {
							if (mCloseArea.contains((int) touchX, (int) touchY)) {
								consome = true;
								AdLogUtils.i("点击了关闭按钮,canClose:"+mCanClose);
								if (mCanClose) {
									closeAdView(2);
								}
							}
						}
						break;
					}
					return consome;
				}
			});
		}
		
		boolean renderAdView(Ad adInfo) {
			return mInnerView.renderAdView(adInfo);
		}
		
		@Override
		protected void onAttachedToWindow() {
			mIsAttached = true;
			AdLogUtils.i(getClass().getSimpleName() + "onAttachedToWindow");
			super.onAttachedToWindow();
		}
		
		@Override
		@SuppressLint("DefaultLocale") 
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Drops this ad's request id, closes with type 3, removes the controller's pending
			// display task and clears mAdView so getAdView builds a new view.
			AdLogUtils.i("AbsAdNormal.this.hashCode" + "    :    " + AbsAdNormal.super.hashCode());
			//移除请求广告的Id
			sRequestAdIds.remove(AbsAdNormal.super.hashCode());
			mIsAttached = false;
			closeAdView(3);
			((AdController)mAdController).removeDisplayAdRunnable();
			mAdView = null;
		}
		
		/**
		 * Returns true only if the ad is not dismissed, is ready and the inner view shows; an
		 * exception gives false.
		 */
		boolean showAdView() {
			try {
				if (!mIsAdViewDismissed && mIsAdReady) {
					if (mInnerView.showView()) {
						startAnimation(DrawableUtils.getDisplayAnim());
						AdLogUtils.i(getClass().getSimpleName() + "VISIBLE");
						onAdViewShow();
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Allows closing only when the button is set visible; postInvalidate redraws from any
		 * thread so the close button appears.
		 */
		private void showCloseBtn() {
			if (mIsCloseBtnVisible) {
				mCanClose = true;
				mInnerView.getView().postInvalidate();
			}
		}
		
		@Override
		public void onClick(View v) {
			// Fast double clicks are dropped. Otherwise the listener gets the interaction type,
			// the controller handles the click, and the ad closes with type 5 under a monkey test
			// or when close-on-click is set.
			if (UIUtils.isFastDoubleClick()) {
				return;
			}
			if (mAdListener != null) {
				int clickType = mAdInfo.mInteractionType;
				mAdListener.onClickAd(clickType);
			}
			mAdController.clickAd(mAdInfo, mClickChangeListener);
			if ((Config.isMonkeyTest() || this.mAdCanCloseAble)) {
				closeAdView(5);
			}
		}
		

		public abstract int[] getViewSize();

		/**
		 * Scales against a 640-px reference width; for example, width 1080 and value 16 give 27.
		 */
		protected int getSmartSize(int dpValue) {
			return (int) ((mScreenSizes[0] / 640d) * dpValue);
		}
		
		public void setCloseBtnVisible(boolean visible) {
			mIsCloseBtnVisible = visible;
		}
		void setCloseWhenAdClicked(boolean closeWhenAdClicked) {
			mAdCanCloseAble = closeWhenAdClicked;
		}
		
	}

}
