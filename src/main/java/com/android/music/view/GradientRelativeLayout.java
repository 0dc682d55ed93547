package com.android.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen's background: below its children it draws the user's picture (scaled to
 * cover it) or, when gradient drawing is on, a vertical gradient between two colours; the mask
 * darkens either.
 */
public class GradientRelativeLayout extends RelativeLayout {
	private static final int MASK_COLOR = 0x4d000000;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mTopColor;
	private int mBottomColor;
	private boolean mDrawGradient;
	private boolean mMask;
	private Bitmap mUserBackground;

	public GradientRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setColor(int topColor, int bottomColor) {
		mTopColor = topColor;
		mBottomColor = bottomColor;
		invalidate();
	}

	public void setIsDrawGradientColor(boolean draw) {
		mDrawGradient = draw;
		invalidate();
	}

	public void setMask(boolean mask) {
		mMask = mask;
		invalidate();
	}

	/** The picture drawn behind the children; null removes it. */
	public void setUserBackground(Bitmap bitmap) {
		mUserBackground = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (mUserBackground != null && !mUserBackground.isRecycled()) {
			int bw = mUserBackground.getWidth();
			int bh = mUserBackground.getHeight();
			float scale = Math.max((float) w / bw, (float) h / bh);
			int sw = (int) (w / scale);
			int sh = (int) (h / scale);
			Rect src = new Rect((bw - sw) / 2, (bh - sh) / 2, (bw + sw) / 2, (bh + sh) / 2);
			canvas.drawBitmap(mUserBackground, src, new Rect(0, 0, w, h), mPaint);
		} else if (mDrawGradient) {
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, 0, 0, h, mTopColor, mBottomColor, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
		}
		if (mMask) {
			canvas.drawColor(MASK_COLOR);
		}
		super.onDraw(canvas);
	}
}
