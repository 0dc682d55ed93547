package com.android.music.audioEffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A sound effect knob: a ring with an arc of the given number of degrees from the top. */
public class ArcProgressbar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mDegrees = 0;

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** Adds degrees to the arc, up to the full circle. */
    public void addProgress(int degrees) {
        mDegrees = Math.min(360, mDegrees + degrees);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - inset;
        mOval.set(inset, inset, size, size);
        mPaint.setColor(0x40FFFFFF);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawArc(mOval, -90, mDegrees, false, mPaint);
    }
}
