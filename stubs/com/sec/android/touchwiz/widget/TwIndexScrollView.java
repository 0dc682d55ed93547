// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

/** A column of section letters; touching one hands the position its section starts at to the listener. */
public class TwIndexScrollView extends FrameLayout implements AbsListView.OnScrollListener {
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer mIndexer;
    private OnIndexSelectedListener mListener;

    public TwIndexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff808080);
    }

    public void setIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        mListener = listener;
    }

    /** The ROM shows a second index level for long sections; the platform has none. */
    public void setSubscrollLimit(int limit) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        invalidate();
    }

    private Object[] sections() {
        Object[] s = mIndexer == null ? null : mIndexer.getSections();
        return s == null ? new Object[0] : s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] s = sections();
        if (s.length == 0 || getHeight() == 0) {
            return false;
        }
        int section = Math.max(0, Math.min(s.length - 1, (int) (event.getY() * s.length / getHeight())));
        if (mListener != null && event.getActionMasked() != MotionEvent.ACTION_UP) {
            mListener.onIndexSelected(mIndexer.getPositionForSection(section));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] s = sections();
        if (s.length == 0) {
            return;
        }
        float step = (float) getHeight() / s.length;
        mPaint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < s.length; i++) {
            canvas.drawText(String.valueOf(s[i]), getWidth() / 2f, step * (i + 0.8f), mPaint);
        }
    }
}
