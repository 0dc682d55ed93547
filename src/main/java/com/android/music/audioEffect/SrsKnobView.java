/*
 * Draws a rotary knob over a circular background bitmap and turns touch drags or a set fraction
 * into a sweep angle of 0 to 270 degrees. Angles are measured clockwise from a fixed start point
 * at the lower-left of the circle (135 degrees in canvas terms), so the arc and the rotated dot
 * bitmaps in onDraw share one origin. Touch moves go through getArfa, which asks getBetweenAngle
 * for the central angle between the start point and the finger; onTouchEvent then stores it and
 * tells the registered DegreeListener. setAngle instead raises a one-shot flag that onDraw
 * consumes, after which the angle stays in mSaveAngle.
 */
package com.android.music.audioEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageUtil;

public class SrsKnobView extends View {

	private static final String mTAG = "touchpaint";
	private Bitmap mBgBitmap, mRedPointBitmap, mWhitePointBitmap;
	private int mMarginLeftDistance;
	/**
	 * Top margin in raw pixels, not scaled by density, while the left margin comes from a
	 * dimension resource.
	 */
	private int mMarginTopDistance = 5;
	private float mWhitePointRadius = 0, mRedPointRadius = 0;
	/**
	 * Inset of the red dot from the start point toward the centre along the 45-degree diagonal,
	 * read from a dimension resource in init.
	 */
	private float mDistance;
	private Boolean mIsResponTouchEvent = true;
	private Paint mPaint;
	private int mCircleR;
	/**
	 * Raised by setAngle and cleared by the next onDraw, so mSetAngle is drawn once and then
	 * carried on in mSaveAngle.
	 */
	private boolean mIsSetAngle = false;
	/**
	 * mSaveAngle is the angle kept between draws; touch moves write it directly, only with values
	 * below 270.
	 */
	private int mSetAngle, mSaveAngle;
	private PointF mMoveF = new PointF();
	private PointF mStartF = new PointF();
	private float mSqrt2 = FloatMath.sqrt(2);
	/**
	 * Cos and sin of 45 degrees, about 0.7071, used to place points on the start diagonal.
	 */
	private float mSqrt2To2 = mSqrt2 / 2;
	private DegreeListener mDegreeListener;
	private int mNewAngle;
	private RectF mRectF;

	public interface DegreeListener {

		public void onDegreeChange(int degree);
	}
	
	/**
	 * Unlike the other constructors, this one also requests focus before init.
	 */
	public SrsKnobView(Context context) {
		super(context);
		requestFocus();
		init(context);
	}

