package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid out side by side, one screen wide each; a horizontal drag or fling moves to the next
 * or previous page. The page shown is enabled and the others disabled.
 */
public class SlideView extends ViewGroup {
    private static final int SNAP_DURATION = 300;

    /** A page of the view. */
    public interface Page {
        void setEnable();

        void setDisable();

        void refreshState();

        void refreshPage();

        /** True when a touch at (x, y) belongs to the page and must not move the pages. */
        boolean isForbidZone(float x, float y);
    }

    protected final Context mContext;
    protected int mCurrentPage;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    /** Moves to the page (at once, or scrolling when animate is set) and has it refresh its data. */
    public void invalidatePageData(int page, boolean animate) {
        if (page < 0 || page >= getChildCount()) {
            return;
        }
        int delta = page * getWidth() - getScrollX();
        snapToPage(page, delta, animate ? SNAP_DURATION : 0);
        ((Page) getPageAt(page)).refreshPage();
    }

    protected void snapToPage(int whichPage, int delta, int duration) {
        mCurrentPage = whichPage;
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (duration == 0) {
            scrollBy(delta, 0);
        } else {
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (i == whichPage) {
                ((Page) getChildAt(i)).setEnable();
            } else {
                ((Page) getChildAt(i)).setDisable();
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                View current = getChildAt(mCurrentPage);
                boolean forbidden = current instanceof Page
                        && ((Page) current).isForbidZone(mDownX, mDownY);
                if (!forbidden && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                int dx = (int) (mLastX - ev.getX());
                mLastX = ev.getX();
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                int page = getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth();
                if (velocity > mMinFlingVelocity * 10 && mCurrentPage > 0) {
                    page = mCurrentPage - 1;
                } else if (velocity < -mMinFlingVelocity * 10 && mCurrentPage < getChildCount() - 1) {
                    page = mCurrentPage + 1;
                }
                page = Math.max(0, Math.min(getChildCount() - 1, page));
                snapToPage(page, page * getWidth() - getScrollX(), SNAP_DURATION);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
