/*
 * Activity for the DISC+ screen, where a DiscView and a TopView share one PanelSwitcher. It binds
 * to the player service and listens for three sets of broadcasts: play-state and metadata changes
 * refresh the visible views, media mount and scan events leave the screen, and battery changes
 * rerun a BatteryChecker. Every exit path goes through switchToMusicPlayer, which passes the
 * current DiscPlusData list type and position to MusicAppManager and then finishes. Receivers, the
 * service binding and the DiscPlusManager view link are set up in onCreate and released in
 * onDestroy, so the two must stay paired.
 */
package com.android.music.discplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.music.R;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.discplus.data.DiscPlusData;
import com.android.music.discplus.util.DiscPlusManager;
import com.android.music.discplus.util.DiscPlusUtils;
import com.android.music.discplus.view.DiscView;
import com.android.music.discplus.view.PanelSwitcher;
import com.android.music.discplus.view.TopView;
import com.android.music.player.service.ICorePlayerService;

public class DiscPlus extends Activity implements OnLowBatteryListener {
	static {
		// The native library is loaded once, when the class is first initialized and before any
		// instance exists.
		System.loadLibrary("discjni");
	}

	private final String TAG = DiscPlus.class.getSimpleName();

	/**
	 * Bundle key for the DiscView's current view; onSaveInstanceState writes the same string as a
	 * literal, so both must stay equal.
	 */
	public final String CURRENTVIEW_STATE_KEY = "currentviewstate";

	AlertDialog batteryMessageBox = null;

	private MusicPlayerUtil.ServiceToken		mToken;
	private Context mContext;
	private DiscView mDiscView;
	private TopView mTopView;
	private BatteryChecker		mBatteryChecker;

