/*
 * Flies a note image from a given point toward the lower-left of the screen while it fades and
 * untilts, then removes it. doAnim adds a full-window transparent FrameLayout to the Activity's
 * decor view and places the image in it near the start point. It then runs one AnimatorSet whose
 * end listener removes both the image and the overlay. The image and the current set live in
 * static fields, so a new call cancels the previous run before starting its own.
 */
package com.android.music.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.music.R;

public class PlayAnimationutil {
    private static String TAG = "PlayAnimationutil";
    private static ImageView imageview = null;
    private static AnimatorSet set = null;

    /**
     * The Context must be an Activity because it is cast to build the overlay, and start_location
     * needs x at index 0 and y at index 1.
     */
    public static synchronized void doAnim(final int[] start_location, Context mcontext) {
        // Cancelling a running AnimatorSet also fires its end listener, which detaches the
        // previous image and overlay before this run builds new ones.
        if(set!=null) {
            set.cancel();
        }
        if (imageview == null) {
            imageview = new ImageView(mcontext);
            imageview.setBackgroundResource(R.drawable.note);
        }
		// A view can have only one parent, so an image still attached elsewhere is detached first;
		// otherwise addView would throw.
		if (imageview.getParent() != null) {
			((ViewGroup)imageview.getParent()).removeView(imageview);
		}
		final ViewGroup parent = createAnimLayout((Activity)mcontext);
		View moveViewr = addViewToAnimLayout(mcontext, parent, imageview, start_location);
		set = new AnimatorSet();	
		// Translation is measured from where addViewToAnimLayout placed the image (start + 7dp),
		// so the image ends 25dp from the left edge; at density 2 with start x 300 it moves 36 -
		// 300 = -264px.
		float endX = dip2px(mcontext, 18) - start_location[0];// 动画结束的X坐标 
		// Likewise the image ends 34dp above the screen height: at density 2 on a 1920px screen
		// with start y 500 it moves 1920 - 82 - 500 = 1338px.
		float endY = getScreenHeight(mcontext)-dip2px(mcontext,41)-start_location[1];
		LogUtil.i(TAG, "endX="+endX+" "+"endY="+endY);
		PropertyValuesHolder pvhTranslationX = PropertyValuesHolder
				.ofFloat("TranslationX",endX);
		PropertyValuesHolder pvhTranslationY = PropertyValuesHolder
				.ofFloat("TranslationY",endY);
		ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(moveViewr, "alpha", 1f, 0.3f).setDuration(1000);
		ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(moveViewr, "rotation", -30f, 0f).setDuration(100);
		ObjectAnimator animatorTranslation = ObjectAnimator.ofPropertyValuesHolder(
				moveViewr, pvhTranslationX,pvhTranslationY).setDuration(1000);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if(imageview != null) {
					parent.removeView(imageview);
					imageview = null;
				}
				if (parent.getParent() != null) {
					((ViewGroup)parent.getParent()).removeView(parent);
				}
			}
		});
		// Translation and alpha take 1000ms and rotation 100ms, all starting together, so the end
		// listener runs after about one second.
		set.play(animatorTranslation).with(animatorRotation).with(animatorAlpha);// 三个动画一起执行
		set.start(); 
    }
    
	public static View addViewToAnimLayout(final Context mcontext,
			final ViewGroup parent, final View view, final int[] location) {
		// The 7dp inset places the image just inside the start point; the end targets in doAnim
		// subtract the start coordinates with this offset in mind.
		int x = location[0] + dip2px(mcontext,7);
		int y = location[1] + dip2px(mcontext,7);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		parent.addView(view);
		return view;
	}

	private static FrameLayout createAnimLayout(Activity activity) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 7dp at density 1.5 gives
	 * 10.5 + 0.5 = 11px.
	 */
	private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight(); 
	}
}
