/*
 * Draws a horizontal bar with draggable thumbs and turns touch drags into integer progress values
 * from 0 to mMax. With mIsSetUpperLimit true, two thumbs bound a selected range; with it false,
 * only the left thumb is drawn and can be dragged. onMeasure derives the bar geometry from the
 * thumb drawables' intrinsic sizes. onDraw maps progress to pixels and also stores the thumb
 * rectangles that the touch handlers hit-test and collision-check against. The drawables must be
 * set before measuring, and the listener must be set before a thumb is dragged, because neither is
 * null-checked.
 */
package com.android.music.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.R;

public class RangeSeekBar extends View {
	private static final String LOG_TAG = "RangeSeekBar";
	/**
	 * Told when a drag starts, on each accepted move, and when it stops; called only from the
	 * touch handlers, never from the setters.
	 */
	private OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener;
	// 游标的高度
	private int mThumbHeight;
	// 游标的宽度
	private int mThumbWidth;
	// 左边游标的矩形
	private Rect mLeftCursorRect;
	// 右边游标的矩形
	private Rect mRightCursorRect;
	// 是否移动左边的游标
	private boolean mLeftHited;
	// 是否移动右边的游标
	private boolean mRightHited;
	// 左游标最后的x坐标
	private float mLeftPointerLastX;
	// 右游标最后的x坐标
	private float mRightPointerLastX;
	// 是否设置了上下限Limit
	private boolean mIsSetUpperLimit = true;

	private Drawable mLeftThumbDrawable;
	private Drawable mRightThumbDrawable;
	private Drawable mSeekBarSelectedDrawable;
	private Drawable mSeekBarUnSelectedDrawable;

