/*
 * Runs one audio playback loop on its own thread as a state machine held in playerState, which
 * moves from NONE to INIT (set by setInputPath), then PLAY, CLOSE and finally EXIT. In INIT the
 * loop builds a Decoder, opens the path and creates a streaming AudioTrack sized from the
 * decoder's sample rate, channel count and sample format. In PLAY each pass pulls decoded PCM into
 * a buffer and writes it to the track, obeying the play, pause or stop request held in
 * audioTrackState. Other threads control playback and read position only through the atomic
 * fields. Results and errors go to eventHandler as messages, and on exit the loop clears the
 * handler and fires the release callback.
 */
package com.selvanix.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.exceptions.InitPlayerThreadException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器线程
 */
public class PlayerThread implements Runnable, Decoder.OnAudioBufferingUpdateListener, Decoder.OnNativeCrashedListener, Decoder.OnAutoDownloadCompleteListener {

	private static final String TAG = "PlayerThread";
	private String path;
	private int streamType;
	private AudioTrack mAudioTrack;
	private int mAudioBufSize; /* 6倍minBufSize */
	/**
	 * Also serves as the end-of-stream threshold in readBuffer, and decode requests ask for twice
	 * this many bytes.
	 */
	private int mAudioMinBufSize; /* 最小Buffer size */
	private Decoder mDecoder;
	private int channel;
	private int audioformat;
	private int samplerate;
	private boolean autoDownload = false;
	/**
	 * Static, so every PlayerThread instance writes decoded PCM into this same 0x80000-byte array.
	 */
	private static byte[] buffer = new byte[0x80000];
	private static final int RETRY_TIME = 5;
	private AtomicInteger retryTime = new AtomicInteger(RETRY_TIME);
	/**
	 * Changed by the run loop and by caller threads through set and compareAndSet, so a transition
	 * made by one side can be seen or overridden by the other.
	 */
	private AtomicInteger playerState = new AtomicInteger(STATE_NONE);
	private AtomicBoolean threadFlag = new AtomicBoolean(false);
	/**
	 * The track action callers asked for, which readBuffer applies on each pass.
	 */
	private AtomicInteger audioTrackState = new AtomicInteger(AUDIOTRACK_STOP);
	/**
	 * Set true only when INIT successfully becomes PLAY, and cleared in initialDecoder and on
	 * CLOSE, so mediaRelease knows whether a player exists to close.
	 */
	private AtomicBoolean isInitialed = new AtomicBoolean(false);
	/**
	 * The construction time in milliseconds, prefixed to log tags so that log lines from different
	 * instances can be told apart.
	 */
	private long THREAD_ID = System.currentTimeMillis();

	private Handler eventHandler;

	private OnReleaseCallBackListener mReleaseCallBackListener;

	/**
	 * Invoked at most once, at the end of run after the state is EXIT, and only if a listener is
	 * still set then.
	 */
	protected interface OnReleaseCallBackListener {
		void onReleaseCallBack();
	}

	/**
	 * Sent as arg1 of a MEDIA_ERROR message.
	 */
	public final static int MEDIA_ERROR_UNKNOW = 1;
	public final static int MEDIA_ERROR_NATIVE_INIT_FAILED = 2;
	public final static int MEDIA_ERROR_NATIVE_OPENINPUT_FAILED = 3;
	public final static int MEDIA_ERROR_AUDIOTRACK_INIT_FAILED = 4;
	public final static int MEDIA_ERROR_NATIVE_CRASHED = 5;
	public final static int MEDIA_ERROR_PATH_QUEUE_EMPTY = 6;
	public final static int MEDIA_ERROR_FILE_NOT_EXISTS = 7;
	public final static int MEDIA_ERROR_FORMAT_NOT_SUPPORT = 8;

	/**
	 * The what codes of messages sent to eventHandler.
	 */
	protected static final int MEDIA_NOP = 0;
	protected static final int MEDIA_PREPARED = 1;
	protected static final int MEDIA_PLAYBACK_COMPLETE = 2;
	protected static final int MEDIA_BUFFERING_UPDATE = 3;
	protected static final int MEDIA_SEEK_COMPLETE = 4;
	protected static final int MEDIA_SET_VIDEO_SIZE = 5;
	protected static final int MEDIA_AUTO_DOWNLOAD_COMPLETE = 6;

