package com.android.music.identifysong;

import android.widget.ImageView;

/**
 * Shows the given frames on an image view one after another, each for the given milliseconds,
 * round and round while the view is attached.
 */
public class SceneAnimation {
    private final ImageView mView;
    private final int[] mFrames;
    private final int mDuration;
    private int mIndex;

    public SceneAnimation(ImageView view, int[] frames, int duration) {
        mView = view;
        mFrames = frames;
        mDuration = duration;
    }

    public void start() {
        mView.setImageResource(mFrames[mIndex]);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView.isAttachedToWindow()) {
                    mIndex = (mIndex + 1) % mFrames.length;
                    start();
                }
            }
        }, mDuration);
    }
}
