// Stand-in for the vendor's native (JNI) audio decoder of com.selvanix.audio; no native codec is
// shipped, so it opens no input and the player reports that it could not open the song.
package com.selvanix.audio;

public class Decoder {
    public interface OnAudioBufferingUpdateListener {
        void onAudioBufferingUpdate(int percent);
    }

    public interface OnNativeCrashedListener {
        void onNativeCrashed(int errorCode);
    }

    public interface OnAutoDownloadCompleteListener {
        void onAutoDownloadComplete(String filePath);
    }

    private static String sCachePath;

    public static void setAutoDownloadCachePath(String path) {
        sCachePath = path;
    }

    public void setOnAudioBufferingUpdateListener(OnAudioBufferingUpdateListener l) {
    }

    public void setOnNativeCrashedListener(OnNativeCrashedListener l) {
    }

    public void setOnAutoDownloadCompleteListener(OnAutoDownloadCompleteListener l) {
    }

    public int initAudioPlayer() {
        return 0;
    }

    /** No codec: every input fails to open. */
    public int openInput(String path, String headers, boolean autoDownload) {
        return -1;
    }

    public int getSamplerate() {
        return 0;
    }

    public int getChannel() {
        return 0;
    }

    public int getAudioFormat() {
        return 0;
    }

    public int getAudioBuf(byte[] buffer, int size) {
        return 0;
    }

    public double getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void seekTo(long micros) {
    }

    public void stopImmediately() {
    }

    public int getCachePercent() {
        return 0;
    }

    public int isDownloadOver() {
        return 0;
    }

    public void stopDownloading() {
    }

    public void forceStopDownloading() {
    }

    public void release() {
    }
}
