/*
 * Turns a game-hall download broadcast into tracker requests. onReceive parses the JSON in the
 * source extra, keeps only messages whose appid matches this app's configured id, and picks
 * tracker lists by the download status extra. onDownloadState then splits each list and runs the
 * requests on an IO task. Registration uses the same null-field guard on one shared instance as
 * the download receiver.
 */
package com.obtatec.ad.sdkbase.core.gamehallcustomized;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;

import org.json.JSONObject;

public class DownLoadAdReceiver extends BroadcastReceiver {
	/**
	 * Only this action is registered and handled; the source and dlstatus extras carry the
	 * payload.
	 */
	private static final String ACTION = "com.hjad.broadcast";
	private static final String KEY_SOURCE = "source";
	private static final String DOWNLOAD_START_STATUS = "dlstatus";
	private static final String STATE_START_DOWNLOAD = "startdl";
	private static final String STATE_COMPLETE_DOWNLOAD = "dlsuc";
	private static IntentFilter sDownloadIntentFilter;

	private static DownLoadAdReceiver mReceiver = new DownLoadAdReceiver();

	public static synchronized void registerReceiver(Context context) {
		try {
			if (sDownloadIntentFilter == null) {
				sDownloadIntentFilter = new IntentFilter();
				sDownloadIntentFilter.addAction(ACTION);
				context.registerReceiver(mReceiver, sDownloadIntentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void unregisterReceiver(Context context) {
		try {
			if (sDownloadIntentFilter != null) {
				sDownloadIntentFilter = null;
			}
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean equals = intent.getAction().equals(ACTION);
		try {
			if (equals) {
				// A missing key or malformed JSON throws and is caught below, so nothing is
				// tracked for that broadcast.
				JSONObject json = new JSONObject(intent.getStringExtra(KEY_SOURCE));
				String appid = json.getString(Source.APPID);
				String dlState = intent.getStringExtra(DOWNLOAD_START_STATUS);
				
				AdLogUtils.i(AdLogUtils.BROADCAST_TAG + " receive json:" + json);
				
				if (appid.equals(Config.sAppId)) {
					String monitorTrackers = null;

					// A start broadcast fires two lists, click then start trackers; a complete
					// broadcast fires the downloaded list; any other status leaves the list null,
					// which only logs.
					if (STATE_START_DOWNLOAD.equals(dlState)) {
						String click = json.getString(Source.CLICK);
						onDownloadState(click);
						monitorTrackers = json.getString(Source.START_DOWNLOADED_TRACKER);

					} else if (STATE_COMPLETE_DOWNLOAD.equals(dlState)) {
						monitorTrackers = json.getString(Source.DOWNLOADED_TRACKER);
					}
					onDownloadState(monitorTrackers);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onDownloadState(String monitorTrackers) {
		// Example: [u1,u2] loses its brackets to give u1,u2, which splits into u1 and u2 for the
		// task. Empty and [] are logged as having no address; other strings of two characters or
		// fewer are dropped without a log.
		if (!TextUtils.isEmpty(monitorTrackers) && !"[]".equals(monitorTrackers)) {
			if (monitorTrackers.length() > 2) {
				monitorTrackers = monitorTrackers.replace("[", "").replace("]", "");
				String[] split = monitorTrackers.split(",");
				TrackersTask task = new TrackersTask(split);
				MultipleExecutor.executeIOTask(task);
			}

		} else {
			AdLogUtils.d("监播地址为空");
		}
	}

}