	/**
	 * Nothing is done on connect, but losing the service closes this screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			finish();
		}
	};

	// CoreService BroadCastIntentReceiver
	private BroadcastReceiver mPlayerUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A play-state change refreshes both views; a metadata change refreshes only the disc
			// view. Hidden views are skipped.
			if(action.equals("com.android.music.playstatechanged")) {
				if(mDiscView != null && mDiscView.getVisibility() == View.VISIBLE) {
					mDiscView.setPlaying();
				}

				if(mTopView != null && mTopView.getVisibility() == View.VISIBLE) {
					mTopView.setPlayButtonImage();
				}
			} else if(action.equals("com.android.music.metachanged")) {
				if(mDiscView != null && mDiscView.getVisibility() == View.VISIBLE)
					mDiscView.setPlaying();
			}
	    }
	};

	@Override
	public boolean onSearchRequested() { return false; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mContext = this;

		// The default image and the DISC+ type are set before the layout is inflated; onNewIntent
		// and onRestart repeat this so the type is current whenever the screen returns.
		DiscPlusUtils.setDefaultImage(getApplicationContext());

		DiscPlusData mDiscDate = DiscPlusData.createInstance(getApplicationContext());
		mDiscDate.setDiscPlusType();

		setContentView(R.layout.discplusview);
		mDiscView = (DiscView) findViewById(R.id.discview);
		// Registers the disc view with the shared manager; onDestroy sets it back to null so the
		// manager does not keep a finished activity.
		DiscPlusManager.createInstance(this.mContext.getApplicationContext()).setDiscView(mDiscView);

		mTopView = (TopView) findViewById(R.id.topview);

		PanelSwitcher panelSwitcher = (PanelSwitcher)findViewById(R.id.panelswitch);
		mDiscView.setPanelSwitcher(panelSwitcher);
		mTopView.setPanelSwitcher(panelSwitcher);

		// The token is kept so onDestroy can unbind the same connection.
		mToken = MusicPlayerUtil.bindToService(this, mConnection);

		MusicPlayerUtil.registerIntentFilter(this, mPlayerUpdateReceiver);

		IntentFilter intentMediaStateFilter = new IntentFilter();
		// Media intents carry file URIs, so without the "file" scheme this filter would not match
		// them.
		intentMediaStateFilter.addDataScheme("file");
		intentMediaStateFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentMediaStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentMediaStateFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentMediaStateFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentMediaStateFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		registerReceiver(mMediaReceiver, intentMediaStateFilter);

		final IntentFilter	intentFilterBattery = new IntentFilter();
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_LOW);
		registerReceiver(mLowBatteryReceiver, intentFilterBattery);

		// Restores which panel the disc view showed before the activity was recreated.
		if (savedInstanceState != null) {
			mDiscView.setCurrentView(savedInstanceState.getInt(CURRENTVIEW_STATE_KEY));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt("currentviewstate", mDiscView.getCurrentView());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(intent != null) {
			DiscPlusUtils.setDefaultImage(getApplicationContext());

			DiscPlusData mDiscDate = DiscPlusData.createInstance(getApplicationContext());			
			mDiscDate.setDiscPlusType();
		} else {
			Log.e(TAG, "onNewIntent() intent == null");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		DiscPlusUtils.setDefaultImage(getApplicationContext());

		DiscPlusData mDiscDate = DiscPlusData.createInstance(getApplicationContext());
		mDiscDate.setDiscPlusType();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// バッテリーチェック
		if ((mBatteryChecker != null) && (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING)) {
			mBatteryChecker.cancel(true);
		}
		mBatteryChecker = new BatteryChecker((OnLowBatteryListener) this);
		mBatteryChecker.execute(this);

		// While the media scanner runs, the screen is left at once instead of resuming the disc
		// view.
		if (MusicUtils.isMediaScannerScanning(this)) {
			switchToMusicPlayer();
		} else {
			mDiscView.onResume();
		}
	}

	@Override
	protected void onPause() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean bIsScreenOn = pm.isScreenOn();
		Log.d(TAG, "onPause() : pm.isScreenOn() return " + (bIsScreenOn ? "true" : "false"));
		// The notification is shown only when the pause does not come from the screen turning off,
		// and only if the service reports it is playing.
		if (bIsScreenOn) {
			final ICorePlayerService corePlayerService = MusicPlayerUtil.sService;
			if (null != corePlayerService) {
				try {
					if (corePlayerService.isPlaying()) {
						corePlayerService.showNotificationInfo();
					}
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException occured 35:" + e.toString());
				}
			}
		} else {
			Log.d(TAG, "onPause() called by LCD off.. do not Show notificationInfno");
		}

		// Clearing this flag lets mLowBatteryReceiver start new checks again.
		BatteryChecker.mShowPopup = false;

		mDiscView.onPause();

		if (mBatteryChecker != null) {
			mBatteryChecker.removeCallback();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {		
		// Shared DISC+ data is cleared and mIsPlayed is reset so the next session starts without
		// stale entries.
		DiscPlusData mDiscDate = DiscPlusData.createInstance(getApplicationContext());
		mDiscDate.clearDiscPlusListInfos();
		mDiscDate.mIsPlayed = false;
		DiscPlusManager.createInstance(this.getApplicationContext()).setDiscView(null);

		mDiscView.onDestroy();
		mTopView.onDestroy();

		// Unregisters the three receivers registered in onCreate; the order among them does not
		// matter.
		unregisterReceiver(mMediaReceiver);
		unregisterReceiver(mLowBatteryReceiver);
		unregisterReceiver(mPlayerUpdateReceiver);
		MusicPlayerUtil.unbindFromService(mToken);

		if (mBatteryChecker != null) {
			if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
				mBatteryChecker.cancel(true);
			}
			mBatteryChecker.removeCallback();
		}

		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The first BACK press is consumed and tracked so that onKeyUp can act on the release;
		// repeated presses fall through to super.
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				event.startTracking();
				return true;
			}
			break;

		// Left and right are sent to the disc view on both press and release, and are still passed
		// on to super.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mDiscView.processKeyEvent(event);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mDiscView.processKeyEvent(event);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Leaves only for a tracked, uncanceled BACK release; the release is always consumed.
			if (event.isTracking() && !event.isCanceled()) {
				switchToMusicPlayer();
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			mDiscView.processKeyEvent(event);
			break;	
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mDiscView.processKeyEvent(event);
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Music Player画面に移行してDISC+を終了する
	 */
	public void switchToMusicPlayer() {
		// 検索窓をOFFにする
		SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Closes any open search box before leaving.
		mSearchManager.stopSearch();

		DiscPlusData mDiscDate = DiscPlusData.createInstance(getApplicationContext());
		MusicAppManageFilter filter = new MusicAppManageFilter();
		// The filter carries the current list type and focus position so the player screen can
		// show the same place.
		filter.listType = mDiscDate.mDiscPlusType;
		filter.focusIndex = mDiscDate.mDiscPlusNowPosition;
		filter.manageMode = 2;
		filter.runingState = 13;
		Log.d(TAG, "filter.listType :" + filter.listType +
				" filter.focusIndex :" + filter.focusIndex+
				" filter.manageMode :" + filter.manageMode+
				" filter.runingState :" + filter.runingState);
		// mIsPlayed tells the manager whether playback happened during this DISC+ session.
		MusicAppManager.getInstance().releaseDiscPlus(this, filter, mDiscDate.mIsPlayed);
		
		// The disc view is hidden before finish so it is not drawn while the activity closes.
		mDiscView.setVisibility(View.GONE);
		Log.i(this.TAG, "finish discplus...");
		finish();
	}

    @Override
    public Handler getHandler() {
        // Each call creates a new Handler bound to the calling thread's Looper.
        return new Handler();
    }

	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The manager gets every media action, including scanner-finished, before the branch
			// below.
			DiscPlusManager manager = DiscPlusManager.createInstance(getApplicationContext());
			if(manager != null) {
				manager.setMediaScannerReceive(action);
			}
			Log.e(TAG, action);

			// Mount, unmount or eject, and scanner start all leave DISC+; scanner-finished causes
			// no other action.
			if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				switchToMusicPlayer();
			} else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
				switchToMusicPlayer();
			} else if(action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				switchToMusicPlayer();
			} else if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

			}
		}
	};

	private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Only ACTION_BATTERY_CHANGED is acted on, and only while no popup is showing and the
			// app is not finishing; ACTION_BATTERY_LOW is received but ignored here. Because this
			// broadcast is sticky, it also arrives right after registration.
			if(action.equals(Intent.ACTION_BATTERY_CHANGED)
					&& (BatteryChecker.mShowPopup == false) && (BatteryChecker.mFinishApp == false)) {
				if ((mBatteryChecker != null) && (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING)) {
					mBatteryChecker.cancel(true);
				}
				// Cancels any running check and starts a new one with this activity as listener,
				// as onResume does.
				mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
				mBatteryChecker.execute(DiscPlus.this);
			}
		}
	};
}
