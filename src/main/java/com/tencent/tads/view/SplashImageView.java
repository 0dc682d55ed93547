/*
 * Image view that scales its drawable to fill the padded area while keeping its aspect ratio,
 * centering any horizontal overflow and aligning the bottom edge when the image is too tall. The
 * matrix is rebuilt on every layout.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.tencent.adcore.utility.SLog;

public class SplashImageView extends ImageView {

	private static final String TAG = "SplashImageView";

	public SplashImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	private Matrix computeMatrix() {
		Matrix matrix = getImageMatrix();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		SLog.d(TAG, "computeMatrix, viewWidth:" + viewWidth + ", viewHeight:"
				+ viewHeight);

		// Without a drawable the current matrix is returned unchanged.
		if (getDrawable() != null) {
			int drawableWidth = getDrawable().getIntrinsicWidth();
			int drawableHeight = getDrawable().getIntrinsicHeight();

			SLog.d(TAG, "computeMatrix, drawableWidth:" + drawableWidth
					+ ", drawableHeight:" + drawableHeight);

			// Compare ratios
			float scale;
			float dx = 0, dy = 0;
			// Cross-multiplied ratio test: a 1080x1920 view and a 1080x2400 drawable take the else
			// branch, giving scale 1 and dy = -480, so the top 480 px are cut off.
			if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
				scale = (float) viewHeight / (float) drawableHeight;
				dx = (viewWidth - drawableWidth * scale) * 0.5f;
			} else {
				scale = (float) viewWidth / (float) drawableWidth;
				dy = (viewHeight - drawableHeight * scale) * 1.f;
			}

			SLog.d(TAG, "computeMatrix, scale:" + scale + ", dx:" + dx
					+ ", dy:" + dy);

			matrix.setScale(scale, scale);
			// The cast truncates toward zero, so dx -180 becomes (int)(-179.5) = -179.
			matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		}

		return matrix;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setImageMatrix(computeMatrix());
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		return super.setFrame(l, t, r, b);
	}
}
