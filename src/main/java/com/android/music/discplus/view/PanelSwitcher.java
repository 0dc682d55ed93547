/*
 * Stacks a DiscView panel and a TopView panel in one FrameLayout and switches between them on
 * vertical flings. onFinishInflate records the children, makes the DiscView's index current and
 * hides the rest. One GestureDetector, fed from both the touch and intercept paths, decides
 * whether a fling counts and calls moveUp or moveDown. Each of those starts a DiscView transition
 * animation; its completion Runnable swaps panel visibility and steps mCurrentView. mPreviousMove
 * blocks the same direction twice in a row, and moveUp also waits until the shared DiscPlusManager
 * reports it is not stopped.
 */
package com.android.music.discplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.music.discplus.util.DiscPlusManager;

public class PanelSwitcher extends FrameLayout {
    private DiscPlusManager mDataManager = null;
    
    private GestureDetector mGestureDetector;
    
    /**
     * Last switch direction: 2 after moveUp, 3 after moveDown or showTopView. The starting value 1
     * lets either direction run first.
     */
    private int mPreviousMove = 1;
    private boolean mMove = false;

    /**
     * Filled by onFinishInflate; the fling handler and moveUp index into it, so neither works
     * before inflation finishes.
     */
    private View[] children;

    private DiscView mDiscView      = null;
    private TopView  mTopView       = null;
    /**
     * Index into children of the panel treated as current; moveUp raises it and moveDown lowers
     * it, each within the array bounds.
     */
    private int mCurrentView        = 0;

    private int mMinimumVelocity;
    
    public PanelSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        
        mDataManager = DiscPlusManager.createInstance(context.getApplicationContext());
        
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                boolean is = false;
                // Positive when the finger moved down the screen.
                int yDistance = (int) (e2.getY() - e1.getY());
                int action = e1.getAction();
                int x = (int) e1.getX();
                int y = (int) e1.getY();
                mMove = false;
                // e1 is the gesture's down event. The current panel decides whether the gesture's
                // start point may trigger a switch: getMoveDown on the disc panel, getMoveUp on
                // the top panel. A panel of any other type leaves mMove false.
                if (MotionEvent.ACTION_DOWN == action) {
                    if (children[getCurrentIndex()] instanceof DiscView) {
                        mMove = mDiscView.getMoveDown(x, y);
                        
                    } else if (children[getCurrentIndex()] instanceof TopView) {
                        mMove = mTopView.getMoveUp(x, y);
                    }
                }
                // Example: dy -120, vx 200, vy -1500, minimum velocity 100, start point allowed.
                // This passes every test, and the negative vy calls moveUp.
                if (Math.abs(yDistance) > 60
                        && Math.abs(velocityX) < Math.abs(velocityY)
                        && Math.abs(velocityY) >  mMinimumVelocity 
                        && mMove) {
                    is = true;
                    if (velocityY > 0) {
                        moveDown();
                    } else {
                        moveUp();
                    }
                }
                // Returning true reports the fling as handled. Through onInterceptTouchEvent this
                // also takes the rest of the gesture away from child views.
                return is;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        int count = getChildCount();
        children = new View[count];
        for (int i = 0; i < count; i++) {
            children[i] = getChildAt(i);
            if (children[i] instanceof DiscView) {
                mDiscView = (DiscView)children[i];
                // If several DiscView children exist, the last one found becomes current.
                mCurrentView = i;
            }
            if (children[i] instanceof TopView) {
                mTopView = (TopView)children[i];
            }
        }
        
        for (int i = 0; i < count; i++) {
            if(i != mCurrentView) {
                // Only the DiscView's panel starts visible.
                children[i].setVisibility(GONE);
            }
        }
    }
    
    /**
     * Raises the current child above its siblings and forces the disc panel visible, whichever
     * child is current.
     */
    public void setBringToFrontView() {
        bringChildToFront(children[mCurrentView]);
        mDiscView.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event so later MOVE and UP events keep arriving here and the
        // detector sees the whole gesture.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the detector reports handling. A plain down is not intercepted
        // because the default onDown returns false, so children still receive taps.
        return mGestureDetector.onTouchEvent(ev);
    }
    
    /**
     * Jumps straight to the top panel with no animation. It records direction 3, as moveDown does,
     * so the next switch has to be moveUp.
     */
    public void showTopView() {
        mPreviousMove = 3;
        mTopView.setVisibility(VISIBLE);
        mDiscView.setVisibility(GONE);
        mCurrentView = 0;
    }

    /**
     * Runs only if the last switch was not up, the manager is running, the disc panel's animation
     * status is not 1, and its getCurrentView() is 1. The disc panel is shown and the top panel
     * hidden before the animation starts.
     */
    public boolean moveUp() {
        if (mPreviousMove != 2 && !isManagerStop() && 
                null != mDiscView &&
                mDiscView.getAnimationStatus() != 1 &&
                mDiscView.getCurrentView() == 1) {
            mPreviousMove = 2;
            mDiscView.setVisibility(VISIBLE);
            mTopView.setVisibility(GONE);
            mDiscView.preAnimationEffect(5);
            mDiscView.showChangeDiscAnimation(new Runnable() {
                public void run() {
                    // Keeps the index within children even if the Runnable runs when the last
                    // child is already current.
                    if (mCurrentView < children.length - 1) {
                        mDiscView.postAnimationEffect(5);
                        mDiscView.setPlaying();
                        mCurrentView++;
                    }
                }
            }, 5);
            return true;
        }
        return false;
    }

    /**
     * Unlike moveUp, this does not check the manager. The top panel is shown only in the
     * completion Runnable, after the animation ends.
     */
    public boolean moveDown() {
        if (mPreviousMove != 3 &&  
                null != mDiscView &&
                mDiscView.getAnimationStatus() != 1 &&
                mDiscView.getCurrentView() == 0) {
            mPreviousMove = 3;
            mDiscView.preAnimationEffect(6);
            mDiscView.showChangeDiscAnimation(new Runnable() {
                public void run() {
                    if (mCurrentView > 0) {
                        mDiscView.postAnimationEffect(6);
                        // Realigns the jog dial before the top panel appears.
                        mTopView.setNowPosition();
                        mTopView.setVisibility(VISIBLE);
                        mDiscView.setVisibility(GONE);
                        mCurrentView--;
                    }
                }
            }, 6);
            return true;
        }
        return false;
    }

    public void resetRenderMode() {
        if (null != mDiscView) {
            mDiscView.resetRenderMode();
        }
    }
    
    public int getCurrentIndex() {
        return mCurrentView;
    }
    
    /**
     * Reports stopped when no manager was obtained, which blocks moveUp.
     */
    public boolean isManagerStop() {
        boolean ret = true;
        if (null != mDataManager) {
            ret = mDataManager.isManagerStop();
        }
        return ret;
    }
}
