/*
 * Base for the paged online list adapters: it holds the shared context, a Handler, the typeface
 * and slide sizes, and declares the callbacks used to refresh a list footer, report search clicks
 * and hints, and report button state. Each delayed task is posted on mHandler only after the same
 * task is removed, so repeated calls within the delay collapse into one run, and
 * quitHandlerMessage cancels all three. requestNetList turns a network token into mHasNetWork and
 * may schedule the 3G/WiFi alert broadcast. Subclasses supply paging state through the abstract
 * getters and start loading through initialAdapter and loadTrackList.
 */
package com.android.music.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.music.GnMusicApp;
import com.android.music.R;

import java.util.HashSet;

public abstract class ScrollAdapter extends BaseExpandableListAdapter {
	
    public interface RefreshListViewFoot {
    	void notifyChange();
    }
    
    public interface SearchListener {
    	void onSearchListenerClick(String arg);
    	void onSearchHintChange(int type);
    }
    
    public interface RefreshByButton {
    	void buttonState(int state);
    }
    
    protected Context mContext;
    /**
     * Bound to the looper of the thread that builds the adapter; every delayed task below runs
     * there.
     */
    protected Handler mHandler = new Handler();
    protected Typeface mTypeface;
    
    protected int mExpandPos;
    protected ExpandableListView mExpandableListView;
    /**
     * Static, so all adapter instances share it; setExpandableListView resets it to -1.
     */
    protected static long sPlayId = -1;
    protected RefreshByButton mRefreshByButton;
    
    /**
     * Visible range set by notifyAdapterPos; isPosVisiable checks it with both ends included.
     */
    protected int mFirstViewPos, mLastViewPos;
    
    protected int mListHeader_height;
    
    protected boolean mLoading = false;
    /**
     * True until requestNetList receives token 102; subclasses read it to choose their failure
     * hint.
     */
    protected boolean mHasNetWork = true;
    protected HashSet<String> mLostPicIndex = new HashSet<String>();
    protected HashSet<String> mRealLostPicIndex = new HashSet<String>();
    
    protected int mSlideWidth;
    protected int mChildSlideHeight;
    
    /**
     * Runs getLostPic, which is empty here, so loadPicLater only does work in subclasses that
     * override it.
     */
    private Runnable mGetPicRunnable = new Runnable() {
        public void run() {
            getLostPic();
        }
    };
    
    /**
     * When load adapter external data complete,
     * we can use delayNotify to update the view
     */
    protected Runnable mDelayUpdateRunnable = new Runnable() {
    	public void run() {
    		notifyDataSetChanged();
    	}
    };
    
    /**
     * Broadcasts the 3G/WiFi alert action with this app's package name as "appname".
     */
    private Runnable mRequestNetListRunnable = new Runnable() {
        public void run() {
            Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
            intent.putExtra("appname", mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    };

    public ScrollAdapter(Context ctx) {
        mContext = ctx;
        // Read once here: mSlideWidth drives setCoverSlideAnim and mChildSlideHeight drives
        // setChildSlideAnim.
        mSlideWidth = mContext.getResources().getDimensionPixelSize(R.dimen.cover_slide_width); 
        mChildSlideHeight = mContext.getResources().getDimensionPixelSize(R.dimen.normal_height);
        
        // The application context must be a GnMusicApp, or this cast fails.
        mTypeface = ((GnMusicApp)mContext.getApplicationContext()).getRobotoTypeface();
    }

    public void setAnimationToTarget(View target) {}
    
    public void getLostPic() {}
    
    public int getExpandPos() {
    	return mExpandPos;
    }
    
    public void setExpandableListView(ExpandableListView expandableListView) {
    	sPlayId = -1;
    	mExpandableListView = expandableListView;
    }
    
    public void loadPicLater() {
        // Removing first debounces: several calls within one second give a single getLostPic run,
        // one second after the last call.
        mHandler.removeCallbacks(mGetPicRunnable);
        mHandler.postDelayed(mGetPicRunnable, 1000);
    }
    
    /**
     * Delay notify the UI thread update UI 
     */
    public void delayNotify() {
    	// Same debounce as loadPicLater for the notify task; the int overload takes its delay in
    	// milliseconds.
    	mHandler.removeCallbacks(mDelayUpdateRunnable);
        mHandler.postDelayed(mDelayUpdateRunnable, 1000);
    }
    
    public void delayNotify(int delay) {
    	mHandler.removeCallbacks(mDelayUpdateRunnable);
        mHandler.postDelayed(mDelayUpdateRunnable, delay);
    }
    
    protected void requestNetList(int token) {
        // Other tokens leave mHasNetWork unchanged, and a second 102 within a second replaces the
        // pending alert instead of adding another.
        switch (token) {
        // network available
        case 101:
            mHasNetWork = true;
            break;
        // no network: ask for the 3G/WiFi alert
        case 102:
            mHasNetWork = false;
            mHandler.removeCallbacks(mRequestNetListRunnable);
            mHandler.postDelayed(mRequestNetListRunnable, 1000);
            break;
        default:
        	break;
        }
    }

    protected boolean isPosVisiable(int pos) {
    	return pos <= mLastViewPos && pos >= mFirstViewPos;
    }

    public void notifyAdapterPos(int firstVisiable, int lastVisiable) {
        mFirstViewPos = firstVisiable;
        mLastViewPos = lastVisiable;
    }

    public void setCoverSlideAnim(final View target) {

        // The fraction runs from 0 to 1 over 200 ms and scales mSlideWidth, so with a 200 px width
        // the view is shifted 100 px at 0.5 and 200 px at the end.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(200);
        
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float v = (Float)animator.getAnimatedValue();
                target.setTranslationX(mSlideWidth * v);
            }
            
        });
        va.start();
    }

    public void setChildSlideAnim(View target) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        // The view fades in while sliding from one row height above into place, over 250 ms.
        ObjectAnimator translatAnim = ObjectAnimator.ofFloat(target, "translationY", -mChildSlideHeight, 0);
        set.play(alphaAnim).with(translatAnim);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(250);
        set.start();
    }
    
    public void quitHandlerMessage(){
    	// Cancels every task this class posts on mHandler, so none of them runs after this call.
    	mHandler.removeCallbacks(mGetPicRunnable);
    	mHandler.removeCallbacks(mDelayUpdateRunnable);
    	mHandler.removeCallbacks(mRequestNetListRunnable);
    }
    
    // Abstract methods to be overriden
    public abstract boolean getNeedAutoRefresh();
    
    public abstract boolean getNoNeedRequestList();
    
    public abstract boolean getPagePlusEnable();
    
    public abstract void loadTrackList();
    
    public abstract void initialAdapter();
    
    public abstract void setRefreshListener(RefreshListViewFoot refresh);
}
