/*
 * Slides the playback menu in and out and fades the views it covers. A ValueAnimator counts from 0
 * to the grid-view height over MENU_SHOW_DURATION ms. Each frame goes to the registered
 * OnMenuHeightUpdate observers, as onMenuUp while raising and as onMenuDown while lowering. At the
 * same time the registered views fade out, or fade back in, together with the activity's progress
 * bar. When the height animation ends, one shared listener passes the final up or down state to
 * the activity through setMenuUi.
 */
package com.android.music.mediaplayback.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.android.music.MediaPlaybackActivity;
import com.android.music.R;
import com.android.music.mediaplayback.OnMenuHeightUpdate;
import com.android.music.mediaplayback.view.MediaViewPager;

import java.util.ArrayList;
import java.util.List;

public class MediaMenuAnimHelper {
    /**
     * Length in milliseconds of each height animation; the fades run for a shorter 200 ms, so they
     * finish first.
     */
    public static final int MENU_SHOW_DURATION = 320;

    /**
     * Observers that receive every animated offset; filled by addHeightUpdateObserver and iterated
     * on each frame.
     */
    private List<OnMenuHeightUpdate> mContainer;

    private MediaPlaybackActivity mActivity;

    /**
     * Most recent height animator; downMenu cancels it before starting a new one.
     */
    private ValueAnimator mAnimator;

    /**
     * One listener is shared by every animator, so whichever slide ends reports mIsUp to the
     * activity.
     */
    private MenuAnimatorListener mListener;

    private int mHeight;

    /**
     * Set when upMenu or downMenu is called and read by the shared listener when the animation
     * ends.
     */
    private boolean mIsUp;

    /**
     * Views hidden while the menu is up; null entries are skipped in every loop.
     */
    private List<View> mViewList;

    public MediaMenuAnimHelper(MediaPlaybackActivity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mHeight = mActivity.getResources().getDimensionPixelOffset(
                R.dimen.media_playback_gridview_height);
        mListener = new MenuAnimatorListener();
        mContainer = new ArrayList<>();
        mViewList = new ArrayList<>();
    }

    public boolean getIsUp() {
        return mIsUp;
    }

    public void addHeightUpdateObserver(OnMenuHeightUpdate observer) {
        mContainer.add(observer);
    }

    public void addHideView(View view) {
        mViewList.add(view);
    }

    /**
     * Raises the menu. For a height of 300 px, observers get onMenuUp with values rising from 0 to
     * 300 and slowing near the end, while the registered views fade out.
     */
    public void upMenu() {
        mIsUp = true;
        mAnimator = ValueAnimator.ofInt(0, mHeight);
        mAnimator.setDuration(MENU_SHOW_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                for (int i = 0; i < mContainer.size(); i++) {
                    mContainer.get(i).onMenuUp(value);
                }
            }
        });
        mAnimator.addListener(mListener);
        mAnimator.start();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        // setFillAfter keeps the views at alpha 0 after the fade instead of snapping back to full
        // opacity.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the fade the views are also made non-clickable and INVISIBLE, so they keep
                // their layout space but take no touches; GONE removes the progress bar from
                // layout entirely.
                for (int i = 0; i < mViewList.size(); i++) {
                    if (mViewList.get(i) != null) {
                        mViewList.get(i).setClickable(false);
                        mViewList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                if (mActivity.getProgressBar() != null) {
                    mActivity.getProgressBar().setVisibility(View.GONE);
                }
            }
        });
        for (int i = 0; i < mViewList.size(); i++) {
            if (mViewList.get(i) != null) {
                mViewList.get(i).startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Lowers the menu. Both directions count upward from 0 to mHeight, so in onMenuDown each
     * observer has to turn the offset into a height itself.
     */
    public void downMenu() {
        if (mAnimator != null) {
            // The listener is removed first because cancel still fires onAnimationEnd, which would
            // otherwise push a stale state to the activity.
            mAnimator.removeListener(mListener);
            mAnimator.cancel();
        }
        mIsUp = false;
        mAnimator = ValueAnimator.ofInt(0, mHeight);
        mAnimator.setDuration(MENU_SHOW_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                for (int i = 0; i < mContainer.size(); i++) {
                    mContainer.get(i).onMenuDown(value);
                }
            }
        });
        mAnimator.addListener(mListener);
        mAnimator.start();

        // Reverse fade from 0 to 1; when it ends the views become clickable and VISIBLE again and
        // the progress bar returns.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (int i = 0; i < mViewList.size(); i++) {
                    if (mViewList.get(i) != null) {
                        mViewList.get(i).setClickable(true);
                        mViewList.get(i).setVisibility(View.VISIBLE);
                    }
                }
                if (mActivity.getProgressBar() != null) {
                    mActivity.getProgressBar().setVisibility(View.VISIBLE);
                }
            }
        });
        for (int i = 0; i < mViewList.size(); i++) {
            if (mViewList.get(i) != null) {
                mViewList.get(i).startAnimation(alphaAnimation);
            }
        }
    }

    private class MenuAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            if (mActivity.getPageIndex() != MediaViewPager.PAGE_INDEX_COVER) {
                return;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // mIsUp is read when the animation completes, so it reflects the latest upMenu or
            // downMenu call.
            mActivity.setMenuUi(mIsUp);
        }
    }

}
