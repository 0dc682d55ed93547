/*
 * Shows one music list screen, picked by a list type that comes from the caller's extras or from
 * an album or artist content URI in a VIEW intent; search intents and single-track URIs are passed
 * on to other activities instead. onCreate turns the list type into list data and, through
 * initListByID, builds the list view and title layout, then binds to the player service. onStart
 * attaches the cursor adapter and fast-scroll indexer, and onStop detaches them while saving the
 * first visible row. A long-press fills mContextData, deleteUri and ringtoneUri, which the context
 * item handler and the set-as dialog use later.
 */
package com.android.music.list.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.drm.mobile2.Drm2Options;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicAddData;
import com.android.music.common.data.MusicDB;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.manager.MusicDrmManager;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.IconTextButton;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.LogUtil;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.list.adapter.AbstractMpListAdapter;
import com.android.music.list.adapter.MpListGroupAdapter;
import com.android.music.list.data.LayoutData;
import com.android.music.list.data.MpListDataController;
import com.android.music.list.data.MpListDisplayData;
import com.android.music.list.interfaces.MpCorePlayer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.layout.AbstractMpListTitleScreenLayout;
import com.android.music.list.layout.MpListOneLineTitleScreenLayout;
import com.android.music.list.layout.MpListThumnailOneLineTitleScreenLayout;
import com.android.music.list.layout.MpListThumnailTwoLineTitleScreenLayout;
import com.android.music.list.layout.MpOptionMenuEditTitleScreenLayout;
import com.android.music.list.layout.MpThumnailOneEditTitleScreenLayout;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpListGroupView;
import com.android.music.list.view.MpListOneLineView;
import com.android.music.list.view.MpListThumnailOneLineView;
import com.android.music.list.view.MpListThumnailTwoLineView;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.ICorePlayerService;
import com.sec.android.touchwiz.widget.TwArrayIndexer;
import com.sec.android.touchwiz.widget.TwCursorIndexer;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Passed to BatteryChecker as its OnLowBatteryListener, and through the MpCorePlayer and
 * MpHandlerInterface overrides below gives list views and title layouts the list view, mHandler
 * and the play-button refresh.
 */
public class MpListActivity extends Activity implements OnLowBatteryListener, MpCorePlayer, MpHandlerInterface {
	AlertDialog callMessageBox = null;
	AlertDialog batteryMessageBox = null;
	/**
	 * Returned by bindToService at the end of onCreate; onDestroy hands it back to
	 * unbindFromService.
	 */
	private MusicPlayerUtil.ServiceToken mToken;
	private Context mContext;
	private BatteryChecker mBatteryChecker;
	/**
	 * True from onCreate until the end of the first onStart, which passes it to the adapter's
	 * setEnable so the adapter can tell the first start from a restart.
	 */
	private boolean mFirstEnter = false;
	/**
	 * Cursor the list view was last bound to, kept across onStop so the next onStart can rebuild
	 * the adapter from it; the empty-list checks in onStart and mHandler read its count.
	 */
	private Cursor mCursor;
	/**
	 * Set from the "Check" extra for selection lists. When true, createOptionsMenu shows no menu,
	 * the play button logic is skipped, and onPause and onResume save and restore the checked
	 * rows.
	 */
	protected boolean mHasCheck;
	/**
	 * Set by isMediaScannerScanning in onResume and switched by the scanner started and finished
	 * broadcasts in mMediaReceiver.
	 */
	protected boolean mMediaScannerRunCheck = false;
	protected String TAG = "MpListActivity";
	public AbstractMpListView mListView;
	protected Menu mMenu;
	/**
	 * Description of the current list from MpListDataController: it supplies the item layout,
	 * title layout, option menu ids and list name used throughout the activity.
	 */
	protected MpListDisplayData mListData;
	protected String[] mListTitleText;
	protected int mListType;
	/**
	 * Filter strings from the caller or the VIEW URI. Index 1 holds the id or name the list is
	 * filtered by, index 0 is compared with "0" when items are deleted, and an optional index 2
	 * becomes mIndexOfMainListType.
	 */
	protected String[] mConditions;
	/**
	 * Stays -1 when the "CheckListType" extra is absent, and is 7 for lists opened from an album
	 * or artist URI.
	 */
	protected int mSubListType;
	/**
	 * Focus index handed to the app manager by onRotateProcess; parsed from mConditions[2] only
	 * when there are three conditions and the screen is not in check mode.
	 */
	private int mIndexOfMainListType = 0;
	/**
	 * First visible row, saved by onStop and restored with setSelection in onStart; when opened
	 * from the player it starts at the "ListFocus" extra.
	 */
	private int mItemPosition;
	/**
	 * Set only in the play-button branch of initListByID; checkPlayButtonEnable shows it while the
	 * player service is not stopped and hides it otherwise.
	 */
	private View mButtonIconPlayer;
	/**
	 * Cursor-based indexer built in initIndexer and registered as a data-set observer on the
	 * adapter so the index follows data changes; onStop unregisters it.
	 */
	private TwCursorIndexer mCursorIndexer;
	/**
	 * Set once storage is unmounted or ejected; after that mActivityUpdateReceiver ignores every
	 * broadcast.
	 */
	private boolean mIsRemoved;
	private boolean mFromPlayer;
	/**
	 * Row to focus when the list is opened from the player, read only when "FromPlayer" is true.
	 */
	private int mListFocus;
	/**
	 * Set to true by onCreateContextMenu for list types 10 to 14. When true, onContextItemSelected
	 * skips the guard that stops the currently playing track from being deleted.
	 */
	boolean deletePossible = false;
	/**
	 * Row position the context menu was opened on; the delete handlers use it to decide whether
	 * the title must be redrawn from the next row.
	 */
	private int mSelectedPosition;
	/**
	 * Index bar taken back from the adapter in initIndexer; onStop gives it an empty indexer.
	 */
	private TwIndexScrollView mIndexView = null;
	/**
	 * Created on the first call to setNoItem and then only shown or hidden, so the placeholder is
	 * added to the layout once.
	 */
	private View mNoItemView;
	/**
	 * Placeholder used only for list type 28; setNoItem adds it once and returns early after that.
	 */
	private View mNoTrackView;
	/**
	 * Header layout chosen by the list layout value in initListByID; it also hosts the frame the
	 * list view and placeholders are added to.
	 */
	private AbstractMpListTitleScreenLayout mTitleLayout;
	
	protected String contextMenuTitle;
	/**
	 * True between a resume that passes checkListFilter and the next onPause;
	 * mActivityUpdateReceiver only refreshes the list while it is true.
	 */
	protected boolean activityCheck = false;
	/**
	 * Menu labels from R.array.list_menu, indexed by option id in the same way as optionMenuIcon
	 * below.
	 */
	private String[] mOptionMenus;
	// Icons indexed by option menu id
	private int[] optionMenuIcon = {
			R.drawable.ic_menu_save_as_playlist,
			R.drawable.ic_menu_remove,
			R.drawable.ic_menu_search,
			R.drawable.ic_menu_music_player,
			0,
			R.drawable.ic_menu_settings,
			R.drawable.ic_menu_add_to_playlist,
			R.drawable.ic_menu_add,
			R.drawable.ic_menu_edit_title,
			R.drawable.ic_menu_delete,
			R.drawable.ic_menu_create,
			R.drawable.ic_menu_edit,
			R.drawable.ic_menu_grid_view,
			0,
			0,
			0,
			R.drawable.ic_menu_more_changeorder,
			R.drawable.ic_menu_go_to_disc, };

	/**
	 * Last confirmation or warning dialog built by onContextItemSelected; onStop cancels it so it
	 * does not outlive the visible screen.
	 */
	protected AlertDialog contextAlert = null;
	/**
	 * Dialog id of the set-as chooser; it must differ from the progress dialog ids 0, 1, 2, 3, 6
	 * and 9 handled in onCreateDialog.
	 */
	protected final int SETAS_OPTION_POPUP_DIALOG = 8;
	/**
	 * Row of the long-pressed item, mapped through the group adapter for list type 17; context
	 * item 3 uses it to size and mark the checked-row array.
	 */
	protected int itemIndex = 0;
	/**
	 * Positions in the set-as chooser: 0 phone ringtone, 1 caller ringtone, 2 alarm tone. They
	 * must match the order of the items array built in onCreateDialog, since the click position is
	 * compared with them.
	 */
	protected int IDX_CALL_RINGTONE = 0;
	protected int IDX_INDIVIDUAL_RINGTONE = 1;
	protected int IDX_ALARM_TONE = 2;
	/**
	 * URI of the long-pressed track, used by share, by the set-as flow and by
	 * onPrepareContextMenu; for playlist rows it is built from the member's audio id rather than
	 * the row id.
	 */
	protected Uri ringtoneUri = null;
	/**
	 * Built the first time the set-as dialog is created; once it is non-null, onPause tries to
	 * dismiss that dialog.
	 */
	protected AlertDialog.Builder mTwOptionPopupDialog = null;
	/**
	 * Id, file path and lower-cased path hash of the long-pressed track, passed to
	 * MusicDB.removeItem and checked for file existence and DRM rights.
	 */
	private MusicAddData mContextData;
	/**
	 * Content URI of the long-pressed row; compared with the player's current media before a
	 * delete.
	 */
	private Uri deleteUri;

