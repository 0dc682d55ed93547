package com.android.music.identifysong;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.doreso.sdk.DoresoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records up to the given seconds of 8 kHz 16-bit mono audio from the microphone. In mode 0 each
 * chunk goes to the listener's onRecording and the end to onRecordEnd; in mode 1 the recording is
 * saved as a .pcm file in the audio folder and onSaveSuccess follows. reqStop ends the recording
 * early; reqCancel ends it with no further callback.
 */
public class DoresoRecord extends Thread {
    public static final int ERROR_RECORD = -1;
    private final DoresoRecordListener mListener;
    private final int mSeconds;
    private int mRecordMode;
    private String mAudioDir;
    private volatile boolean mStop;
    private volatile boolean mCancel;

    public DoresoRecord(DoresoRecordListener listener, int seconds) {
        mListener = listener;
        mSeconds = seconds;
    }

    public void setRecordMode(int recordMode) {
        mRecordMode = recordMode;
    }

    public void setAudioDir(String audioDir) {
        mAudioDir = audioDir;
    }

    public void reqStop() {
        mStop = true;
    }

    public void reqCancel() {
        mCancel = true;
    }

    @Override
    public void run() {
        int rate = DoresoManager.SAMPLE_RATE;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), rate / 5);
        AudioRecord record = null;
        OutputStream out = null;
        File file = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (mRecordMode == 1) {
                new File(mAudioDir).mkdirs();
                file = new File(mAudioDir, System.currentTimeMillis() + ".pcm");
                out = new FileOutputStream(file);
            }
            record.startRecording();
            long total = (long) rate * 2 * mSeconds;
            byte[] buffer = new byte[bufferSize];
            for (long done = 0; done < total && !mStop && !mCancel; ) {
                int n = record.read(buffer, 0, (int) Math.min(buffer.length, total - done));
                if (n <= 0) {
                    throw new IOException("read " + n);
                }
                done += n;
                byte[] chunk = java.util.Arrays.copyOf(buffer, n);
                if (out != null) {
                    out.write(chunk);
                } else if (!mCancel) {
                    mListener.onRecording(chunk);
                }
            }
            record.stop();
            if (out != null) {
                out.close();
                out = null;
                if (!mCancel) {
                    mListener.onSaveSuccess();
                }
            } else if (!mCancel) {
                mListener.onRecordEnd();
            }
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            if (!mCancel) {
                mListener.onRecordError(ERROR_RECORD, e.toString());
            }
        } finally {
            if (record != null) {
                record.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
