/*
 * Pairs a list with a separate content view that the user drags vertically between a top, a
 * default and a bottom resting Y before the list itself scrolls. onTouchEvent feeds a
 * GestureDetector to flag flings and passes move deltas to onTouchMoveEvent, which decides whether
 * the container or the list takes the gesture. On release it snaps the container with a
 * ValueAnimator. Every container move goes through moveContentView, which clamps the Y, notifies
 * the GnMusicDragEvent callback and yields the next touch mode, so mTouchMode carries state across
 * gestures. setContentView must be called before setLayoutPosition, because the bottom stop is
 * computed from the page height that setContentView stores.
 */
package com.android.music.onlineartist;

import amigo.widget.AmigoListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.view.CircularProgressBar;
import com.android.music.view.GnMusicDragEvent;

public class OnlineArtistDragListView extends AmigoListView {

    private static final String TAG = "OnlineArtistDragListVie";

    // 内容区域的View
    private View mContentView;
    /**
     * Second view whose bottom margin setLayoutPosition sets to the bottom offset; drags never
     * move it.
     */
    private View mContentViewOther;

    // 内容区域的高度
    private int mLayeredPageHeight;

    private Context mContext;

    // 默认停留位置的Y
    private float mLayoutUpY_default = 300;

    // 底部停留位置的Y
    private float mLayoutUpY_bottom = 150;

    // 顶部停留位置的Y
    private float mLayoutUpY_top = 0;

    // 滚动率调节
    private int DAMP_MODULUS = 40;
    /**
     * Together with DAMP_MODULUS it shapes getDampValue: the distance below the default stop is
     * divided by this rate, and damping stops once that quotient reaches the modulus.
     * setScrollSample replaces both values.
     */
    private int DAMP_RATE = 11;// 进入滚动阻尼的百分比

    // 初始模式
    private int mTouchMode = TOUCH_MODE_RESET;
    // 初始模式
    private static final int TOUCH_MODE_RESET = 0;
    // 正在拖动
    private static final int TOUCH_MODE_CONTAINER_SCROLL = 1;
    // 拖动到头部
    private static final int TOUCH_MODE_TO_TOP = 2;
    // 拖动到脚部
    private static final int TOUCH_MODE_TO_BOTTOM = 3;
    // 拖动改变判断参数
    private static final int TOUCH_MODE_TO_MAX = 4;

    // 根据 Fling 速度换算自动滚动距离的系数
    private static final float AUTO_SCROLL_VELOCITY = 300.0f;
    // 动画时长
    private static final long ANIM_EFFECT_DURATION = 200;

    // 动画执行标记位
    private boolean mIsAnimation = false;
    // 自动显示到底的条件位置
    private float mAutoScrollToBottom;

    // 当前的触摸位置
    private float mTouchDownRawY = -1.0f;
    // Fling 时间
    private long mFlingTime = -1;
    // 是否 Fling 了
    private boolean mIsFling = false;
    // Fling 是不是向上
    private boolean mIsFlingUp = false;
    // 最初的触摸位置
    private float mTouchDownRawYOrigin = -1.0f;
    // Fling 距离
    private float mFlingDistance = -1.0f;
    // 自动滚动距离
    private float mAutoScrollDistance = -1.0f;

    // listView 一个item的高度
    private float mListItemHeight = -1.0f;
    // 整个内容区域的Tab标签高度
    private float mContentViewTabHeight = -1.0f;

    // 接口
    private GnMusicDragEvent mInterface;

    // 更改的手势判断
    private GestureDetector mDetector;

    /**
     * Only onFling has an effect: it raises mIsFling so the release handler picks the
     * velocity-based snap. Every callback returns false, so the detector claims no event. The flag
     * is cleared on ACTION_DOWN and after a fling snap.
     */
    private GestureDetector.OnGestureListener onGestureListener
            = new GestureDetector.OnGestureListener(){

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent eventold, MotionEvent eventnow,
                               float velocityX, float velocityY) {

            mIsFling = true;
            Log.i(TAG, "onFling");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    // 触发容器拖动的最小移动距离
    private static final int CAN_SCROLL_DISTANCE = 10;


    /**
     * Starts with no content view, so onTouchEvent behaves as a plain list until setContentView is
     * called. The default row height is an image height plus a two-line text height, both from
     * dimension resources, and getListHeight uses it.
     */
    public OnlineArtistDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContentView = null;
        mDetector = new GestureDetector(mContext, onGestureListener);

        mListItemHeight = mContext.getResources().getDimension(R.dimen.onlineartist_gridImage_hastext_imageheight) +
                mContext.getResources().getDimension(R.dimen.onlineartist_gridImage_2linetextheight);
    }

