/*
 * Plays one audio preview from a URI string through a lazily created MediaPlayer subclass owned by
 * a process-wide singleton. start resets the player when the path changes, then sets the data
 * source and prepares asynchronously; onPrepared starts playback, takes transient audio focus and
 * reports the prepared state to the registered NotifyPlayState listener. Completion, error and
 * focus callbacks report further states or pause and resume playback. stop releases the player,
 * drops focus and clears the static instance and context, so the next getSingleCrabtAudition call
 * builds a fresh object.
 */
package com.android.music.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.android.music.MusicUtils;

import java.io.IOException;

public class CrabtAudition {

    /**
     * Wires the outer class's listeners into the player and records the URL once prepareAsync has
     * been called.
     */
    private class CrabtAuditionPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener{

        public void setPlayerListener() {
            setOnPreparedListener(this);
            setOnCompletionListener(mCompletionListener);
            setOnErrorListener(mOnErrorListener);
            setOnBufferingUpdateListener(mBufferingUpdateListener);
        }

        public void setDataSourceAndPrepare(Uri uri,String ringtonUrl) throws IllegalArgumentException,
                SecurityException, IllegalStateException, IOException {
            Log.i(TAG, "setDataSource----------");
            setDataSource(sContext, uri);
            prepareAsync();
            // Stored so that start can compare the next requested path against it.
            mRingtoneUrl = ringtonUrl;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "onPrepared----"+ MusicUtils.makeTimeString(sContext, ((CrabtAuditionPlayer)mp).getDuration()));
            ((CrabtAuditionPlayer)mp).start();
            if (null!=mNotifyPlayState) {
                mNotifyPlayState.notifyPlayState(PLAY_STATE_PREPARED);
            }
            // Set only once preparation ends, so isPlaying stays false while the stream is still
            // preparing.
            mIsPlaying = true;
            // Focus is requested after start as a transient gain on the music stream.
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

    }

    private static final String TAG = "CrabtAudition";

    /**
     * Values sent to NotifyPlayState; a permanent focus loss is also reported as
     * PLAY_STATE_COMPELETE.
     */
    public static final int PLAY_STATE_PREPARED = 1;
    public static final int PLAY_STATE_COMPELETE = 2;
    public static final int PLAY_STATE_ERROR = 3;


    /**
     * Static and overwritten by every getSingleCrabtAudition call; the constructor reads it, so it
     * must be set before the instance is created.
     */
    private static Context sContext;
    private NotifyPlayState mNotifyPlayState;
    private static CrabtAudition sCrabtAudition = null;
    private AudioManager mAudioManager;
    /**
     * Set only when a transient loss paused an active player; a later AUDIOFOCUS_GAIN resumes
     * playback only if it is true, so a pause by the user is not undone by regaining focus.
     */
    private boolean mPausedByTransientLossOfFocus;
    private CrabtAuditionPlayer mPlayer = null;
    /**
     * Empty means no source is loaded; start matches paths against it and getRingtoneUrl tests for
     * it.
     */
    private String mRingtoneUrl = "";
    /**
     * Kept apart from MediaPlayer.isPlaying, which cannot be asked once the player has been
     * released.
     */
    private boolean mIsPlaying = false;
    
