/*
 * Holds, in one process-wide instance, the views and sizes that the text chain banner needs, and
 * animates them. TextChainLayout supplies the separator and head-view increment heights when it is
 * constructed, then registers itself as the operation zone with its full height and collapses it
 * to zero; the adapter, head view and separator view come in through their setters.
 * openOperationZone and closeOperationZone only change the state and the auto-rolling flag and
 * refresh the adapter. The WithHeadView methods run three 400 ms height animations together.
 * TextChainLayout checks the auto-rolling flag on every tick to keep or stop its rotating titles.
 */
package com.android.music.textchain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.adapters.OnlineAdapter;
import com.android.music.utils.OnlineUtil;

/**
 * Singleton Pattern,helper
 */
public class TextChainHelper {
		
	/**
	 * Banner states kept in mTextChainState; this class itself sets only OPEN and CLOSE, and
	 * TextChainLayout sets NONE when it detaches.
	 */
	public static final int TEXT_CHAIN_NONE = 0;
	public static final int TEXT_CHAIN_OPEN = 1;
	public static final int TEXT_CHAIN_CLOSE = 2;
	public static final int TEXT_CHAIN_EXIST = 3;

    /**
     * Full pixel height the operation zone grows to, read by TextChainLayout from
     * text_chain_height.
     */
    private int mOperationZoneHeight;
    /**
     * Pixels added to the head view's current height on open and taken away on close.
     */
    private int mHeadViewIncreamentHeight;

    private View mHeadView;
    private View mSeperate;
    private View mOperationZone;
    private OnlineAdapter mAdapter;

    /**
     * While true, TextChainLayout keeps re-posting its rolling runnable; clearing it stops the
     * rotation at the next tick.
     */
    private boolean mIsNeedAutoRolling;

    private int mTextChainState;
    /**
     * Full height of the separator; the animators shrink it to 1 pixel while the zone is open and
     * bring it back on close.
     */
    private int mSeperateHeight;
    
    private TextChainHelper(){
    	
    }
    public static TextChainHelper getInstance(){
    	return sInstance;
    }
    /**
     * Created eagerly during class initialization, so getInstance never returns null even though
     * the field is declared after it.
     */
    private static final TextChainHelper sInstance = new TextChainHelper();
    
    public void setHeadViewIncreamentHeight(int height){
    	mHeadViewIncreamentHeight = height;
    }
    
    public void setSeperateHeight(int seperateHeight){
    	this.mSeperateHeight = seperateHeight;
    }
    public void setSeperate(View seperate){
    	mSeperate = seperate;
    }

    public void setAdapter(OnlineAdapter adapter){
    	mAdapter = adapter;
    }
    /**
     * Requires setAdapter to have been called first; the open and close methods check for null
     * before calling this.
     */
    private void notifyDataSetChanged(){
    	mAdapter.notifyDataSetChanged();
    }
    public void setHeadView(View headView){
    	mHeadView = headView;
    }
    public View getHeadView(){
    	return mHeadView;
    }
    public void setOperationZoneHeight(int height){
    	mOperationZoneHeight = height;
    }
    public int getOperationZoneHeight(){
    	return mOperationZoneHeight;
    }

    public void setOperationZone(View operationZone){
    	mOperationZone = operationZone;
    }
    public View getOperationZone(){
    	return mOperationZone;
    }

    public void setIsNeedAutoRolling(boolean isNeedAutoRolling){
    	this.mIsNeedAutoRolling = isNeedAutoRolling;
    }
    public boolean getIsNeedAutoRolling(){
    	return mIsNeedAutoRolling;
    }
    public int getTextChainState(){
    	return mTextChainState;
    }
    public void setTextChainState(int textChainState){
    	mTextChainState = textChainState;
    }
    
    /**
     * set height to zero,during in @TextChainLayout onFinishInflater()
     */
    public void setOperationZoneHeightToZero(){
    	// Requires setOperationZone and a view that already has layout params; passing the params
    	// back through setLayoutParams lets the view register the new height.
    	mOperationZone.getLayoutParams().height = 0;
    	mOperationZone.setLayoutParams(mOperationZone.getLayoutParams());
    	mOperationZone.requestLayout();
    }
    
