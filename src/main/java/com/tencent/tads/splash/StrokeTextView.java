/*
 * Draws text with an outline by keeping a second, hidden TextView whose paint strokes the glyphs
 * and drawing it just beneath this view's own filled text. Each constructor passes its arguments
 * to both views. Text, measure specs, bounds, text size and layout params are copied to the inner
 * view as they change, while gravity is copied only once, at construction.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 带边框的普通文本框。
 */
public class StrokeTextView extends TextView {
    // 文本框边框容器
    private TextView mStrokeText;

    public StrokeTextView(Context context) {
        super(context);
        // The inner view gets the same context (and, in the other constructors, the same
        // attributes and style), so it starts with matching text settings.
        mStrokeText = new TextView(context);
        this.init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeText = new TextView(context, attrs);
        this.init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStrokeText = new TextView(context, attrs, defStyle);
        this.init();
    }

    /**
     * The stroke is 1 pixel wide and drawn in black at 0x99 alpha. resetStrokeTextColor can
     * replace that color later.
     */
    private void init() {
        TextPaint tp = mStrokeText.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.STROKE);
        mStrokeText.setTextColor(0x99000000);
        mStrokeText.setGravity(this.getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so this view's own text is painted over it.
        mStrokeText.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The inner view gets exactly this view's bounds, so both texts line up.
        mStrokeText.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text is copied only when it has changed, and a redraw is posted after copying. The inner
        // view is then measured with the same specs.
        CharSequence old = mStrokeText.getText();
        if (old == null || !old.equals(this.getText())) {
            mStrokeText.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mStrokeText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 边框文本框颜色重设。
     *
     * @param color 期望边框颜色
     */
    public void resetStrokeTextColor(int color) {
        mStrokeText.setTextColor(color);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Any throwable from the inner view is caught and ignored, so the params set on this view
        // still apply.
        try {
            mStrokeText.setLayoutParams(params);
        } catch (Throwable t) {
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Both views get the same size, so outline and text stay the same size.
        mStrokeText.setTextSize(size);
    }
}
