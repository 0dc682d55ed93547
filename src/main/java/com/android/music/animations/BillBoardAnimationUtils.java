/*
 * Builds the animations for a billboard item: a flip of the icon around its own center, a fade-out
 * of a view with a downward slide, a matching fade-in that slides down into place, and a slow
 * fade-in of the icon. Each method returns an animation that has not been started, and the caller
 * starts and orders them.
 */
package com.android.music.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.music.utils.HolderUtils;

public class BillBoardAnimationUtils {

	/**
	 * All durations are in milliseconds.
	 */
	private static final int ROTATE_ANIMATION_DURATION = 1300;
	//顶部画面翻转动画
	private static final int ROTATE_ANIMATION_END_DEGREE = -180;
	private static final int ROTATE_ANIMATION_START_DEGREE = 0;
	//整体消失动画
	private static final int TRANSLATE_TITLE_ANIMATION_DURATION = 700;
	//最后一阶段的渐显动画
	private static final int ALPHA_ANIMATOR_DURATION = 3000;

	/**
	 * 获得一个围绕图标中心的旋转动画
	 */

	public static Rotate3dAnimation getRotationAnimation(int position,
			HolderUtils.BillBoardHolder holder) {
		// The pivot is half the icon's current width and height, so the icon must already be laid
		// out; before layout both values are zero.
		float centerX = holder.mBillBoardIcon.getWidth() / 2f;
		float centerY = holder.mBillBoardIcon.getHeight() / 2f;

		Rotate3DAnimParams params = new Rotate3DAnimParams();
		params.setFromDegrees(ROTATE_ANIMATION_START_DEGREE);
		params.setToDegrees(ROTATE_ANIMATION_END_DEGREE);
		params.setRotateCenterX(centerX);
		params.setRotateCenterY(centerY);

		Rotate3dAnimation rotation = new Rotate3dAnimation(params);
		// Animate
		rotation.setFillAfter(true);
		rotation.setDuration(ROTATE_ANIMATION_DURATION); // animation duration
															// in ms
		rotation.setInterpolator(new DecelerateInterpolator());
		return rotation;
	}

	/**
	 * 消失动画，包括透明度的渐变和整体向下位移
	 * 
	 * @param outView 需要进行消失动画的View
	 * @param billBoardItemHeight 位移距离按此高度的五分之二计算
	 * @return
	 */
	public static AnimatorSet getDismissAnimatorSet(View outView,
			float billBoardItemHeight) {
		AnimatorSet titlePartAnimSet = new AnimatorSet();
		// billboard的上部消失动画
		ObjectAnimator outAlphaAnim = ObjectAnimator.ofFloat(outView, "alpha",
				1f, 0f);
		// The fade takes 350 ms while the slide takes 700 ms, so the view is invisible for the
		// second half of its movement; with an item height of 200 it slides down 80 pixels.
		outAlphaAnim.setDuration(350);

		ObjectAnimator outTransyAnim = ObjectAnimator.ofFloat(outView,
				"translationY", 0f, (2.0f * billBoardItemHeight / 5f));
		outTransyAnim.setDuration(TRANSLATE_TITLE_ANIMATION_DURATION);

		titlePartAnimSet.play(outAlphaAnim).with(outTransyAnim);
		titlePartAnimSet.setInterpolator(new DecelerateInterpolator());
		return titlePartAnimSet;
	}

	public static AnimatorSet getShowTitleAnimation(View view,
			float billBoardItemHeight) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator toAlphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f,
				1f);

		// The view starts two-fifths of the item height above its rest position and returns to 0,
		// mirroring the dismiss slide; a height of 200 starts it at -80.
		ObjectAnimator toTransyAnim = ObjectAnimator.ofFloat(view,
				"translationY",
				0f - (2.0f * billBoardItemHeight / 5f)
						, 0f);

		set.play(toAlphaAnim).with(toTransyAnim);

		set.setInterpolator(new DecelerateInterpolator());
		// A duration set on the AnimatorSet applies 700 ms to both children, unlike the dismiss
		// set, where each child sets its own.
		set.setDuration(TRANSLATE_TITLE_ANIMATION_DURATION);
		return set;
	}

	/**
	 * 图标的渐显动画
	 */
	public static ObjectAnimator getLastPartAlphaAnimation(HolderUtils.BillBoardHolder holder) {
		ObjectAnimator icon = ObjectAnimator.ofFloat(holder.mBillBoardIcon,
				"alpha", 0.2f , 1f);

		icon.setDuration(ALPHA_ANIMATOR_DURATION);
		icon.setInterpolator(new DecelerateInterpolator());
		return icon;
	}
}
