package com.android.music.identifysong;

/**
 * recording listener for updating view
 */
public interface DoresoRecordListener {
    /**
     * repaint UI
     * 
     * @param data
     *            byte array
     */
    public void onRecording(byte[] data);

    /**
     * save success
     */
    public void onSaveSuccess();

    /**
     * 
     * Save error
     * 
     * @param error
     *            error
     * @param errorInfo
     *            errorInfo
     */
    public void onRecordError(int error, String errorInfo);

    /**
     * record end
     */
    public void onRecordEnd();
}
