/*
 * Lets the user tick which music tabs and fixed playlists appear, and stores the choices as
 * '|'-separated list-type strings in MusicValueSaveController. onCreate binds nine rows, six
 * reorderable tabs followed by three playlist rows, to MusicMenuItem holders and attaches toggle
 * listeners. onStart loads the stored order and ticks into those holders, then renders and saves
 * them. Every toggle re-renders and re-saves through setDisplayByValue, and onStop saves once
 * more. An options item opens the reorder screen, and when the user returns, onStart reads the new
 * order.
 */
package com.android.music.common.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.ListType;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MusicSettingsMusicMenu extends Activity implements
	OnLowBatteryListener {
	
	private static final String TAG = MusicSettingsMusicMenu.class.getSimpleName();
	private Context mContext;
	private BatteryChecker mBatteryChecker;
	/**
	 * Set to true once onResume gets past the media-scanner check. This class never resets it.
	 */
	public static boolean mEntrance = false;
	
	/**
	 * Parallel to mMusicMenuCheckBoxIDs, so entry i of each array is the same row. The first six
	 * rows take reorderable tabs and the last three take list types 11 to 13.
	 */
	private int[] mMusicMenuLayoutIDs = { 
			R.id.MusicMenuLayoutMenu_0, R.id.MusicMenuLayoutMenu_1,
			R.id.MusicMenuLayoutMenu_2, R.id.MusicMenuLayoutMenu_3,
			R.id.MusicMenuLayoutMenu_4, R.id.MusicMenuLayoutMenu_5,
			R.id.MusicMenuMostPlayedLayout, R.id.MusicMenuRecentlyPlayedLayout,
			R.id.MusicMenuRecentlyAddedLayout };
	private int[] mMusicMenuCheckBoxIDs = { 
			R.id.MusicMenuCheckBox_0, R.id.MusicMenuCheckBox_1,
			R.id.MusicMenuCheckBox_2, R.id.MusicMenuCheckBox_3,
			R.id.MusicMenuCheckBox_4, R.id.MusicMenuCheckBox_5,
			R.id.MusicMenuMostPlayedCheckBox,R.id.MusicMenuRecentlyPlayedCheckBox,
			R.id.MusicMenuRecentlyAddedCheckBox
			};

	/**
	 * Filled once in onCreate in row order. getValues and setDisplayByValue both index it by row.
	 */
	private ArrayList<MusicMenuItem> mMusicMenuItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_setting_music_menu);

		IntentFilter iFilter = new IntentFilter(
				"android.intent.action.MEDIA_MOUNTED");
		iFilter.addDataScheme("file");
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(mMediaReceiver, iFilter);
		
		IntentFilter killIntentFilter = new IntentFilter(
				"com.android.music.kill.garbageActivity");
		registerReceiver(mKillReceiver, killIntentFilter);

		mContext = this;

		mMusicMenuItems = new ArrayList<MusicMenuItem>();

		musicMenuLayoutInit();
		musicMenuEventInit();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so after the reorder screen closes the new order is read before the
		// rows are redrawn.
		getValues();
		setDisplayByValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the scanner runs, the screen closes without registering the battery receiver,
		// hence the guarded unregister in onPause.
		if (MusicUtils.isMediaScannerScanning(this) == true) {
			Toast.makeText(this, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
			registerReceiver(mLowBatteryReceiver, mIntentFilter);
			mEntrance = true;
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
		BatteryChecker.mShowPopup = false;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Saves whatever setDisplayByValue last put in the controller.
		MusicValueSaveController.saveSettingValue(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMediaReceiver);
		unregisterReceiver(mKillReceiver);
		
		if ( mBatteryChecker != null ) {
			if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
				mBatteryChecker.cancel(true);
			}
			mBatteryChecker.removeCallback();
		}

		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 18 is the one matched in onOptionsItemSelected.
		menu.add(0, 18, 0, getString(R.string.list_menu_reorder)).setIcon(R.drawable.ic_menu_more_changeorder);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 18:
			startActivity(new Intent(this, MusicSettingsMusicMenuReorderActivity.class));
			break;

		}

		return super.onOptionsItemSelected(item);
	}
	
	private void getValues() {
		// Indexed directly by stored list type, so every token in the stored strings must parse to
		// an integer from 0 to 13. Any other token throws.
		boolean[] checkedArrary = new boolean[14];

		for (int i = 0; i < checkedArrary.length; i++)
			checkedArrary[i] = false;

		// The tab string and the playlist string both mark the same array. For example, '0|3|' and
		// '12|' tick types 0, 3 and 12.
		String tmpString = MusicValueSaveController.getMusicMenu(this);
		StringTokenizer st = new StringTokenizer(tmpString, "|");
		while (st.hasMoreElements()) {
			String token = st.nextElement().toString();
			checkedArrary[Integer.parseInt(token)] = true;
		}
		
		tmpString = MusicValueSaveController.getPlaylistMenu(this);
		st = new StringTokenizer(tmpString, "|");
		while (st.hasMoreElements()) {
			String token = st.nextElement().toString();
			checkedArrary[Integer.parseInt(token)] = true;
		}

		int listType = 0;
		int tmpListType = 0;
		int i = 0;
		MusicMenuItem tmpMenuItem;
		
		// The order string assigns list types to rows from the top. The three fixed rows come
		// after it, so it must hold at most six tokens to fit nine rows. For example,
		// '2|0|1|3|4|5|' puts type 2 on row 0 and type 0 on row 1.
		tmpString = MusicValueSaveController.getMusicMenuOrder(this);
		st = new StringTokenizer(tmpString, "|");
		while (st.hasMoreElements()) {
			String token = st.nextElement().toString();
			tmpListType = Integer.parseInt(token);
			
				tmpMenuItem = mMusicMenuItems.get(listType++);
				tmpMenuItem.setMenuItemValue(tmpListType,
						ListType.getStringRsrcID(tmpListType),
						checkedArrary[tmpListType]);
		}
		
		// Fixed playlist entries follow the reorderable tabs
		i = 11;
		while ( i < 14) {
			tmpMenuItem = mMusicMenuItems.get(listType++);
			tmpMenuItem.setMenuItemValue(i,
					ListType.getStringRsrcID(i),
					checkedArrary[i]);
			i++;
		}
	}

	private void setDisplayByValue() {
		int i;
		MusicMenuItem tmpMenuItem;
		TextView tv;
		String listType = "";
		String tabOrderString = "";
		String tabString = "";
		String playlistString = "";
		

		// Builds three strings in row order. Every type below 10 goes to the order string, ticked
		// or not. Ticked types 11 and up go to the playlist string, and other ticked types go to
		// the tab string. For example, types 0–5 and 11–13 with 0, 2 and 11 ticked give
		// '0|1|2|3|4|5|', '0|2|' and '11|'.
		for (i = 0; i < mMusicMenuItems.size(); i++) {
			tmpMenuItem = mMusicMenuItems.get(i);
			// Each row's label and checkbox are refreshed from its holder before the row is
			// written into the strings.
			tv = (TextView) tmpMenuItem.mMenuLayout.findViewById(R.id.TextView01);
			tv.setText(tmpMenuItem.mStringID);
			tmpMenuItem.mCheckBox.setChecked(tmpMenuItem.mIsChecked);
			if (tmpMenuItem.mListType < 10) {
				listType = String.format("%s%s|", tabOrderString, tmpMenuItem.mListType);
				tabOrderString = listType;
			}
			if (tmpMenuItem.mIsChecked == true) {
				if (tmpMenuItem.mListType >= 11) {
					listType = String.format("%s%s|", playlistString, tmpMenuItem.mListType);
					playlistString = listType;
				}
				else
				{
					listType = String.format("%s%s|", tabString, tmpMenuItem.mListType);
					tabString = listType;
				}
			}
		}
		// The strings are written and saved at once, so each toggle is stored without waiting for
		// onStop.
		MusicValueSaveController.setMusicMenuOrder(tabOrderString);
		MusicValueSaveController.setMusicMenu(tabString);
		MusicValueSaveController.setPlaylistMenu(playlistString);
		MusicValueSaveController.saveSettingValue(this);
	}

	private void musicMenuLayoutInit() {
		LinearLayout tmpLayout;
		CheckBox tmpCheckBox;
		MusicMenuItem tmpMusicMenuItem;

		// Clearing first keeps exactly nine holders, matching the two ID arrays.
		mMusicMenuItems.clear();

		for (int i = 0; i < mMusicMenuLayoutIDs.length; i++) {
			tmpLayout = (LinearLayout) findViewById(mMusicMenuLayoutIDs[i]);
			tmpCheckBox = (CheckBox) findViewById(mMusicMenuCheckBoxIDs[i]);
			tmpMusicMenuItem = new MusicMenuItem(tmpLayout, tmpCheckBox);
			mMusicMenuItems.add(tmpMusicMenuItem);
		}
	}

	private void musicMenuEventInit() {
		MusicMenuItem tmpMusicMenuItem;

		for (int i = 0; i < mMusicMenuItems.size(); i++) {
			tmpMusicMenuItem = mMusicMenuItems.get(i);
			tmpMusicMenuItem.mMenuLayout
					.setOnClickListener(new SettingsMenuOnClickListener(
							tmpMusicMenuItem));
		}
	}
	
	/**
	 * Each call makes a new Handler on the calling thread's looper.
	 */
	public Handler getHandler() {
		return new Handler();
	}
	
	private class SettingsMenuOnClickListener implements View.OnClickListener {

		private MusicMenuItem mMenuItem = null;

		public SettingsMenuOnClickListener(MusicMenuItem menuItem) {
			this.mMenuItem = menuItem;
		}

		/**
		 * Flips the holder's state and its checkbox together, then rewrites all three stored
		 * strings.
		 */
		public void onClick(View v) {
			boolean hasChecked = mMenuItem.mIsChecked;
			mMenuItem.mCheckBox.setChecked(!hasChecked);
			mMenuItem.mIsChecked = !hasChecked;
			setDisplayByValue();
		}
	}

	/**
	 * Pairs a row's layout and checkbox with the list type, label resource and ticked state that
	 * getValues assigns. Until then these are 0 and false.
	 */
	private class MusicMenuItem {
		public int mListType;
		public int mStringID;
		public LinearLayout mMenuLayout;
		public CheckBox mCheckBox;
		public boolean mIsChecked;

		MusicMenuItem(LinearLayout menuLayout, CheckBox checkBox) {
			this.mMenuLayout = menuLayout;
			this.mCheckBox = checkBox;
		}

		public void setMenuItemValue(int listType, int stringID, boolean isChecked) {
			this.mListType = listType;
			this.mStringID = stringID;
			this.mIsChecked = isChecked;
		}
	}
	
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Mount, unmount and eject all close the screen.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				finish();
				Log.e(TAG, "MEDIA_MOUNTED");
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_EJECT)) {
				finish();
			}
		}
	};

	private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))) {
				// Starts a new BatteryChecker on each battery change unless a popup is up or the
				// app is finishing. ACTION_BATTERY_LOW is in the filter but starts nothing here.
				if ( !BatteryChecker.mShowPopup && !BatteryChecker.mFinishApp ) {
					mBatteryChecker = new BatteryChecker((OnLowBatteryListener)mContext);
					mBatteryChecker.execute(MusicSettingsMusicMenu.this);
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
}