	public int getIndexOfMainListType() {
		return mIndexOfMainListType;
	}

	/**
	 * Undoes what onResume set up: stops the image loading, dismisses the set-as dialog,
	 * unregisters the battery and play receivers, stops the battery checker and saves the checked
	 * rows.
	 */
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		activityCheck = false;
		// Only adapters derived from AbstractMpListAdapter have the temporary image loader that is
		// cleared here.
		if(mListView != null && (mListView.getAdapter() instanceof AbstractMpListAdapter)){
			if(((AbstractMpListAdapter)mListView.getAdapter()).tempimage != null){
				((AbstractMpListAdapter)mListView.getAdapter()).tempimage.ClearLoadImage();
			}
			// Message 2 is sent to the shared static list handler only while that handler reports
			// itself running.
			if(AbstractMpListView.isMusicHandlerRun)
				AbstractMpListView.mHandler.sendEmptyMessageDelayed(2, 10);
		}
		
		if(mTwOptionPopupDialog != null)
		{
			// dismissDialog throws IllegalArgumentException when the dialog was never shown; that
			// case needs no action.
			try{
				dismissDialog(SETAS_OPTION_POPUP_DIALOG);
			}
			catch(IllegalArgumentException e){
			}
		}

		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored here so onPause can run more than once safely.
		try {
			unregisterReceiver(mLowBatteryReceiver);
		} catch (IllegalArgumentException e) {
		}
		
		if (mBatteryChecker != null) {
			mBatteryChecker.removeCallback();
		}
			
		// The saved checks are restored by resumeCheck at the end of onResume.
		if (mHasCheck && mListView != null)
			mListView.saveCheck();

		// mShowPopup is a static flag shared through BatteryChecker; clearing it lets
		// onSearchRequested and the low-battery receiver act again.
		BatteryChecker.mShowPopup = false;
		
		try {
			unregisterReceiver(mPlayMusicReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onPause : mPlayMusicReceiver is not registered.");
		}
		
		super.onPause();
	}

	/**
	 * BatteryChecker.mFinishApp is static, so a low-battery decision made elsewhere closes this
	 * screen as soon as it comes back to the foreground.
	 */
	@Override
	protected void onRestart() {
		if (BatteryChecker.mFinishApp) {
			finish();
		}

		super.onRestart();
	}

	/**
	 * Releases everything onCreate and onStart created: the media receiver, the service binding,
	 * the shared list handler, both cursors and the battery task.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		
		unregisterReceiver(mMediaReceiver);
		MusicPlayerUtil.unbindFromService(mToken);
		if (AbstractMpListView.mHandler != null) {
			AbstractMpListView.mHandler.musicClose();
		}
		if (mCursor != null)
			mCursor.close();
		if (mListView != null && mListView.getCursor() != null)
			mListView.getCursor().close();
		
		if (mBatteryChecker != null) {
			if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING)
				mBatteryChecker.cancel(true);
			mBatteryChecker.removeCallback();
		}

		// Uses the same test as the registration in onCreate, so the kill receiver is unregistered
		// only where it was registered; the catch covers the remaining cases.
		if (mHasCheck || (mListData != null
				&& (mListData.getListLayout() == 4 || mListData.getListLayout() == 5))) {
			try {
				unregisterReceiver(mKillGarbageReciver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "onDestroy : mKillGarbageReciver is not registered.");
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The volume keys on this screen change the music stream rather than the ringer.
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContext = this;
		mFirstEnter = true;
		// The data controller must have a context before initListByID calls getListMenuData.
		MpListDataController.InitContext(mContext);
		mOptionMenus = getResources().getStringArray(R.array.list_menu);
		// Window features have to be requested before any content is set, and initListByID, called
		// further down, calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_OPTIONS_PANEL);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			Bundle bundle = intent.getExtras();
			String action = null;

			Uri uri = null;
			if (intent != null) {
				action = intent.getAction();
			}

			if (Intent.ACTION_VIEW.equals(action)) {
				uri = intent.getData();
				String uriString = uri.toString();

				String path = uri.getLastPathSegment();

				try {
					Cursor cursor = managedQuery(uri, null, null, null, null);
					cursor.moveToFirst();
					// The album and artist title strings come from the first row of the query on
					// the same URI.
					if (uriString.startsWith("content://media/external/audio/albums/")) {
						mListType = 15;
						mSubListType = 7;
						mListTitleText = new String[3];
						mListTitleText[0] = cursor.getString(cursor.getColumnIndex("album"));
						mListTitleText[1] = cursor.getString(cursor.getColumnIndex("artist"));
						mListTitleText[2] = "" + path;
						mConditions = new String[2];
						mConditions[0] = "0";
						mConditions[1] = "" + path;

						initListByID(mListType);

					} else if (uriString.startsWith("content://media/external/audio/artists/")) {

						mListType = 17;
						mSubListType = 7;
						mListTitleText = new String[1];
						mListTitleText[0] = cursor.getString(cursor.getColumnIndex("artist"));
						mConditions = new String[2];
						mConditions[0] = "0";
						mConditions[1] = "" + path;

						initListByID(mListType);

					} else if (uriString.startsWith("content://media/external/audio/media/")) {
						// A single-track URI is not shown here: the screen finishes and relaunches
						// as a search view carrying the original URI and flags plus
						// FLAG_ACTIVITY_CLEAR_TOP.
						finish();
						Intent intent2 = null;

						int flags = intent.getFlags();
						intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setType("com.android.music/search");
						intent2.setFlags(flags | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("musicplayer.action", "Search");
						intent2.putExtra("SearchUri", uri.toString());
						startActivity(intent2);
					}
				} catch (SQLiteFullException e) {
					Log.e(TAG, "SQLiteFullException getMusicMainListCursor" + e.toString());
					MusicUtils.makeNotiMessageForClosingAPK(mContext);
					MusicUtils.forceStopPackage(mContext);
				} catch (SQLiteDiskIOException e) {
					Log.e(TAG, "SQLiteDiskIOException getMusicMainListCursor" + e.toString());
					MusicUtils.makeNotiMessageForClosingAPK(mContext);
					MusicUtils.forceStopPackage(mContext);
				}
			} else if (Intent.ACTION_SEARCH.equals(action)) {
				// Search queries are handed to MpSearchResultActivity and this screen closes.
				String strQuery = intent.getStringExtra(SearchManager.QUERY);
				Intent i = new Intent(this, MpSearchResultActivity.class);
				i.setAction(Intent.ACTION_SEARCH);
				i.putExtra("SearchManagerQuery", strQuery);
				startActivity(i);
				finish();
			} else {
				if (bundle != null) {
					mListType = bundle.getInt("ListType");
					mListTitleText = bundle.getStringArray("TitleText");
					mConditions = bundle.getStringArray("Conditions");
					mHasCheck = bundle.getBoolean("Check", false);
					mSubListType = bundle.getInt("CheckListType", -1);
					mFromPlayer = bundle.getBoolean("FromPlayer", false);
					if (mFromPlayer)
						mListFocus = bundle.getInt("ListFocus");
					// A third condition gives the main-list focus index, for example {"0","5","3"}
					// gives 3; it is read only outside check mode.
					if (mHasCheck == false && mConditions != null && mConditions.length == 3)
						mIndexOfMainListType = Integer.valueOf(mConditions[2]);
				} else {
					Log.e("MpListSubActivity", "Bundle is null");
					// Without extras the screen falls back to list type 10; initListByID then
					// fills the title from the list name because mListTitleText is null.
					mListType = 10;
					mListTitleText = null;
				}
				
				initListByID(mListType);
			}

			// The storage broadcasts carry a file: data URI, and because this filter declares the
			// file scheme it matches only intents that have such data.
			IntentFilter iFilter3 = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			iFilter3.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			iFilter3.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter3.addDataScheme("file");
			iFilter3.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			iFilter3.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			registerReceiver(mMediaReceiver, iFilter3);

			// Only selection lists and title layouts 4 and 5 can be closed by the kill broadcast.
			if (mHasCheck || (mListData != null
					&& (mListData.getListLayout() == 4 || mListData.getListLayout() == 5))) {
				IntentFilter iFilter = new IntentFilter("com.android.music.kill.garbageActivity");
				registerReceiver(mKillGarbageReciver, iFilter);
			}
			if (mFromPlayer == true)
				mItemPosition = mListFocus;

			// Binding happens last; mConnection refreshes the play button when the service
			// connects and finishes the screen when it disconnects.
			mToken = MusicPlayerUtil.bindToService(this, mConnection);
		}
	}

	@Override
	public void launchDiscPlus() {
		onRotateProcess();
	}
	
	/**
	 * Only outside check mode: stops any open search UI, then asks the app manager to launch with
	 * a filter holding this list's main type and focus index.
	 */
	private void onRotateProcess() {
		if (mHasCheck == false) {
			MusicAppManageFilter manageFilter = new MusicAppManageFilter();

			SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			mSearchManager.stopSearch();
			
			manageFilter.listType = ListType.getMainListType(mListType);
			manageFilter.focusIndex = mIndexOfMainListType;
			manageFilter.manageMode = 1;
			manageFilter.runingState = 10;
			MusicAppManager.getInstance().launchDiscPlus(this, manageFilter);
		}
	}
	
