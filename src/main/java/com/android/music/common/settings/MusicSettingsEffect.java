/*
 * Shows six sound effects as radio buttons, keeps the chosen index in MusicValueSaveController and
 * sends the matching R2VS mode to the player service. onCreate binds the service, registers the
 * headset, media and kill receivers and builds the buttons. onResume reads the stored index,
 * checks its button and writes the index back. Each button's click listener is the only path that
 * changes the service mode. It refuses a change while SRS is active, or when an earphone-only
 * effect is picked with no wired headset or Bluetooth A2DP. While the screen is resumed, battery
 * changes start a BatteryChecker, and media or kill broadcasts close the screen.
 */
package com.android.music.common.settings;

import android.app.Activity;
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
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.common.util.R2vsUtil;
import com.android.music.player.service.ICorePlayerService;
import com.sec.android.touchwiz.widget.TwRadioButton;
import com.sec.android.touchwiz.widget.TwRadioGroup;

import java.util.ArrayList;

public class MusicSettingsEffect extends Activity implements
	OnLowBatteryListener {
	private static final String TAG = MusicSettingsEffect.class.getSimpleName();
	private Context mContext = null;
	private Toast mSettingEffectToast = null;
	private MusicPlayerUtil.ServiceToken mToken;
	/**
	 * Static, so the group and the button list are shared by every instance until the next
	 * effectLayoutInit replaces them.
	 */
	private static TwRadioGroup mRadioGroup;
	private static ArrayList<TwRadioButton> mRadioButtons;
	// R2VS effect mode for each radio button, in menu order
	public static int[] mappingMenuArray = { 4096, 524288, 8192, 65536,
		32768, 131072 };
	/**
	 * Holds one label per effect in button order. Its length bounds the stored index and every
	 * button loop, so it has to line up with mappingMenuArray and the six buttons.
	 */
	public static final int[] mEffectString = { R.string.normal, R.string.wide,
		R.string.concert_hall, R.string.music_clarity,
		R.string.bass_enhancement, R.string.externalization } ;
	/**
	 * Index into mEffectString of the effect shown as checked. It is static, so all instances
	 * share it.
	 */
	private static int	mCheckedValue = 0;
	private AudioManager mAudioManager = null;
	private BatteryChecker mBatteryChecker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = this;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_setting_effect);
		// The token is released in onDestroy. The binder is not kept here, because service calls
		// go through MusicPlayerUtil.sService.
		mToken = MusicPlayerUtil.bindToService(this, mConnection);
		
		IntentFilter f = new IntentFilter();
		f.addAction("musicPlayer.service.HEADSET_PLUG_CHANGE");
		f.addAction("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE");
		registerReceiver(mStateReceiver, f);

		IntentFilter iFilter = new IntentFilter(
				"android.intent.action.MEDIA_MOUNTED");
		// With the file data scheme added, this filter matches only intents whose data uses the
		// file scheme.
		iFilter.addDataScheme("file");
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(mMediaReceiver, iFilter);
		
		IntentFilter killIntentFilter = new IntentFilter(
				"com.android.music.kill.garbageActivity");
		registerReceiver(mKillReceiver, killIntentFilter);
		
		mAudioManager = (AudioManager) mContext
		.getSystemService(Context.AUDIO_SERVICE);
		
		// Must run before onResume, which indexes mRadioButtons by mCheckedValue.
		effectLayoutInit();
	}

	/**
	 * Connecting does nothing here. Losing the service closes the screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname,
				IBinder obj) {
		}

		public void onServiceDisconnected(ComponentName classname) {
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// While the scanner runs, the screen shows a toast and closes without registering the
		// battery receiver, which is why onPause catches a failed unregister.
		if ( MusicUtils.isMediaScannerScanning(this) == true )
		{
			if ( mSettingEffectToast == null )
				mSettingEffectToast = Toast.makeText(this, R.string.media_scanner_is_running, Toast.LENGTH_SHORT);
			else
				mSettingEffectToast.setText(R.string.media_scanner_is_running);
			mSettingEffectToast.show();
			finish();
		}
		else
		{
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
			registerReceiver(mLowBatteryReceiver , mIntentFilter);

			// Reloads the stored index, checks its button, then saves the index back so that a
			// reset value is stored. For example, a stored 7 is past the last effect and becomes
			// 0.
			getCheckedValue();
			mRadioButtons.get(mCheckedValue).setSelected(true);
			mRadioGroup.check(mRadioButtons.get(mCheckedValue).getId());
			setDisplayByValue();
		}
	}

	@Override
	protected void onPause() {
		try {
			unregisterReceiver(mLowBatteryReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onPause : mLowBatteryReceiver is not registered.");
		}
		
		if (mBatteryChecker != null) {
			mBatteryChecker.removeCallback();
		}
		// Clearing the static popup flag lets the next battery change start a fresh check.
		BatteryChecker.mShowPopup = false;
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MusicPlayerUtil.unbindFromService(mToken);
		unregisterReceiver(mStateReceiver);
		unregisterReceiver(mMediaReceiver);
		unregisterReceiver(mKillReceiver);
		if ( mBatteryChecker != null ) {
			// A checker that is still running is cancelled before its callback is removed.
			if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
				mBatteryChecker.cancel(true);
			}
			mBatteryChecker.removeCallback();
		}
		super.onDestroy();
	}

	private void getCheckedValue()
	{
		// Only values at or above the effect count are reset to 0.
		mCheckedValue = MusicValueSaveController.getEffect(this);
		if (mCheckedValue >= mEffectString.length)
			mCheckedValue = 0;
	}
	
	/**
	 * Stores mCheckedValue in the controller and saves all settings. It leaves the radio views
	 * alone.
	 */
	private void setDisplayByValue()
	{
		MusicValueSaveController.setEffect(mCheckedValue);
		MusicValueSaveController.saveSettingValue(this);
	}
	
	private void effectLayoutInit()
	{
		mRadioGroup = (TwRadioGroup) findViewById(R.id.radio_group1);
		mRadioButtons = new ArrayList<TwRadioButton>();
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio1));
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio2));
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio3));
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio4));
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio5));
		mRadioButtons.add((TwRadioButton) findViewById(R.id.Effect_radio6));
		// Each listener captures its button index, which picks both the label and the
		// mappingMenuArray entry on click.
		for(int i=0; i<mEffectString.length; i++)
		{
			mRadioButtons.get(i).setOnClickListener(new SettingsMenuOnClickListener(i));
		}
	}
	
	/**
	 * Each call makes a new Handler on the calling thread's looper.
	 */
	public Handler getHandler() {
		return new Handler();
	}
	
	private class SettingsMenuOnClickListener implements View.OnClickListener
	{
		private int mClickedNumber = 0;

		public SettingsMenuOnClickListener(int _number) {
			mClickedNumber = _number;
		}

		/**
		 * Both rejection paths re-check the button for mCheckedValue, so the group snaps back to
		 * the effect still in force.
		 */
		public void onClick(View v) {
			// SRS active: effects cannot be changed
			if (R2vsUtil.r2vs_mode_array[2] == 2097152) {
				if ( mSettingEffectToast == null )
					mSettingEffectToast = Toast.makeText(mContext,getString(R.string.cannot_change_sound_effect_when_srs_activated), Toast.LENGTH_SHORT);
				else
					mSettingEffectToast.setText(R.string.cannot_change_sound_effect_when_srs_activated);
				mSettingEffectToast.show();
				mRadioGroup.check(mRadioButtons.get(mCheckedValue).getId());
			}
			else
			{
				for (int i=0 ; i<mEffectString.length ; i++)
				{
					if (i == mClickedNumber ) {
						mRadioButtons.get(i).setSelected(true);
					} else {
						mRadioButtons.get(i).setSelected(false);
					}
				}
				// Indices 4 and 5 (bass enhancement and externalization) are accepted only while a
				// wired headset is plugged in or Bluetooth A2DP is on.
				if ((mClickedNumber == 4 || mClickedNumber == 5) && !MusicPlayerUtil.mIsHeadsetPlugged && !MusicSettingsEffect.this.mAudioManager.isBluetoothA2dpOn()) {
					if ( mSettingEffectToast == null )
						mSettingEffectToast = Toast.makeText(mContext,getString(R.string.IDS_MUSIC_POP_SOUND_EFFECTS_WORK_IN_EARPHONE_MODE_ONLY), Toast.LENGTH_SHORT);
					else 
						mSettingEffectToast.setText(R.string.IDS_MUSIC_POP_SOUND_EFFECTS_WORK_IN_EARPHONE_MODE_ONLY);
					mSettingEffectToast.show();
					mRadioGroup.check(mRadioButtons.get(mCheckedValue).getId());
				} else {
					// The index is saved even when the service is not bound; the mode is sent only
					// if MusicPlayerUtil.sService exists. For example, clicking the third button
					// stores 2 and writes mappingMenuArray[2], 8192, into slot 1 of
					// r2vs_mode_array before setR2VSMode.
					mCheckedValue = mClickedNumber;
					try
					{
						setDisplayByValue();
						ICorePlayerService mService = MusicPlayerUtil.sService;
						if (mService != null) {
							R2vsUtil.r2vs_mode_array[1] = mappingMenuArray[mCheckedValue];
							mService.setR2VSMode();
						}
					}
					catch (RemoteException e) 
					{
						Log.e(TAG, "setOnCheckedChangeListener: setR2VSMode Error" + "mClickedNumber = " +
								mCheckedValue);
					}
				}
	        }
		}
	}
	
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Mount, unmount and eject all close the screen.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				finish();
				Log.e(TAG, "MEDIA_MOUNTED");
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
				finish();
			}
		}
	};

	 private final BroadcastReceiver mLowBatteryReceiver = new
		 BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			   if((intent.getAction().equals
			    (Intent.ACTION_BATTERY_CHANGED))) {
				// Starts a new checker on each battery change unless a popup is already up or the
				// app is finishing. The cast works because this activity implements
				// OnLowBatteryListener. ACTION_BATTERY_LOW is in the filter but starts nothing
				// here.
				if ( !BatteryChecker.mShowPopup && !BatteryChecker.mFinishApp ) {
					mBatteryChecker = new BatteryChecker((OnLowBatteryListener)mContext);
					mBatteryChecker.execute(MusicSettingsEffect.this);
				}
			   }
		  }
	 };
		 
	private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.music.kill.garbageActivity")) {
				finish();
			}
		}
	};

	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// If the headset and A2DP are both gone while an earphone-only effect is checked, the
			// index and the radio group fall back to the first effect. This receiver does not
			// change the stored value or the service mode.
			if (!MusicPlayerUtil.mIsHeadsetPlugged && !MusicSettingsEffect.this.mAudioManager.isBluetoothA2dpOn() && (mCheckedValue == 4 || mCheckedValue == 5)) {
				mCheckedValue = 0;
				mRadioGroup.check(mRadioButtons.get(mCheckedValue).getId());
			}
		}
	};
}
