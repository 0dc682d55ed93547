/*
 * Draws a bar spectrum from FFT byte data and makes the bars sink between updates.
 * updateVisualizer turns magnitudes into a shared array of line endpoints, and onDraw paints them
 * and queues a fall message for 60 ms later. The handler's doFall then lowers the bar tops and
 * redraws, which queues the next message, so the sinking repeats while the view keeps drawing and
 * is enabled. The bar count comes from the measured width, and the static LOCK guards the point
 * array between updates and falls.
 */
package com.android.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VisualizerView extends View {
    private final String mTAG = "Visualizer";
    
    /**
     * Static, so it is shared by every instance of the view.
     */
    private static final Object LOCK = new Object();
    
    /**
     * Growing fall step: each doFall call increments it, so later falls drop further.
     */
    int mDoFallTimes = 1;
    
    private Paint mForePaint = new Paint();
    
    private float[] mPoints;
    private int mSpectrumNum = 80;
    
    /**
     * Measurement for drawing visualizer point
     */
    private float mSpectrumWidth;
    private float mSpectrumGap;
    boolean mEnable = true;
    
    static final int MSG_DO_FALL = 101;
    
    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view; when
     * mEnable is false it skips doFall, so no redraw is requested from here.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_FALL:
                    if (mEnable) {
                        doFall(mDoFallTimes);
                    }
                    break;
            }
        }
    };
    
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mSpectrumWidth = getResources().getDimension(R.dimen.normal_line_width);
        mSpectrumGap = getResources().getDimension(R.dimen.normal_gap_width);
        
        init();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Bars fill equal slots: a width of 400 with line width 3 and gap 2 gives 80 bars; a zero
        // width gives 0, which updateVisualizer rejects.
        mSpectrumNum = (int) (width / (mSpectrumWidth + mSpectrumGap));
    }
    
    private void init() {
        mForePaint.setStrokeWidth(mSpectrumWidth);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(0xccffffff);
        // Overrides the alpha of the color set above, giving white at alpha 65.
        mForePaint.setAlpha(65);
    }

    public void updateVisualizer(byte[] fft) {
        if (mSpectrumNum <= 0) {
            Log.d(mTAG, "updateVisualizer invalid mSpectrumNum: " + mSpectrumNum);
            return;
        }
        
        // Each bar after the first reads two bytes, so the bar count is cut to half the data
        // length.
        if (mSpectrumNum * 2 > fft.length) {
            mSpectrumNum = fft.length / 2;
            Log.d(mTAG, "updateVisualizer reset mSpectrumNum: " + mSpectrumNum);
        }

        // Logarithmic magnitude of each FFT bin
        byte[] model = new byte[mSpectrumNum];
        // The first bar uses one byte alone; a zero gives the log of zero, negative infinity,
        // which the int and byte casts turn into 0.
        model[0] = (byte) (int) (Math.log(Math.abs(fft[0])) * 18.0);
        
        int j = 1;

        for (int i = 2; j < mSpectrumNum - 1;) {
            // The bytes at i and i+1 are combined as two components, and the highest index read,
            // 2*mSpectrumNum-3, stays inside the clamped data. Example: the pair 3, 4 gives hypot
            // 5, log about 1.61, times 18 gives 28 pixels.
            model[j] = (byte) (int) (Math.log(Math.hypot(fft[i], fft[i + 1])) * 18.0);
            i += 2;
            j++;
        }

        synchronized (LOCK) {
            // The array is reused unless it is too small; 8 floats per bar hold the two line
            // segments that drawLines paints.
            if (mPoints == null || mPoints.length < model.length * 8) {
                mPoints = new float[model.length * 8];
            }
            
            final float baseX = mSpectrumWidth + mSpectrumGap;
            
            final float height = getHeight();
            for (int i = 0; i < mSpectrumNum; i++) {
                if(model[i] < 0) {
                    model[i] = 127; 
                }
                
                // Centers the bar in its slot: with a slot 5 wide, bar 2 sits at x 12.5.
                float xi = i * baseX + baseX / 2.0F;
                
                mPoints[i * 8] = xi;
                mPoints[i * 8 + 1] = height;
                
                mPoints[i * 8 + 2] = xi;
                // The bar runs up from the bottom edge by its magnitude; with height 200 and
                // magnitude 50 it ends at y 150.
                mPoints[i * 8 + 3] = height - model[i];
                
                mPoints[i * 8 + 4] = xi;
                // The second segment spans y 149 to 148, a short mark just above the bar that
                // doFall moves separately.
                mPoints[i * 8 + 5] = mPoints[i * 8 + 3] - 1;
                
                mPoints[i * 8 + 6] = xi;
                mPoints[i * 8 + 7] = mPoints[i * 8 + 5] - 1;
            }
            invalidate();
        }
    }
    
    private void doFall(int times) {
        synchronized (LOCK) {
            if (mPoints == null || mPoints.length < 8) {
                return;
            }
            
            int height = getHeight();
            // Example: times 1 drops the bar top 4 px; times 5 drops it 20 px and the mark 4 px,
            // all clamped to the bottom edge.
            int dropAmp = times * 4;
            int bubbleAmp = (times - 3) * 2;

            // Each bar uses 8 floats; index 3 is the bar top, 5 and 7 are the bubbles above it
            for (int i = 3; i < mPoints.length; i += 8) {
                mPoints[i] += dropAmp;
                if (mPoints[i] > height) {
                    mPoints[i] = height;
                }
                // The marks stay still for the first three falls, then sink more slowly than the
                // bar.
                if (times > 3) {
                    mPoints[i + 2] += bubbleAmp;
                    if (mPoints[i + 2] > height) {
                        mPoints[i + 2] = height;
                    }

                    mPoints[i + 4] += bubbleAmp;
                    if (mPoints[i + 4] > height) {
                        mPoints[i + 4] = height;
                    }
                }
            }

            mDoFallTimes++;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mPoints == null || mForePaint == null) {
            return;
        }
        
        if(!mEnable) {
            mForePaint.setAlpha(0);
        } else {
            mForePaint.setAlpha(65);
        }

        canvas.drawLines(mPoints, mForePaint);
        
        // Removes any pending fall first so only one is queued, however many redraws happen.
        mHandler.removeMessages(MSG_DO_FALL);
        mHandler.sendEmptyMessageDelayed(MSG_DO_FALL, 60);
    }
}
