/*
 * Shows an interstitial ad inside an AlertDialog centred on the calling Activity. The constructor
 * builds a dialog that the user cannot cancel, and any dismissal reports close type 2 through
 * closeAdView. After loadAd, showAd on thread id 1 asks the ad view to show and queues
 * checkViewShowed on MultipleExecutor. The onAdViewShow hook puts the InsertAdView into the
 * dialog, sized by getViewSize, and only then lets the dialog be cancelled. onAdClose dismisses
 * the dialog and detaches the view. Calling showAd before a load reports onAdError with code -5.
 */
package com.obtatec.ad.sspsdk.normalAd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sspsdk.listener.InsertAdListener;

public class InsertAd extends AbsAdNormal {
	private AlertDialog mAdDialog;

    public InsertAd(Activity activity , String adslotId) {
        super(activity , adslotId);
        mAdType = ConstantPool.AdType.INSERT;

        mAdDialog = new AlertDialog.Builder(activity).create();

        // 强制用户交互
        mAdDialog.setCancelable(false);
        // Every dismissal goes through this listener and reports close type 2. That includes the
        // back key once the dialog is cancelable, and the dismiss() call in onAdClose.
        mAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog){
                AdLogUtils.i("InsertAd adDialog onDismiss ");
                closeAdView(2);
            }
        });
    }

    @Override
    protected AbsAdView creatAdView(Context context) {
        return new InsertAdView(context);
    }

    @Override
    protected void onAdViewShow() {
    	// The dialog is only shown for a live Activity context, because showing a dialog on a
    	// finishing Activity's window can throw. super.onAdViewShow still runs in every case.
    	if (getContext() != null && getContext() instanceof Activity && !((Activity)getContext()).isFinishing()) {
    		 // show() comes before setContentView because AlertDialog installs its own layout when
    		 // it is first created on show. Setting the content afterwards replaces that layout
    		 // with the ad view.
    		 mAdDialog.show();
             // The ad view gets its fixed computed size, not the full dialog size. For example, on
             // a 1080 px wide screen the size is 972 x 729.
             FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getAdView().getViewSize()[0],
            		 						getAdView().getViewSize()[1]);
             layoutParams.gravity = Gravity.CENTER;
             mAdDialog.setContentView(getAdView() , layoutParams);

             // the dialog may be cancelled once the ad is shown
             mAdDialog.setCancelable(true);
    	}
    	super.onAdViewShow();
    }

    @Override
    protected void onAdClose(int closeType) {
        // Any exception from dismissing or detaching is swallowed, so onAdClose never throws to
        // its caller.
        try {
            // The isShowing check skips dismiss when the dialog was never shown or is already
            // gone. For example, this happens when onAdViewShow found a finishing Activity.
            if (mAdDialog != null && mAdDialog.isShowing()) {
            	AdLogUtils.i("InsertAd  onAdClose  adDialog.dismiss()");
                mAdDialog.dismiss();
            }
            AdLogUtils.i("InsertAd  onAdClose  removeSelf");
            removeAdViewFromParent();
        } catch (Exception e) {
        }

    }

    // ************************************ public api ***********************************************************

    public void setInsertAdListener(InsertAdListener insertAdListener) {
        mAdListener = insertAdListener;
    }

    /**
     * show card on screen, call this method,it will involke onAdViewShow() callback.
     * if loadAd() was not called before calling this method,
     * onAdError() callback will be involed with errorCode -5
     * @see com.obtatec.ad.sspsdk.listener.InsertAdListener
     * @see #loadAd()
     */
    public void showAd() {
        // Showing only goes ahead when the current thread id equals 1, which this code takes as
        // the UI thread. Other threads get only a log line, and no listener callback.
        if(Thread.currentThread().getId() == 1)  // 1 : UI thread id
        {
            if (mIsAdReady) {
                mIsAdViewDismissed = false;

                // mIsAdShowing records whatever showAdView reports, not whether the dialog
                // actually appeared.
                mIsAdShowing = getAdView().showAdView();
                // 检测广告是否显示
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        checkViewShowed();
                    }
                };

                // The visibility check runs on MultipleExecutor, off the calling thread.
                MultipleExecutor.executeTask(runnable);

                // The ready flag is consumed, so a second showAd without a new loadAd takes the -5
                // error path.
                mIsAdReady = false;
            } else {
                if (mAdListener != null) {
                    mAdListener.onAdError("请先调用InsertAd.loadAd()" , -5);
                }
            }
        } else {
            Log.e("gionee_ad" , "PLZ call InsertAd.showAd() in UIthread");
        }

    }
    
    public void clearAd()
    {
        // Only a loaded, unshown ad is cleared. It is detached and its entry, keyed by
        // super.hashCode(), is dropped from the shared static AbsAd.sRequestAdIds.
        if(isAdReady()) 
        {
            removeAdViewFromParent();
            AbsAd.sRequestAdIds.remove(super.hashCode());
        }
    }

    @Override
    public void loadAd() {
                            
       super.loadAd();
    }
    
    /**
     * 
     * InsertAdView is the real ad view shown in the insert ad dialog, this view can be get by {@link #getAdView()}
     *
     */
    final class InsertAdView extends AbsAdView {

        private static final double SCAL_WIDTH = 0.9;
        private static final double SCAL_HEIGHT = 0.75;

        public InsertAdView(Context context) {
            super(context);
        }

        @Override
        public int[] getViewSize() {
        	// Width is 90% of the screen width and height is 75% of that width. For example, 1080
        	// gives (int)972.0 = 972 and (int)729.0 = 729. Each cast truncates.
        	int w = (int)(SCAL_WIDTH * mScreenSizes[0]);
            return new int[] {w , (int)(w * SCAL_HEIGHT)};
        }

        /**
         * Draws the ad label in the top-left corner, a close button and the logo at scale 1.3 with
         * offset 0. Every size and padding passes through getSmartSize.
         */
        @Override
        protected void drawView(Canvas canvas) {
        	// draw text
        	drawtext(canvas , getSmartSize(18) , AD_TEXT , getSmartSize(8) , 
        			getSmartSize(8) , getSmartSize(8) , getSmartSize(8) , Gravity.LEFT | Gravity.TOP);
        	// draw close btn
        	drawCloseView(canvas , getSmartSize(36) , null , getSmartSize(12) , getSmartSize(12) , 
        					getSmartSize(12) , getSmartSize(12));
        	// draw logo
            drawLogo(canvas , 1.3f ,  0);
        }

    }
}
