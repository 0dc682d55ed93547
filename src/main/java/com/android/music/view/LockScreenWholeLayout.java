/*
 * Drives the lock screen's swipe-up unlock gesture. Touch events record how far the finger has
 * moved up from where it went down. Each redraw then fades and shifts the child views in
 * proportion to that distance. Releasing after more than a quarter of the screen height sends the
 * activity's task to the back, and a shorter drag resets the views. onFinishInflate must run first
 * to look up the children and screen height, and setActivity must be called before any drag or
 * release, because drawing, restoring and unlocking all call the activity.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.music.R;
import com.android.music.activity.LockScreenActivity;
import com.android.music.utils.DisplayUtils;

public class LockScreenWholeLayout extends RelativeLayout {

	/**
	 * Upward drag distance in pixels (down Y minus current raw Y); it is negative when the finger
	 * moves below its starting point, which drawLayout ignores.
	 */
	private float mY_MoveDistance = 0f;
	private int mScreenHeight = 0;
	private float mDownY = 0f;
	private int mLrcMarginBottom = 0;
	private int mTopLayoutMarginTop = 0;

	private LockScreenActivity mLockScreenActivity;
	private RelativeLayout mTopLayout;
	private LinearLayout mPlayLayout;
	private LrcTextView mLrcTextView;
	private ImageView mLockForeBg;

	private boolean mIsDefaultBg = true;

	public LockScreenWholeLayout(Context context) {
		super(context);
		mContext = context;
	}

	public LockScreenWholeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LockScreenWholeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	private Context mContext = null;

	public void setIsDefault(boolean defaultBg) {
		mIsDefaultBg = defaultBg;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A drag of more than 50 px hides the activity's lock animation image, and
		// restoreToLockState shows it again.
		if (mY_MoveDistance > 50) {
			mLockScreenActivity.setLockanimIvVisible(false);
		}
		drawLayout(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleDownEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			handleMoveChanged(event);
			break;

		case MotionEvent.ACTION_UP:
			handleUpEvent(event);
			break;

		default:
			break;
		}
		// Returning true consumes every event, so this layout keeps getting the MOVE and UP events
		// of a gesture whose DOWN it received.
		return true;
	}

	public void setActivity(LockScreenActivity mActivity) {
		this.mLockScreenActivity = mActivity;
	}

	/**
	 * Sets the drag distance to the full screen height and requests a redraw, then unlocks
	 * straight away with no posted delay.
	 */
	private void unlockScreenDelay() {

		// Unlock screen
		mY_MoveDistance = mScreenHeight;
		invalidate();
		this.unlockScreen();

	}

	/**
	 * Resets the views first, then moves the activity's task to the back and replaces the default
	 * transition with the exit animation.
	 */
	public void unlockScreen() {

		this.restoreToLockState();
		mLockScreenActivity.moveTaskToBack(true);
		mLockScreenActivity.overridePendingTransition(0, R.anim.lockscreen_activity_exit);

	}

	private void init() {

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenHeight = dm.heightPixels;
		// 100 dp converted to pixels is how far the finger must drag before the lyric view starts
		// to fade.
		mLrcMarginBottom = DisplayUtils.dip2px(mContext, 100);
		mTopLayoutMarginTop = mContext.getResources().getDimensionPixelOffset(
				R.dimen.lockscreen_date_margintop);
		mPlayLayout = (LinearLayout) this.findViewById(R.id.controllayout);
		mLrcTextView = (LrcTextView) this.findViewById(R.id.lrcTextView);
		mTopLayout = (RelativeLayout) this.findViewById(R.id.toplayout);
		mLockForeBg = (ImageView) this.findViewById(R.id.lockforebg);

	}

	private void handleDownEvent(MotionEvent event) {

		mDownY = event.getRawY();

	}

	private void handleMoveChanged(MotionEvent event) {
		// Raw Y is relative to the screen, so the layout's own position does not change the
		// distance; postInvalidate leads to dispatchDraw, which applies the fades.
		mY_MoveDistance = mDownY - event.getRawY();
		postInvalidate();
	}

	private void handleUpEvent(MotionEvent event) {

		// Unlock threshold example: on a 1920 px tall screen, only a release more than 480 px
		// above the down point unlocks.
		if ((mDownY - event.getRawY()) > mScreenHeight / 4f) {// unlock
			unlockScreenDelay();

		} else {// return bottom
			restoreToLockState();
		}
	}

	private void drawLayout(Canvas mCanvas) {
		// Only upward drags change the views; zero or downward movement leaves them as they are.
		if (mY_MoveDistance > 0) {
			changeBgApha();
			changPlayAndLrcAlpha();
			changeTopLayout();
		}
	}

	/**
	 * change bg alpha
	 */
	private void changeBgApha() {
		
		// The foreground image fades only after setIsDefault(false), and then it fades at twice
		// the drag rate.
		if (!mIsDefaultBg) {
			float bgAlpha = getAlpha(2);
			mLockForeBg.setAlpha(bgAlpha);
		}
	}

	/**
	 * change playlayout alpha and lrc alpha
	 */
	private void changPlayAndLrcAlpha() {
		// Play controls fade at five times the drag rate, so they are gone after one fifth of the
		// screen height, for example 384 px on a 1920 px screen.
		float playAlpha = getAlpha(5);
		mPlayLayout.setAlpha(playAlpha);

		if (mY_MoveDistance > mLrcMarginBottom) {
			// Lyrics stay opaque for the first mLrcMarginBottom pixels and then fade at seven
			// times the rate; with a 1920 px height and a 300 px margin, a 500 px drag gives 1 -
			// 200*7/1920 ≈ 0.27.
			float lrcAlpha = 1 - (mY_MoveDistance - mLrcMarginBottom) * 7
					/ mScreenHeight;
			if (lrcAlpha < 0f) {
				lrcAlpha = 0f;
			}

			mLrcTextView.setAlpha(lrcAlpha);
		}

	}

	/**
	 * change top layout and alpha
	 */
	private void changeTopLayout() {
		MarginLayoutParams params = (MarginLayoutParams) mTopLayout.getLayoutParams();
		// The top layout rises by a tenth of the drag, so a 500 px drag lifts it 50 px above its
		// resting margin.
		params.topMargin = (int) (mTopLayoutMarginTop - mY_MoveDistance / 10);
		mTopLayout.setLayoutParams(params);
		float topAlpha = getAlpha(3);

		mTopLayout.setAlpha(topAlpha);
	}

	/**
	 * Returns every animated view to full alpha and the original top margin, zeroes the drag
	 * distance and shows the lock animation again.
	 */
	private void restoreToLockState() {
		mY_MoveDistance = 0f;
		mLockScreenActivity.setLockanimIvVisible(true);
		mPlayLayout.setAlpha(1);
		mLrcTextView.setAlpha(1);
		mLockForeBg.setAlpha(1);
		mTopLayout.setAlpha(1);
		MarginLayoutParams params = (MarginLayoutParams) mTopLayout.getLayoutParams();
		params.topMargin = mTopLayoutMarginTop;
		mTopLayout.setLayoutParams(params);
		invalidate();

	}

	private float getAlpha(int type) {
		// Alpha falls in a straight line from 1 to 0 as the drag reaches screen height divided by
		// type; for example, type 3 with a 1920 px height and a 320 px drag gives 1 - 960/1920 =
		// 0.5, and the result is clamped to the range 0 to 1.
		float mAlpha = 1 - mY_MoveDistance * type / mScreenHeight;

		if (mAlpha < 0f) {
			mAlpha = 0f;
		} else if (mAlpha > 1f) {
			mAlpha = 1f;
		}
		return mAlpha;
	}

}
