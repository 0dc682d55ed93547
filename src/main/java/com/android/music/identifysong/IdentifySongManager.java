/*
 * Drives song identification: it owns a DoresoManager configured with this object as its listener,
 * and a DoresoRecord that captures audio and hands back PCM chunks. start() records and streams
 * each chunk to the recognizer. When there is no usable network, the recorder is instead pointed
 * at the PCM directory. startRecognizePcm() later submits a saved file on a worker thread. The
 * mProcessing flag blocks overlapping runs and is cleared by the end, failure and save callbacks;
 * all of these except onRecognizeEnd forward the outcome to the IdentifyCallBack.
 */
package com.android.music.identifysong;

import android.content.Context;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.utils.FilePathUtils;
import com.doreso.sdk.DoresoConfig;
import com.doreso.sdk.DoresoListener;
import com.doreso.sdk.DoresoManager;
import com.doreso.sdk.utils.DoresoMusicTrack;
import com.doreso.sdk.utils.DoresoUtils;

import java.io.File;
import java.io.FileInputStream;

public class IdentifySongManager implements DoresoRecordListener, DoresoListener {
    private final static String APPKEY = "YOUR_APP_KEY";
    private final static String APPSECRET = "YOUR_APP_SECRET";
    private static final int IDENTIFY_RECORD_AUDIO_TIME = 15;
    private final static String TAG = "IdentifySongManager";
    /**
     * Set by start() and PcmRecognizer.run(), cleared by the finishing callbacks; start() returns
     * early while it is true.
     */
    private boolean mProcessing;
    private Context mContext = GnMusicApp.getInstance().getApplicationContext();
    private IdentifyCallBack mCallBack;
    private DoresoConfig mConfig;
    private DoresoManager mDoresoManager;
    private DoresoRecord mDoresoRecord;
    private final static String NEXT_LINE = "\r\n";

    public IdentifySongManager(IdentifyCallBack callBack) {
        mCallBack = callBack;
        initDoreso();
    }


    /**
     * init doreso
     */
    private void initDoreso() {
        mConfig = new DoresoConfig();
        mConfig.appkey = APPKEY;
        mConfig.appSecret = APPSECRET;
        // Registering this object is what routes recognizer results to onRecognizeSuccess,
        // onRecognizeFail and onRecognizeEnd below.
        mConfig.listener = this;
        mConfig.context = mContext;
        mDoresoManager = new DoresoManager(mConfig);
    }

