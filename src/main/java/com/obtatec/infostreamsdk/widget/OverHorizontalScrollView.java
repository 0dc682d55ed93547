package com.obtatec.infostreamsdk.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view which has over scroll effects with animation.
 * Process:Scroll to start <-> Over-Scroll -(animation)-> Scroll to start
 */
public class OverHorizontalScrollView extends HorizontalScrollView {
    private static final float DRAG_DAMPING = 2.5f;        // Drag damping.

    private boolean mIsOverAniming;
    private float mOverX;

    public OverHorizontalScrollView(Context context) {
        this(context, null);
    }

    public OverHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accumulates the horizontal over-scroll with drag damping and shifts the content.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // Only finger-driven calls past either edge count, and none while the reset animation runs.
        final int newScrollX = scrollX + deltaX;
        if (isTouchEvent && !mIsOverAniming && (newScrollX < 0 || newScrollX > scrollRangeX)) {
            // The offset is damped and kept as a float so small deltas add up. A 10 px move shifts
            // the content 4 px, and three 1 px moves add 1.2 rather than 0.
            mOverX += deltaX / DRAG_DAMPING;
            setOverScrollTo((int) mOverX);
        }
        // Normal scrolling still happens; the child offset is applied on top of it.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
            scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reset starts on lift or cancel, before the event is passed on.
                animResetOverScroll();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reset the contents position with over scroll effect, using animation.
     */
    private void animResetOverScroll() {
        if (mOverX != 0) {
            // "OverScrollTo" resolves to setOverScrollTo, so that method must stay public under
            // this name. The overshoot interpolator swings past zero before settling.
            final ObjectAnimator oa = ObjectAnimator.ofInt(this,
                "OverScrollTo", (int) mOverX, 0);
            oa.setDuration(250);
            oa.setInterpolator(new OvershootInterpolator());
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsOverAniming = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mOverX = 0;
                    mIsOverAniming = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel clears the flag but keeps mOverX, so the next drag continues from
                    // it.
                    mIsOverAniming = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            oa.start();
        }
    }

    /**
     * Set OverScrollTo with properties.
     * @param overX Over X location.
     */
    public void setOverScrollTo(int overX) {
        // Scrolls the first child's content, not this view. Does nothing without a child.
        View view = getChildAt(0);
        if (view != null) {
            view.scrollTo(overX, 0);
        }
    }
}
