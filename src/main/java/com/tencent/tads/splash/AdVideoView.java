/*
 * A VideoView that measures itself to exactly the size given to setVideoSize, ignoring the
 * parent's measure specs; until that call it measures as a plain VideoView.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AdVideoView extends VideoView {


    private int mVideoWidth;
    private int mVideoHeight;

    private boolean isSet;

    public AdVideoView(Context context) {
        super(context);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSet) {
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does not request a layout, so the new size takes effect at the next measure pass.
     */
    public void setVideoSize(int w, int h) {
        isSet = true;
        mVideoWidth = w;
        mVideoHeight = h;
    }

}
