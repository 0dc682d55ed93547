/*
 * A ViewPager whose swiping can be turned off with setScrollState. When it is off, both touch
 * methods return false, so the pager neither takes touches from its children nor handles them
 * itself. When it is on, the base pager decides.
 */
package com.android.music.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MusicViewPager extends ViewPager {

    private boolean mIsScroll = true;

    public MusicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    public MusicViewPager(Context context) {
        super(context);

    }

    public void setScrollState(boolean isCanScroll) {
        this.mIsScroll = isCanScroll;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        boolean res = false;
        try {
            if (!mIsScroll) {
                res = false;
            } else {
                res = super.onInterceptTouchEvent(ev);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Any Exception from the base handling is swallowed, and the event is reported as not
    	// consumed.
    	boolean mTmp = false;
        try {
            if (!mIsScroll) {
            	mTmp = false;
            } else {
            	mTmp = super.onTouchEvent(ev);
            }
        } catch (Exception e) {
        }
        return mTmp;
    }

}
