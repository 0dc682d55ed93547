// Stand-in for the song recognition SDK (a recognition server): the recorded 8 kHz 16-bit mono
// PCM is matched against the catalogue (localserver.Catalogue) by its pitch.
package com.doreso.sdk;

import com.doreso.sdk.utils.DoresoMusicTrack;

import localserver.Catalogue;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class DoresoManager {
    /** Recording format of DoresoRecord and of saved PCM files. */
    public static final int SAMPLE_RATE = 8000;
    /** No song of the catalogue matched the audio. */
    public static final int ERROR_NO_RESULT = 1001;
    private static final int MATCH_BYTES = SAMPLE_RATE * 2;
    private final DoresoConfig mConfig;
    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private boolean mRecognizing;

    public DoresoManager(DoresoConfig config) {
        mConfig = config;
    }

    /** Starts a live session; false when it cannot be started. */
    public synchronized boolean startRecognize() {
        mAudio.reset();
        mRecognizing = true;
        return true;
    }

    /** Adds recorded audio; a second of it is matched, and a match ends the session. */
    public void doRecognize(byte[] pcm) {
        byte[] audio;
        synchronized (this) {
            if (!mRecognizing) {
                return;
            }
            mAudio.write(pcm, 0, pcm.length);
            if (mAudio.size() < MATCH_BYTES) {
                return;
            }
            audio = mAudio.toByteArray();
            mAudio.reset();
        }
        DoresoMusicTrack track = match(audio, audio.length);
        if (track != null) {
            synchronized (this) {
                mRecognizing = false;
            }
            mConfig.listener.onRecognizeSuccess(new DoresoMusicTrack[] {track}, track.getName());
        }
    }

    /** Ends a live session; a session that found nothing reports a failure. */
    public void stopRecognize() {
        boolean failed;
        synchronized (this) {
            failed = mRecognizing;
            mRecognizing = false;
            mAudio.reset();
        }
        if (failed) {
            mConfig.listener.onRecognizeFail(ERROR_NO_RESULT, "no result");
        }
    }

    public synchronized void cancel() {
        mRecognizing = false;
        mAudio.reset();
    }

    /** Recognises recorded PCM at once. */
    public void recognize_pcm(byte[] pcm, int length, boolean async) {
        DoresoMusicTrack track = match(pcm, length);
        if (track != null) {
            mConfig.listener.onRecognizeSuccess(new DoresoMusicTrack[] {track}, track.getName());
        } else {
            mConfig.listener.onRecognizeFail(ERROR_NO_RESULT, "no result");
        }
        mConfig.listener.onRecognizeEnd();
    }

    private static DoresoMusicTrack match(byte[] pcm, int length) {
        Catalogue catalogue = Catalogue.get();
        JSONObject song = catalogue.matchPcm(pcm, length, SAMPLE_RATE);
        if (song == null) {
            return null;
        }
        return new DoresoMusicTrack(song.optString("id"), song.optString("title"),
                catalogue.artistOf(song).optString("name"), catalogue.albumOf(song).optString("title"),
                song.optLong("duration") * 1000, 0, 100);
    }
}
