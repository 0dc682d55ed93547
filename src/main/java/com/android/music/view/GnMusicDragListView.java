/*
 * Turns vertical drags into movements of an attached content view, which travels between a top, a
 * default and a bottom Y position, and otherwise lets the list scroll as usual. onTouchEvent first
 * feeds a GestureDetector, which handles fling and long-press. It then sends MOVE events to
 * onTouchMoveEvent, which decides whether the drag moves the content view or the list.
 * moveContentView clamps each position, applies it with setY and reports it through
 * GnMusicDragEvent. On release, showAnimEffect animates the view to a resting position.
 * setContentView must run before setLayoutPosition, because the bottom limit is derived from the
 * page height it stores.
 */
package com.android.music.view;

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

public class GnMusicDragListView extends AmigoListView {
	private static final String TAG = "GnMusicDragListView";

	/**
	 * Y coordinates of the content view; mLayoutUpY_bottom is recomputed in setLayoutPosition as
	 * the page height minus the bottom offset.
	 */
	private float mLayoutUpY_default = 300;  // 当前默认位置
	private float mLayoutUpY_bottom = 150; // 拖动的最大位置
	private float mLayoutUpY_top = 0; // 拖动的最小位置
	
	/**
	 * Used by getDampValue: with the defaults, a 20 px downward step from Y=300 moves the view by
	 * 20/40*(40-20/11), about 19.1 px.
	 */
	private int DAMP_MODULUS = 40;  // 阻尼模数
	private int DAMP_RATE = 11;  // 阻尼频率

	private static final int TOUCH_MODE_RESET = 0;
	private static final int TOUCH_MODE_CONTAINER_SCROLL = 1;
	private static final int TOUCH_MODE_TO_TOP = 2;
	private static final int TOUCH_MODE_TO_BOTTOM = 3;
	private static final int TOUCH_MODE_TO_MAX = 4;
	/**
	 * RESET is idle, CONTAINER_SCROLL means drags move the content view, TO_TOP and TO_BOTTOM mean
	 * the view sits at a limit, and TO_MAX means the list's own height caps the position.
	 */
	private int mTouchMode = TOUCH_MODE_RESET;
	
	/**
	 * While true, onTouchEvent consumes every event so that touches cannot fight the running
	 * animation.
	 */
	private boolean mIsAnimation = false;

	/**
	 * Minimum raw-Y change, in pixels, between two MOVE events before a drag is handed to the
	 * content view.
	 */
	private static final int CAN_SCROLL_DISTANCE = 10;

	private Context mContext;
	private View mContentView;

	private View mContentViewOther;

	private GnMusicDragEvent mInterface;

	/**
	 * Raw Y of the previous MOVE event; -1 means no drag has been recorded since the last release
	 * or animation.
	 */
	private float mTouchDownRawY = -1;

	private long mFlingTime = -1;
	private boolean mIsFling = false;
	private boolean mIsFlingUp = false;
	/**
	 * Raw Y of the first MOVE in the gesture, compared at release to get the fling distance and
	 * direction.
	 */
	private float mTouchDownRawYOrigin = -1;
	private float mFlingDistance = -1;
	private float mAutoScrollDistance = -1;
	
	private int mLayeredPageHeight;
	
	/**
	 * Threshold 40% of the way from default to bottom, e.g. default 300 and bottom 700 give
	 * 300+400*0.4=460.
	 */
	private float mAutoScrollToBottom;
	
	private float mListItemHeight = -1;
	private float mContentViewTabHeight = -1;
	
	private LongClickEvent mEvent;
	
	private GestureDetector mDetector;
	
	private int mCurrentPos;

	public GnMusicDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mContentView = null;

		mDetector = new GestureDetector(mContext, onGestureListener);
		
