package com.android.music.identifysong;

import com.doreso.sdk.utils.DoresoMusicTrack;

/**
 * Receives the outcome of a song identification: recognized tracks or a failure, save and record
 * events, and the recording volume.
 */
public interface IdentifyCallBack {
    /**
     * 
     * identify success callback
     * 
     * @param o
     *            recognized tracks
     */
    public void onRecognizeSuccess(DoresoMusicTrack[] o);

    /**
     * 
     * identify fail callback
     * 
     * @param error
     *            error code
     * @param errorInfo
     *            error msg
     */
    public void onRecognizeFail(int error, String errorInfo);

    /**
     * save success callback
     */
    public void onSaveSuccess();

    /**
     * 
     * save error
     * 
     * @param error
     *            error code
     * @param errorInfo
     *            error msg
     */
    public void onRecordError(int error, String errorInfo);

    /**
     * record end
     */
    public void onRecordEnd();

    /**
     * callback for recording volume
     * 
     * @param amplitude
     *            recording volume
     */
    public void onRecordingVolume(double amplitude);

    /**
     * Reports that no network is available; the flag carries the recording state supplied by the
     * caller.
     */
    public void onNoNetWork(boolean recording);

}
