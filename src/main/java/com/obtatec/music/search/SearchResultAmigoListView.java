/*
 * A ListView that, once given a content view and a page height, turns vertical drags into moving
 * that content view's Y between top, default and bottom positions instead of scrolling its rows.
 * onTouchEvent hands every event to a GestureDetector, which handles long press and fling, and
 * then to onTouchMoveEvent, which decides whether a move enters container-scroll mode. In that
 * mode moveContentView damps the drag with getDampValue, clamps it with getValidContentTop and
 * reports it to the GnMusicDragEvent. On release showAnimEffect animates to a resting position,
 * and the animation end reports top, mid or bottom and resets the touch state. setContentView must
 * be called before setLayoutPosition, and touches are swallowed while an animation runs.
 */
package com.obtatec.music.search;

import amigo.widget.AmigoListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.android.music.LongClickEvent;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.view.GnMusicDragEvent;

public class SearchResultAmigoListView extends AmigoListView{
    private static final String TAG = "SearchResultAmigoListView";

    private Context mContext;

    private View mContentView;
    private View mContentViewOther;

    /**
     * Touch modes: RESET is idle, CONTAINER_SCROLL means moves drive the content view, TO_TOP and
     * TO_BOTTOM are set when the view reaches an end, and TO_MAX is set when getValidContentTop
     * pins a short list.
     */
    private static final int TOUCH_MODE_RESET = 0;
    private static final int TOUCH_MODE_CONTAINER_SCROLL = 1;
    private static final int TOUCH_MODE_TO_TOP = 2;
    private static final int TOUCH_MODE_TO_BOTTOM = 3;
    private static final int TOUCH_MODE_TO_MAX = 4;

    /**
     * Minimum per-event move, in pixels, before a drag switches from list scrolling to moving the
     * content view.
     */
    private static final int CAN_SCROLL_DISTANCE = 10;

    /**
     * Content view Y limits, all replaced by setLayoutPosition; mAutoScrollToBottom is the release
     * threshold derived from them in initEffectParams.
     */
    private float mLayoutUpY_default = 300.0f;
    private float mAutoScrollToBottom;
    private float mLayoutUpY_bottom = 150.0f;
    private float mLayoutUpY_top = 0.0f;
    private int mLayeredPageHeight;

    /**
     * Drag damping parameters used by getDampValue and replaceable through setScrollSample.
     */
    private int DAMP_MODULUS = 40;
    private int DAMP_RATE = 11;

    private int mTouchMode = TOUCH_MODE_RESET;
    private boolean mIsAnimation = false;

    /**
     * Raw Y of the previous move event; -1 means no move has been seen since the last release or
     * animation end.
     */
    private float mTouchDownRawY = -1;

    private GnMusicDragEvent mInterface;

    /**
     * Fling bookkeeping: gesture duration and total distance are filled in on release, and
     * mIsFling is set by the detector's onFling.
     */
    private long mFlingTime = -1;
    private boolean mIsFling = false; //标记是否手指已经脱离屏幕
    private boolean mIsFlingUp = false;
    private float mTouchDownRawYOrigin = -1;
    private float mFlingDistance = -1;

    //控制滑动结束时layout的上下移动距离
    private float mAutoScrollDistance = -1;

    private float mListItemHeight = -1; //ListView item的高度
    /**
     * Page height minus this list's own height, computed after layout in setContentView and added
     * to the row total in getListHeight.
     */
    private float mContentViewTabHeight = -1;
    private LongClickEvent mEvent;
    /**
     * Adapter position under the finger at the latest touch event, passed to the long-click
     * callback; pointToPosition gives INVALID_POSITION (-1) when no row is hit.
     */
    private int mCurrentPos;

