/*
 * A settings screen lets the user pick one of nine equalizer presets, or edit an eight-band custom
 * curve in a dialog, and pushes each choice to the bound player service. onCreate binds the
 * service, registers receivers, collects the nine row and checkbox pairs and wires their click
 * listeners, and onResume reloads the saved selection and redraws the checkmarks. A preset click
 * maps the row index through mappingMenuArray to a mode value, writes it into the shared
 * R2vsUtil.r2vs_mode_array[0] and then calls setR2VSMode; for mode 0 the current track's genre is
 * looked up first. The custom row snapshots the saved curve and opens the dialog, whose seek bars
 * send gains to the service on every move; OK persists them, while Cancel or the back key restores
 * the earlier curve or preset. The activity finishes on media mount, unmount or eject, on a kill
 * broadcast, on service disconnect, or when the media scanner is running at resume.
 */
package com.android.music.common.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.common.util.R2vsUtil;
import com.android.music.player.service.ICorePlayerService;
import com.sec.android.touchwiz.widget.TwSeekBar;
import com.sec.android.touchwiz.widget.TwSeekBarBubble;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MusicSettingsEqualizer extends Activity implements OnLowBatteryListener{	
	private static final String TAG = MusicSettingsEqualizer.class.getSimpleName();
	/**
	 * Handle returned by bindToService in onCreate and handed back to unbindFromService in
	 * onDestroy.
	 */
	private MusicPlayerUtil.ServiceToken mToken;
	
	private Context mContext = null;
	/**
	 * Index of the selected row, 0 to 8, used for mCheckBoxes and mappingMenuArray alike; static,
	 * so it is shared by every instance, and the initial 3 is replaced by getCheckedValue in
	 * onResume.
	 */
	private static int mCheckedValue = 3;	
	/**
	 * One toast is reused for every message, so repeated taps update its text instead of queuing
	 * new toasts.
	 */
	private Toast mSettingEqToast = null;
	/**
	 * Rebuilt in every onCreate, so these always hold the views of this instance.
	 */
	private ArrayList<LinearLayout> mMenuLayouts;
	private ArrayList<CheckBox> mCheckBoxes;
	
	private BatteryChecker mBatteryChecker;
	/**
	 * Set only on the branch of onResume that registers mLowBatteryReceiver and cleared when
	 * onPause unregisters it.
	 */
	private boolean mLowBatteryReceiverRegistered = false;
	/**
	 * Row that was selected when the custom row was tapped; both cancel paths restore it. Holds -1
	 * until the custom row is first tapped.
	 */
	private int mBeforeCheckedValue = -1;
	/**
	 * Copy of the saved custom curve taken as the dialog opens, copied back on cancel when the
	 * custom row was already selected.
	 */
	private int[] beforeCustomEqArray = new int[8];
	/**
	 * Compared in the cancel paths against mBeforeCheckedValue to tell whether the custom row was
	 * selected before the dialog opened.
	 */
	private int CUSTOM_MENU_INDEX = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_setting_equalizer);

		// The listeners read MusicPlayerUtil.sService and skip their service calls while it is
		// null.
		mToken = MusicPlayerUtil.bindToService(this, mConnection);
		
		IntentFilter pkg_iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		pkg_iFilter.addDataScheme("file");
		pkg_iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		pkg_iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);		
		registerReceiver(mMediaReceiver, pkg_iFilter);
		
		IntentFilter killIntentFilter = new IntentFilter("com.android.music.kill.garbageActivity");
		registerReceiver(mKillReceiver, killIntentFilter);
		
		// Nine entries give 8, the same index equalizerEventInit assigns to the custom row because
		// both row lists also hold nine items.
		CUSTOM_MENU_INDEX = mappingMenuArray.length-1;
		
		// Layout setup must come first because equalizerEventInit reads mMenuLayouts.
		equalizerLayoutInit();
		equalizerEventInit();
	}	


	protected void onResume() {
		super.onResume();
		// While the scanner runs the screen closes at once, and the battery receiver is not
		// registered on this path.
		if(MusicUtils.isMediaScannerScanning(this)) {
			if( mSettingEqToast == null ) {
				mSettingEqToast = Toast.makeText(this, R.string.media_scanner_is_running, Toast.LENGTH_SHORT);
			} else {
				mSettingEqToast.setText(R.string.media_scanner_is_running);
			}
			mSettingEqToast.show();
			finish();
		} else {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			iFilter.addAction(Intent.ACTION_BATTERY_LOW);
			registerReceiver(mLowBatteryReceiver, iFilter);
			mLowBatteryReceiverRegistered = true;
			
			// While the custom dialog is open, mCheckedValue holds the custom index; reloading the
			// stored index here would move the checkmark away from it.
			if (customDialog == null  || (customDialog!=null && !customDialog.isShowing())) {
				getCheckedValue();
				setDisplayByValue();
			}
		}		
	}	

	protected void onPause() {
		// the receiver is not registered when onResume finished early
		if (mLowBatteryReceiverRegistered) {
			unregisterReceiver(mLowBatteryReceiver);
			mLowBatteryReceiverRegistered = false;
		}
		// Clearing mShowPopup lets the next battery broadcast start a new check, since
		// mLowBatteryReceiver only starts one while the flag is false.
		if(mBatteryChecker!=null) mBatteryChecker.removeCallback(); 
		BatteryChecker.mShowPopup = false;
		
		super.onPause();
	}
	
	protected void onStop() {
		super.onStop();
	}


	protected void onDestroy() {
		// The dialog is dismissed before teardown so it is not left attached to a window that is
		// going away.
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
		MusicPlayerUtil.unbindFromService(mToken);
		unregisterReceiver(mMediaReceiver);
		unregisterReceiver(mKillReceiver);
		if(mBatteryChecker!=null)
		{
			// Only a task that is still running is cancelled; its callback is removed in every
			// case.
			if(mBatteryChecker.getStatus()==AsyncTask.Status.RUNNING){
				mBatteryChecker.cancel(true);
			}			
			mBatteryChecker.removeCallback();
		}
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		// The dialog is rebuilt for the new configuration; the seek bars take their positions from
		// customEqArray, so edits made so far carry over, and the snapshot and mBeforeCheckedValue
		// are untouched, so Cancel still restores the earlier state.
		if (customDialog!=null && customDialog.isShowing()) {
			customDialog.dismiss();
			customDialog = null;
			customDialog = createDialog(1);
			customDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			customDialog.show();
		}
		super.onConfigurationChanged(newConfig);
	}	
	
	// R2VS mode for each menu entry: auto, direct, pop, rock, jazz, dance, classic, live, custom
	public static int[] mappingMenuArray = {
		0,
		1,
		256,
		2,
		4,
		128, 
		16,
		8,
		2048
	};
	
	/**
	 * Label resources in the same row order as mappingMenuArray.
	 */
	public static final int mEqualizerString[] = 
	{
		R.string.auto, R.string.normal, R.string.pop, 
		R.string.rock, R.string.jazz, R.string.dance, 
		R.string.classic, R.string.live, R.string.custom
	};
	
	/**
	 * No range check is done here; setDisplayByValue indexes mCheckBoxes with whatever index was
	 * stored.
	 */
	private void getCheckedValue() {
		mCheckedValue = MusicValueSaveController.getEqualizer(this);
	}
	
	
	/**
	 * Called after every selection, so each change is written to storage right away; the dialog's
	 * OK path calls it again after saving the curve.
	 */
	private void setDisplayByValue() {
		for(int i=0;i<mCheckBoxes.size();i++) {
			mCheckBoxes.get(i).setChecked(false);
		}
		
		mCheckBoxes.get(mCheckedValue).setChecked(true);
		
		MusicValueSaveController.setEqualizer(mCheckedValue);
		MusicValueSaveController.saveSettingValue(this);
	}
	
	/**
	 * Both lists are filled in the same order, so index i in each, and in mappingMenuArray, refers
	 * to the same row.
	 */
	private void equalizerLayoutInit() {
		mMenuLayouts = new ArrayList<LinearLayout>();
		mCheckBoxes = new ArrayList<CheckBox>();
		
		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_0_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_0_CheckBox));
		
		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_1_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_1_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_2_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_2_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_3_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_3_CheckBox));
		
		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_4_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_4_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_5_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_5_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_6_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_6_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_7_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_7_CheckBox));

		mMenuLayouts.add((LinearLayout) this.findViewById(R.id.Equalizer_8_Layout));
		mCheckBoxes.add((CheckBox) this.findViewById(R.id.Equalizer_8_CheckBox));
	}

	
	private void equalizerEventInit() {
		int i;
		
		// The loop stops one short, so afterwards i equals the last index, 8, which the next line
		// uses.
		for( i=0;i<mMenuLayouts.size()-1;i++) {
			mMenuLayouts.get(i).setOnClickListener(new SettingsMenuOnClickListener(i));
		}
		
		// the last entry is the custom equalizer
		mMenuLayouts.get(i).setOnClickListener(new SettingsCustomEqOnClickListener(i));
	}

	/**
	 * Handles the eight preset rows; the index given at construction is the row it selects.
	 */
	private class SettingsMenuOnClickListener implements  View.OnClickListener{
		private int mClickedNumber;
		
		public	SettingsMenuOnClickListener(int _number) {
			mClickedNumber = _number;
		}

		public void onClick(View v) {
			try {
				// While slot 2 of the shared mode array holds this value, every change is refused
				// with a toast.
				if(R2vsUtil.r2vs_mode_array[2] == 2097152) {
					if( mSettingEqToast == null ) {
						mSettingEqToast = Toast.makeText(mContext, R.string.cannot_change_sound_effect_when_srs_activated, Toast.LENGTH_SHORT);
					} else {
						mSettingEqToast.setText(R.string.cannot_change_sound_effect_when_srs_activated);
					}					
					mSettingEqToast.show();
				} else {
					// Tapping the row that is already selected does nothing, so no service call is
					// repeated.
					if(mCheckedValue != mClickedNumber) {
						mCheckBoxes.get(mCheckedValue).setChecked(false);
						
						mCheckedValue = mClickedNumber;
						
						setDisplayByValue();
						
						ICorePlayerService p = MusicPlayerUtil.sService;
						
						if(p != null) {
							int r2vs;
							
							// For example row 2 yields 256, which goes straight to the service,
							// while row 0 yields 0 and triggers the genre lookup below.
							r2vs = mappingMenuArray[mCheckedValue];
							
							if(r2vs == 0) {
								String strGenre = null;
								int iAudioID = p.getAudioId();
								// The default of 1 is kept when the track id is negative, the
								// query returns no row, the genre is null, or the query throws.
								int pGenreNum = 1;
								
								if (iAudioID < 0) {
									Log.e(TAG, "SettingsMenuOnClickListener : R2vsUtil.R2VS_MODE_AUTO , iAudioID < 0");
								} else { 
									// Looks up the playing track by id in the external audio
									// table, asking only for its genre column.
									Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) iAudioID);
									String[] items = new String [] {"genre_name"};
									try {
										Cursor c = getContentResolver().query(uri, items, null, null, null);
										
										if(c != null && c.getCount() > 0) {
											c.moveToFirst();
											strGenre = c.getString(0);

										}
										// The cursor is closed here only on the path without an
										// exception.
										if (c != null)
											c.close(); //cursor close
									} catch(SQLiteFullException e)  {
										Log.e(TAG,"SQLiteFullException SettingsMenuOnClickListener"+e.toString());
										// When storage is full or failing the user is notified and
										// the whole package is force-stopped.
										MusicUtils.makeNotiMessageForClosingAPK(mContext);
										MusicUtils.forceStopPackage(mContext);
									} catch(SQLiteDiskIOException e)  {
										Log.e(TAG,"SQLiteDiskIOException SettingsMenuOnClickListener"+e.toString());
										MusicUtils.makeNotiMessageForClosingAPK(mContext);
										MusicUtils.forceStopPackage(mContext);
									}
									if(strGenre != null) {
										pGenreNum = R2vsUtil.getEqDefined(strGenre);
									} 
								}
								// The genre number goes into a shared field before setR2VSMode is
								// called below.
								R2vsUtil.autoeq_genre = pGenreNum;
							}
							
							// setR2VSMode takes no argument, so the new mode must be written into
							// the shared array before the call.
							R2vsUtil.r2vs_mode_array[0] = r2vs;
							p.setR2VSMode();
						}
					}
				}
			} catch (RemoteException e) {
				// By this point mCheckedValue has already been changed and saved, so the new
				// checkmark stays even if the service call failed.
				Log.e(TAG, "SettingsMenuOnClickListener:RemoteException occured 34:"+e.toString());
			}
		}
	}
	

	/**
	 * Returns a new Handler on each call, bound to the looper of the calling thread.
	 */
	public Handler getHandler() {
		return new Handler();
	}	

	
	/**
	 * Eight band gains from -6 to +6, edited live by the seek bars; the dialog reads its initial
	 * positions here and OK saves from here.
	 */
	private int[] customEqArray = new int[8];
	/**
	 * Records whether a hide runnable is queued, so the next progress change removes it before
	 * posting again.
	 */
	private boolean mIsBubbleRunable;
	/**
	 * Stored form of the curve: gains joined by '|', such as "3|-2|0|0|0|0|0|0|".
	 */
	private String customEqString;

	private class SettingsCustomEqOnClickListener implements  View.OnClickListener{
		private int mClickedNumber;
		
		public	SettingsCustomEqOnClickListener(int number) {
			mClickedNumber = number;
		}

		public void onClick(View v) {			
			if(R2vsUtil.r2vs_mode_array[2] == 2097152) {
				if( mSettingEqToast == null ) {
					mSettingEqToast = Toast.makeText(mContext, R.string.cannot_change_sound_effect_when_srs_activated, Toast.LENGTH_SHORT);
				} else {
					mSettingEqToast.setText(R.string.cannot_change_sound_effect_when_srs_activated);
				}
				mSettingEqToast.show();
			} else {
				
				// A second dialog is never opened while one is showing.
				if (customDialog==null  || (customDialog!=null && !customDialog.isShowing())) {
					// The previous row is saved before switching so the cancel paths can restore
					// it.
					mBeforeCheckedValue = mCheckedValue;
					mCheckedValue = mClickedNumber;
					customEqString = MusicValueSaveController.getCustomEqualizer(mContext);
					// Up to eight tokens are parsed and missing ones become 0: "3|-2" gives 3, -2,
					// 0, 0, 0, 0, 0, 0. A non-numeric token makes Integer.parseInt throw, and
					// nothing here catches it.
					StringTokenizer strToken = new StringTokenizer(customEqString,"|");
					for(int i=0;i<8;i++) {
						if(strToken.hasMoreElements()) {
							String token = strToken.nextElement().toString();
							customEqArray[i] = Integer.parseInt(token);
						} else {
							customEqArray[i] = 0;
						}
					}
					
					// The snapshot is taken before any seek bar can change customEqArray.
					System.arraycopy(customEqArray, 0, beforeCustomEqArray, 0, customEqArray.length);
					
					ICorePlayerService p = MusicPlayerUtil.sService;
					
					if(p != null) {
						try {
							int r2vs;
							
							// The custom mode from mappingMenuArray[8] is applied as the dialog
							// opens, before OK is pressed; the cancel paths switch back if needed.
							r2vs = mappingMenuArray[mCheckedValue];
							R2vsUtil.r2vs_mode_array[0] = r2vs;
							p.setR2VSMode();
						} catch (RemoteException e) {
							Log.e(TAG, "SettingsCustomEqOnClickListener() RemoteException:"+e.toString());
						}
					}
				
					// Built after customEqArray is filled, because createDialog reads it to place
					// the seek bars.
					customDialog = createDialog(1);
					customDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					customDialog.show();
				}
			}			
		}		
	}
	
	AlertDialog customDialog = null;

	/**
	 * Only id 1 builds a dialog; any other id returns null, and every caller here passes 1.
	 */
	protected AlertDialog createDialog(int id) {
		AlertDialog dialog;
		
		switch(id) {
			case 1 :
				AlertDialog.Builder buider = new AlertDialog.Builder(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				View equalizerView = inflater.inflate(R.layout.music_setting_equalizer_custom_body, null);

				final TwSeekBar[] customSeekBar = { 
					(TwSeekBar) equalizerView.findViewById(R.id.seek1), 
					(TwSeekBar) equalizerView.findViewById(R.id.seek2),
					(TwSeekBar) equalizerView.findViewById(R.id.seek3), 
					(TwSeekBar) equalizerView.findViewById(R.id.seek4),
					(TwSeekBar) equalizerView.findViewById(R.id.seek5), 
					(TwSeekBar) equalizerView.findViewById(R.id.seek6), 
					(TwSeekBar) equalizerView.findViewById(R.id.seek7), 
					(TwSeekBar) equalizerView.findViewById(R.id.seek8)
				};
				
				// seek bar progress 0..12 maps to gain -6..+6
				for (int i = 0; i < 8; i++)
					customSeekBar[i].setProgress(customEqArray[i] + 6);

				// Each listener keeps its band index, so a move on bar k writes customEqArray[k].
				customSeekBar[0].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(0));
				customSeekBar[1].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(1));
				customSeekBar[2].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(2));
				customSeekBar[3].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(3));
				customSeekBar[4].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(4));
				customSeekBar[5].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(5));
				customSeekBar[6].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(6));
				customSeekBar[7].setOnTwSeekBarChangeListener(new CustomEqualizerSeekBarChangeListener(7));

				// One bubble is shared by all eight listeners and replaced each time the dialog is
				// built.
				mBubble = ((TwSeekBarBubble) equalizerView.findViewById(R.id.seekbubble));
				mBubble.setBubbleBackgroundDrawable(R.drawable.music_play_set_eq_num_bg);
				// The font size is half the background's height plus 2: a 40-pixel drawable gives
				// 22.
				mBubble.setBubbleFontSize(getResources().getDrawable(R.drawable.music_play_set_eq_num_bg).getIntrinsicHeight()/2+2);
				mBubble.setBubbleAlign(4);

				buider.setView(equalizerView);
				buider.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						// Each gain is followed by '|', so 2, 0, -1, 0, 0, 0, 0, 0 becomes
						// "2|0|-1|0|0|0|0|0|".
						customEqString = "";
						for(int i=0;i<8;i++) {
							customEqString = String.format("%s%d|", customEqString, customEqArray[i]);
						}
						
						MusicValueSaveController.setCustomEqualizer(customEqString);
						MusicValueSaveController.saveSettingValue(mContext);
						
						// Persists mCheckedValue, now the custom index, and redraws the checks.
						// customDialog stays set but not showing, which the guards treat like
						// null.
						setDisplayByValue();
					}
				});
				
				buider.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							ICorePlayerService p = MusicPlayerUtil.sService;
							
							if(p != null) {
								
								// If the custom row was already selected, only the curve is
								// reverted and resent; otherwise the earlier preset index and mode
								// are restored and saved.
								if(mBeforeCheckedValue == CUSTOM_MENU_INDEX) {
									System.arraycopy(beforeCustomEqArray, 0, customEqArray, 0, beforeCustomEqArray.length);
									
									int r2vs = R2vsUtil.getR2vsSum();
									
									p.setR2VSUserEQ(r2vs, customEqArray);
								} else {
									mCheckedValue = mBeforeCheckedValue;

									R2vsUtil.r2vs_mode_array[0] = mappingMenuArray[mBeforeCheckedValue];
									p.setR2VSMode();
									setDisplayByValue();
								}
							}
						} catch (RemoteException e) {
							Log.e(TAG, "setNegativeButton() RemoteException:"+e.toString());
						}
						
						// The reference is cleared so later guards see no open dialog.
						if (customDialog!=null) customDialog.dismiss();
						customDialog = null;
					}
				});
				
				// Runs when the dialog is dismissed with the back key and repeats the Cancel
				// button's restore steps.
				buider.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					public void onCancel(DialogInterface dialog) {
						try {
							ICorePlayerService p = MusicPlayerUtil.sService;
							
							if(p != null) {
								
								if(mBeforeCheckedValue == CUSTOM_MENU_INDEX) {
									System.arraycopy(beforeCustomEqArray, 0, customEqArray, 0, beforeCustomEqArray.length);
									
									int r2vs = R2vsUtil.getR2vsSum();
									
									p.setR2VSUserEQ(r2vs, customEqArray);
								} else {
									mCheckedValue = mBeforeCheckedValue;

									R2vsUtil.r2vs_mode_array[0] = mappingMenuArray[mBeforeCheckedValue];
									p.setR2VSMode();
									setDisplayByValue();
								}
							}
						} catch (RemoteException e) {
							Log.e(TAG, "setNegativeButton() RemoteException:"+e.toString());
						}
						
						if (customDialog!=null) customDialog.dismiss();
						customDialog = null;
						
					}
				});
				
				dialog = buider.create();
				break;
			default :
				dialog = null;
				break;		
		}

		return dialog;
	}

	private TwSeekBarBubble mBubble;
	
	/**
	 * One listener per band; each drag updates its gain, moves the value bubble, and sends the
	 * whole curve to the service.
	 */
	private class CustomEqualizerSeekBarChangeListener implements TwSeekBar.OnTwSeekBarChangeListener {
		private int mCustomEqNum;
		
		public CustomEqualizerSeekBarChangeListener(int num) {
			mCustomEqNum = num;
		}

		public void onProgressChanged(TwSeekBar seekBar, int progress,boolean fromTouch) {
			// Progress 0 to 12 becomes a gain of -6 to +6: progress 9 stores +3.
			customEqArray[mCustomEqNum] = progress-6;	
			mBubble.setBubbleText(Integer.toString(progress-6));
			
			int bubbleX = seekBar.getThumbCenterPosX(); 
			int bubbleY = seekBar.getThumbCenterPosY();
			
			// The bubble sits left of the thumb centre by half the thumb's width, and is raised by
			// half the thumb's height, less 10 pixels in ROTATION_0.
			bubbleX = bubbleX - (seekBar.getThumbWidth()/2);
			if( ((MusicSettingsEqualizer.this.getWindow().getWindowManager().getDefaultDisplay()).getOrientation())==Surface.ROTATION_0 ) {
				bubbleY = bubbleY - (seekBar.getThumbHeight()/2 - 10);
			} else {
				bubbleY = bubbleY - (seekBar.getThumbHeight()/2);
			}
			// A failure to position the bubble is only logged and the update goes on.
			synchronized (mBubble) {
				try {
					mBubble.setBubblePosition(seekBar, bubbleX, bubbleY);
				} catch(Exception e) {
					Log.i("MusicSettingsEqualizer", "This is a expected exception and should not be thrown to the end User");
				}
			}
			
			mBubble.showBubble();	
			mBubble.invalidate();
			
			// A pending hide is removed so the bubble stays visible while the bar keeps moving.
			if(mIsBubbleRunable) {
				mBubble.removeCallbacks(mHideBubble);
			}

			// postDelayed returns true when the runnable is queued, and the bubble hides 1000 ms
			// after the last change.
			mIsBubbleRunable = mBubble.postDelayed(mHideBubble, 1000);
			
			try {
				ICorePlayerService p = MusicPlayerUtil.sService;
				
				if(p != null) {
					int r2vs = R2vsUtil.getR2vsSum();

					// All eight gains are sent on every change, so the service applies edits
					// before OK; the cancel paths send the snapshot back.
					p.setR2VSUserEQ(r2vs, customEqArray);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "CustomEqualizerSeekBarChangeListener:onProgressChanged()"+e.toString());
			}
		}

		public void onStartTrackingTouch(TwSeekBar seekBar) {
			int bubbleX = seekBar.getThumbCenterPosX(); 
			int bubbleY = seekBar.getThumbCenterPosY();
			int progress = seekBar.getProgress();
			
			bubbleX = bubbleX - (seekBar.getThumbWidth()/2);
			if( ((MusicSettingsEqualizer.this.getWindow().getWindowManager().getDefaultDisplay()).getOrientation())==Surface.ROTATION_0 ) {
				bubbleY = bubbleY - (seekBar.getThumbHeight()/2 - 10);
			} else {
				bubbleY = bubbleY - (seekBar.getThumbHeight()/2);
			}
			
			// The bubble shows the current gain as soon as a touch starts, before any movement.
			mBubble.setBubbleText(Integer.toString(progress-6));
			mBubble.setBubblePosition(seekBar, bubbleX, bubbleY);
			mBubble.showBubble();	
			mBubble.invalidate();
		}

		public void onStopTrackingTouch(TwSeekBar seekBar) {
			mBubble.hideBubble();
			mBubble.invalidate();
		}

		/**
		 * Each band listener owns its own hide runnable instance.
		 */
		private Runnable mHideBubble = new Runnable() {
			public void run() {
				mBubble.hideBubble();
				mBubble.invalidate();
			}
		};
	}
	
	/**
	 * Connection is a no-op because the listeners read MusicPlayerUtil.sService directly; losing
	 * the service closes the screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
		}

		public void onServiceDisconnected(ComponentName classname) {
			finish();
		}
	};
	
	/**
	 * A mount, unmount or eject of storage closes the screen.
	 */
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				finish();
				Log.e(TAG, "MEDIA_MOUNTED");
			} else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
				finish();
			}
		}
	};
	
	/**
	 * Acts only on ACTION_BATTERY_CHANGED and starts a BatteryChecker task, with this activity as
	 * its listener, unless a popup is showing or the app is finishing.
	 */
	private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				  
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {	
				if( !BatteryChecker.mShowPopup && !BatteryChecker.mFinishApp)
				{
					mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
					mBatteryChecker.execute(MusicSettingsEqualizer.this);
				}	
			}
		}
	};
	
	/**
	 * Any broadcast of this action closes the screen.
	 */
	private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
		public void onReceive(Context mContext, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.android.music.kill.garbageActivity")){
				finish();
			}
		}
	};	
}
