/*
 * Static helpers for the music app: a media-scanner state check, a low-storage check that warns
 * with a toast, a warning notification and a forced package stop used when the media database
 * fails, playback-time formatting, and a test of whether the app's own screen is in the
 * foreground. The scanner check is the only caller shown of the notification and force-stop
 * helpers. It runs them in that order when its query throws a SQLite full or disk I/O error.
 */
package com.android.music.common.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.android.music.R;

import java.util.List;

public class MusicUtils {
	private static final String TAG = MusicUtils.class.getSimpleName();

	/**
	 * Resolved once when the class loads; checkLowStorageforMedia measures free space on this
	 * path.
	 */
	private static String mStorageDirectory = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * Returns true only when the scanner query yields exactly one row whose volume column reads
	 * "external". A null cursor, zero or several rows, or any other volume give false. The two
	 * caught database errors also return false, after the warning notification is posted and the
	 * package is stopped.
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		try {
			ContentResolver cr = context.getContentResolver();

			Cursor cursor = cr.query(MediaStore.getMediaScannerUri(),
					new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					result = "external".equals(cursor.getString(0));

				}
				cursor.close();
			}
			Log.d(TAG, "isMediaScannerScanning() is called" + result);
		} catch (SQLiteFullException ex) {
			Log.e(TAG, "SQLiteFullException isMediaScannerScanning"
					+ ex.toString());
			makeNotiMessageForClosingAPK(context);
			// Stop APK
			forceStopPackage(context);

		} catch (SQLiteDiskIOException ex) {
			Log.e(TAG, "SQLiteDiskIOException isMediaScannerScanning"
					+ ex.toString());

			makeNotiMessageForClosingAPK(context);
			// Stop APK
			forceStopPackage(context);
		}

		return result;
	}

	/**
	 * Returns false when fewer than 10485760 bytes (10 × 1024 × 1024) are free or when StatFs
	 * throws on the path, and true otherwise.
	 */
	public static boolean checkLowStorageforMedia(Context context) {
		boolean status = true;

		try {
			StatFs stat = new StatFs(mStorageDirectory);

			long availSize;
			// Widened to long before multiplying so that a large volume does not overflow int.
			availSize = ((long) stat.getAvailableBlocks())
					* stat.getBlockSize();

			// low storage warning threshold is 10M
			if (availSize < 10485760L) {
				Log.e(TAG, "context = " + context.toString()
						+ " / checkLowStorageforMedia "
						+ (availSize / 1024) + "k");
				Toast.makeText(context,
						context.getString(R.string.notice_low_storage),
						Toast.LENGTH_LONG).show();
				status = false;

			}

		} catch (RuntimeException ex) {
			System.out.println(" checkLowStorageforMedia() for "
					+ mStorageDirectory + " : " + ex.toString());
			status = false;
		}

		return status;
	}

	/**
	 * Posts the fixed database-full text through the general helper below.
	 */
	public static void makeNotiMessageForClosingAPK(Context context) {
		makeNoti_New_MessageForClosingAPK(context, R.string.db_full_popup);

	}

	/**
	 * Builds an auto-cancel notification whose ticker and body both come from strId and whose
	 * title is the app name, then notifies and cancels it under the same id 1.
	 */
	public static void makeNoti_New_MessageForClosingAPK(Context context,
			int strId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = R.drawable.stat_sys_warning;
		CharSequence tickerText = context.getResources().getText(strId);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Context appcontext = context;

		// empty intent: tapping the notification does nothing
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(appcontext, 0,
				notificationIntent, 0);

		final CharSequence title = context.getResources().getText(
				R.string.app_name);
		final CharSequence message = context.getResources().getText(strId);

		notification.setLatestEventInfo(appcontext, title, message,
				contentIntent);

		// Send the notification.

		final int HELLO_ID = 1;
		mNotificationManager.notify(HELLO_ID, notification);
		mNotificationManager.cancel(HELLO_ID);

	}

	public static void forceStopPackage(Context context) {
		Log.d(TAG, "forceStopPackage()...");
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.forceStopPackage("com.android.music");
	}

	/**
	 * Formats a time as mm:ss, or h:mm:ss when it has hours; prefixed with
	 * '-' when it is not the elapsed time.
	 */
	public static String getTimeString(long millisecond, boolean isElapsed) {
		int x, seconds, minutes, hours;
		// A zero time skips the arithmetic and gives "00:00", or "-00:00" when not elapsed.
		if (millisecond == 0) {
			seconds = 0;
			minutes = 0;
			hours = 0;
		} else {
			// Integer division drops fractions of a second. Example: 3725000 ms gives 3725 seconds
			// and x = 62, so 5 seconds, 2 minutes and 1 hour, printed "1:02:05" or "-1:02:05";
			// 65000 ms gives "01:05".
			seconds = (int) (millisecond / 1000);
			x = (seconds == 0 ? 0 : seconds / 60);
			seconds = seconds % 60;
			minutes = x % 60;
			hours = x / 60;
		}

		if (hours == 0) {
			return isElapsed ? String.format("%02d:%02d", minutes, seconds)
					: String.format("-%02d:%02d", minutes, seconds);
		} else {
			return isElapsed ? String.format("%d:%02d:%02d", hours, minutes,
					seconds) : String.format("-%d:%02d:%02d", hours, minutes,
					seconds);
		}
	}

	// Check whether MusicPlayer is TOP activity or not!
	public static boolean isMusicPlayerTopActivity(Context context, boolean bCheckActivity) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the single most recent task only; rt.get(0) then relies on the list holding at
		// least one entry.
		List< ActivityManager.RunningTaskInfo > rt = mActivityManager.getRunningTasks( 1 );

	    final ActivityManager.RunningTaskInfo topTask = rt.get( 0 );
	    final String runningTaskActivity = topTask.topActivity.toString();

		// The package test is a substring match on the package name. With bCheckActivity set, the
		// full component string must also contain "MusicPlayer"; without it, any activity of the
		// package counts.
		if (topTask.topActivity.getPackageName().contains("com.android.music")) {
			if (!bCheckActivity) {
				return true;
			} else {
				if (runningTaskActivity.contains("MusicPlayer")) {
					return true;
				}
			}
		}
		return false;
	}

}
