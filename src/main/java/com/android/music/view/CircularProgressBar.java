/*
 * Draws a circular download indicator: an icon picked by state, a full background ring, and a
 * foreground arc whose sweep is progress out of 100, starting at the top and running clockwise.
 * The icon bitmaps are decoded once under a static lock and shared, and the first one's size sets
 * the square the ring is centred in. The setters only store values, so callers must request a
 * redraw themselves.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.android.music.R;

public class CircularProgressBar extends View {
	private static final int PAINT_DIP = 3;
	private static final int RADIUS_DIP = 14;
	int[] mBitmapResource = {
			R.drawable.icon_download_download, R.drawable.icon_download_waiting, R.drawable.icon_download_pause
	};
	// Decoded once and shared by all instances
	private static volatile Bitmap mBitmap[]= null;
	private static Object mBitmapLock = new Object();
	private Paint mBgPaint;
	private Paint mSelPaint;
	RectF mRectF;
	int height;
	int width;

	int radius;

	int mProgress;
	int mCurrentState;

	private boolean mIsShowBitmap = true;

	public CircularProgressBar(Context context) {
		super(context);
		radius = dp2px(RADIUS_DIP);
		initBitMap();
		initPaint();
		setProgress(0);
		// State 2 matches no case in onDraw, so no icon is drawn until the state becomes 100, 101,
		// 102 or 202.
		setState(2);

	}

	private void initBitMap() {
		synchronized(mBitmapLock){
			if(mBitmap == null){
			    mBitmap = new Bitmap[mBitmapResource.length];
			    for(int i = 0; i < mBitmapResource.length; i++){
			        mBitmap[i] = BitmapFactory.decodeResource(getResources(), mBitmapResource[i]);
			    }
			}
		}
	    
		// Every icon is drawn at 0,0, so this assumes all of them are the size of the first.
		height = mBitmap[0].getHeight();
		width = mBitmap[0].getWidth();
		// The ring's square has side 2 * radius, centred in the bitmap; a 72px bitmap with radius
		// 28 gives left/top 8 and right/bottom 64.
		mRectF = new RectF(((width - radius * 2) / 2.0F), ((height - radius * 2) / 2.0F), width - ((width - radius * 2) / 2.0F),
				height - ((height - radius * 2) / 2.0F));

	}

	private void initPaint() {
		if (mBgPaint == null) {
			mBgPaint = new Paint();
			mBgPaint.setColor(getResources().getColor(R.color.circularpbar_bg));
			mBgPaint.setStrokeWidth(dp2px(PAINT_DIP));
			mBgPaint.setStyle(Paint.Style.STROKE);
			mBgPaint.setAntiAlias(true);
		}
		if (mSelPaint == null) {
			mSelPaint = new Paint();
			mSelPaint.setColor(getResources().getColor(R.color.circularpbar_sel));
			mSelPaint.setStrokeWidth(dp2px(PAINT_DIP));
			mSelPaint.setStyle(Paint.Style.STROKE);
			mSelPaint.setAntiAlias(true);
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public void setState(int state) {
		mCurrentState = state;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			if (mIsShowBitmap) {
				switch (mCurrentState) {
				case 100:
				case 202:
					canvas.drawBitmap(mBitmap[1], 0, 0, null);
					break;
				case 102:
					canvas.drawBitmap(mBitmap[2], 0, 0, null);
					break;
				case 101:
					canvas.drawBitmap(mBitmap[0], 0, 0, null);
					break;
				default:
					break;
				}
			}
			canvas.drawArc(mRectF, 0, 360, false, mBgPaint);
			// Progress 25 gives a sweep of 90 degrees from the top; values above 100 sweep past a
			// full circle.
			canvas.drawArc(mRectF, 270, (float) (mProgress / 100d * 360), false, mSelPaint);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	private int dp2px(float dp) {
		float densityScale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 14dp at density 1.5 is 21.5, which truncates to
		// 21.
		return (int) (dp * densityScale + 0.5f);
	}

	/**
	 * Both arguments go straight to Paint.setColor, so they are taken as ARGB colour values.
	 */
	public void setPaintColor(int resbgId, int selbgId) {
		if (mBgPaint != null)
			mBgPaint.setColor(resbgId);
		if (mSelPaint != null)
			mSelPaint.setColor(selbgId);
	}

	/**
	 * Nothing here sets the flag back, so from now on only the rings are drawn.
	 */
	public void hideBitmap() {
		mIsShowBitmap = false;
	}

}
