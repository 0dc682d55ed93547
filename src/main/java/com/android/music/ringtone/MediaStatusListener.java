/*
 * Callbacks MediaPlayerManager sends to its single registered listener as a preview prepares,
 * starts, buffers, completes, stops or is interrupted.
 */
package com.android.music.ringtone;

public interface MediaStatusListener {
    public void onMediaPreparing();

    public void onMediaStart();

    public void onMediaProgress(int progress);

    public void onMediaCompletion();

    public void onMediaStop();
    
    public void onMediaPause();

    public void onMediaInterrrupted();
    
    public void onBufferingEnd();
    
    public void onBufferingStart();
}
