/*
 * Makes a floating lyrics view draggable up and down. On press it records the raw touch Y and the
 * stored position; each move sets the window Y to the stored position plus the drag distance and
 * applies it through the WindowManager; release or cancel saves that Y to preferences. A gesture
 * detector sees the same events so a single tap can reach the registered click callback. While
 * locked, touches go to the default RelativeLayout handling instead.
 */
package com.android.music.desktoplrc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.music.utils.MusicPreference;

public class DeskTopLrcLayout extends RelativeLayout {

    private static final String TAG = "DeskTopLrcLayout";

    private WindowManager.LayoutParams mParam;
    private LayoutClickEvent mEvent;
    private WindowManager mWManager;
    private GestureDetector mDetector;

    private float mStartY;
    private float mCurrentY;
    private int mInitialY;

    private boolean mIsLocked = false;

    public interface LayoutClickEvent {

        public void onClick();
    }

    /**
     * Every callback only logs except onSingleTapUp, which forwards to the click callback; all
     * return false.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent arg0) {
            Log.i(TAG, "onDown");
            return false;
        }

        @Override
        public boolean onFling(
                MotionEvent eventold, MotionEvent eventnow,
                float velocityX, float velocityY) {
            Log.i(TAG, "onFling");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
            Log.i(TAG, "onLongPress");
        }

        @Override
        public boolean onScroll(
                MotionEvent arg0, MotionEvent arg1,
                float arg2, float arg3) {
            Log.i(TAG, "onScroll");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
            Log.i(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            Log.i(TAG, "onSingleTapUp");
            if (mEvent != null) {
                mEvent.onClick();
            }
            return false;
        }
    };

    public DeskTopLrcLayout(Context context, AttributeSet attr) {
        super(context, attr);
        // The caller gets this object through getWindowLayoutParams, and updatePosition later
        // changes only its y.
        mParam = new WindowManager.LayoutParams();
        mWManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDetector = new GestureDetector(context, onGestureListener);
        mEvent = null;
        mIsLocked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsLocked) {
            return super.onTouchEvent(event);
        }

        // Read before the switch so a MOVE computes Y from the newest raw position.
        mCurrentY = event.getRawY();
        mDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getRawY();
                // The stored position is the base that drag offsets are added to until release.
                mInitialY = MusicPreference.getDeskTopLrcPosition(mContext);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saving the final Y makes the next press start from where this drag ended.
                MusicPreference.setDeskTopLrcPosition(mContext, getParamY());
                mStartY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;

            default:
                break;
        }

        // Returning true keeps MOVE and UP events coming to this view.
        return true;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParam;
    }

    public void setLayoutClickEvent(LayoutClickEvent event) {
        mEvent = event;
    }

    /**
     * update window manager's layout param.
     */
    private void updatePosition() {
        try {
            mParam.y = getParamY();
            // Any exception from the window update is logged and the drag keeps going.
            mWManager.updateViewLayout(this, mParam);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "updatePosition: " + e.toString());
        }
    }

    private int getParamY() {
        // Example: stored 300, press at raw 500, move to raw 420 gives 220. Dragging above the top
        // gives a negative value, which is clamped to 0. There is no lower-edge limit.
        int y = (int) (mCurrentY - mStartY) + mInitialY;
        if (y < 0) {
            y = 0;
        }
        return y;
    }

    public void setLockState(boolean state) {
        // When true, touches skip dragging, saving and tap detection.
        mIsLocked = state;
    }
}
