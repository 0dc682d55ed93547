/*
 * Shows local tracks filtered by album, artist, folder or a featured playlist, or all songs, and
 * lets the user select several of them to delete, remove from a list or collect. Intent extras
 * become a SQL where clause and sort order, which are passed as arguments to the nested list
 * fragment. The activity switches between a normal title bar with a now-playing panel and a
 * bulk-selection bar, and keeps menu state and the selected count in step through callbacks from
 * the fragment. Select-all and large collect jobs run on worker threads and report back through
 * mHandler on the main thread. When opened with isImportingSongs, it goes straight into bulk mode
 * once the query completes.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.tracklist.NativeListFragment;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeTrackListActivity extends MusicBaseActivity {

	/**
	 * Kept so setAllDelStatus can refresh the menu; stays null until onCreateOptionsMenu runs.
	 */
	private Menu mMenu;
	/**
	 * Created only when not importing, and only then; code touching it must allow null.
	 */
	private MenuItem mDeleItem;
	/**
	 * Created only when importing or when no featured playlist is shown, so it may be null.
	 */
	private MenuItem mAddToSelectionItem;

	private static final int MENU_ADD_ID = Menu.FIRST;
	private static final int MENU_DEL_ID = Menu.FIRST + 1;
	/**
	 * Handler message code; it must stay distinct from MSG_ADDALL_COMPLETE (0) and
	 * MSG_COLLECT_COMPLETE (1), since all three go to mHandler.
	 */
	private static final int CANCEL_COLLECT = 2;
	private static final String LOG_TAG = "NativeTrackListActivity";
	private static final String ALBUM = "album";
	private static final String ARTIST = "artist";
	public static final String FOLDERPATH = "folder_path";
	public static final String LABEL = "label";
	public static final String BEST_COLLECTIONS_LABEL = "playlist";
	/**
	 * Built in initView; onResume, the menu and the title updates all assume it is non-null after
	 * onCreate.
	 */
	private NativeTrackListFragment mFragment;
	private String mAlbum;
	private String mArtistId;
	private String mFolderPath;
	private String mPlaylist;
	private String mLabel;
	private StringBuilder mWhere;
	private String mSortOrder;
	private String mCurrentSourceLocation;
	private RelativeLayout mNPView;
	private RelativeLayout mBulkTitleLayout;
	private RelativeLayout mTitleBarLayout;
	/**
	 * Set in onPause and consumed in onResume, so the list is requeried only when returning from a
	 * pause.
	 */
	private boolean mPause;
	/**
	 * True while bulk selection is active; startAnim reads it to choose the animation direction,
	 * and the back key reads it to leave bulk mode.
	 */
	private boolean mIsAllOpe;
	/**
	 * Last value given to setAllDelStatus; onPrepareOptionsMenu reapplies it each time the menu is
	 * prepared.
	 */
	private boolean mIsEnableMenuItem;
	private ImageButton mSearch;
	private ImageButton mScan;
	private ImageButton mImport;
	private ProgressBar mPBar;
	private RelativeLayout mActionItemView;
	private boolean mIsImportingSongs = false;
	public String mSelectionName = null;
	/**
	 * Passed to the scan screen as isFromWhere; it stays empty for an artist-only view.
	 */
	private String mFrom = "";
	/**
	 * True while the title progress bar shows during select-all; the fragment's
	 * isDisableClickCheckBox returns it so row checkboxes are ignored meanwhile.
	 */
	private boolean mIsBulking = false;
	private static final int MSG_ADDALL_COMPLETE = 0;
	private static final int MSG_COLLECT_COMPLETE = 1;
	private boolean isAllChecked = false;
	/**
	 * Makes startAnim return at once during the first setNowPlayingStatus call, so the opening
	 * layout is not animated.
	 */
	private boolean mIsFirst = true;
	private TextView mTVTitle;
	private TextView mCBBulk;
	private AmigoAlertDialog mCollectingdDialog;
	/**
	 * Shared by the UI thread, the collect worker and the dialog key listener. Clearing it on back
	 * press stops the completion message from finishing the activity.
	 */
	private AtomicBoolean isCollecting = new AtomicBoolean(false);
	
	/**
	 * Set by the select-all worker while it runs; the click listener checks it to ignore further
	 * toggles.
	 */
	private AtomicBoolean isAddAllSongThreadStart = new AtomicBoolean(false);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			this.setTheme(R.style.skinWhiteTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nativetracklist);
		// The order matters: the query needs the parsed extras, and initOperateView needs
		// mFragment and the bulk views created by initView.
		initParseIntent();
		initQueryRequirement();
		initView();
		initOperateView();
		mPause = false;
		mIsAllOpe = false;
		mIsEnableMenuItem = false;
	}

	@Override
	public void refreshPlayingItem() {
		super.refreshPlayingItem();
		mFragment.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after onCreate skips this, because mPause starts false.
		if (mFragment != null && mPause) {
			mFragment.reInitTrackCursor();
			mPause = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
	}

	private void initParseIntent() {
		Intent intent = getIntent();
		mAlbum = intent.getStringExtra(ALBUM);
		mArtistId = intent.getStringExtra(ARTIST);
		mFolderPath = intent.getStringExtra(FOLDERPATH);
		mPlaylist = intent.getStringExtra(BEST_COLLECTIONS_LABEL);
		// When opened from the liked list, both the title and the selection name are the localized
		// liked-list string.
		isFromILike = intent.getBooleanExtra("isFromILike", false);
		if (isFromILike) {
			mLabel = mSelectionName = getResources().getString(R.string.ilike);
		} else {
			mSelectionName = intent.getStringExtra("selectionName");
			mLabel = intent.getStringExtra(LABEL);
		}
		mIsImportingSongs = intent.getBooleanExtra("isImportingSongs", false);
		Log.d(LOG_TAG, "mPlaylist ==" + mPlaylist);
	}

	private void initQueryRequirement() {
		mWhere = new StringBuilder();
		// A base clause that is always true for titled rows, so every filter below can be appended
		// with " AND".
		mWhere.append("title != ''");
		mSortOrder = MusicPreference.getNativeSortOrder(this);
		// A featured playlist takes precedence: no album, artist, folder or is_music filter is
		// added.
		if (mPlaylist != null) {
			mCurrentSourceLocation = "featured";
			mFrom = "MusicBestLoveActivity";
		} else {
			boolean isFromAll = true;
			// Filters add up, and the last match sets the location. Album "Blue" plus folder "/m"
			// gives "title != '' AND album= 'Blue' AND _folder='/m' AND is_music=1", location
			// "folder" and mFrom "MusicFolderDetailActivity".
			if (mAlbum != null) {
				isFromAll = false;
				mCurrentSourceLocation = "album";
				// sqlEscapeString quotes the value and doubles any single quote inside it, so
				// names like O'Neil stay valid SQL.
				mWhere.append(" AND album= " + DatabaseUtils.sqlEscapeString(mAlbum));
				mFrom = "MusicAlbumActivity";
			}
			if (mArtistId != null) {
				isFromAll = false;
				mCurrentSourceLocation = "artist";
				mWhere.append(" AND artist_id="
						+ DatabaseUtils.sqlEscapeString(mArtistId));
			}
			if (mFolderPath != null) {
				isFromAll = false;
				mCurrentSourceLocation = "folder";
				mFrom = "MusicFolderDetailActivity";
				mWhere.append(" AND _folder="
						+ DatabaseUtils.sqlEscapeString(mFolderPath));
			}
			if (isFromAll) {
				mCurrentSourceLocation = "all";
				mFrom = "MusicAllSongsActivity";
			}
			mWhere.append(" AND is_music=1");
		}
	}

	private void initTitle() {
		ImageButton back = (ImageButton) findViewById(R.id.tracklist_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.titlebar);
		// A null or empty label falls back to the all-songs title.
		if (mLabel != null && mLabel.length() != 0) {
			titleView.setText(mLabel);
		} else {
			titleView.setText(R.string.allSong);
		}
		mTitleBarLayout = (RelativeLayout) findViewById(R.id.tracklist_title);
		mActionItemView = (RelativeLayout) findViewById(R.id.actionbar_normal);
		// 搜索
		mSearch = (ImageButton) findViewById(R.id.search);
		mSearch.setOnClickListener(mOnTitleIconClickListener);
		// 加载本地
		mScan = (ImageButton) findViewById(R.id.scan);
		mScan.setOnClickListener(mOnTitleIconClickListener);
		// 本地歌曲
		mImport = (ImageButton) findViewById(R.id.import_songs);
		mImport.setOnClickListener(mOnTitleIconClickListener);
		// A named selection shows only the import button. The folder check runs next and hides all
		// three, so a folder view wins.
		if (mSelectionName != null) {
			mSearch.setVisibility(View.GONE);
			mScan.setVisibility(View.GONE);
			mImport.setVisibility(View.VISIBLE);
		}
		if (mFolderPath != null) {
			mSearch.setVisibility(View.GONE);
			mScan.setVisibility(View.GONE);
			mImport.setVisibility(View.GONE);
		}
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			mTitleBarLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
			titleView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
			if(ChameleonColorManager.isNeedChangeColor()){
				SkinMgr.getInstance().changeIconColor(back);
				SkinMgr.getInstance().changeIconColor(mImport);
			}else{
				back.setImageResource(R.drawable.icon_title_back_skin_white);
				mImport.setImageResource(R.drawable.icon_import_skin_white);
			}
		}
	}

	private void initView() {
		initTitle();
		initBulkView();
		// The fragment gets its query only through this arguments bundle; its keys must match what
		// NativeListFragment reads.
		mFragment = new NativeTrackListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("where", mWhere.toString());
		bundle.putString("orderby", mSortOrder);
		bundle.putString("sourcelocation", mCurrentSourceLocation);
		bundle.putString("bestCollectionsId", mPlaylist);
		if (mSelectionName != null) {
			bundle.putString("selectedName", mSelectionName);
		}
		mFragment.setArguments(bundle);
		mFragment.setLongClickEvent(mLongClickEvent);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// commitAllowingStateLoss does not throw if the state has already been saved.
		ft.replace(R.id.tracklist_ll, mFragment).commitAllowingStateLoss();
	}

	private void initBulkView() {
		mBulkTitleLayout = (RelativeLayout) findViewById(R.id.tracklist_title_bulk);
		// Kept INVISIBLE rather than GONE; startAnim later shows it and controls it with alpha and
		// Y offset.
		mBulkTitleLayout.setVisibility(View.INVISIBLE);
		mTVTitle = (TextView) findViewById(R.id.title_bulk_titlebar);
		mTVTitle.setText(getString(R.string.allsong_selected, 0));
		mPBar = (ProgressBar) findViewById(R.id.title_bulk_progress);
		mCBBulk = (TextView) findViewById(R.id.title_bulk_check);
		mCBBulk.setOnClickListener(cb_bulk_OnClickListener);
		ImageButton back = (ImageButton) findViewById(R.id.title_bulk_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Import mode exists only for selecting, so back leaves the screen instead of
				// returning to the normal list.
				if (mIsImportingSongs) {
					finish();
				} else {
					mFragment.leaveBulkOperate();
					setNowPlayingStatus(true);
				}
			}
		});
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			mBulkTitleLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
			mTVTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
			mCBBulk.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
			if(ChameleonColorManager.isNeedChangeColor()){
				SkinMgr.getInstance().changeIconColor(back);
			}else{
				back.setImageResource(R.drawable.icon_title_back_skin_white);
			}
		}
	}

	private void initOperateView() {
		mNPView = (RelativeLayout) findViewById(R.id.nowplaying);
		// mIsFirst is still true here, so this call sets up normal mode without animating. The
		// next line enables animation for later toggles.
		setNowPlayingStatus(true);
		mIsFirst = false;
		// The menu items do not exist yet, so this only records false in mIsEnableMenuItem for
		// onPrepareOptionsMenu.
		setAllDelStatus(false);
	}

	private void changeAllCheckedState(boolean flag) {
		isAllChecked = flag;
		if (isAllChecked) {
			mCBBulk.setText(getResources().getString(R.string.cancel_select_all));
		} else {
			mCBBulk.setText(getResources().getString(R.string.select_all_track));
		}
	}

	private void setSortLayoutVisibility(int visibility) {
		View v = findViewById(R.id.sort_content);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * true restores normal mode and false shows bulk mode. mIsAllOpe is set first because the
	 * animation listeners read it on every frame.
	 */
	private void setNowPlayingStatus(boolean bShow) {
		if (bShow) {
			mIsAllOpe = false;
			mNPView.setVisibility(View.VISIBLE);
			changeAllCheckedState(false);
			mPBar.setVisibility(View.GONE);
			mActionItemView.setVisibility(View.VISIBLE);
			setOptionsMenuHideMode(true);
			if (!mIsImportingSongs) {
				startAnim();
			} else {
				showSelectActionBarWithoutAnim();
			}
			if (mFragment.isNeedSortMode()) {
				setSortLayoutVisibility(View.VISIBLE);
			}
		} else {
			mIsAllOpe = true;
			// With a navigation bar the panel keeps its space (INVISIBLE); otherwise it collapses
			// (GONE).
			if (AppConfig.getInstance().getIsHasNavigationBar()) {
				mNPView.setVisibility(View.INVISIBLE);
			} else {
				mNPView.setVisibility(View.GONE);
			}
			changeAllCheckedState(false);
			mActionItemView.setVisibility(View.GONE);
			setOptionsMenuHideMode(false);
			if (!mIsImportingSongs) {
				startAnim();
			} else {
				showSelectActionBarWithoutAnim();
			}
			if (mFragment.isNeedSortMode()) {
				setSortLayoutVisibility(View.GONE);
			}
		}
		changeActionBarTitle();
	}

	/**
	 * Enables or disables both action items with matching icons; either item may be absent
	 * depending on the mode.
	 */
	private void setAllDelStatus(boolean bdis) {
		if (mDeleItem != null) {
			mDeleItem.setEnabled(bdis);
			if (bdis) {
				mDeleItem.setIcon(R.drawable.icon_delete_white_skin_white);
			} else {
				mDeleItem
						.setIcon(R.drawable.icon_delete_disabled_skin_white);
			}
		}
		if (mAddToSelectionItem != null) {
			mAddToSelectionItem.setEnabled(bdis);
			if (bdis) {
				mAddToSelectionItem
						.setIcon(R.drawable.icon_songlist_favorate_white_skin_white);
			} else {
				mAddToSelectionItem
						.setIcon(R.drawable.online_songlist_favorate_disabled_skin_white);
			}
		}
		mIsEnableMenuItem = bdis;
		if (mMenu != null) {
			updateOptionsMenu(mMenu);
		}
	}

	private void changeActionBarTitle() {
		try {
			// The title shows the selected count; with 3 songs selected the format argument is 3.
			mTVTitle.setText(getString(R.string.allsong_selected, mFragment
					.getListAllOp().size()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doSearch() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private void doScanClick() {
		// Scanning needs mounted external storage; otherwise only a toast is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MusicUtils.showToast(NativeTrackListActivity.this,
					R.string.sdcard_busy_title);
		} else {
			Bundle bundle = new Bundle();
			// These extras tell the scan screen where it was opened from and in what context; this
			// screen then closes.
			bundle.putString("isFromWhere", mFrom);
			bundle.putBoolean("mIsImportingSongs", mIsImportingSongs);
			bundle.putString("label", mLabel);
			bundle.putString("folder_path", mFolderPath);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			mIntent.setClass(this, MusicScanActivity.class);
			startActivity(mIntent);
			finish();
		}
	}

	private void doImport() {
		if (mFragment != null) {
			mFragment.doClickImportSongs();
		}
	}

	/**
	 * The list count is one more than the selectable songs, and pos is shifted by one. Size 2
	 * means a single song: the long press selects it, so the select-all label flips to cancel.
	 */
	private void doBulkClick(int pos) {
		Log.i("qinl", mFragment.getListView().getCount() + " count");
		int size = mFragment.getListView().getCount();
		if (size > 1 && !mFragment.isBulking()) {
			mFragment.enterBulkOperate();
			mFragment.addSingleSongToBulk(pos - 1);
			setAllDelStatus(true);
			setNowPlayingStatus(false);
			if (size - 1 == 1) {
				changeAllCheckedState(true);
			}
		}

	}

	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		Log.i("qinl", "arg0 = " + arg0);
		// The menu key is swallowed on both down and up.
		if (arg0 == KeyEvent.KEYCODE_MENU){
			Log.i("qinl", "KeyEvent.KEYCODE_MENU");
			return true;
		}else if (arg0 == KeyEvent.KEYCODE_BACK) {
			// Leaving bulk mode returns without calling the base class, so the back key does not
			// also close the activity.
			if (mIsAllOpe && !mIsImportingSongs) {
				mFragment.leaveBulkOperate();
				setNowPlayingStatus(true);
				return false;
			} else if (mIsImportingSongs) {
				finish();
			}
		}
		return super.onKeyDown(arg0, arg1);
	}

	@Override
	public boolean onKeyUp(int arg0, KeyEvent arg1) {
		if (arg0 == KeyEvent.KEYCODE_MENU){
			Log.i("qinl", "KeyEvent.KEYCODE_MENU");
			return true;
		}
		return super.onKeyUp(arg0, arg1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.mMenu = menu;
		// Collect is offered when importing or outside a featured playlist. Delete appears only
		// when not importing, and its label is remove-from-list when a selection is named. Both
		// start disabled.
		if (mIsImportingSongs || mPlaylist == null) {
			mAddToSelectionItem = menu
					.add(0, MENU_ADD_ID, 0, R.string.collect)
					.setIcon(
							R.drawable.online_songlist_favorate_disabled_skin_white);
			mAddToSelectionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mAddToSelectionItem.setEnabled(false);
		}
		if (!mIsImportingSongs) {
			if (mSelectionName != null) {
				mDeleItem = menu.add(0, MENU_DEL_ID, 0,
						R.string.remove_from_selection).setIcon(
						R.drawable.icon_delete_disabled_skin_white);
			} else {
				mDeleItem = menu.add(0, MENU_DEL_ID, 0, R.string.delete_item)
						.setIcon(R.drawable.icon_delete_disabled_skin_white);
			}
			mDeleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mDeleItem.setEnabled(false);
		}
		Log.i("Activity", "onCreateOptionsMenu 2");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD_ID:
			if (mFragment != null) {
				// The same flag object is passed to addSelectionMusic, and the dialog's back
				// handler clears it to cancel.
				isCollecting.set(true);
				int collectNum = mFragment.getListAllOp().size();
				// More than 300 songs go to a selection on a worker thread behind a progress
				// dialog, so 301 runs in the background and 300 runs inline.
				if (mSelectionName != null && collectNum > 300) {
					initCollectingDialog();
					mCollectingdDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							LogUtil.i("Activity", "---------------开始收藏了");
							mFragment.addSelectionMusic(mSelectionName, false,
									isCollecting);
							mHandler.obtainMessage(MSG_COLLECT_COMPLETE)
									.sendToTarget();
						}
					}).start();
					// large collections finish in the handler once the thread is done
					break;
				} else if (mSelectionName != null && collectNum <= 300) {
					mFragment
							.addSelectionMusic(mSelectionName, true, isCollecting);
					// Inline collecting into a named selection ends this screen right away.
					finish();
				} else {
					mFragment.addSelectionMusic();
				}
				mFragment.leaveBulkOperate();
				setNowPlayingStatus(true);
				isCollecting.set(false);
			}
			break;

		case MENU_DEL_ID:
			if (mFragment != null) {
				// For a named selection a remove-confirmation dialog is shown; bulk mode is left
				// at once either way.
				if (mSelectionName != null) {
					mFragment.showRemoveSongsDialog();
					mFragment.leaveBulkOperate();
					setNowPlayingStatus(true);
				} else {
					mFragment.delAllMusic();
					mFragment.leaveBulkOperate();
					setNowPlayingStatus(true);
				}
			}
			break;
		}
		// Every branch falls through to the base class result.
		return super.onOptionsItemSelected(item);
	}

	private void initCollectingDialog() {
		mCollectingdDialog = AlertDlgFac.createDlg(this);
		View progressView = View.inflate(this,
				R.layout.dialog_progressbar_collecting, null);
		mCollectingdDialog.setView(progressView);
		mCollectingdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Back clears isCollecting, so the worker's completion message no longer finishes
				// the activity, and a cancel toast is posted. Returning false leaves the key to
				// the dialog's default handling.
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					isCollecting.set(false);
					mHandler.obtainMessage(CANCEL_COLLECT).sendToTarget();
				}
				return false;
			}

		});
		mCollectingdDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i("qinl", "onPrepareOptionsMenu " + mIsEnableMenuItem);
		super.onPrepareOptionsMenu(menu);
		if (mDeleItem != null) {
			Log.i("qinl", "mDeleItem != null");
			if (mIsEnableMenuItem) {
				mDeleItem
						.setIcon((SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) ?
								R.drawable.icon_delete_white_skin_white :
								R.drawable.icon_delete_white);
			} else {
				mDeleItem
						.setIcon(R.drawable.icon_delete_disabled_skin_white);
			}
			mDeleItem.setEnabled(mIsEnableMenuItem);
		}
		if (mAddToSelectionItem != null) {
			if (mIsEnableMenuItem) {
				mAddToSelectionItem
						.setIcon(R.drawable.icon_songlist_favorate_white_skin_white);
			} else {
				mAddToSelectionItem
						.setIcon(R.drawable.online_songlist_favorate_disabled_skin_white);
			}
			mAddToSelectionItem.setEnabled(mIsEnableMenuItem);
		}
		updateOptionsMenu(mMenu);
		return true;
	}

	/**
	 * Shows the title progress bar and sets mIsBulking, which blocks checkbox clicks until
	 * dissAlertDialog clears it.
	 */
	private void showAlertDialog() {
		if (mPBar != null) {
			mPBar.setVisibility(View.VISIBLE);
			mIsBulking = true;
		}
	}

	private void dissAlertDialog() {
		if (mPBar != null) {
			mPBar.setVisibility(View.GONE);
			mIsBulking = false;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread;
	 * workers post here instead of touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_ADDALL_COMPLETE:
					// Select-all finished: redraw rows, enable the menu, update the count and hide
					// the progress bar.
					if (mFragment != null) {
						mFragment.notifyDataSetChanged();
						setAllDelStatus(true);
						changeActionBarTitle();
						dissAlertDialog();
					}
					break;
				case MSG_COLLECT_COMPLETE:
					// Acts only if the collect was not cancelled. finish() is called before
					// leaving bulk mode, and the calls after it still run.
					if (isCollecting.get()) {
						mCollectingdDialog.dismiss();
						finish();
						mFragment.leaveBulkOperate();
						setNowPlayingStatus(true);
						isCollecting.set(false);
					}
					break;
				case CANCEL_COLLECT:
					Toast.makeText(GnMusicApp.getInstance(),
							getResources().getString(R.string.cancel_save_selection),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Import mode shows the bulk bar at once: both bars stay visible, with the normal bar fully
	 * transparent.
	 */
	private void showSelectActionBarWithoutAnim() {
		mTitleBarLayout.setVisibility(View.VISIBLE);
		mBulkTitleLayout.setVisibility(View.VISIBLE);
		mTitleBarLayout.setAlpha(0);
		mBulkTitleLayout.setAlpha(1);
	}

	/**
	 * Animates both bars together for 300 ms, linearly. Entering bulk mode, the normal bar fades
	 * out while the bulk bar fades in and slides from -titlebar_height to 0; with a 48 px bar, Y
	 * goes from -48 to 0. Leaving reverses this.
	 */
	private void startAnim() {
		if (mIsFirst) {
			return;
		}
		// Both bars stay VISIBLE afterwards; the hidden one is only transparent and, for the bulk
		// bar, moved up.
		mTitleBarLayout.setVisibility(View.VISIBLE);
		mBulkTitleLayout.setVisibility(View.VISIBLE);
		ValueAnimator aAnimator = ValueAnimator.ofFloat(0, 1);
		aAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				float value = (Float) v.getAnimatedValue();
				if (mIsAllOpe) {
					mTitleBarLayout.setAlpha(1 - value);
					mBulkTitleLayout.setAlpha(value);
				} else {
					mTitleBarLayout.setAlpha(value);
					mBulkTitleLayout.setAlpha(1 - value);
				}
			}
		});
		ValueAnimator vAnimator;
		int offset = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
		if (mIsAllOpe) {
			vAnimator = ValueAnimator.ofInt(-offset, 0);
		} else {
			vAnimator = ValueAnimator.ofInt(0, -offset);
		}
		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				int value = (Integer) v.getAnimatedValue();
				mBulkTitleLayout.setY(value);
			}
		});
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.play(aAnimator).with(vAnimator);
		animatorSet.start();
	}

    private View.OnClickListener mOnTitleIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 加载本地音乐
			case R.id.scan:
				doScanClick();
				break;
			// 搜索
			case R.id.search:
				doSearch();
				break;
			// 歌曲:将挑选的歌曲添加至本地歌单中
			case R.id.import_songs:
				doImport();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Select-all keyed on a checked state: checked fills the selection on a worker and reports
	 * MSG_ADDALL_COMPLETE, while unchecked clears it at once on the UI thread.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean bCheck) {
			if (bCheck) {
				showAlertDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						mFragment.addAllSongToBulk();
						mHandler.obtainMessage(MSG_ADDALL_COMPLETE)
								.sendToTarget();
					}
				}).start();
			} else {
				mFragment.removeAllSongFromBulk();
				changeActionBarTitle();
				setAllDelStatus(false);
			}
		}
	};

	private View.OnClickListener cb_bulk_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A toggle during a running select-all is ignored so two workers do not fill the
			// selection at the same time.
			if (isAddAllSongThreadStart.get()) {
				return;
			}
			// The label flips first, and the new isAllChecked then decides whether to fill or
			// clear.
			changeAllCheckedState(!isAllChecked);
			if (isAllChecked) {
				showAlertDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							isAddAllSongThreadStart.set(true);
							mFragment.addAllSongToBulk();
							mHandler.obtainMessage(MSG_ADDALL_COMPLETE)
									.sendToTarget();
							isAddAllSongThreadStart.set(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				mFragment.removeAllSongFromBulk();
				changeActionBarTitle();
				setAllDelStatus(false);
			}
		}
	};
	
	private boolean isFromILike = false;

    /**
     * Passed to the fragment in initView; a row long-press reaches doBulkClick through it.
     */
    private LongClickEvent mLongClickEvent = new LongClickEvent() {
		@Override
		public void onLongClickListener(int pos) {
			doBulkClick(pos);
		}
	};

	/**
	 * A static nested class, so the framework can re-create it; as a nested class it still reads
	 * the activity's private fields.
	 */
	public static class NativeTrackListFragment extends NativeListFragment {
		private NativeTrackListActivity mActivity;
		private LongClickEvent mEvent;

		public void setLongClickEvent(LongClickEvent event) {
			mEvent = event;
		}

		@Override
		protected AbsListView.OnScrollListener getOnScrollListener() {
			return super.getOnScrollListener();
		}

		/**
		 * Lets the activity requery after a pause, because initTrackCursor is not public.
		 */
		public void reInitTrackCursor() {
			initTrackCursor();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Assumes it is hosted by this activity; the callbacks below dereference mActivity.
			mActivity = (NativeTrackListActivity) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The base class builds mView and the list. Returning false from the long-click lets
			// the press continue to other handlers.
			super.onCreateView(inflater, container, savedInstanceState);
			ListView lv = getListView();
			if (lv != null) {
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						if (mEvent != null) {
							mEvent.onLongClickListener(arg2);
						}
						return false;
					}
				});
			}
			return mView;
		}

		/**
		 * Opens another instance of this activity in import mode, with this list's label as the
		 * selection name. That instance offers collect without delete and collects into the named
		 * selection.
		 */
		public void doClickImportSongs() {
			Intent intent = new Intent();
			intent.setClass(mContext, NativeTrackListActivity.class);
			intent.putExtra("isImportingSongs", true);
			intent.putExtra("selectionName",
					((NativeTrackListActivity) (getActivity())).mLabel);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.search_activity_enter,
					R.anim.search_result_acitivy_exit);
		}

		@Override
		protected boolean canImportSongs() {
			// Import is allowed only while a featured playlist is shown.
			return (getActivity() != null)
					&& (((NativeTrackListActivity) (getActivity())).mPlaylist != null);
		}

		@Override
		protected View.OnClickListener getImportSongsClickListener() {
			return onImportSongsButtonClickListener;
		}

		private View.OnClickListener onImportSongsButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NativeTrackListFragment.this.doClickImportSongs();
			}
		};

		@Override
		public void doOnCheckBoxClick(List<Long> list) {
			// Any selected song enables delete and collect; an empty or null list disables them.
			if (list != null && list.size() != 0) {
				mActivity.setAllDelStatus(true);
			} else {
				mActivity.setAllDelStatus(false);
			}
			if (list != null && getListView() != null) {
				// The count includes one extra row: with count 11 (10 songs), 10 selected shows
				// the cancel label and 9 shows select-all.
				if (list.size() < getListView().getCount() - 1) {
					mActivity.changeAllCheckedState(false);
				} else {
					mActivity.changeAllCheckedState(true);
				}
			}
			mActivity.changeActionBarTitle();
		}

		@Override
		public boolean isDisableClickCheckBox() {
			return mActivity != null ? mActivity.mIsBulking : false;
		}

		@Override
		public void doOnQueryComplete() {
			// Import mode enters bulk mode only here, because the rows exist only after the query.
			if (mActivity.mIsImportingSongs) {
				mActivity.enterBulkOperate();
			}
		}

		@Override
		public void doOnDeleComplete() {
			// After a delete the selection is gone, so the action items are disabled.
			mActivity.setAllDelStatus(false);
		}

	}// NativeTrackListFragment

	/**
	 * Requires a list with more than one row and no bulk mode already on; unlike doBulkClick, it
	 * selects nothing.
	 */
	private void enterBulkOperate() {
		if (mFragment != null && mFragment.getListView() != null
				&& mFragment.getListView().getCount() > 1
				&& !mFragment.getIsBulk()) {
			mFragment.enterBulkOperate();
			setNowPlayingStatus(false);
		}
	}
}