    /**
     * Replaces the dimension-derived row height used by getListHeight, which changes the fit
     * checks in getValidContentTop and isNeedDrag.
     */
    public void resetListItemHeight(float listItemHeight){
        mListItemHeight = listItemHeight;
    }

    public void setOverScollNever(){
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // 必须设置的参数1
    public void setContentView(View contentView, View contentViewOther, int viewHeight){
        mContentView = contentView;
        mContentViewOther = contentViewOther;
        mLayeredPageHeight = viewHeight;
        // 在post里面才能取到 height
        post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the content view to sit in a FrameLayout; its height is forced
                // to the full page height.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                params.height = mLayeredPageHeight;
                mContentView.setLayoutParams(params);

                // 设置整个内容区域的Tab标签高度
                mContentViewTabHeight = mLayeredPageHeight - getHeight();
                Log.i(TAG, "mLayeredPageHeight() " + mLayeredPageHeight);
                Log.i(TAG, "mContentViewTabHeight() " + mContentViewTabHeight);
                Log.i(TAG, "getHeight() " + getHeight());
            }
        });
    }

    public void setEffectView(View view, CircularProgressBar progressBar){
    }

    public void setInterface(GnMusicDragEvent intf){
        this.mInterface = intf;
    }

    // 必须设置的参数2
    public void setLayoutPosition(int def, float top, float postion){
        // def and top are absolute Y values for the content view, but postion is an offset from
        // the page bottom: with a page height of 1000 and postion 150, the bottom stop is 850.
        mLayoutUpY_top = top;
        mLayoutUpY_default = def;
        mLayoutUpY_bottom = mLayeredPageHeight - postion;

        // Recomputes the auto-snap threshold from the new stops, so it must follow the three
        // assignments.
        initEffectParams();

        if (mContentView != null){
            // Places the content at the default stop at once; the value still passes through the
            // clamping in getValidContentTop.
            moveContentView(def);
        }

        if (mContentViewOther != null){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentViewOther.getLayoutParams();
            params.bottomMargin = (int) postion;
            mContentViewOther.setLayoutParams(params);
        }
    }

    // 设置滚动采样参数
    public void setScrollSample(int modulus, int rate){
        DAMP_MODULUS = modulus;
        DAMP_RATE = rate;
    }

    public int getTouchMode(){
        return mTouchMode;
    }

    public void setTouchMode(int touchMode){
        mTouchMode = touchMode;
    }

    private void initEffectParams(){
        // Puts the threshold 40% of the way from the default stop to the bottom stop: default 300
        // and bottom 850 give 550 * 4 / 10 + 300 = 520. showAnimEffect compares release positions
        // against it.
        mAutoScrollToBottom = (mLayoutUpY_bottom - mLayoutUpY_default) * 4 / 10 + mLayoutUpY_default;
    }

    // 注意对onTouch的继承
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        boolean ret = true;
        // Without a content view, every event goes straight to the list.
        if (mContentView == null){
            return super.onTouchEvent(ev);
        }

        if (mIsAnimation){
            // 动画期间消费掉 touch
            return ret;
        }

        // 响应检测是否是快速拖动
        mDetector.onTouchEvent(ev);

        switch(ev.getAction()){
            // 触摸放下
            case MotionEvent.ACTION_DOWN: {
                // Down is consumed here and not passed to the list. Only the fling flag is reset;
                // the touch anchor stays -1 until the first move.
                mIsFling = false;
                return ret;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                // True means the container took the move; false falls through to the list's own
                // handling below.
                ret = onTouchMoveEvent(ev);
                if (!ret){
                    break;
                }else{
                    return ret;
                }
            }
            // 触摸 取消 + 触摸结束
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                // The duration covers the whole gesture from down to release. The distance spans
                // only the first and last move positions, because the origin is recorded on the
                // first move, not on down.
                mFlingTime = ev.getEventTime() - ev.getDownTime();
                Log.i(TAG, mTouchDownRawYOrigin + ", " + mTouchDownRawY + ", " + mTouchMode);
                mFlingDistance = Math.abs(mTouchDownRawY - mTouchDownRawYOrigin);
                // Up means the finger ended higher than where it first moved; the absolute
                // distance drops the sign.
                mIsFlingUp = (mTouchDownRawYOrigin > mTouchDownRawY) ? true : false;

                // Resetting both to -1 makes the next move start a fresh anchor.
                mTouchDownRawY = -1.0f;
                mTouchDownRawYOrigin = -1.0f;
                // Only a container drag snaps on release; in any other mode the release goes to
                // the list.
                if (mTouchMode == TOUCH_MODE_CONTAINER_SCROLL){
                    mTouchMode = TOUCH_MODE_RESET;
                    showAnimEffect(mContentView.getY());
                    return ret;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            default: {
                break;
            }
        }

        Log.i(TAG, "MotionEvent = " + ev.getAction());
        // Moves the container declined, releases outside a container drag, and all other actions
        // reach the list here.
        ret = super.onTouchEvent(ev);
        return ret;
    }

    // ACTION_MOVE 时
    private boolean onTouchMoveEvent(MotionEvent ev) {

        // 证明是刚滚动
        if (mTouchDownRawY < 0){
            // A negative anchor marks the first move of a gesture. Using that position as both
            // last and origin makes the first delta zero.
            mTouchDownRawY = ev.getRawY();
            mTouchDownRawYOrigin = mTouchDownRawY;
        }

        // Delta since the previous move event; positive means the finger moved down.
        float moveDistance = ev.getRawY() - mTouchDownRawY;
        mTouchDownRawY = ev.getRawY();

        // 当前滚动模式为 拖动容器
        if (mTouchMode == TOUCH_MODE_CONTAINER_SCROLL){
            // In container mode every move is damped, applied and turned into the next mode, so
            // reaching the top or bottom stop ends container mode for later moves.
            mTouchMode = moveContentView(getDampValue(mContentView.getY(), moveDistance));
            return true;
        }

        // 次级容器滚动
        if (moveDistance > 0){
            // A downward move goes to the list in four cases: the container already sits at the
            // bottom, the list isn't at its first row, the step is under CAN_SCROLL_DISTANCE, or
            // the first row is partly scrolled off.
            if (mTouchMode == TOUCH_MODE_TO_BOTTOM){
                Log.i(TAG, "onTouchMoveEvent: mTouchMode == TOUCH_MODE_TO_BOTTOM");
                return false;
            }

            int firstItemPostion = getFirstVisiblePosition();
            if (firstItemPostion != 0){
                Log.i(TAG, "onTouchMoveEvent: firstPos = " + firstItemPostion);
                return false;
            }

            if (moveDistance < CAN_SCROLL_DISTANCE){
                Log.i(TAG, "onTouchMoveEvent: distance = " + moveDistance);
                return false;
            }

            View firstItem = getChildAt(0);
            if (firstItem != null){
                int firstItemTop = firstItem.getTop();
                if (firstItemTop != 0){
                    Log.i(TAG, "onTouchMoveEvent: firstChildViewTop = " + firstItemTop);
                    return false;
                }else{
                    // The move that switches modes is not itself applied to the container;
                    // dragging starts with the next move.
                    mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
                }
            }else{
                mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
            }

        }else if (moveDistance < 0){
            // 是否允许滑动列表且滑动列表不处于滚动到底位置，
            // 则下面的不触发滑动解决方案；否则需要做处理

            if (mTouchMode == TOUCH_MODE_TO_TOP
                    || !isNeedDrag()){
                Log.i(TAG, "onTouchMoveEvent: distance < 0 mTouchMode == TOUCH_MODE_TO_TOP");
                return false;
            }else{
                // An upward step between -CAN_SCROLL_DISTANCE and 0 is consumed without moving
                // anything. So slow upward drags neither scroll the list nor start a container
                // drag.
                if (moveDistance < -CAN_SCROLL_DISTANCE){
                    mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
                }
            }
        }

        // Also reached for a zero delta, which the list never sees.
        return true;
    }

    /**
     * Takes a target Y, not a delta. getValidContentTop may itself set mTouchMode to
     * TOUCH_MODE_TO_MAX. The result is TO_TOP at or above the top stop and TO_BOTTOM at the bottom
     * stop; otherwise it keeps TO_MAX if that is the mode, else CONTAINER_SCROLL.
     */
    private int moveContentView(float moveDistance) {

        float newPosition = getValidContentTop(moveDistance);
        mContentView.setY(newPosition);
        if (mInterface != null){
            // The callback hears every position, including each animation frame.
            mInterface.doWhenLayoutScroll(newPosition);
            Log.i("aaa", "y = " + moveDistance + ", tmp = " + newPosition);
        }

        return  newPosition <= mLayoutUpY_top ?
                TOUCH_MODE_TO_TOP : (MusicUtils.isfloatEqual(newPosition, mLayoutUpY_bottom) ?
                                    TOUCH_MODE_TO_BOTTOM :
                                    (mTouchMode == TOUCH_MODE_TO_MAX ?
                                            mTouchMode : TOUCH_MODE_CONTAINER_SCROLL));
    }

    // 增加检查边界条件, 当 Y > mLayoutUpY_bottom 时
    // 要拟制拖动到真实位置
    private float getValidContentTop(float contentTop){
        // Two fit rules come before the top/bottom clamp; take page 1000 and default 300. A list
        // height of 600 fits under the default stop, so any Y smaller than 300 is pushed back to
        // 300. A list height of 850 may rise only until its end meets the page bottom, so a Y of
        // 100 becomes 1000 - 850 = 150. Both rules set TOUCH_MODE_TO_MAX and skip the clamp.
        Log.i(TAG, "y = " + contentTop + ", getListHeight = " + getListHeight()
                + ", default = " + mLayoutUpY_default + ", height = " + mLayeredPageHeight);

        if (getListHeight() <= mLayeredPageHeight - mLayoutUpY_default){
            if (contentTop < mLayoutUpY_default){
                mTouchMode = TOUCH_MODE_TO_MAX;
                contentTop = mLayoutUpY_default;
                return contentTop;
            }
        }else {
            if (getListHeight() <= mLayeredPageHeight){
                if (getListHeight() + contentTop < mLayeredPageHeight){
                    mTouchMode = TOUCH_MODE_TO_MAX;
                    contentTop = mLayeredPageHeight - getListHeight();
                    return contentTop;
                }
            }
        }

        if (contentTop <= mLayoutUpY_top){
            contentTop = mLayoutUpY_top;
        }else if (contentTop >= mLayoutUpY_bottom){
            contentTop = mLayoutUpY_bottom;
        }

        return contentTop;
    }

    // 滑动阻尼只要为了模拟 部分特殊效果
    private float getDampValue(float extraHeight, float moveDistance){
        // Only downward steps are damped; upward or zero steps give extraHeight plus the step.
        // With the defaults 40 and 11, a step of 20 from Y 300 gives a quotient of (320 - 300) /
        // 11 ≈ 1.82 and a step of 20 / 40 * (40 - 1.82) ≈ 19.1. From Y 600 the quotient is ≈ 29.1
        // and the step shrinks to ≈ 5.5. Above the default stop the quotient is negative, so the
        // step grows: from Y 100 it is ≈ 28.2.
        float dampValue = extraHeight + moveDistance;
        if (moveDistance > 0){
            dampValue = extraHeight + moveDistance;
            float damp_value = ((extraHeight + moveDistance - mLayoutUpY_default) / DAMP_RATE);
            if (damp_value < DAMP_MODULUS){
                dampValue = extraHeight + (moveDistance / DAMP_MODULUS) * (DAMP_MODULUS - damp_value);
            }else{
                dampValue = extraHeight + moveDistance;
            }
        }
        return dampValue;
    }

    // 距离根据速度来
    private void showAnimEffectWhenFling(float y){
        // Speed in pixels per millisecond times 300: 200 px in 100 ms gives 600. The result goes
        // through getValidContentTop as if it were a Y, so the same stops cap it and it may also
        // set TOUCH_MODE_TO_MAX.
        mAutoScrollDistance = mFlingDistance / mFlingTime * AUTO_SCROLL_VELOCITY;
        // 边界值处理
        mAutoScrollDistance = getValidContentTop(mAutoScrollDistance);

        // An upward fling from below the default stop returns to the default. From above it, the
        // container travels up by the distance, but no further than the top stop.
        if (mIsFlingUp){
            if (y > mLayoutUpY_default){
                startAnim(y, mLayoutUpY_default, ANIM_EFFECT_DURATION);
            }else if(y - mAutoScrollDistance < mLayoutUpY_top){
                startAnim(y, mLayoutUpY_top, ANIM_EFFECT_DURATION);
            }else{
                startAnim(y, y - mAutoScrollDistance, ANIM_EFFECT_DURATION);
            }
        }else{
            // A downward fling never passes the default stop. From above it, the container travels
            // down by the distance, capped at the default; from at or below it, the container
            // returns to the default.
            if (y < mLayoutUpY_default){
                if (mAutoScrollDistance + y > mLayoutUpY_default){
                    startAnim(y, mLayoutUpY_default, ANIM_EFFECT_DURATION);
                }else {
                    startAnim(y, mAutoScrollDistance + y, ANIM_EFFECT_DURATION);
                }
            }else {
                startAnim(y, mLayoutUpY_default, ANIM_EFFECT_DURATION);
            }
        }

        // Cleared because this release has used the flag.
        mIsFling = false;
    }

    // O -- mLayoutUpY_top -- mLayoutUpY_default -- mAutoScrollToBottom -- mLayoutUpY_bottom -- O
    private void showAnimEffect(float y){

        if (mIsFling){
            showAnimEffectWhenFling(y);
            return;
        }

        // Without a fling, any release below the default stop animates back to it, so the first
        // two branches share a target. A release between the top and default stops stays put and
        // only reports the middle state. A release exactly at the top, the default or the
        // threshold does nothing.
        if (y > mAutoScrollToBottom){
            startAnim(y, mLayoutUpY_default, ANIM_EFFECT_DURATION);
        }else if(y < mAutoScrollToBottom && y > mLayoutUpY_default) {
            startAnim(y, mLayoutUpY_default, ANIM_EFFECT_DURATION);
        }else if(y > mLayoutUpY_top && y < mLayoutUpY_default){
            if (mInterface != null) {
                mInterface.doWhenLayoutToMid();
            }
        }
    }

    private void startAnim(float start, float end, long duration){
        // Raised first so onTouchEvent swallows every touch until the end listener clears it.
        mIsAnimation = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float update_y = (float) animation.getAnimatedValue();
                // Each frame goes through moveContentView, so clamping and the scroll callback
                // apply; the mode it returns is dropped here.
                moveContentView(update_y);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (mInterface != null){

                    // An exact float comparison against the stops picks the end callback; any
                    // other resting Y sets TOUCH_MODE_RESET without a callback. Without an
                    // interface, the mode is left unchanged here.
                    float tmp = mContentView.getY();
                    if (tmp == mLayoutUpY_top){
                        mInterface.doWhenLayoutToTop();
                        mTouchMode = TOUCH_MODE_TO_TOP;
                    }else if (tmp == mLayoutUpY_default){
                        mInterface.doWhenLayoutToMid();
                        mTouchMode = TOUCH_MODE_RESET;
                    }else if (tmp == mLayoutUpY_bottom){
                        mInterface.doWhenLayoutToDown();
                        mTouchMode = TOUCH_MODE_TO_BOTTOM;
                    }else{
                         mTouchMode = TOUCH_MODE_RESET;
                    }
                }

                mIsAnimation = false;
                // Clearing the anchor makes the next move start from a fresh position.
                mTouchDownRawY = -1.0f;
            }
        });
        valueAnimator.start();
    }

    // 返回listview 中的内容高度 + Tab标签高度
    private float getListHeight(){
        // Estimates content height as rows times the fixed row height plus the tab height: 5 rows
        // of 200 plus 200 gives 1200. It assumes an adapter is set.
        int lineNum = getAdapter().getCount();
        return lineNum * mListItemHeight + mContentViewTabHeight;
    }

    private boolean isNeedDrag(){

        Log.i(TAG, "mTouchMode = " + mTouchMode + ", mContentView.getY() + " + mContentView.getY()
                + ", getListHeight = " + getListHeight());

        // Container dragging is blocked only in TOUCH_MODE_TO_MAX, and only when the estimated
        // list fits within the space from the content's current Y to the page bottom.
        if (mTouchMode != TOUCH_MODE_TO_MAX){
            return true;
        }else if(getListHeight() > mLayeredPageHeight - mContentView.getY()){
            return true;
        }

        return false;
    }



}
