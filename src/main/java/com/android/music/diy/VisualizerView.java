/*
 * Draws 72 vertical bars mirrored about a horizontal centre line from audio byte data, with shaded
 * regions before a start mark and after an end mark, and a playback line with end circles while
 * playing. Callers push state through updateVisualizer, updateProgress, updateStartArea,
 * updateEndArea and onPlayStop, and each call invalidates the view to redraw. onLayout caches
 * width and height for onDraw. Sizes and strokes scale with the screen density read during init.
 */
package com.android.music.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.music.GnMusicApp;

public class VisualizerView extends View {
    private static final String TAG = "VisualizerViewTag";
    /**
     * One magnitude per bar from the last frame that had a value above zero; all-zero frames leave
     * it unchanged, so the bars hold their last shape.
     */
    private byte[] mBytes;
    /**
     * Line segments, four floats per bar: mPoints for the upper half and mPoints2 for the lower;
     * reused across frames and reallocated only when too small.
     */
    private float[] mPoints;
    private float[] mPoints2;
    private Paint mWavePaint = new Paint();
    private Paint mBalancePaint = new Paint();
    private float mHeight;
    private float mWidth;
    private float mPercent;
    private Paint mProgressPaint = new Paint();
    private Paint mAreaPaint = new Paint();
    private Paint mAreaEdge = new Paint();
    private Paint mAreaEdgeGreen = new Paint();
    /**
     * updateVisualizer reads 2 bytes per bar, so each frame needs at least 144 bytes.
     */
    private int mPillarNum = 72;
    /**
     * True hides the progress line; nonzero progress clears it and onPlayStop sets it again.
     */
    private boolean hasStop = true;
    /**
     * Start and end marks are in thousandths of the width, so 0 and 1000 cover the full span.
     */
    private int mStartArea = 0;
    private int mEndArea = 1000;
    /**
     * Space kept clear above and below the shaded regions and the progress line; scaled in init.
     */
    private float mBlankHeight = 18;
    private float mBlueCircleRadius = 9.5f;
    /**.
     * 分辨率密度：720p对应2；1080p对应3。
     */
    private int mDensity = 2;

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mWavePaint.setColor(Color.rgb(0x88, 0x88, 0x88));
        mBalancePaint.setColor(Color.rgb(0x88, 0x88, 0x88));
        mProgressPaint.setColor(Color.rgb(0x3b, 0x5e, 0xd8));
        mProgressPaint.setDither(true);
        mAreaEdge.setColor(Color.rgb(0xfa, 0x4c, 0x48));
        mAreaEdgeGreen.setColor(Color.GREEN);
        mAreaPaint.setColor(Color.argb(180, 130, 136, 160));
        mAreaPaint.setStyle(Paint.Style.FILL);
        try {
            // Density is truncated to an int, so 2.75 becomes 2; if the lookup throws, the default
            // of 2 is kept.
            mDensity = (int) GnMusicApp.getInstance().getTopActivity().getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At density 3 the gap stays 18 and the radius 9.5; at density 2 they become 12 and about
        // 6.33, and density 1 uses a factor of 1.5 for the radius.
        mBlankHeight = mBlankHeight * mDensity / 3;
        mBlueCircleRadius = mBlueCircleRadius * (mDensity == 1 ? 1.5f : mDensity) / 3;
        mWavePaint.setStrokeWidth(8f * mDensity / 3);
        // Integer arithmetic makes 3 * mDensity / 3 equal mDensity, so these strokes are as wide
        // as the density.
        mBalancePaint.setStrokeWidth(3 * mDensity / 3);
        mProgressPaint.setStrokeWidth(3 * mDensity / 3);
        mAreaEdge.setStrokeWidth(3 * mDensity / 3);
    }

    public void onPlayStop() {
        hasStop = true;
        invalidate();
    }

    public void updateStartArea(int startArea) {
        mStartArea = startArea;
        invalidate();
    }

    public void updateEndArea(int endArea) {
        mEndArea = endArea;
        invalidate();
    }

    public void updateProgress(float percent) {
        // A progress of 0 is ignored and does not clear hasStop.
        if (percent == 0) {
            return;
        }
        hasStop = false;
        mPercent = percent;
        invalidate();
    }

