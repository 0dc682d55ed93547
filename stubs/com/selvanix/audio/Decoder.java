// Stand-in for the vendor's native audio decoder (no served package provides it): decodes plain PCM WAV files only.
package com.selvanix.audio;

import java.io.IOException;
import java.io.RandomAccessFile;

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

    private RandomAccessFile mFile;
    private long mDataStart;
    private long mDataLength;
    private int mSamplerate;
    private int mChannel;
    private int mAudioFormat;
    private volatile boolean mStopped;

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

    /** Opens a local RIFF/WAVE file of PCM samples; anything else gives -1. */
    public int openInput(String path, String extra, boolean autoDownload) {
        try {
            mFile = new RandomAccessFile(path, "r");
            byte[] head = new byte[12];
            mFile.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                release();
                return -1;
            }
            while (mFile.getFilePointer() + 8 <= mFile.length()) {
                byte[] chunk = new byte[8];
                mFile.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = le(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    mFile.readFully(fmt);
                    mChannel = (int) le(fmt, 2, 2);
                    mSamplerate = (int) le(fmt, 4, 4);
                    mAudioFormat = (int) le(fmt, 14, 2);
                } else if ("data".equals(id)) {
                    mDataStart = mFile.getFilePointer();
                    mDataLength = Math.min(size, mFile.length() - mDataStart);
                    return mSamplerate > 0 ? 0 : -1;
                } else {
                    mFile.seek(mFile.getFilePointer() + size);
                }
            }
        } catch (IOException e) {
            // not a readable file
        }
        release();
        return -1;
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private int frameBytes() {
        return Math.max(1, mChannel * mAudioFormat / 8);
    }

    public int getSamplerate() { return mSamplerate; }
    public int getChannel() { return mChannel; }
    public int getAudioFormat() { return mAudioFormat; }

    /** Reads up to len bytes of PCM; 0 at the end of the data. */
    public int getAudioBuf(byte[] buffer, int len) {
        if (mFile == null || mStopped) {
            return 0;
        }
        try {
            long left = mDataStart + mDataLength - mFile.getFilePointer();
            int n = mFile.read(buffer, 0, (int) Math.min(len, Math.max(0, left)));
            return Math.max(n, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /** Seconds played. */
    public double getCurrentPosition() {
        try {
            return mFile == null ? 0 : (double) (mFile.getFilePointer() - mDataStart)
                    / frameBytes() / mSamplerate;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Microseconds. */
    public long getDuration() {
        return mSamplerate == 0 ? 0 : mDataLength / frameBytes() * 1000000L / mSamplerate;
    }

    /** To a time in microseconds. */
    public void seekTo(long timeUs) {
        if (mFile == null) {
            return;
        }
        long frame = timeUs * mSamplerate / 1000000L;
        try {
            mFile.seek(mDataStart + Math.min(mDataLength, frame * frameBytes()));
        } catch (IOException e) {
            // keeps the old place
        }
    }

    public int getCachePercent() { return 100; }
    public int isDownloadOver() { return 1; }
    public void stopImmediately() { mStopped = true; }
    public void stopDownloading() { }
    public void forceStopDownloading() { }

    public void release() {
        try {
            if (mFile != null) {
                mFile.close();
            }
        } catch (IOException e) {
            // already closed
        }
        mFile = null;
    }
}
