package com.android.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MusicPlayerWindow extends LinearLayout {
    /**
     * This interface is used to monitor the orientation of the player window's layout
     */
    public static interface OnMusicPlayerViewChangeListener {
        /**
         * change view content between land and port
         * 
         * @param orientation 1 for landscape, 0 for portrait
         */
        void onMusicPlayerViewChange(int orientation);
    }

    private OnMusicPlayerViewChangeListener mOnViewChangeListener;

    public MusicPlayerWindow(Context context) {
        super(context);
    }

    public MusicPlayerWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayerWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Square bounds count as portrait: 800 wide by 1280 tall gives 0, and 1280 by 800 gives 1.
        int width = r - l;
        int height = b - t;
        // 1 when wider than tall (landscape), otherwise 0 (portrait)
        int orientation = height < width ? 1 : 0;
        
        // Fires on every layout pass, even when changed is false, so the listener may receive the
        // same orientation repeatedly.
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.onMusicPlayerViewChange(orientation);
        }
        
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only one listener is held. A new call replaces the previous one, and null stops
     * notifications.
     */
    public void setOnMusicPlayerViewChangeListener(OnMusicPlayerViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }
}