    /**
     * Tears down both the recording and the recognizer; the manager becomes null, so later
     * callbacks skip their manager calls.
     */
    public void onActivityDestory() {
        if (mDoresoRecord != null) {
            mDoresoRecord.reqCancel();
            mDoresoRecord = null;
        }
        if (mDoresoManager != null) {
            mDoresoManager.cancel();
        }
        mDoresoManager = null;
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    public void start() {
        if (mProcessing) {
            return;
        }
        mProcessing = true;
        // A leftover recorder from an earlier run is cancelled before being replaced, so two
        // recorders never capture at once.
        if (mDoresoRecord != null) {
            mDoresoRecord.reqCancel();
            mDoresoRecord = null;
        }
        // Recorded chunks arrive in onRecording while recording runs.
        mDoresoRecord = new DoresoRecord(this, IDENTIFY_RECORD_AUDIO_TIME);
        // When the Wi-Fi switch is on but only mobile data is connected, or when startRecognize()
        // reports it cannot start, the callback is told there is no network. The true/false
        // argument distinguishes these two cases. The recorder is then given mode 1 and the PCM
        // directory. Otherwise startRecognize() has already begun a live session.
        if (AppConfig.getInstance().isWifiSwitchOpenAndMobileConnect()) {
            if (mCallBack != null) {
                mCallBack.onNoNetWork(true);
            }
            mDoresoRecord.setRecordMode(1);
            mDoresoRecord.setAudioDir(FilePathUtils.getPcmPath());
        } else if (!mDoresoManager.startRecognize()){
            if (mCallBack != null) {
                mCallBack.onNoNetWork(false);
            }
            mDoresoRecord.setRecordMode(1);
            mDoresoRecord.setAudioDir(FilePathUtils.getPcmPath());
        }
        mDoresoRecord.start();
    }

    /**
     * Asks the recorder to finish early; its end callback then clears mProcessing. Does nothing
     * when idle.
     */
    public void stop() {
        if (mProcessing && mDoresoRecord != null) {
            mDoresoRecord.reqStop();
        }
    }

    public void startRecognizePcm(final String path) {
        PcmRecognizer pcmRecognizer = new PcmRecognizer(path);
        pcmRecognizer.start();
    }

    /**
     * Reads a whole PCM file into memory off the calling thread and submits it in one
     * recognize_pcm call; results come back through the outer object's DoresoListener callbacks.
     */
    class PcmRecognizer extends Thread {
        private String filePath;

        public PcmRecognizer(String path) {
            filePath = path;
        }

        @Override
        public void run() {
            mProcessing = true;
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                fis = new FileInputStream(file);
                // The buffer is sized to the file length. The loop stops when the buffer is full
                // or read() returns -1 or 0, and offset (the bytes actually read) is what gets
                // sent, not buffer.length.
                int length = (int) file.length();
                byte[] buffer = new byte[length];
                int offset = 0;
                int n;
                while (offset < length && (n = fis.read(buffer, offset, length - offset)) > 0) {
                    offset += n;
                }
                Log.i(TAG, "buffer=" + buffer.length);
                mDoresoManager.recognize_pcm(buffer, offset, false);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a missing file, is reported as error code -1, which
                // cancels the recognizer and notifies the callback.
                onRecognizeFail(-1, ex.toString());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Builds display text: a match-count line, then for each track title, artist and album lines
     * and a blank line. With several matches each track is prefixed by its rating; with exactly
     * one, the rating is left out and the match offset added. E.g. 3 tracks give 1 + 3×5 lines, 1
     * track gives 1 + 5, and an empty array gives only the count line.
     */
    public String result2String(DoresoMusicTrack[] tracks) {
        StringBuilder sBuilder = new StringBuilder(mContext.getString(R.string.identify_songs_match_sum, tracks.length));
        sBuilder.append(NEXT_LINE);
        for (int i = 0; i < tracks.length; i++) {
            DoresoMusicTrack track = tracks[i];
            if (tracks.length != 1) {
                sBuilder.append(mContext.getString(R.string.identify_songs_match_rating)).append(IdentifyUtils.getRating(track.getRating()))
                        .append(NEXT_LINE);
            }
            sBuilder.append(mContext.getString(R.string.identify_songs_title)).append(track.getName()).append(NEXT_LINE)
                    .append(mContext.getString(R.string.identify_songs_artist)).append(track.getArtist()).append(NEXT_LINE)
                    .append(mContext.getString(R.string.identify_songs_album)).append(track.getAlbum()).append(NEXT_LINE);
            if (tracks.length == 1) {
                sBuilder.append(mContext.getString(R.string.identify_songs_offset)).append(IdentifyUtils.getOffset(mContext, track.getOffset()))
                        .append(NEXT_LINE);
            }
            sBuilder.append(NEXT_LINE);
        }
        return sBuilder.toString();
    }

    /**
     * Ends the live session and cancels the recorder without notifying the callback.
     */
    @Override
    public void onRecognizeEnd() {
        if (mDoresoManager != null) {
            mDoresoManager.stopRecognize();
        }
        mProcessing = false;
        if (mDoresoRecord != null) {
            mDoresoRecord.reqCancel();
        }
    }

    @Override
    public void onRecognizeFail(int errorcode, String msg) {
        // Cancels rather than stops the recognizer, then reports the code and message.
        if (mDoresoManager != null) {
            mDoresoManager.cancel();
        }
        if (mCallBack != null) {
            mCallBack.onRecognizeFail(errorcode, msg);
        }
        mProcessing = false;
    }

    @Override
    public void onRecognizeSuccess(DoresoMusicTrack[] tracks, String taginfo) {
        if (mDoresoManager != null) {
            mDoresoManager.stopRecognize();
        }
        if (mCallBack != null) {
            mCallBack.onRecognizeSuccess(tracks);
        }
        mProcessing = false;
    }

    @Override
    public void onRecording(byte[] pcmData) {
        // Each chunk is measured for loudness to drive the volume display, then fed to the live
        // recognizer when one exists.
        double db = DoresoUtils.computeDb(pcmData, pcmData.length);
        if (mCallBack != null) {
            mCallBack.onRecordingVolume(db);
        }
        if (mDoresoManager != null) {
            mDoresoManager.doRecognize(pcmData);
        }
    }

    @Override
    public void onRecordError(int errorcode, String msg) {
        if (mCallBack != null) {
            mCallBack.onRecordError(errorcode, msg);
        }
        mProcessing = false;
    }

    @Override
    public void onRecordEnd() {
        // Recording finished normally: the callback hears first, then the recognizer is told no
        // more audio follows.
        if (mCallBack != null) {
            mCallBack.onRecordEnd();
        }
        if (mDoresoManager != null) {
            mDoresoManager.stopRecognize();
        }
        mProcessing = false;
    }

    @Override
    public void onSaveSuccess() {
        if (mCallBack != null) {
            mCallBack.onSaveSuccess();
        }
        mProcessing = false;
    }

}
