// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TwSeekBar extends SeekBar {
    public interface OnTwSeekBarChangeListener {
        void onProgressChanged(TwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TwSeekBar seekBar);

        void onStopTrackingTouch(TwSeekBar seekBar);
    }

    public TwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTwSeekBarChangeListener(final OnTwSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(TwSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(TwSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TwSeekBar.this);
            }
        });
    }

    /** The ROM draws the value on the thumb; the platform thumb shows none. */
    public void setSeekThumbFontEnable(boolean enable) {
    }

    private Rect thumbBounds() {
        return getThumb() == null ? new Rect() : getThumb().getBounds();
    }

    public int getThumbCenterPosX() {
        return getPaddingLeft() - getThumbOffset() + thumbBounds().centerX();
    }

    public int getThumbCenterPosY() {
        return getPaddingTop() + thumbBounds().centerY();
    }

    public int getThumbWidth() {
        return thumbBounds().width();
    }

    public int getThumbHeight() {
        return thumbBounds().height();
    }
}