    /**
     * 封装可视化.
     * @param bytes bytes.
     */
    public void updateVisualizer(byte[] bytes) {
        // Only the first mPillarNum entries are filled; the rest stay zero.
        byte[] model = new byte[bytes.length / 2 + 1];
        for (int i = 0, j = 0; i < mPillarNum * 2; i += 2, j++) {
            // The magnitude of each byte pair can exceed 127 and then wraps when cast, for example
            // hypot(100, 100) = 141.4 becomes -115; drawWave later draws negatives as 127.
            model[j] = (byte) Math.hypot(bytes[i], bytes[i + 1]);
        }
        // Wrapped negative values do not count as sound here, so a frame with no entry above zero
        // is dropped.
        boolean stop = true;
        for (int i = 0; i < model.length; i++) {
            if (model[i] > 0) {
                stop = false;
                break;
            }
        }
        if (!stop) {
            mBytes = model;
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHeight = getHeight();
        mWidth = getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
        canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, mBalancePaint);
        drawStartArea(canvas);
        drawEndArea(canvas);
        // While stopped, the last computed segments are drawn again on top of drawWave's output.
        if (!hasStop) {
            canvas.drawCircle(mPercent * mWidth, mHeight - mBlankHeight, mBlueCircleRadius, mProgressPaint);
            canvas.drawCircle(mPercent * mWidth, 0 + mBlankHeight, mBlueCircleRadius, mProgressPaint);
            canvas.drawLine(mPercent * mWidth, mHeight - mBlankHeight, mPercent
                    * mWidth, 0 + mBlankHeight, mProgressPaint);
        } else {
            if (mPoints != null) {
                canvas.drawLines(mPoints, mWavePaint);
                canvas.drawLines(mPoints2, mWavePaint);
            }
        }
    }

    private void drawWave(Canvas canvas) {
        if (mBytes != null) {
            if (mPoints == null || mPoints.length < mBytes.length * 4) {
                mPoints = new float[mBytes.length * 4];
                mPoints2 = new float[mBytes.length * 4];
            }
            final float averageWidth = mWidth / mPillarNum;
            for (int i = 0; i < mPillarNum; i++) {
                // The clamp to 127 is written back into mBytes, so it persists for later redraws.
                if (mBytes[i] < 0) {
                    mBytes[i] = 127;
                }
                float xi = i * averageWidth + averageWidth / 2;
                mPoints[i * 4] = xi;
                mPoints[i * 4 + 1] = mHeight / 2;
                mPoints[i * 4 + 2] = xi;
                // Bar length is the magnitude in pixels, kept 1 px inside the view: with height
                // 200 and magnitude 120, h1 = 100 - 120 = -20 becomes 1, and h2 = 220 becomes 199.
                float h1 = mHeight / 2 - mBytes[i];
                if (h1 < 1) {
                    h1 = 1;
                }
                mPoints[i * 4 + 3] = h1;

                mPoints2[i * 4] = xi;
                mPoints2[i * 4 + 1] = mHeight / 2;
                mPoints2[i * 4 + 2] = xi;
                float h2 = mHeight / 2 + mBytes[i];
                if (h2 > mHeight - 1) {
                    h2 = mHeight - 1;
                }
                mPoints2[i * 4 + 3] = h2;
            }
            canvas.drawLines(mPoints, mWavePaint);
            canvas.drawLines(mPoints2, mWavePaint);
        } else {
            // Before any non-silent frame, a static shape from BellDiyWaveData is drawn.
            canvas.drawLines(BellDiyWaveData.getStaticPoint(true, mDensity, mPillarNum), mWavePaint);
            canvas.drawLines(BellDiyWaveData.getStaticPoint(false, mDensity, mPillarNum), mWavePaint);
        }
    }

    private void drawStartArea(Canvas canvas) {
        // With mStartArea 250 and width 800, the shade covers x 0 to 200; the edge is clamped to
        // at least 1 only after the rect, so the green line stays visible at start 0.
        float startRightX = mStartArea / 1000f * mWidth;
        canvas.drawRect(0, 0 + mBlankHeight, startRightX, mHeight - mBlankHeight, mAreaPaint);
        if (startRightX <= 1) {
            startRightX = 1;
        }
        canvas.drawLine(startRightX, mHeight - mBlankHeight, startRightX, 0 + mBlankHeight, mAreaEdgeGreen);
    }

    private void drawEndArea(Canvas canvas) {
        // mEndArea 1000 gives the full width, which is clamped to width - 1 so the red edge stays
        // inside the view.
        float endLeftX = mEndArea / 1000f * mWidth;
        if (endLeftX >= mWidth - 1) {
            endLeftX = mWidth - 1;
        }
        canvas.drawRect(endLeftX, 0 + mBlankHeight, mWidth, mHeight - mBlankHeight, mAreaPaint);
        canvas.drawLine(endLeftX, mHeight - mBlankHeight, endLeftX, 0 + mBlankHeight, mAreaEdge);
    }
}
