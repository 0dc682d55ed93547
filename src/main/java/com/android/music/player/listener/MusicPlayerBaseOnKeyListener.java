/*
 * Turns presses of the D-pad center or Enter key on a view into synthetic touch events at the
 * center of that view's focused rectangle, so key users trigger the same touch handling as finger
 * users. A key DOWN marks the shared KeyPressedState as pressed and records the press time;
 * auto-repeated DOWNs are dropped while it stays pressed. The UP clears the state and is sent as a
 * touch UP with the same down time. The key event is never consumed.
 */
package com.android.music.player.listener;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MusicPlayerBaseOnKeyListener implements View.OnKeyListener {

    /**
     * Holds whether the action key is down and when it first went down. Press keeps the first
     * timestamp, so repeats do not move the gesture's start time.
     */
    private class KeyPressedState {
        private boolean Pressed = false;
        private long pressedAt = 0;

        public boolean isPressed() {
            return Pressed;
        }

        public void Press() {
            if (Pressed == true) {
                return;
            }

            Pressed = true;
            pressedAt = SystemClock.uptimeMillis();
        }

        public void Release() {
            Pressed = false;
        }

        public long getPressTime() {
            return pressedAt;
        }
    }

    /**
     * Created lazily on the first key event. One instance serves both keys, so an Enter DOWN while
     * center is held counts as a repeat.
     */
    private KeyPressedState actionKeyState = null;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (actionKeyState == null) {
            actionKeyState = new KeyPressedState();
        }

        if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getAction() == KeyEvent.ACTION_UP)) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Without this early return, every auto-repeat would dispatch another touch DOWN.
                if (actionKeyState.isPressed() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // it is key repeat
                    return false;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    actionKeyState.Press();
                } else {
                    actionKeyState.Release();
                }

                // KeyEvent.ACTION_DOWN and ACTION_UP share their int values with
                // MotionEvent.ACTION_DOWN and ACTION_UP, so the key action is passed straight
                // through. Using the stored press time as downTime links the UP to its DOWN as one
                // gesture.
                Rect bounds = new Rect();
                v.getFocusedRect(bounds);
                MotionEvent motionEvent = MotionEvent.obtain(actionKeyState.getPressTime(), SystemClock.uptimeMillis(),
                        event.getAction(), bounds.exactCenterX(), bounds.exactCenterY(), 0);
                v.dispatchTouchEvent(motionEvent);
            }
        }
        // Returning false leaves the key unconsumed, so default key handling still runs.
        return false;
    }

}