	/**
	 * Builds the options menu from the list data's option ids. It returns false, so no menu is
	 * shown, for a null menu or in check mode; the first non-null menu is stored in mMenu so
	 * onResume can rebuild it.
	 */
	private boolean createOptionsMenu(Menu menu) {
		if (menu == null) {
			return false;
		}

		if (mMenu == null) {
			mMenu = menu;
		}
		if (mHasCheck) {
			return false;
		}
		
		// Clearing first lets the menu be rebuilt each time it is prepared without duplicating
		// items.
		menu.clear();
		
		// The loop index is used as the item order, so items keep the order given by the list data
		// even when some are skipped.
		for (int i = 0; i < mListData.getOptionMenus().size(); ++i) {
			int optionID = mListData.getOptionMenus().get(i);
			
			// Option 3 is never added. Options 0, 1, 6 and 16 need at least one row, 9 needs a
			// non-zero getNotMergedCount, and 2 is hidden when opened from the player or for sub
			// type 8. With options [0,2,7] on an empty list outside the player, only 2 and 7
			// appear.
			if (optionID == 3) {
				continue;
			}
			
			if (optionID == 1
					&& mListView.getCount() == 0) {
				continue;
			}
			
			if (optionID == 9
					&& mListView.getNotMergedCount() == 0) {
				continue;
			}
			
			if (optionID == 0
					&& mListView.getCount() == 0) {
				continue;
			}
			
			if (optionID == 6
					&& mListView.getCount() == 0) {
				continue;
			}
			
			if (optionID == 16
					&& mListView.getCount() == 0) {
				continue;
			}
			
			if (optionID == 2
					&& (mFromPlayer || mSubListType == 8)) {
				continue;
			} 
			
			// The option id indexes both the label array and the icon array, so both must cover
			// every id the list data can return.
			menu.add(Menu.NONE, optionID, i, mOptionMenus[optionID]).setIcon(optionMenuIcon[optionID]);
		}
		return true;

	}

	/**
	 * onCreateOptionsMenu and onPrepareOptionsMenu both rebuild the menu, so it reflects the
	 * current row counts each time it opens.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(!createOptionsMenu(menu))
			return false;
			
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu){

		if(!createOptionsMenu(menu))
			return false;

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Reports whether the media scanner is scanning the "external" volume: true only when the
	 * scanner URI returns exactly one row whose volume column is "external". Storage errors notify
	 * the user and force-stop the package, leaving the result false.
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
		} catch (SQLiteFullException e) {
			Log.e("MpListActivity", "SQLiteFullException getMusicMainListCursor" + e.toString());
			MusicUtils.makeNotiMessageForClosingAPK(context);
			MusicUtils.forceStopPackage(context);
		} catch (SQLiteDiskIOException e) {
			Log.e("MpListActivity", "SQLiteDiskIOException getMusicMainListCursor" + e.toString());
			MusicUtils.makeNotiMessageForClosingAPK(context);
			MusicUtils.forceStopPackage(context);
		}
		return result;
	}

	/**
	 * Restarts the battery check and the receivers dropped in onPause, applies the manager filter,
	 * then refreshes the list, the title and any checked rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Each resume runs a fresh BatteryChecker, because a task that has run cannot be executed
		// again; a still-running one is cancelled first.
		if (mBatteryChecker != null &&
				mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING)
			mBatteryChecker.cancel(true);
		mBatteryChecker = new BatteryChecker(this);
		mBatteryChecker.execute(this);
		
		IntentFilter iFilter3 = new IntentFilter();
		iFilter3.addAction(Intent.ACTION_BATTERY_CHANGED);
		iFilter3.addAction(Intent.ACTION_BATTERY_LOW);
		registerReceiver(mLowBatteryReceiver, iFilter3);
		

		IntentFilter iFilter2 = new IntentFilter("musicPlayer.service.startUpdateStatus");
		registerReceiver(mPlayMusicReceiver, iFilter2);
		
		checkPlayButtonEnable();

		// mMenu is null until the first options menu is created, in which case createOptionsMenu
		// simply returns false.
		onCreateOptionsMenu(mMenu);
		// When checkListFilter finishes this screen, the rest of the resume is skipped and
		// activityCheck stays false.
		if (checkListFilter() == false)
			return;
		activityCheck = true;
		mMediaScannerRunCheck = isMediaScannerScanning(this);
		
		// List type 29 skips all list and title refreshing.
		if (mListType == 29)
			return;

		if (mListView != null) {
			// Ensures the shared list handler exists before message 3 is posted to it.
			mListView.GetCreateMusicHandler();
			AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);
		}

		if (mListType == 14 && !mHasCheck) {
			// Reload the playlist name and thumbnail, they may have been edited
			Uri uri = Uri.parse(ListType.getUri(2, -1).toString() + "/" + mConditions[1]);
			try {
				// The playlists are the app store's, which MusicDB reads (with NULL for columns it lacks).
				Cursor cursor = MusicDB.createInstance(this).query(uri, new String[] { "name", "thumbnail_uri" }, null, null, null);
				if (cursor != null)
					startManagingCursor(cursor);
				// A playlist that no longer exists closes the screen.
				if (cursor == null || !cursor.moveToFirst()) {
					finish();
					return;
				}
				// mListTitleText[2] holds the playlist thumbnail path that setTitleLayout reads
				// for list types 14 and 28.
				mListTitleText[0] = cursor.getString(cursor.getColumnIndex("name"));
				mListTitleText[2] = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
				setTitleLayout(mListType, 0);
			} catch (SQLiteFullException e) {
				Log.e(TAG, "SQLiteFullException getMusicMainListCursor" + e.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			} catch (SQLiteDiskIOException e) {
				Log.e(TAG, "SQLiteDiskIOException getMusicMainListCursor" + e.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			}
		}

		if (mListView != null)
			mListView.resetView();
		
		// In check mode the title art is read from cursor row 1 instead of row 0.
		int position = 0;
		if (mHasCheck)
			position = 1;
		setTitleLayout(mListData.getListLayout(), position);
		if (mHasCheck && mListView != null) {
			mListView.resumeCheck();
		}
	}
	
	/**
	 * Applies a pending request from the app manager to this screen. It acts only when not opened
	 * from the player, the sub type is not 0, 1, 2, 8 or 9, and a filter exists. When its running
	 * state is 12 or 13, a screen whose main list type differs finishes and returns false; a
	 * matching screen stores a fresh filter with state 10 and mode -1, so the check acts only once
	 * per request.
	 */
	protected boolean checkListFilter(){
		MusicAppManageFilter manageFilter = MusicAppManager.getInstance().getManagFilter();
		if (mFromPlayer == false 
				&& (mSubListType != 1 && mSubListType != 9 && mSubListType != 8 && mSubListType != 0 && mSubListType != 2)
				&& manageFilter != null) {
			if(manageFilter.runingState == 13 || manageFilter.runingState == 12) {
				int listType = ListType.getMainListType(mListType);
				if(listType != manageFilter.listType) {
					finish();
					return false;
				}
				MusicAppManageFilter manageFilterLocal = new MusicAppManageFilter();
				manageFilterLocal.runingState = 10;
				manageFilterLocal.manageMode = -1;
				manageFilterLocal.listType = manageFilter.listType;
				manageFilterLocal.focusIndex = manageFilter.focusIndex;
				MusicAppManager.getInstance().setManageFilter(manageFilterLocal);
			}
		}
		return true;
	}

