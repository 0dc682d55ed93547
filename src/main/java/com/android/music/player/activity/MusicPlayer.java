/*
 * Drives the now-playing screen for a track held by the bound player service, turning touches on
 * its art, seek bar, volume bubble and buttons into service calls. processIntent reads a launch
 * into an audio id and MpListFilter; once mConnection delivers the service, onServicePrepared and
 * doPrepare tell it what to load. The main-thread mHandler runs self-reposting messages for the
 * progress tick, held-button skips and 19 equalizer bars, while AlbumArtHandler decodes artwork on
 * a Worker thread and posts it back. Service broadcasts arrive through receivers, and mPause, set
 * between onPause and onResume, limits queueUpdate to PLAY_SEARCH.
 */
package com.android.music.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioDeviceInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.drm.mobile2.Drm2Options;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.manager.MusicDrmManager;
import com.android.music.common.richinfo.RichInformationMainActivity;
import com.android.music.common.settings.MusicSettings;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.DrmPopupData;
import com.android.music.common.util.DrmServicePopup;
import com.android.music.common.util.IconTextButton;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.LogUtil;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.common.util.R2vsUtil;
import com.android.music.common.util.UriUtil;
import com.android.music.list.activity.MpListActivity;
import com.android.music.player.data.MusicAlbumInfo;
import com.android.music.player.listener.MusicPlayerBaseOnKeyListener;
import com.android.music.player.listener.MusicPlayerBaseOnTouchListener;
import com.android.music.player.service.CorePlayerService;
import com.android.music.player.service.ICorePlayerService;
import com.android.music.player.widget.MusicPlayerWindow;
import com.sec.android.touchwiz.widget.TwSeekBar;
import com.sec.android.touchwiz.widget.TwSeekBarBubble;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class MusicPlayer extends Activity implements OnLowBatteryListener, MusicPlayerWindow.OnMusicPlayerViewChangeListener {
	protected final String TAG = MusicPlayer.class.getSimpleName();	

	/**
	 * Null until mConnection hands over the service, and set back to null when it disconnects.
	 * Most callers test it first, and RemoteExceptions from its calls are caught and logged so the
	 * screen stays up.
	 */
	protected ICorePlayerService                                                 mCorePlayer = null;
	protected AlbumArtHandler                                                 mAlbumArtHandler;
	protected MusicDrmManager                                                 drmManager;
	
	// Service data
	protected String                                                             intentAction;
	/**
	 * Data URI string of the launching intent. When it is null the activity plays from the
	 * library; playSearch hands a non-null value to the service once and then clears it.
	 */
	protected String                                                             intentStreamMedia;
	protected int                                                                          intentPlayListType;
	protected String                                                             intentPlayListName;
	protected String                                                             intentStreamMimeType;
	/**
	 * Passed to openCurrent by doPrepare when the intent gave no list position.
	 */
	protected boolean                                                            intentIsFromList = false;
	
	// music data
	protected MusicDB                                                                  mMusicDB;

	// Image data
	protected ImageView                                                       mViewAlbumImage = null;
	/**
	 * Second art view that holds the outgoing artwork during a fling, so the two images can slide
	 * past each other.
	 */
	protected ImageView                                                                mViewAlbumImageTemp = null;
	/**
	 * Artwork currently shown; a fling replaces it with the image it slides in, changeView(int)
	 * puts it back on the rebuilt view, and onDestroy recycles it.
	 */
	private Bitmap                                                                           mBitmap;
	/**
	 * Decoded once on demand by getDefaultArtwork and handed out whenever an album has no readable
	 * art.
	 */
	private Bitmap                                                             mDefaultBitmap; 

	// progressbar data
	protected SeekBar                                                                  mProgressBar;
	protected TextView                                                                 mPlayedTimeView;
	protected TextView                                                                         mDurationView;
	protected ViewGroup                                                    mViewProgressBar;

	// Volume data
	protected TwSeekBar                                                                        mVolumeSeekBar;
	protected TwSeekBarBubble                                                          mVolumeBubble;

	// button data
	protected ImageView                                                      mButtonPlay;
	protected ImageView                                                       mButtonRew;
	protected ImageView                                                       mButtonFF;
	protected ImageView                                                                 mButtonShuffle;
	protected ImageView                                                                mButtonSrs;
	protected ImageView                                                             mButtonRepeat;
	protected ImageView                                                             mButtonVolume;
	protected IconTextButton                                                   mButtonIconList;
	protected boolean                                                                          isFirstTime = true;
	/**
	 * True while the progress panel is visible; showAdditionalPanel and hideAdditionalPanel keep
	 * it in step with the view.
	 */
	protected boolean                                                         isShownAdditionalBar = false;
	/**
	 * Result of the last postDelayed of mHideBubble, so showBubble knows there may be a pending
	 * hide to cancel before posting a new one.
	 */
	protected boolean                                                          mIsVolumeBubbleRunable;
	private boolean                                                           isShownVolumeBar = false;
	/**
	 * Track length in milliseconds, used to turn bar percentages into positions and back; it is 0
	 * until the service or the album row reports a length.
	 */
	protected long                                                             mMediaDuration = 0; 
	/**
	 * Chooses elapsed time (true) or remaining time (false) in mPlayedTimeView.
	 */
	protected boolean                                                            showTimeElapsed = true;

	// player info in layout
	protected View   mTitleInfoButton;
	protected TextView  mTvTitle;
	protected TextView        mTvArtist;
	protected TextView        mTvAlbum;

	// MediaInfo data
	protected MusicAlbumInfo                                                   mediaAlbumInfo = null;
	/**
	 * Filter built from the launching intent's list extras; processIntent resets it to null before
	 * reading each intent.
	 */
	protected MpListFilter                                                             mMpListFilter = null;
	/**
	 * Audio id whose details are on screen; updateDefaultMediaInfo compares the service's id with
	 * it to skip reloading the same track.
	 */
	protected int                                                                              mCurrentAudioId = 0;
	/**
	 * Id resolved from the intent before the service has switched tracks. updateDefaultMediaInfo
	 * prefers it over the service id once and then resets it to 0.
	 */
	protected int                                                                              mNewAudioId = 0;
	/**
	 * Position within the list given by the intent, or -1 when the intent named none; doPrepare
	 * hands it to the service only when it is not -1.
	 */
	protected int                                                                          mIterator_Id = -1;

	// Popup Dialog data
	protected boolean                                                mIsLiveStreamMode = false;
	protected AlertDialog.Builder	mTwOptionPopupDialog;

	// layout data
	protected LinearLayout                                                                  mMusicPlayerView;
	protected MusicPlayerWindow                                                 mMusicPlayerWindow;

	// activity data
	final Handler	mHandler;
	/**
	 * Receives the delayed play command a fling schedules, so the artwork slide can finish before
	 * the service changes tracks.
	 */
	private Handler	mFlingHandler;
	
	
	/**
	 * Rebuilt on each title tap; mGoogleSearchListener reads the row the user picked from it by
	 * index.
	 */
	protected ArrayList<GoogleSearchItem>	searchItemList;

	/**
	 * Activities that accept ACTION_SEND for the track's MIME type, queried each time Share is
	 * chosen; the dialog row index picks the target from this list.
	 */
	private List<ResolveInfo>                                     mShareList;

	// worker thread data
	protected Worker                                                         mAlbumArtWorker;
	/**
	 * 0 shows the album art at full opacity; any other value dims the art to 51 of 255 and
	 * animates the equalizer bars.
	 */
	protected int                                                                        mVisualizationType;

	// final data
	protected final int                                                  QUIT= 1;
	protected final int                                                  UPDATE_STATUS = 2;		
	protected final int                                                  UPDATE_PLAYER = 3;
	protected final int                                                  UPDATE_PLAYER_FORCE = 4;		
	protected final int                                                  PLAY_SEARCH = 5;
	protected final int                                                  GET_ALBUM_ART = 7;
	protected final int                                                  ALBUM_ART_DECODED = 8;
	protected final int                                                  ALBUM_ART_VISUALIZATION = 9;
	protected final int                                                  START_SKIP_FORWARD = 10;
	protected final int                                                  END_SKIP_FORWARD = 11;
	protected final int                                                  START_SKIP_BACKWARD = 12;
	protected final int                                                  END_SKIP_BACKWARD = 13;
	protected final int                                                  SET_PLAYED_TIME = 22; 
	protected final int                                                  HIDE_VOLUME_BAR = 31;
	protected final int                                                  HIDE_ADDITIONAL_BAR = 32;
	protected final int                                             SHOW_LYRIC_PANEL = 40;
	/**
	 * Dialog ids for showDialog and onCreateDialog; only SETAS_OPTION_POPUP_DIALOG is built by
	 * onCreateDialog.
	 */
	protected final int                                                  SETAS_OPTION_POPUP_DIALOG = 0;
	protected final int                                                  SETAS_OPTION_POPUP_DIALOG_WITH_MYFAVES = 1;
	protected final int                                                  PROCESSING_POPUP_DIALOG = 10;
	/**
	 * An FF or REW press shorter than this many milliseconds changes track on release; a longer
	 * hold lets the START_SKIP messages seek every LONG_PRESS_TIME milliseconds instead.
	 */
	protected final long                                                     LONG_PRESS_TIME = 300;
	protected final long                                                     STARTUP_DELAY = 100;

	protected final long                                MESSAGE_DELAY = 500;

	/**
	 * True from onPause until onResume or onNewIntent; while set, queueUpdate posts nothing except
	 * PLAY_SEARCH.
	 */
	protected boolean                                                mPause;
	protected ArrayList<String>                                                   mOptionItems = new ArrayList<String>();

	// flag
	protected boolean                                                bFilterOrder = false;
	/**
	 * Index into CorePlayerService.SKIP_TIME for the next held-button skip; each repeat increases
	 * it, it is capped at 4 before use, and releasing the button resets it to 0.
	 */
	protected int                                                      skipCount = 0;

	/**
	 * Mark an FF or REW touch in progress, so a later up, slide-off or ENTER release ends it
	 * exactly once.
	 */
	private boolean                                           bPressedFF = false;
	private boolean                                             bPressedREW = false;
	/**
	 * Milliseconds since the current FF or REW touch went down, updated on every touch event and
	 * read when the press ends.
	 */
	private long                                                                   pressdTime = 0;
	/**
	 * Set while DPAD left or right is held on the progress bar, so onKeyUp can end the skip even
	 * when the key is released elsewhere.
	 */
	private boolean                                           bLeftRewPressed = false;	
	private boolean                                           bRightFFPressed = false;	

	
	private BroadcastReceiver                                         mVolumeChangeReceiver;
	private BroadcastReceiver                                             mActivityUpdateReceiver;

	/**
	 * Becomes true when the first decoded artwork reaches mHandler.
	 */
	protected boolean                    mMusicPlayerInitDone = false;
	
	protected AudioManager                      mAudioManager =null;
	

	private final BroadcastReceiver mMediaReceiver;

	/**
	 * Album id whose bitmap is in priorBitmap; -1 means none yet. getArtwork and AlbumArtHandler
	 * write both, from the worker thread and, during a fling, from the main thread.
	 */
	private int                                                                          mAlbumId;
	private Bitmap                                                            priorBitmap;
	/**
	 * True when the intent came from a list without a data URI, so onServicePrepared prepares that
	 * list instead of keeping the service's current track.
	 */
	protected boolean                                                              bCalledByList = false;
	/**
	 * Guard that stops changeView() and changeView(int) from running while one of them is in
	 * progress.
	 */
	protected boolean    mViewChanging = false;
	private BatteryChecker                                            mBatteryChecker;

	private MusicPlayerUtil.ServiceToken		mToken;
	
	/**
	 * Single toast reused for several messages, so a new message replaces the text of the shown
	 * one instead of queuing another toast.
	 */
	Toast  musicPlayerToast;
	/**
	 * Menu item ids; the order the items appear in is given separately in onCreateOptionsMenu.
	 */
	protected final int                                                  MENU_ADD_TO_QUICK_LIST= 0;
	protected final int                                                  MENU_TRANSFER_TO_PHONE= 2;
	protected final int                                                  MENU_TRANSFER_TO_HEADSET = 3;
	protected final int                                                  MENU_SHARE_TRACK_VIA = 4;
	protected final int                                                  MENU_SET_AS = 5;
	protected final int                                                  MENU_ADD_TO_PLAYLIST = 6;
	protected final int                                                  MENU_GO_TO_QUICK_LIST = 7;
	protected final int                                                  MENU_SETTING = 9;
	protected final int                                                  MENU_DETAILS = 10;
	protected final int                                                  MENU_GO_TO_DISC_PLUS = 11;
	protected final int[]              PLAYLIST_TYPE = {10, 11, 12, 13, 14};
	
	/**
	 * Menu kept from onCreateOptionsMenu so the play-complete broadcast can close it.
	 */
	protected Menu              mMenu = null;
	protected Cursor                   mCursor;
	protected Cursor                   mSubCursor;
	protected Context                  mContext;
	
	protected ImageView                mCoverflowView;
	protected FrameLayout      mAnimationScreen;
	protected LinearLayout     mDetailView;
	protected ImageView        mDetailViewImage;
	protected ImageView        mDetailViewImageReflect;
			
	protected boolean                                                mAPIWarningDone = false;
	
	protected int                                            mIndexOfVisualization = 0;
	
	/**
	 * Both dialogs are created once and reused; later uses only swap the list adapter, and
	 * broadcasts or onStop dismiss them when the track changes or the screen leaves.
	 */
	AlertDialog googleSearchMessageBox = null;
	AlertDialog shareMusicMessageBox = null;


	/**
	 * True when the panel was opened by tapping the artwork; the skip-end messages and the hide
	 * broadcast then leave it up instead of hiding it after 3 seconds.
	 */
	protected boolean additionalPanelFromAlbumArt = false;

	/**
	 * What codes for mFlingHandler.
	 */
	private final int FLING_IMAGE_TO_LEFT = 0;
	private final int FLING_IMAGE_TO_RIGHT = 1;
	private final int FLING_IGNORE_DISABLE = 2;
	
	
	/**
	 * 17 bar images per strip; ALBUM_ART_VISUALIZATION picks a frame by taking each band value
	 * modulo 17, and frame 0 is the image used when nothing plays.
	 */
	protected int[] EQTopImage = {
			R.drawable.music_play_eq01_ani00,R.drawable.music_play_eq01_ani01,R.drawable.music_play_eq01_ani02,R.drawable.music_play_eq01_ani03,
			R.drawable.music_play_eq01_ani04,R.drawable.music_play_eq01_ani05,R.drawable.music_play_eq01_ani06,R.drawable.music_play_eq01_ani07,
			R.drawable.music_play_eq01_ani08,R.drawable.music_play_eq01_ani09,R.drawable.music_play_eq01_ani10,R.drawable.music_play_eq01_ani11,
			R.drawable.music_play_eq01_ani12,R.drawable.music_play_eq01_ani13,R.drawable.music_play_eq01_ani14,R.drawable.music_play_eq01_ani15,
			R.drawable.music_play_eq01_ani16
	};
	protected int[] EQBottomImage = {
			R.drawable.music_play_eq01_sh_ani00,R.drawable.music_play_eq01_sh_ani01,R.drawable.music_play_eq01_sh_ani02,R.drawable.music_play_eq01_sh_ani03,
			R.drawable.music_play_eq01_sh_ani04,R.drawable.music_play_eq01_sh_ani05,R.drawable.music_play_eq01_sh_ani06,R.drawable.music_play_eq01_sh_ani07,
			R.drawable.music_play_eq01_sh_ani08,R.drawable.music_play_eq01_sh_ani09,R.drawable.music_play_eq01_sh_ani10,R.drawable.music_play_eq01_sh_ani11,
			R.drawable.music_play_eq01_sh_ani12,R.drawable.music_play_eq01_sh_ani13,R.drawable.music_play_eq01_sh_ani14,R.drawable.music_play_eq01_sh_ani15,
			R.drawable.music_play_eq01_sh_ani16
	};
	/**
	 * 19 bar views, one per value in the array filled by getRealEQdata; the loops over 19 rely on
	 * these arrays having that length.
	 */
	protected int[] EQTopImageView = {
			R.id.ImageViewTopEQ0,R.id.ImageViewTopEQ1,R.id.ImageViewTopEQ2,R.id.ImageViewTopEQ3,R.id.ImageViewTopEQ4,R.id.ImageViewTopEQ5,R.id.ImageViewTopEQ6,
			R.id.ImageViewTopEQ7,R.id.ImageViewTopEQ8,R.id.ImageViewTopEQ9,R.id.ImageViewTopEQ10,R.id.ImageViewTopEQ11,R.id.ImageViewTopEQ12,R.id.ImageViewTopEQ13,
			R.id.ImageViewTopEQ14,R.id.ImageViewTopEQ15,R.id.ImageViewTopEQ16,R.id.ImageViewTopEQ17,R.id.ImageViewTopEQ18
	};
	protected int[] EQBottomImageView = {
			R.id.ImageViewBottomEQ0,R.id.ImageViewBottomEQ1,R.id.ImageViewBottomEQ2,R.id.ImageViewBottomEQ3,R.id.ImageViewBottomEQ4,R.id.ImageViewBottomEQ5,R.id.ImageViewBottomEQ6,
			R.id.ImageViewBottomEQ7,R.id.ImageViewBottomEQ8,R.id.ImageViewBottomEQ9,R.id.ImageViewBottomEQ10,R.id.ImageViewBottomEQ11,R.id.ImageViewBottomEQ12,R.id.ImageViewBottomEQ13,
			R.id.ImageViewBottomEQ14,R.id.ImageViewBottomEQ15,R.id.ImageViewBottomEQ16,R.id.ImageViewBottomEQ17,R.id.ImageViewBottomEQ18
	};
	

	/**
	 * Returning false leaves the selection unhandled, so onOptionsItemSelected also runs, but it
	 * has no case for MENU_SETTING.
	 */
	protected MenuItem.OnMenuItemClickListener menuSettingsOnClickListener = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(final MenuItem item) {
			final Intent intent = new Intent(mContext, MusicSettings.class);
			startActivity(intent);
			return false;
		}
	};

	/**
	 * Passes the current media, its duration and mLaunchMode to the details screen; if the service
	 * is missing or a call fails, the screen still opens with whatever extras were set before the
	 * failure.
	 */
	protected MenuItem.OnMenuItemClickListener menuDetailsOnClickListener = new MenuItem.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(final MenuItem item) {
			final Intent intent = new Intent(mContext, RichInformationMainActivity.class);
			try {
				if (mCorePlayer != null) {
					intent.putExtra("playing_uri", mCorePlayer.getCurrentMedia());
					intent.putExtra("media.duration", mCorePlayer.duration());
					intent.putExtra("media.launch.mode", mLaunchMode);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException occured 28 :" + e.toString());
			}
			startActivity(intent);
			overridePendingTransition(R.anim.y_axis_rotate_enter, R.anim.y_axis_rotate_exit);
			return false;
		}
	};
	
	/**
	 * Creates the receivers, handlers and listeners that onCreate, onResume and initializeControls
	 * register later; nothing is registered here. Several are final fields, so they must be
	 * assigned in the constructor.
	 */
	public MusicPlayer() {
		// Switches the volume icon to mute when the music stream volume reaches 0 and back
		// otherwise; missing extras read as 0, which is not STREAM_MUSIC, so such intents change
		// nothing.
		mVolumeChangeReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || !intent.getAction().equals(AudioManager.VOLUME_CHANGED_ACTION))
					return;

				if (intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, 0) == AudioManager.STREAM_MUSIC) {
					if (intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, 0) <= 0) {
						mButtonVolume.setImageResource(R.drawable.music_play_mute_button);
					} else {
						mButtonVolume.setImageResource(R.drawable.music_play_volume_button);
					}
				}
			}
		};

		// Handles the player service's broadcasts; before the service is bound or after the
		// activity has started exiting, every action is ignored.
		mActivityUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (mCorePlayer == null || isActivityExit) {

					return;
				}
				Log.e("MusicPlayer","onReceive :"+action);
				// A new track: reload its details and allow a short FF or REW press to change
				// track again.
				if (action.equals("com.android.music.metachanged")) {
					updateFullMediaInfo();
					bFilterOrder = false;
					
				} else if (action.equals("musicPlayer.service.startUpdateStatus")) {
					// A new track has started playing: close dialogs that refer to the previous
					// one, then restart the status tick and, if enabled, a single equalizer loop,
					// and show the panel for 3 seconds.
					if (googleSearchMessageBox != null && googleSearchMessageBox.isShowing()) {
						googleSearchMessageBox.dismiss();
					}
					try {
						// dismissDialog throws IllegalArgumentException when that dialog was never
						// shown, which is the usual case here.
						dismissDialog(SETAS_OPTION_POPUP_DIALOG);
					} catch (IllegalArgumentException e) {}
					if (shareMusicMessageBox != null && shareMusicMessageBox.isShowing()) {
						shareMusicMessageBox.dismiss();
					}
					doSetListButton();
					mDurationView.setText(MusicUtils.getTimeString(mMediaDuration, true));
					if (mVisualizationType != 0 && !mHandler.hasMessages(ALBUM_ART_VISUALIZATION))
						queueUpdate(ALBUM_ART_VISUALIZATION, 0);
					queueUpdate(UPDATE_STATUS, 0);
					if (!isShownAdditionalBar) {
						showAdditionalPanel(false, false);
						mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
					}
				} else if(action.equals("musicPlayer.service.stopPlay")) {
					// Playback stopped: end any held skip, show the play button and a zero
					// position, then have the service reopen the current track without playing.
					mHandler.sendEmptyMessage(END_SKIP_BACKWARD);
					mHandler.sendEmptyMessage(END_SKIP_FORWARD);			
					doPause();
					mProgressBar.setProgress(0);
					mPlayedTimeView.setText(MusicUtils.getTimeString(0, showTimeElapsed));

					if (mCorePlayer != null) {
						try {
							mCorePlayer.openCurrent(false);
						} catch (RemoteException e) {
							Log.e(TAG, "STOP_PLAY, RemoteException");
						}
					}
				} else if(action.equals("com.android.music.playstatechanged")) {
					try {
						boolean bPlay = mCorePlayer.isPlaying();
						changePlayButton(bPlay, false);
						if(bPlay == false && MusicValueSaveController.getVisualization(mContext)!=0){
							for(int i=0;i<19;i++){
								ImageView tempEQImageView = ((ImageView)findViewById(EQTopImageView[i]));
								tempEQImageView.setImageResource(EQTopImage[0]);
								tempEQImageView.setVisibility(View.VISIBLE);															
								tempEQImageView.invalidate();
								
								tempEQImageView = ((ImageView)findViewById(EQBottomImageView[i]));
								tempEQImageView.setImageResource(EQBottomImage[0]);
								tempEQImageView.setVisibility(View.VISIBLE);															
								tempEQImageView.invalidate();
							}
						}
					} catch (RemoteException e) { 
						LogUtil.printVersion(MusicPlayer.this);
						Log.e(TAG,"RemoteException occured 4 :" + e.toString());
					}

				} else if(action.equals("musicPlayer.service.updatePlayComplete")) {
					// The track ended: pin the bar at 100 percent and the time at the full
					// duration, and close the options menu if it is open.
					mProgressBar.setProgress(100);
					mPlayedTimeView.setText(MusicUtils.getTimeString(mMediaDuration, showTimeElapsed));
					mProgressBar.requestLayout();
					mPlayedTimeView.requestLayout();
					if (mMenu != null) {
						mMenu.close();
					}

				} else if(action.equals("musicPlayer.service.HEADSET_PLUG_CHANGE") || action.equals("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE")) {
					// Headset or Bluetooth output changed, which decides the sound-effect button
					// image, so the player info is refreshed.
					updatePlayerInfo();
				} else if(action.equals("musicPlayer.service.updateSeekPlayedTime")) {
					// After a seek by the service, re-allow short FF or REW presses and show the
					// new position.
					bFilterOrder = false;
					updatePlayStatus();
				}
			}
		};

		// Runs on the main thread. UPDATE_STATUS, START_SKIP_* and ALBUM_ART_VISUALIZATION repost
		// themselves, forming loops that the matching end message, changePlayButton(false),
		// onPause or a stop in playback breaks.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != UPDATE_STATUS)
					Log.d(TAG,"mHandler(msg.what= "+msg.what+")");
				switch (msg.what) {
					case QUIT:
						finishMusicPlayer();
						break;
					// Progress tick: refresh, then queue the next in 100 ms; queueUpdate drops any
					// pending tick first, so only one loop runs.
					case UPDATE_STATUS: {
						updatePlayStatus();
						queueUpdate(UPDATE_STATUS, 100);
						break;
					}
					case UPDATE_PLAYER: {
						updatePlayerInfo();
						queueUpdate(UPDATE_STATUS, 0);
						break;
					}
					case UPDATE_PLAYER_FORCE: {
						updatePlayerInfo(true);
						queueUpdate(UPDATE_STATUS, 0);
						break;
					}
					// Waits for the service in steps of 100 ms; queueUpdate posts PLAY_SEARCH even
					// while paused, so the search still starts.
					case PLAY_SEARCH:
						if (mCorePlayer != null)
							playSearch();
						else
							queueUpdate(PLAY_SEARCH, 100);
						break;
					// Bitmap decoded by AlbumArtHandler; it is shown only while the player layout
					// is visible, and a null result hides the art view.
					case ALBUM_ART_DECODED:
						mBitmap = (Bitmap)msg.obj;
						if (mBitmap != null) {
							mViewAlbumImage.setImageBitmap(mBitmap);
							if (mMusicPlayerView != null && mMusicPlayerView.getVisibility() == View.VISIBLE) {
								mViewAlbumImage.setVisibility(View.VISIBLE);
							} else {
								mViewAlbumImage.setVisibility(View.INVISIBLE);
							}
						} else {
							mViewAlbumImage.setVisibility(View.INVISIBLE);
						}
						mMusicPlayerInitDone = true;
						break;
					// With a bitmap, show it dimmed at alpha 51 of 255. Then read the band levels,
					// which stay 0 when not playing so every bar shows frame 0, and repeat every
					// 200 ms while playing.
					case ALBUM_ART_VISUALIZATION:						
						if (msg.obj != null) {
							mBitmap = (Bitmap)msg.obj;
							mViewAlbumImage.setImageBitmap(mBitmap);
							mViewAlbumImage.setTag("ImageSet");
							mViewAlbumImage.setAlpha(51);
							mViewAlbumImage.setVisibility(View.VISIBLE);
							mViewAlbumImage.invalidate();
						}
						if(mCorePlayer == null) break;
						int[] EQValue = new int[19];
						try {
							if(mCorePlayer.isPlaying())
								mCorePlayer.getRealEQdata(EQValue);
							
							for(int i=0;i<19;i++){															
								ImageView tempEQImageView = ((ImageView)findViewById(EQTopImageView[i]));
								// The modulo keeps the frame index within the 17 images, so a
								// level of 20 shows frame 3.
								tempEQImageView.setImageResource(EQTopImage[EQValue[i] % 17]);
								tempEQImageView.setVisibility(View.VISIBLE);															
								tempEQImageView.invalidate();
								
								tempEQImageView = ((ImageView)findViewById(EQBottomImageView[i]));
								tempEQImageView.setImageResource(EQBottomImage[EQValue[i] % 17]);
								tempEQImageView.setVisibility(View.VISIBLE);															
								tempEQImageView.invalidate();
							}
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}							
						
						try {
							if(mCorePlayer != null && mCorePlayer.isPlaying()){
								// The hasMessages check keeps a single visualization loop even
								// when another path already queued one.
								if(mHandler != null && !mHandler.hasMessages(ALBUM_ART_VISUALIZATION)){
									queueUpdate(ALBUM_ART_VISUALIZATION, 200);
								}								
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}							
						
						break;
					// Queue the next step before skipping, so a held button seeks again every
					// LONG_PRESS_TIME ms until END_SKIP_FORWARD removes it.
					case START_SKIP_FORWARD:
						queueUpdate(START_SKIP_FORWARD, LONG_PRESS_TIME);
						skipForward();
						break;
					// Stops the repeating skip and restarts the 3 second auto-hide, unless the
					// panel was opened from the artwork.
					case END_SKIP_FORWARD:
						mHandler.removeMessages(START_SKIP_FORWARD);
						if (additionalPanelFromAlbumArt == false) {
							mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
							mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
						}
						break;
					case START_SKIP_BACKWARD:
						queueUpdate(START_SKIP_BACKWARD, LONG_PRESS_TIME);
						skipBackword();
						break;
					case END_SKIP_BACKWARD:
						mHandler.removeMessages(START_SKIP_BACKWARD);
						if (additionalPanelFromAlbumArt == false) {
							mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
							mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
						}
						break;
					// Fires 2 s after a drag starts and then every 2 s until the drag ends,
					// seeking to the bar's percent of the duration: progress 50 of 240000 ms seeks
					// to 120000.
					case SET_PLAYED_TIME:
						int mProgress = mProgressBar.getProgress();
						int mPosition = (int)(mProgress/100.0*mMediaDuration);
						try {
							mCorePlayer.seek(mPosition);
							queueUpdate(SET_PLAYED_TIME, 2000);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case HIDE_VOLUME_BAR:
						hideVolumePanel();
						break;
					case HIDE_ADDITIONAL_BAR:
						hideAdditionalPanel();
						break;
				}
			}

			// Seeks ahead by a step that grows with each repeat, clamped to the duration, and
			// shows the position the service then reports.
			private void skipForward() {
				mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
				if (!isShownAdditionalBar)
					showAdditionalPanel(false, false);
				// Keeps the SKIP_TIME index at most 4 however long the button is held.
				if (4 < skipCount) {
					skipCount = 4;
				}
				try {
					long position = mCorePlayer.position() + CorePlayerService.SKIP_TIME[skipCount];

					if (mMediaDuration <= position) {
						position = mMediaDuration;
					}
					mCorePlayer.seek(position);
					position = mCorePlayer.position();
					refreshPlayStatus(position);
				} catch (RemoteException e) {
					LogUtil.printVersion(MusicPlayer.this);
					Log.e(TAG,"RemoteException occured 8 :" + e.toString());
				}
				skipCount++;
			}

			// Seeks back by the growing step. If that reaches 0 or less, the service moves to the
			// previous track and the seek lands one first step before its end, restarting the step
			// sequence. If it lands below one current step it snaps to 0: with step S, a position
			// of 1.5S falls to 0.5S and then to 0.
			private void skipBackword() {
				mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
				if (!isShownAdditionalBar)
					showAdditionalPanel(false, false);
				if (4 < skipCount) {
					skipCount = 4;
				}
				try {
					long position = mCorePlayer.position() - CorePlayerService.SKIP_TIME[skipCount];

					if (position <= 0) {
						mCorePlayer.prev();
						Log.d(TAG,"skipBackword: mCorePlayer.prev()");
						long duration = mCorePlayer.duration();
						skipCount = 0;
						position = duration - CorePlayerService.SKIP_TIME[skipCount];
					} else if (position < CorePlayerService.SKIP_TIME[skipCount]) {
						position = 0;
					}
					mCorePlayer.seek(position);
					position = mCorePlayer.position();
					refreshPlayStatus(position);
				} catch (RemoteException e) {
					LogUtil.printVersion(MusicPlayer.this);
					Log.e(TAG,"RemoteException occured 7 :" + e.toString());
				}
				// Runs after the previous-track branch too, so the step that follows a track
				// change is SKIP_TIME[1].
				skipCount++;
			}
		};

		// Unmounting or ejecting storage closes the player at once; a mount also closes it, with a
		// toast when the player is the top activity.
		mMediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "mMediaReceiver:onReceive() is called," + action);
				
				if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
					isActivityExit = true;
					finishMusicPlayer();
				} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {					
					if(MusicUtils.isMusicPlayerTopActivity(getApplicationContext(), true))
						Toast.makeText(mContext, mContext.getString(R.string.sd_card_has_been_inserted, mContext.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();					
					finishMusicPlayer();
					Log.e(TAG, "MEDIA_MOUNTED");
				}
			}
		};

		// The show action opens the panel without a timer; the other registered action schedules
		// hiding in 3 seconds unless the panel came from the artwork.
		mProgressBarRecceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("musicplayer.show.progressbar")) {
					showAdditionalPanel(false, false);
				} else {
					if(additionalPanelFromAlbumArt == false)
						queueUpdate(HIDE_ADDITIONAL_BAR, 3000);
				}
			}
		};
		
		// DPAD left or right on the focused progress bar acts like holding REW or FF: key down
		// queues the repeating skip after LONG_PRESS_TIME, key up ends it. Other keys and actions
		// return false so they pass on.
		mProgressBarKeyListener = new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean mReturnVal =false;
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					 switch (keyCode) {
					    case KeyEvent.KEYCODE_DPAD_LEFT: 
					    		bLeftRewPressed = true;	 
					    		queueUpdate(START_SKIP_BACKWARD, LONG_PRESS_TIME);
					    		mReturnVal =true;
					    	break;
					    case KeyEvent.KEYCODE_DPAD_RIGHT:
					    		bRightFFPressed = true;
					    		queueUpdate(START_SKIP_FORWARD, LONG_PRESS_TIME);		    		  
					    		mReturnVal =true;
					    		break;
					}  
				}else if(event.getAction() == KeyEvent.ACTION_UP){
					switch (keyCode) {
					    case KeyEvent.KEYCODE_DPAD_LEFT: 
					    		bLeftRewPressed = false;
	    		  		queueUpdate(END_SKIP_BACKWARD, 0);
	    		  		mReturnVal =true;
	    		  		break;
					    case KeyEvent.KEYCODE_DPAD_RIGHT:
								bRightFFPressed = false;
								queueUpdate(END_SKIP_FORWARD, 0);
								mReturnVal =true;
					    	break;
					}
				}
				return mReturnVal;
			}
		};
		
		// Each change of the volume bar sets the music volume and restarts the 3 second hide; the
		// bubble shows the value while the thumb is dragged and hides on release.
		mVolumeSeekBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {

			public void onProgressChanged(TwSeekBar seekBar, int progress, boolean fromTouch) {
				setVolume(progress); 
				showVolumePanel();
			}

			public void onStartTrackingTouch(TwSeekBar seekBar) {				
				showBubble(seekBar.getProgress(), seekBar);
			}

			public void onStopTrackingTouch(TwSeekBar seekBar) {
				mVolumeBubble.hideBubble();
				mVolumeBubble.invalidate();
			}
		};
		
		// Posted 1 s after the last showBubble call; showBubble cancels the previous post, so the
		// bubble hides 1 s after the last change.
		mHideBubble = new Runnable() {
			public void run() {
				mVolumeBubble.hideBubble();
				mVolumeBubble.invalidate();								
			}
		};
		// Builds the search from the chosen row: an artist row (type 0) searches the artist alone,
		// while a title or album row is prefixed by the artist when row 0 is an artist and there
		// are two or more rows, so artist A and title T search "A T". The focus value tells the
		// search which kind of item it is.
		mGoogleSearchListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String query = null;
				String ACTION = android.provider.MediaStore.INTENT_ACTION_MEDIA_SEARCH;
				String	mCategoryChooser = null;
				String extraTitle = null;
				GoogleSearchItem item = searchItemList.get(whichButton);

				switch(item.type) {
				case 0:
					extraTitle = item.text;
					query = item.text;
					mCategoryChooser = "vnd.android.cursor.item/artist";
					break;
				case 1:
					extraTitle = item.text;
					query = extraTitle;
					if( searchItemList.size() > 1 && searchItemList.get(0).type == 0) {
						query = searchItemList.get(0).text + " " + extraTitle ;
					}
					mCategoryChooser = "audio/*";					
					break;
				case 2:
					extraTitle = item.text;
					query = extraTitle;
					if( searchItemList.size() > 1 && searchItemList.get(0).type == 0) {
						query = searchItemList.get(0).text + " " + extraTitle ;
					}
					mCategoryChooser = "vnd.android.cursor.item/album";
					break;
				}
				googleSearchMessageBox.dismiss();
				final Intent googleIntent = new Intent();
				googleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				googleIntent.setAction(ACTION);
				googleIntent.putExtra("query", query);
				String title = mediaAlbumInfo != null ? mediaAlbumInfo.mTitle : mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN); 
				googleIntent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
				googleIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, mCategoryChooser);
				startActivity(Intent.createChooser(googleIntent, extraTitle));
			}
		};
		
		// Sends the current track URI with its MIME type to the activity at the chosen row of
		// mShareList. With no album info it returns without dismissing the dialog; if
		// getCurrentMedia throws, mediaUri stays null.
		mShareListener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				Uri mediaUri = null;
				try {
					mediaUri = Uri.parse(mCorePlayer.getCurrentMedia());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mediaAlbumInfo == null) {
					Log.e(TAG, "mShareListener-onClick : mediaAlbumInfo == null");
					return;
				} else {
					String mMimeType = mediaAlbumInfo.mMimeType;
						
						ResolveInfo displayedInfo = mShareList.get(which);
						try {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType(mMimeType);
							i.putExtra(Intent.EXTRA_STREAM, mediaUri);
							ComponentName className = new ComponentName(
									displayedInfo.activityInfo.packageName, 
									displayedInfo.activityInfo.name);
							i.setComponent(className);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);					
						} catch (android.content.ActivityNotFoundException e) {
							Log.e(TAG, "MENU_SHARE_TRACK_VIA, ActivityNotFoundException");
						}					
						shareMusicMessageBox.dismiss();
					}
			}
		};
		
		// The row index matches IDX_CALL_RINGTONE, IDX_INDIVIDUAL_RINGTONE and IDX_ALARM_TONE, in
		// the order of the item strings in onCreateDialog.
		mOptionPopupSelectedListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setRingtone(which);
				dialog.dismiss();
				
				try {
					dismissDialog(SETAS_OPTION_POPUP_DIALOG);
				} catch (IllegalArgumentException e) {}
			}
		};

		// The -1 never matches a cache lookup, because AlbumArtHandler reuses the cache only for
		// ids of 0 or more.
		mAlbumId = -1;
		priorBitmap = null;

		// Every message first sets the shared skip-fling flag; the play messages leave it set and
		// call playIt with true for a left fling (next) and false for a right fling (previous),
		// while FLING_IGNORE_DISABLE clears it. In this class onResume, onPause and the fling
		// animation's end also clear it.
		mFlingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				MusicPlayerUtil.bIsSkipFlingEvent = true;			
				 if (msg.what == FLING_IMAGE_TO_LEFT) {					 
					 if(mCorePlayer  != null){
						 try {
							mCorePlayer.playIt((Uri)msg.obj, true);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					 }
					}
					else if (msg.what == FLING_IMAGE_TO_RIGHT) {						
						if(mCorePlayer  != null){
							try {
								mCorePlayer.playIt((Uri)msg.obj, false);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						 }
					}												
					else if(msg.what == FLING_IGNORE_DISABLE){
							
							MusicPlayerUtil.bIsSkipFlingEvent = false;
					}
				 
				 super.handleMessage(msg);
			}
		};  

		// Seeks on every change made by the user, taking the percent of the duration: progress 25
		// of 240000 ms seeks to 60000. Changes set by refreshPlayStatus arrive with fromUser false
		// and are ignored, so updating the bar never seeks.
		mSeekListener = new SeekBar.OnSeekBarChangeListener() {
			double newposition;            
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    boolean isFromUser = fromUser;
			    if ( isFromUser == false ) { return; }               
			    
			    mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
			    newposition = mMediaDuration / 100.0d * progress;
				try {
					mCorePlayer.seek((long)newposition);
					refreshPlayedTime((long)newposition);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// Starting a drag also queues SET_PLAYED_TIME, which repeats every 2 s until the drag
			// ends.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {               
			    mHandler.sendEmptyMessageDelayed(SET_PLAYED_TIME, 2000);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			    mHandler.removeMessages(SET_PLAYED_TIME);
			}
		};

		// On each battery broadcast, starts a BatteryChecker unless one already shows its popup or
		// has asked the app to finish; mContext is this activity, so the cast to
		// OnLowBatteryListener holds.
		mLowBatteryReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					if(BatteryChecker.mShowPopup == false && BatteryChecker.mFinishApp == false) {
						mBatteryChecker = new BatteryChecker((OnLowBatteryListener)mContext);
						mBatteryChecker.execute(MusicPlayer.this);
					}
				}
			}
		};

	}

	private View.OnKeyListener mProgressBarKeyListener;
	private TwSeekBar.OnTwSeekBarChangeListener mVolumeSeekBarChangeListener;
	
	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	protected final BroadcastReceiver mProgressBarRecceiver;
	
	private Runnable mHideBubble;
	/**
	 * Row indices of the Set As dialog, passed to setRingtone and updateContentValue.
	 */
	int IDX_CALL_RINGTONE = 0;
	int IDX_INDIVIDUAL_RINGTONE = 1;
	int IDX_ALARM_TONE =2;	

	DialogInterface.OnClickListener mGoogleSearchListener;
	DialogInterface.OnClickListener mShareListener;
	private DialogInterface.OnClickListener mOptionPopupSelectedListener;
	
	private SeekBar.OnSeekBarChangeListener mSeekListener;
	/**
	 * Receives touches outside child views through onTouchEvent; its listener keeps the default
	 * behaviour.
	 */
	protected GestureDetector mGestureDetector;
	protected OnGestureListener mGestureSweepListener;
	private final BroadcastReceiver mLowBatteryReceiver;
	/**
	 * 0 for a library launch. Any other value hides the list, quick list and settings menu items;
	 * processIntent sets 0 when the intent has no data URI.
	 */
	protected int mLaunchMode = 0;
	/**
	 * Set by finishMusicPlayer, the media receiver and onDestroy; once true, the update receiver,
	 * updatePlayerInfo and refreshPlayedTime stop touching the views.
	 */
	protected boolean isActivityExit = false;
	
	/**
	 * The service object is taken from MusicPlayerUtil.sService rather than from the binder
	 * argument; losing the service closes the player.
	 */
	protected ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mCorePlayer = MusicPlayerUtil.sService;
			onServicePrepared();
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.d(TAG, "MusicPlayer::onServiceDisconnected()");
			mCorePlayer = null;
			finishMusicPlayer();
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);

	}

	/**
	 * Sets up the screen and starts binding. If the media scanner is running, it finishes without
	 * building views or binding. Controls and text views must exist before processIntent, which
	 * may fill them, and the worker thread before its handler.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		Log.d(TAG,"onCreate() is called");
		super.onCreate(icicle);		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		mContext = MusicPlayer.this; 
		
		if(MusicUtils.isMediaScannerScanning(this))
		{
			Toast.makeText(mContext, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{			            
			// Marks the player as in front for MusicPlayerUtil; onPause clears it and onResume
			// sets it again.
			MusicPlayerUtil.setMusicPlayerResume(true);
			
			// requestFeature has to come before setContentView, or the window throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
	
			mMusicPlayerWindow = new MusicPlayerWindow(this);
			mMusicPlayerWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mMusicPlayerWindow.setOnMusicPlayerViewChangeListener(this);
			setContentView(mMusicPlayerWindow);
			mMusicPlayerView = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.music_player, null);
			mMusicPlayerWindow.addView(mMusicPlayerView);
	
			initializeControls();
			
			mMusicDB = MusicDB.createInstance(getApplicationContext());
			drmManager = new MusicDrmManager();
			mediaAlbumInfo = null;
			// The Worker constructor blocks until its thread's looper exists, so getLooper returns
			// non-null here.
			mAlbumArtWorker = new Worker("album art worker");
	    	mAlbumArtHandler = new AlbumArtHandler(mAlbumArtWorker.getLooper());
	    	// Runs before binding completes, so mCorePlayer is still null; list and search intents
	    	// then defer their service calls to onServicePrepared or PLAY_SEARCH.
	    	processIntent(getIntent());
	    	registerMediaScannerReceiver();
			MusicPlayerUtil.registerIntentFilter(this, mActivityUpdateReceiver);
	        mToken = MusicPlayerUtil.bindToService(this, mConnection);
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(AudioManager.VOLUME_CHANGED_ACTION);
	        registerReceiver(mVolumeChangeReceiver, filter);
	        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);	        
		}
	}
	

	/**
	 * A new intent can arrive while paused and before onResume, so mPause is cleared here to let
	 * processIntent queue its updates.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		Log.d(TAG,"onNewIntent() is called");
		super.onNewIntent(intent);
		mVisualizationType = MusicValueSaveController.getVisualization(this);
		if(intent != null){				
			mPause = false;				
			processIntent(intent);
		}else{
			Log.e(TAG, "onNewIntent() intent==null");
		}
	}

	/**
	 * Item ids select the action; the third argument orders them. Settings and Details have their
	 * own click listeners and the rest go to onOptionsItemSelected. Visibility is decided in
	 * onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		mMenu = menu;
		menu.add(0, MENU_ADD_TO_QUICK_LIST, 0, R.string.menu_add_to_quick_list).setIcon(R.drawable.ic_menu_add_to_quicklist);
		menu.add(0, MENU_GO_TO_QUICK_LIST, 1, R.string.menu_go_to_quicklist).setIcon(R.drawable.ic_menu_go_to_quicklist);
		menu.add(0, MENU_TRANSFER_TO_PHONE, 3, R.string.menu_transfer_to_phone).setIcon(R.drawable.ic_menu_transfer_to_phone);
		menu.add(0, MENU_TRANSFER_TO_HEADSET, 4, R.string.menu_transfer_to_btheadset).setIcon(R.drawable.ic_menu_transfer_to_bt_headset);
		menu.add(0, MENU_SHARE_TRACK_VIA, 5, R.string.menu_share_track_via).setIcon(R.drawable.ic_menu_share_track_via);
		menu.add(0, MENU_SET_AS, 6, R.string.menu_set_as).setIcon(R.drawable.ic_menu_set_as);
		menu.add(0, MENU_GO_TO_DISC_PLUS, 7, R.string.list_menu_goto_discplus).setIcon(R.drawable.ic_menu_go_to_disc);
		menu.add(0, MENU_ADD_TO_PLAYLIST, 8, R.string.list_menu_addtoplaylist).setIcon(R.drawable.ic_menu_add_to_playlist);
		menu.add(0, MENU_SETTING, 9, getString(R.string.settings)).setIcon(R.drawable.ic_menu_settings).setOnMenuItemClickListener(menuSettingsOnClickListener);
		menu.add(0, MENU_DETAILS, 10, getString(R.string.IDS_MUSIC_OPT_DETAILS_DETAILS)).setIcon(R.drawable.ic_menu_details).setOnMenuItemClickListener(menuDetailsOnClickListener);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Decides which items show for the current track. Returning false hides the whole menu, which
	 * happens without a service, when the track's file is missing, or on a RemoteException.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String strUri = null;
		try {
			if (mCorePlayer == null) {
				Log.e(TAG,"mCorePlayer() : mCorePlayer == null ");
				return false;
			}
			strUri = mCorePlayer.getCurrentMedia();
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
		boolean bAllow;
		boolean bOptionsMenu_SetAs = false;		
		boolean bOptionsMenu_Share = false;
		String mDrmFilePath = null;

		// Set As and Share follow the file's rights: no URI or no file path disables both, a DRM
		// file uses the ringtone and send-as flags of its option info, and any other file allows
		// both.
		if (strUri == null) {
			bOptionsMenu_SetAs = false;
			bOptionsMenu_Share = false;

		} else {
			mDrmFilePath = mMusicDB.getAudioFilePath(Uri.parse(strUri));
			if (mDrmFilePath == null) {
				bOptionsMenu_SetAs = false;
				bOptionsMenu_Share = false;

			} else {
				try {				
					// A FileNotFoundException from this DRM check shows a toast and hides the
					// menu.
					if (drmManager.IsDrmFile(mDrmFilePath)){
						final Drm2Options optionsInfo = drmManager.getOptionInfo();
						if (optionsInfo != null) {
							bOptionsMenu_SetAs = optionsInfo.bRingtone;
							bOptionsMenu_Share = optionsInfo.bSendAs;
							
						} else {
							bOptionsMenu_SetAs = false;
							bOptionsMenu_Share = false;
						}
					} else {
						bOptionsMenu_SetAs = true;
						bOptionsMenu_Share = true;
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		try {
			if(mAudioManager==null){
				mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);					
			}
			// Exactly one transfer item shows: to phone while audio goes to a connected A2DP sink,
			// otherwise to headset.
			if (isA2dpSinkConnected() && mAudioManager.isBluetoothA2dpOn()) {				
				menu.findItem(MENU_TRANSFER_TO_HEADSET).setVisible(false);
				menu.findItem(MENU_TRANSFER_TO_PHONE).setVisible(true);
			} else {				
				menu.findItem(MENU_TRANSFER_TO_HEADSET).setVisible(true);
				menu.findItem(MENU_TRANSFER_TO_PHONE).setVisible(false);
			}

			// Items are adjusted only while the player layout is visible; otherwise they keep
			// their previous visibility.
			if (mMusicPlayerView != null && mMusicPlayerView.getVisibility() == View.VISIBLE) {
				// Outside library launch mode, list and settings items hide, and a live stream
				// also loses Set As and Share.
				if (mLaunchMode != 0) {
					menu.findItem(MENU_ADD_TO_PLAYLIST).setVisible(false);
					menu.findItem(MENU_ADD_TO_QUICK_LIST).setVisible(false);
					menu.findItem(MENU_GO_TO_QUICK_LIST).setVisible(false);
					menu.findItem(MENU_SETTING).setVisible(false);
					if (mIsLiveStreamMode) {
						bOptionsMenu_SetAs = false;
						bOptionsMenu_Share = false;						
					}
				} else {
					// A negative id or a track without URI or path hides the list items and
					// Details; otherwise the quick list item offers add or go depending on whether
					// the track is already in it.
					int curId = mCorePlayer.getAudioId();
					if (strUri == null || mDrmFilePath == null || curId < 0) {
						menu.findItem(MENU_ADD_TO_PLAYLIST).setVisible(false);
						menu.findItem(MENU_ADD_TO_QUICK_LIST).setVisible(false);
						menu.findItem(MENU_GO_TO_QUICK_LIST).setVisible(false);
						menu.findItem(MENU_DETAILS).setVisible(false);
					} else {
						bAllow = mMusicDB.isExistQuickList(curId);
						menu.findItem(MENU_ADD_TO_PLAYLIST).setVisible(true);
						menu.findItem(MENU_ADD_TO_QUICK_LIST).setVisible(!bAllow);
						menu.findItem(MENU_GO_TO_QUICK_LIST).setVisible(bAllow);
						menu.findItem(MENU_DETAILS).setVisible(true);
					}
					menu.findItem(MENU_SETTING).setVisible(true);
				}
				if (bOptionsMenu_SetAs) {
					menu.findItem(MENU_SET_AS).setVisible(true);
				} else {
					menu.findItem(MENU_SET_AS).setVisible(false);
				}			
				
				if (bOptionsMenu_Share) {
					menu.findItem(MENU_SHARE_TRACK_VIA).setVisible(true);
				} else {
					menu.findItem(MENU_SHARE_TRACK_VIA).setVisible(false);
				}
			}
		} catch (RemoteException e) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 18 :" + e.toString());
			return false;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		try {
			switch (item.getItemId()) {
			// Adds the track to the quick list (list type 10, one non-id filter slot); the toast
			// appears only when addItem reports success.
			case MENU_ADD_TO_QUICK_LIST:				
				MpListFilter filter = new MpListFilter(10, 1);
				filter.filter[0] = filter.new MpListFilterSetting(true, -1, null);
				int curAudioId = mCorePlayer.getAudioId();
				if (curAudioId >= 0) {				
					if (mMusicDB.addItem(filter, curAudioId)) {
						if(musicPlayerToast == null){
							musicPlayerToast = Toast.makeText(MusicPlayer.this, getString(R.string.added_to_quicklist), Toast.LENGTH_SHORT);				  
						}else{
							musicPlayerToast.setText(R.string.added_to_quicklist);
						}
						musicPlayerToast.show();

					}
				} else {
					Log.e(TAG,"MENU_ADD_TO_QUICK_LIST is selected, but curAudioId<0");
				}
				break;
			// Opens the list activity on list type 10 with an id-type condition of -1.
			case MENU_GO_TO_QUICK_LIST:
				final String[] titleText = {
					getString(R.string.quicklist)
				};

				final String[] conditions = {
						"0", "-1"
				};
				final Intent intentSubActivity = new Intent(MusicPlayer.this, MpListActivity.class);
				intentSubActivity.putExtra("ListType", 10);
				intentSubActivity.putExtra("TitleText", titleText);
				intentSubActivity.putExtra("Conditions", conditions);
				intentSubActivity.putExtra("CheckListType", 8);
				startActivity(intentSubActivity);
				break;
			// Routes audio back from the Bluetooth sink and tells the service through
			// setUlpBypass(false).
			case MENU_TRANSFER_TO_PHONE:
				mAudioManager.setBluetoothA2dpOn(false);
				mCorePlayer.setUlpBypass(false);

				break;
			// With a sink connected, route audio to it at once; otherwise open the Bluetooth
			// device picker so the user can connect one.
			case MENU_TRANSFER_TO_HEADSET:
				if (isA2dpSinkConnected()) {
					mAudioManager.setBluetoothA2dpOn(true);
					mCorePlayer.setUlpBypass(true);
				} else {
					final Intent intentBt = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
					intentBt.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
					intentBt.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 4);
					intentBt.putExtra("android.bluetooth.FromHeadsetActivity", true);
					startActivity(intentBt);
				}
				break;
			// Shares through the activities found for ACTION_SEND with the track's MIME type. The
			// list is queried again on each choice, and the dialog, built once, gets a new adapter
			// from that list each time, so its rows match mShareList.
			case MENU_SHARE_TRACK_VIA:
				if (mCorePlayer == null) {
					Log.e(TAG,"onCreateDialog,SHARE_MUSIC_VIA_OPTION_DIALOG,mCorePlayer==null");
					break;
				}					

				if (mediaAlbumInfo == null) {
					Log.e(TAG,"onOptionsItemSelected-MENU_SHARE_TRACK_VIA : mediaAlbumInfo == null");
					break;
				}
				final String mMimeType = mediaAlbumInfo.mMimeType;
				
				final PackageManager packageManager = ((MusicPlayer)mContext).getPackageManager();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType(mMimeType);
				mShareList = packageManager.queryIntentActivities(shareIntent, 65632);
				
				ArrayList<ShareAppItem> shareAppList = new ArrayList<ShareAppItem>();
				for (int i = 0; i < mShareList.size(); i++) {
					ResolveInfo rInfo = mShareList.get(i);
					shareAppList.add(new ShareAppItem(rInfo.loadIcon(packageManager), (String)rInfo.loadLabel(packageManager)));
				}
				
				ShareAppListAdapter appList = new ShareAppListAdapter(mContext, shareAppList);
				if (shareMusicMessageBox != null) {
					shareMusicMessageBox.getListView().setAdapter(appList);
				} else {
					mTwOptionPopupDialog = new AlertDialog.Builder(this);
					mTwOptionPopupDialog.setTitle(R.string.menu_share_track_via);
					mTwOptionPopupDialog.setAdapter(appList, mShareListener);
					shareMusicMessageBox = mTwOptionPopupDialog.create();
				}
				shareMusicMessageBox.show();
				break;
			case MENU_SET_AS:
				showDialog(SETAS_OPTION_POPUP_DIALOG);
				break;
			// Opens the playlist list (type 2) in check mode, passing the current track's id and
			// file path.
			case MENU_ADD_TO_PLAYLIST:
				String[] titleText_Playlist = new String[3];
				int indexOfPlayList=mCorePlayer.getIndexOfPlayList();
				
				MpListFilter mpListFilter = mCorePlayer.getMpListFilter();								
				if(mpListFilter!=null&&mpListFilter.filter[0]!=null){
					titleText_Playlist[0] = (mpListFilter.filter[0].bIsID ? "0" : "1"); //LIST_FILTER_IS_ID or NO_ID
					if(mpListFilter.filter[0].bIsID){
						titleText_Playlist[1] = String.valueOf(mpListFilter.filter[0].iFilter_ID);
					}else if(mpListFilter.filter[0].strFilterData!=null){
						titleText_Playlist[1] = mpListFilter.filter[0].strFilterData;
					}else{
						titleText_Playlist[1] = "-1";
					}
				}

				boolean[] checkText = new boolean[indexOfPlayList+2];
				Arrays.fill(checkText, false);	
				checkText[indexOfPlayList+1] = true;

				Intent intentPlaylist = new Intent(mContext, MpListActivity.class);
				intentPlaylist.putExtra("ListType", 2);				
				intentPlaylist.putExtra("TitleText",new String[]{getString(R.string.list_menu_addtoplaylist)}); 

				intentPlaylist.putExtra("Check", true);									
				intentPlaylist.putExtra("CheckListType", 9);
				intentPlaylist.putExtra("CheckId", mCorePlayer.getAudioId());				
				intentPlaylist.putExtra("CheckFilePath", mCorePlayer.getCurrentFilePath());
				startActivity(intentPlaylist);
				
				break;
			case MENU_GO_TO_DISC_PLUS:
				changeView();
				break;
			}
		} catch (final RemoteException e) {
			e.printStackTrace();
		} catch(ActivityNotFoundException ae) {
			Log.e(TAG,"onOptionsItemSelected:ActivityNotFoundException" + ae.toString());
		}
		// Every item counts as handled, including ones whose action failed.
		return true;
	}

	/**
	 * Shows the progress panel and cancels any pending auto-hide; callers that want it to hide
	 * again schedule HIDE_ADDITIONAL_BAR themselves. bFromAlbumArt decides whether later skip-end
	 * messages may hide it.
	 */
	void showAdditionalPanel(boolean bFromAlbumArt, boolean bShowLyric) {
		isShownAdditionalBar = true;

		mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
		mViewProgressBar.setVisibility(View.VISIBLE);

		additionalPanelFromAlbumArt = bFromAlbumArt;
	}

	/**
	 * Hides the panel with a 300 ms fade-out and cancels any pending auto-hide.
	 */
	void hideAdditionalPanel() {
		isShownAdditionalBar = false;
		mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
		Animation propertyBarFadeOut = new AlphaAnimation(1.0f, 0.0f);
		Animation progressBarFadeOut = new AlphaAnimation(1.0f, 0.0f);
		propertyBarFadeOut.setDuration(300);
		propertyBarFadeOut.startNow();
		progressBarFadeOut.setDuration(300);
		progressBarFadeOut.startNow();
		mViewProgressBar.setAnimation(progressBarFadeOut);
		mViewProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the volume bubble at the current level and restarts the 3 second timer that hides it.
	 */
	void showVolumePanel() {
		mVolumeBubble.setVisibility(View.VISIBLE);
		isShownVolumeBar = true;
		showBubble(mVolumeSeekBar.getProgress(), mVolumeSeekBar);
		mHandler.removeMessages(HIDE_VOLUME_BAR);
		queueUpdate(HIDE_VOLUME_BAR, 3000);
	}

	/**
	 * Places the bubble one thumb width left of the thumb centre and moves y by half the thumb
	 * height plus 20 at value 15, plus 0 at value 0 and plus 10 otherwise; a 30 px thumb at value
	 * 7 gives +25. It then reschedules mHideBubble for 1 s.
	 */
	private void showBubble(int val, TwSeekBar seekBar) {
		mVolumeBubble.setBubbleText(Integer.toString(val));
		
		int bubble_x = seekBar.getThumbCenterPosX();
		int bubble_y = seekBar.getThumbCenterPosY();
		
		bubble_x -= seekBar.getThumbWidth();
		
		if (val == 15) {
			bubble_y += (seekBar.getThumbHeight()/2)+20;
		} else if (val == 0) {
			bubble_y += (seekBar.getThumbHeight()/2);
		} else {
			bubble_y += (seekBar.getThumbHeight()/2)+10;
		}

		mVolumeBubble.setBubblePosition(seekBar, bubble_x, bubble_y);
		
		mVolumeBubble.showBubble();
		mVolumeBubble.invalidate();

		if (mIsVolumeBubbleRunable) {
			mVolumeBubble.removeCallbacks(mHideBubble);
		}
		mIsVolumeBubbleRunable = mVolumeBubble.postDelayed(mHideBubble, 1000);
	}

	/**
	 * Cancels the pending hide and hides the bubble at once.
	 */
	void hideVolumePanel() {
		mHandler.removeMessages(HIDE_VOLUME_BAR);
		isShownVolumeBar = false;
		mVolumeBubble.setVisibility(View.INVISIBLE);

	}

	/**
	 * Looks up the views of the current layout and attaches their listeners. onCreate calls it
	 * once and changeView(int) calls it again after replacing the layout, so these fields point at
	 * the newest views.
	 */
	private void initializeControls() {

		mGestureSweepListener = new OnGestureListener();
		mGestureDetector = new GestureDetector(this, mGestureSweepListener);

		// Both touch listeners return false so the button keeps its own pressed-state handling. A
		// down starts the delayed skip; an up, or the finger sliding off so the view is no longer
		// pressed, ends it with the press duration.
		final View.OnTouchListener mButtonPressFFListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent evt) {
				final int actionCode = evt.getAction();
				pressdTime = evt.getEventTime() - evt.getDownTime();

				if (actionCode == MotionEvent.ACTION_DOWN) {
					bPressedFF = true;					
					onFFDown();
				} else if(bPressedFF == true 
						&& (actionCode == MotionEvent.ACTION_UP || v.isPressed() == false)) {
					bPressedFF = false;
					onFFUp(pressdTime);
					pressdTime = 0;
				}
				return false;
			}
		};

		final View.OnTouchListener mButtonPressREWListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent evt) {
				final int actionCode = evt.getAction();

				pressdTime = evt.getEventTime() - evt.getDownTime();
				if (actionCode == MotionEvent.ACTION_DOWN) {
					bPressedREW = true;
					onRewDown();
				} else if(bPressedREW == true
						&& (actionCode == MotionEvent.ACTION_UP || v.isPressed() == false)) {
					bPressedREW = false;
					onRewUp(pressdTime);
					pressdTime = 0;
				}
				return false;
			}
		};		


		// The panel starts hidden; onResume shows it for 5 seconds unless it is already shown.
		mViewProgressBar = (ViewGroup)findViewById(R.id.MusicPlayerProgressBarRelativeLayout);
		mViewProgressBar.setVisibility(View.INVISIBLE);
		mViewAlbumImage = (ImageView)findViewById(R.id.ImageViewAlbumImage);
		mViewAlbumImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mViewAlbumImage.setAlpha(255);

		mViewAlbumImageTemp = (ImageView)findViewById(R.id.ImageViewAlbumImageTemp);
		mViewAlbumImageTemp.setScaleType(ImageView.ScaleType.FIT_XY);
		mViewAlbumImageTemp.setAlpha(255);

		// Taps on the artwork toggle the progress panel and hide the volume bubble; flings go to
		// OnAlbumArtGestureListener.
		MusicPlayerBaseOnTouchListener touchListener = new MusicPlayerBaseOnTouchListener(new GestureDetector(this, 
				new OnAlbumArtGestureListener()));				
		touchListener.setHandler(new MusicPlayerBaseOnTouchListener.TouchHandler() {
			@Override
			public void doHandle() {
				if (isShownAdditionalBar) {
					hideAdditionalPanel();
				} else {
					showAdditionalPanel(true, true);
				}
				if (mVolumeBubble.isShown()) {
					hideVolumePanel();
				}
			}
		});
		mViewAlbumImage.setOnTouchListener(touchListener);
		mViewAlbumImage.setOnKeyListener(new MusicPlayerBaseOnKeyListener());


		mVolumeSeekBar = (TwSeekBar) findViewById(R.id.volumeseekbar);		
		mVolumeSeekBar.setOnTwSeekBarChangeListener(mVolumeSeekBarChangeListener);
		mVolumeSeekBar.setSeekThumbFontEnable(true);
		
		mVolumeBubble = (TwSeekBarBubble) findViewById(R.id.volumeseekbubble);
		mVolumeBubble.setBubbleText(Integer.toString(mVolumeSeekBar.getProgress()));
		mVolumeBubble.setBubbleAlign(1);		
		mVolumeBubble.setVisibility(View.INVISIBLE);
		isShownVolumeBar = false;
		
		mVolumeBubble.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				hideVolumePanel();				
			}
		});

		mButtonPlay = (ImageView)findViewById(R.id.ImageButtonPlay);
		mButtonPlay.setImageResource(R.drawable.music_play_control_play_btn_selector);
		mButtonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doPlay();
			}
		});

		mButtonRew = (ImageView)findViewById(R.id.ImageButtonREW);
		mButtonRew.setOnTouchListener(mButtonPressREWListener);		
		mButtonRew.setOnKeyListener(new MusicPlayerBaseOnKeyListener());
		
		mButtonFF= (ImageView)findViewById(R.id.ImageButtonFF);
		mButtonFF.setOnTouchListener(mButtonPressFFListener);
		mButtonFF.setOnKeyListener(new MusicPlayerBaseOnKeyListener());
		
		mProgressBar = (SeekBar)findViewById(R.id.MusicPlayerProgressBar);
		mProgressBar.setOnSeekBarChangeListener(mSeekListener);
		mProgressBar.setOnKeyListener(mProgressBarKeyListener);
		
		mPlayedTimeView = (TextView)findViewById(R.id.MusicPlayerPlayedTime);
		mDurationView = (TextView)findViewById(R.id.MusicPlayerMediaDuration);

		mButtonSrs = (ImageView)findViewById(R.id.ImageButtonTopSrs);
		// Toggles the sound effect stored in slot 2 of R2vsUtil.r2vs_mode_array between two values
		// and pushes it to the service with setR2VSMode; the first value tested here means on, as
		// doSetSrsRepeatShuffleImage also reads it.
		View.OnClickListener mButtonSrsListener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					boolean bSrsMode;
					
					if (R2vsUtil.r2vs_mode_array[2] == 2097152)
						bSrsMode = true;
					else
						bSrsMode = false;
					
					// Turning it on is refused with a toast unless a wired headset is plugged in
					// and slots 0 and 1 hold the values checked here; Bluetooth, line-out and
					// speaker output each get their own message. Turning it off needs no check.
					if (!bSrsMode) {
						int strID = -1; 
						if (MusicPlayerUtil.mIsHeadsetPlugged == true) {
							if (R2vsUtil.r2vs_mode_array[0] != 1 
									|| R2vsUtil.r2vs_mode_array[1] != 4096)
								strID = R.string.srs_can_be_activated_in_no_sound_effects;
						} else if (mAudioManager.isBluetoothA2dpOn()) {
							strID =  R.string.this_sound_effect_does_not_work_in_BT;
						} else if (isLineOutOn()) {
							strID =  R.string.this_sound_effect_does_not_work_in_lineout;
						} else if (MusicPlayerUtil.mIsHeadsetPlugged == false) {
							strID =  R.string.this_sound_effect_does_not_work_in_speaker;
						}
						if (strID != -1) {
							if(musicPlayerToast == null){
								musicPlayerToast = Toast.makeText(mContext, getString(strID), Toast.LENGTH_SHORT);				  
							}else{
								musicPlayerToast.setText(strID);
							}
							musicPlayerToast.show();
							return;
						}
					}
					bSrsMode = (!bSrsMode) ? true : false;
					R2vsUtil.r2vs_mode_array[2] = bSrsMode ? 2097152 : 4194304;
					mCorePlayer.setR2VSMode();
					mButtonSrs.setImageResource(bSrsMode ? R.drawable.music_play_menu_srs_on: R.drawable.music_play_menu_srs_off);					
				} catch (RemoteException e) {
					Log.e(TAG,"RemoteException occured 32 :" + e.toString());
				}
			}
		};
		mButtonSrs.setOnClickListener(mButtonSrsListener);


		mButtonShuffle = (ImageView)findViewById(R.id.ImageButtonShuffle);
		View.OnClickListener mButtonShuffleListener = new View.OnClickListener() {
			public void onClick(View v) {
				doChangeShuffleMode();
			}
		};
		mButtonShuffle.setOnClickListener(mButtonShuffleListener);

		mButtonRepeat = (ImageView)findViewById(R.id.ImageButtonRepeat);
		View.OnClickListener mButtonRepeatListener = new View.OnClickListener() {
			public void onClick(View v) {
				doChangeRepeatMode();
			}
		};
		mButtonRepeat.setOnClickListener(mButtonRepeatListener);

		// Offers a search on the track's artist, title and album. The title is left out when it is
		// the bracketed IDS_MUSIC_BODY_UNKNOWN placeholder, and nothing opens unless the window
		// has focus and the activity is not finishing. Row types 0, 1 and 2 are read by
		// mGoogleSearchListener.
		mTitleInfoButton = findViewById(R.id.album_appwidget_button);
		View.OnClickListener mTitleInfoButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaAlbumInfo != null) {
					{
						if(hasWindowFocus() && !isFinishing())
						{
							String toScale = mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN);
	
							searchItemList = new ArrayList<GoogleSearchItem>();
	
							if (mediaAlbumInfo.mArtist != null) {
								searchItemList.add(new GoogleSearchItem(0, mediaAlbumInfo.mArtist));
							}
							if (mediaAlbumInfo.mTitle != null && mediaAlbumInfo.mTitle.equals("<" + toScale + ">") == false) { 
								searchItemList.add(new GoogleSearchItem(1, mediaAlbumInfo.mTitle));
							}
	
							if (mediaAlbumInfo.mAlbum != null) {
								searchItemList.add(new GoogleSearchItem(2, mediaAlbumInfo.mAlbum));
							}
							// With no artist, title or album, no dialog appears.
							if(searchItemList.size() > 0) {
								if (googleSearchMessageBox == null) {									
									ListAdapter mListAdapter = new GoogleSearchAdapter(mContext, R.id.music_player_search_dialog_row_textview, searchItemList);
									mTwOptionPopupDialog = new AlertDialog.Builder(mContext);
									mTwOptionPopupDialog.setAdapter(mListAdapter, mGoogleSearchListener);
									mTwOptionPopupDialog.setTitle(R.string.list_menu_search);
									googleSearchMessageBox = mTwOptionPopupDialog.create();
									googleSearchMessageBox.show();
								} else {
									ListAdapter mListAdapter = new GoogleSearchAdapter(mContext, R.id.music_player_search_dialog_row_textview, searchItemList);
									
									if(googleSearchMessageBox.getListView() != null){
										googleSearchMessageBox.getListView().setAdapter(mListAdapter);
										googleSearchMessageBox.show();
									}else{
										Log.e(TAG,"googleSearchMessageBox != null - atdialog.getListView() is null");
									}									
								}
							}
						}
						else
						{
							Log.e(TAG,"mTitleInfoButton: onClick : but !hasWindowFocus() or Finishing");
						}
					
					}
				}
			}
		};
		mTitleInfoButton.setOnClickListener(mTitleInfoButtonListener);

		// Toggles the bubble; changeVolume(0) first re-applies the current level, which also moves
		// the bar to it.
		mButtonVolume = (ImageView)findViewById(R.id.ImageButtonTopVolume);
		View.OnClickListener mButtonVolumeListener = new View.OnClickListener() {
			public void onClick(View v) {
				if( isShownVolumeBar ) {
					hideVolumePanel();
				}
				else {
					changeVolume(0); 
					showVolumePanel();
				}
			}
		};
		mButtonVolume.setOnClickListener(mButtonVolumeListener);

		// createListButton also sets the list button's visibility from the service's item count,
		// and attachTitleTextViews must run before updateDefaultMediaInfo reads or writes the text
		// views.
		createListButton();
		
		// add for text marquee scrolling
		attachTitleTextViews();
	}


	/**
	 * Starts the repeating forward skip after LONG_PRESS_TIME unless the button is released first.
	 */
	void onFFDown() {
		Log.d(TAG,"onFFDown()");
		queueUpdate(START_SKIP_FORWARD, LONG_PRESS_TIME);
	}

	/**
	 * Ends any repeating skip and resets the step. A press shorter than LONG_PRESS_TIME moves to
	 * the next track, at most once until bFilterOrder is cleared: a 150 ms tap changes track,
	 * while an 800 ms hold has already seeked and does nothing more here.
	 */
	void onFFUp(long pressTime) {
		Log.d(TAG,"onFFUp(" + pressTime + ")");
		skipCount = 0;
		queueUpdate(END_SKIP_FORWARD, 0);
		if( pressTime < LONG_PRESS_TIME)
		{
			try {
				if (bFilterOrder == false) {
					bFilterOrder = true;
					mCorePlayer.next();
				} else {
					Log.d(TAG,"onFFUp return");
				}
			} catch (RemoteException e) {
				LogUtil.printVersion(this);
				Log.e(TAG,"RemoteException occured 14 :" + e.toString());
			}
		}
	}

	void onRewDown() {		
		Log.d(TAG,"onRewDown()");
		queueUpdate(START_SKIP_BACKWARD, LONG_PRESS_TIME);
	}


	/**
	 * A short press restarts the track when more than 3 s have played; otherwise it goes to the
	 * previous track, once until bFilterOrder clears. At 5000 ms it seeks to 0; at 2000 ms it
	 * calls prev. A long press only ends the backward skip.
	 */
	void onRewUp(long pressTime) {		
		Log.d(TAG,"onRewUp(" + pressTime + ")");
		skipCount = 0;
		queueUpdate(END_SKIP_BACKWARD, 0);
		if( pressTime < LONG_PRESS_TIME)
		{
			try {
				if(mCorePlayer.position() > 3000) {
					mCorePlayer.seek(0);
					updatePlayStatus();
					bFilterOrder = false;
				}
				else if (bFilterOrder == false) {
					bFilterOrder = true;
					mCorePlayer.prev();
				} else {
					Log.d(TAG,"onRewUp return");
				}
			} catch (RemoteException e) {
				LogUtil.printVersion(this);
				Log.e(TAG,"RemoteException occured 19 :" + e.toString());
			}
		}
	}
	
	/**
	 * While the player layout is visible, volume keys step the music volume by one and show the
	 * bubble instead of passing the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mMusicPlayerView != null && mMusicPlayerView.getVisibility() == View.VISIBLE) {
			if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
				changeVolume(-1);
				showVolumePanel();
		        return true;
		    }else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
		    	changeVolume(1);
				showVolumePanel();
		        return true;
		    }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * DPAD release ends a skip started from the progress bar. ENTER completes a pending FF or REW
	 * press with the same up handling as the touch listeners, using the last recorded pressdTime.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mMusicPlayerView != null && mMusicPlayerView.getVisibility() == View.VISIBLE) {
			switch(keyCode) {
			 case KeyEvent.KEYCODE_DPAD_LEFT:
				 if(bLeftRewPressed == true){
					 bLeftRewPressed = false;
					 bPressedREW = false;
					 queueUpdate(END_SKIP_BACKWARD, 0);					 
				 	}
				 break;
			 case KeyEvent.KEYCODE_DPAD_RIGHT:
				 if(bRightFFPressed == true){
					 bRightFFPressed = false;
					 bPressedFF = false;
		    		 queueUpdate(END_SKIP_FORWARD, 0);		    		 
				 	}
		    	 break;
			 case KeyEvent.KEYCODE_ENTER:
				 if(bPressedREW == true){
					 bPressedREW = false;
					 onRewUp(pressdTime);
					 pressdTime = 0;
				 }
				 
				 if(bPressedFF == true){
					 bPressedFF = false;
					 onFFUp(pressdTime);
					 pressdTime = 0;
				 }
				 		 
		    	 break;
			}	
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	/**
	 * Reads a launching intent into the fields later service calls use. mMpListFilter and
	 * mIterator_Id are reset each time so a previous intent's list cannot carry over. Without a
	 * data URI there are three cases: a search, a plain launch that keeps the current track, or a
	 * list launch.
	 */
	private void processIntent(final Intent intent) {
		Log.d(TAG,"processIntent()");
				
		if(intent != null){
			long flag = intent.getFlags();
			mMpListFilter = null;
			mIterator_Id = -1;
			// Opened from recents: reopen the service's current track, or its last played file,
			// and refresh the screen.
			if((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {				
				Log.e(TAG,"processIntent(): FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ");
				doPrepare();
				queueUpdate(UPDATE_PLAYER, 100);				
			}
			if((flag & Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
				sendBroadcast(new Intent("com.android.music.kill.garbageActivity"));
			}

			intentAction = intent.getStringExtra("musicplayer.action");
			intentStreamMedia = intent.getDataString();
			intentPlayListType = intent.getIntExtra("PlaylistType", -1);
			intentPlayListName = intent.getStringExtra("PlaylistName");
			intentStreamMimeType = intent.getType();
			intentIsFromList = intent.getBooleanExtra("FromList", false);
			bCalledByList = false;
			if (intentStreamMedia == null) {
				mLaunchMode = 0;
				// The search result's content URI is turned into an audio id and stored as
				// setPlayIterator.id, so the search is handled like a list launch; before the
				// service exists, PLAY_SEARCH retries until it does.
				if (intentAction != null && intentAction.equals("Search")) {
					Log.d(TAG,"processIntent() INTENT_ACTION_SEARCH");
					final String uri = intent.getStringExtra("SearchUri");
					if(uri != null){
						intent.putExtra("setPlayIterator.id", UriUtil.getAudioIdFromContentUri(uri));
					}
					setPlayIteratorWithIntent(intent);
					if(mCorePlayer==null){
						queueUpdate(PLAY_SEARCH, 100);
					} else {        				 
						updateDefaultMediaInfo(true);
						doPrepare();
					}
				} else if ((intentAction != null && intentAction.equals("launchplayer")) || 
						(intentStreamMimeType != null && intentStreamMimeType.equals("com.android.music/launchplayer"))) {
					Log.d(TAG,"processIntent() LAUNCH_PLAYER");
				} else {
					// A list launch: with the service bound it is prepared at once, otherwise
					// onServicePrepared prepares it because bCalledByList is set.
					Log.d(TAG,"processIntent() List");
					bCalledByList = true;
					setPlayIteratorWithIntent(intent);

				
					if(mCorePlayer!=null){ 				 
						updateDefaultMediaInfo(true);
						doPrepare();
					}

				}
			}
			Log.d(TAG,"processIntent():"
					+ "intentAction=" + intentAction
					+ ",intentStreamMedia=" + intentStreamMedia
					+ ",intentPlayListType=" + intentPlayListType
					+ ",intentPlayListName=" + intentPlayListName
					+ ",bCalledByList=" + bCalledByList
					+ ",mLaunchMode=" + mLaunchMode);
		}
	}

	/**
	 * Turns the setPlayIterator extras into mIterator_Id, mMpListFilter and mNewAudioId, with
	 * listType defaulting to 1. With no setPlayIterator.id, mIterator_Id becomes -1 and the filter
	 * and mNewAudioId are left as they were.
	 */
	private void setPlayIteratorWithIntent(final Intent intent) {
		int listType = 1;
		int filterID = -1;
		int filterID2 = -1;
		String strFilter = null;
		String strFilter2 = null;

		mIterator_Id = intent.getIntExtra("setPlayIterator.id", -1);

		if (mIterator_Id != -1) {

			listType = intent.getIntExtra("setPlayIterator.listType", 1);

			filterID = intent.getIntExtra("setPlayIterator.filterId", -1);
			filterID2 = intent.getIntExtra("setPlayIterator.filterId2", -1);
			strFilter = intent.getStringExtra("setPlayIterator.strFilter");
			strFilter2 = intent.getStringExtra("setPlayIterator.strFilter2");

			Log.d(TAG,"setPlayIterator : LAUNCH_NORMAL, _id=" + mIterator_Id + ",listType= " + listType + ",filterId=" + filterID + ",strFilter=" + strFilter + ",filterId2=" + filterID2 + ",strFilter2=" + strFilter2);

			// With no second filter, slot 0 carries the id or string filter. Otherwise a two-slot
			// filter is built and both slots are filled. An id of -1 marks the slot as a non-id
			// filter.
			if (filterID2 <= -1 && strFilter2 == null) {

				// A filterId of 7 with no second filter gives a one-slot id filter on 7; a
				// filterId of -1 makes the slot a string filter on strFilter.
				mMpListFilter = new MpListFilter(listType, 1);
				mMpListFilter.filter[0] = mMpListFilter.new MpListFilterSetting((filterID == -1 ? false : true), filterID, strFilter);
			} else {
				mMpListFilter = new MpListFilter(listType, 2);
				mMpListFilter.filter[0] = mMpListFilter.new MpListFilterSetting((filterID == -1 ? false : true), filterID, strFilter);
				mMpListFilter.filter[1] = mMpListFilter.new MpListFilterSetting((filterID2 == -1 ? false : true), filterID2, strFilter2);
			}

			// Resolves the audio id at that list position so the title can change before the
			// service switches tracks.
			mNewAudioId = mMusicDB.getAudioID(mMpListFilter, mIterator_Id);
		} else {
			Log.e(TAG,"mIterator_Id == -1");
		}
	}

	/**
	 * Draws button states from the service's values: the sound-effect button is dimmed without a
	 * wired headset, repeat modes 0, 1 and 2 pick the repeat-all, repeat-one and repeat-off
	 * images, shuffle 1 shows on and anything else off, and mute picks the mute icon.
	 */
	protected void doSetSrsRepeatShuffleImage(int repeatMode, int shuffleMode, boolean mute) {
		
		if (MusicPlayerUtil.mIsHeadsetPlugged == false) {
			mButtonSrs.setImageResource(R.drawable.music_play_menu_srs_dim);
	    } else if(R2vsUtil.r2vs_mode_array[2] == 2097152) {
	    	mButtonSrs.setImageResource(R.drawable.music_play_menu_srs_on);
	    } else {
	    	mButtonSrs.setImageResource(R.drawable.music_play_menu_srs_off);
	    }
		
		switch (repeatMode) {
			case 0:			
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_all_selector);
				break;
			case 1:				
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_1_selector);
				break;
			case 2:					
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_off_selector);
				break;
		}

		if (1 == shuffleMode) {
			mButtonShuffle.setImageResource(R.drawable.music_play_menu_shuffle_on);
		} else {
			mButtonShuffle.setImageResource(R.drawable.music_play_menu_shuffle_off);
		}
		
		if (mute)
			mButtonVolume.setImageResource(R.drawable.music_play_mute_button);
		else
			mButtonVolume.setImageResource(R.drawable.music_play_volume_button);
	}

	/**
	 * Shows the list button while the service is unbound or reports at least one item from the
	 * database, and removes it from the layout when the count is 0 or less.
	 */
	protected void doSetListButton() {
		if (mButtonIconList != null) {
			try {
				if (mCorePlayer == null || mCorePlayer.getItemCountFromDB() > 0) {
					mButtonIconList.setVisibility(View.VISIBLE);
				} else {					
					mButtonIconList.setVisibility(View.GONE);
				}
			} catch (RemoteException e) {
				Log.e(TAG,"doSetListButton()...RemoteException");
			}
		}
	}
	
	protected void updatePlayerInfo() {
		updatePlayerInfo(false);
	}
	
	/**
	 * Refreshes details and button states; does nothing after exit or before the service is bound.
	 * The mute flag is true when the music stream volume is 0.
	 */
	protected void updatePlayerInfo(boolean bForce) {
		Log.d(TAG, "updatePlayerInfo() called");
		if(isActivityExit == true || mCorePlayer == null) return;
		try {
			updateFullMediaInfo(bForce);
			doSetSrsRepeatShuffleImage(mCorePlayer.getRepeatMode(), mCorePlayer.getShuffleMode(), ((mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) == 0));
		} catch (RemoteException e) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 29 :" + e.toString());
		}
	}
	
	protected void updateFullMediaInfo() {
		updateFullMediaInfo(false);
	}
	
	/**
	 * Fills the text, then the duration, play button and position. An initialized player gives
	 * live values; otherwise, unless its position is the -999 value updatePlayStatus also skips,
	 * the album row's duration is shown with a stopped state at 0.
	 */
	protected void updateFullMediaInfo(boolean bForce) {
		Log.d(TAG,"updateFullMediaInfo()");
		updateDefaultMediaInfo(bForce);		
		if (mCorePlayer != null) {
			try {
				if (mCorePlayer.isInitialized()) {	
					mMediaDuration = mCorePlayer.duration();
					mDurationView.setText(MusicUtils.getTimeString(mMediaDuration, true));
					changePlayButton(mCorePlayer.isPlaying(), false);
					refreshPlayStatus(mCorePlayer.position());
				} else if (mCorePlayer.position() != -999L){
					mMediaDuration = mediaAlbumInfo != null ? mediaAlbumInfo.mDuration : 0;
					mDurationView.setText(MusicUtils.getTimeString(mMediaDuration, true));
					changePlayButton(false, false);
					refreshPlayStatus(0);					
				}
			} catch (RemoteException e) {				
				e.printStackTrace();
			}			
		} else if (mCurrentAudioId > 0) {
			// Without a service, a known id shows a zero duration and a stopped state.
			mDurationView.setText(MusicUtils.getTimeString(0, true));
			changePlayButton(false, false);
			refreshPlayStatus(0);			
		}
	}
	
	/**
	 * Loads title, artist and album for the current track and asks AlbumArtHandler for its art.
	 * bForce or any empty text view forces a reload even when the id has not changed.
	 */
	protected void updateDefaultMediaInfo(boolean bForce) {
		Log.d(TAG,"updateDefaultMediaInfo():" + mCurrentAudioId +" BForce :- "+bForce);
		
		boolean bForceScan = bForce ? bForce : false;
		
		// && binds tighter than ||, so this reads: title empty with bForce false, or artist empty,
		// or album empty; since bForceScan already equals bForce, a reload is forced by bForce or
		// by any empty field.
		if(!bForce && (mTvTitle.getText() == null || mTvTitle.getText().equals("")) || 
				mTvArtist.getText() == null || mTvArtist.getText().equals("") ||
				mTvAlbum.getText() == null || mTvAlbum.getText().equals("")) {
			bForceScan = true;
		}
		
		// An id from the intent wins once and is then cleared; otherwise the service's id is used,
		// and an unchanged positive id without a forced reload returns early. With no service and
		// no known id there is nothing to show; if the service call fails, the current id is kept.
		if (mNewAudioId <= 0) {

			int ID = mCurrentAudioId;
			try {
				if (mCorePlayer != null) {
					ID = mCorePlayer.getAudioId();
					if (ID == mCurrentAudioId && ID > 0 && bForceScan == false) {						
						Log.d(TAG,"updateDefaultMediaInfo() but same audioID=" + mCurrentAudioId);
						return;
					}
				} else if (mCurrentAudioId <= 0) {
					Log.d(TAG,"updateDefaultMediaInfo() : mCorePlayer == null"); 
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
			mCurrentAudioId = ID;
		} else {

			mCurrentAudioId = mNewAudioId;
			mNewAudioId = 0;
		}
		// An id of 0 or below, or a song whose media row is gone, has no album info. The title is
		// then built from the file path, or shows "<unknown>" when there is no path either.
		mediaAlbumInfo = mCurrentAudioId <= 0 ? null : mMusicDB.getAlbumInfo(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCurrentAudioId));
		if (mediaAlbumInfo == null) {

			String filePath = null ; 
			try {
				if (mCorePlayer!= null) {
					filePath = mCorePlayer.getCurrentFilePath();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			if (filePath == null) {
				Log.e(TAG, "updateMediaInfo : filePath is null");
				mTvTitle.setText("<" + mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN) + ">");
			} else {
				mTvTitle.setText(ListUtil.getTitle(filePath));
			}
			mTvArtist.setText("");
			mTvAlbum.setText("");
			// Only the newest art request matters, so a queued one of the same kind is removed
			// first; -1 as the album id makes getArtwork fall back to the default image.
			if (mVisualizationType == 0) {
				mAlbumArtHandler.removeMessages(GET_ALBUM_ART);
				mAlbumArtHandler.obtainMessage(GET_ALBUM_ART, -1, 0, null).sendToTarget();				
			} else {
				mAlbumArtHandler.removeMessages(ALBUM_ART_VISUALIZATION);
				mAlbumArtHandler.obtainMessage(ALBUM_ART_VISUALIZATION, -1, -1).sendToTarget();  
			}			
		} else {
			
			// The placeholder is written into mediaAlbumInfo itself, so the search dialog later
			// recognises it and leaves the title out.
			if (mediaAlbumInfo.mTitle == null)
				mediaAlbumInfo.mTitle = "<" + mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN) + ">";
				
			mTvTitle.setText(mediaAlbumInfo.mTitle);
			mTvArtist.setText(mediaAlbumInfo.mArtist == null ? getString(R.string.IDS_MUSIC_BODY_LIST_UNKNOWN_ARTIST) : mediaAlbumInfo.mArtist);
			mTvAlbum.setText(mediaAlbumInfo.mAlbum == null ? getString(R.string.IDS_MUSIC_BODY_LIST_UNKNOWN_ALBUM) : mediaAlbumInfo.mAlbum);
						
			if (mVisualizationType == 0) {
				mAlbumArtHandler.removeMessages(GET_ALBUM_ART);
				mAlbumArtHandler.obtainMessage(GET_ALBUM_ART, mediaAlbumInfo.mAlbumID, 0).sendToTarget();
			} else {
				mAlbumArtHandler.removeMessages(ALBUM_ART_VISUALIZATION);
				mAlbumArtHandler.obtainMessage(ALBUM_ART_VISUALIZATION, mediaAlbumInfo.mAlbumID, -1).sendToTarget();
			}
		}
	}

	/**
	 * Tells the service what to load for the current intent: a list position when one was given,
	 * otherwise the last played file if nothing is loaded, otherwise the current track again.
	 */
	protected void doPrepare() {
		Log.d(TAG,"doPrepare() is called");
		try {
			if(mCorePlayer == null) {
				Log.e(TAG,"doPrepare() mCorePlayer == null");
			} else if (mIterator_Id != -1) {
				// When the service already plays the same list type, the request is skipped if it
				// already sits on that item: list types 10 and 14 are compared by getCurrent_ID,
				// other types by audio id.
				MpListFilter mCurFilter = mCorePlayer.getMpListFilter();
				if(mCurFilter != null && mCurFilter.listType == mMpListFilter.listType && 
						mCurFilter.filter[0] !=null && mMpListFilter.filter[0] !=null) {
					if (mCurFilter.listType == 10 
							|| mCurFilter.listType == 14) {
						if (mIterator_Id == mCorePlayer.getCurrent_ID()) {
							return;
						}
					}else if(mIterator_Id == mCorePlayer.getAudioId()) {
						Log.d(TAG,"doPrepare: The same audio ID");
						return;
					}
				}

				mCorePlayer.setPlayIteratorWithFilter(mIterator_Id, mMpListFilter);
			} else if (mCorePlayer.getCurrentMedia() == null) {
				mCorePlayer.prepareWithLastPlayedFile(false);
			} else {
				mCorePlayer.openCurrent(intentIsFromList);
			}
		} catch (final RemoteException ex) {
			Log.e(TAG,"RemoteException occured in doPrepare():" + ex.toString());
		}
	}
	
	protected void attachTitleTextViews() {
		mTvTitle = (TextView)findViewById(R.id.title);
		mTvArtist = (TextView)findViewById(R.id.artist);
		mTvAlbum = (TextView)findViewById(R.id.album);				
	}

	/**
	 * A TextView marquee runs only while the view is selected, so selection turns the scrolling on
	 * or off; onResume enables it, while onPause and changeView(int) disable it.
	 */
	protected void setEnableTextScroll(boolean bEnable) {
		Log.d(TAG, "setEnableTextScroll : " + bEnable);
		if (mTvTitle != null) {
			mTvTitle.setSelected(bEnable);
		}

		if (mTvArtist != null) {
			mTvArtist.setSelected(bEnable);
		}

		if (mTvAlbum != null) {
			mTvAlbum.setSelected(bEnable);
		}
	}
	
	/**
	 * Shows the service's position unless it is -999, which this class treats as no position to
	 * show.
	 */
	protected void updatePlayStatus() {
		Log.d(TAG, "updatePlayStatus() is called");
		try {
			
			if(mCorePlayer != null) {
				final long position = mCorePlayer.position();
				if (position != -999L) {
					refreshPlayStatus(position);
				}
			}
		} catch (RemoteException e) {
			LogUtil.printVersion(this); 
			Log.e(TAG,"RemoteException occured 30 :" + e.toString());
		}
	}

	/**
	 * Updates the time text and sets the bar to the position as a rounded percent of
	 * mMediaDuration: 90000 of 240000 ms is 37.5, shown as 38.
	 */
	protected void refreshPlayStatus(final long millisecond) {
		Log.d(TAG, "refreshPlayStatus(millisecond = " + millisecond + ")");
		int progress = 0;
		refreshPlayedTime(millisecond);
		progress = (int)Math.round(millisecond * 100.0 / (double)mMediaDuration);
	
		mProgressBar.setProgress(progress);
		mProgressBar.invalidate(); 
	}

	/**
	 * Shows elapsed time, or time left when showTimeElapsed is false, never above the duration: at
	 * 60000 of 240000 ms that is 60000 or 180000.
	 */
	protected void refreshPlayedTime(final long millisecond) {
		if(isActivityExit == false)
		{
			
			Log.d(TAG,"refreshPlayedTime");
			long playTime = 0;
			if (showTimeElapsed) {
				playTime = millisecond;
			} else {
				playTime = mMediaDuration - millisecond;
			}

			if (playTime > mMediaDuration) {
				playTime = mMediaDuration;
			}
			mPlayedTimeView.setText(MusicUtils.getTimeString(playTime, showTimeElapsed));
			mPlayedTimeView.invalidate();
		}
	}

	/**
	 * Posts the message after the delay. A pending UPDATE_STATUS is removed first so the tick
	 * never doubles; other codes are not deduplicated. While paused only PLAY_SEARCH is posted, so
	 * loops that repost through here stop in the background.
	 */
	void queueUpdate(int _iMsg, long _delayMillis) {
		if(_iMsg == UPDATE_STATUS) {
			mHandler.removeMessages(UPDATE_STATUS);
		}else{
			Log.d(TAG,"queueUpdate(" + _iMsg + "," + _delayMillis + ") is called");
		}
		if(mPause == false || _iMsg == PLAY_SEARCH) mHandler.sendEmptyMessageDelayed(_iMsg, _delayMillis);
	}

	/**
	 * Hands the intent's data URI to the service once, clearing it so a later call does not repeat
	 * it, then prepares and refreshes; without a URI it only prepares and refreshes.
	 */
	private void playSearch() {
		Log.d(TAG,"playSearch() is called");
		try {
			mMediaDuration =  0;
			changePlayButton(mCorePlayer.isPlaying(), false);
			mIsLiveStreamMode = false; 

			if (intentStreamMedia != null) {
				mCorePlayer.setPlayIteratorWithUri(intentStreamMedia);
				intentStreamMedia=null;
				doPrepare();
				queueUpdate(UPDATE_PLAYER, 0);					
			} else {
				Log.e(TAG,"playSearch() intentStreamMedia==null");
				doPrepare();
				queueUpdate(UPDATE_PLAYER, 0);	
			}
		} catch (RemoteException ex) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 38 :" + ex.toString());
		}
	}
	/**
	 * A BatteryChecker that asked the app to close also closes the player when it comes back.
	 */
	@Override
	protected void onRestart() {
		if (BatteryChecker.mFinishApp == true) {
			finishMusicPlayer();
		}
				
		super.onRestart();
	}
	
	/**
	 * Hides the service's notification while the screen is shown (onStop shows it again), applies
	 * the visualization setting to the art views and bars, and refreshes the track info.
	 */
	@Override
	protected void onStart() {
		Log.d(TAG,"onStart() is called");
		
		if (mMusicDB == null) {
			mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
		}	
		try {
			if(mCorePlayer != null) mCorePlayer.hideNotificationInfo();
		} catch(RemoteException e) {
			Log.e(TAG,"RemoteException occured 36:" + e.toString());
		}
		mVisualizationType = MusicValueSaveController.getVisualization(this);
		if (mVisualizationType != 0) {
			mViewAlbumImage.setAlpha(51);
			mViewAlbumImageTemp.setAlpha(51);
		}else{
			mViewAlbumImage.setAlpha(255);
			mViewAlbumImageTemp.setAlpha(255);
			for(int i=0;i<19;i++){															
				ImageView tempEQImageView = ((ImageView)findViewById(EQTopImageView[i]));
				tempEQImageView.setVisibility(View.INVISIBLE);
				
				tempEQImageView = ((ImageView)findViewById(EQBottomImageView[i]));
				tempEQImageView.setVisibility(View.INVISIBLE);
			}			
		}
		updateFullMediaInfo();		

		super.onStart();

	}

	/**
	 * Leaves at once on low storage or a running media scan. Otherwise it restarts the battery
	 * check, clears the press flags, mPause and the fling flag, refreshes the screen and shows the
	 * panel for 5 seconds.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG,"onResume() is called");
		super.onResume();
	
		if (!MusicUtils.checkLowStorageforMedia(this)) {
			finish();
			return;
		}
		else if(MusicUtils.isMediaScannerScanning(this))
		{
			Toast.makeText(mContext, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Cancels a still-running check so only one BatteryChecker works at a time.
		if( mBatteryChecker!=null && mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING )
			mBatteryChecker.cancel(true);
		mBatteryChecker = new BatteryChecker(this);
		mBatteryChecker.execute(this);	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mLowBatteryReceiver, filter);	
		bFilterOrder = false;
		bPressedFF = false;
		bPressedREW = false;		
		mPause = false;
		MusicPlayerUtil.bIsSkipFlingEvent = false;
		MusicPlayerUtil.setMusicPlayerResume(true);
		if(mCorePlayer != null) {
			try {
				mCorePlayer.hideNotificationInfo();
				// While playing, the refresh goes through the handler, which also restarts the
				// progress tick and, if enabled, the 200 ms equalizer loop that onPause stopped.
				if (mCorePlayer.isPlaying() ){
					queueUpdate(UPDATE_PLAYER, 0);
						if(mVisualizationType != 0)
							queueUpdate(ALBUM_ART_VISUALIZATION, 200);
				} else {
					updatePlayerInfo(false);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		if(isShownAdditionalBar == false) {
			showAdditionalPanel(false, true);
			mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 5000);
		}		
		
		// Registered here and unregistered in onPause, so panel broadcasts are handled only while
		// the player is in front.
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("musicplayer.show.progressbar");
		intFilter.addAction("musicplayer.hide.progressbar");
		registerReceiver(mProgressBarRecceiver, intFilter);
		setEnableTextScroll(true);
		doSetListButton();
		
		
	}
	private void registerMediaScannerReceiver() {
		 IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Storage broadcasts carry a file URI, so without the file scheme the filter would match
        // none of them.
        filter.addDataScheme("file");
        registerReceiver(mMediaReceiver, filter);
	}

	/**
	 * Stops work started on resume: mPause blocks new handler posts, the equalizer loop and its
	 * data feed stop, and the receivers registered in onResume are removed, with errors from a
	 * missing registration logged.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG,"onPause() is called");
		super.onPause();
		mPause = true;
		MusicPlayerUtil.setMusicPlayerResume(false);
		if(mHandler.hasMessages(ALBUM_ART_VISUALIZATION))
			mHandler.removeMessages(ALBUM_ART_VISUALIZATION);

		if(mCorePlayer != null && mVisualizationType != 0){			
			try {
				mCorePlayer.offRealEQdata();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		MusicPlayerUtil.bIsSkipFlingEvent =false;
		if(musicPlayerToast!=null)
			musicPlayerToast.cancel();	
		
		try {
			unregisterReceiver(mProgressBarRecceiver);
		}
		catch (IllegalStateException e) {
			Log.e(TAG,"unregisterReceiver(mProgressBarRecceiver) IllegalStateException" + e.toString());
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG,"unregisterReceiver(mProgressBarRecceiver) IllegalArgumentException" + e.toString());
		}
		if(mBatteryChecker != null)
			mBatteryChecker.removeCallback();		
		try {
			unregisterReceiver(mLowBatteryReceiver);
		}
		catch (IllegalStateException e) {
			Log.e(TAG,"unregisterReceiver(mLowBatteryReceiver) IllegalStateException" + e.toString());
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG,"unregisterReceiver(mLowBatteryReceiver) IllegalArgumentException" + e.toString());
		}
		
		BatteryChecker.mShowPopup = false;
		setEnableTextScroll(false);
	}

	@Override
	protected void onStop() {
		Log.d(TAG,"onStop() is called");
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();

		// If playback continues while the screen is on, the service's notification is shown; with
		// the screen off it is not. Open dialogs are then closed.
		if(isScreenOn)
 		{
 			try {
				if(mCorePlayer!=null&&mCorePlayer.isPlaying()) mCorePlayer.showNotificationInfo();
			} catch(RemoteException e) {
				Log.e(TAG,"RemoteException occured 35:" + e.toString());
			}
 		}
 		else 
 		{
 			Log.d(TAG,"onStop() called by LCD off.. do not Show notificationInfno");
 		}
		
		try {			
			dismissDialog(SETAS_OPTION_POPUP_DIALOG);			
		}
		catch(IllegalArgumentException e)
        {
        }
		
		if (shareMusicMessageBox != null && shareMusicMessageBox.isShowing()) {
			shareMusicMessageBox.dismiss();
		}
		
		super.onStop();
	}
	
	/**
	 * Tears down in order: the exit and pause flags first so broadcasts and handler messages still
	 * in flight stop touching views, then pending ticks, the service binding, receivers, the
	 * worker thread and the bitmaps.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy() is called");
		isActivityExit = true;

		mPause = true;	
		
		if(googleSearchMessageBox != null) {
			googleSearchMessageBox = null;
		}
		
		if (shareMusicMessageBox != null) {
			shareMusicMessageBox = null;
		}
		
		if(mBatteryChecker != null) {
			if( mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING )
				mBatteryChecker.cancel(true);
			mBatteryChecker.removeCallback();
		}
		mHandler.removeMessages(UPDATE_STATUS);
		mHandler.removeMessages(PLAY_SEARCH);

		drmManager = null;

		MusicPlayerUtil.unbindFromService(mToken);
		
		try {
			unregisterReceiver(mVolumeChangeReceiver);		
		}catch(IllegalArgumentException e) {
			Log.e(TAG,"onDestroy : mVolumeChangeReceiver is not registered.");
		} 
		
		try {
			unregisterReceiver(mMediaReceiver);		
		} catch(IllegalArgumentException e) {
			Log.e(TAG,"onDestroy : mMediaReceiver is not registered.");
		}
		
		try {
			unregisterReceiver(mActivityUpdateReceiver);
		} catch(IllegalArgumentException e) {
			Log.e(TAG,"onDestroy : mActivityUpdateReceiver is not registered." );
		}

		if(mAlbumArtWorker != null){
			mAlbumArtWorker.quit();
			mAlbumArtWorker = null;
		}
		
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if(mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		
		mMusicPlayerWindow = null;
		mAlbumArtHandler = null;
		super.onDestroy();
	}

	/**
	 * Called once the service is bound. For a library launch it prepares the intent's list, or
	 * keeps the service's current track and prepares only when nothing is loaded; a search with a
	 * data URI goes to playSearch; any other data URI is left alone.
	 */
	protected void onServicePrepared() {
		Log.d(TAG,"onServicePrepared() is called");
		try
		{
			if (mMusicDB == null) {
				mMusicDB = MusicDB.createInstance(mContext.getApplicationContext());
			}
			
			if (intentStreamMedia == null) {
				mIsLiveStreamMode = false; 
				if (mIterator_Id != -1 || bCalledByList == true) {
					doPrepare();
					queueUpdate(UPDATE_PLAYER, 0);					
				} else {
					if (mCorePlayer.getCurrentMedia() == null) {
						doPrepare();
					}
					queueUpdate(UPDATE_PLAYER, 0);
				}
			} else if (intentAction != null && intentAction.compareTo("Search") == 0) {		
				playSearch();
			} else {			    
				Log.e(TAG,"It is MusicPlayer, not PreviewPlayer");
				// It's for preview player. It's not for current MusicPlayer.
			}

			if (mCorePlayer != null) {
				mCorePlayer.hideNotificationInfo();
				doSetListButton();
			}		
		} catch (RemoteException ex) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 20 :" + ex.toString());
		}
	}


	/**
	 * Keeps the progress tick in step with playback: playing starts it and shows the pause image,
	 * not playing stops it and shows the play image.
	 */
	protected void changePlayButton(final boolean _isPlay , boolean _playState) {
		if(_isPlay) {
			queueUpdate(UPDATE_STATUS, 0);
			mButtonPlay.setImageResource(R.drawable.music_play_control_pause_btn_selector);
		} else {
			mHandler.removeMessages(UPDATE_STATUS);
			mButtonPlay.setImageResource(R.drawable.music_play_control_play_btn_selector);
		}
	}

	/**
	 * The list button opens the current play list with Conditions of id flag, filter value and
	 * index: for a non-id filter on list types 1 and 10 to 13 the value is -1, for other types the
	 * filter string. The slide transition applies even if a service call failed.
	 */
	protected void createListButton() {
		mButtonIconList = (IconTextButton)findViewById(R.id.ShowListButton);	
		mButtonIconList.setImageAndText(R.drawable.music_play_controller_list_icon, R.string.IDS_MUSIC_SK_SLIDESHOW_LIST);

		mButtonIconList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				try {
					final Intent intent = new Intent(mContext, MpListActivity.class);
					intent.putExtra("ListType", mCorePlayer.getPlayListType());
					final MpListFilter mpListFilter = mCorePlayer.getMpListFilter();
					if (mpListFilter != null) {
						String[] strConditions = new String[3];						
						strConditions[0] = ((mpListFilter.filter[0].bIsID) ? "0" : "1");
												
						if ((mpListFilter.filter[0].bIsID)) {
							strConditions[1] = "" + mpListFilter.filter[0].iFilter_ID;
						} else {
							switch(mpListFilter.listType) {
							case 1:
							case 10:
							case 11:
							case 12:
							case 13:
								strConditions[1] =  "-1";
								break;
							default:
								strConditions[1] = mpListFilter.filter[0].strFilterData;
								break;
							}							
						}
						strConditions[2] = "" + mCorePlayer.getIndexOfPlayList();
						intent.putExtra("Conditions",  strConditions);
					}
					intent.putExtra("FromPlayer", true);
					intent.putExtra("ListFocus", mCorePlayer.getIndexOfPlayList());					
					startActivity(intent);
					
				} catch (RemoteException ex) {
					Log.e(TAG,"RemoteException...mButtonList," + ex.toString());
				}
				MusicPlayer.this.overridePendingTransition(R.anim.slide3_open_enter, R.anim.slide3_open_exit);
			}
		});
		doSetListButton();
	}

	/**
	 * Playing pauses. A stopped player resumes from the bar position: at 30 percent of 200000 ms
	 * it plays from 60000. A DRM file is checked first, and a non-zero popup type shows a DRM
	 * popup with the remaining count instead of playing. Otherwise it simply plays.
	 */
	public void doPlay() {

		Log.d(TAG,"doPlay() is called");
		if (mCorePlayer != null) {
			try {				
				if (mCorePlayer.isPlaying()) {
					mCorePlayer.pause();
				}
				else if (mCorePlayer.isStop()) {
					String audioPath = mCorePlayer.getCurrentFilePath();
					int remainCount ;
					
					if (audioPath != null && drmManager.IsDrmFile(audioPath)) {

						int[] getPopupString = new int[2];
						MusicDrmManager.POPUP_SOFTKEY_BUTTON[] softkeyString = new MusicDrmManager.POPUP_SOFTKEY_BUTTON[2];

						int nDrmPopupType = drmManager.getDrmPopup(false, getPopupString, softkeyString);
						if (nDrmPopupType == 0) {
							mCorePlayer.playSeek((mMediaDuration * mProgressBar.getProgress()/100));
						} else  {							
							DrmPopupData data = new DrmPopupData();
							data.popupStrings = getPopupString;
							remainCount = drmManager.getRemainedCounts();
							data.remainCount = remainCount;
							data.popupType = nDrmPopupType;
							data.popupFilePath = audioPath;
							data.popupFrom = mLaunchMode;
							new DrmServicePopup(this, data).show();							
						}
					} else {
						mCorePlayer.playSeek((mMediaDuration * mProgressBar.getProgress()/100));
					}
				}
				else {
					mCorePlayer.play();
				}
				changePlayButton(mCorePlayer.isPlaying(), false);
			} catch (RemoteException e) {
				LogUtil.printVersion(this);
				Log.e(TAG,"RemoteException occured 2 :" + e.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void doPause() {

		if (mCorePlayer != null) {
			try {
				if (mCorePlayer.isPlaying()) {
					mCorePlayer.pause();
				}
				changePlayButton(mCorePlayer.isPlaying(), false);
			} catch (RemoteException e) {
				LogUtil.printVersion(this);
				Log.e(TAG,"RemoteException occured 1 :" + e.toString());
			}
		}
	}

	/**
	 * Cycles repeat mode 0 to 2, 2 to 1 and 1 to 0, setting the image for the new mode before
	 * telling the service.
	 */
	public void doChangeRepeatMode() {
		try {

			switch (mCorePlayer.getRepeatMode()) {
			case 0:
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_off_selector);
				mCorePlayer.setRepeatMode(2);
				break;
			case 1:
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_all_selector);
				mCorePlayer.setRepeatMode(0);
				break;
			case 2:
				mButtonRepeat.setImageResource(R.drawable.music_play_repeat_1_selector);
				mCorePlayer.setRepeatMode(1);
				break;
			}
		} catch (RemoteException e) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 29 :" + e.toString());
		}
	}


	public void doChangeShuffleMode() {
		try {
			int shuffle = mCorePlayer.getShuffleMode();
			// Any non-zero mode counts as on and is switched to 0; 0 is switched to 1.
			boolean isShuffle = shuffle == 0 ? false : true;
			if(isShuffle) {
				mButtonShuffle.setImageResource(R.drawable.music_play_menu_shuffle_off);
				mCorePlayer.setShuffleMode(0);
			} else {
				mButtonShuffle.setImageResource(R.drawable.music_play_menu_shuffle_on);
				mCorePlayer.setShuffleMode(1);
			}
		} catch (RemoteException e) {
			LogUtil.printVersion(this);
			Log.e(TAG,"RemoteException occured 29 :" + e.toString());
		}
	}
	
	/**
	 * Steps the music volume by i, holding it at 0 and at the maximum: with max 15 and current 15,
	 * +1 stays 15. An i of 0 re-applies the current level. The bar is moved to the result.
	 */
	private void changeVolume(int i) {		
		int max =  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int audioLevel;
		if(current == 0 && i < 0) {
			audioLevel = 0;
		} else if(current >= max && i > 0) {
			audioLevel = max;
		} else {
			audioLevel = current + i;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioLevel, 0);
		mVolumeSeekBar.setProgress(audioLevel);
		mVolumeSeekBar.invalidate();
	}
	
	private void setVolume(int _volume) {		
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _volume, 0);
	}

	/**
	 * The activity keeps the dialog built here and shows it again on later showDialog calls; ids
	 * other than the Set As dialog return null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog dialog = null;	        
		switch (id) {
		case SETAS_OPTION_POPUP_DIALOG:
			final CharSequence[] itemSelect = {
					getString(R.string.menu_set_phone_ringtone), 
					getString(R.string.menu_set_caller_ringtone), 
					getString(R.string.menu_set_alarm_tone) 
				};
			

			mTwOptionPopupDialog = new AlertDialog.Builder(this);
			mTwOptionPopupDialog.setTitle(R.string.menu_set_as);			
			mTwOptionPopupDialog.setItems(itemSelect, mOptionPopupSelectedListener);
			dialog = mTwOptionPopupDialog.create();
			break;
   		default:
   			break;
		}
		return dialog;
	}
	
	/**
	 * Flags the track in the media store first; when that fails it returns null and does nothing
	 * else. Then a call ringtone becomes the default ringtone with a toast, a caller ringtone
	 * opens the contact editor with the file path and URI, and an alarm tone opens the alarm list
	 * with the path.
	 */
	private Uri setRingtone(int which){
		Uri newValue = null;
		try {
			String strUri = mCorePlayer.getCurrentMedia();
			if (strUri == null) {
				Log.e(TAG,"setRingtone() strUri == null ");
			} else {
				newValue = Uri.parse(strUri);
				if(updateContentValue(which, newValue) == false) {
					newValue = null; 
				} else {
					if(which == IDX_CALL_RINGTONE) {
						RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newValue);
					} else if(which == IDX_INDIVIDUAL_RINGTONE) {
						String ValueOfPath = mMusicDB.getAudioFilePath(newValue); 
						String action = Intent.ACTION_INSERT_OR_EDIT;		        
						Intent intent = new Intent(action);	        
						intent.putExtra("ringtone_filepath", ValueOfPath);
						intent.putExtra("ringtone_uri", newValue.toString());
						intent.setType("vnd.android.cursor.item/contact");	        
						startActivity(intent);
					} else if(which == IDX_ALARM_TONE) {
						String ValueOfPath = mMusicDB.getAudioFilePath(newValue); 
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
						intent.putExtra("set_alarm", ValueOfPath);
						startActivity(intent);
					}
					if(which == IDX_CALL_RINGTONE) {
						Toast.makeText(this, getString(R.string.ringtone_added), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (final RemoteException e) {
			LogUtil.printVersion(this); 
			Log.e(TAG, "RemoteException occured  26 :" + e.toString());
		}		
		return newValue;
	}
	
	/**
	 * Sets IS_RINGTONE for both ringtone rows and IS_ALARM for the alarm row. The result is true
	 * whenever update returns, even when no row matched; only the two caught exceptions give
	 * false.
	 */
	private boolean updateContentValue(int which, Uri newValue) {
		boolean bResult = false;
		
		try {
			final ContentResolver resolver = getContentResolver();
			final ContentValues value = new ContentValues();
			if (which == IDX_INDIVIDUAL_RINGTONE ||
					which == IDX_CALL_RINGTONE) {
				value.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
			} else {	
				value.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
			}
			resolver.update(newValue, value, null, null);
			bResult = true;
		}catch (java.lang.IllegalArgumentException ex) {
			LogUtil.printVersion(this);
			Log.e(TAG,"IllegalArgumentException occured :" + ex.toString());
			bResult = false;
		} catch (java.lang.UnsupportedOperationException ex) {
			LogUtil.printVersion(this);
			Log.e(TAG,"UnsupportedOperationException occured :" + ex.toString());
			bResult = false;
		}
		
		return bResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Decodes the album's art from the media provider's albumart URI with the id appended; ids of
	 * 0 or below skip the read and, like a failed decode, fall back to the default image. The
	 * result and id are stored as the cache AlbumArtHandler reuses.
	 */
	private Bitmap getArtwork(int albumId, boolean isBigImage) {
		final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
		final BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		final Uri uri = ContentUris.withAppendedId(artworkUri, albumId);
		if (uri != null) {
			Log.d(TAG, "getArtwork: uri =" + uri);
			final ContentResolver resolver = getContentResolver();
			InputStream in = null;
			try {
				if (albumId > 0) {
					in = resolver.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null, options);
				}
			} catch (FileNotFoundException ex) {
				LogUtil.printVersion(this);
				Log.e(TAG, "FileNotFoundException occured 1 :" + ex.toString());
			} catch (OutOfMemoryError ex) {
				Log.e(TAG, "Memory allocation failed getArtwork:uri:" + uri);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						LogUtil.printVersion(this);
						Log.e(TAG, "fail to read image.");
						Log.e(TAG, "IOException occured 2 :" + ex.toString());
					}
				}
				// fall back to the default artwork when nothing could be decoded
				if (bitmap == null) {
					bitmap = getDefaultArtwork(albumId, isBigImage);
				}
			}
		}
		mAlbumId = albumId;
		priorBitmap = bitmap;
		return bitmap;
	}

	/**
	 * Decodes the bundled default image the first time and returns the same bitmap afterwards; the
	 * arguments are only logged. Out of memory is logged and rethrown.
	 */
	private Bitmap getDefaultArtwork(Integer albumId, boolean isBigImage) {
		Log.d(TAG, "getDefaultArtwork(id=" + albumId + ",isBigImage=" + isBigImage + ") is called");
		if (mDefaultBitmap == null) {
			final InputStream in = getResources().openRawResource(R.drawable.music_player_thumb_00);
			try {
				mDefaultBitmap = BitmapFactory.decodeStream(in);
			} catch (OutOfMemoryError ex) {
				Log.e(TAG, "Memory allocation failed getDefaultArtwork:id:" + R.drawable.music_player_thumb_00);
				throw ex;
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
		return mDefaultBitmap;
	}
	
	/**
	 * Turns a horizontal fling on the artwork into a track change: the next or previous track's
	 * art and text appear at once, the two art views slide, and playback switches PLAY_DELAY_TIME
	 * ms after the slide ends.
	 */
	public class OnAlbumArtGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Delay in milliseconds between the slide ending and the play command.
		 */
		public final int PLAY_DELAY_TIME = 800;

		@Override
		public boolean onDown(MotionEvent arg0) {

			return super.onDown(arg0);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(TAG,"OnGestureListener:onFling() is called");
			MusicAlbumInfo albumInfo = null;
			Bitmap bitmap = null;
			// Ignore flings while a previous fling is still being handled.
			if(MusicPlayerUtil.bIsSkipFlingEvent == true)
			{
				Log.d(TAG,"OnGestureListener:onFling() - bIsSkipFlingEvent is true. ignore onFlicg");
				return true;
			}

			if( e2 == null || e1 == null  )
				return false;

			final int dx = (int)(e2.getX() - e1.getX());
			// Counts only a mostly horizontal move of more than 100 px: dx of -150 with a velocity
			// of -900 across and 200 down is a left fling.
			if (Math.abs(dx) > 100 && Math.abs(velocityX) > Math.abs(velocityY)) {
				try {

					//Desc : Make Cross Animation between Original & Temporary ImageView
					if( mViewAlbumImage.getVisibility() == View.VISIBLE ){
						// The current art moves into the temp view so it can slide out while the
						// new art slides in.
						mViewAlbumImageTemp.setImageBitmap(mBitmap);
						mViewAlbumImageTemp.setVisibility(View.VISIBLE);
						mViewAlbumImage.setVisibility(View.INVISIBLE);
					}else{
						mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
					}



					//Desc : Make Side to Side Animation during Playing MusicFiles in MusicLibrary through Sweep
					Animation aniTcLeft = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_from_left);
					Animation aniTcRight = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_to_right);
					// A left fling, with negative velocity, previews the next track and any other
					// the previous; a null URI means there is none, so the views are restored.
					if (velocityX < 0.0f ) {
						final Uri audioUri = mCorePlayer.getNext(true);
						if(audioUri == null)
						{
							mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
							mViewAlbumImage.setVisibility(View.VISIBLE);	
							return false;
						}
						albumInfo = mMusicDB.getAlbumInfo(audioUri);
						if (albumInfo == null) {
							Log.e(TAG,"onFling(): getNext > mCorePlayer.getCurrentAlbumInfo()==null");
							if(mDefaultBitmap == null) {
								getDefaultArtwork(-1, false);								
							}
							bitmap = mDefaultBitmap;
						} else {
							bitmap = getArtwork((albumInfo.mAlbumID), true);
						}
						mViewAlbumImage.setImageBitmap(bitmap);

						aniTcLeft = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_from_right);
						aniTcRight = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_to_left);

						// When the slide ends, any fling play still pending is replaced by this
						// one, so quick repeated flings settle on the last track shown; the flag
						// set when the slide started is cleared to accept another fling.
						aniTcRight.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation arg0) {
								mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
								mFlingHandler.removeMessages(FLING_IMAGE_TO_LEFT);
								mFlingHandler.removeMessages(FLING_IMAGE_TO_RIGHT);
								refreshPlayStatus(0);
								Log.d("MusicPlayer","FLING_IMAGE_TO_LEFT queued.");
								mFlingHandler.sendMessageDelayed( 
										Message.obtain(mFlingHandler, FLING_IMAGE_TO_LEFT, audioUri)
										, PLAY_DELAY_TIME);
								MusicPlayerUtil.bIsSkipFlingEvent = false;
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								mViewAlbumImage.setVisibility(View.VISIBLE);
								MusicPlayerUtil.bIsSkipFlingEvent =true;
							}
						});

					} else {
						final Uri audioUri = mCorePlayer.getPrev();	
						if(audioUri == null)
						{
							mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
							mViewAlbumImage.setVisibility(View.VISIBLE);	
							return false;
						}
						albumInfo = mMusicDB.getAlbumInfo(audioUri);
						if (albumInfo == null) {
							Log.e(TAG,"onFling(): getPrev > mCorePlayer.getCurrentAlbumInfo()==null");
							if(mDefaultBitmap == null) {
								getDefaultArtwork(-1, false);								
							}
							bitmap = mDefaultBitmap;
						} else {
							bitmap = getArtwork((albumInfo.mAlbumID), true);
						}
						mViewAlbumImage.setImageBitmap(bitmap);

						aniTcLeft = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_from_left);
						aniTcRight = AnimationUtils.loadAnimation(mContext, R.anim.player_fling_to_right);
						aniTcRight.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationEnd(Animation arg0) {
								mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
								mFlingHandler.removeMessages(FLING_IMAGE_TO_LEFT);
								mFlingHandler.removeMessages(FLING_IMAGE_TO_RIGHT);
								refreshPlayStatus(0);
								Log.d("MusicPlayer","FLING_IMAGE_TO_RIGHT queued.");
								mFlingHandler.sendMessageDelayed(  
										Message.obtain(mFlingHandler, FLING_IMAGE_TO_RIGHT, audioUri)
										, PLAY_DELAY_TIME);
								MusicPlayerUtil.bIsSkipFlingEvent = false;

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								mViewAlbumImage.setVisibility(View.VISIBLE);
								MusicPlayerUtil.bIsSkipFlingEvent =true;
							}
						});
					}

					// Title, artist and album come from the flung track's row; without one,
					// placeholders show.
					if (albumInfo == null) {
						mTvTitle.setText("<" + mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN) + ">");
						mTvArtist.setText(getString(R.string.IDS_MUSIC_BODY_LIST_UNKNOWN_ARTIST));
						mTvAlbum.setText(getString(R.string.IDS_MUSIC_BODY_LIST_UNKNOWN_ALBUM));
					} else {
						if (albumInfo.mTitle == null) {
							mTvTitle.setText(ListUtil.getTitle(mCorePlayer.getPath()));
						} else {
							mTvTitle.setText(albumInfo.mTitle);
						}
						mTvArtist.setText(albumInfo.mArtist);
						mTvAlbum.setText(albumInfo.mAlbum);
					}
					
					// fillAfter keeps the incoming art at its end position; fillBefore applies the
					// outgoing animation's start state.
					aniTcLeft.setFillAfter(true);
					aniTcRight.setFillBefore(true);

					mViewAlbumImage.startAnimation(aniTcLeft);
					mViewAlbumImageTemp.startAnimation(aniTcRight);		
					// The slid-in art becomes the current image for the next fling and for layout
					// rebuilds.
					mBitmap = bitmap;
				} catch (RemoteException ex) {
					Log.e(TAG,"RemoteException occured 14 :" + ex.toString());
				} 
			}
			return false;
		}
	};

	public class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
	}

	/**
	 * The flag is set before finish so broadcasts and updates arriving meanwhile leave the views
	 * alone.
	 */
	private void finishMusicPlayer() {
		Log.d(TAG,"finishMusicPlayer() is called");
		isActivityExit = true;
		finish();
	}
		
	/**
	 * Runs on the Worker thread. A request for the same album id of 0 or more as last time reuses
	 * priorBitmap; otherwise it decodes, falling back to the default image. The bitmap goes back
	 * to mHandler as ALBUM_ART_DECODED or, with visualization on, ALBUM_ART_VISUALIZATION, after
	 * older undelivered results are removed so only the newest is shown.
	 */
	public class AlbumArtHandler extends Handler {

		public AlbumArtHandler(Looper looper) {
			super(looper);
			Log.d(TAG,"AlbumArtHandler() is called");
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage() is called");
			// arg1 carries the album id; -1 comes from a track without an album row.
			final Integer albumid = msg.arg1;
			if (msg.what == GET_ALBUM_ART || msg.what == ALBUM_ART_VISUALIZATION) {
				// Assuming the current thread is used *only* for album art,
				// simply ignore duplicate requests.
				Bitmap bitmap = null;
				if (mAlbumId == albumid && albumid >= 0) {
					bitmap = priorBitmap;
				} else {
					Log.d(TAG, "AlbumArtHandler: Before getArtwork()");
					bitmap = getArtwork(albumid, false);
					Log.d(TAG, "AlbumArtHandler: After getArtwork()");

					if (bitmap == null) {						
						if(mDefaultBitmap == null) {
							getDefaultArtwork(albumid, false);
						}
						bitmap = mDefaultBitmap;
						priorBitmap = null;
					} else {
						priorBitmap = bitmap;
					}
				}				
				if (bitmap != null) {
					priorBitmap = bitmap;
					mHandler.removeMessages(ALBUM_ART_DECODED);
					mHandler.removeMessages(ALBUM_ART_VISUALIZATION);
					Log.v(TAG, "ALBUM_ART_VISUALIZATION mVisualizationType = " + mVisualizationType + 
							" albumBitmap = " + bitmap);
					Message numsg = null; 
					if (mVisualizationType == 0) {
						numsg = mHandler.obtainMessage(ALBUM_ART_DECODED, bitmap);
					} else {
						numsg = mHandler.obtainMessage(ALBUM_ART_VISUALIZATION, bitmap);
					}					
					mHandler.sendMessage(numsg);
				}
				mAlbumId = albumid;
			}
		}
	}

	/**
	 * One search row: type 0 artist, 1 title, 2 album, as set by the title button and read by
	 * mGoogleSearchListener.
	 */
	private static class GoogleSearchItem {
		protected int type = -1;
		protected String text = null;
		
		public GoogleSearchItem(int type, String text) {
			this.type = type;
			this.text = text;
		}
	}
	
	/**
	 * Icon and label of one share target, kept in the same order as mShareList.
	 */
	class ShareAppItem {
	    private Drawable mAppIcon;
	    private String mAppName;

	    public ShareAppItem(Drawable appicon, String appname) {
	        mAppIcon = appicon;
	        mAppName = appname;
	    }
	    public Drawable getAppIcon() {
	        return mAppIcon;
	    }
	    
	    public String getAppName() {
	        return mAppName;
	    }
	};
	
	/**
	 * Resource id 0 is passed because getView inflates its own row layout; recycled rows are
	 * refilled.
	 */
	private class ShareAppListAdapter extends ArrayAdapter<ShareAppItem> {

	    public ShareAppListAdapter(Context context, ArrayList<ShareAppItem> items) {
	        super(context, 0, items);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi;
	            vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.send_list_dialog_row_item, null);
	        }
	        
	        ShareAppItem ti = getItem(position);
	        if (ti != null) {
	        	ImageView appicon = (ImageView) v.findViewById(R.id.appicon);
	        	TextView appname = (TextView) v.findViewById(R.id.apptext);
	            
	                  if (appicon != null) {
	                         appicon.setImageDrawable(ti.getAppIcon());
	                  }
	                  if (appname != null) {
	                      appname.setText(ti.getAppName());
	                  }

	        }
	        
	        return v;

	    }

	} 
	
	/**
	 * Keeps its own reference to the list so getView can read rows by position.
	 */
	private class GoogleSearchAdapter extends ArrayAdapter<GoogleSearchItem> {

	    private ArrayList<GoogleSearchItem> items;

	    public GoogleSearchAdapter(Context context, int textViewResourceId, ArrayList<GoogleSearchItem> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    		View v = convertView;
		        if (v == null) {
		            LayoutInflater vi;
		            vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v = vi.inflate(R.layout.music_player_search_dialog_row, null);
		        }
		        
		        GoogleSearchItem ti = items.get(position);
		        if (ti != null) {
		            TextView titleview = (TextView) v.findViewById(R.id.music_player_search_dialog_row_textview);
		            
		            if (titleview != null) {
		            	titleview.setText(ti.text);
		            }
		        }
		        return v;

	    }

	} 
	
	/**
	 * A thread with a looper for AlbumArtHandler. The constructor starts the thread at lowest
	 * priority and waits on mLock until run has prepared the looper, so getLooper returns non-null
	 * once construction ends; an interrupt just resumes the wait.
	 */
	protected static class Worker implements Runnable {
		private final Object mLock;
		private Looper mLooper;
		{
			mLock= new Object();
		}
		/**
		 * Creates a worker thread with the given name. The thread
		 * then runs a {@link android.os.Looper}.
		 * @param name A name for the new thread
		 */
		Worker(String name) {
			Log.d("Worker","Worker(" + name + ") is called");
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			Log.d("Worker","t.start();");
			synchronized (mLock) {
				while (mLooper == null) {
					try {
						Log.d("Worker","Before mLock.wait();");
						mLock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}
		}

		public Looper getLooper() {
			return mLooper;
		}

		/**
		 * Publishes the looper and wakes the constructor while holding mLock, then loops outside
		 * the lock; looping inside it would keep the constructor from ever reacquiring the lock.
		 */
		public void run() {
			synchronized (mLock) {
				Log.d("Worker","run();");
				Looper.prepare();
				Log.d("Worker","Looper.prepare();");
				mLooper = Looper.myLooper();
				Log.d("Worker","Looper.myLooper();");
				mLock.notifyAll();
				Log.d("Worker","Looper.notifyAll();");
			}
			Looper.loop();
		}

		/**
		 * Stops the loop; onDestroy calls it once and then drops the worker.
		 */
		public void quit() {
			Log.d("Worker","Worker:quit() is called");
			mLooper.quit();
		}
	}

	/**
	 * Handles rotation inside the activity: reloads the visualization setting, rebuilds the layout
	 * with changeView(int), and asks an open search dialog to lay out again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.d(TAG,"onConfigurationChanged() is called");
		super.onConfigurationChanged(newConfig);
		if (googleSearchMessageBox != null) {
			Log.i(TAG,"onConfigurationChanged googleSearchMessageBox != null");
			googleSearchMessageBox.getWindow().onConfigurationChanged(newConfig);
			googleSearchMessageBox.getWindow().getDecorView().requestLayout();
		}
		mVisualizationType = MusicValueSaveController.getVisualization(this);
		changeView(newConfig.orientation);
	}
	
	@Override
	public void onMusicPlayerViewChange(int orientation) {
	}
	
	/**
	 * Opens the disc plus view through MusicAppManager for the current list, with focus on the
	 * current item. mViewChanging guards against re-entry and is cleared on each path that set it.
	 */
	protected void changeView() {
		if (mViewChanging){
			return;
		}
		mViewChanging = true;
		final MusicAppManageFilter filter = new MusicAppManageFilter();
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchManager.stopSearch();
		try {
			final String strUri = mCorePlayer.getCurrentMedia();
			if (strUri == null) {
				Log.e(TAG,"changeView() but getCurrentMedia()==null");
				mViewChanging = false;
				return;
			} else {
				if (googleSearchMessageBox != null && googleSearchMessageBox.isShowing()) {
					googleSearchMessageBox.dismiss();
				}
				
				if (shareMusicMessageBox != null && shareMusicMessageBox.isShowing()) {
					shareMusicMessageBox.dismiss();
				}
				final MpListFilter mpListFilter = mCorePlayer.getMpListFilter();
				if (mpListFilter == null) {
					Log.e(TAG,"changeView() but getMpListFilter()==null");
					mViewChanging = false;
					return;
				}
				Uri likeAudioUri= null;
				// For list type 1 the focus is found from the current audio URI; other types pass
				// null.
				if(mpListFilter.listType== 1)
				{
					int curAudioId= mCorePlayer.getAudioId();
					likeAudioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, curAudioId);
					
				}
				
				filter.focusIndex = mMusicDB.getItemPositionForDiscplus(mpListFilter, likeAudioUri);
				// For list types 14 and 2, focus moves down by the number of '|'-separated saved
				// playlist menu entries plus one, so "a|b" adds 3.
				if( 14 == mpListFilter.listType
						|| 2 == mpListFilter.listType) {

					final String newPlaylist = MusicValueSaveController.getPlaylistMenu(mContext);
					final StringTokenizer st = new StringTokenizer(newPlaylist, "|");
					// Desc : highlight add to new playlist menu in disc plus
					while(st.hasMoreElements()) {
						filter.focusIndex++;
						st.nextElement();
					}
					filter.focusIndex++;
				}
				filter.listType = mpListFilter.listType;
				filter.manageMode = 1;
				filter.runingState = 12;
				MusicAppManager.getInstance().launchDiscPlus(this, filter);
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mMusicPlayerWindow.requestLayout();
		mHandler.removeMessages(START_SKIP_FORWARD);
		mHandler.removeMessages(START_SKIP_BACKWARD);
		mViewChanging = false;
	}
	
	/**
	 * Rebuilds the player after a configuration change: the layout is inflated again and
	 * initializeControls rebinds every view, then the last artwork, visualization loop, panel
	 * state and track details are restored. Held skips are cancelled because their buttons were
	 * replaced. Text scrolls only when not paused.
	 */
	protected void changeView(int orientation) {
		if (mViewChanging){
			return;
		}
		setEnableTextScroll(false);
		setContentView(R.layout.music_player);
		initializeControls();					
		if(mBitmap != null) 
			mViewAlbumImage.setImageBitmap(mBitmap); 
		
		if (mVisualizationType != 0) {
			mViewAlbumImage.setAlpha(51);
			mViewAlbumImageTemp.setAlpha(51);
			if(!mHandler.hasMessages(ALBUM_ART_VISUALIZATION)){
				queueUpdate(ALBUM_ART_VISUALIZATION,0);
			}
		}
		if (isShownAdditionalBar) {
			showAdditionalPanel(additionalPanelFromAlbumArt, false);
		}		
		updatePlayerInfo(true);
		mHandler.removeMessages(START_SKIP_FORWARD);
		mHandler.removeMessages(START_SKIP_BACKWARD);
		mViewChanging = false;
		if (mPause == false) {
			setEnableTextScroll(true);
		} else {
			setEnableTextScroll(false);
		}
	}
	
	/**
	 * Gives the view-change listener interface access to the main handler.
	 */
	@Override
	public Handler getHandler() {
		return  mHandler;
	}

	/** Whether a Bluetooth audio sink (A2DP) is connected. */
	private static boolean isA2dpSinkConnected() {
		// No adapter means the device has no Bluetooth, which counts as not connected.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.A2DP)
				== BluetoothProfile.STATE_CONNECTED;
	}

	/** Whether sound goes out through a line-out or dock speaker. */
	private boolean isLineOutOn() {
		// Any analog line or dock output device counts as line-out.
		for (AudioDeviceInfo device : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
			if (device.getType() == AudioDeviceInfo.TYPE_LINE_ANALOG
					|| device.getType() == AudioDeviceInfo.TYPE_DOCK) {
				return true;
			}
		}
		return false;
	}
}
