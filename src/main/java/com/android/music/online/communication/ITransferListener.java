/*
 * Callbacks for a transfer task, keyed by task id: progress, failure with an error type, pause,
 * cancel, a track id or byte result, and toast.
 */
package com.android.music.online.communication;

/**
 * {@hide}
 */
public interface ITransferListener {
    
    public void onProgressUpdate(int taskId, int progress);
    
    public void onTaskFailed(int taskId, int errorType);
    
    public void onTaskPause(int taskId);
    
    public void onTaskCanceled(int taskId);
    
    public void onReceive(int taskId, String trackId);
    
    public void onReceive(int taskId, byte[] bitmap);
    
    public void onToastMessage(int taskId, int type);
}