	protected static final int MEDIA_TIMED_TEXT = 99;
	protected static final int MEDIA_ERROR = 100;
	protected static final int MEDIA_INFO = 200;

	protected static final int STATE_NONE = 0x00;
	protected static final int STATE_INIT = 0x02;
	protected static final int STATE_PLAY = 0x03;
	protected static final int STATE_CLOSE = 0x04;
	protected static final int STATE_EXIT = 0x05;

	protected static final int AUDIOTRACK_PLAY = 0xa1;
	protected static final int AUDIOTRACK_PAUSE = 0xa2;
	protected static final int AUDIOTRACK_STOP = 0xa3;

	private long startPlayMillis;// 记录启动播放的时间

	/**
	 * Passes a null cache path, which reaches the static Decoder.setAutoDownloadCachePath call.
	 */
	protected PlayerThread(int streamType, Handler eventHandler) {
		this(streamType, eventHandler, false, null);
	}

	protected PlayerThread(int streamType, Handler eventHandler, boolean autoDownload, String cachePath) {
		this.eventHandler = eventHandler;
		this.streamType = streamType;
		this.autoDownload = autoDownload;
		Decoder.setAutoDownloadCachePath(cachePath);
		playerState.set(STATE_NONE);
	}

	/**
	 * Because setInputPath moves the state from NONE to INIT, the loop starts opening the path as
	 * soon as run begins.
	 */
	protected PlayerThread(String path, int streamType, Handler eventHandler, boolean autoDownload) {
		this(streamType, eventHandler, autoDownload, null);
		setInputPath(path);
	}

	/**
	 * Releases whichever of the track and decoder exist, leaving both fields set.
	 */
	private void closePlayer() {
		if (mAudioTrack != null) {
			mAudioTrack.release();
		}
		if (mDecoder != null) {
			mDecoder.release();
		}
	}

	/**
	 * Fails before creating a decoder if the handler or path is null; path is set only by
	 * setInputPath with non-empty input.
	 */
	private boolean initPlayer() {
		if (eventHandler == null || null == path) {
			Log.e(THREAD_ID + TAG, "param is null");
			return false;
		}
		initialDecoder();
		return openInput();
	}

