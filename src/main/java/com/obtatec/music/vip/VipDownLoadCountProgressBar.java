/*
 * Horizontal progress bar that overlays a centred "downloaded n/max" label. The label is drawn
 * into an offscreen bitmap, and the part over the filled region is recoloured white with an SRC_IN
 * rectangle before the bitmap is copied onto the view. setProgress stores the fill ratio that
 * onDraw uses, so call it after setProgressMax to keep the ratio in step with a new maximum.
 */
package com.obtatec.music.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.music.R;

public class VipDownLoadCountProgressBar extends ProgressBar {

	// define field
	private Paint mPaint;
	private int mProgress;
	private int progressMax = 500;// 设置最大个数
	private float mProgressRatio = 0.0f;
	private PorterDuffXfermode mPorterDuffXfermode;
	private Context mContext;

	// init
	public VipDownLoadCountProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		mContext = context;
		init();
	}

	public VipDownLoadCountProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		mProgress = progress;
		// Example: progress 100 of 500 gives 0.2, so on a 400 px wide bar the first 80 px of text
		// turn white.
		mProgressRatio = (float) mProgress / progressMax;
	}

	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
		setMax(progressMax);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIconAndText(canvas);
	}

	private void init() {
		setIndeterminate(false);
		setIndeterminateDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		setMax(progressMax);
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.vip_progressbar_text_size));
		mPaint.setTypeface(Typeface.MONOSPACE);
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	private void initForState() {
		// Resets the colour on each draw, because the previous draw left the paint white after the
		// overlay.
		mPaint.setColor(getResources().getColor(R.color.downloaded_back));
	}

	// 文字测量区域及反色区域
	Rect textBoundRect = new Rect();
	RectF reverseColorRect = new RectF();

	private void drawIconAndText(Canvas canvas) {
		initForState();
		// 计算目标文字字符串
		String text = getResources().getString(R.string.had_download)
				+ mProgress + "/" + progressMax;
		// 测量文字的宽高
		mPaint.getTextBounds(text, 0, text.length(), textBoundRect);
		// 计算文字转换的坐标宽高
		float textX = getWidth() * 0.5f - getOffsetX(textBoundRect.centerX(),
				0, true);
		// Subtracting the bounds' centre places the text's visual middle on the view's vertical
		// centre rather than its baseline.
		float textY = getHeight() * 0.5f - textBoundRect.centerY();

		// 转换至Bitmap
		Bitmap textBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas textCanvas = new Canvas(textBitmap);
		// 绘制文字
		textCanvas.drawText(text, textX, textY, mPaint);

		// 已下载进度范围内的文字反色为白色
		mPaint.setXfermode(mPorterDuffXfermode);
		mPaint.setColor(0xffffffff);
		reverseColorRect.set(0, 0, getWidth() * mProgressRatio, getHeight());
		textCanvas.drawRect(reverseColorRect, mPaint);

		// finish 并释放内存和图层
		canvas.drawBitmap(textBitmap, 0, 0, null);
		// Clears the transfer mode so the next draw starts with a plain paint.
		mPaint.setXfermode(null);
		if (!textBitmap.isRecycled()) {
			textBitmap.recycle();
		}
	}

	// 根据手机分辨率从dp的单位转成成px
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 计算文字居中时相对中心的偏移：文字宽 + 间距，ele为间距(dp)
	 */
	private float getOffsetX(float textHalfHandWidth, float ele,
			boolean isTextCenter) {
		// With ele 0 and centring on, as onDraw calls it, the result is just the text bounds'
		// centre x, so textX becomes half the view width minus that centre.
		float clientWidth = dip2px(mContext, ele) + textHalfHandWidth * 2;
		if (isTextCenter) {
			return clientWidth / 2 - ele;
		}
		return clientWidth / 2;
	}
}
