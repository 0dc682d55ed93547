/*
 * Draws the dialog's action button as an orange pill behind its text and darkens it while pressed.
 * The pill's right end comes from the screen width, not the view's width, so the context must be
 * an Activity.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.utils.UIUtils;

public class DownloadView extends TextView {
    
    private static final int NOMAL_COLOR = Color.parseColor("#ff9000");
    private static final int PRESS_COLOR = Color.parseColor("#f17D00");
    
    private static final int CIRCLE = 24;
    private static final int MARGIN_RIGHT = 51;
    private int mCurrentColor = NOMAL_COLOR;
    private int mScreenWidth;
    private Paint mPaint;
    
    public DownloadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mCurrentColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(UIUtils.dip2px(CIRCLE), UIUtils.dip2px(CIRCLE), UIUtils.dip2px(CIRCLE), mPaint);
        // Between the two 24dp-radius caps, a 48dp-tall bar ends at screen width minus 126dp (51 +
        // 75). On a 1080px screen at 3px per dp, that point is 1080 − 378 = 702px.
        canvas.drawRect(new Rect(UIUtils.dip2px(CIRCLE),0,mScreenWidth - UIUtils.dip2px(MARGIN_RIGHT + 75),UIUtils.dip2px(48)), mPaint);
        canvas.drawCircle(mScreenWidth - UIUtils.dip2px(MARGIN_RIGHT + 75), UIUtils.dip2px(CIRCLE), UIUtils.dip2px(CIRCLE), mPaint);
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mCurrentColor = PRESS_COLOR;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mCurrentColor = NOMAL_COLOR;
                break;
        }
        // Every touch event redraws the button; the event is then passed to TextView so normal
        // click handling still runs.
        invalidate();
        return super.onTouchEvent(event);
    }
}
