/*
 * A handle to submitted work that lets a caller cancel it or read its progress.
 */
package com.android.music.online.communication;

public interface Future {
    public void cancel();
    public int getProcess();
}
