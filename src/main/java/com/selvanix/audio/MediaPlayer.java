/*
 * Wraps a PlayerThread worker that runs on a single-thread executor and relays its events to
 * listeners on a looper thread. setDataSource checks local paths (URL-decoding, existence,
 * extension), queues the path and calls playNext. If there is no worker, or the current one
 * reports state 5, playNext builds a new worker, submits it and hands it the newest queued path.
 * Otherwise it releases the worker, and onReleaseCallBack builds the next one. forceStop stops
 * workers from being rebuilt. release detaches listeners and shuts the executor down, after which
 * initPlayer discards any worker it creates.
 */
package com.selvanix.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.exceptions.InitPlayerThreadException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayer implements PlayerThread.OnReleaseCallBackListener {

	public static final String TAG = "FFMediaPlayer";

	/**
	 * Lower-case extensions matched against the lower-cased file name. The check is only applied
	 * to paths that start with the file separator.
	 */
	private static final String[] SUPPORT_LIST = { ".mp3", ".wma", ".aac",
			".m4a", ".amr", ".wav", ".flac", ".ogg", ".ape" };

	/**
	 * Holds the player weakly, so a queued message does not keep it reachable; messages that
	 * arrive after the player is collected are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<MediaPlayer> mMediaPlayer;

		public EventHandler(MediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = new WeakReference<MediaPlayer>(mp);
		}

		@Override
		public void handleMessage(Message msg) {
			MediaPlayer player = mMediaPlayer.get();
			if (player == null) {
				return;
			}
			ArrayList<String> pathQueue = player.pathQueue;
			PlayerThread threadPlayer = player.player;
			switch (msg.what) {
			case MEDIA_PREPARED:
				// The queue is non-empty when setDataSource was called again while this worker was
				// preparing. The prepared worker is then out of date, so playNext releases it
				// instead of reporting onPrepared, and only the newest request reaches the
				// listener.
				if (pathQueue.isEmpty()) {
					if (player.mOnPreparedListener != null) {
						player.mOnPreparedListener.onPrepared(player);
					}
				} else {
					player.playNext();
					Log.d(TAG, "prepared queue empty play next");
				}
				break;
			case MEDIA_PLAYBACK_COMPLETE:
				if (player.mOnCompletionListener != null) {
					player.mOnCompletionListener.onCompletion(player);
				}
				break;
			case MEDIA_ERROR:
				Log.w(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				// The error listener's return value decides whether completion also fires: true
				// reports completion after the error, while false or no error listener reports
				// only the error.
				boolean error_code = false;
				if (player.mOnErrorListener != null) {
					error_code = player.mOnErrorListener.onError(player,
							msg.arg1, msg.arg2);
				}
				if (player.mOnCompletionListener != null) {
					if (error_code) {
						player.mOnCompletionListener.onCompletion(player);
					}
				}
				break;
			case MEDIA_SEEK_COMPLETE:
				if (player.mOnSeekCompleteListener != null) {
					player.mOnSeekCompleteListener.onSeekComplete(player);
				}
				break;

			case MEDIA_BUFFERING_UPDATE:
				if (player.mOnBufferingUpdateListener != null) {
					player.mOnBufferingUpdateListener.onBufferingUpdate(player,
							msg.arg1);
				}
				break;

			case MEDIA_AUTO_DOWNLOAD_COMPLETE:
				if (player.mOnAutoDownloadCompleteListener != null) {
					player.mOnAutoDownloadCompleteListener
							.onAutoDownloadComplete(msg.getData()
									.getString("path"));
				}
				break;

			// Messages with what 0 are accepted and ignored, unlike unknown codes, which are
			// logged.
			case 0:

				break;

			default:
				Log.d(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	protected void setOnBufferingUpdateListener(
			OnBufferingUpdateListener mOnBufferingUpdateListener) {
		this.mOnBufferingUpdateListener = mOnBufferingUpdateListener;
	}

	public void setOnCompletionListener(
			OnCompletionListener mOnCompletionListener) {
		this.mOnCompletionListener = mOnCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener mOnErrorListener) {
		this.mOnErrorListener = mOnErrorListener;
	}

	public void setOnPreparedListener(OnPreparedListener mOnPreparedListener) {
		this.mOnPreparedListener = mOnPreparedListener;
	}

	protected void setOnAutoDownloadCompleteListener(
			OnAutoDownloadCompleteListener mOnAutoDownloadCompleteListener) {
		this.mOnAutoDownloadCompleteListener = mOnAutoDownloadCompleteListener;
	}
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener mOnSeekCompleteListener) {
		this.mOnSeekCompleteListener = mOnSeekCompleteListener;
	}

	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnPreparedListener mOnPreparedListener;
	private OnAutoDownloadCompleteListener mOnAutoDownloadCompleteListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;

	private EventHandler eventHandler;

	/**
	 * Events are delivered on the constructing thread's looper, or on the main looper if that
	 * thread has none, so every listener runs on that thread.
	 */
	public MediaPlayer() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnAutoDownloadCompleteListener {
		void onAutoDownloadComplete(String path);
	}
	
	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	/**
	 * Pending data-source requests. openInput uses only the last entry and clears the rest; access
	 * is guarded by this object's monitor.
	 */
	private ArrayList<String> pathQueue = new ArrayList<String>();

	private PlayerThread player;

	/**
	 * When true, neither playNext nor the release callback creates a new worker.
	 */
	private boolean forceStop = false;

	private static final int MEDIA_PLAYBACK_COMPLETE = 2;

	private static final int MEDIA_ERROR = 100;

	private static final int MEDIA_PREPARED = 1;

	private static final int MEDIA_BUFFERING_UPDATE = 3;

	private static final int MEDIA_SEEK_COMPLETE = 4;

	private static final int MEDIA_AUTO_DOWNLOAD_COMPLETE = 6;

	private String autoDownloadFilePath;

	private int streamtype = AudioManager.STREAM_MUSIC;

	private boolean autoDownload = false;

	/**
	 * A single thread runs the workers one at a time, so a newly submitted worker waits until the
	 * previous worker's run returns.
	 */
	private ExecutorService mExecutorService = Executors
			.newSingleThreadExecutor();

	/**
	 * The new worker takes the current stream type, auto-download flag and file path, so setters
	 * called later only affect the next worker. If release has already shut the executor down, the
	 * worker is released and detached so its release callback cannot re-enter and build another.
	 * The check and the submit share mLocker.
	 */
	private synchronized void initPlayer() {
		if (player != null) {
			Log.d(TAG,
					"initPlayer, threadState:" + player.getPlayerState());
		}

		player = new PlayerThread(streamtype, eventHandler, autoDownload,
				autoDownloadFilePath);
		player.setReleaseCallBackListener(this);
		if (mExecutorService == null) {
			player.mediaRelease();
			Log.d(TAG, "exe null");
			player.setReleaseCallBackListener(null);
			player = null;
			return;
		}
		synchronized (mLocker) {
			if (mExecutorService.isShutdown()) {
				player.mediaRelease();
				Log.d(TAG, "exe shut down");
				player.setReleaseCallBackListener(null);
				player = null;
				return;
			}
			mExecutorService.submit(player);
		}
		openInput();
	}

	private boolean isDecoderSupport(File file) {
		boolean ret = false;
		String filename = file.getName().toLowerCase();
		for (String str : SUPPORT_LIST) {
			if (filename.endsWith(str)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private synchronized void openInput() {
		if (!pathQueue.isEmpty()) {
			// Only the most recent request counts: a queue of [a, b, c] opens c and drops a and b.
			String path = pathQueue.get(pathQueue.size() - 1);
			pathQueue.clear();
			player.setInputPath(path);
		} else {
			// No path to open is reported to the error listener with MEDIA_ERROR_PATH_QUEUE_EMPTY
			// rather than thrown.
			Message msg = eventHandler.obtainMessage(MEDIA_ERROR, PlayerThread.MEDIA_ERROR_PATH_QUEUE_EMPTY, 0);
			eventHandler.sendMessage(msg);
		}

	}

	private synchronized void playNext() {
		// With a reusable worker (null or state 5), a new one is built at once. Otherwise the busy
		// worker is released, and the next one is built later by onReleaseCallBack.
		if (player == null || player.getPlayerState() == 5) {
			if (!forceStop) {
				readyInitPlayer();
			}
		} else {
			Log.d(TAG,
					"player release");
			player.mediaRelease();
		}
	}

	/**
	 * Rechecks the worker state, because it is also reached from the release callback.
	 */
	private void readyInitPlayer() {
		if (player == null || player.getPlayerState() == 5) {
			initPlayer();

		}
	}

	public void forceStopDownloading() {
		if (player != null) {
			player.forceStopDownloading();
		}
	}

	public File getAutoDownloadTempFile() {
		if (autoDownloadFilePath == null) {
			return null;
		}
		return new File(autoDownloadFilePath);
	}

	/**
	 * Returns -1 while no worker exists, the same convention as getCurrentPositionMS and
	 * getDurationMS.
	 */
	public int getCachePercent() {
		if (player == null) {
			return -1;
		}
		return player.getCachePercent();
	}

	public long getCurrentPositionMS() {
		if (player == null) {
			return -1;
		}
		return player.getCurrentPosition();
	}

	public long getDurationMS() {
		long duration = -1;
		// A null worker surfaces as NullPointerException and yields -1.
		try {
			duration = player.getDuration();
		} catch (NullPointerException npe) {
			return duration;
		}
		return duration;
	}

	public boolean isDownloadOver() {
		if (player == null) {
			return false;
		}
		// The worker reports download completion as an int, where 1 means done.
		return player.isDownloadOver() == 1 ? true : false;
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	/**
	 * Called by the worker once its release has run. It shares this object's monitor with playNext
	 * and initPlayer, and creates the next worker unless forceStop is set.
	 */
	@Override
	public synchronized void onReleaseCallBack() {			
		Log.d(TAG, "onReleaseCallBack");
		if (!forceStop) {
			readyInitPlayer();
		}
	}

	public void pause() {
		if (player == null) {
			Log.w(TAG,
					"pause failed, player = null");
		} else {
			player.mediaPause();
		}
	}

	/**
	 * Drops the handler and listeners, releases and detaches the worker, then calls shutdownNow,
	 * which interrupts a running worker and makes later initPlayer calls discard new workers.
	 */
	public synchronized void release() {
		Log.d(TAG, "ffMediaPlayer release");
		eventHandler = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnSeekCompleteListener = null;
		if (player != null) {
			player.mediaRelease();
			player.setReleaseCallBackListener(null);
		}
		if (pathQueue != null) {
			pathQueue.clear();
		}
		mExecutorService.shutdownNow();
	}

	/**
	 * Releases the current worker and does nothing when there is none. Unless forceStop is set,
	 * the release callback may go on to build the next worker.
	 */
	public void reset() {
		try {
			player.mediaRelease();
		} catch (NullPointerException npe) {
			return;
		}
	}

	public synchronized void seekTo(long msec) throws InitPlayerThreadException {
		if (player != null) {
			player.seekTo(msec);
		}
	}

	public void setAudioStreamType(int streamtype) {
		this.streamtype = streamtype;
	}

	protected void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public void setAutoDownloadFilePath(String filePath) {
		autoDownloadFilePath = filePath;
	}

	private final Object mLocker = new Object();

	/**
	 * Problems found here are reported asynchronously as MEDIA_ERROR messages, not as exceptions.
	 * Paths that do not start with the separator, such as URLs, are queued without any checks.
	 */
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG,
					"setDataSource, path empty");
			Message msg = eventHandler.obtainMessage(MEDIA_ERROR, PlayerThread.MEDIA_ERROR_FILE_NOT_EXISTS, 0);
			eventHandler.sendMessage(msg);
			return;
		}
		if (path.startsWith(File.separator)) {
			String decodedPath;
			try {
				// For example "/sdcard/My%20Song.mp3" decodes to "/sdcard/My Song.mp3". When
				// decoding fails, only %20 escapes are replaced. The queued value is still the
				// undecoded path.
				decodedPath = URLDecoder.decode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				decodedPath = path.replaceAll("%20", " ");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				decodedPath = path.replaceAll("%20", " ");
			}
			File file = new File(decodedPath);
			if (!file.exists()) {
				Log.e(TAG,
						"setDataSource, file not exists");
				Message msg = eventHandler.obtainMessage(MEDIA_ERROR, PlayerThread.MEDIA_ERROR_FILE_NOT_EXISTS, 0);
				eventHandler.sendMessage(msg);
				return;
			}
			if (!isDecoderSupport(file)) {
				Log.e(TAG,
						"setDataSource, file format not support");
				Message msg = eventHandler.obtainMessage(MEDIA_ERROR, PlayerThread.MEDIA_ERROR_FORMAT_NOT_SUPPORT, 0);
				eventHandler.sendMessage(msg);
				return;
			}
		}
		// The queue is read and cleared under this monitor by openInput on the handler-driven
		// path, so adds take the same lock.
		synchronized (this) {
			pathQueue.add(path);
		}
		playNext();

	}

	protected void setForceStop(boolean b) {
		forceStop = b;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Throws when no worker exists yet, for example before the first setDataSource, or when the
	 * executor had already been shut down.
	 */
	public void start() throws InitPlayerThreadException {
		if (player == null) {
			throw new InitPlayerThreadException("start failed, player = null");
		}
		player.mediaPlay();
	}

	public void stop() throws InitPlayerThreadException {
		if (player == null) {
			throw new InitPlayerThreadException("stop failed, player = null");
		}
		player.mediaStop();
	}

	public void stopDownloading() {
		if (player != null) {
			player.stopDownloading();
		}

	}

}
