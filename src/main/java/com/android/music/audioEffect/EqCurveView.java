package com.android.music.audioEffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/** Draws the equalizer's band levels as a smooth curve through the given points. */
public class EqCurveView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private List<PointF> mPoints;

    public EqCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
    }

    /** The points to draw through; null or empty draws nothing. */
    public void setPoints(List<PointF> points) {
        mPoints = points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        mPath.reset();
        PointF first = mPoints.get(0);
        mPath.moveTo(0, first.y);
        mPath.lineTo(first.x, first.y);
        for (int i = 1; i < mPoints.size(); i++) {
            PointF a = mPoints.get(i - 1);
            PointF b = mPoints.get(i);
            float mx = (a.x + b.x) / 2;
            mPath.cubicTo(mx, a.y, mx, b.y, b.x, b.y);
        }
        mPath.lineTo(getWidth(), mPoints.get(mPoints.size() - 1).y);
        canvas.drawPath(mPath, mPaint);
    }
}
