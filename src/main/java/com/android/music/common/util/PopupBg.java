/*
 * An untitled activity that shows a dialog about keeping sound on in silent mode when
 * MusicPlayerUtil.mSilentPopupShow is set; otherwise it opens MusicPlayer and finishes. While it
 * exists, a receiver for the headset plug broadcast schedules or cancels a resume command to
 * CorePlayerService through mHandler and mPlayStart. The dialog's OK button posts the same resume,
 * one second later.
 */
package com.android.music.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.android.music.R;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.CorePlayerService;

public class PopupBg extends Activity {

	/**
	 * Built fresh by showPopupBg and used only for the dialog being shown.
	 */
	AlertDialog.Builder mPopup;

	String mMode = null;

	Intent mIntent = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popupbg);

		// show the silent mode popup only when
		// MusicPlayerUtil.mSilentPopupShow is set
		IntentFilter filter = new IntentFilter();
		filter.addAction("musicPlayer.service.HEADSET_PLUG_CHANGE");
		this.registerReceiver(mStateReceiver, filter);

		mIntent = getIntent();
		// Read before the branch so that showPopupBg can decide whether to build the dialog; the
		// intent reference is dropped once it has been used.
		mMode = mIntent.getStringExtra("ringermode");
		if (MusicPlayerUtil.mSilentPopupShow == false) {

			Intent i = new Intent(PopupBg.this, MusicPlayer.class);
			startActivity(i);
			exitPopupBg();
		} else {
			showPopupBg();
		}
		mIntent = null;
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("musicPlayer.service.HEADSET_PLUG_CHANGE")) {

				// The plug state comes from MusicPlayerUtil, not from the broadcast intent.
				if (MusicPlayerUtil.mIsHeadsetPlugged) {
					// drop any pending resume before posting a new one
					mHandler.removeCallbacks(mPlayStart);
					// resume playback
					mHandler.postDelayed(mPlayStart, 1000);
				} else {
					// cancel the pending resume
					mHandler.removeCallbacks(mPlayStart);
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mStateReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			exitPopupBg();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	void showPopupBg() {
		// With no "ringermode" extra, nothing is shown and the activity stays open until Back
		// finishes it. Both modes build the same dialog.
		if (mMode != null) {
			if ("silent".equals(mMode)) {
				mPopup = new AlertDialog.Builder(PopupBg.this);

			} else {
				mPopup = new AlertDialog.Builder(PopupBg.this);
			}

			if (mPopup != null) {

				mPopup.setMessage(R.string.keep_playing_sound_in_silent_mode);
				mPopup.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MusicPlayerUtil.setSilentPopupShow(false);
								exitPopupBg();

								// resume playback
								mHandler.removeCallbacks(mPlayStart);
								// Posted after finish() is requested; onDestroy does not remove
								// it, so the resume still fires a second later.
								mHandler.postDelayed(mPlayStart, 1000);
							}
						});

				mPopup.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MusicPlayerUtil.setSilentPopupShow(false);
								exitPopupBg();
							}
						});

				mPopup.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& (event.getRepeatCount() == 0)) {
							MusicPlayerUtil.setSilentPopupShow(false);
							exitPopupBg();
							return true;
						}
						return false;
					}
				});

				// Marks the dialog as showing; OK, Cancel and Back each reset the flag to false
				// before finishing.
				MusicPlayerUtil.setSilentPopupShow(true);
				mPopup.show();
			}
		}
	}

	void exitPopupBg() {
		finish();
	}

	/**
	 * Created during onCreate on the main thread, so the delayed resume runs on that thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Sends the resume command through startService, which also starts CorePlayerService if it is
	 * not running.
	 */
	private Runnable mPlayStart = new Runnable() {
		public void run() {
			Intent thierService = new Intent(PopupBg.this,
					CorePlayerService.class);
			thierService.setAction("com.android.music.musicservicecommand");
			thierService.putExtra("command",
					"com.android.music.musicservicecommand.resume");
			startService(thierService);
		}
	};
}
