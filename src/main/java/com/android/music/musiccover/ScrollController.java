/*
 * Drives slow automatic scrolling of cover text inside a ScrollView and lets touch pause and
 * resume it. One process-wide instance holds the views, the current offset and the end offset, so
 * the scroll view, content view and distance must be set before startScrollAnimation does
 * anything. A linear ValueAnimator moves from the current offset to the end offset at a fixed time
 * per text line and writes each frame back into mScrollY. handleScrollManually cancels that
 * animator on down or move and, on up or cancel, restarts it from where the user left the view,
 * but only while the cover is playing.
 */
package com.android.music.musiccover;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.music.utils.LogUtil;

public class ScrollController {
    private static final String LOG_TAG = "ScrollControler";
    /**
     * Built eagerly, so every caller shares the same views and offsets; setting the views again
     * replaces the ones set earlier.
     */
    private static final ScrollController sInstance = new ScrollController();      

    private ValueAnimator mScrollAnimation;
    private ScrollView mScrollView;//容器view
    //初始化正在滚动的位置,每次用auto滚动要重新设置
    private int mScrollY;
    //曲终人散时，滚动到的位置
    private int mScrollAnimationDistance;   
    private TextView mCoverContentView;//滚动内容view 

    private ScrollController() {
        //hiden
    }

    public static ScrollController getInstance() {
        return sInstance;
    }    

    public void setScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public void setScrollDistance(int scrollDistance) {
        this.mScrollAnimationDistance = scrollDistance;
    }
    public void setScrollStartLocation(int scrollY) {
        this.mScrollY = scrollY;
    }

    public void setScrollContent(TextView content) {
        this.mCoverContentView = content;
    }

    //滚动内容view 的行高
    private int getCoverContentHeight() {
        // Stays 0 without a content view, which startScrollAnimation treats as a reason not to
        // scroll.
        int contentHeight = 0;
        if(mCoverContentView != null){
            contentHeight = mCoverContentView.getLineHeight();
        }
        return contentHeight;
    }

    public void stopScrollAnimation(){
        if(mScrollAnimation != null&& mScrollAnimation.isRunning()) {
            LogUtil.d(LOG_TAG, "isrunning");
            mScrollAnimation.cancel();
        }
    }

    /**
     * Milliseconds the animation spends scrolling one text line.
     */
    private static final int EACH_LINE_SCROLL_ANIMATION_DURATION = 2500;
    public void startScrollAnimation(){
        LogUtil.d(LOG_TAG, "start location ==" + mScrollY);
        LogUtil.d(LOG_TAG, "mScrollAnimationDistance ==" + mScrollAnimationDistance);
        LogUtil.d(LOG_TAG, "getContentHeight ==" + getCoverContentHeight());

        // This also prevents the division by the line height below from dividing by zero.
        if(mScrollAnimationDistance == 0|| getCoverContentHeight() == 0) {
            return;
        }
        //自己控制速度，滚动的距离，滚到最底部时一共几行行，一共行用多长时间除于平均每行用多少时间
        //要是表明多少时间才滚一行，只需要乘以2500就是
        mScrollAnimation =
            ValueAnimator.ofInt(mScrollY,mScrollAnimationDistance);
        // The duration is the pixel distance divided by the line height, times the per-line time.
        // For example, start 0, end 600 and a line height of 40 give 600 * 2500 / 40 = 37500 ms,
        // which is 15 lines at 2.5 s each. Multiplying before dividing keeps integer truncation
        // small.
        int duration = (mScrollAnimationDistance-mScrollY)*
            EACH_LINE_SCROLL_ANIMATION_DURATION/getCoverContentHeight();
        LogUtil.d(LOG_TAG, "duration ==" + duration);
        mScrollAnimation.setDuration(duration);
        mScrollAnimation.setInterpolator(new LinearInterpolator());
        mScrollAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Saving each frame's value means a later startScrollAnimation without a new
                    // start location continues from the last animated offset.
                    mScrollY = (Integer)animation.getAnimatedValue();
                    LogUtil.d("ScrollControler","mScrollY ==" + mScrollY);
                    mScrollView.smoothScrollTo(0, mScrollY);
                } catch(Throwable e) {
                }   
            }
        });
        mScrollAnimation.start();
    }
    //手指按下或拖动时停止自动滚动，放开后从当前位置重新开始自动滚动
    public void handleScrollManually(int action, boolean isMusicCoverPlaying){
        LogUtil.d(LOG_TAG, "action ==" + action);
        if(mCoverContentView == null) {
            return;
        }
        if(mScrollView == null) {
            return;
        }
        // Whitespace-only or empty text makes touch handling a no-op: nothing is stopped and
        // nothing is restarted.
        String content = mCoverContentView.getText().toString().trim();
        int contentLength = content.length();
        if(contentLength == 0) {
            return;
        }       
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            // 取消动画
            stopScrollAnimation();
            printCurrentScrollBarLocation();
        }       
        //重新设置autoScroll的起始位置，在手动滚动以后   
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int endY = mScrollView.getScrollY();
            LogUtil.d(LOG_TAG, "endY ==" + endY);
            LogUtil.d(LOG_TAG, "mScrollY ==" + mScrollY);
            startScrollWhenActionUp(endY, isMusicCoverPlaying);
        }
    }

    private void printCurrentScrollBarLocation() {
        int endY = mScrollView.getScrollY();       
        LogUtil.d(LOG_TAG, "moveto ==" + endY);
    }

    private void startScrollWhenActionUp(int endY, boolean isMusicCoverPlaying) {
        int startY = endY;
        // A negative offset, as seen after overscroll, is clamped to 0 before scrolling resumes.
        // An offset between 0 and the end offset resumes unchanged, which keeps the computed
        // duration non-negative.
        if(endY < 0) {
            startY = 0;
            startScroll(startY, isMusicCoverPlaying);
        } else if(endY > mScrollAnimationDistance) {
            try{
                mScrollView.smoothScrollTo(0,mScrollAnimationDistance);
            }catch(Throwable e) {
            }     
        } else {
            startScroll(startY, isMusicCoverPlaying);
        }
    }

    private void startScroll(int startY,  boolean isMusicCoverPlaying) {
        LogUtil.d(LOG_TAG, "startY ==" + startY);
        // When the cover is not playing, touch stops the scrolling but never restarts it, and
        // mScrollY keeps its old value.
        if(isMusicCoverPlaying) {
            mScrollY = startY;
            startScrollAnimation();
        }
    }

}
