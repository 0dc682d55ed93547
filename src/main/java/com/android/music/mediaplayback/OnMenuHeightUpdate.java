/*
 * Callback giving a menu's offset as it moves up or down.
 */
package com.android.music.mediaplayback;

public interface OnMenuHeightUpdate {
    public void onMenuUp(int offset);
    public void onMenuDown(int offset);
}
