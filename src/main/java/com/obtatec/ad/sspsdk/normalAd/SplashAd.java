/*
 * Runs a full-screen splash ad over the Activity's content, then closes it and moves on to a
 * target activity. The constructor records the request time, registers a Home-key receiver and, on
 * API 14 and above, a lifecycle observer, and posts a timeout close (3000 ms by default). Once the
 * view shows, the timeout is replaced either by a per-second countdown or by one close after
 * mShowAdTimes seconds. Opening a web page or option dialog from a click pauses both timers, and
 * closing it resumes. onAdClose either only detaches the view or starts the target with the chosen
 * animations and finishes this Activity. If Home was pressed and the Activity is stopped,
 * navigation waits until onRestart. mIsAdClosed keeps closing to one pass.
 */
package com.obtatec.ad.sspsdk.normalAd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.common.activityobserver.ActivityLifecycleObserver;
import com.obtatec.ad.sdkbase.common.activityobserver.ActivityLifecycleObserverApiNew;
import com.obtatec.ad.sdkbase.common.listeners.ActivityStatusListener;
import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.adproxy.AdController;
import com.obtatec.ad.sdkbase.core.reporterro.EroMsg;

/**
 * <p>
 * 闪屏广告
 * </p>
 */
@SuppressLint("NewApi")
public class SplashAd extends AbsAdNormal implements ClickAdStateChangListener, ActivityStatusListener {


	/**
	 * When false, closing only detaches the view and never opens the target.
	 */
	private boolean mIsJumpTargetWhenFail = true;
	/**
	 * Delay for the timeout close posted in the constructor. setAutoCloseTime clamps it to 0–3000
	 * ms.
	 */
	private long mAutoCloseTime = 3000;
	/**
	 * Set once the ad is detached or the target started. Later onAdClose calls then only
	 * unregister the receiver.
	 */
	private boolean mIsAdClosed;
	private boolean mIsShowCountDown;
	/**
	 * One shared instance. setCloseType changes the type used by whichever post of it runs next.
	 */
	private AdCloseTask mCloseAdTask = new AdCloseTask();
	private DownCountTask mDownCountTask = new DownCountTask();

	private int mEnterAnimation = android.R.anim.fade_in;
	private int mExitAnimation = android.R.anim.fade_out;
	
	private ActivityLifecycleObserver mActivityLifecycleObserver;
	/**
	 * Stays 0 in fullscreen windows. Otherwise it pushes the label, close button and logo below
	 * the status bar.
	 */
	private int mStatusBarHeight = 0;
	private long mRequestStartTime;
	private HomeWatcherReceiver mHomeKeyReceiver = new HomeWatcherReceiver();
	
	private final static int DEFAULT_AUTO_CLOSE_TIME = 3000;

	public SplashAd(Activity activity, Class targetClass, String adslotId) {
		super(activity, adslotId);
		mAdType = ConstantPool.AdType.SPLASH;
        if(targetClass != null) {
            // The component class of this intent is compared with the current Activity in
            // onAdClose.
            mTargetIntent = new Intent(UIUtils.getApplicationContext(getContext()),  targetClass);
        }
        mClickChangeListener = this;

        initStatusBarHeight(activity);
        // The observer exists only on API 14 and above. onAdClose tests the API level before
        // reading it.
        if(isOverIceCreamSandwich()){
        	mActivityLifecycleObserver = new ActivityLifecycleObserverApiNew(activity,this);
        }
        registerHomeKeyReceiver(activity);
        // Start time for getDelayTime. The timeout close posted next runs with closeType 0, its
        // default.
        mRequestStartTime = System.currentTimeMillis();

        // 超时后自动关闭广告
        UIUtils.postDelayed(mCloseAdTask, mAutoCloseTime);
    }

