// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** A text bubble shown above a seek bar's thumb while it is dragged. */
public class TwSeekBarBubble extends TextView {
    public static final int ALIGN_CENTER = 0;
    private int mAlign = ALIGN_CENTER;

    public TwSeekBarBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBubble() {
        setVisibility(View.VISIBLE);
    }

    public void hideBubble() {
        setVisibility(View.INVISIBLE);
    }

    public void setBubbleText(String text) {
        setText(text);
    }

    public void setBubbleFontSize(int sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setBubbleBackgroundDrawable(int resId) {
        setBackgroundResource(resId);
    }

    /** 0 centres the bubble over the point, anything else puts its left edge there. */
    public void setBubbleAlign(int align) {
        mAlign = align;
    }

    /** Places the bubble at (x, y) of the seek bar. */
    public void setBubblePosition(TwSeekBar seekBar, int x, int y) {
        float left = seekBar.getX() + x - (mAlign == ALIGN_CENTER ? getWidth() / 2f : 0);
        setX(left);
        setY(seekBar.getY() + y - getHeight());
    }
}
