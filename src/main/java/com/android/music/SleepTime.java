/*
 * Shows the sleep-timer dialog, built by MusicUtils for the playback service, as this activity's
 * only content. Dismissing the dialog finishes the activity with an exit animation.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.android.music.utils.LogUtil;

/**
 * Activity used for sleep time setting view.
 */
public class SleepTime extends MusicBaseActivity {

	private static final String TAG = "SleepTime";

	private AmigoAlertDialog mDialog = null;

	/**
	 * The transition override follows finish so the exit animation applies to this close; 0 means
	 * no enter animation.
	 */
	private void finishSelf() {
		finish();
		overridePendingTransition(0,R.anim.media_sleeptime_out);
	}
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AmigoAlertDialog mDialog = MusicUtils.timeSleepSetActivity(this,
				MusicUtils.getIMediaPlaybackService());
		// Any dismissal, whether by choice or cancel, closes the activity.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				LogUtil.d(TAG, "onDismiss");
				finishSelf();
			}
		});
		mDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