	private boolean isOverIceCreamSandwich(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	private void initStatusBarHeight(Activity activity) {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// In fullscreen windows there is no status bar to avoid, so the height keeps its value of
		// 0.
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
		} else {
			// Reads the platform's status_bar_height dimension. An id of 0 means it was not found,
			// and the height stays 0.
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				mStatusBarHeight = activity.getResources().getDimensionPixelSize(id);
			}
		}
	}

    /**
     * 设置是否在显示失败时，跳转入主页面
     * 
     * @param isIn
     */
    public void setIsJumpTargetWhenFail(boolean isIn) {
        mIsJumpTargetWhenFail = isIn;
    }

    /**
     * 设置广告最长显示时间
     * 
     * @param time
     *            毫秒
     */
    public void setAutoCloseTime(long time) {
        if (time < 0) {
            time = 0;
        }
        // Values are clamped into 0–3000 ms. For example, -10 becomes 0, 1500 stays 1500 and 5000
        // becomes 3000.
        mAutoCloseTime = time <= DEFAULT_AUTO_CLOSE_TIME ? time : DEFAULT_AUTO_CLOSE_TIME;

        // Cancelling the constructor's pending close and posting again makes the timeout count
        // from this call, not from construction.
        UIUtils.removeCallbacks(mCloseAdTask);
        UIUtils.postDelayed(mCloseAdTask, mAutoCloseTime);

        AdLogUtils.i("setAutoCloseTime " + mAutoCloseTime + ", " + System.currentTimeMillis());
    }

    /**
     * 是否显示倒计时
     * 
     * @param isShowcCountDown
     */
    public void showCountDown(boolean isShowcCountDown) {
        mIsShowCountDown = isShowcCountDown;
    }
    
    /**
     * set Animation
     * 
     * @param enterAnim
     * @param exitAnim
     */
    public void setCATransition(int enterAnim, int exitAnim) {
        mEnterAnimation = enterAnim;
        mExitAnimation = exitAnim;
    }


    @Override
    public void onStart() {
    	AdLogUtils.i("gionee_adsplash onStart:" + EroMsg.formatDate(System.currentTimeMillis()));
    }

   
    /**
     * Cancels the timeout so it cannot also close the ad, then reports the error through the base
     * class after getDelayTime.
     */
    @Override
    public void onAdError(final String errorMsg, final int errorCode , final boolean isSyncRequest) {
        // 取消自动关闭任务，延迟回调错误
    	UIUtils.removeCallbacks(mCloseAdTask);
    	Runnable runnable = new Runnable() {
    		public void run() {
    			SplashAd.super.onAdError(errorMsg , errorCode , isSyncRequest);
    		};
    	};
    	// For example, an error 30 ms after construction is delivered 200 ms later. One at 400 ms
    	// is posted with 0 delay.
    	UIUtils.postDelayed(runnable, getDelayTime());
        
    }

    @Override
    protected void onAdViewShow() { 
        // Once closed, nothing is attached or rescheduled, and only the base callback runs.
        if(!mIsAdClosed) {
            SplashAdView adView = getAdView();
            // Attaches full-screen to android.R.id.content, but only if the view has no parent
            // yet, so a repeat call adds nothing.
            if(adView.getParent() == null && getContext() != null && getContext() instanceof Activity) {
                ViewGroup contenView = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
                contenView.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            
            // The view is visible now, so the construction timeout is replaced by the display
            // timer.
            UIUtils.removeCallbacks(mCloseAdTask);
            
            // With a countdown, the first tick comes after 1500 ms. Without one, the ad closes
            // after mShowAdTimes seconds; for example, 5 gives 5000 ms.
            if(mIsShowCountDown) {
                UIUtils.postDelayed(mDownCountTask, (long)1500);
            } else {
            	UIUtils.postDelayed(mCloseAdTask.setCloseType(0), mShowAdTimes*1000);
            }
        }
        super.onAdViewShow();
    }
    
    @Override
    public void onClickAdStateChang(int clickAdState) {
        // While a web page or option dialog from a click is open, both timers stop so the ad is
        // not closed underneath the user. When that ends, the ad closes with type 0 after 500 ms.
        switch (clickAdState) {
        case STATE_WEB_OPEN:
        case STATE_OPTION_DIALOG_OPEN:
            UIUtils.removeCallbacks(mCloseAdTask);
            UIUtils.removeCallbacks(mDownCountTask);
            break;
        case STATE_WEB_CLOASE:
        case STATE_OPTION_DIALOG_CANCLE:
        case STATE_OPTION_DIALOG_CONFIRM:
            UIUtils.removeCallbacks(mCloseAdTask);
            UIUtils.postDelayed(mCloseAdTask.setCloseType(0) , 500);
        default:
            break;
        }
    }
    
	@Override
    protected void onAdClose(int closeType) {
		Context context = getContext();
        // The receiver is unregistered on every call. Repeat unregistration errors are caught
        // inside.
        unregisterHomeKeyReceiver(context);
        // When mIsJumpTargetWhenFail is false, this method only removes the view. When the ad
        // is already closed, it only unregisters the Home receiver.
        if(mIsJumpTargetWhenFail && !mIsAdClosed ) {
            if (mTargetIntent != null && context != null && context instanceof Activity) {
                Activity activity = (Activity) context;
                // Close type 3, or already being in the target Activity, only detaches the view
                // instead of navigating. The intent was built from a class, so getComponent is
                // set.
                if (closeType == 3 ||
                		TextUtils.equals(activity.getClass().getName(),
                		mTargetIntent.getComponent().getClassName())) {
                    removeAdViewFromParent();
                    mIsAdClosed = true;
                } else {
                	
                	// If Home was pressed and the observer saw onStop, navigation is deferred: the
                	// state is marked NEED_RESTART_MAINACTIVITY and mIsAdClosed stays false, so
                	// onRestart performs the jump on return.
                	if (mHomeKeyReceiver.mIsPressHomeKey && isOverIceCreamSandwich()
                			&& mActivityLifecycleObserver.mEWindowState == ActivityLifecycleObserver.EWindowState.ON_STOP) {
                		//等待home键回来，广告页已经被onStop了
                		mActivityLifecycleObserver.mEWindowState = ActivityLifecycleObserver.EWindowState.NEED_RESTART_MAINACTIVITY;
                	} else {
                		gotoTargetActivity(context);
                	}
                }

            } else {
                // With no target intent or no Activity context, there is nowhere to go, so the ad
                // just closes.
                removeAdViewFromParent();
                mIsAdClosed = true;
            }
        } else if (!mIsAdClosed) {
            removeAdViewFromParent();
            mIsAdClosed = true;
        }
    }
    
    /**
     * Shared navigation step for onAdClose and onRestart. It starts the target and finishes the
     * splash Activity.
     */
    private void gotoTargetActivity(Context context) {
    	try {
    		if(mTargetIntent!=null && context!=null && context instanceof Activity) {
    			AdLogUtils.i("gionee_adslpash finish and goto targitActivity time:" + EroMsg.formatDate(System.currentTimeMillis()));
    			Activity activity = (Activity)context;
    			// The target starts with mEnterAnimation and mExitAnimation. Resetting the Home
    			// flag makes the next close navigate directly. If an exception occurs, mIsAdClosed
    			// stays false.
    			ActivityOptions actOptions = ActivityOptions.makeCustomAnimation(context, mEnterAnimation, mExitAnimation);
    			activity.startActivity(mTargetIntent,actOptions.toBundle());
    			activity.finish();
                mIsAdClosed = true;
                mHomeKeyReceiver.mIsPressHomeKey = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 请求开始后50毫秒之内返回200ms，否则返回0
     * @return
     */
    private long getDelayTime() {
    	// For example, 30 ms elapsed returns 200, and 80 ms elapsed returns 0.
    	return System.currentTimeMillis() - mRequestStartTime < 50 ? 200 : 0;
	}

	/**
	 * Runs the base closeAdView with the last type set, then cancels any pending countdown tick so
	 * it cannot fire after the close.
	 */
	private class AdCloseTask implements Runnable {
        private int closeType;
        public Runnable setCloseType(int type){
            closeType = type;
        	return this;
        }
        public void run() {
        	AdLogUtils.i("gionee_adsplash close:" + EroMsg.formatDate(System.currentTimeMillis()));
            SplashAd.super.closeAdView(closeType);
            UIUtils.removeCallbacks(mDownCountTask);
        }
    }
    
    private class DownCountTask implements Runnable {
        /**
         * Captures mShowAdTimes when the task is created with this SplashAd. It is used to restore
         * the count after the countdown reaches zero.
         */
        long timeCache = mShowAdTimes;

        public void run() {
            if (!mIsAdViewDismissed) {
                // Decrements once per tick. For example, starting at 3 the ticks at 1500, 2500 and
                // 3500 ms give 2, 1 and 0. At 0 the ad closes unless it was clicked; a click ends
                // the countdown without closing.
                if (--mShowAdTimes <= 0) {
                	if(!((AdController)mAdController).isHasClick()) {
                		mCloseAdTask.setCloseType(0);
                		mCloseAdTask.run(); // 直接运行
                		mShowAdTimes = timeCache;
                    }
                } else {
                	// Redraws so the close label shows the new count, then schedules the next tick
                	// one second later.
                	getAdView().mInnerView.getView().invalidate();
                	UIUtils.postDelayed(this, 1000);
                }
            }
        }
    }


    // *********************************** abstract methods *******************************************************
    @Override
    protected AbsAdView creatAdView(Context context) {
        return new SplashAdView(context);
    }

    // ************************************ public api *************************************************************

    @Override
    public SplashAdView getAdView() {
        // The cast holds because creatAdView always builds a SplashAdView.
        return (SplashAdView) super.getAdView();
    }
    
    public final class SplashAdView extends AbsAdView {

        public SplashAdView(Context context) {
            super(context);
            mScreenSizes = UIUtils.getScreenSize(false);
        }

        @Override
        public int[] getViewSize() {
            return new int[] {mScreenSizes[0] , mScreenSizes[1]};
        }
        
        @Override
        protected void drawView(Canvas canvas) {
            // Top padding adds the status bar height, so the text and close button clear it.
            int normalPadding = getSmartSize(16);
            int descriptionPaddingTop = normalPadding + mStatusBarHeight;
            // draw text
            drawtext(canvas , getSmartSize(18) , AD_TEXT ,getSmartSize(24) , 
                    getSmartSize(24) , getSmartSize(24) , descriptionPaddingTop  , Gravity.LEFT | Gravity.TOP);
            // draw close btn
            if(mShowAdTimes<=mShowAdCloseTimes) {
                // The close button appears only once the remaining seconds drop to
                // mShowAdCloseTimes or below. It shows the count only when the countdown is
                // enabled.
                drawCloseView(canvas , getSmartSize(24) , 
                        CLOSE_TEXT+" "+(mIsShowCountDown?mShowAdTimes:""),
                        getSmartSize(10) , getSmartSize(28) , 
                        descriptionPaddingTop , getSmartSize(10));
            }

            // The logo is offset by the status bar height.
            drawLogo(canvas , 1.5f,  mStatusBarHeight );
        }
    }

    @Override
    public void onRestart() {
    	// Performs the jump deferred by onAdClose, then cancels both timers so no close fires on
    	// top of it.
    	gotoTargetActivity(getContext());
    	UIUtils.removeCallbacks(mCloseAdTask);
        UIUtils.removeCallbacks(mDownCountTask);
    }
    
    /**
     * Unregistering first prevents a double registration. The exception thrown when the receiver
     * was not yet registered is caught and printed.
     */
    private void registerHomeKeyReceiver(Context context) {
    	//安全考虑
    	if (context != null) {
    		try {
    			context.unregisterReceiver(mHomeKeyReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }
    
    private void unregisterHomeKeyReceiver(Context context) {
    	try {
    		if(context != null && mHomeKeyReceiver != null){
    			context.unregisterReceiver(mHomeKeyReceiver);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sets mIsPressHomeKey when a system-dialog-close broadcast gives the "homekey" reason.
     * onAdClose reads the flag and gotoTargetActivity clears it.
     */
    private class HomeWatcherReceiver extends BroadcastReceiver {
	    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	    public boolean mIsPressHomeKey = false;
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
	            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
	            	mIsPressHomeKey = true;
	            }
	        }
	    }
    }
}
