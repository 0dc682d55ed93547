package com.android.music;

/**
 * Called by SpiderView once its wink animation has finished.
 */
public interface OnSpiderWinkEndListener {
    void onSpiderWinkEnd();
}
