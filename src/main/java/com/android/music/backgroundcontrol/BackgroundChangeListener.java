/*
 * Single no-argument callback for signalling a background change.
 */
package com.android.music.backgroundcontrol;

public interface BackgroundChangeListener {

    public void onBackgroundChange();
    
}
