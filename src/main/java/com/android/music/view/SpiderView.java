/*
 * Draws one of two bitmaps at the top-left corner according to an eye state, and animates a wink
 * by toggling that state. startWink posts a runnable on a Handler created with the view; it
 * toggles and redraws four times, 250 ms apart. Since the count is even, the eye ends in the state
 * it began in, and then the optional listener is told the wink ended.
 */
package com.android.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.android.music.OnSpiderWinkEndListener;
import com.android.music.R;

public class SpiderView extends View {

	private Bitmap mIncludeEye;
	private Bitmap mExcludeEye;
	/**
	 * Read by onDraw; only startWink changes it.
	 */
	private int mEyeState = EYE_STATE_OPEN;
	private static final int EYE_STATE_OPEN = 0x01;
	private static final int EYE_STATE_CLOSE = 0x02;

	private Paint mPaint;
	private Handler hander;
	private int winkTimes;

	public SpiderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SpiderView);
		// Both bitmaps can be set from XML attributes and fall back to the spider drawables.
		int includeEyeResId = a.getResourceId(R.styleable.SpiderView_includeEye, R.drawable.spider_include_eye);
		int excludeEyeResId = a.getResourceId(R.styleable.SpiderView_excludeEye, R.drawable.spider_exclude_eye);
		a.recycle();
		mIncludeEye = BitmapFactory.decodeResource(getResources(), includeEyeResId);
		mExcludeEye = BitmapFactory.decodeResource(getResources(), excludeEyeResId);
		mPaint = new Paint();
		hander = new Handler();
	}

	public void startWink(final OnSpiderWinkEndListener listener) {
		hander.post(new Runnable() {

			@Override
			public void run() {
				// Trace: toggles at 0, 250, 500 and 750 ms; on the fourth run winkTimes reaches 4,
				// resets to 0 for the next wink, and the listener fires.
				winkTimes++;
				mEyeState = mEyeState == EYE_STATE_OPEN ? EYE_STATE_CLOSE
						: EYE_STATE_OPEN;
				invalidate();
				if (winkTimes < 4) {
					hander.postDelayed(this, 250);
				} else {
					winkTimes = 0;
					if (listener != null) {
						listener.onSpiderWinkEnd();
					}

				}

			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mEyeState) {
		case EYE_STATE_OPEN:
			canvas.drawBitmap(mIncludeEye, 0, 0, mPaint);
			break;
		case EYE_STATE_CLOSE:
			canvas.drawBitmap(mExcludeEye, 0, 0, mPaint);
			break;
		}

	}

}
