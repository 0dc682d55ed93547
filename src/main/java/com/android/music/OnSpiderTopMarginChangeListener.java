package com.android.music;

/**
 * Told by OnlineAdapter when the head row's height changes, so the spider view is placed again.
 */
public interface OnSpiderTopMarginChangeListener {
    void onSpiderTopMaginChanged();
}