	// 游标状态相关的数组
	private int[] mPressedEnableState = { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	/**
	 * A negative attribute in an Android state set means "not pressed"; this set is applied when a
	 * thumb is released.
	 */
	private int[] mUnPresseEanabledState = { -android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	// 底部滚动条
	private RectF mSeekBarRect;
	// 选中部分的滚动条
	private RectF mSeekBarSelectedRect;
	// 画笔
	private Paint mPaint;
	// 进度条的最大值
	private int mMax;
	// 左游标的进度
	private int mLeftProgress;
	// 右游标的进度
	private int mRightProgress;
	// 滚动条的高度
	private int mSeekBarHeight;
	// 滚动条最大宽度
	private float mSeekBarRectLength;
	// 空白区域的高度
	private int mBlankZoneHeight;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初始化自定义属性
		initAttributes(context, attrs);
		initRect();
		initPaint();

		setWillNotDraw(false);
		// 设置为可以焦点，这样就可以大滑动的时候获取焦点
		setFocusable(true);
		setClickable(true);
	}

	private void initAttributes(Context context, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.RangeSeekBar);
			// 按样式属性的下标读取
			mMax = a.getInt(1, 100);
			mSeekBarUnSelectedDrawable = a
					.getDrawable(4);
			mSeekBarSelectedDrawable = a
					.getDrawable(5);

			mSeekBarHeight = (int) a.getDimension(
					0, 16);

			mLeftThumbDrawable = a.getDrawable(2);

			mRightThumbDrawable = a
					.getDrawable(3);
			// Recycling hands the TypedArray back, so every read must come before this call.
			a.recycle();
		}

	}

	/**
	 * 初始化矩形
	 */
	private void initRect() {
		mSeekBarRect = new RectF();
		mSeekBarSelectedRect = new RectF();
		mLeftCursorRect = new Rect();
		mRightCursorRect = new Rect();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		// 填充样式 填充内部
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Log.d(LOG_TAG,"height == "+height);
		Log.d(LOG_TAG,"width == "+width);
		
		// Both thumbs are sized from the left drawable, so the right thumb's hit rectangle assumes
		// the same size.
		mThumbWidth = mLeftThumbDrawable.getIntrinsicWidth();
		mThumbHeight = mLeftThumbDrawable.getIntrinsicHeight();
		// 高度取滚动条与游标中较大的一个
		height = MeasureSpec.makeMeasureSpec(Math.max(mSeekBarHeight,
				mThumbHeight), MeasureSpec.EXACTLY);
		// 左边空出游标宽度的一半
		mSeekBarRect.left = mLeftThumbDrawable.getIntrinsicWidth() / 2.0f;
		// 右边空出游标宽度的一半
		mSeekBarRect.right = width - mRightThumbDrawable.getIntrinsicWidth()
				/ 2.0f;
		mSeekBarRect.top = (mLeftThumbDrawable.getIntrinsicHeight() / 2.0f)
				- (mSeekBarHeight / 2.0f);
		mSeekBarRect.bottom = mSeekBarRect.top + mSeekBarHeight;
		// 进度条总长度
		mSeekBarRectLength = mSeekBarRect.right - mSeekBarRect.left;
		// 游标上方的空白区域的高度
		mBlankZoneHeight = (int) mSeekBarRect.top;

		mSeekBarSelectedRect.top = mSeekBarRect.top;
		mSeekBarSelectedRect.bottom = mSeekBarRect.bottom;

		// The parent measures with the replaced exact height spec but the caller's width spec.
		super.onMeasure(widthMeasureSpec, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mIsSetUpperLimit) {
			// These ratios are finite only when mMax is positive. Example: length 360, left 20,
			// progress 25 of 100 puts the range edge at 20 + 90 = 110.
			float progressPercent = (float) mLeftProgress / mMax;
			float progressPercent2 = (float) mRightProgress / mMax;
			mSeekBarSelectedRect.left = mSeekBarRect.left + mSeekBarRectLength
					* progressPercent;
			mSeekBarSelectedRect.right = mSeekBarRect.left + mSeekBarRectLength
					* progressPercent2;

			// When the range covers the whole bar, only the selected drawable is drawn.
			if (mLeftProgress == 0 && mRightProgress == mMax) {
				// 整条都是选中的进度条
				drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarRect);
			} else {
				// 先画未选中的底条，再画选中的部分
				drawRect(canvas, mSeekBarUnSelectedDrawable, mSeekBarRect);
				drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarSelectedRect);
			}

			// 左游标
			mLeftCursorRect.left = (int) (mSeekBarSelectedRect.left - (float) mThumbWidth / 2);
			mLeftCursorRect.top = 0;
			mLeftCursorRect.right = (mLeftCursorRect.left + mThumbWidth);
			mLeftCursorRect.bottom = mThumbHeight;
			mLeftThumbDrawable.setBounds(mLeftCursorRect);
			mLeftThumbDrawable.draw(canvas);

			// 右游标
			mRightCursorRect.left = (int) (mSeekBarSelectedRect.right - (float) mThumbWidth / 2);
			mRightCursorRect.top = 0;
			mRightCursorRect.right = (mRightCursorRect.left + mThumbWidth);
			mRightCursorRect.bottom = mThumbHeight;

			mRightThumbDrawable.setBounds(mRightCursorRect);
			mRightThumbDrawable.draw(canvas);
		} else {

			// In single-thumb mode the rectangle runs from the bar start to the thumb. It is
			// painted with the unselected drawable over a fully selected bar, so only the part
			// right of the thumb appears selected.
			float progressPercent = (float) mLeftProgress / mMax;

			mSeekBarSelectedRect.left = mSeekBarRect.left;
			mSeekBarSelectedRect.right = mSeekBarRect.left + mSeekBarRectLength
					* progressPercent;

			// Progress 0 shows the whole bar selected, and progress mMax shows it all unselected.
			if (mLeftProgress == 0) {
				// 整条都是选中的进度条
				drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarRect);
			} else if (mLeftProgress == mMax) {
				// 整条都是未选中的进度条
				drawRect(canvas, mSeekBarUnSelectedDrawable, mSeekBarRect);
			} else {
				// 游标左侧为未选中部分
				drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarRect);
				drawRect(canvas, mSeekBarUnSelectedDrawable, mSeekBarSelectedRect);
			}
			// 左游标
			mLeftCursorRect.left = (int) (mSeekBarSelectedRect.right - (float) mThumbWidth / 2);
			mLeftCursorRect.top = 0;
			mLeftCursorRect.right = (mLeftCursorRect.left + mThumbWidth);
			mLeftCursorRect.bottom = mThumbHeight;
			mLeftThumbDrawable.setBounds(mLeftCursorRect);
			mLeftThumbDrawable.draw(canvas);
			
			// 右游标只计算位置，不绘制
			mRightCursorRect.left = (int) (mSeekBarRect.right - (float) mThumbWidth / 2);
			mRightCursorRect.top = 0;
			mRightCursorRect.right = (mRightCursorRect.left + mThumbWidth);
			mRightCursorRect.bottom = mThumbHeight;
		}
	}

	/**
	 * Bounds are truncated from float to int before drawing.
	 */
	private void drawRect(Canvas canvas, Drawable drawable, RectF rectF) {
		drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right,
				(int) rectF.bottom);
		drawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw action is not masked, so secondary-pointer actions match no case and are
		// ignored.
		int eventCode = event.getAction();

		switch (eventCode) {
		case MotionEvent.ACTION_DOWN:
			handleTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handleTouchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouchMove(event);
			break;
		}
		// Because the view is clickable, the parent returns true and keeps delivering the move and
		// up events of this gesture.
		return super.onTouchEvent(event);
	}

	private void handleTouchDown(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// The left thumb is tested first, so where the two rectangles overlap a touch picks the
		// left one.
		if (mLeftCursorRect.contains(x, y)) {
			// 拖动左边，需要在判断左边的时候就判断是否需要上下限，然后再判断是否点中右边
			if (!mLeftHited) {
				// Tracking starts from the left edge of the selected rect, not from the touch x,
				// so the first move's delta is measured from there.
				mLeftPointerLastX = mSeekBarSelectedRect.left;
				mLeftThumbDrawable.setState(mPressedEnableState);
				mLeftHited = true;
				invalidate();
				mOnRangeSeekBarChangeListener.onLeftStartTracking();
			}
		} else if (mRightCursorRect.contains(x, y)) {
			// 只有设置了上下限时右游标才可拖动
			if (mIsSetUpperLimit) {
				// 说明成功hit到了右边的区域
				if (!mRightHited) {
					mRightPointerLastX = mSeekBarSelectedRect.right;
					mRightThumbDrawable.setState(mPressedEnableState);
					mRightHited = true;
					invalidate();
					mOnRangeSeekBarChangeListener.onRightStartTracking();
				}
			}
		}
	}

	/**
	 * Only one thumb is active at a time. Release and cancel both report the final progress to the
	 * listener.
	 */
	private void handleTouchUp(MotionEvent event) {
		if (mLeftHited) {
			mLeftPointerLastX = 0;
			mLeftHited = false;
			mLeftThumbDrawable.setState(mUnPresseEanabledState);
			invalidate();
			mOnRangeSeekBarChangeListener
					.onLeftStopTracking(getLeftProgress());
		} else if (mRightHited) {
			// 如果是只有一个进度条，那么右边进度条不会被选中
			mRightPointerLastX = 0;
			mRightHited = false;
			mRightThumbDrawable.setState(mUnPresseEanabledState);
			invalidate();
			mOnRangeSeekBarChangeListener
					.onRightStopTracking(getRightProgress());
		}

	}

	private void handleTouchMove(MotionEvent event) {
		Log.d(LOG_TAG, "ACYION_MOVE");
		if (mLeftHited) {
			final float xDiff = event.getX() - mLeftPointerLastX;
			// 设置了上下限且左游标移动后将碰到右游标时，不执行移动
			if (mIsSetUpperLimit
					&& (mLeftCursorRect.right + xDiff >= mRightCursorRect.left)) {
				return;
			}
			mLeftPointerLastX = event.getX();
			// The touch x is clamped to the bar and then mapped. Example: bar left 20, length 360,
			// max 100, x 200 gives (180 / 360) * 100 = 50; the int cast truncates.
			if (mLeftPointerLastX < mSeekBarRect.left) {
				mLeftPointerLastX = mSeekBarRect.left;
			} else if (mLeftPointerLastX > mSeekBarRect.right) {
				mLeftPointerLastX = mSeekBarRect.right;
			}

			mLeftProgress = (int) (((mLeftPointerLastX - mSeekBarRect.left) / mSeekBarRectLength) * mMax);
			invalidate();
			mOnRangeSeekBarChangeListener
					.onLeftProgressChanged(getLeftProgress());

		} else if (mRightHited) {
			final float xDiff = event.getX() - mRightPointerLastX;
			// 设置了上下限且右游标移动后将碰到左游标时，不执行移动
			if (mIsSetUpperLimit
					&& (mRightCursorRect.left + xDiff <= mLeftCursorRect.right)) {
				return;
			}
			mRightPointerLastX = event.getX();
			// Only the upper end is clamped. The right thumb can be dragged only in limit mode,
			// where the collision check above bounds it from below.
			if (mRightPointerLastX > mSeekBarRect.right) {
				mRightPointerLastX = mSeekBarRect.right;
			}
			mRightProgress = (int) (((mRightPointerLastX - mSeekBarRect.left) / mSeekBarRectLength) * mMax);
			invalidate();
			mOnRangeSeekBarChangeListener
					.onRightProgressChanged(getRightProgress());
		}
	}

	public void setOnRangeSeekBarChangeListener(
			OnRangeSeekBarChangeListener onRangeSeekBarChangeListener) {
		this.mOnRangeSeekBarChangeListener = onRangeSeekBarChangeListener;
	}

	/**
	 * The value is clamped to [0, mMax] and a redraw happens only on a change. No listener
	 * callback fires, and nothing stops it passing the right thumb.
	 */
	public void setLeftProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		if (progress != mLeftProgress) {
			mLeftProgress = progress;
			invalidate();
		}
	}

	public int getLeftProgress() {
		return mLeftProgress;
	}

	public void setRightProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		if (progress != mRightProgress) {
			mRightProgress = progress;
			invalidate();
		}
	}

	public int getRightProgress() {
		return mRightProgress;
	}

	/**
	 * 获取进度条的总长度
	 */
	public float getSeekBarLength() {
		return mSeekBarRectLength;
	}

	/**
	 * 获取上方区域的高度
	 */
	public int getBlankZoneHeight() {
		return mBlankZoneHeight;
	}

	/**
	 * 设置是否需要设置上下限，如果设置的最后值则左右不能交错
	 */
	public void setUpperLimit(boolean isSetUpperLimit) {
		this.mIsSetUpperLimit = isSetUpperLimit;
		if (mIsSetUpperLimit) {
			// The thumb rectangles from the last draw decide this. If they touch or overlap, the
			// left thumb is pulled back by one thumb width of progress; with a 40 px thumb, length
			// 360 and max 100 that is 11, leaving left at 89.
			if (mLeftCursorRect.right >= mRightCursorRect.left) {
				int deValue = getOneThumbWidthProgress();
				mLeftProgress = mMax - deValue;
			}
		} else {
			// Single-thumb mode pins the right end to mMax, so the rectangle math in onDraw still
			// spans the bar.
			mRightProgress = mMax;
		}
		invalidate();
	}

	/**
	 * 是否存在上下限的设置
	 */
	public boolean getIsUpperLimit() {
		return mIsSetUpperLimit;
	}

	private int getOneThumbWidthProgress() {
		// The division is in float because mSeekBarRectLength is a float; the result is truncated
		// to whole progress units.
		return (int) (mThumbWidth / mSeekBarRectLength * mMax);
	}

	/**
	 * Current progress is not reclamped and no redraw is requested.
	 */
	public void setMax(int max) {
		mMax = max;
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * This and the drawable setters neither re-measure nor invalidate; the bar geometry changes
	 * only at the next onMeasure.
	 */
	public void setSeekBarHeight(int seekBarHeight) {
		this.mSeekBarHeight = seekBarHeight;
	}

	public void setLeftThumbBackground(Drawable leftThumbBackground) {
		this.mLeftThumbDrawable = leftThumbBackground;
	}

	public void setRightThumbBackground(Drawable rightThumbBackground) {
		this.mRightThumbDrawable = rightThumbBackground;
	}

	public void setUnSelectedDrawable(Drawable unSelectedDrawable) {
		this.mSeekBarUnSelectedDrawable = unSelectedDrawable;
	}

	public void setSelectedDrawable(Drawable selectedDrawabale) {
		this.mSeekBarSelectedDrawable = selectedDrawabale;
	}

	public interface OnRangeSeekBarChangeListener {
		public void onLeftProgressChanged(int LeftProgress);

		public void onLeftStartTracking();

		public void onLeftStopTracking(int LeftProgress);

		public void onRightProgressChanged(int RightProgress);

		public void onRightStartTracking();

		public void onRightStopTracking(int RightProgress);

	}

}