	/**
	 * A native init failure is only reported, not returned, so openInput still runs afterwards.
	 * Resetting audioTrackState to STOP overwrites any earlier mediaPlay request, so the new track
	 * stays silent until mediaPlay is called again.
	 */
	private void initialDecoder() {
		isInitialed.set(false);
		mDecoder = new Decoder();
		mDecoder.setOnAudioBufferingUpdateListener(this);
		mDecoder.setOnNativeCrashedListener(this);
		mDecoder.setOnAutoDownloadCompleteListener(this);
		if (mDecoder.initAudioPlayer() < 0) {
			if (eventHandler != null) {
				Log.d(THREAD_ID + TAG, "initialDecoder");
				Message message = eventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_NATIVE_INIT_FAILED, 0);
				eventHandler.sendMessage(message);
			}
		}
		audioTrackState.set(AUDIOTRACK_STOP);
	}

	private boolean openInput() {
		if (mDecoder.openInput(path, null, autoDownload) >= 0) {
			samplerate = mDecoder.getSamplerate();
			channel = mDecoder.getChannel();
			audioformat = mDecoder.getAudioFormat();

			try {
				// Channel 1 maps to mono and any other value to stereo; format 16 maps to 16-bit,
				// 8 to 8-bit, and anything else to 16-bit. For example, 2 channels at format 16
				// give stereo 16-bit, and the track gets six times the resulting minimum.
				mAudioMinBufSize = AudioTrack.getMinBufferSize(samplerate, (channel == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
						(audioformat == 16) ? AudioFormat.ENCODING_PCM_16BIT : ((audioformat == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT));
				mAudioBufSize = mAudioMinBufSize * 6;

				Log.d("AudioPlayer", "mAudioMinBufSize = " + mAudioMinBufSize);
				mAudioTrack = new AudioTrack(streamType, samplerate, (channel == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, (audioformat == 16) ? AudioFormat.ENCODING_PCM_16BIT
						: ((audioformat == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT), mAudioBufSize, AudioTrack.MODE_STREAM);
				// Applies whatever state callers requested between initialDecoder and this point
				// to the new track.
				switch (audioTrackState.get()) {
				case AUDIOTRACK_PAUSE:
					if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						mAudioTrack.pause();
					}
					break;
				case AUDIOTRACK_STOP:
					if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						mAudioTrack.stop();
					}
					break;
				case AUDIOTRACK_PLAY:
					if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						mAudioTrack.play();
					}
					break;
				default:
					break;
				}
			} catch (IllegalStateException e) {
				Log.e(THREAD_ID + TAG, "AudioTrack initial failed ");
				if (eventHandler != null) {
					Log.d(THREAD_ID + TAG, "openInput12");
					Message message = eventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_AUDIOTRACK_INIT_FAILED, 0);
					eventHandler.sendMessage(message);
				}
				e.printStackTrace();
				return false;
			}
			// MEDIA_PREPARED is sent only after both the input and the track are ready.
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(MEDIA_PREPARED);
			}
			return true;
		} else {
			Log.d(THREAD_ID + TAG, "open input failed");
			if (eventHandler != null) {
				Log.d(THREAD_ID + TAG, "open input, send failed massage");
				Message message = eventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_NATIVE_OPENINPUT_FAILED, 0);
				eventHandler.sendMessage(message);
			}
			return false;
		}
	}

	@Override
	public void onNativeCrashed(int errorCode) {
		Log.d(THREAD_ID + TAG, "onNativeCrashed");
		// Overwrites any current state, so the loop closes the player on its next pass.
		playerState.set(STATE_CLOSE);
	}

	@Override
	public void run() {
		// Stays true for the life of the loop; mediaRelease reads it to decide whether the loop is
		// still running.
		threadFlag.set(true);
		startPlayMillis = System.currentTimeMillis();
		while (threadFlag.get()) {
			// Polls every 10 ms until setInputPath moves the state to INIT.
			if (playerState.get() == STATE_NONE) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if (playerState.get() == STATE_INIT) {
				Log.d(THREAD_ID + TAG, "STATE_INIT");
				// A failed open closes the player and ends the loop, and the listener is cleared
				// so no release callback fires.
				if (!initPlayer()) {
					Log.d(THREAD_ID + TAG, "STATE_INIT open error");
					closePlayer();
					threadFlag.set(false);
					mReleaseCallBackListener = null;
				} else {
					Log.d(THREAD_ID + TAG, "STATE_INIT enter1");
					// If another thread changed the state while initPlayer ran, for example
					// mediaRelease or setInputPath setting CLOSE, the compare fails and the player
					// is closed instead of played.
					if (playerState.compareAndSet(STATE_INIT, STATE_PLAY)) {
						Log.d(THREAD_ID + TAG, "STATE_INIT enter2, change state to STATE_PLAY");
						isInitialed.set(true);
					} else {
						Log.d(THREAD_ID + TAG, "STATE_INIT enter3");
						playerState.set(STATE_CLOSE);
					}
				}
			} else if (playerState.get() == STATE_PLAY) {
				if (!readBuffer()) {
					playerState.set(STATE_CLOSE);
				}
			} else if (playerState.get() == STATE_CLOSE) {
				Log.d(THREAD_ID + TAG, "STATE_CLOSE");
				closePlayer();
				isInitialed.set(false);
				threadFlag.set(false);
			} else {
				threadFlag.set(false);
			}
		}
		Log.d(THREAD_ID + TAG, "exit");
		// Only these message types are purged; queued MEDIA_ERROR and MEDIA_PREPARED messages are
		// still delivered.
		if (eventHandler != null) {
			eventHandler.removeMessages(MEDIA_BUFFERING_UPDATE);
			eventHandler.removeMessages(MEDIA_AUTO_DOWNLOAD_COMPLETE);
			eventHandler.removeMessages(MEDIA_PLAYBACK_COMPLETE);
			eventHandler.removeMessages(MEDIA_SEEK_COMPLETE);
			eventHandler = null;
		}

		// EXIT is set before the callback runs, so getPlayerState already reports EXIT inside it.
		playerState.set(STATE_EXIT);
		if (mReleaseCallBackListener != null) {
			Log.d(THREAD_ID + TAG, "release callback");
			mReleaseCallBackListener.onReleaseCallBack();
			mReleaseCallBackListener = null;
		}
	}

	/**
	 * Returning false makes run switch to CLOSE; returning true keeps the loop going. With no
	 * track it returns true without decoding.
	 */
	private boolean readBuffer() {
		if (eventHandler == null || null == path) {
			Log.d(THREAD_ID + TAG, "param is null");
			return false;
		}
		if (mAudioTrack != null) {
			// play() is called on every PLAY pass, not only when the request changes.
			if (audioTrackState.get() == AUDIOTRACK_PLAY) {
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.play();
				}
			} else if (audioTrackState.get() == AUDIOTRACK_PAUSE) {
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.pause();
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			} else {
				// Stop and any other value stop the track, then idle for 50 ms without decoding.
				if (audioTrackState.get() == AUDIOTRACK_STOP && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.stop();
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
			if (mDecoder == null) {
				if (eventHandler != null) {
					Log.d(THREAD_ID + TAG, "readBuffer");
					Message message = eventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOW, 0);
					eventHandler.sendMessage(message);
				}
				return false;
			}
			// Requests twice the minimum buffer size. Any result below the minimum, including a
			// negative error, counts as the end: with a minimum of 3528, a request for 7056 that
			// returns 2000 stops the track and sends PLAYBACK_COMPLETE.
			int bufSize = mDecoder.getAudioBuf(buffer, mAudioMinBufSize * 2);
			if (bufSize < mAudioMinBufSize) {
				Log.d(THREAD_ID + TAG, "buf end, get last bufSize is " + bufSize);
				if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					mAudioTrack.stop();
				}
				if (eventHandler != null) {
					eventHandler.sendEmptyMessage(MEDIA_PLAYBACK_COMPLETE);
				}
				return false;
			} else {
				// Logs the delay from run start to the first write only once, because the start
				// time is then set to -1.
				if (startPlayMillis != -1) {
					Log.d(TAG, String.format("playdelay:%d", System.currentTimeMillis() - startPlayMillis));
					startPlayMillis = -1;
				}
				mAudioTrack.write(buffer, 0, bufSize);
			}
		}
		return true;
	}

	/**
	 * Returns -1 unless the state is PLAY, otherwise casts the decoder's value times 1000 to long,
	 * so 3 becomes 3000.
	 */
	protected long getCurrentPosition() {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			return -1;
		} else {
			return (long) (mDecoder.getCurrentPosition() * 1000);
		}
	}

	/**
	 * Returns -1 unless the state is PLAY, otherwise divides the decoder's value by 1000, so
	 * 5000000 gives 5000.
	 */
	protected long getDuration() {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			return -1;
		} else {
			return mDecoder.getDuration() / 1000;
		}
	}

	/**
	 * The decoder receives timeMs times 1000, so 2500 becomes 2500000, and SEEK_COMPLETE is sent
	 * as soon as that call returns.
	 */
	protected void seekTo(long timeMs) throws InitPlayerThreadException {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			throw new InitPlayerThreadException("InitPlayerThreadException");
		} else {
			mDecoder.seekTo(timeMs * 1000);
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(MEDIA_SEEK_COMPLETE);
			}
		}
	}

	protected boolean isPlaying() {
		return mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && playerState.get() == STATE_PLAY;
	}

	protected void mediaPlay() {
		audioTrackState.set(AUDIOTRACK_PLAY);
	}

	/**
	 * Pauses only from PLAY, so pausing a stopped player leaves it stopped.
	 */
	protected void mediaPause() {
		audioTrackState.compareAndSet(AUDIOTRACK_PLAY, AUDIOTRACK_PAUSE);
	}

	protected void mediaStop() {
		audioTrackState.set(AUDIOTRACK_STOP);
	}

	/**
	 * Asks the decoder to stop first, then picks a state. A running loop that has a player, or is
	 * playing or opening, gets CLOSE; one still idle in NONE gets EXIT and ends without closing;
	 * CLOSE and EXIT are left to finish. If the loop is not running, the state becomes EXIT.
	 */
	protected void mediaRelease() {
		if (mDecoder != null) {
			mDecoder.stopImmediately();
		}
		Log.d(THREAD_ID + TAG, this + "  threadFlag:" + threadFlag.get() + "  playerState:" + playerState.get());
		if (threadFlag.get()) {
			if (isInitialed.get() || playerState.get() == STATE_PLAY || playerState.get() == STATE_INIT) {
				playerState.set(STATE_CLOSE);
				Log.d(THREAD_ID + TAG, "set close：" + threadFlag.get());
			} else if (playerState.get() == STATE_NONE) {
				playerState.set(STATE_EXIT);
			} else {
				Log.d(THREAD_ID + TAG, "wait until close finish, current state:" + playerState.get());
			}
		} else {
			playerState.set(STATE_EXIT);
		}
	}

	/**
	 * Null or empty input is ignored. A path starting with "http" is kept as is; others are
	 * URL-decoded as UTF-8, so "a%20b.mp3" becomes "a b.mp3". Malformed escapes throw
	 * IllegalArgumentException, and then only "%20" is replaced, so "50%%20off" becomes "50% off".
	 */
	protected void setInputPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				if (path.startsWith("http")) {
					this.path = path;
				} else {
					this.path = URLDecoder.decode(path, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();// 如果包含"%"，解码失败后就再来一次
				this.path = path.replaceAll("%20", " ");
			}

			// From NONE the loop starts opening. From INIT or PLAY the state is forced to CLOSE,
			// so the loop exits and this instance never opens the new path; CLOSE and EXIT are
			// left alone.
			if (!playerState.compareAndSet(STATE_NONE, STATE_INIT)) {
				int playerState = this.playerState.get();
				if (playerState == STATE_CLOSE || playerState == STATE_EXIT) {
					// 上一个线程还没退出，等待其退出
					Log.d(THREAD_ID + TAG, "wait PlayerThread exit, current state:" + playerState);
				} else {
					this.playerState.set(STATE_CLOSE);
				}
			}
			Log.d("THREAD_ID + TAG", "" + this.playerState.get());
		}
	}

	/**
	 * Ignored until a track exists and is initialized.
	 */
	protected void setVolume(float left, float right) {
		if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.setStereoVolume(left, right);
		}
	}

	@Override
	public void onAudioBufferingUpdate(int percent) {
		if (eventHandler != null) {
			Message message = eventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE, percent, 0);
			eventHandler.sendMessage(message);
		}
	}

	protected int getCachePercent() {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			return -1;
		} else {
			return mDecoder.getCachePercent();
		}
	}

	/**
	 * Returns 0 unless the state is PLAY, otherwise the decoder's value.
	 */
	protected int isDownloadOver() {
		if (playerState.get() != STATE_PLAY || mDecoder == null) {
			return 0;
		} else {
			return mDecoder.isDownloadOver();
		}
	}

	/**
	 * The downloaded file's path goes in the message data under the key "path".
	 */
	@Override
	public void onAutoDownloadComplete(String filePath) {
		if (eventHandler != null) {
            Message message = eventHandler.obtainMessage(MEDIA_AUTO_DOWNLOAD_COMPLETE, 0, 0);
            Bundle bundle = new Bundle();
            bundle.putString("path", filePath);
            message.setData(bundle);
            eventHandler.sendMessage(message);
        }
	}

	/**
	 * Stops only while playing; forceStopDownloading below acts whenever a decoder exists.
	 */
	protected void stopDownloading() {
		if (playerState.get() == STATE_PLAY && mDecoder != null) {
			mDecoder.stopDownloading();
		}
	}
	
	protected void forceStopDownloading() {
		if (mDecoder != null) {
			mDecoder.forceStopDownloading();
		}
	}
	
	protected void setReleaseCallBackListener(OnReleaseCallBackListener listener) {
		mReleaseCallBackListener = listener;
	}
	
	protected int getPlayerState() {
		return playerState.get();
	}

}
