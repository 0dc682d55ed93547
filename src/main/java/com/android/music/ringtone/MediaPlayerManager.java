/*
 * Single shared MediaPlayer wrapper for previewing a ringtone from a path: startPlay sets the
 * source and prepares asynchronously, onPrepared requests transient audio focus and starts
 * playback, and completion, a stop call or permanent focus loss release the player. mMediaStatus
 * tracks idle, preparing or playing, and changes are reported to one registered
 * MediaStatusListener, which is cleared after completion or a stop call so it hears the end once.
 * The player is created lazily and nulled on release, so the next startPlay builds a new one.
 */
package com.android.music.ringtone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.android.music.GnMusicApp;

import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "MediaPlayerManager";
    
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    private MediaStatusListener mListener = null;
    /**
     * Static, and reset to the application context on every getInstance call; initMediaPlayer and
     * startPlay depend on it.
     */
    private static Context mContext;
    public static final int MSG_MEDIA_PROGRESS_UPDATED = 100;
    public static final int MEDIA_STATUS_IDLE = 0;
    public static final int MEDIA_STATUS_PREPARING = 1;
    public static final int MEDIA_STATUS_PLAYING = 2;
    /**
     * -1 until the first status change, matching none of the three constants.
     */
    private int mMediaStatus = -1;

    /**
     * The instance is created once, when getInstance first touches HolderManager.
     */
    private static class HolderManager {
        private static final MediaPlayerManager manager = new MediaPlayerManager();
    }

    private MediaPlayerManager() {
    }

    public static MediaPlayerManager getInstance() {
        mContext = GnMusicApp.getInstance().getApplicationContext();
        return HolderManager.manager;
    }

    public void initialise() {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
    }

    public boolean isInitialised() {
        return mMediaPlayer != null ? true : false;
    }

    public synchronized void registerMediaStatusListener(
            MediaStatusListener listener) {
        mListener = listener;
    }

    public synchronized void unregisterMediaStatusListener() {
        mListener = null;
    }

    public MediaStatusListener getMediaStatusListener() {
        return mListener;
    }

    /**
     * Only two transitions notify: any move into PREPARING calls onMediaPreparing, and PREPARING
     * to IDLE calls onMediaStop; PLAYING to IDLE notifies nothing.
     */
    public void setMediaStatus(int status) {
        int preStatus = mMediaStatus;
        mMediaStatus = status;
        if (mMediaStatus == MEDIA_STATUS_PREPARING) {
            if (mListener != null) {
                mListener.onMediaPreparing();
            }
        } else if (preStatus == MEDIA_STATUS_PREPARING
                && mMediaStatus == MEDIA_STATUS_IDLE) {
            if (mListener != null) {
                mListener.onMediaStop();
            }
        }
    }

    public int getMediaStatus() {
        return mMediaStatus;
    }

    public int getProgress() {
        int progress = 0;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            double curPosition = mMediaPlayer.getCurrentPosition();
            double duration = mMediaPlayer.getDuration();
            // Percentage from doubles: 30000 ms into a 120000 ms track gives 25; 0 when not
            // playing.
            progress = (int) ((curPosition / duration) * 100);
        }
        return progress;
    }

    public void startPlay(String localPath) {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        // Keeps a dim-screen wake lock during playback and routes audio to the music stream.
        mMediaPlayer.setWakeMode(mContext, PowerManager.SCREEN_DIM_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "startPlay, media playing ? " + mMediaPlayer.isPlaying());
        try {
            mMediaPlayer.setDataSource(localPath);
            // Set directly, so onMediaPreparing is not fired here; onPrepared later moves the
            // status to PLAYING.
            mMediaStatus = MEDIA_STATUS_PREPARING;
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * userOperate picks the callback, onMediaStop for true and onMediaInterrrupted for false; the
     * listener is then dropped and the player stopped and released through destroy.
     */
    public void stopPlay(boolean userOperate) {
        mMediaStatus = MEDIA_STATUS_IDLE;
        if (userOperate && (mListener != null)) {
            mListener.onMediaStop();
            mListener = null;
        }
        if (!userOperate && (mListener != null)) {
            mListener.onMediaInterrrupted();
            mListener = null;
        }
        mMediaPlayer.stop();
        destroy();
    }

    /**
     * method for OnErrorListener
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Log.d(TAG, "onError, MEDIA_ERROR_UNKNOWN");
        } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Log.d(TAG, "onError, MEDIA_ERROR_SERVER_DIED");
        }
        // Returning false makes MediaPlayer call onCompletion after the error, which resets status
        // and releases the player.
        return false;
    }

    /**
     * method for OnCompletionListener
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "play onCompletion, release media player");
        mMediaStatus = MEDIA_STATUS_IDLE;
        if (mListener != null) {
            mListener.onMediaCompletion();
            mListener = null;
        }
        destroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "already prepared, call onStart");
        // mMediaPlayer is null if destroy or releaseMediaPlayer ran during preparation; playback
        // then does not start.
        if (mMediaPlayer == null) {
            Log.d(TAG, "media player has released, just return");
            return;
        }

        mMediaStatus = MEDIA_STATUS_PLAYING;
        if (mListener != null) {
            mListener.onMediaStart();
        }

        // request audio focus
        mAudioManager.requestAudioFocus(MediaPlayerManager.this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Focus was requested as GAIN_TRANSIENT with this object as listener, so later focus
        // changes arrive in onAudioFocusChange.
        mMediaPlayer.start();
    }

    /**
     * Registers this object for prepared, completion, error and info events and fetches the
     * AudioManager from the cached context.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mAudioManager = (AudioManager) (mContext
                .getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Abandons audio focus in finally, so it happens even if release throws.
     */
    public void destroy() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    public boolean mediaPlayerStarted() {
        return isInitialised();
    }

    /**
     * Unlike destroy, releases without abandoning audio focus or touching status.
     */
    public void releaseMediaPlayer() {
        Log.d(TAG, "releaseMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * method for audiofocuslistener
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange, focusChange: " + focusChange);
        switch (focusChange) {
            // A released player is replaced by a fresh, unprepared one; an existing paused player
            // resumes and reports onMediaStart; volume returns to full either way.
            case AudioManager.AUDIOFOCUS_GAIN:
                // the mediaPlayer is being stopped may be released here, just
                // re-new a mediaPlayer
                if (mMediaPlayer == null) {
                    initMediaPlayer();
                } else if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mMediaStatus = MEDIA_STATUS_PLAYING;
                    if (mListener != null) {
                        mListener.onMediaStart();
                    }
                }
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;
            // Pauses rather than releases, so AUDIOFOCUS_GAIN can resume the same player; status
            // becomes IDLE and the listener hears onMediaStop.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                    mMediaStatus = MEDIA_STATUS_IDLE;
                    if (mListener != null) {
                        mListener.onMediaStop();
                    }
                }
                break;
            // Lowers volume to 10% instead of pausing; AUDIOFOCUS_GAIN restores it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            // Stops and releases the player but keeps the listener and does not abandon focus.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer != null) {
                    Log.d(TAG, "onAudioFocusChange, AUDIOFOCUS_LOSS event received");
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaStatus = MEDIA_STATUS_IDLE;
                    if (mListener != null) {
                        mListener.onMediaStop();
                    }
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                break;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo, info event = " + what);

        boolean handled = true;
        
        // Buffering moves status back to PREPARING until it ends, then to PLAYING; other codes
        // return false as unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                mMediaStatus = MEDIA_STATUS_PREPARING;
                if (mListener != null) {
                    mListener.onBufferingStart();
                }
                break;
            }
           
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                mMediaStatus = MEDIA_STATUS_PLAYING;
                if (mListener != null) {
                    mListener.onBufferingEnd();
                }
                break;
            }

            default:
                handled = false;
        }
        
        return handled;
    }
}
