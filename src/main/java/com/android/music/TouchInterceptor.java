package com.android.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging: a long press picks a row up, and lifting the
 * finger over another row hands both positions to the DropListener.
 */
public class TouchInterceptor extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragPos = INVALID_POSITION;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDropListener == null) {
                    return false;
                }
                mDragPos = position;
                view.setPressed(true);
                return true;
            }
        });
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            return true;
        case MotionEvent.ACTION_UP:
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = mDragPos;
            mDragPos = INVALID_POSITION;
            if (to != INVALID_POSITION && to != from) {
                mDropListener.drop(from, to);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mDragPos = INVALID_POSITION;
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}
