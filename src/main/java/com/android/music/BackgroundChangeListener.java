/*
 * Declares one no-argument callback, onBackgroundChange, for implementers to provide.
 */
package com.android.music;

public interface BackgroundChangeListener {

    void onBackgroundChange();
}
