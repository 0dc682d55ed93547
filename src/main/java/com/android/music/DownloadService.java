/*
 * Runs song downloads in the background as a started service and keeps each running task in a map
 * keyed by the task id that the download handler returns. Each task gets its own progress
 * notification, whose cancel button restarts this service with a "downtaskid" extra.
 * onStartCommand either starts a download from the title, songid and source extras or cancels the
 * named task. The nested handler receives progress and network callbacks, updates the
 * notifications, and removes finished, failed or cancelled tasks through dismissNotification,
 * stopping the service once the map is empty. A media-eject broadcast cancels every task at once.
 */
package com.android.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.music.statistics.StatisticsTypeData;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.AsyncOnlineQueryHandler;
import com.android.music.utils.OnlineConstant;
import com.android.music.utils.OnlineUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadService extends Service {

	/************************* 下载管理 **************************************/
	private static final String TAG = "DownloadService";
	/**
	 * Set in onCreate and cleared in onDestroy, so the handler callbacks check it for null before
	 * using it.
	 */
	private NotificationManager mNotifyManager;
	private DowloadSongsHandler mDowloadSongs;
	/**
	 * One Notification object is shared by all tasks; showDownloadProgress replaces it, and the
	 * other methods only swap its views and intent before posting it under a task id.
	 */
	private Notification mNotification;
	/**
	 * Holds the most recent start id, so stopSelf(mServiceStartId) stops the service only when no
	 * newer start request has arrived since.
	 */
	private int mServiceStartId = -1;
	/**
	 * Posts to the thread that creates the service and is used to delay the no-network broadcast.
	 */
	private Handler mRequestNetHandler = new Handler();
	/**
	 * Entries are added only in dowloadSongs and removed only by dismissNotification or the eject
	 * receiver's clear, so its size is the count of running tasks.
	 */
	private Map<Integer, MusicInfo> mCurrentDownloadList = new HashMap<Integer, MusicInfo>();
	/**
	 * Broadcasts a request for a mobile-data/Wi-Fi alert and names this package as the requester.
	 */
	private Runnable mRequestNetListRunnable = new Runnable() {
		public void run() {
			Intent intent = new Intent("gn.android.intent.action.SHOW_3GWIFIALERT");
			intent.putExtra("appname", getPackageName());
			sendBroadcast(intent);
		}
	};

	/**
	 * Handles ACTION_MEDIA_EJECT by cancelling each task and its notification, then empties the
	 * map and stops the service.
	 */
	private BroadcastReceiver mSdcardStatusListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (mDowloadSongs != null && mCurrentDownloadList != null) {
				Set<Entry<Integer, MusicInfo>> set = mCurrentDownloadList.entrySet();
				// The loop only reads entries; the map is cleared after it, so nothing is removed
				// while the iterator is live.
				for (Iterator<Entry<Integer, MusicInfo>> it = set.iterator(); it.hasNext();) {
					Entry<Integer, MusicInfo> taskid = it.next();
					int key = taskid.getKey();
					mDowloadSongs.cancelDownloadFileTask(key);
					if (mNotifyManager != null)
						mNotifyManager.cancel(key);
				}
				mCurrentDownloadList.clear();
				stopSelf(mServiceStartId);

			}
		};
	};

	public class DowloadSongsHandler extends AsyncOnlineQueryHandler {

		public DowloadSongsHandler(Context context) {
			super(context);
		}

		@Override
		public void networkInfo(int taskId, int state) {

		}

		/**
		 * Acts only on NETWORK_EXCEPTION for a task id still in the map; other statuses and
		 * unknown ids are passed to the superclass alone.
		 */
		@Override
		protected void onNetworkInfo(int taskId, int status) {
			super.onNetworkInfo(taskId, status);
			if (status == OnlineConstant.NETWORK_EXCEPTION) {
				Log.i("AsyncOnlineQueryHandler", "OnlineConstant.NETWORK_EXCEPTION = 103");
				if (mNotifyManager != null && mCurrentDownloadList != null && mCurrentDownloadList.containsKey(taskId)) {
					Log.i("AsyncOnlineQueryHandler", "NETWORK_EXCEPTION CANCLE TASK");
					mDowloadSongs.cancelDownloadFileTask(taskId);
					// The toast reads the task's title before dismissNotification removes the
					// entry; in the reverse order, get(taskId) would return null.
					Toast.makeText(
							DownloadService.this,
							getResources().getString(R.string.song_download_net_exception)
									+ ","
									+ getResources().getString(R.string.download_failed)
									+ ": "
									+ mCurrentDownloadList.get(taskId).title,
							Toast.LENGTH_LONG).show();
					dismissNotification(taskId);
					if (mCurrentDownloadList != null && mCurrentDownloadList.size() == 0) {
						stopSelf(mServiceStartId);
					}
				}
			}
		}

		/**
		 * Reads progress as a code: -100 means failure, 1 to 99 means running and 100 means done;
		 * 0 and other values change nothing.
		 */
		@Override
		public void onProgressUpdate(int taskId, int progress) {
			super.onProgressUpdate(taskId, progress);
			if (mNotifyManager != null && !mCurrentDownloadList.isEmpty()) {
				// Callbacks for task ids not in the map, such as ones already cancelled, return
				// here.
				if (mCurrentDownloadList.isEmpty() || mCurrentDownloadList.containsKey(taskId)) {
					Log.i("AsyncOnlineQueryHandler", "onProgressUpdate progress =" + progress + " ,,,,taskId =" + taskId);
				} else {
					return;
				}

				if (progress == -100) {
					Toast.makeText(DownloadService.this,
							getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
					if (mDowloadSongs != null) {
						mDowloadSongs.cancelDownloadFileTask(taskId);
					}
					dismissNotification(taskId);
					if (mCurrentDownloadList.size() == 0) {
						stopSelf(mServiceStartId);
					}
				} else if (progress < 100 && progress > 0) {
					// Stores the percentage so that onConfigurationChanged can redraw the bar at
					// its current level.
					mCurrentDownloadList.get(taskId).progress = progress;
					updateNotification(getResources().getString(R.string.notify_downloading), progress, taskId);
				} else if (progress == 100) {
					Log.i("AsyncOnlineQueryHandler", "cancel taskId =" + taskId);
					if (mCurrentDownloadList.get(taskId) != null) {
						Toast.makeText(
								DownloadService.this,
								getResources().getString(R.string.downloaded_song)
										+ mCurrentDownloadList.get(taskId).title, Toast.LENGTH_SHORT)
								.show();
						updateNotification(getResources().getString(R.string.notify_downloaded), progress,
								taskId);
						// Records a download event with the song id and source of the finished
						// task.
						StatisticsTypeData.Builder data = new StatisticsTypeData.Builder("Download", "gionee");
						StatisticsTypeData down_data = data.setSongid(
								String.valueOf(mCurrentDownloadList.get(taskId).songId))
								.setSourceLocation(mCurrentDownloadList.get(taskId).source).build();
						StatisticsUtils.saveStatisticsTypeData(DownloadService.this, "Download",
								down_data);
					}
					// Removing the entry before the size check lets the last finished task stop
					// the service.
					dismissNotification(taskId);
					if (mCurrentDownloadList.size() == 0) {
						Log.i("AsyncOnlineQueryHandler", "DownloadService stop");
						stopSelf(mServiceStartId);
					}
				}
			}
		}
	}

	/**
	 * The service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mDowloadSongs = new DowloadSongsHandler(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would not
		// match the eject action.
		intentFilter.addDataScheme("file");
		registerReceiver(mSdcardStatusListener, intentFilter);
	}

	/**
	 * Rebuilds every task's notification views after a configuration change, using each task's
	 * stored title and progress. The keys are copied to an array first, and each notification is
	 * reposted under its own task id.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "mCurrentDownloadList.size()=" + mCurrentDownloadList.size());
		if (mCurrentDownloadList.size() > 0) {
			Object[] objects = mCurrentDownloadList.keySet().toArray();
			for (int i = 0; i < objects.length; i++) {
				int taskId = (Integer) objects[i];
				String title = mCurrentDownloadList.get(taskId).title;
				RemoteViews contentViews = new RemoteViews(getPackageName(),
						R.layout.online_download_notification);
				contentViews.setTextViewText(R.id.online_notificationTitle, title);
				contentViews.setTextViewText(R.id.online_notificationPercent,
						getString(R.string.notify_downloading));
				contentViews.setTextViewText(R.id.cancel_text, getString(R.string.cancel));
				contentViews.setProgressBar(R.id.online_notificationProgress, 100,
						mCurrentDownloadList.get(taskId).progress, false);
				Intent intent = new Intent();
				intent.putExtra("downtaskid", taskId);
				intent.setClass(this, DownloadService.class);
				// Using the task id as the request code keeps one PendingIntent per task; for
				// example, tasks 5 and 7 get separate intents, whereas with one shared request
				// code FLAG_UPDATE_CURRENT would overwrite the first task's "downtaskid" extra.
				PendingIntent pIntent = PendingIntent.getService(this, taskId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				contentViews.setOnClickPendingIntent(R.id.online_canle_download, pIntent);
				// Reuses the single notification last built by showDownloadProgress, with this
				// task's cancel intent.
				mNotification.contentIntent = pIntent;
				mNotification.contentView = contentViews;
				mNotifyManager.notify(taskId, mNotification);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mSdcardStatusListener);
		Log.i(TAG, ">>DowloadService onDestroy");
		mNotifyManager = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mServiceStartId = startId;
		int taskId;
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String source = intent.getStringExtra("source");
			int songid = intent.getIntExtra("songid", -1);
			// All three extras must be present to start a download; any other intent is treated as
			// a cancel request.
			if (-1 != songid && title != null && source != null) {
				dowloadSongs(title, songid, source);
			} else {
				// This extra comes from a notification's cancel PendingIntent.
				taskId = intent.getIntExtra("downtaskid", -1);
				if (mDowloadSongs == null) {
					mDowloadSongs = new DowloadSongsHandler(this);
				}
				Log.i(TAG, "onStartCommand taskId = " + taskId + "mDowloadSongs == null is "
						+ (mDowloadSongs == null) + " , mNotifyManager == null is " + (mNotifyManager == null));
				if (-1 != taskId && mDowloadSongs != null) {
					mDowloadSongs.cancelDownloadFileTask(taskId);
					dismissNotification(taskId);
					if (mCurrentDownloadList != null && mCurrentDownloadList.size() == 0) {
						stopSelf(mServiceStartId);
					}
				}
			}
		}
		// With START_STICKY, the system may restart the service with a null intent, which the null
		// check above ignores.
		return START_STICKY;
	}

	/**
	 * Starts a download only if there is a network, fewer than three tasks are running and the
	 * song is not already in the map. A positive return value is the new task id; zero or a
	 * negative value is an error code that displayDowloadExption turns into a message.
	 */
	public void dowloadSongs(final String title, final int songid, final String mSource) {
		if (OnlineUtil.hasNetworkInfo(this)) {
			if (mCurrentDownloadList == null) {
				mCurrentDownloadList = new HashMap<Integer, MusicInfo>();
			}
			// For example, with tasks 4, 5 and 6 running, a fourth request shows a toast and is
			// dropped rather than queued.
			if (mCurrentDownloadList.size() >= 3) {
				Toast.makeText(
						this,
						getResources().getString(R.string.song_download_num),
						Toast.LENGTH_SHORT).show();
			} else if (downloadListContainsSong(songid)) {
				Log.i(TAG, " downloadListContainsSong  songId = " + songid);
				Toast.makeText(this, getResources().getString(R.string.song_downloading), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (mDowloadSongs == null) {
					mDowloadSongs = new DowloadSongsHandler(this);
				}
				int taskId = mDowloadSongs
						.downloadSingleFileFromSongId(
								OnlineConstant.FILE_TYPE_MUSIC, title, songid);
				Log.i(TAG, "return taskId=" + taskId);
				if (taskId > 0) {
					MusicInfo info = new MusicInfo(songid, title, mSource);
					mCurrentDownloadList.put(taskId, info);
					Log.i(TAG, "start download: " + title);
					showDownloadProgress(title, 0, taskId);
					Toast.makeText(DownloadService.this,
							getResources().getString(R.string.online_start_download) + title,
							Toast.LENGTH_SHORT).show();
				} else {
					displayDowloadExption(taskId);
				}
			}
		} else {
			// Removing the pending runnable before posting again means several requests within 500
			// ms produce a single alert broadcast.
			mRequestNetHandler.removeCallbacks(mRequestNetListRunnable);
			mRequestNetHandler.postDelayed(mRequestNetListRunnable, 500);
		}
	}

	/**
	 * Maps a download error code to a toast message; codes not listed show nothing.
	 */
	private void displayDowloadExption(int result) {
		String showString = null;
		switch (result) {
		case OnlineConstant.DOWNLOAD_INFO_SDCARD_NO_MOUNTED:
			showString = getResources().getString(R.string.song_download_sdcard_unmount);
			break;
		case OnlineConstant.DOWNLOAD_INFO_SDCARD_NO_ENOUGH_SPACE:
			showString = getResources().getString(R.string.song_download_sdcard_space_less);
			break;
		case OnlineConstant.DOWNLOAD_INFO_NETWORK_EXCEPTION:
			showString = getResources().getString(R.string.song_download_net_exception);
			break;
		case OnlineConstant.DOWNLOAD_INFO_FILE_EXIST:
			showString = getResources().getString(R.string.song_downloaded);
			break;
		}
		if (showString != null) {
			Toast.makeText(this, showString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the data for one task; progress starts at 0 and is set only by onProgressUpdate.
	 */
	static class MusicInfo {
		private String title;
		private int songId;
		private String source;
		private int progress;

		public MusicInfo(int songid, String title, String source) {
			this.songId = songid;
			this.title = title;
			this.source = source;
		}
	}

	/**
	 * Values outside 1 to 100 are clamped to 0; for example, 150 gives an empty bar. The
	 * notification is created fresh, marked ongoing so it cannot be swiped away, and posted under
	 * the task id.
	 */
	private void showDownloadProgress(final String titlemsg, int progress, int taskId) {
		if (progress <= 0 || progress > 100)
			progress = 0;
		RemoteViews contentViews;
		String title = titlemsg;
		if (mNotifyManager == null)
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.stat_sys_download_anim0, titlemsg,
				System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.stat_sys_download_anim0;
		Intent intent = new Intent();
		intent.putExtra("downtaskid", taskId);
		intent.setClass(this, DownloadService.class);
		Log.i(TAG, " put IntentExtres taskid =" + taskId);
		PendingIntent pIntent = PendingIntent.getService(this, taskId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentViews = new RemoteViews(getPackageName(), R.layout.online_download_notification);
		contentViews.setOnClickPendingIntent(R.id.online_canle_download, pIntent);
		contentViews.setProgressBar(R.id.online_notificationProgress, 100, progress, false);
		contentViews.setTextViewText(R.id.online_notificationTitle, title);
		contentViews
				.setTextViewText(R.id.online_notificationPercent, getString(R.string.notify_downloading));
		mNotification.contentView = contentViews;
		mNotification.contentIntent = pIntent;
		mNotifyManager.notify(taskId, mNotification);
	}

	/**
	 * The task id must be in the map, because the title is read from its entry. The views are
	 * always rebuilt, but they are posted only when perc is 8 or more, so a call with 5 changes
	 * the shared object without showing anything.
	 */
	private void updateNotification(final String notifyMessage, int perc, int taskId) {
		if (mNotifyManager == null)
			return;
		if (mNotification == null)
			return;
		int progress = (perc > 0 && perc <= 100) ? perc : 0;
		RemoteViews contentViews;

		contentViews = new RemoteViews(getPackageName(), R.layout.online_download_notification);
		contentViews.setProgressBar(R.id.online_notificationProgress, 100, progress, false);
		contentViews.setTextViewText(R.id.online_notificationPercent, notifyMessage);
		contentViews.setTextViewText(R.id.online_notificationTitle, mCurrentDownloadList.get(taskId).title);
		Intent intent = new Intent();
		intent.putExtra("downtaskid", taskId);
		intent.setClass(this, DownloadService.class);
		PendingIntent pIntent = PendingIntent.getService(this, taskId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentViews.setOnClickPendingIntent(R.id.online_canle_download, pIntent);
		mNotification.contentIntent = pIntent;
		mNotification.contentView = contentViews;
		if (perc >= 8) {
			mNotifyManager.notify(taskId, mNotification);
		}
	}

	/**
	 * Scans every entry and compares the argument against the stored song id, not against the task
	 * id key.
	 */
	private boolean downloadListContainsSong(int tid) {
		final Set<Entry<Integer, MusicInfo>> set = mCurrentDownloadList.entrySet();
		for (final Iterator<Entry<Integer, MusicInfo>> it = set.iterator(); it.hasNext();) {
			final Entry<Integer, MusicInfo> entry = it.next();
			final MusicInfo info = entry.getValue();
			if (info.songId == tid)
				return true;
		}
		return false;
	}

	/**
	 * Cancels the task's notification and removes its entry; callers then check the map size to
	 * decide whether to stop the service.
	 */
	private void dismissNotification(int taskId) {
		MusicInfo info = mCurrentDownloadList != null ? mCurrentDownloadList.get(taskId) : null;
		Log.i(TAG, "dismiss notification:" + (info != null ? info.title : null));
		if (mNotifyManager != null)
			mNotifyManager.cancel(taskId);
		if (mCurrentDownloadList != null) {
			mCurrentDownloadList.remove(taskId);
		}
	}

}
