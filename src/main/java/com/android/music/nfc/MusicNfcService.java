/*
 * Starts music playback on request and stops it after a saved sleep delay or on a stop broadcast.
 * onStartCommand binds to the playback service and records the "nfc_mode" extra. When the binding
 * connects, serviceConnection plays either the playlist saved for that mode or every music track,
 * starting at the first song, and then arms the stop timer. The stop broadcast, the timer and a
 * lost binding each stop the service, and onDestroy unregisters the receiver, unbinds and cancels
 * any timer.
 */
package com.android.music.nfc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

import com.android.music.MusicUtils;
import com.android.music.utils.CursorUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MusicNfcService extends Service {
	
	private static final String TAG = "MusicNfcService";
	private static final String[] CURSOR_COLS = new String[] { Media._ID,
		Media.TITLE, Media.DATA, Media.ARTIST, Media.ARTIST_ID };
	
	private Context mContext;
	private MusicUtils.ServiceToken mServiceToken;
	private Timer mTimer;

	private String mMode = null;
	/**
	 * -1 means no playlist is saved for the current mode, which selects the all-songs queue
	 * instead.
	 */
	private long mPlaylistId = -1;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		mContext = this;
		// A repeated start unbinds the earlier token first, so onDestroy has only one binding to
		// release.
		if (mServiceToken != null) {
			MusicUtils.unbindFromService(mServiceToken);
		}
		mServiceToken = MusicUtils.bindToService(mContext, serviceConnection);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.music.nfc.service.stop");
		registerReceiver(stopPlayReceiver, filter);
		// Read in onServiceConnected, which runs after this method returns, so the mode is already
		// set when the queue is chosen.
		mMode = intent.getStringExtra("nfc_mode");
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
		unregisterReceiver(stopPlayReceiver);
		MusicUtils.unbindFromService(mServiceToken);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// Receive stop play message
	BroadcastReceiver stopPlayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MusicUtils.stopPlayNfc(mContext);
			MusicNfcService.this.stopSelf();
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			// Without mounted external storage nothing is played and no timer is armed.
			if (isExternalStorageMounted()) {
				mPlaylistId = MusicNfcPreference.getPlaylistIdFromShare(mContext, mMode);
				long[] list = {};
				if (mPlaylistId == -1) {
					Cursor c = getAllSongCursor();
					list = MusicDBUtils.getSongListForCursor(c);
					if (c != null) {
						c.close();
					}
					// An empty queue returns early, so nothing plays and no sleep timer is set.
					if (list.length == 0) {
						return;
					}
					MusicUtils.playAllNfc(mContext, list, 0, 0);
				} else {
					list = getPlayList();
					if (list.length == 0) {
						return;
					}
					MusicUtils.playAllNfc(mContext, list, 0, 0);
				}
				// A delay of 0 leaves playback running with no timer.
				long delay = getPlayDelay();
				startTimer(delay);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			LogUtil.i(TAG, "onServiceDisconnected");
			mContext = null;
			// Losing the playback binding ends this service too.
			MusicNfcService.this.stopSelf();
		}
		
		private long[] getPlayList() {
			// Queries the audio ids of the saved playlist's members and closes the cursor once the
			// array is built.
			Uri uri = Uri.parse("content://gnmusic/external/audio/playlists/"
					+ mPlaylistId + "/members");
			String[] projection = { Playlists.Members.AUDIO_ID };

			Cursor c = CursorUtils.query(mContext, uri,projection, null, null, null);
			long[] list = MusicDBUtils.getSongListForCursor(c);
			LogUtil.i(TAG, "list.length=" + list.length);
			if (c != null) {
				c.close();
			}
			return list;
		}
	};
	
	private Cursor getAllSongCursor() {
		// Selects tracks with IS_MUSIC=1, ordered by title key, from the same provider authority
		// that getPlayList uses.
		String sortOrder = Media.TITLE_KEY;

		StringBuilder where = new StringBuilder();
		where.append(Media.IS_MUSIC + "=1");
		
		Uri uri = Uri.parse("content://gnmusic/external/audio/media");
		ContentResolver resolver = getContentResolver();
		return resolver.query(uri, CURSOR_COLS, where.toString(), null,
				sortOrder);
	}
	
	private boolean isExternalStorageMounted() {
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Maps the saved sleep-mode index to milliseconds. For example, index 1 gives 30 * 60 * 1000 =
	 * 1,800,000 ms. Index 5, and any index outside 0..5, gives 0, which startTimer treats as no
	 * limit.
	 */
	private long getPlayDelay() {
		long delay = 0;
		switch (MusicNfcPreference.getSleepModeFromShare(mContext)) {
		case 0: {
			delay = 15 * 60 * 1000;
			break;
		}
		case 1: {
			delay = 30 * 60 * 1000;
			break;
		}
		case 2: {
			delay = 60 * 60 * 1000;
			break;
		}
		case 3: {
			delay = 90 * 60 * 1000;
			break;
		}
		case 4: {
			delay = 120 * 60 * 1000;
			break;
		}
		case 5: { // Infinite playback
			delay = 0;
			break;
		}
		}
		return delay;
	}

	private void startTimer(long delay) {
		// A new schedule cancels the old one, so at most one stop is pending.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (delay != 0) {
			mTimer = new Timer();
			// The task runs on the Timer's own thread, not the main thread. It stops playback and
			// then the service, whose onDestroy cancels this timer.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogUtil.i(TAG, "stopPlayNfc");
					MusicUtils.stopPlayNfc(mContext);
					stopSelf();
				}
			}, delay);
		}
	}
	
}
