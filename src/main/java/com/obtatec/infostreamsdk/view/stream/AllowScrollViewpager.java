package com.obtatec.infostreamsdk.view.stream;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the stream's channels whose swiping can be turned off.
 */
public class AllowScrollViewpager extends ViewPager {
    private boolean mAllowScroll = true;

    public AllowScrollViewpager(Context context) {
        super(context);
    }

    public AllowScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowScorll(boolean allowScroll) {
        mAllowScroll = allowScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mAllowScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mAllowScroll && super.onTouchEvent(ev);
    }
}