    public boolean openOperationZone(){
    	// Returns false and leaves the state and the flag unchanged when no adapter has been set;
    	// TextChainLayout logs this and does not start the rolling text.
    	boolean isOpenSuccess = false;
    	if (mAdapter == null){
    		isOpenSuccess = false;
    	}else{
    		isOpenSuccess = true;
    		setTextChainState(TEXT_CHAIN_OPEN);
    		setIsNeedAutoRolling(true);
    		notifyDataSetChanged();
    	}
    	return isOpenSuccess;
    }
    
    public boolean closeOperationZone(){
    	boolean isCloseSuccess = false;
    	if (mAdapter == null){
    		isCloseSuccess = false;
    	}else{
    		isCloseSuccess = true;
        	setTextChainState(TEXT_CHAIN_CLOSE);
    		// Clearing the flag is what stops TextChainLayout's rolling loop.
    		setIsNeedAutoRolling(false);
    		notifyDataSetChanged();
    	}
    	return isCloseSuccess;
    }
    
    /**
     * All operation zone animation are absoluteness layout height, not change others view height & location
     */
    
    
    /**
     * get operation zone animation
     * @return
     */
    private ValueAnimator getIncreaseOperationZoneAnimator(){
    	// Grows the zone from 0 to its full height; each frame writes the value into the layout
    	// params and requests layout, so only this view's height changes.
    	ValueAnimator increaseOperationZoneAnimator = ValueAnimator.ofInt(0,mOperationZoneHeight);
    	increaseOperationZoneAnimator.setInterpolator(new AccelerateInterpolator());
    	increaseOperationZoneAnimator.setDuration(400L);
    	increaseOperationZoneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOperationZone.getLayoutParams().height = (Integer)animation.getAnimatedValue();
				mOperationZone.setLayoutParams(mOperationZone.getLayoutParams());
				mOperationZone.requestLayout();
			}
		});
    	// Made visible as soon as the animator is built, before it starts, so a zone left GONE by
    	// an earlier close shows again from its first frame.
    	mOperationZone.setVisibility(View.VISIBLE);
    	return increaseOperationZoneAnimator;
    }
    
    /**
     * get decrease seperator animator, absoluteness layout height
     * @return
     */
    private ValueAnimator getDecreaseSeperateAnimator(){
    	// Shrinks the separator to 1 pixel, not 0, and the increase animator starts from that same
    	// 1. Example: a 12-pixel separator animates from 12 to 1 over 400 ms.
    	ValueAnimator decreaseSeperateAnimator = ValueAnimator.ofInt(mSeperateHeight,1);
    	decreaseSeperateAnimator.setDuration(400L);
		decreaseSeperateAnimator.setInterpolator(new AccelerateInterpolator());
		decreaseSeperateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int endHeight = (Integer)animation.getAnimatedValue();
				mSeperate.getLayoutParams().height = endHeight;
				mSeperate.setLayoutParams(mSeperate.getLayoutParams());
				mSeperate.requestLayout();
			}
		});
		return decreaseSeperateAnimator;
    }
    
    /**
     * get operation zone decrease animator, absoluteness layout
     * @return
     */
    private ValueAnimator getDecreaseOperationZoneAnimator(){
    	// Always starts from the full height, whatever height the zone has when the close begins.
    	ValueAnimator decreaseOperationZoneAnimator = ValueAnimator.ofInt(mOperationZoneHeight,0);
    	decreaseOperationZoneAnimator.setInterpolator(new AccelerateInterpolator());
    	decreaseOperationZoneAnimator.setDuration(400L);
    	decreaseOperationZoneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOperationZone.getLayoutParams().height = (Integer)animation.getAnimatedValue();
				mOperationZone.setLayoutParams(mOperationZone.getLayoutParams());
				mOperationZone.requestLayout();
			}
		});
    	decreaseOperationZoneAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding the zone after the collapse keeps it out of layout once its height
				// reaches 0.
				mOperationZone.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	return decreaseOperationZoneAnimator;
    }
    
    /**
     * get Increase seperator animator, absoluteness layout height
     * @return
     */
    private ValueAnimator getIncreaseSeperateAnimator(){
    	ValueAnimator increaseSeperateAnimator = ValueAnimator.ofInt(1,mSeperateHeight);
    	increaseSeperateAnimator.setDuration(400L);
    	increaseSeperateAnimator.setInterpolator(new AccelerateInterpolator());
    	increaseSeperateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int endHeight = (Integer)animation.getAnimatedValue();
				mSeperate.getLayoutParams().height = endHeight;
				mSeperate.setLayoutParams(mSeperate.getLayoutParams());
				mSeperate.requestLayout();
			}
		});
		return increaseSeperateAnimator;
    }
    
    /**
     * get Head View increament animator, absoluteness layout height,to make head view top to surface top origin
     * @return
     */
    private ValueAnimator getIncreaseHeadViewAnimator(){
    	// The starting height is captured when the animator is built, so each frame sets start
    	// plus the animated amount instead of adding on top of the last frame. Example: start 200
    	// with increment 40 gives heights from 200 to 240.
    	final int startHeight = mHeadView.getLayoutParams().height;
    	ValueAnimator headViewAnimator = ValueAnimator.ofInt(0,mHeadViewIncreamentHeight);
    	headViewAnimator.setInterpolator(new AccelerateInterpolator());
    	headViewAnimator.setDuration(400L);
    	
    	headViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeadView.getLayoutParams().height = startHeight + (Integer)animation.getAnimatedValue();
				mHeadView.setLayoutParams(mHeadView.getLayoutParams());
				mHeadView.requestLayout();
			}
		});
    	return headViewAnimator;
    }
    
    /**
     * get Head View decrement Animator, absoluteness layout height,to make head view to origin
     * @return
     */
    private ValueAnimator getDecreaseHeadViewAnimator(){
    	// Animates from 0 up to the increment and subtracts it, so start 240 with increment 40
    	// ends at 200; this restores the height from before the open only if nothing else changed
    	// it in between.
    	final int startHeight = mHeadView.getLayoutParams().height;
    	ValueAnimator headViewAnimator = ValueAnimator.ofInt(0,mHeadViewIncreamentHeight);
    	headViewAnimator.setInterpolator(new AccelerateInterpolator());
    	headViewAnimator.setDuration(400L);
    	headViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mHeadView.getLayoutParams().height = startHeight - (Integer)animation.getAnimatedValue();
				mHeadView.setLayoutParams(mHeadView.getLayoutParams());
				mHeadView.requestLayout();
			}
		});
    	return headViewAnimator;
    }
    
    /**
     * operation zone with headView open
     */
    public void openOperationZoneWithHeadView(){
    	// All three animators play together in one AnimatorSet, so the zone, the separator and the
    	// head view change over the same 400 ms.
    	AnimatorSet totalSet = new AnimatorSet();
    	
    	ValueAnimator increaseOpZoneAnim = getIncreaseOperationZoneAnimator();
    	ValueAnimator decreaseSeperateAnim = getDecreaseSeperateAnimator();
    	ValueAnimator increaseHeadViewAnim = getIncreaseHeadViewAnimator();
    	
    	totalSet.play(increaseOpZoneAnim).with(decreaseSeperateAnim).with(increaseHeadViewAnim);
    	totalSet.start();
    }
    
    /**
     * operation zone with headview Close
     */
    public void closeOperationZoneWithHeadView(){
    	
    	// Reverses the open animation; the head view's start height is read now, so it continues
    	// from wherever the open left it.
    	AnimatorSet totalSet = new AnimatorSet();
    	
    	ValueAnimator decreaseOpZoneAnim = getDecreaseOperationZoneAnimator();
    	ValueAnimator increaseSeperateAnim = getIncreaseSeperateAnimator();
    	ValueAnimator decreaseHeadViewAnim = getDecreaseHeadViewAnimator();
    	
    	totalSet.play(decreaseOpZoneAnim).with(increaseSeperateAnim).with(decreaseHeadViewAnim);
    	totalSet.start();
    }
    
    /**
     * True when wifi is connected, or when AppConfig reports isWifiSwitchCloseAndGprsOpen and
     * GnMusicApp's traffic-alert flag is false; both checks run, and either one can set the
     * result.
     */
    public boolean isShouldToGetTextChain(Context context){
		
		boolean result = false;

		// wifi on
		if (OnlineUtil.checkWifiInfo(context)) {
			result = true;
		}
		// flow on
		if (AppConfig.getInstance().isWifiSwitchCloseAndGprsOpen()) {
			if (!GnMusicApp.getInstance().getPopTrafficAlertWindowFlag()) {
				result = true;
			}
		}

		return result;
	}
}