    private CrabtAudition() {
        super();
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }
    
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG,"CrabtAudition focusChange =" + focusChange);
            // A focus change arriving after stop has released the player only hands focus back.
            if (mPlayer == null) {
                mAudioManager.abandonAudioFocus(this);
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AUDIOFOCUS_GAIN---");
                    if (mPausedByTransientLossOfFocus) {
                        mPausedByTransientLossOfFocus = false;
                        startPlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss clears the resume flag, so a later gain will not restart
                    // playback.
                    mPausedByTransientLossOfFocus = false;
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        if (null!=mNotifyPlayState) {
                            mNotifyPlayState.notifyPlayState(PLAY_STATE_COMPELETE);
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Ducking is handled like a transient loss: the player pauses instead of lowering
                // volume, and mIsPlaying is left true.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mPlayer.isPlaying()) {
                        mPausedByTransientLossOfFocus = true;
                        mPlayer.pause();
                    }
                    break;
            }
            return;
        }
    };
    

    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "----onCompletion---");
            mIsPlaying = false;
            if (null!=mNotifyPlayState) {
                mNotifyPlayState.notifyPlayState(PLAY_STATE_COMPELETE);
            }
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Reports the error, then releases the player via stopPlayback(false), which keeps the
            // listener; returning false tells MediaPlayer the error was not handled.
            Log.i(TAG, "----mOnErrorListener-----" + "what =" + what + ",extra=" + extra);
            if (null!=mNotifyPlayState) {
                  mNotifyPlayState.notifyPlayState(PLAY_STATE_ERROR);
            }
            stopPlayback(false);
            return  false;
        }
    };


    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() 
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            Log.d(TAG, "buffer percent="+percent);
        }
    };

    //singleInstance
    public static CrabtAudition getSingleCrabtAudition(Context context) {
        // The context is replaced on every call, even when the instance already exists.
        sContext = context;
        if (sCrabtAudition==null) {
            sCrabtAudition = new CrabtAudition();
        }
        return sCrabtAudition;
    }

    public void start(String ringtonePath) {
        Log.i(TAG, "startLoadCrabtPath ");
        // Resets whenever the new path is not part of the current URL, whether the player is
        // playing, paused, completed or still preparing.
        if (!mRingtoneUrl.contains(ringtonePath)) {
            if (null != mPlayer) {
                Log.i(TAG, "reset------------ ");
                mPlayer.reset();
            }
        }
        // Called in every case; for a repeat of the current path the player is not reset before
        // its data source is set again.
        setDataSource(ringtonePath);
    }

    private void setDataSource(String ringtonePath) {
        // The player is created lazily and created again after stop, which nulls it.
        if (mPlayer == null) {
            Log.i(TAG, "new a player----------");
            mPlayer = new CrabtAuditionPlayer();
            mPlayer.setPlayerListener();
        }
        // Any failure here leaves mRingtoneUrl unchanged and is reported to the listener as an error.
        try {
            Uri uri = Uri.parse(ringtonePath);
            mPlayer.setDataSourceAndPrepare(uri,ringtonePath);
        } catch (Exception ex) {
            Log.e(TAG, "setDataSource failed", ex);
            if (null!=mNotifyPlayState) {
                mNotifyPlayState.notifyPlayState(PLAY_STATE_ERROR);
            }
        }
    }

    /**
     * Used by play and by the focus-gain resume; it needs a non-null mPlayer, which both callers
     * check first.
     */
    private void startPlayback() {
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mPlayer.start();
    }

    /**
     * Passing true also drops the listener so a later setNotifyPlayState can register a new one;
     * false keeps it.
     */
    public void stopPlayback(boolean isUnSetPlayState) {
        if (!isUnSetPlayState) {
            stop();//will not call back to notify the play state although player has been stopped
        } else {
            stop();
            mNotifyPlayState = null;
        }
    }

    private void stop() {
        if (mPlayer == null) {
            return;
        }
        Log.i(TAG, "---stopPlayback------");
        // Clearing the static instance and context makes the next getSingleCrabtAudition create a
        // new object; an old reference still held sees a null player, so its pause and play do
        // nothing.
        mRingtoneUrl = "";
        mIsPlaying = false;
        mPlayer.release();
        sCrabtAudition = null;
        mPlayer = null;
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        sContext = null;
    }

    /**
     * Only the first listener is kept; later calls are ignored until stopPlayback(true) clears it.
     */
    public void setNotifyPlayState(NotifyPlayState notifyPlayState) {
        if (null == mNotifyPlayState) {
            mNotifyPlayState = notifyPlayState;
        }
    }

    //if an observer is register to notify the play state of the player
    //**before as notification start to  show  and stop player, the observer should be register **
    //also in order to  work properly, the observer must be set to null at the place where notification
    //has been canceled. otherwise should not set to null
    public interface  NotifyPlayState{
        void notifyPlayState(int playState);//playState: 1, prepared; 2, completed; 3, Error
    }

    public boolean isPlaying() {
        // Returns this object's flag, not the player's state: it turns true on prepare or play and
        // false on completion, pause or stop.
        return mIsPlaying;
    }

    public void pause() {
        if (null != mPlayer) {
            mPlayer.pause();
            mIsPlaying = false;
        }
    }

    public void play() {
        if (null != mPlayer) {
            startPlayback();
            mIsPlaying = true;
        }
    }

    //if ring tone url is empty, return true
    public boolean getRingtoneUrl() {
        // The URL is empty only before the first prepare call or after stop clears it.
        if (mRingtoneUrl.equals("")) {
            return true;
        } else {
            return false;
        }
    }

}