    public SearchResultAmigoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContentView = null;
        mDetector = new GestureDetector(mContext, onGestureListener);
        // getListHeight assumes every row has this fixed height.
        mListItemHeight = mContext.getResources().getDimension(R.dimen.tracklistparent_height);
    }

    /**
     * Stores the dragged view, a second view and the full page height. The runnable is posted so
     * that getHeight() returns this list's measured height; for example, a page of 1200 and a list
     * of 1000 give a tab height of 200.
     */
    public void setContentView(View view, View viewOther, int height) {
        mContentView = view;
        mContentViewOther = viewOther;
        mLayeredPageHeight = height;
        post(new Runnable() {

            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                params.height = mLayeredPageHeight;
                mContentView.setLayoutParams(params);
                mContentViewTabHeight = mLayeredPageHeight - getHeight();
                Log.i(TAG, "mLayeredPageHeight() " + mLayeredPageHeight);
                Log.i(TAG, "mContentViewTabHeight() " + mContentViewTabHeight);
                Log.i(TAG, "getHeight() " + getHeight());
            }
        });
    }

    public void setOverScollNever() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Optional receiver of position callbacks; every use below checks it for null.
     */
    public void setInterface(GnMusicDragEvent in) {
        mInterface = in;
    }

    /**
     * bottom is a distance up from the page bottom, so a page of 1200 with bottom 200 gives
     * mLayoutUpY_bottom = 1000, which relies on mLayeredPageHeight having been set by
     * setContentView. The second view gets the same distance as its bottom margin, and the content
     * view snaps to the default position.
     */
    public void setLayoutPosition(int def, float top, float bottom) {
        mLayoutUpY_top = top;
        mLayoutUpY_default = def;
        mLayoutUpY_bottom = (float) mLayeredPageHeight - bottom;
        initEffectParams();
        if (mContentView != null) {
            moveContentView((float) def);
        }
        if (mContentViewOther != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentViewOther.getLayoutParams();
            params.bottomMargin = (int) bottom;
            mContentViewOther.setLayoutParams(params);
        }
    }

    public void setScrollSample(int modulus, int rate) {
        DAMP_MODULUS = modulus;
        DAMP_RATE = rate;
    }

    public int getTouchMode() {
        return mTouchMode;
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    //计算自动成为视图是的特定值
    private void initEffectParams() {
        // The threshold sits 40% of the way from default to bottom: top 0, default 300 and bottom
        // 1000 give 700 * 4 / 10 + 300 = 580.
        mAutoScrollToBottom = (mLayoutUpY_bottom - mLayoutUpY_default) * 4/10 + mLayoutUpY_default;
    }
    /**
     * With no content view this behaves as a plain ListView. While an animation runs, every event
     * is consumed and nothing else happens. The detector sees each event first, so on ACTION_UP
     * onFling has already set mIsFling before showAnimEffect reads it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (mContentView == null){
            ret = super.onTouchEvent(event);
        } else if (!mIsAnimation) {
            mCurrentPos = pointToPosition((int)event.getX(), (int)event.getY());
            mDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsFling = false;
                    int firstItem = getFirstVisiblePosition();
                    // When the first visible position is 0 or less, the down event is consumed
                    // without reaching the ListView.
                    if (firstItem <= 0) {
                        return ret;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The distance runs from the first move to the last move, and the direction is
                    // upward when the finger ended higher than it started. If a container drag was
                    // active, the release is not passed on, so the list does not act on it.
                    mFlingTime = event.getEventTime() - event.getDownTime();
                    Log.i(TAG, mTouchDownRawYOrigin + ", " + mTouchDownRawY + ", " + mTouchMode);
                    mFlingDistance = Math.abs(mTouchDownRawY - mTouchDownRawYOrigin);
                    mIsFlingUp = (mTouchDownRawYOrigin > mTouchDownRawY) ? true : false;
                    mTouchDownRawY = -1;
                    mTouchDownRawYOrigin = -1;
                    if (mTouchMode == SearchResultAmigoListView.TOUCH_MODE_CONTAINER_SCROLL) {
                        mTouchMode = SearchResultAmigoListView.TOUCH_MODE_RESET;
                        showAnimEffect(mContentView.getY());
                        return ret;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (onTouchMoveEvent(event)) {
                        return ret;
                    }
                    break;
                default:
                    break;
            }
            Log.i(TAG, "MotionEvent = " + event.getAction());
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
    /**
     * Returns true to consume the move as a container drag and false to let the list scroll.
     * distance is the change since the previous move event, not since touch down; the first move
     * seeds both stored positions.
     */
    private boolean onTouchMoveEvent(MotionEvent event) {
        boolean ret = false;
        if (mTouchDownRawY < 0) {
            mTouchDownRawY = event.getRawY();
            mTouchDownRawYOrigin = mTouchDownRawY;
        }
        float distance = event.getRawY() - mTouchDownRawY;
        mTouchDownRawY = event.getRawY();
        // Already dragging: moveContentView returns the new mode, which leaves container mode once
        // the view hits the top or bottom.
        if (mTouchMode == SearchResultAmigoListView.TOUCH_MODE_CONTAINER_SCROLL) {
            mTouchMode = moveContentView(getDampValue(mContentView.getY(), distance));
        } else {
            // A downward pull takes over only when the view is not at the bottom, the list is
            // scrolled fully to its first row with that row's top at 0 (or there are no children),
            // and the single-event delta is at least 10.
            if (distance > 0) {
                if (mTouchMode == SearchResultAmigoListView.TOUCH_MODE_TO_BOTTOM) {
                    Log.i(TAG, "onTouchMoveEvent: mTouchMode == TOUCH_MODE_TO_BOTTOM");
                    return ret;
                }
                int firstItem = getFirstVisiblePosition();
                if (firstItem != 0) {
                    Log.i(TAG, "onTouchMoveEvent: firstPos = " + firstItem);
                    return ret;
                }
                // For example, a 6-pixel delta lets the list handle the move, while a 12-pixel
                // delta starts the container drag.
                if (distance < CAN_SCROLL_DISTANCE) {
                    Log.i(TAG, "onTouchMoveEvent: distance = " + distance);
                    return ret;
                }
                View view = getChildAt(0);
                if (view != null) {
                    int top = view.getTop();
                    if (top != 0) {
                        Log.i(TAG, "onTouchMoveEvent: firstChildViewTop = " + top);
                        return ret;
                    } else {
                        mTouchMode = SearchResultAmigoListView.TOUCH_MODE_CONTAINER_SCROLL;
                    }
                } else {
                    mTouchMode = SearchResultAmigoListView.TOUCH_MODE_CONTAINER_SCROLL;
                }
            } else if (distance < 0){
                if (mTouchMode == SearchResultAmigoListView.TOUCH_MODE_TO_TOP) {
                    Log.i(TAG, "onTouchMoveEvent: distance < 0 mTouchMode == TOUCH_MODE_TO_TOP");
                    return ret;
                }
                if(!isNeedDrag()) {
                    Log.i(TAG, "onTouchMoveEvent: distance < 0 mTouchMode == TOUCH_MODE_TO_TOP");
                    return ret;
                }
                // A delta between -10 and 0 is still consumed at the final return without changing
                // the mode; only -10 or beyond starts the container drag.
                if(distance < -CAN_SCROLL_DISTANCE) {
                     mTouchMode = SearchResultAmigoListView.TOUCH_MODE_CONTAINER_SCROLL;
                }
            }
        }
        return true;
    }

    /**
     * Clamps y, places the view and notifies the listener with the clamped value. The returned
     * mode is TO_TOP at or above the top, and TO_BOTTOM when MusicUtils.isfloatEqual matches the
     * bottom. Otherwise TO_MAX is kept if getValidContentTop just set it as a side effect, and
     * CONTAINER_SCROLL is returned in all other cases.
     */
    private int moveContentView(float y) {
        float temp = getValidContentTop(y);
        mContentView.setY(temp);
        if (mInterface != null) {
            mInterface.doWhenLayoutScroll(temp);
            Log.i("aaa", "y = " + y + ", tmp = " + temp);
        }
        return temp <= mLayoutUpY_top ? TOUCH_MODE_TO_TOP : MusicUtils.isfloatEqual(temp, mLayoutUpY_bottom) ? TOUCH_MODE_TO_BOTTOM : (mTouchMode == TOUCH_MODE_TO_MAX ? mTouchMode : TOUCH_MODE_CONTAINER_SCROLL);
    }

    /**
     * 如果总列表高度小于默认位置，那麽最终位置就是最大高度，否则如果移动距离大于定位位置那麽移动距离就为定位位置
     */
    private float getValidContentTop(float y) {
        Log.i(TAG, "y = " + y + ", getListHeight = "
                + getListHeight() + ", default = " + mLayoutUpY_default
                + ", height = " + mLayeredPageHeight);
        // Short list, whose estimated height fits below the default position: the view may not
        // rise above default. With a page of 1200, default 300 and a list of 800 (800 <= 900), y =
        // 200 becomes 300.
        if(getListHeight() <= mLayeredPageHeight - mLayoutUpY_default) {
             if(y < mLayoutUpY_default) {
                 mTouchMode = SearchResultAmigoListView.TOUCH_MODE_TO_MAX;
                 return mLayoutUpY_default;
             }
        } else if (getListHeight() <= mLayeredPageHeight) {
            // Medium list: the view may not rise so far that the list's bottom leaves the page
            // bottom. With a page of 1200 and a list of 1000, y = 100 gives 1100 < 1200, so 200 is
            // returned.
            if(getListHeight() + y < mLayeredPageHeight) {
                mTouchMode = SearchResultAmigoListView.TOUCH_MODE_TO_MAX;
                return mLayeredPageHeight - getListHeight();
            }
        }
        // Every other case, including a short list at or below default, is clamped to the range
        // [top, bottom].
        if (y <= mLayoutUpY_top) {
            y =mLayoutUpY_top;
        } else if (y >= mLayoutUpY_bottom) {
            y = mLayoutUpY_bottom;
        }
        return y;
    }

    /**
     * Upward moves pass through unchanged. A downward delta is scaled by (modulus - temp) /
     * modulus, where temp = (y + distance - default) / rate. With modulus 40, rate 11 and default
     * 300: y = 300 and distance = 20 give temp ≈ 1.82 and a move of ≈ 19.1. y = 600 gives temp ≈
     * 29.1 and a move of ≈ 5.5. Below default, temp is negative, so the move is enlarged.
     */
    private float getDampValue(float y, float distance) {
        float dst = y + distance;
        if (distance > 0) {
            float temp = (y + distance - mLayoutUpY_default)/DAMP_RATE;
            if (temp < DAMP_MODULUS) {
                dst = y + ((distance / DAMP_MODULUS) * (DAMP_MODULUS - temp));
            } else {
                dst = y + distance;
            }
        }
        return dst;
    }

    private void showAnimEffectWhenFling(float y) {
        // The projected distance is average speed in px/ms times 300; for example, 600 px in 200
        // ms gives 900. It then passes through getValidContentTop as if it were a Y value, which
        // clamps it and may set TO_MAX.
        mAutoScrollDistance = (mFlingDistance / mFlingTime) * 300;
        mAutoScrollDistance = getValidContentTop(mAutoScrollDistance);
        // Fling up: from below default the view returns to default, otherwise it rises by the
        // projected distance but not past the top. Fling down: it falls by that distance but never
        // beyond default. Each animation lasts 200 ms.
        if(mIsFlingUp) {
            if(y > mLayoutUpY_default) {
                startAnim(y, mLayoutUpY_default, 200);
            } else {
                if(y - mAutoScrollDistance < mLayoutUpY_top) {
                    startAnim(y, mLayoutUpY_top, 200);
                } else {
                    startAnim(y, y - mAutoScrollDistance, 200);
                }
            }
        } else {
            if(y < mLayoutUpY_default) {
                if(y + mAutoScrollDistance > mLayoutUpY_default) {
                    startAnim(y, mLayoutUpY_default, 200);
                } else {
                    startAnim(y, y + mAutoScrollDistance, 200);
                }
            } else {
                startAnim(y, mLayoutUpY_default, 200);
            }
        }
        mIsFling = false;
    }

    /**
     * Slow release with threshold 580 and default 300: y = 700 animates to the bottom, y = 450
     * returns to default, and y = 200 stays put with only the mid callback. Values exactly on a
     * boundary, or at or above the top, start nothing.
     */
    private void showAnimEffect(float y) {
        if(mIsFling) {
            showAnimEffectWhenFling(y);
        }else {
            if (y > mAutoScrollToBottom) {
                startAnim(y, mLayoutUpY_bottom, 200);
            } else if(y < mAutoScrollToBottom && y > mLayoutUpY_default) {
                startAnim(y, mLayoutUpY_default, 200);
            } else if (y > mLayoutUpY_top && y < mLayoutUpY_default) {
                if(mInterface != null) {
                    mInterface.doWhenLayoutToMid();
                }
            }
        }
    }

    /**
     * mIsAnimation makes onTouchEvent swallow input until the end listener clears it. Each frame
     * goes through moveContentView, so it is clamped and reported like a drag.
     */
    private void startAnim(float f, float t, long d) {
        mIsAnimation = true;
        ValueAnimator anim = ValueAnimator.ofFloat(f, t);
        anim.setDuration(d);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                moveContentView(value);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The final Y is compared exactly with each limit to pick the callback and mode;
                // any other value resets the mode. Without a listener, the mode keeps whatever the
                // last frame set.
                if (mInterface != null) {
                    float tmp = mContentView.getY();
                    if (tmp == mLayoutUpY_top) {
                        mInterface.doWhenLayoutToTop();
                        mTouchMode = TOUCH_MODE_TO_TOP;
                    } else if (tmp == mLayoutUpY_default) {
                        mInterface.doWhenLayoutToMid();
                        mTouchMode = TOUCH_MODE_RESET;
                    } else if (tmp == mLayoutUpY_bottom) {
                        mInterface.doWhenLayoutToDown();
                        mTouchMode = TOUCH_MODE_TO_BOTTOM;
                    } else {
                        mTouchMode = TOUCH_MODE_RESET;
                    }
                }
                mIsAnimation = false;
                // Cleared so that the next move reseeds its starting Y instead of measuring from a
                // stale point.
                mTouchDownRawY = -1;
            }
        });
        anim.start();
    }

    /**
     * Estimated content height: row count times the fixed row height, plus the tab height; for
     * example, 5 * 120 + 200 = 800. An adapter must already be set.
     */
    private float getListHeight() {
        int num = getAdapter().getCount();
        return num * mListItemHeight + mContentViewTabHeight;
    }

    //是否需要拖拽, 仅当列表置顶或者长度小于Layout的高度才需要拖拽, 否则消耗事件交由ListView内部滚动
    private boolean isNeedDrag() {
        // This restrains the drag only in TO_MAX mode: it returns false when the estimated list is
        // taller than the space below the view. With a page of 1200, Y = 300 and a list of 1000 >
        // 900, the list scrolls instead.
        Log.i(TAG, "mTouchMode = " + mTouchMode + ", mContentView.getY() + " + mContentView.getY() + ", getListHeight = " + getListHeight());
        if(mTouchMode != TOUCH_MODE_TO_MAX) {
            return true;
        } else {
            float tmp = mContentView.getY();
            if(getListHeight() > (mLayeredPageHeight - tmp)) {
                return false;
            } else {
                return true;
            }
        }
    }
    /**长按与快速滑动检测*/
    private GestureDetector mDetector;

    /**
     * Only long press and fling act; every handler returns false, so the detector consumes nothing
     * on its own.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
           return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
           return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
           // Reports the row under the finger, which may be -1, and vibrates even when no callback
           // is set.
           if (mEvent != null) {
               mEvent.onLongClickListener(mCurrentPos);
           }
           vibrate();
        }

        @Override
        public boolean onFling(MotionEvent eventOld, MotionEvent eventNow, float velocityX, float velocityY) {
            // Read on release by showAnimEffect and cleared on the next down or after a fling
            // animation.
            mIsFling = true;
            Log.i(TAG, "onFling");
           return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
           return false;
        }
        //震动
        private void vibrate() {
           // The Vibrator pattern alternates off and on times, so this waits 50 ms and vibrates
           // for 20 ms; -1 means it does not repeat.
           Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
           long[] pattern = { 50, 20 };
           vibrator.vibrate(pattern, -1);
        }
    };

    public void setLongClickEvent(LongClickEvent event) {
        mEvent = event;
    }
}