	/**
	 * Shows or hides the play button according to whether the player service is playing, skipping
	 * check mode, list types 25 to 28 and sub types 1 and 9, which mostly use layouts without the
	 * button; a RemoteException leaves the button unchanged.
	 */
	@Override
	public void checkPlayButtonEnable() {
		if ((!mHasCheck && mListType != 25) && mListType != 28
				&& mListType != 27
				&& mListType != 26 && mSubListType != 1 && mSubListType != 9) {
			try {
				ICorePlayerService iCorePlayerService = MusicPlayerUtil.sService;
				if (iCorePlayerService != null && !iCorePlayerService.isStop()) {
					mButtonIconPlayer.setVisibility(View.VISIBLE);
				} else {
					mButtonIconPlayer.setVisibility(View.GONE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills a LayoutData for the given title layout and hands it to mTitleLayout. Layout 0 sets
	 * text only, layouts 1 and 5 add an image, and layout 2 adds a second line and album art only
	 * when the list has rows; any other layout value sends just the list type. The position
	 * selects the cursor row the art is read from.
	 */
	protected void setTitleLayout(int layout, int position) {
		LayoutData data = new LayoutData();
		data.mListType = mListType;
		ContentResolver resolver = getContentResolver();
		switch (layout) {
		case 0:
			switch (data.mListType) {
			case 10:
			case 11:
			case 12:
			case 13:
				data.mBigText = ListType.getString(mContext, mListType);
				break;
			case 27:
				data.mBigText = mContext.getString(R.string.list_menu_edit);
				break;
			default:
				// Action sub types take a fixed action heading; every other sub type uses the
				// first title string.
				switch (mSubListType) {
				case 0:
					data.mBigText = mContext.getString(R.string.list_menu_remove);
					break;
				case 1:
				case 9:
					data.mBigText = mContext.getString(R.string.list_menu_addtoplaylist);
					break;
				case 2:
					data.mBigText = mContext.getString(R.string.list_menu_delete);
					break;
				case 5:
					data.mBigText = mContext.getString(R.string.list_menu_edit);
					break;
				default:
					data.mBigText = mListTitleText[0];
					break;
				}
				break;
			}
			break;
		case 1:
		case 5:
			data.mBigText = mListTitleText[0];
			data.mListType = mListType;
			// A genre with a built-in image (resource id other than -1) uses it; otherwise the art
			// of the album of the row at position is decoded.
			if (mListType == 20) {
				int gerneId = ListUtil.getGenreThumbnailRsrcID(mListTitleText[0]);
				if (gerneId == -1) {
					InputStream inputStream = null;
					Cursor cursor = mListView.getCursor();
					boolean b = cursor.moveToPosition(position);
					if (b) {
						Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
								cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
						try {
							inputStream = resolver.openInputStream(albumArtUri);
							data.mTitleBitmap = BitmapFactory.decodeStream(inputStream);
							if (data.mTitleBitmap == null) {
								data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
								data.hasBitmap = false;
							} else {
								data.hasBitmap = true;
							}

						} catch (Exception e) {
							data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
							data.hasBitmap = false;
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException ex) {
									Log.e(TAG, "IOException occured:" + ex.toString());
								}
							}
						}
					} else {
						data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
						data.hasBitmap = false;
					}
				} else {
					data.mTitleResource = gerneId;
					data.hasBitmap = false;
				}
				
			}else if(mListType == 14 || mListType == 28) {
				if (mListTitleText[2] != null) {
					Uri albumArtUri = Uri.parse("file://" + mListTitleText[2]);
					InputStream inputStream = null;
					try {
						inputStream = resolver
								.openInputStream(albumArtUri);
						data.mTitleBitmap = BitmapFactory
								.decodeStream(inputStream);
						if (data.mTitleBitmap == null) {
							data.mTitleResource = ListUtil
									.getDefaultPlaylistRsrcID(2);
							data.hasBitmap = false;
						} else {
							data.hasBitmap = true;
						}
					} catch (Exception e) {
						data.mTitleResource = ListUtil.getDefaultPlaylistRsrcID(2);
						data.hasBitmap = false;
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								Log.e(TAG, "IOException occured:" + e.toString());
							}
						}

					}

				} else {
					data.mTitleResource = ListUtil.getDefaultPlaylistRsrcID(2);
					data.hasBitmap = false;
				}
			}else {
				InputStream inputStream = null;
				Cursor cursor = mListView.getCursor();
				boolean b = cursor.moveToPosition(position);
				if (b) {
					Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
							cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
					try {
						inputStream = resolver.openInputStream(albumArtUri);
						data.mTitleBitmap = BitmapFactory.decodeStream(inputStream);
						if (data.mTitleBitmap == null) {
							data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
							data.hasBitmap = false;
						} else {
							data.hasBitmap = true;
						}

					} catch (Exception e) {
						data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
						data.hasBitmap = false;
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								Log.e(TAG, "IOException occured:" + e.toString());
							}
						}
					}
				} else {
					data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
					data.hasBitmap = false;
				}
			}
			break;
		case 2:
			if (mListView != null) {
				if (mListView.getCursor().getCount() > 0) {
					data.mListType = mListType;
					data.mBigText = mListTitleText[0];
					InputStream inputStream = null;
					Cursor cursor = mListView.getCursor();
					// List type 21 shows the folder that contains the row's file, so
					// /sdcard/Music/a.mp3 gives /sdcard/Music; the text is empty when the row does
					// not exist.
					if (mListType == 21) {
						if (cursor.moveToPosition(position)) {
							data.mSmallText = new File(cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DATA)))
									.getParentFile().toString();
						} else
							data.mSmallText = "";
					} else {
						data.mSmallText = mListTitleText[1];
					}

					if (cursor.moveToPosition(position)) {
						Uri albumArtUri = ContentUris.withAppendedId(
								Uri.parse("content://media/external/audio/albumart"),
								cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
						try {
							inputStream = resolver.openInputStream(albumArtUri);
							data.mTitleBitmap = BitmapFactory.decodeStream(inputStream);
							if (data.mTitleBitmap == null) {
								data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
								data.hasBitmap = false;
							} else {
								data.hasBitmap = true;
							}
						} catch (FileNotFoundException e) {
							data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
							data.hasBitmap = false;
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									Log.e(TAG, "IOException occured:" + e.toString());
								}
							}

						}
					} else {
						data.mTitleResource = ListUtil.getDefaultThumbnailRsrcID();
						data.hasBitmap = false;
					}
				}
			}

			break;
		}
		// Every layout value reaches this call, even when nothing but the list type was filled in.
		mTitleLayout.setTitleDisplay(data);
	}

	/**
	 * Lists named "Create Play lists" route options to the title layout; all others go to the list
	 * view. The item is always reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iOptionID = item.getItemId();
		if (mListData.getListName().equals("Create Play lists")) {
			mTitleLayout.optionMenuOperate(iOptionID);
			return true;
		}

		mListView.optionMenuOperate(iOptionID);
		return true;
	}

	/**
	 * Looks up the list data for ID and builds the list view, the title layout and the content
	 * view from it. When no list data exists nothing is built and no content view is set.
	 */
	private void initListByID(int ID) {
		mListData = MpListDataController.getListMenuData(ID);
		if (mListData != null) {
			if (mListTitleText == null) {
				mListTitleText = new String[1];
				mListTitleText[0] = mListData.getListName();
			}
			// When opened from the player the title strings are reloaded from the database using
			// the filter that getListFilter builds from mConditions.
			if(mFromPlayer)
				mListTitleText = MusicDB.createInstance(this).getListTitleInfo(getListFilter(mListType,mConditions));

			// list view create
			switch (mListData.getItemLayout()) {
			case 0:
				mListView = new MpListOneLineView(this, mListType, mHasCheck, 
						mSubListType, mConditions, mFromPlayer);
				break;
			case 1:
				mListView = new MpListThumnailOneLineView(this, mListType, mHasCheck, 
						mSubListType, mConditions, mFromPlayer);
				break;
			case 2:
				mListView = new MpListThumnailTwoLineView(this, mListType, mHasCheck,
						mSubListType, mConditions, mFromPlayer);
				break;
			case 3:
				mListView = new MpListGroupView(this, mListType, mHasCheck,
						mSubListType, mConditions, mFromPlayer);
				break;
			}

			// Check mode switches the menu layout to 0 except for sub type 3 and list type 25.
			if (mHasCheck && mSubListType != 3 && mListType != 25) {
				mListData.setMenuLayout(0);
			}

			// title view create
			switch (mListData.getListLayout()) {
			case 0:
				mTitleLayout = new MpListOneLineTitleScreenLayout(this);

				break;
			case 1:
				mTitleLayout = new MpListThumnailOneLineTitleScreenLayout(this);
				break;
			case 2:
				mTitleLayout = new MpListThumnailTwoLineTitleScreenLayout(this);
				break;
			case 4:
				mTitleLayout = new MpThumnailOneEditTitleScreenLayout(this, ID);
				break;
			case 5:
				mTitleLayout = new MpOptionMenuEditTitleScreenLayout(this, ID);
				break;
			}

			// One of three arrangements is chosen: lists showing check boxes get two soft-key
			// buttons, list types 25 to 28 and sub types 1 and 9 show the bare title layout, and
			// all others get the now-playing button.
			if (mListView != null && mListView.showCheck(mHasCheck, mListType)) {
				View v = LayoutInflater.from(this).inflate(R.layout.list_button_layout, null);

				RelativeLayout rLayout = (RelativeLayout) v
						.findViewById(R.id.TwoButtonLayout);
				rLayout.setVisibility(View.VISIBLE);

				LinearLayout mFrameLayout = (LinearLayout) v
						.findViewById(R.id.MiddleLayout);
				mFrameLayout.addView(mTitleLayout.GetView());

				Button button1 = (Button) v.findViewById(R.id.Softkey1);
				Button button2 = (Button) v.findViewById(R.id.Softkey2);
				mListView.setSoftKey(mSubListType, button1, button2);

				setContentView(v);

			} else if (mListType == 25 ||
					mListType == 28 ||
					mListType == 27 ||
					mListType == 26 ||
					mSubListType == 1 || 
					mSubListType == 9) {
				setContentView(mTitleLayout.GetView());
			}else {
				View v = LayoutInflater.from(this).inflate(R.layout.list_button_layout, null);
				mButtonIconPlayer = v.findViewById(R.id.PlayButtonLayout);
				LinearLayout mFrameLayout = (LinearLayout) v
						.findViewById(R.id.MiddleLayout);
				mFrameLayout.addView(mTitleLayout.GetView());

				IconTextButton playButton = (IconTextButton) v.findViewById(R.id.PlayButton);
				playButton.setImageAndText(R.drawable.music_play_controller_play_icon,
						R.string.now_playing);
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MpListActivity.this, MusicPlayer.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Opened from the player, or list type 10 with condition "-10": finishing
						// returns to the screen underneath; otherwise MusicPlayer is started
						// single-top. Both use the same close animation.
						if (mFromPlayer
								|| (mListType == 10
										&& mConditions != null && mConditions[1]
										.equals("-10"))) {
							finish();
							overridePendingTransition(R.anim.slide3_close_enter,
									R.anim.slide3_close_exit);
						} else {
							startActivity(intent);
							overridePendingTransition(R.anim.slide3_close_enter,
									R.anim.slide3_close_exit);
						}
					}
				});

				setContentView(v);
			}

		}

	}

	/**
	 * Builds a one-entry filter for the list type. Types 14, 15 and 17 filter by the numeric id in
	 * conditions[1], types 20 to 23 by the string in conditions[1], and other types leave the
	 * entry unset. Type 15 with {"0","42"} gives the setting (true, 42, null).
	 */
	private MpListFilter getListFilter(int listType, String[] conditions){
		MpListFilter filter = new MpListFilter(listType, 1);
		switch(listType){
		case 14:
		case 15:
		case 17:
			filter.filter[0] = filter.new MpListFilterSetting(true, Integer.parseInt(conditions[1]), null);
			break;
		case 20:
		case 21:
		case 22:
		case 23:
			filter.filter[0] = filter.new MpListFilterSetting(false, -1, conditions[1]);
			break;
		default:
			break;
		}
		return filter;
	}

	/**
	 * A non-null mCursor means the screen is returning after onStop: the adapter is rebuilt from
	 * that cursor and the saved row restored, and initIndexer(false) does not add the list view to
	 * the layout a second time. On the first start a new adapter is created, its cursor stored,
	 * and the list view added.
	 */
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");

		if (mCursor != null) {
			if (mListData.getListLayout() != 4) {
				mListView.initViewAdapter(true, mCursor);
				mListView.setSelection(mItemPosition);
			}
			initIndexer(false);
		} else if( mListType != 29 ){
			if (mListData.getListLayout() == 4) {
				initIndexer(false);
			} else {
				if (mListData.getListLayout() != 4) {
					mListView.initViewAdapter(false, null);
					mCursor = mListView.getCursor();
					mListView.setSelection(mItemPosition);
				}
				initIndexer(true);
			}
		}
		
		// The adapter is enabled on every start; mFirstEnter tells it whether this is the first
		// one.
		if (mListView != null && mListView.getAdapter() != null){
			((MpSetViewInterface)mListView.getAdapter()).setEnable(true, mFirstEnter);
		}

		// An empty list shows the placeholder for list types 10 to 14, 25, 27 and 28 and closes
		// the screen for every other type.
		if (mCursor != null && mCursor.getCount() == 0) {
			if (mListType >= 10 && mListType <= 14)
				setNoItem();
			else if (mListType != 27 &&
					mListType != 28 && 
					mListType != 25)
				finish();
			else 
				setNoItem();
		} else if (mListView != null && mListView.getVisibility() == View.GONE) {
			mListView.setVisibility(View.VISIBLE);
			if(mNoItemView != null)
				mNoItemView.setVisibility(View.GONE);
		} else if (mCursor != null && mCursor.getCount() == 1 && mHasCheck == true
				&& mCursor.moveToFirst() && mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID)) == -999) {
			finish();
		}
		
		// Registered here and unregistered in onStop, so player updates are received only while
		// the screen is visible.
		MusicPlayerUtil.registerIntentFilter(this, mActivityUpdateReceiver);
		mFirstEnter = false;
		super.onStart();
	}

	/**
	 * On the first call inflates a placeholder with the no-item text for the list type and adds it
	 * to the title layout's frame; later calls only hide the list and show the existing
	 * placeholder.
	 */
	public void setNoItem() {
		if(mNoItemView == null){
			// List type 28 gets a separate no-track view, added once, and its list view is not
			// hidden.
			if (mListType == 28) {
				if (mNoTrackView != null)
					return;
				mNoTrackView = getLayoutInflater().inflate(R.layout.list_item_no_track, null);
				TextView i = (TextView) mNoTrackView.findViewById(R.id.NoItemTextView);
				i.setText(ListUtil.getNoItemString(this, mListType));
	
				RelativeLayout rLayout = (RelativeLayout) mTitleLayout.GetView().findViewById(R.id.SVFrameLayout01);
	
				rLayout.addView(mNoTrackView);
			} else {
				LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0);
				mListView.setVisibility(View.GONE);
				mNoItemView = getLayoutInflater().inflate(R.layout.list_item_no_item, null);
				TextView i = (TextView) mNoItemView.findViewById(R.id.NoItemTextView);
				i.setText(ListUtil.getNoItemString(this, mListType));
	
				// For list type 14 the placeholder shows an add-music button that runs option 7 on
				// the list view.
				if(mListType == 14){
					RelativeLayout r = (RelativeLayout)mNoItemView.findViewById(R.id.AddMusicButton);
					r.setVisibility(View.VISIBLE);
					r.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mListView.optionMenuOperate(7);
						}
					});
				}
	
				mNoItemView.setLayoutParams(mParam);
				RelativeLayout rLayout = (RelativeLayout) mTitleLayout.GetView().findViewById(R.id.SVFrameLayout01);
	
				rLayout.addView(mNoItemView);
			}
		} else {
			mListView.setVisibility(View.GONE);
			mNoItemView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detaches the adapter and indexer and saves the scroll position and cursor so onStart can
	 * rebind; also cancels the context dialog and stops player updates.
	 */
	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");

		// List type 26 saves the position, rebuilds its adapter with a fresh query and restores
		// the position before the general detach below.
		if (mListType == 26) {
			if (mListView != null) {
				mItemPosition = mListView.getFirstVisiblePosition();
				mCursor = mListView.getCursor();
				mListView.clearAdapter();
				mListView.initViewAdapter(false, null);
				mCursor = mListView.getCursor();
				mListView.setSelection(mItemPosition);
			}
		}

		// Skipped for title layout 4 and list type 29, which onStart does not bind either.
		if (mListData.getListLayout() != 4
				&& mListType != 29 && mListView != null) {
			mItemPosition = mListView.getFirstVisiblePosition();
			mCursor = mListView.getCursor();
			// The observer may already be unregistered or the adapter torn down; both exceptions
			// are only logged.
			try {
				if (mListView.getAdapter() != null && mCursorIndexer != null)
					mListView.getAdapter().unregisterDataSetObserver(mCursorIndexer);
			} catch (IllegalStateException e) {
				Log.e(TAG, "IllegalStateException");
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException");
			}
			
			if(mListView.getAdapter() != null)
				((MpSetViewInterface)mListView.getAdapter()).setEnable(false,false);
			mListView.clearAdapter();
		}

		// Gives the index bar an empty indexer so it no longer reads from the cursor while the
		// screen is stopped.
		if (mIndexView != null) {
			mIndexView.setIndexer(new TwArrayIndexer(new ArrayList<String>(), getString(R.string.twstr_indexlist)));
			mIndexView.invalidate();
		}
		
		if(contextAlert != null){
			contextAlert.cancel();
		}

		
		try {
			unregisterReceiver(mActivityUpdateReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onStop : mActivityUpdateReceiver is not registered.");
		}

		super.onStop();
	}

	/**
	 * Registers the list for context menus, gives the adapter the index scroll view from the title
	 * layout, and when listBlock is true adds the list view to the frame. When the list type
	 * allows fast scroll it also builds a cursor indexer; with title layout 4 and no list view it
	 * adds a plain ListView instead.
	 */
	private void initIndexer(boolean listBlock) {
		if (mListView != null) {
			this.registerForContextMenu(mListView);

			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0);

			View view = mTitleLayout.GetView();

			((MpSetViewInterface)mListView.getAdapter()).setIndexView((TwIndexScrollView) view.findViewById(R.id.indexScrollView));
			mIndexView = ((MpSetViewInterface)mListView.getAdapter()).getIndexView();
			
			if (listBlock) {
				mListView.setLayoutParams(mParam);
				RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.SVFrameLayout01);
				rLayout.addView(mListView);
			}
			// Index List
			if (mIndexView != null && ListUtil.isEnableFastScroll(mListType)) {
				// The cursor is moved to its first row before the indexer is built over it.
				mCursor.moveToFirst();
				int indexerKeyIndex = ListType.getIndexerKeyIndex(mListType);
				mCursorIndexer = ListUtil.getTwCursorIndexerByListType(mListType,mCursor, indexerKeyIndex,
						getResources().getString(R.string.twstr_indexlist));
				mIndexView.setIndexer(mCursorIndexer);
				mIndexView.invalidate();
				mIndexView.setSubscrollLimit(2);
				mIndexView.setVerticalScrollBarEnabled(false);
				// The index view also acts as the list's scroll listener so the bar follows
				// scrolling.
				mListView.setOnScrollListener(mIndexView);

				mListView.getAdapter().registerDataSetObserver(mCursorIndexer);
				mIndexView.bringToFront();

				// Choosing an entry on the index bar scrolls the list to the position the bar
				// reports.
				class indexEvent implements TwIndexScrollView.OnIndexSelectedListener {

					AbstractMpListView listView = null;

					public indexEvent(AbstractMpListView mlistView) {
						listView = mlistView;
					}

					public void onIndexSelected(int index) {
						listView.setSelection(index);

					}

				}

				mIndexView.setOnIndexSelectedListener(new indexEvent(mListView));

			}
		} else if (mListData.getListLayout() == 4) {
			View view = mTitleLayout.GetView();
			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0);
			ListView mMpListTXListView = new ListView(this);
			if (listBlock) {
				mMpListTXListView.setLayoutParams(mParam);

				RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.SVFrameLayout01);
				rLayout.addView(mMpListTXListView);
			}
		}
	}
	
	/**
	 * @return the list view of this activity
	 */
	@Override
	public AbstractMpListView GetView(String s , boolean a) {
		// Both arguments are ignored.
		return mListView;
	}

	/**
	 * Applies an image picked for the editable title. Request 1 returns a bitmap in the "data"
	 * extra; request 2 returns a URI string under "uri-data", decoded at half size. List types 25,
	 * 26 and 28 also pass the bitmap to the title layout, together with the URI for request 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			Bitmap bm;
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bm = (Bitmap) bundle.getParcelable("data");
					if (bm != null) {
						ImageView imageView = (ImageView) findViewById(R.id.ThumnailOneEditTitleImag);
						imageView.setImageBitmap(bm);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						
						if (mListType == 26 || 
							mListType == 25 || 
							mListType == 28) {
							mTitleLayout.setBimap(bm, null);
						}
						
					}
				}
			} else if (requestCode == 2) {
				
				String fileUriString = data.getStringExtra("uri-data");
				Uri fileUri = Uri.parse(fileUriString);
				if(fileUri == null){
					Log.e(TAG, "onActivityResult fileUri = null");
					return;
				}
				ContentResolver resolver = getContentResolver();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				InputStream inputStream = null;
				try {
					inputStream = resolver.openInputStream(fileUri);
					// inSampleSize 2 halves each side, so an 800x600 picture decodes to 400x300.
					opt.inSampleSize = 2;
					opt.outHeight = mTitleLayout.getDefaultHeight();
					opt.outWidth = mTitleLayout.getDefaultWidth();

					bm = BitmapFactory.decodeStream(inputStream, null, opt);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "MpListActivity:onActivityResult:decodeStream failed");
					return;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e(TAG, "IOException occured:" + e.toString());
						}
					}
				}
				if (bm != null) {
					ImageView imageView = (ImageView) findViewById(R.id.ThumnailOneEditTitleImag);
					imageView.setImageBitmap(bm);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					
					if (mListType == 26 ||
						mListType == 25 || 
						mListType == 28) {
						mTitleLayout.setBimap(bm, fileUri);
					}
				}
			}
		}
	}
	
	// Context menu item ids: 0 delete/remove, 1 share via, 2 set as, 3 add to playlist
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo mMenuInfo) {
		
		// Records the long-pressed row and builds the delete or remove, share, set-as and
		// add-to-playlist items for the current list type; check mode adds no items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mMenuInfo;
		
		mSelectedPosition = info.position;
		
		Cursor cursor = mListView.getCursor();
		deletePossible = false;
		itemIndex = info.position;
		// The title falls back to the no-name string for list types that do not set it below.
		contextMenuTitle = mContext.getString(R.string.no_name);
		mContextData = new MusicAddData();
		if (!mHasCheck) {
			switch (mListType) {
			case 1: {
				Uri uri = ListType.getUri(mListType, 0);
				cursor.moveToPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				deleteUri = ContentUris.withAppendedId(uri, info.id);
				ringtoneUri = ContentUris.withAppendedId(uri, info.id);
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				// The hash is taken from the lower-cased path, so paths that differ only in letter
				// case give the same value.
				mContextData.mHashCode = mContextData.mData.toLowerCase().hashCode();
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				menu.setHeaderTitle(contextMenuTitle);

				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_delete);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);

				onPrepareContextMenu(menu);
				onPrepareContextMenu(menu);

			}
				break;
			case 10: {
				cursor.moveToPosition(mSelectedPosition);
				deleteUri = ContentUris.withAppendedId(ListType.getUri(mListType, 0), info.id);
				// Playlist rows have their own ids, so the ringtone URI is built from the member's
				// audio id instead.
				ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				menu.setHeaderTitle(contextMenuTitle);
				
				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_remove);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);
				onPrepareContextMenu(menu);
				// List types 10 to 14 allow removal even of the track that is playing; see the
				// guard in onContextItemSelected.
				deletePossible = true;
			}
				break;
			case 11:
			case 12:
			case 13: {
				
				Uri uri = ListType.getUri(mListType, 0);
				cursor.moveToPosition(mSelectedPosition);
				deleteUri = ContentUris.withAppendedId(uri, info.id);
				ringtoneUri = ContentUris.withAppendedId(uri, info.id);
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				menu.setHeaderTitle(contextMenuTitle);
				
				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_remove);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);
				onPrepareContextMenu(menu);
				deletePossible = true;
			}
				break;
			case 14: {
				
				// The playlist member URI depends on the playlist id held in mConditions[1].
				Uri uri = ListType.getUri(mListType, Integer.parseInt(mConditions[1]));
				cursor.moveToPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				deleteUri = ContentUris.withAppendedId(uri, info.id );
				ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
				
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

			    // A track without a title gets a header derived from its file path.
			    if (contextMenuTitle != null) {
			    	menu.setHeaderTitle(contextMenuTitle);
			    } else {
			    	menu.setHeaderTitle(ListUtil.getTitle(mContextData.mData));
			    }
			    
			    menu.add(Menu.NONE, 0, 0,
			    		R.string.list_menu_remove);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);
				onPrepareContextMenu(menu);
				deletePossible = true;
			}
				break;
			case 15:
			case 22: {
				Uri uri = ListType.getUri(mListType,0);
				cursor.moveToPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				deleteUri = ContentUris.withAppendedId(uri, info.id);
				ringtoneUri = ContentUris.withAppendedId(uri, info.id);
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mContextData.mHashCode = mContextData.mData.toLowerCase().hashCode();
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

				menu.setHeaderTitle(contextMenuTitle);

				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_delete);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);

				onPrepareContextMenu(menu);
			}
			break;
			case 17: {
				MpListGroupAdapter adapter = (MpListGroupAdapter)mListView.getAdapter();
				// The group adapter maps the displayed position, which includes group rows, to the
				// cursor row, so itemIndex also uses the mapped value.
				cursor.moveToPosition(adapter.getPosition(mSelectedPosition));
				itemIndex = adapter.getPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContextData.mId);
				ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContextData.mId);
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mContextData.mHashCode = mContextData.mData.toLowerCase().hashCode();
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

				menu.setHeaderTitle(contextMenuTitle);

				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_delete);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);
				onPrepareContextMenu(menu);
			}
			break;
			case 20:
				cursor.moveToPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				
				deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContextData.mId);
				ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContextData.mId);
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mContextData.mHashCode = mContextData.mData.toLowerCase().hashCode();
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

				menu.setHeaderTitle(contextMenuTitle);

				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_delete);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);
				onPrepareContextMenu(menu);
				break;
			case 21: 
			case 23: {
				Uri uri = ListType.getUri(mListType,0);
				cursor.moveToPosition(mSelectedPosition);
				mContextData.mId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				deleteUri = ContentUris.withAppendedId(uri, info.id);
				ringtoneUri = ContentUris.withAppendedId(uri, info.id);
				mContextData.mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				mContextData.mHashCode = mContextData.mData.toLowerCase().hashCode();
				contextMenuTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

				menu.setHeaderTitle(contextMenuTitle);

				menu.add(Menu.NONE, 0, 0,
						R.string.list_menu_delete);
				menu.add(Menu.NONE, 1, 1,
						R.string.menu_share_track_via);
				menu.add(Menu.NONE, 2, 2,
						R.string.menu_set_as);
				menu.add(Menu.NONE, 3, 3,
						R.string.list_menu_addtoplaylist);

				onPrepareContextMenu(menu);
			}
				break;

			}
		}
		super.onCreateContextMenu(menu, v, info);
	}
    
    /**
     * Adjusts item visibility for the long-pressed track. A missing file hides share, set-as and
     * add, keeping delete only for list type 14. For DRM files, share and set-as follow the DRM
     * options; other files allow both. A FileNotFoundException from the DRM check shows a toast
     * and returns false.
     */
    public boolean onPrepareContextMenu(ContextMenu menu){
        boolean bShareVisible = false;
        boolean bRingtoneVisible = false;

        String uriString = ringtoneUri.toString();

        File checkFile = new File(mContextData.mData);
        if(!checkFile.exists())
        {
            if (mListType == 14)
        		menu.findItem(0).setVisible(true);
            else
            	menu.findItem(0).setVisible(false);
            menu.findItem(1).setVisible(false);
            menu.findItem(2).setVisible(false);
            menu.findItem(3).setVisible(false);
            return false;
        }

        if(uriString != null && mContextData.mData != null)
        {
            MusicDrmManager drmObj = new MusicDrmManager();

            try
            {
                if(drmObj.IsDrmFile(mContextData.mData))
                {
                    Drm2Options drmOptions = drmObj.getOptionInfo();
                    if(drmOptions != null)
                    {
                        bRingtoneVisible = drmOptions.bRingtone;
                        bShareVisible = drmOptions.bSendAs;
                    }
                }else
                {
                    bShareVisible = bRingtoneVisible = true;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.file_is_not_exit, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if(bRingtoneVisible)
        {
            menu.findItem(2).setVisible(true);
        }  else {
        	menu.findItem(2).setVisible(false);
        }
        
        if(bShareVisible)
            menu.findItem(1).setVisible(true);
        else
        	menu.findItem(1).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Handles the four context items set up in onCreateContextMenu: delete or remove after
     * confirmation, share through ACTION_SEND, the set-as dialog, and opening this activity as a
     * playlist picker.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case 0: {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			boolean stop = false;
			String currentMedia = null;
        	ICorePlayerService iCorePlayerService = MusicPlayerUtil.sService;
        	int audioId;
        	// If the service call fails the audio id is treated as 0, so the id comparison in the
        	// guard below no longer matches.
        	try {
        		audioId = iCorePlayerService.getAudioId();
			} catch (RemoteException e) {
				e.printStackTrace();
				audioId = 0;
			}
        	try {
        		stop = iCorePlayerService.isStop();
        		currentMedia = iCorePlayerService.getCurrentMedia();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        	// A null current media is replaced by a placeholder string so the compareTo below
        	// always has an argument.
        	if (currentMedia == null) {
        		currentMedia = "No string";
        	}
        	// The currently playing track cannot be deleted
        	if (stop == false && (audioId == mContextData.mId ||
        			deleteUri.toString().compareTo(currentMedia)==0) && deletePossible == false) {
				builder.setTitle(R.string.list_warning);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.notice_confirm_playing);
				builder.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
				break;
			}
        	// Each list type shows a confirmation dialog. On OK the filter id is -1 without
        	// conditions, mConditions[1] when mConditions[0] is "0", and 0 otherwise; {"0","42"}
        	// gives 42 and {"1","42"} gives 0.
        	switch (mListType) {
        	case 1:
        	case 15:
        	case 22:
        		builder.setTitle(R.string.list_menu_delete);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.list_song_deleted);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								MusicDB db = MusicDB.createInstance(mContext);
								MpListFilter filter = new MpListFilter(mListType, 1);
								int id1;
								if(mConditions == null){
									id1 = -1;
								}else{
									if(Integer.parseInt(mConditions[0]) == 0){
										id1 = Integer.parseInt(mConditions[1]);
									}else{
										id1 = 0;
									}
								}
								filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
								
								db.removeItem(filter, mContextData);
								
								Cursor cur = mListView.getCursor();
								// A cursor count of 1 at this point closes the screen instead of
								// leaving an empty list.
								if (cur.getCount() == 1) {
									finish();
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	case 10:
        	case 11:
        	case 12:
        	case 13:
        		builder.setTitle(R.string.list_menu_remove);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.list_song_removed);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								MusicDB db = MusicDB.createInstance(mContext);
								MpListFilter filter = new MpListFilter(mListType, 1);
								int id1;
								if(mConditions == null){
									id1 = -1;
								}else{
									if(Integer.parseInt(mConditions[0]) == 0){
										id1 = Integer.parseInt(mConditions[1]);
									}else{
										id1 = 0;
									}
								}
								filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
								db.removeItem(filter, mContextData.mId);
								 
								// mHandler reruns the empty-list check after 50 ms.
								mHandler.sendEmptyMessageDelayed(0, 50);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	case 14:
        		builder.setTitle(R.string.list_menu_remove);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.list_song_removed);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								MusicDB db = MusicDB.createInstance(mContext);
								MpListFilter filter = new MpListFilter(mListType, 1);
								int id1;
								if(mConditions == null){
									id1 = -1;
								}else{
									if(Integer.parseInt(mConditions[0]) == 0){
										id1 = Integer.parseInt(mConditions[1]);
									}else{
										id1 = 0;
									}
								}
								filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
								db.removeItem(filter, mContextData.mId);
								Cursor cur = mListView.getCursor();
								// The title art follows the list's rows: with one row it is read
								// from row 0, and when the first row was removed it is read from
								// row 1.
								if (cur.getCount() == 1) {
									setTitleLayout(mListData.getListLayout(), 0);
								} else if (mSelectedPosition == 0) {
									setTitleLayout(mListData.getListLayout(), 1);
								}
								 
								mHandler.sendEmptyMessageDelayed(0, 50);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	case 17:
        		builder.setTitle(R.string.list_menu_delete);
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setMessage(R.string.list_song_deleted);
        		builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
        					public void onClick(DialogInterface dialog,int id)
        					{
        						MusicDB db = MusicDB.createInstance(mContext);
    							MpListFilter filter = new MpListFilter(mListType, 1);
    							int id1;
    							if(mConditions == null){
    								id1 = -1;
    							}else{
    								if(Integer.parseInt(mConditions[0]) == 0){
    									id1 = Integer.parseInt(mConditions[1]);
    								}else{
    									id1 = 0;
    								}
    							}
    							filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
    							db.removeItem(filter, mContextData);
    							
    							// The grouped list is reset so the groups are rebuilt without the
    							// deleted track.
    							mListView.resetView();
        					}
        				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	case 20:
        		builder.setTitle(R.string.list_menu_delete);
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setMessage(R.string.list_song_deleted);
        		builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
        					public void onClick(DialogInterface dialog,int id)
        					{
        						MusicDB db = MusicDB.createInstance(mContext);
    							MpListFilter filter = new MpListFilter(mListType, 1);
    							int id1;
    							if(mConditions == null){
    								id1 = -1;
    							}else{
    								if(Integer.parseInt(mConditions[0]) == 0){
    									id1 = Integer.parseInt(mConditions[1]);
    								}else{
    									id1 = 0;
    								}
    							}
    							filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
    							db.removeItem(filter, mContextData);
    							
    							Cursor cur = mListView.getCursor();
    							if (cur.getCount() == 1) {
    								finish();
    							}
        					}
        				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	case 21:
        	case 23:
        		builder.setTitle(R.string.list_menu_delete);
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setMessage(R.string.list_song_deleted);
        		builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
        					public void onClick(DialogInterface dialog,int id)
        					{
        						MusicDB db = MusicDB.createInstance(mContext);
    							MpListFilter filter = new MpListFilter(mListType, 1);
    							int id1;
    							if(mConditions == null){
    								id1 = -1;
    							}else{
    								if(Integer.parseInt(mConditions[0]) == 0){
    									id1 = Integer.parseInt(mConditions[1]);
    								}else{
    									id1 = 0;
    								}
    							}
    							filter.filter[0] = filter.new MpListFilterSetting(true, id1, null);
    							db.removeItem(filter, mContextData);
    							
    							Cursor cur = mListView.getCursor();
    							String[] titleText = new String[2];
    							titleText[0] = mListTitleText[0];
    							if (cur.getCount() == 1) {
    								finish();
    							} else if (mSelectedPosition == 0) {
    								setTitleLayout(mListData.getListLayout(), 1);
    							}
        					}
        				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				contextAlert = builder.create();
				contextAlert.show();
        		break;
        	}
            break;
        }
        case 1 : {
        	// The MIME type of the track is read from the media store; without it nothing is
        	// shared and only a log entry is made.
        	String strUri = ringtoneUri.toString();
        	Cursor cur = this.getContentResolver().query(
        			Uri.parse(strUri), new String[] {
        			MediaStore.Audio.Media.MIME_TYPE }, null, null, null);
        	

        	String mimeType = null;
        	if (cur != null) {
        		try {
        			if (cur.moveToFirst()) {
        				mimeType = cur.getString(cur.getColumnIndexOrThrow(
								MediaStore.Audio.Media.MIME_TYPE));
        			}
        		} finally {
        			cur.close();
        			cur = null;
        		}
        	}

        	if (mimeType != null) {
        		try {
        			Intent intent = new Intent();
        			intent.setAction(Intent.ACTION_SEND);
        			intent.setType(mimeType);
        			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(strUri));
        			startActivity(intent);
        		} catch (ActivityNotFoundException e) {
        			Log.e(TAG, "CONTEXTMENU_SHARE_TRACK_VIA, ActivityNotFoundException");
        		}
        	} else {
        		Log.e(TAG, "CONTEXTMENU_SHARE," + strUri + ", mimeType=" + mimeType);
        	}

        }break;
	case 2:
		
		showDialog(SETAS_OPTION_POPUP_DIALOG);
		break;
	// Marks the long-pressed row in a boolean array one entry past itemIndex: itemIndex 3 gives
	// length 5 with only index 4 true. This activity is then opened in check mode as list type 2
	// with check sub type 1.
	case 3: {
			final boolean[] checkedItem = new boolean[itemIndex+2];
			Arrays.fill(checkedItem, false);
			checkedItem[itemIndex+1] = true;
			
			Intent intent = new Intent(mContext, MpListActivity.class);
			intent.putExtra("ListType", 2);
			intent.putExtra("TitleText", R.string.list_menu_addtoplaylist);
			intent.putExtra("Check", true);
			intent.putExtra("CheckListType", 1);
			intent.putExtra("CheckedList", checkedItem);
			intent.putExtra("Conditions", mConditions);
			intent.putExtra("RootListType", mListType);
			startActivity(intent);
         break;
	}

        }
        // Every item falls through to the superclass after being handled.
        return super.onContextItemSelected(item);
    }
    
    /**
     * Builds an indeterminate progress dialog whose text depends on the id; ids other than those
     * listed get no text. The set-as id returns the chooser list instead, whose item order must
     * match the IDX constants.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View v = LayoutInflater.from(this).inflate(R.layout.list_progressbar,
				null);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.PopupProgressBar);
		TextView textView = (TextView) v.findViewById(R.id.ProgressBarText);

		switch (id) {
		case 0:
			textView.setText(getString(R.string.popup_removing_items));
			break;

		case 1:
		case 9:
			textView.setText(getString(R.string.popup_adding_items));
			break;

		case 2:
			textView.setText(getString(R.string.popup_deleting_items));
			break;

		case 3:
			textView.setText(getString(R.string.popup_adding_items));
			break;

		case 6:
			textView.setText(getString(R.string.sdcard_removed));
			break;
		case SETAS_OPTION_POPUP_DIALOG:
		{
			CharSequence[] items = new String[]
						{getString(R.string.menu_set_phone_ringtone),
						getString(R.string.menu_set_caller_ringtone), 
						getString(R.string.menu_set_alarm_tone)};
				 
				mTwOptionPopupDialog = new AlertDialog.Builder(this);
				mTwOptionPopupDialog.setTitle(R.string.menu_set_as);
				mTwOptionPopupDialog.setItems(items, mOptionPopupSelectedListener);

				return mTwOptionPopupDialog.create();
		}

		default:
			break;
		}

		bar.setIndeterminate(true);
		builder.setView(v);
		return builder.create();
	}
	
	/**
	 * The clicked position goes to setRingtone, then the dialog is closed and removed from the
	 * managed dialogs; an IllegalArgumentException from dismissDialog is ignored.
	 */
	private DialogInterface.OnClickListener mOptionPopupSelectedListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface optionPopupDialogId, int position) {
			Log.d(TAG, "mOptionPopupSelectedListener:onClick(position=" + position + ")");
			setRingtone(position);
			optionPopupDialogId.dismiss();
			try{
				dismissDialog(SETAS_OPTION_POPUP_DIALOG);
			}catch(IllegalArgumentException e){
				
			}
		}
	};
	
	/**
	 * Marks the track and then applies it: position 0 sets the default phone ringtone, 1 sends a
	 * contact insert-or-edit intent with the file path and URI, and 2 opens the alarm list with
	 * the path. Returns null when marking fails, in which case nothing else happens.
	 */
	private Uri setRingtone(int position) {
		Log.d(TAG, "setRingtone(position=" + position + ")");

		String strUri = ringtoneUri.toString();

		Uri uri = null;
		if (strUri == null) {
			Log.e(TAG, "setRingtone() strUri == null ");
		} else {
			uri = Uri.parse(strUri);
			// Update content values.
			if (updateContentValue(position, uri) == false) {
				uri = null;
			} else {
				MusicDB db = MusicDB.createInstance(mContext.getApplicationContext());
				
				// Phone ringtone
				if (position == IDX_CALL_RINGTONE) {
					RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);

				// Assign call notification
				} else if (position == IDX_INDIVIDUAL_RINGTONE) {
					// Get Audio File Path and Post Intent to Contact AP
					String sAudioFilePath = db.getAudioFilePath(uri);
					
					// Post data to Contact AP
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.putExtra("ringtone_filepath", sAudioFilePath);
					intent.putExtra("ringtone_uri", uri.toString());
					intent.setType("vnd.android.cursor.item/contact");
					startActivity(intent);

				// Assign alarm tone
				} else if (position == IDX_ALARM_TONE) {
					// Get Audio File Path and Post Intent to AlarmClock AP
					String sAudioFilePath = db.getAudioFilePath(uri);

					// Post data to AlarmClock AP
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
					intent.putExtra("set_alarm", sAudioFilePath);
					startActivity(intent);
				}

				// Only the phone ringtone gets a confirmation toast; the other two hand over to
				// other apps.
				if (position == IDX_CALL_RINGTONE) {
					Toast.makeText(this, (this.getString(R.string.ringtone_added)), Toast.LENGTH_SHORT).show();
				}
			}
		}

		return uri;

	}
	
	/**
	 * Writes is_ringtone for the two ringtone positions and is_alarm for the alarm position. Full
	 * or failing storage force-stops the package but still counts as success; only
	 * IllegalArgumentException and UnsupportedOperationException return false.
	 */
	private boolean updateContentValue(int position, Uri uri) {
		Log.d(TAG, "updateContentValue(position=" + position + ",uri=" + uri + ")");
		boolean bRet = false;

		try {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();

			if (position == IDX_INDIVIDUAL_RINGTONE || position == IDX_CALL_RINGTONE) {
				values.put("is_ringtone", "1");
			} else {
				values.put("is_alarm", "1");
			}

			try {
				cr.update(uri, values, null, null);
			} catch (SQLiteFullException e) {
				Log.e(TAG, "SQLiteFullException updateContentValue" + e.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			} catch (SQLiteDiskIOException e) {
				Log.e(TAG, "SQLiteDiskIOException updateContentValue" + e.toString());
				MusicUtils.makeNotiMessageForClosingAPK(mContext);
				MusicUtils.forceStopPackage(mContext);
			}

			bRet = true;
		} catch (IllegalArgumentException e) {
			LogUtil.printVersion(this);
			Log.e(TAG, "IllegalArgumentException occured :" + e.toString());
			bRet = false;
		} catch(UnsupportedOperationException e){
			LogUtil.printVersion(this);
			Log.e(TAG, "UnsupportedOperationException occured :" + e.toString());
			bRet = false;
		}
		return bRet;

	}
	
	/**
	 * Progress dialogs are reused once created, so the bar's indeterminate mode is switched off
	 * and on each time one is shown; the set-as list has no progress bar and is skipped.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.PopupProgressBar);
		if (id != SETAS_OPTION_POPUP_DIALOG) {
			bar.setIndeterminate(false);
			bar.setIndeterminate(true);
		}

	}

	public String[] getListTitle() {
		return mListTitleText;
	}

	@Override
	public Handler getHandler() {
		// List views use this handler to request the empty-list check after changing data.
		return mHandler;
	}
	
	/**
	 * Any message, whatever its what value, reruns the same empty-list rule as onStart: a
	 * placeholder for list types 10 to 14, 25, 27 and 28, finish for the others, and the list
	 * shown again once it has rows.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if(mCursor != null && mCursor.getCount() ==0 ) {
				if (mListType >= 10 && mListType <= 14)
					setNoItem();
				else if(mListType != 27 && 
						mListType != 28 && 
						mListType != 25)
					finish();
				else
					setNoItem();
			} else if (mListView != null && mListView.getVisibility() == View.GONE) {
				mListView.setVisibility(View.VISIBLE);
				if(mNoItemView != null)
					mNoItemView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * The search key is consumed without opening search while the battery popup is up, when opened
	 * from the player, or for sub type 8.
	 */
	@Override
	public boolean onSearchRequested() {
		if(BatteryChecker.mShowPopup)
			return true;
		if (mFromPlayer)
			return true;
		if (mSubListType == 8)
			return true;
		return super.onSearchRequested();
	}

	/**
	 * Registered only for selection lists and title layouts 4 and 5; the broadcast simply closes
	 * this screen.
	 */
	private final BroadcastReceiver mKillGarbageReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d(TAG, "mKillGarbageReciver, MpListActivity");
			finish();
		}
	};

	/**
	 * Any change to storage closes the screen. Unmount and eject also hide the title and set
	 * mIsRemoved, and the scanner flag follows the start and finish broadcasts; a start closes the
	 * screen too.
	 */
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();

			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
				mIsRemoved = true;
				mTitleLayout.setVisibility(View.GONE);
				finish();
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				finish();
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				mMediaScannerRunCheck = true;
				finish();
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				mMediaScannerRunCheck = false;
			}
		}
	};

	/**
	 * Both the status and meta-change broadcasts queue message 3 on the shared list handler, but
	 * only while resumed and while neither message 3 nor message 0 is already pending, so a burst
	 * of broadcasts causes a single refresh.
	 */
	private BroadcastReceiver mActivityUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        
	    	String action = intent.getAction();
	    	
	    	if (MusicPlayerUtil.sService == null)
				return;
	    	
	    	if (mIsRemoved)
	    		return;
			
			if (action.equals("musicPlayer.service.startUpdateStatus")) {
				if (activityCheck && AbstractMpListView.mHandler != null && 
						AbstractMpListView.mHandler.hasMessages(3) == false &&
						AbstractMpListView.mHandler.hasMessages(0) == false)
					AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);
					
			} else if (action.equals("com.android.music.metachanged")) {
				if (activityCheck && AbstractMpListView.mHandler != null && 
						AbstractMpListView.mHandler.hasMessages(3) == false &&
						AbstractMpListView.mHandler.hasMessages(0) == false)
					AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);
					
			}

	    }
	};

	/**
	 * The service state decides the play button, and losing the service closes the screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			checkPlayButtonEnable();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			finish();
		}
	};
	
	/**
	 * Registered between onResume and onPause so the play button follows the service's status
	 * updates.
	 */
	private BroadcastReceiver mPlayMusicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			 checkPlayButtonEnable();
		}
	};

	/**
	 * Registered for both battery actions, but only battery-changed starts a new check, and only
	 * when no battery popup is showing and no app finish is pending.
	 */
	private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) && !BatteryChecker.mShowPopup
					&& !BatteryChecker.mFinishApp) {
				mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
				mBatteryChecker.execute(MpListActivity.this);
			}
		}
	};
}
