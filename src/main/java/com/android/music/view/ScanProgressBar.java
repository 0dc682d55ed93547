/*
 * A circular scan-progress ring: a thin full circle as background with a thicker arc on top whose
 * sweep is the share of the current count in the sum. setSum should come before counts arrive.
 * setCurrentCount triggers a redraw, and onDraw recomputes the angle from both values each time.
 * The view's size is passed to the constructor in pixels rather than taken from layout.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;

import com.android.music.R;
import com.android.music.utils.DisplayUtils;

public class ScanProgressBar extends View {
    private RectF mRectF;
    private RectF mRectFSel;
    private int mRadius;
    private int mRadius_sel;
    private float mSweepAngle;
    private Paint mBgPaint;
    private Paint mSelPaint;
    private static final int RADIUS_DIP = 108;
    private static final int RADIUS_DIP_SEL = 108;
    private static final int PAINT_DIP_SEL = 4;
    private static final int PAINT_DIP = 1;
    private int mSum;
    private int mCurrentCount;
    private float mProgress;
    private Context mContext;

    public ScanProgressBar(Context context, int width, int height) {
        super(context);
        mContext = context;
        initPaint();

        mRadius = DisplayUtils.dip2px(context, RADIUS_DIP);
        mRadius_sel = DisplayUtils.dip2px(context, RADIUS_DIP_SEL);

        // Centres a square of side twice the radius in the given area: width 300 and a 100 px
        // radius give left 50 and right 250, and likewise vertically.
        mRectF = new RectF((width - mRadius * 2) / 2.0F, (height - mRadius * 2) / 2.0F,
                width - (width - mRadius * 2) / 2.0F, height - (height - mRadius * 2) / 2.0F);

        mRectFSel = new RectF((width - mRadius_sel * 2) / 2.0F, (height - mRadius_sel * 2) / 2.0F,
                width - (width - mRadius_sel * 2) / 2.0F, height - (height - mRadius_sel * 2) / 2.0F);
    }

    public void setCurrentCount(int count) {
        mCurrentCount = count;
        invalidate();
    }

    public void setSum(int sum) {
        mSum = sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getProgress();
        canvas.drawArc(mRectF, 0, 360, false, mBgPaint);
        canvas.drawArc(mRectFSel, 270, mSweepAngle, false, mSelPaint);
    }

    private void initPaint() {
        if (mBgPaint == null) {
            mBgPaint = new Paint();
            mBgPaint.setColor(getResources().getColor(R.color.music_scan_circular));
            // Unlike the arc stroke, this width is a raw pixel value, not converted from dip.
            mBgPaint.setStrokeWidth(PAINT_DIP);
            mBgPaint.setStyle(Style.STROKE);
            mBgPaint.setAntiAlias(true);
        }

        if (mSelPaint == null) {
            mSelPaint = new Paint();
            mSelPaint.setColor(getResources().getColor(R.color.music_scan_bg));
            mSelPaint.setStrokeWidth(DisplayUtils.dip2px(mContext, PAINT_DIP_SEL));
            mSelPaint.setStyle(Style.STROKE);
            mSelPaint.setAntiAlias(true);
        }
    }

    private void getProgress() {
        // A zero sum yields an empty arc instead of a division by zero. For example, 30 of 120
        // gives 0.25, a 90 degree sweep starting at 270, the top of the circle.
        if (mSum != 0) {
            mProgress = (float) mCurrentCount / mSum;
        } else {
            mProgress = 0;
        }

        mSweepAngle = 360 * mProgress;
    }

}