		mListItemHeight = mContext.getResources().getDimension(R.dimen.tracklistparent_height);
	}

	public void setContentView(View contentView, View other, int height) {
		mContentView = contentView;
		mContentViewOther = other;
		mLayeredPageHeight = height;
		
		// Posted so it runs after layout, when getHeight() returns the list's real height; the tab
		// height it stores feeds getListHeight, which sees -1 until then.
		post(new Runnable () {

			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)mContentView.getLayoutParams();
				layoutParam.height = mLayeredPageHeight;
				mContentView.setLayoutParams(layoutParam);
				
				mContentViewTabHeight = mLayeredPageHeight - getHeight();
				Log.i(TAG, "mLayeredPageHeight() " + mLayeredPageHeight);
				Log.i(TAG, "mContentViewTabHeight() " + mContentViewTabHeight);
				Log.i(TAG, "getHeight() " + getHeight());
			}
		});
	}

	public void setOverScollNever() {
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setInterface(GnMusicDragEvent intf) {
		mInterface = intf;
	}
	
	/**
	 * 设置内容视图的默认、顶部与底部位置，并移动到默认位置
	 * @param defaultY
	 * @param topY
	 * @param bottomY
	 */
	public void setLayoutPosition(int defaultY, float topY, float bottomY) {
		mLayoutUpY_top = topY; 
		mLayoutUpY_default = defaultY; 
		// Measured from the top of the page: page height 1000 with bottomY 150 gives a bottom
		// limit of Y=850.
		mLayoutUpY_bottom = mLayeredPageHeight - bottomY;

		initEffectParams();
		
		if (mContentView != null) {
			moveContentView(defaultY);
		}
		
		if (mContentViewOther != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mContentViewOther.getLayoutParams();
			lp.bottomMargin = (int) bottomY;
			mContentViewOther.setLayoutParams(lp);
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
	
	private void initEffectParams() {
		mAutoScrollToBottom = (mLayoutUpY_bottom - mLayoutUpY_default) * 4f / 10 + mLayoutUpY_default; 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Without a content view the list behaves as a plain AmigoListView.
		if (null == mContentView) {
			result = super.onTouchEvent(ev);
		} else {
			if (mIsAnimation) {
				return result;
			}
			
			mCurrentPos = pointToPosition((int)ev.getX(), (int)ev.getY());
			
			// Fed before the switch so that onFling can set mIsFling before the UP case reads it.
			mDetector.onTouchEvent(ev);
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (onTouchMoveEvent(ev))
					return result;
				
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Duration from down to release in milliseconds; together with the distance it
				// sets the fling speed used in showAnimEffectWhenFling.
				mFlingTime = ev.getEventTime() - ev.getDownTime();
				Log.i(TAG, mTouchDownRawYOrigin + ", " + mTouchDownRawY + ", " + mTouchMode);
				mFlingDistance = Math.abs(mTouchDownRawY - mTouchDownRawYOrigin);
				mIsFlingUp = mTouchDownRawYOrigin > mTouchDownRawY;
				
				mTouchDownRawY = -1;
				mTouchDownRawYOrigin = -1;
				
				if (mTouchMode == TOUCH_MODE_CONTAINER_SCROLL) {
					mTouchMode = TOUCH_MODE_RESET;
					result = true;

					float y = mContentView.getY();
					showAnimEffect(y);
					
					return result;
				}

				mIsFling = false;
				break;
				
			case MotionEvent.ACTION_DOWN:
				int firstPos = getFirstVisiblePosition();
				// When the list is scrolled past its first item the DOWN goes to the list;
				// otherwise it is consumed here and not passed to super.
				if (firstPos > 0 ) {
					break;
				}
				
				return result;
				
			default:
				break;
			}
			
			Log.i(TAG, "MotionEvent = " + ev.getAction());
			result = super.onTouchEvent(ev);
		}
		
		return result;
	}
	
	/**
	 * Returns true when the event is consumed here and false when the list should scroll. A
	 * downward drag is taken over only at the list's very top with a step of at least 10 px. An
	 * upward drag of more than 10 px is taken over unless the view is already at the top or
	 * isNeedDrag refuses.
	 */
	private boolean onTouchMoveEvent(MotionEvent ev) {
		if (mTouchDownRawY < 0) {
			mTouchDownRawY = ev.getRawY();

			mTouchDownRawYOrigin = mTouchDownRawY;
		}
		
		float distance = ev.getRawY() - mTouchDownRawY;
		mTouchDownRawY = ev.getRawY();

		if (mTouchMode == TOUCH_MODE_CONTAINER_SCROLL) {
			// The returned mode replaces the current one, so reaching a limit ends the container
			// scroll.
			mTouchMode  = moveContentView(getDampValue(mContentView.getY(), distance));
			
			return true;
		}
		
		boolean result = false;
		if (distance > 0) {
			if (mTouchMode == TOUCH_MODE_TO_BOTTOM) {
				Log.i(TAG, "onTouchMoveEvent: mTouchMode == TOUCH_MODE_TO_BOTTOM");
				return result;
			}
			
			int firstPos = getFirstVisiblePosition();
			if (firstPos != 0) {
				Log.i(TAG, "onTouchMoveEvent: firstPos = " + firstPos);
				return result;
			}
			
			if (distance < CAN_SCROLL_DISTANCE) {
				Log.i(TAG, "onTouchMoveEvent: distance = " + distance);
				return result;
			}
			
			View firstView = getChildAt(0);
			if (firstView != null) {
				int firstChildViewTop = firstView.getTop();
				if (firstChildViewTop != 0) {
					Log.i(TAG, "onTouchMoveEvent: firstChildViewTop = " + firstChildViewTop);
					return result;
				}
				
				mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
			} else {
				mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
			}

		} else if (distance < 0) {
			if (mTouchMode == TOUCH_MODE_TO_TOP || !isNeedDrag()) {
				Log.i(TAG, "onTouchMoveEvent: distance < 0 mTouchMode == TOUCH_MODE_TO_TOP");
				return result;
			}
			
			if (distance < -CAN_SCROLL_DISTANCE) {
				mTouchMode = TOUCH_MODE_CONTAINER_SCROLL;
			}
		}

		// Also reached for a zero step or a small upward step, which consumes the event without
		// changing mode.
		return true;
	}
	
	/**
	 * Returns the mode implied by the clamped position. TO_MAX survives only if getValidContentTop
	 * set it, or if it was already set, and the view is not at a limit.
	 */
	private int moveContentView(float y) {
		int result = TOUCH_MODE_CONTAINER_SCROLL;
	
		float tmp = getValidContentTop(y);
		mContentView.setY(tmp);

		if (mInterface != null) {
			mInterface.doWhenLayoutScroll(tmp);
			Log.i("aaa", "y = " + y + ", tmp = " + tmp);
		}
		
		if (tmp <= mLayoutUpY_top) {
			result = TOUCH_MODE_TO_TOP;
		} else if (MusicUtils.isfloatEqual(tmp, mLayoutUpY_bottom)) {
			result = TOUCH_MODE_TO_BOTTOM;
		} else if (mTouchMode == TOUCH_MODE_TO_MAX) {
			result = mTouchMode;
		}
		
		return result;
	}
	
	private float getValidContentTop(float y) {
		Log.i(TAG, "y = " + y + ", getListHeight = " + getListHeight() + ", default = " 
				+ mLayoutUpY_default + ", height = " + mLayeredPageHeight);
		
		
		// 不滚动
		if (getListHeight() <= mLayeredPageHeight - mLayoutUpY_default) {
			if (y < mLayoutUpY_default) {
				mTouchMode = TOUCH_MODE_TO_MAX;
				y = mLayoutUpY_default;
				return y;
			}
		} else {
			// 全部可以到顶
			if (getListHeight() <= mLayeredPageHeight && 
					getListHeight() + y < mLayeredPageHeight) {
				mTouchMode = TOUCH_MODE_TO_MAX;
				y = mLayeredPageHeight - getListHeight();
				return y;
			}
		}
		
		if (y <=  mLayoutUpY_top) {
			y = mLayoutUpY_top;
				
		} else if (y >= mLayoutUpY_bottom) {
			y = mLayoutUpY_bottom;
		}
		
		return y;
	}
	
	/**
	 * 用距离越长，方法返回结果越小，从而起到阻尼的效果。
	 * 
	 */
	private float getDampValue(float value, float increment) {
		float result = value + increment;
		
		if (increment > 0) {
			// Damping applies only to downward steps and shrinks as the view gets farther below
			// the default position; once criticalValue reaches DAMP_MODULUS the full step is used.
			float criticalValue = (value + increment - mLayoutUpY_default) / DAMP_RATE;
			if (criticalValue < DAMP_MODULUS) {
				result = value + increment / DAMP_MODULUS * (DAMP_MODULUS - criticalValue);
			} else {
				result = value + increment;
			}
		}
		
		return result;
	}
	
	private void showAnimEffectWhenFling(float y) {
		
		long animTime = 200;

		// Average speed in px/ms projected over 300 ms, e.g. 150 px in 100 ms gives 450 px, then
		// clamped by getValidContentTop.
		mAutoScrollDistance = mFlingDistance / mFlingTime * 300;
		mAutoScrollDistance = getValidContentTop(mAutoScrollDistance);
		
		if (mIsFlingUp) {
			if (y > mLayoutUpY_default) {
				startAnim(y, mLayoutUpY_default, animTime);
			} else {
				if ((y - mAutoScrollDistance) < mLayoutUpY_top) {
					startAnim(y, mLayoutUpY_top, animTime);
				} else {
					startAnim(y, y - mAutoScrollDistance, animTime);
				}
			}
		} else {
			if (y < mLayoutUpY_default) {
				if ((mAutoScrollDistance + y) > mLayoutUpY_default) {
					startAnim(y, mLayoutUpY_default, animTime);
				} else {
					startAnim(y, mAutoScrollDistance + y, animTime);
				}
			} else {
				startAnim(y, mLayoutUpY_default, animTime);
			}

		}
		
		mIsFling = false;
	}
	
	private void showAnimEffect(final float y) {
		if (mIsFling) {
			showAnimEffectWhenFling(y);
		} else  {
			// Both branches above the default position animate back to it; between top and default
			// the view stays put and only the mid callback fires. Exactly at the threshold nothing
			// happens.
			if (y > mAutoScrollToBottom) {
				startAnim(y, mLayoutUpY_default, 200);
			} else if (y < mAutoScrollToBottom && y > mLayoutUpY_default) {
				startAnim(y, mLayoutUpY_default, 200);
			} else if (y > mLayoutUpY_top && y < mLayoutUpY_default) {
				if (mInterface != null) {
					mInterface.doWhenLayoutToMid();
				}
			}
		}
	}
	
	private void startAnim(float begin, float end, long time) {
		mIsAnimation = true;
		ValueAnimator animator = ValueAnimator.ofFloat(begin, end);
		animator.setDuration(time);
		animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float tmp = (Float) animation.getAnimatedValue();
		        moveContentView(tmp);
			}
        });
        animator.addListener(new AnimatorListenerAdapter() {
        	@Override
        	public void onAnimationEnd(Animator animation) {
        		super.onAnimationEnd(animation);
        		if (mInterface != null) {
        			float tmp = mContentView.getY();
        			// Exact float comparison against each stop; the mode is updated only when an
        			// interface is set.
        			if (tmp == mLayoutUpY_top){
        				mInterface.doWhenLayoutToTop();	
        				mTouchMode = TOUCH_MODE_TO_TOP;
        			} else if (tmp == mLayoutUpY_default){
        				mInterface.doWhenLayoutToMid();
        				mTouchMode = TOUCH_MODE_RESET;
        			} else if (tmp == mLayoutUpY_bottom){
        				mInterface.doWhenLayoutToDown();
        				mTouchMode = TOUCH_MODE_TO_BOTTOM;
        			} else {
        				mTouchMode = TOUCH_MODE_RESET;
        			}
        		}
        		
        		mIsAnimation = false;
        		// Cleared so that the next MOVE starts a new drag reference.
        		mTouchDownRawY = -1;
        	}
        });
        animator.start();
	}
	
	private float getListHeight() {
		int num = getAdapter().getCount();
		// Estimated content height, e.g. 10 items of 60 px plus a 100 px tab gives 700; it needs
		// an adapter.
		return num * mListItemHeight + mContentViewTabHeight;
	}
	
	private boolean isNeedDrag() {
		Log.i(TAG, "mTouchMode = " + mTouchMode + ", mContentView.getY() + " + mContentView.getY() + ", getListHeight = "
		+ getListHeight());
		// In TO_MAX, an upward drag is allowed only while the list is taller than the space below
		// the content view's top.
		if (mTouchMode == TOUCH_MODE_TO_MAX) {
			float tmp = mContentView.getY();
			if (getListHeight() > mLayeredPageHeight - tmp) {
				return true;
			} 
				
			return false;
		}
		
		return true;
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent eventold, MotionEvent eventnow, float arg2, float arg3) {
			mIsFling = true;
			Log.i(TAG, "onFling");
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			if (mEvent != null) {
				// mCurrentPos comes from the latest touch and may be INVALID_POSITION when the
				// press is not over an item.
				mEvent.onLongClickListener(mCurrentPos);
			}
			
			vibrate();
		}
		
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		private void vibrate(){
	        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	        // The pattern waits 50 ms and then vibrates for 20 ms; a repeat index of -1 plays it
	        // once.
	        long[] pattern = {50, 20};
	        vibrator.vibrate(pattern, -1);
	    }
	};

	public void setLongClickEvent(LongClickEvent event) {
		mEvent = event;
	}
}
