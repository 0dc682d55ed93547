/*
 * Draws a tab indicator: a filled blue bar spanning mStartX to mEndX across the top
 * mSelectLineHeight pixels, and a one-pixel grey divider across the full width just below it.
 * Callers move the bar with setLine, which clamps both ends to fixed limits and invalidates so
 * onDraw repaints from the stored coordinates.
 */
package com.obtatec.infostreamsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtatec.infostreamsdk.util.AndroidUtils;

public class StreamTabIndicatorLineView  extends View{
    private static final int mSelectedColor = Color.rgb(51, 164, 255);
    private static final int mDivisionColor = Color.parseColor("#e5e5e5");
    private float mStartX;
    private float mEndX;
    private int mSelectLineHeight;
    private Paint mPaint = new Paint();
    private int mMinLeft ;
    private int mMaxRight ;

    public StreamTabIndicatorLineView(Context context) {
        this(context, null);
    }

    public StreamTabIndicatorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mSelectLineHeight = AndroidUtils.dip2px(context, 1.5f);
        mMinLeft = AndroidUtils.dip2px(context, 6);
        // The right limit is the window width minus 27dp, computed once here, so a later change in
        // window width is not reflected.
        mMaxRight = AndroidUtils.getWindowsWidth(getContext()) - AndroidUtils.dip2px(context, 27);
        setMinimumHeight(mSelectLineHeight + 1);
    }

    public void setLine(float startX, float endX){
        // A zero-width request is ignored without a redraw, so the previously drawn bar stays
        // where it was.
        if(startX != endX){
            mStartX = startX < mMinLeft?mMinLeft:startX;
            mEndX = endX > mMaxRight?mMaxRight:endX;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        // The height is the bar plus one extra pixel, which is the row the divider is drawn into.
        setMeasuredDimension(w, mSelectLineHeight + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mSelectedColor);
        canvas.drawRect(mStartX, 0, mEndX, mSelectLineHeight, mPaint);

        mPaint.setColor(mDivisionColor);
        // The divider fills the single row from y = mSelectLineHeight to mSelectLineHeight + 1,
        // directly under the bar.
        canvas.drawRect(0, mSelectLineHeight, getWidth(), mSelectLineHeight + 1, mPaint);
    }
}
