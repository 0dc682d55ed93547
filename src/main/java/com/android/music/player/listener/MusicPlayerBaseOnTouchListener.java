/*
 * Forwards every touch event to the supplied GestureDetector and returns its result as the
 * consumed flag. When a finger lifts within the view's bounds, it also calls the optional
 * TouchHandler first. An UP outside the view is treated as cancelled.
 */
package com.android.music.player.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MusicPlayerBaseOnTouchListener implements View.OnTouchListener {

    private GestureDetector mGestureDetector;
    private TouchHandler mHandle = null;

    public MusicPlayerBaseOnTouchListener(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setHandler(TouchHandler handle) {
        mHandle = handle;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The coordinates are view-relative, and the edges count as inside, so x of 0 or of the
        // full width both pass.
        boolean bIsInScreen = (0 <= event.getX() && event.getX() <= v.getWidth()
                && 0 <= event.getY() && event.getY() <= v.getHeight());
        if (event.getAction() == MotionEvent.ACTION_UP && bIsInScreen && mHandle != null) {
            mHandle.doHandle();
        }

        return mGestureDetector.onTouchEvent(event);
    }

    public interface TouchHandler {
        void doHandle();
    }
}