	public SrsKnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SrsKnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Rounds to the nearest pixel: at scaledDensity 1.5, 15sp gives 22.5 + 0.5 = 23.
	 */
	public static int sp2px(SrsKnobView srsKnobView, float spValue) {
		final float fontScale = srsKnobView.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Loads the three bitmaps and derives every radius, the start point and the arc bounds from
	 * their sizes, so a different drawable changes the knob geometry.
	 */
	public void init(Context context) {
		mPaint = new Paint();
		// 设置抗锯齿
		mPaint.setAntiAlias(true);
		// 设置Dither(抖动)，会使得图像更清晰
		mPaint.setDither(true);
		// 设置画笔的颜色
		mPaint.setColor(Color.parseColor("#f44887"));
		// 设置画笔风格
		mPaint.setStyle(Paint.Style.STROKE);
		// 设置结合处为圆角
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// 设置画笔笔刷类型
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth((int) context.getResources().getDimension(
				R.dimen.srs_mPaint_setStrokeWidth));

		mBgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.m_setting_slider1_bg);

		// On one device model the background is rescaled to 140 by 145 dp before its width is
		// read, so mCircleR follows the scaled size.
		if (android.os.Build.MODEL.equals("W900S")) {
           mBgBitmap = ImageUtil.getScaledBitmap(mBgBitmap, DisplayUtils.dip2px(mContext, 140),  DisplayUtils.dip2px(mContext, 145));
		}
		
		mRedPointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.m_setting_slider1_reddot);
		mWhitePointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.m_setting_slider1_lightdot);
		mWhitePointRadius = mWhitePointBitmap.getWidth() / 2f;
		mRedPointRadius = mRedPointBitmap.getWidth() / 2f;
		// Every centre coordinate below is a margin plus this radius on both axes.
		mCircleR = mBgBitmap.getWidth() / 2;
		Log.d("knobview", mBgBitmap.getWidth() + "****" + mBgBitmap.getHeight());
		mDistance = context.getResources().getDimension(
				R.dimen.srsknobview_distance);
		mMarginLeftDistance = (int) context.getResources().getDimension(
				R.dimen.margin_left_distance);

		// 起始位置点坐标
		mStartF.x = (int) (mMarginLeftDistance + (1 - (Math.sqrt(2.0) / 2))
				* mCircleR);
		// Start point on the ring at the lower-left: with left margin 20 and radius 100, x = 20 +
		// 0.2929·100 → 49 and y = 5 + 1.7071·100 → 175 after truncation.
		mStartF.y = (int) (mMarginTopDistance + (1 + (Math.sqrt(2.0) / 2))
				* mCircleR);

		// Arc bounds are the background rectangle pulled in by 2, 1, 3 and 2 pixels on the left,
		// top, right and bottom.
		mRectF = new RectF(mMarginLeftDistance + 2, mMarginTopDistance + 1,
				mMarginLeftDistance + mBgBitmap.getWidth() - 3,
				mMarginTopDistance + mBgBitmap.getHeight() - 2);

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(mBgBitmap, mMarginLeftDistance, mMarginTopDistance,
				null);
		// A pending setAngle value is used for this one frame; otherwise both branches draw the
		// same way from the stored angle.
		if (mIsSetAngle) {
			if(mSetAngle > 270)
			{
				mSetAngle = 270;
			}
			canvas.save();
			mPaint.setAntiAlias(true);
			// Rotating the canvas about the circle centre carries both dots, drawn at their
			// start-position coordinates, round by the sweep angle.
			canvas.rotate(mSetAngle, mMarginLeftDistance + mCircleR,
					mMarginTopDistance + mCircleR);
			// 画小图标
			canvas.drawBitmap(mRedPointBitmap, mMarginLeftDistance
					+ mSqrt2To2 * mDistance + (1 - mSqrt2To2) * mCircleR
					- mRedPointRadius, mMarginTopDistance + (1 + mSqrt2To2)
					* mCircleR - mSqrt2To2 * mDistance - mRedPointRadius,
					mPaint);
			// 画光圈
			canvas.drawBitmap(mWhitePointBitmap, mMarginLeftDistance
					+ (1 - mSqrt2To2) * mCircleR - mWhitePointRadius,
					mMarginTopDistance + (1 + mSqrt2To2) * mCircleR
							- mWhitePointRadius, mPaint);
			canvas.restore();
			// Canvas arc angles run clockwise from three o'clock, so 135 starts at the lower-left
			// start point and a 270 sweep ends at the lower-right.
			canvas.drawArc(mRectF, 135, mSetAngle, false, mPaint);
			mIsSetAngle = false;
			// Handing the value to mSaveAngle keeps later redraws at the same angle.
			mSaveAngle = mSetAngle;
			mSetAngle = 0;
		} else {
			if(mSaveAngle > 270)
			{
				mSaveAngle = 270;
			}
			canvas.save();
			mPaint.setAntiAlias(true);
			canvas.rotate(mSaveAngle, mMarginLeftDistance + mCircleR,
					mMarginTopDistance + mCircleR);
			// 重画小红点
			canvas.drawBitmap(mRedPointBitmap, mMarginLeftDistance
					+ mSqrt2To2 * mDistance + (1 - mSqrt2To2) * mCircleR
					- mRedPointRadius, mMarginTopDistance + (1 + mSqrt2To2)
					* mCircleR - mSqrt2To2 * mDistance - mRedPointRadius,
					mPaint);

			// 重画光圈
			canvas.drawBitmap(mWhitePointBitmap, mMarginLeftDistance
					+ (1 - mSqrt2To2) * mCircleR - mWhitePointRadius,
					mMarginTopDistance + (1 + mSqrt2To2) * mCircleR
							- mWhitePointRadius, mPaint);
			canvas.restore();
			canvas.drawArc(mRectF, 135, mSaveAngle, false, mPaint);
			Log.d(mTAG, "mSaveAngle   ondraw = " + mSaveAngle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch response is off the event is still consumed, since the method returns true
		// either way.
		if (mIsResponTouchEvent) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mMoveF.x = (int) event.getX();
				mMoveF.y = (int) event.getY();

				mNewAngle = getArfa(mStartF, mMoveF);
				// Angles of 270 and up fall in the gap below the knob and are ignored, so the knob
				// stays put; touch therefore never reaches 270 itself.
				if (mNewAngle < 270) {
					mSaveAngle = mNewAngle;
					if(mDegreeListener != null)
					{
						mDegreeListener.onDegreeChange(mSaveAngle);
					}

					// Fraction of full travel, e.g. 135 degrees gives 0.5; it is only logged.
					double val = 0.01d * (mSaveAngle * 100 / 270d);
					Log.d("knobview", "val =" + val);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// mSaveAngle is left untouched on lift, so the knob stays at the last accepted
				// angle.
				mMoveF.x = 0;
				mMoveF.y = 0;

				break;
			}
		}
		return true;
	}

	/**
	 * Get Angle.
	 * 
	 * @param FPointF
	 *            : 起始点
	 * @param SPointF
	 *            : 当前点
	 * @return Angle
	 * 
	 *         先求起始点与圆心所在直线的解析式,
	 *         再根据当前点在该直线的上方或下方决定是否取 360 减去夹角
	 */
	public int getArfa(PointF FPointF, PointF SPointF) {
		// 起始点与圆心所在直线的解析式
		float k = (mMarginTopDistance + mCircleR - FPointF.y)
				/ (mMarginLeftDistance + mCircleR - FPointF.x);
		// k and b describe the line through the start point and the centre; with the start point
		// at 135 degrees, k is about -1.
		float b = mMarginTopDistance + mCircleR
				- (mMarginLeftDistance + mCircleR) * k;
		// B is that line's y at the touch x.
		float B = SPointF.x * k + b;
		int betweenAngle = getBetweenAngle(FPointF, SPointF);
		// Screen y grows downward, so a touch below the diagonal lies on the lower-right half,
		// past 180 degrees; getBetweenAngle returns only 0 to 180, hence 360 minus. Example: a
		// touch at the ring's lower-right end gives about 90 and lies below the line, so the
		// result is about 270.
		if (B < SPointF.y) {
			betweenAngle = 360 - betweenAngle;
		}
		return betweenAngle;
	}

	/**
	 * get chord length.
	 */
	public double chordLength(float x1, float y1, float x2, float y2) {
		// Euclidean distance between the two points.
		return Math.hypot(y1 - y2, x1 - x2);
	}

	/**
	 * get between angle.
	 */
	public int getBetweenAngle(PointF fPointF, PointF sPointF) {
		// 计算交点
		PointF stPointF = new PointF();
		PointF edPointF = new PointF();
		// 两点分别与圆心所在直线的解析式
		float k = (mMarginTopDistance + mCircleR - fPointF.y)
				/ (mMarginLeftDistance + mCircleR - fPointF.x);
		float b = mMarginTopDistance + mCircleR
				- (mMarginLeftDistance + mCircleR) * k;
		// Touch coordinates are whole pixels, so half a pixel keeps the slope finite on the centre line.
		float endX = (sPointF.x == mMarginLeftDistance + mCircleR) ? sPointF.x + 0.5f : sPointF.x;
		float kk = (mMarginTopDistance + mCircleR - sPointF.y)
				/ (mMarginLeftDistance + mCircleR - endX);
		float bb = mMarginTopDistance + mCircleR
				- (mMarginLeftDistance + mCircleR) * kk;
		// 两条直线分别与圆联立后的一元二次方程系数
		float a = k * k + 1;
		// Substituting y = kx + b into (x - cx)^2 + (y - cy)^2 = R^2, with cx and cy the centre,
		// gives a·x^2 + c·x + d = 0; c is the linear and d the constant coefficient.
		float c = 2 * (b * k - (mMarginTopDistance + mCircleR) * k - (mMarginLeftDistance + mCircleR));
		float d = (mMarginLeftDistance + mCircleR) * (mMarginLeftDistance + mCircleR)
				+ (b - mMarginTopDistance - mCircleR)
				* (b - mMarginTopDistance - mCircleR) - mCircleR * mCircleR;
		float aa = kk * kk + 1;
		float cc = 2 * (bb * kk - (mMarginTopDistance + mCircleR) * kk - (mMarginLeftDistance + mCircleR));
		float dd = (mMarginLeftDistance + mCircleR) * (mMarginLeftDistance + mCircleR)
				+ (bb - mMarginTopDistance - mCircleR)
				* (bb - mMarginTopDistance - mCircleR) - mCircleR * mCircleR;
		// 解圆和直线的交点
		double x1 = (-c + FloatMath.sqrt(c * c - 4 * a * d)) / (2 * a);
		double x2 = (-c - FloatMath.sqrt(c * c - 4 * a * d)) / (2 * a);
		double y1 = k * x1 + b;
		double y2 = k * x2 + b;

		double xx1 = (-cc + FloatMath.sqrt(cc * cc - 4 * aa * dd)) / (2 * aa);
		double xx2 = (-cc - FloatMath.sqrt(cc * cc - 4 * aa * dd)) / (2 * aa);
		double yy1 = kk * xx1 + bb;
		double yy2 = kk * xx2 + bb;

		// 各交点到对应点的距离
		double d1 = chordLength((float) x1, (float) y1, fPointF.x, fPointF.y);
		double d2 = chordLength((float) x2, (float) y2, fPointF.x, fPointF.y);
		double dd1 = chordLength((float) xx1, (float) yy1, sPointF.x, sPointF.y);
		double dd2 = chordLength((float) xx2, (float) yy2, sPointF.x, sPointF.y);

		// 起始点到两个交点距离最小的坐标
		if (d1 <= d2) {
			stPointF.x = (float) x1;
			stPointF.y = (float) y1;
		} else {
			stPointF.x = (float) x2;
			stPointF.y = (float) y2;
		}

		if (dd1 <= dd2) {
			edPointF.x = (float) xx1;
			edPointF.y = (float) yy1;
		} else {
			edPointF.x = (float) xx2;
			edPointF.y = (float) yy2;
		}

		// 求出弦长
		double hypotenuse = chordLength(stPointF.x, stPointF.y, edPointF.x,
				edPointF.y);
		// 根据反正弦值求出夹角(角度)
		double sita = Math.asin(hypotenuse / 2 / mCircleR);
		double temp = (180 * sita) / Math.PI;
		return (int) (2 * temp);
	}

	/**
	 * set angle.
	 * 
	 * @param angle
	 *            : 百分比

	 */
	public void setAngle(double angle) {
		mIsSetAngle = true;
		// angle is a fraction of full travel: 0.5 gives 135 degrees after truncation, and onDraw
		// caps anything above 270. The listener is not notified on this path.
		mSetAngle = (int) (angle * 270);
		Log.i("touchpaint", "mSetAngle--- " + mSetAngle);
		invalidate();
	}

	/**
	 * responTouch event.
	 * 
	 * @param isResponTouchEvent
	 *            : is or not respon

	 */

	public void isResponTouchEvent(Boolean isResponTouchEvent) {
        // Only gates onTouchEvent; setAngle still works when touch is off.
        mIsResponTouchEvent = isResponTouchEvent;
	}

	/**
	 * registerDegListener.
	 * 
	 * @param d
	 *            : degreeListener

	 */

	public void registerDegListener(DegreeListener d) {
		// One listener is kept; registering again replaces it, and null stops notifications.
		mDegreeListener = d;
	}

}
