package com.android.music.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers (1x to 4x) and drags while zoomed. A tap without
 * a drag reaches the click listener.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	private boolean mMoved;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / mScale, Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
				mScale *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				if (mScale == 1f) {
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mMoved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mMoved = true;
				if (getScaleType() != ScaleType.MATRIX) {
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					setImageMatrix(mMatrix);
					mMoved = true;
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			case MotionEvent.ACTION_UP:
				if (!mMoved) {
					performClick();
				}
				break;
			default:
				break;
		}
		return true;
	}
}
