/*
 * Draws the image inset by a 2 px margin and then outlines it with a half-transparent white
 * stroke; both constructors build the same paint.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EdgeImageView extends ImageView{
	private Paint mPanit;
	private static final int mWidth = 2;
	
	public EdgeImageView(Context context) {
		super(context);
		mPanit = new Paint();
		mPanit.setARGB(128, 255, 255, 255);
		mPanit.setStyle(Style.STROKE);
		mPanit.setStrokeWidth(mWidth);
	}

	public EdgeImageView(Context context, AttributeSet atrr) {
		super(context, atrr);
		mPanit = new Paint();
		mPanit.setARGB(128, 255, 255, 255);
		mPanit.setStyle(Style.STROKE);
		mPanit.setStrokeWidth(mWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		canvas.save();
		// Clipping to the inset area keeps the image off the frame; restore then drops the clip so
		// the outline is drawn over the full view.
		canvas.clipRect(mWidth, mWidth, width - mWidth, height - mWidth);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawRect(0, 0, width - mWidth, height - mWidth, mPanit);
	}
}
