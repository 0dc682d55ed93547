/*
 * Runs the tabbed music library screen. There is one tab per list type: the first two tabs are
 * always list types 1 and 2, and the rest come from the saved music-menu setting. Each tab is
 * backed by a ViewItem (list view, optional grid view, fast-scroll index, no-tracks view) kept in
 * mViewHashMap under the tab's list name. getMusicMenu fills mTabListID and mTabDisplayData
 * together so they share tab positions, and the tab host asks createTabContent for a tab's view.
 * Paired registrations in onCreate/onDestroy, onStart/onStop and onResume/onPause keep the tabs in
 * step with storage mounts, the media scanner, battery state and the playback service, while the
 * option and context menus drive delete, share, set-as, add-to-playlist and playlist editing.
 */
package com.android.music.list.activity;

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
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.drm.mobile2.Drm2Options;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.android.music.common.settings.MusicSettingsMusicMenu;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.IconTextButton;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.LogUtil;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.discplus.util.DiscPlusUtils;
import com.android.music.list.adapter.AbstractMpListAdapter;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.data.MpListDataController;
import com.android.music.list.data.MpListDisplayData;
import com.android.music.list.interfaces.MpCorePlayer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpListGridView;
import com.android.music.list.view.MpListGroupView;
import com.android.music.list.view.MpListOneLineView;
import com.android.music.list.view.MpListThumnailOneLineView;
import com.android.music.list.view.MpListThumnailTwoLineView;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.ICorePlayerService;
import com.sec.android.touchwiz.widget.TwArrayIndexer;
import com.sec.android.touchwiz.widget.TwCursorIndexer;
import com.sec.android.touchwiz.widget.TwIndexScrollView;
import com.sec.android.touchwiz.widget.TwTabActivity;
import com.sec.android.touchwiz.widget.TwTabHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Acts as its own tab content factory, so every tab added in onCreate gets its view from
 * createTabContent. BatteryChecker receives this activity as its OnLowBatteryListener.
 */
public class MpMainTabActivity extends TwTabActivity implements
        OnLowBatteryListener, MpCorePlayer, MpHandlerInterface,
        TwTabHost.TabContentFactory {

    /**
     * Set only on onCreate's normal path. It stays null when onCreate exits early because the
     * scanner is running, and onStart and onResume test for that before touching tabs.
     */
    private TwTabHost mTabHost;
    /**
     * List types in tab order: positions 0 and 1 always hold 1 and 2, then one entry per saved
     * menu token. Index i here, index i in mTabDisplayData and tab position i describe the same
     * tab. changeTab and onRotateProcess convert between list type and tab position through this
     * list.
     */
    private ArrayList<Integer> mTabListID;

    /**
     * Display data per tab, parallel to mTabListID. Its list name is both the tab tag and the key
     * into mViewHashMap, and its option-menu id list drives onCreateOptionsMenu.
     */
    private ArrayList<MpListDisplayData> mTabDisplayData;

    /**
     * Menu titles from R.array.list_menu, indexed by the same menu id that is passed to menu.add
     * and used to index optionMenuIcon.
     */
    private String[] mOptionMenus;
    /**
     * Filled in onCreate from the '|' separated playlist-menu setting, one integer per token.
     */
    public ArrayList<Integer> mPlaylistTabListID;
    protected String contextMenuTitle;
    AlertDialog callMessageBox = null;
    AlertDialog batteryMessageBox = null;

    /* ListView Position */
    protected int itemIndex;
    /* Gridview Mode Extension */
    private int mGridViewColumn = 4;

    /**
     * True while the media scanner is known to be running; set from the scanner broadcasts and
     * read again on every onResume.
     */
    private boolean mMediaScannerRunCheck = false;
    /**
     * Value of the boolean "Check" launch extra. When true, the options menus stay empty, the
     * now-playing button and context menu items are skipped, and the first tab is forced. Checks
     * are also saved and restored across pause, and an extra receiver can close the activity.
     */
    private boolean mHasCheck;

    private String TAG = this.getClass().getSimpleName();

    // check enterpause and resume.
    private boolean activityCheck = false;
    /**
     * Set in onStart just before finishing to relaunch after a menu change. onDestroy then keeps
     * AbstractMpListView's static state and the image buffer for the new instance.
     */
    private boolean mRestartActivity = false;

    /**
     * True from onCreate until the first onStart ends. While set, createTabContent uses
     * initViewAdapterAsync, and setEnable receives true as its second argument.
     */
    private boolean mFirstEnter = false;

    /**
     * Content URI of the row whose context menu was last opened: an external audio media URI on
     * the tab titled R.string.all, or a playlists URI on the playlists tab. Delete, share, set-as
     * and the file check in onPrepareContextMenu all read it.
     */
    private Uri deleteUri;

    /**
     * One ViewItem per tab, keyed by tab tag (the list name). onCreate makes the entry for the
     * starting tab and createTabContent makes the rest. Most handlers look up the current tab here
     * and expect its entry to exist.
     */
    private HashMap<String, ViewItem> mViewHashMap;

    /**
     * Tag of the tab the change listener last switched to. Comparing it with the incoming tag
     * separates a real switch from a repeated event. onStop and onConfigurationChanged read it
     * instead of asking the tab host.
     */
    private String mCurrentTab;

    /**
     * Set by onBackPressed when playback is stopped outside check mode; onPause then skips posting
     * message 2 to the shared list handler.
     */
    private boolean mBackKeyOut;

    private BatteryChecker mBatteryChecker;

    private Context mContext;

    public Menu mMenu;

    /**
     * Icon per menu id, parallel to mOptionMenus; a 0 entry means no icon. Slot 12 is never read,
     * because the grid/list toggle takes its icon from the tab's mOptionMenuGridList.
     */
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
            R.drawable.ic_menu_go_to_disc,
    };

    protected AlertDialog contextAlert = null;

    /**
     * Dialog id for the set-as choice list, distinct from the progress dialog ids 0 to 3 and 6
     * handled in onCreateDialog.
     */
    protected final int SETAS_OPTION_POPUP_DIALOG = 8;

    /**
     * Positions in the set-as list built in onCreateDialog, in order: phone ringtone, caller
     * ringtone, alarm tone. setRingtone and updateContentValue branch on them.
     */
    protected int IDX_CALL_RINGTONE = 0;
    protected int IDX_INDIVIDUAL_RINGTONE = 1;
    protected int IDX_ALARM_TONE = 2;

    /**
     * Builder for the set-as dialog, assigned the first time that dialog is built. onPause
     * dismisses the dialog only once this is non-null.
     */
    protected AlertDialog.Builder mTwOptionPopupDialog = null;
    /**
     * One reusable toast, created in onCreate with empty text. Callers change its text and
     * duration and show it again rather than making new toasts.
     */
    private Toast mToast;

    /**
     * Main-thread handler on which localObserver receives its change callbacks.
     */
    final Handler handler = new Handler();
    /**
     * Watches the external audio media table, not its descendants; registered in onStart and
     * removed in onStop. On a change it re-notifies the URI that ListType gives for the current
     * tab's list type, for every type except 1.
     */
    final ContentObserver localObserver = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            Log.v(TAG, "localObserver::onChange - selfChange : " + selfChange);
            String currentTab = mTabHost.getCurrentTabTag();
            ViewItem currentViewItem = mViewHashMap.get(currentTab);
            int currentListType = currentViewItem.mListView.getListType();

            if (currentListType != 1)
                getContentResolver().notifyChange(ListType.getUri(currentListType, -1), null);
        }
    };

    private void registerContentObserverOnAudioMedia() {
        ContentResolver cr = this.getContentResolver();
        cr.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, localObserver);
    }

    /**
     * Any IllegalArgumentException from the resolver is ignored, so onStop can call this
     * unconditionally.
     */
    private void unregisterContentObserverOnAudioMedia() {
        ContentResolver cr = this.getContentResolver();
        if (localObserver != null) {
            try {
                cr.unregisterContentObserver(localObserver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Once the service connects, the now-playing button is shown or hidden from the service state;
     * losing the service finishes the activity.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            checkPlayButtonEnable();
        }

        public void onServiceDisconnected(ComponentName classname) {
            finish();
        }
    };

    /**
     * Everything one tab owns: its list view, optional grid view, fast-scroll index layout and
     * cursor indexer, no-tracks view, now-playing button layout, last cursor, saved scroll
     * position, and which of list or grid is showing.
     */
    private class ViewItem {

        View mButtonIconPlayerLayout;

        AbstractMpListView mListView;

        /**
         * Last cursor taken from the list view; checkNoTracks, the media receiver, the unmount
         * handler and onDestroy close it and set it to null.
         */
        Cursor mCursor;

        LinearLayout mScrollView;
        TwCursorIndexer mCursorIndexer;
        MpListGridView mGridView;
        View mNoTracks;

        /**
         * First visible list position, saved in onPause and restored in onResume when no
         * manage-mode return is pending.
         */
        int mListPosition;

        /* 0 : ListView, 1: GridView */
        int mGridListExchage = 0;

        /* 0 : ListView 1 : GridView */
        int mOptionMenuGridList = 1;

        /**
         * Drops the view references after onDestroy has closed the popup; the cursor and cursor
         * indexer fields are left as they are.
         */
        void clearData() {
            mListView = null;
            mScrollView = null;
            mGridView = null;
            mNoTracks = null;
            mButtonIconPlayerLayout = null;
        }
    }

    /**
     * Outside check mode, backing out while the service reports stopped sets mBackKeyOut before
     * the default back handling finishes the activity, so the onPause that follows skips its extra
     * handler message.
     */
    @Override
    public void onBackPressed() {
        try {
            ICorePlayerService service = MusicPlayerUtil.sService;
            if (service != null && service.isStop() && !mHasCheck) {
                mBackKeyOut = true;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Posted once, 1000 ms after onCreate. It sets the DiscPlus default image and then calls
     * doAsyncQuery on the current tab's list view. It needs the current tab's ViewItem, which
     * onCreate builds before the message is sent.
     */
    private Handler DiscPlusImageInit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DiscPlusUtils.setDefaultImage(getApplicationContext());

            String current = mTabHost.getCurrentTabTag();
            ViewItem vItem = mViewHashMap.get(current);
            AbstractMpListView mListView = vItem.mListView;
            mListView.doAsyncQuery();
            super.handleMessage(msg);
        }
    };

    /**
     * On message 0: moves to list type 1, closes every tab's saved cursor, and re-queries the
     * current tab. It then dismisses dialog 6 (the storage-removed progress dialog) if it is
     * showing, and refreshes the play button. onDestroy drops pending messages.
     */
    Handler mUnmountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            changeTab(1);
            for (int i = 0; i < mTabDisplayData.size(); i++) {
                String name = mTabDisplayData.get(i).getListName();
                ViewItem tempItem = mViewHashMap.get(name);
                if (tempItem != null && tempItem.mCursor != null) {
                    tempItem.mCursor.close();
                    tempItem.mCursor = null;
                }
            }
            String current = mTabHost.getCurrentTabTag();
            checkNoTracks(current);
            try {
                dismissDialog(6);
            } catch (IllegalArgumentException e) {
            }
            checkPlayButtonEnable();
            super.handleMessage(msg);
        }
    };

    /**
     * On any message, if the current tab shows list type 1, rebuilds that tab's index and takes
     * the list view's current cursor as the tab's cursor. Other tabs are ignored, and a null tab
     * host only logs.
     */
    public Handler mCursorChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTabHost == null) {
                Log.d(TAG, "mCursorChangeHandler:handleMessage && mTabHost is Null");
            } else {
                String current = mTabHost.getCurrentTabTag();
                ViewItem vItem = mViewHashMap.get(current);

                if (vItem != null && vItem.mListView != null
                        && vItem.mListView.getListType() == 1) {
                    initIndexer(vItem, current);
                    vItem.mCursor = vItem.mListView.getCursor();
                }
            }
        }
    };

    /**
     * Any message rebuilds the options menu into the cached mMenu. The delete confirmation posts
     * here 300 ms after removing an item, and getHandler hands this handler out.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onCreateOptionsMenu(mMenu);
        }
    };

    /**
     * Tears down in this order: pending handler messages, the service binding, receivers, list
     * statics, the battery task, every built tab's cursors and indexer, the shared list popup, and
     * the image buffer; settings are saved last. A restart after a menu change skips the statics
     * and image cleanup.
     */
    @Override
    public void onDestroy() {
        if (mUnmountHandler.hasMessages(0)) {
            mUnmountHandler.removeMessages(0);
        }
        if (DiscPlusImageInit.hasMessages(0)) {
            DiscPlusImageInit.removeMessages(0);
        }
        if (mCursorChangeHandler.hasMessages(0)) {
            mCursorChangeHandler.removeMessages(0);
        }
        // Releases the service binding that onCreate made, identified by mToken.
        MusicPlayerUtil.unbindFromService(mToken);
        try {
            unregisterReceiver(mMediaReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onDestroy : mMediaReceiver is not registered.");
        }

        // This receiver is registered only in check mode, so it is unregistered only then; the
        // catch covers a finish that happened before registration.
        if (mHasCheck) {
            try {
                unregisterReceiver(mKillGarbageReciver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "onDestroy : mKillGarbageReciver is not registered.");
            }
        }

        // AbstractMpListView's static state is cleared only outside check mode and when not
        // restarting for a menu change. The image buffer cleanup further down likewise runs only
        // when not restarting.
        if (mHasCheck == false && mRestartActivity == false) {
            AbstractMpListView.clearStatics();
        }

        // Battery.
        if (mBatteryChecker != null) {
            // A running battery check is cancelled, and its callback is removed whatever the
            // task's state.
            if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
                mBatteryChecker.cancel(true);
            }
            mBatteryChecker.removeCallback();
        }

        // Walks every tab position; tabs never shown have no ViewItem and are skipped. For each
        // built tab, the saved cursor is closed and the cursor indexer is unregistered from the
        // adapter it observes. The adapter's own cursor is then closed through closeCursor.
        if (mTabListID != null && mTabHost != null) {
            for (int i = 0; i < mTabListID.size(); i++) {
                String key = mTabDisplayData.get(i).getListName();
                ViewItem viewItem = mViewHashMap.get(key);
                if (viewItem != null) {
                    if (viewItem.mCursor != null && !viewItem.mCursor.isClosed()) {
                        viewItem.mCursor.close();
                        viewItem.mCursor = null;
                    }
                    // An exception from unregistering, for example when onStop already removed the
                    // observer, is logged and ignored, and the indexer reference is dropped either
                    // way.
                    if (viewItem.mListView != null
                            && viewItem.mListView.getAdapter() != null
                            && viewItem.mCursorIndexer != null) {
                        try {
                            viewItem.mListView.getAdapter().unregisterDataSetObserver(
                                    viewItem.mCursorIndexer);
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IllegalStateException");
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "IllegalArgumentException");
                        }
                        viewItem.mCursorIndexer = null;
                    }

                    // Destroy the Adapteer Cursor
                    viewItem.mListView.closeCursor();
                }
            }
        }

        // Close popup
        if (mTabHost != null) {
            // Calls musicClose on the static list handler when one exists, then clears the current
            // tab's view references with clearData.
            String current = mTabHost.getCurrentTabTag();
            if (mViewHashMap.get(current) != null) {
                if (mViewHashMap.get(current).mListView != null) {
                    AbstractMpListView mListView = mViewHashMap.get(current).mListView;
                    if (AbstractMpListView.mHandler != null) {
                        AbstractMpListView mListView2 = mViewHashMap.get(current).mListView;
                        AbstractMpListView.mHandler.musicClose();
                    }
                    mViewHashMap.get(current).clearData();
                }

            }
        }

        // Images
        if (!mRestartActivity)
            MpImageDataBuffer.cleanImageHashmap();
        // Persists the values held by MusicValueSaveController, including the current tab the tab
        // listener stored there.
        MusicValueSaveController.saveSettingValue(this);
        super.onDestroy();
    }

    /**
     * Registered only in check mode for the "com.android.music.kill.garbageActivity" action; any
     * such broadcast finishes this activity.
     */
    private BroadcastReceiver mKillGarbageReciver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mKillGarbageReciver, MpMainTabActivity");
            finish();
        }
    };

    /**
     * Registered in onCreate for mount, unmount, eject and scanner start/finish broadcasts with
     * file: data, and removed in onDestroy.
     */
    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        // Ensures the empty-storage screen is launched at most once for this receiver; the same
        // object is the lock for that check.
        Boolean mFinishApp = false;

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, action);
            // Unmount or eject of the primary external storage directory replaces this screen with
            // MpListFileEmptyActivity. Removal of any other volume finishes the activity in check
            // mode; otherwise it closes every tab's cursor and re-queries the current tab.
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                synchronized (mFinishApp) {
                    String path = intent.getData().getPath();
                    Log.e(TAG, "Path : " + path);
                    // compareTo returns 0 only when the broadcast path equals the external storage
                    // directory string exactly; any other spelling of the same path takes the
                    // other branch.
                    if (path.compareTo(Environment.getExternalStorageDirectory().toString()) == 0) {
                        if (!mFinishApp) {
                            Intent intent_finish = new Intent(MpMainTabActivity.this,
                                    MpListFileEmptyActivity.class);
                            startActivity(intent_finish);
                            MpMainTabActivity.this.finish();
                            mFinishApp = true;
                        }
                    } else {
                        if (mHasCheck) {
                            MpMainTabActivity.this.finish();
                        } else {
                            // Closes the cursor saved for every tab position. checkNoTracks then
                            // re-queries the current tab and shows the no-tracks view if nothing
                            // is left.
                            for (int ii = 0; ii < mTabDisplayData.size(); ii++) {
                                String name = mTabDisplayData.get(ii).getListName();
                                ViewItem tempItem = mViewHashMap.get(name);
                                if (tempItem != null && tempItem.mCursor != null) {
                                    tempItem.mCursor.close();
                                    tempItem.mCursor = null;
                                }
                            }
                            String strCurrentTab = mTabHost.getCurrentTabTag();
                            checkNoTracks(strCurrentTab);
                            checkPlayButtonEnable();
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                // A scan starting while the screen is open shows the scanner toast and finishes,
                // matching the onCreate check that refuses to open during a scan.
                mMediaScannerRunCheck = true;

                mToast.setText(R.string.media_scanner_is_running);
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();
                finish();
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                Log.v(TAG, "Media scanner ACTION_MEDIA_SCANNER_FINISHED");
                // When the scan ends, the current tab is re-queried and the options menu rebuilt,
                // because the menu items depend on whether the list is empty.
                mMediaScannerRunCheck = false;
                String strCurrentTab = mTabHost.getCurrentTabTag();
                checkNoTracks(strCurrentTab);
                onCreateOptionsMenu(mMenu);
            }
        }
    };

    /**
     * Registered in onResume for battery-changed and battery-low, but only battery-changed acts.
     * When no low-battery popup is showing and no battery finish is pending, any running check is
     * cancelled and a new BatteryChecker runs. mShowPopup is tested for null first because it is
     * also the lock object.
     */
    private BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)
                    && BatteryChecker.mShowPopup != null) {
                synchronized (BatteryChecker.mShowPopup) {
                    if (!BatteryChecker.mShowPopup && !BatteryChecker.mFinishApp) {
                        if (mBatteryChecker != null
                                && mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
                            mBatteryChecker.cancel(true);
                        }
                        mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
                        mBatteryChecker.execute(MpMainTabActivity.this);
                    }
                }
            }
        }
    };
    /* Inform user if Media scanner is running when list is entered */
    private static Toast mScanToast = null;

    /**
     * Returns true only when the media scanner URI yields exactly one row whose volume column is
     * "external" or "internal". No cursor, zero or several rows, or another volume give false.
     * Disk-full and disk I/O errors post the closing notification and stop the package, leaving
     * the result false.
     */
    public static boolean isMediaScannerScanning(Context context) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(MediaStore.getMediaScannerUri(), new String[] {
                "volume"
            },
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    String scanVolume = cursor.getString(0);
                    if (scanVolume.equals("external") || scanVolume.equals("internal")) {
                        result = true;
                    }
                }
                cursor.close();
            }
        } catch (SQLiteFullException e) {
            Log.e("MpMainTabActivity", "SQLiteFullException isMediaScannerScanning" + e.toString());
            // No space left on device
            MusicUtils.makeNotiMessageForClosingAPK(context);
            MusicUtils.forceStopPackage(context);
        } catch (SQLiteDiskIOException e) {
            Log.e("MpMainTabActivity",
                    "SQLiteDiskIOException isMediaScannerScanning" + e.toString());
            MusicUtils.makeNotiMessageForClosingAPK(context);
            MusicUtils.forceStopPackage(context);
        }
        return result;
    }

    /**
     * Either refuses to open while the scanner runs, or builds the whole screen. The build reads
     * the check extra, fills the tab lists, pre-builds the starting tab, adds all tabs, installs
     * the tab listener and registers receivers. It also schedules the first query, picks grid
     * columns, honours a playlist view intent and binds to the playback service. The early exit
     * leaves mTabHost null, which onStart and onResume treat as a signal to finish.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Log.d(TAG, "onCreate entered.");
        super.onCreate(icicle);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mContext = this;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        mFirstEnter = true;

        // mScanToast is static, so every instance shares one toast. An existing one is cancelled
        // before reuse, and it is reset to null once a launch gets past the scanner check.
        if (isMediaScannerScanning(this)) {
            if (mScanToast == null) {
                mScanToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            } else {
                mScanToast.cancel();
            }
            mScanToast.setText(R.string.media_scanner_is_running);
            mScanToast.setDuration(Toast.LENGTH_LONG);
            mScanToast.show();

            finish();
        } else {
            mScanToast = null;
            MpListDataController.InitContext(mContext);
            mOptionMenus = getResources().getStringArray(R.array.list_menu);

            // Requesting feature
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setContentView
            try {
                // requestWindowFeature must run before setContentView, as the platform requires.
                // If inflating the layout throws, this activity finishes and starts a fresh
                // instance of itself.
                setContentView(R.layout.list_main_tab);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e(TAG, "setContentView(R.layout.list_main_tab) RuntimeException -> finish and reStart");
                finish();
                startActivity(new Intent(this, MpMainTabActivity.class));
                return;
            }

            // Get intent
            Intent launchIntent = getIntent();
            Bundle bundle = launchIntent.getExtras();
            // Without extras, check mode stays off.
            if (bundle != null)
                mHasCheck = bundle.getBoolean("Check", false);

            // Set up Tab into TabHost

            mTabHost = getTabHost();       // The activity TabHost

            // initialize the ArrayList
            mTabListID = new ArrayList<Integer>();
            mTabDisplayData = new ArrayList<MpListDisplayData>();
            mPlaylistTabListID = new ArrayList<Integer>();
            // Each '|' separated token of the playlist-menu setting becomes one integer; an empty
            // setting leaves the list empty.
            StringTokenizer playlists = new StringTokenizer(MusicValueSaveController.getPlaylistMenu(this), "|");
            while (playlists.hasMoreElements()) {
                mPlaylistTabListID.add(Integer.parseInt(playlists.nextElement().toString()));
            }
            mViewHashMap = new HashMap<String, MpMainTabActivity.ViewItem>();

            // Removes any tabs left on the host before the new set is added.
            mTabHost.clearAllTabs();
            int tabLength = 0;
            int tabID = 0;
            String listName;
            int tabPicture;
            int listType;

            // getMusicMenu fills mTabListID and mTabDisplayData and returns the tab position of
            // the saved current list type, or 0 if that type is not in the menu. Nothing may index
            // either list before this call.
            tabID = getMusicMenu(MusicValueSaveController.getCurrentTab(mContext));
            mTabHost.setMoreTab(true);

            // Check mode always opens on the first tab, list type 1.
            if (mHasCheck) {
                tabID = 0;
            }

            // Set Display Data for each List View
            // The presentation data for each data list category and storing it in ArrayList
            MpListDisplayData data = mTabDisplayData.get(tabID);
            // The starting tab's ViewItem is built before any tab is added, so mViewHashMap
            // already holds it when createTabContent or the tab listener look it up. Other tabs
            // are built on demand in createTabContent.
            listName = data.mListName;
            ViewItem initializeTabView = makeViews(data.mItemLayout, mTabListID.get(tabID));
            mViewHashMap.put(listName, initializeTabView);

            tabLength = mTabDisplayData.size();

            // Each tab's tag and indicator label are its list name, with the list's picture as the
            // icon; its content comes from createTabContent through this activity.
            for (int i = 0; i < tabLength; i++) {
                MpListDisplayData data_loopflow = mTabDisplayData.get(i);
                listName = data_loopflow.mListName;
                tabPicture = data_loopflow.mPicture;

                listType = data_loopflow.mItemLayout;

                listType = mTabListID.get(i);

                mTabHost.addTab(mTabHost.newTabSpec(listName)
                        .setIndicator(listName,
                                getResources().getDrawable(tabPicture)).setContent(this));
            }

            // set current tab.
            mTabHost.setCurrentTab(tabID);
            // Seeds mCurrentTab so the listener's first comparison has a previous tab to disable.
            mCurrentTab = mTabHost.getCurrentTabTag();

            // Runs on every tab selection and always rebuilds the menu and refreshes the play
            // button. On a real switch: the previous tab's cursor indexer is unregistered and its
            // adapter disabled and cleared. The new tab is then re-queried and enabled, its grid
            // gets the current column count, and its list type is saved as the current tab.
            mTabHost.setOnTabChangedListener(new TwTabHost.OnTabChangeListener() {

                @Override
                public void onTabChanged(String tabId) {

                    onCreateOptionsMenu(mMenu);

                    if (mCurrentTab.compareTo(tabId) != 0) {
                        // Disable current tab.
                        ViewItem preViewItem = mViewHashMap.get(mCurrentTab);
                        // Only an adapter with a registered cursor indexer is detached and
                        // disabled here; clearAdapter below runs regardless.
                        if (preViewItem.mListView != null
                                && preViewItem.mListView.getAdapter() != null
                                && preViewItem.mCursorIndexer != null) {

                            try {
                                preViewItem.mListView.getAdapter()
                                        .unregisterDataSetObserver(preViewItem.mCursorIndexer);

                                ((MpSetViewInterface) preViewItem.mListView
                                        .getAdapter()).setEnable(false, false);
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "IllegalStateException");
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "IllegalArgumentException");
                            }
                        }

                        preViewItem.mListView.clearAdapter();

                        // mCurrentTab must move before checkNoTracks and the lookup below, which
                        // both work on the new tab.
                        mCurrentTab = tabId;
                        checkNoTracks(mCurrentTab);

                        // Enable new tab.
                        ViewItem postViewItem = mViewHashMap.get(mCurrentTab);
                        if (postViewItem.mListView != null) {
                            if (postViewItem.mListView.getAdapter() != null) {
                                ((MpSetViewInterface) postViewItem.mListView.getAdapter())
                                        .setEnable(true, mFirstEnter);
                            }
                        }

                        if (postViewItem.mGridView != null) {
                            postViewItem.mGridView.setNumColumns(mGridViewColumn);
                        }

                        // Save Current Tab
                        MusicValueSaveController.setCurrentTab(postViewItem.mListView.getListType());
                        // The new tab's list type is saved as the current tab; getMusicMenu turns
                        // it back into a tab position on the next launch.
                        MusicValueSaveController.saveSettingValue(mContext);
                    }
                    checkPlayButtonEnable();
                }
            });

            // Typed keys start a local search.
            setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

            // Register intent of intent filter
            IntentFilter iF = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            iF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iF.addAction(Intent.ACTION_MEDIA_EJECT);
            // The file data scheme applies to every action in this filter, so the media and
            // scanner broadcasts match only when they carry a file: URI, the form the platform
            // uses for them.
            iF.addDataScheme("file");
            iF.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iF.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            registerReceiver(mMediaReceiver, iF);

            // The kill receiver exists only in check mode, mirroring the conditional unregister in
            // onDestroy.
            if (mHasCheck) {
                iF = new IntentFilter("com.android.music.kill.garbageActivity");
                registerReceiver(mKillGarbageReciver, iF);
            }

            // Set the DiscPlus default image and start the list query
            DiscPlusImageInit.sendEmptyMessageDelayed(0, 1000);

            // Display.getOrientation gives the rotation 0 to 3: rotations 0 and 2 give 4 grid
            // columns, 1 and 3 give 6. onConfigurationChanged later applies 6 for landscape and 4
            // otherwise.
            if ((getWindowManager().getDefaultDisplay().getOrientation()) % 2 == 0) {
                mGridViewColumn = 4;
            } else {
                mGridViewColumn = 6;
            }

            // Open the playlist tab when launched to view playlists
            if (launchIntent != null) {
                String action = launchIntent.getAction();
                String type = launchIntent.getType();
                // A view intent with the playlists content type opens on list type 2; changeTab
                // does nothing if that tab is already current.
                if (action != null && action.equals(Intent.ACTION_VIEW) && type != null
                        && type.equals(MediaStore.Audio.Playlists.CONTENT_TYPE)) {
                    changeTab(2);
                }
            }

            // Bind to Service
            mToken = MusicPlayerUtil.bindToService(this, mConnection);
        }        
    }

    
    /**
     * Re-queries the current tab every time the stopped activity comes back, before the rest of
     * the restart runs.
     */
    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart()");
	String current = mTabHost.getCurrentTabTag();
	checkNoTracks(current);
        super.onRestart();
    }

    /**
     * Three outcomes. Low storage finishes at once. A live tab host with no pending battery finish
     * does the full resume. Otherwise the activity finishes and the battery finish flag is reset.
     * super.onResume runs in every branch.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        if (!MusicUtils.checkLowStorageforMedia(this)) {
            finish();
            super.onResume();
        } else if (!BatteryChecker.mFinishApp && mTabHost != null) {
            // Battery
            if (mBatteryChecker != null
                    && mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
                mBatteryChecker.cancel(true);
            }
            // mShowPopup is a static shared flag and lock; a new checker starts only when no
            // low-battery popup is up, and onPause sets the flag back to false.
            synchronized (BatteryChecker.mShowPopup) {
                if (!BatteryChecker.mShowPopup) {
                    mBatteryChecker = new BatteryChecker(this);
                    mBatteryChecker.execute(this);
                }
            }
            // The battery and playback-status receivers registered here are unregistered in
            // onPause, so each resume/pause pair registers them once.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            registerReceiver(mLowBatteryReceiver, intentFilter);

            // Update Activity
            IntentFilter playMusicIntent = new IntentFilter(
                    "musicPlayer.service.startUpdateStatus");
            registerReceiver(mPlayMusicReceiver, playMusicIntent);

            // The scanner check repeats on every resume; here a running scan only shows a toast,
            // rather than finishing as onCreate does.
            mMediaScannerRunCheck = isMediaScannerScanning(this);
            if (mMediaScannerRunCheck) {
                mToast.setText(R.string.scanning_sd_card_for_media);
                mToast.show();
            }

            checkPlayButtonEnable();
            // activityCheck tells mActivityUpdateReceiver the screen is in the foreground; onPause
            // clears it.
            activityCheck = true;

            // init options menu

            onCreateOptionsMenu(mMenu);

            super.onResume();


            // GetCreateMusicHandler is called on the current list view before the static
            // AbstractMpListView.mHandler is used on the next line, which posts message 3 after 10
            // ms.
            String current = mTabHost.getCurrentTabTag();
            mViewHashMap.get(current).mListView.GetCreateMusicHandler();
            AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);

            // check active manage task back.
            MusicAppManageFilter filter = MusicAppManager.getInstance().getManagFilter();

            // The app manager's filter records the tab and position saved when DiscPlus manage
            // mode was launched. Running states 12 and 13 restore that tab and position; any other
            // state, or no filter, takes the plain scroll restore.
            if (filter != null)
                Log.d(TAG, "OnResume: manageFilter is not null -> check runningstate = " + filter.runingState);

            if (filter != null
                    && (filter.runingState == 13
                            || filter.runingState == 12)) {

                Log.d(TAG, String.format("OnResume:call changeTap[%d], setSelection[%d]",
                        filter.listType, filter.focusIndex - 2));

                // previous list item select
                if (!changeTab(filter.listType)) {
                    // changeTab returns false when the target tab is already current or the type
                    // is absent, so no tab change happens. The menu, adapter and index are then
                    // rebuilt by hand, reusing the saved cursor when there is one.
                    onCreateOptionsMenu(mMenu);
                    ViewItem viewItem = mViewHashMap.get(mCurrentTab);

                    viewItem.mListView.clearAdapter();

                    // Register new Cursor & rebuild indices.
                    if (viewItem.mCursor != null) {
                        if (viewItem.mListView.initViewAdapter(true, viewItem.mCursor))
                            initIndexer(viewItem, current);
                    } else {
                        if (viewItem.mListView.initViewAdapter(false, null)) {
                            initIndexer(viewItem, current);
                            viewItem.mCursor = viewItem.mListView.getCursor();
                        }
                    }
                }
                // Selects three rows above the saved focus index; for example focusIndex 10
                // selects position 7, and a focus index under 3 gives a negative position.
                mViewHashMap.get(mTabHost.getCurrentTabTag()).mListView.setSelection(filter.focusIndex
                        - 3);

                // reset filter data.

                MusicAppManageFilter resetFilter = new MusicAppManageFilter();
                // The filter is replaced with running state 10 and manage mode -1, keeping list
                // type and focus index, so the next resume does not restore again.
                resetFilter.runingState = 10;
                resetFilter.manageMode = -1;
                resetFilter.listType = filter.listType;
                resetFilter.focusIndex = filter.focusIndex;
                MusicAppManager.getInstance().setManageFilter(resetFilter);
            } else {
                // Restores the first visible row saved in onPause, but only when the list view
                // rather than the grid or no-tracks view is visible.
                ViewItem currentView = mViewHashMap.get(current);
                if (currentView.mListView.getVisibility() == View.VISIBLE)
                    currentView.mListView.setSelection(currentView.mListPosition);
            }

            // Go to All when the All list is empty
            if (current.equals(getString(R.string.all))) {
                // current still holds the tab from the start of onResume, so this check and the
                // next apply to that tab even if the code above switched tabs. When the tab titled
                // R.string.all has no cursor or an empty one, the screen moves to list type 1.
                ViewItem currentView = mViewHashMap.get(current);
                if (currentView.mCursor == null || currentView.mCursor.getCount() == 0)
                    changeTab(1);
            }
            // A tab in grid mode, other than the R.string.all and playlists tabs, has its grid
            // adapter's cursor requeried, provided that cursor exists and is still open.
            if (!current.equals(getString(R.string.all)) &&
                    mViewHashMap.get(current).mGridListExchage == 1 &&
                    !current.equals(getString(R.string.playlists)) &&
                    mViewHashMap.get(current).mGridView != null) {

                ListAdapter baseAdatper = mViewHashMap.get(current).mGridView.getAdapter();
                Cursor tempCursor = null;
                tempCursor = ((AbstractMpListAdapter) baseAdatper).getCursor();
                if (tempCursor != null && !tempCursor.isClosed())
                    ((AbstractMpListAdapter) baseAdatper).getCursor().requery();
            }

            // Check mode restores the checked items that saveCheck stored in onPause.
            if (mHasCheck) {
                ViewItem currentViewItem = mViewHashMap.get(current);
                if (currentViewItem != null && currentViewItem.mListView != null) {
                    currentViewItem.mListView.resumeCheck();
                }
            }
        } else {
            // Reached when the tab host is null or BatteryChecker.mFinishApp is set; clearing the
            // flag after finishing lets the next launch resume normally.
            finish();
            BatteryChecker.mFinishApp = false;
            super.onResume();
        }
    }

    /**
     * Finishes at once if onCreate exited early. Otherwise it handles a return from the music menu
     * settings and enables the current tab's list and grid adapters. It also ends the first-entry
     * phase and registers the update receiver and media observer, which onStop removes.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        if (mTabHost == null) {
            finish();
        } else {
            if (MusicSettingsMusicMenu.mEntrance) {
                // isMenuChanged compares the saved menu with the built tabs. Any difference starts
                // a new instance and finishes this one with mRestartActivity set.
                if (isMenuChanged()) {
                    Intent intent = new Intent(this, MpMainTabActivity.class);
                    startActivity(intent);
                    MusicSettingsMusicMenu.mEntrance = false;
                    mRestartActivity = true;
                    finish();
                    return;
                } else if (mCurrentTab.equals(getString(R.string.playlists))) {
                    // With the menu unchanged and the playlists tab current, its grid adapter is
                    // initialised again if the grid is showing. mEntrance is cleared in these two
                    // branches only, so it stays set when the menu is unchanged and another tab is
                    // current.
                    ViewItem playlistItem = mViewHashMap.get(getString(R.string.playlists));
                    if (playlistItem != null && playlistItem.mGridListExchage == 1) {
                        playlistItem.mGridView.initAdapter(MpMainTabActivity.this,
                                mHasCheck, true);
                    }
                    MusicSettingsMusicMenu.mEntrance = false;
                }
            }

            MusicPlayerUtil.registerIntentFilter(this, mActivityUpdateReceiver);

            String currentTab = mTabHost.getCurrentTabTag();
            AbstractMpListView currentList = mViewHashMap.get(currentTab).mListView;
            GridView currentGrid = mViewHashMap.get(currentTab).mGridView;
            // setEnable receives mFirstEnter, true only on the first start; the grid adapter is
            // enabled only when it implements MpSetViewInterface.
            if (currentList.getAdapter() != null) {
                ((MpSetViewInterface) currentList.getAdapter()).setEnable(true, mFirstEnter);
            }
            if (currentGrid != null && currentGrid.getAdapter() != null
                    && currentGrid.getAdapter() instanceof MpSetViewInterface) {
                ((MpSetViewInterface) currentGrid.getAdapter()).setEnable(true, mFirstEnter);
            }
            // From here on, createTabContent uses initViewAdapter instead of initViewAdapterAsync.
            mFirstEnter = false;

            registerContentObserverOnAudioMedia();
        }
    }

    /**
     * Maps a list type to its tab position through mTabListID and switches only if that position
     * differs from the current one. It returns true only when a switch happened. With tabs [1, 2,
     * 7] on position 0, changeTab(7) selects position 2 and returns true, while changeTab(1) and
     * changeTab(5) return false.
     */
    public boolean changeTab(int listType) {
        int position = mTabListID.indexOf(listType);
        if (position != -1 && mTabHost.getCurrentTab() != position) {
            mTabHost.setCurrentTab(position);
            return true;
        }
        return false;
    }

    /**
     * Shows the current tab's now-playing layout only while the service is bound and not stopped,
     * and hides it otherwise. Check mode, an unset current tab or an unbuilt tab return early, and
     * a tab built in check mode has no such layout.
     */
    public void checkPlayButtonEnable() {
        if (mHasCheck)
            return;
        if (mCurrentTab == null)
            return;
        if (mViewHashMap.get(mCurrentTab) == null)
            return;
        try {
            View buttonIconPlayerLayout = mViewHashMap.get(mCurrentTab).mButtonIconPlayerLayout;
            if (buttonIconPlayerLayout != null) {
                ICorePlayerService si = MusicPlayerUtil.sService;
                if (si != null && !si.isStop())
                    buttonIconPlayerLayout.setVisibility(View.VISIBLE);
                else
                    buttonIconPlayerLayout.setVisibility(View.GONE);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Saves checks and the scroll position for the current tab, and posts message 2 to the shared
     * list handler. It then dismisses the set-as dialog, resets the battery popup flag, and
     * unregisters the receivers that onResume registered.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "MpPlay MpMainTabActivity onPause1");
        String currentTab = mTabHost.getCurrentTabTag();

        activityCheck = false;
        if (mViewHashMap.get(currentTab) != null) {
            if (mViewHashMap.get(currentTab).mListView != null) {
                if (mHasCheck) {
                    mViewHashMap.get(currentTab).mListView.saveCheck();
                }
                AbstractMpListView mListView = mViewHashMap.get(currentTab).mListView;
                // mHandler is static, so this post and the one after the block go to the same
                // handler. The second is skipped only when back was pressed with playback stopped.
                if (mListView.isMusicHandlerRun) {
                    AbstractMpListView mListView2 = mViewHashMap.get(currentTab).mListView;
                    mListView2.mHandler.sendEmptyMessageDelayed(2, 10);
                }
                // Saved so onResume can scroll back to the same first visible row.
                mViewHashMap.get(currentTab).mListPosition = mViewHashMap.get(
                        currentTab).mListView.getFirstVisiblePosition();
            }
        }
        if (AbstractMpListView.mHandler != null && !mBackKeyOut)
            AbstractMpListView.mHandler.sendEmptyMessageDelayed(2, 10);

        // Option menu
        if (mTwOptionPopupDialog != null) {
            // dismissDialog throws IllegalArgumentException when the set-as dialog was never
            // shown; that case is ignored.
            try {
                dismissDialog(SETAS_OPTION_POPUP_DIALOG);
            } catch (IllegalArgumentException e) {
            }
        }
        // Battery
        BatteryChecker.mShowPopup = false;
        // With mShowPopup reset, the next onResume may start a new battery check; the existing
        // checker only loses its callback here.
        if (mBatteryChecker != null) {
            mBatteryChecker.removeCallback();
        }
        try {
            unregisterReceiver(mLowBatteryReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onPause : mLowBatteryReceiver is not registered.");
        }

        try {
            unregisterReceiver(mPlayMusicReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onPause : mPlayMusicReceiver is not registered.");
        }
        super.onPause();
    }

    /**
     * Token for the service binding made in onCreate and released in onDestroy.
     */
    private MusicPlayerUtil.ServiceToken mToken;

    /**
     * Registered in onResume for the player's update-status action; any such broadcast refreshes
     * the play button.
     */
    private BroadcastReceiver mPlayMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkPlayButtonEnable();
        }
    };

    /**
     * Registered in onStart through MusicPlayerUtil and removed in onStop. While the service is
     * bound and the screen is in the foreground, update-status and meta-changed broadcasts post
     * message 3 after 10 ms. Nothing is posted if message 3 or 0 is already pending, so a burst of
     * broadcasts yields one message.
     */
    private BroadcastReceiver mActivityUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == MusicPlayerUtil.sService) {
                Log.e(TAG, "mActivityUpdateReceiver : MusicPlayerUtil.sService == null");
                return;
            } else if (action.equals("musicPlayer.service.startUpdateStatus")) {
                if (activityCheck) {
                    if (AbstractMpListView.mHandler != null) {
                        if (AbstractMpListView.mHandler.hasMessages(3)
                                || AbstractMpListView.mHandler.hasMessages(0)) {
                        } else {
                            AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);
                        }
                    }
                }
            } else if (action.equals("com.android.music.metachanged")) {
                if (activityCheck) {
                    if (AbstractMpListView.mHandler != null) {
                        if (AbstractMpListView.mHandler.hasMessages(3)
                                || AbstractMpListView.mHandler.hasMessages(0)) {
                        } else {
                            AbstractMpListView.mHandler.sendEmptyMessageDelayed(3, 10);
                        }
                    }
                }
            }
        }
    };

    /** start Manage Mode for DiscPlus */
    @Override
    public void launchDiscPlus() {
        // DiscPlus manage mode starts here; onRotateProcess records the current tab and position
        // before handing over.
        onRotateProcess();
    }

    // Method Name : onRotateProcess
    private void onRotateProcess() {

        // save manage task necessary data.
        MusicAppManageFilter filter = new MusicAppManageFilter();
        // Records the current tab's list type and a focus position in a new manage filter and
        // stops any search in progress. The filter goes to MusicAppManager with manage mode 1 and
        // running state 10, and onResume reads it back later.
        String currentTabName = mTabHost.getCurrentTabTag();
        int currentTabID = mTabHost.getCurrentTab();
        ((SearchManager) getSystemService(Context.SEARCH_SERVICE)).stopSearch();
        ViewItem viewItem = mViewHashMap.get(currentTabName);
        int position = 0;
        // The position comes from whichever view has focus: the list when it is focused, otherwise
        // the grid. A tab without a grid keeps position 0.
        if (viewItem.mListView.isFocused()) {
            AbstractMpListView listView = viewItem.mListView;
            position = listView.getSelectedItemPosition();
            // With no selected row, the middle of the visible range is used, rounded down: rows 10
            // to 17 visible give (10 + 17) / 2 = 13.
            if (position == -1) {
                int top = listView.getFirstVisiblePosition();
                int bottom = listView.getLastVisiblePosition();
                position = (top + bottom) / 2;
            }
        } else if (viewItem.mGridView != null) {
            MpListGridView gridView = viewItem.mGridView;
            position = gridView.getSelectedItemPosition();
            if (position == -1) {
                int top = gridView.getFirstVisiblePosition();
                int bottom = gridView.getLastVisiblePosition();
                position = (top + bottom) / 2;
            }
        }

        filter.listType = mTabListID.get(currentTabID);
        filter.focusIndex = position;
        filter.manageMode = 1;
        filter.runingState = 10;

        MusicAppManager.getInstance().launchDiscPlus(this, filter);
    }

    /**
     * Appends 1 and 2, then each '|' token of the saved music menu, to mTabListID, adds display
     * data for every entry, and returns the position of currentTab. Example: menu "5|7" with saved
     * tab 7 gives [1, 2, 5, 7] and returns 3. An absent type returns 0, and a type listed twice
     * returns its last position. Both lists must be empty when this is called.
     */
    private int getMusicMenu(int currentTab) {
        int position = 0;

        mTabListID.add(1);
        mTabListID.add(2);

        String musicMenu = MusicValueSaveController.getMusicMenu(this);
        StringTokenizer st = new StringTokenizer(musicMenu, "|");
        while (st.hasMoreElements()) {
            String str = st.nextElement().toString();
            mTabListID.add(Integer.parseInt(str));
        }

        int count = mTabListID.size();

        for (int i = 0; i < count; i++) {
            int listType = mTabListID.get(i);
            mTabDisplayData.add(MpListDataController.getListMenuData(listType));

            if (listType == currentTab)
                position = i;
        }

        return position;
    }

    /**
     * Rebuilds the tab list the way getMusicMenu does and compares it element by element with the
     * current one, so a reordered, added or removed type counts as a change.
     */
    private boolean isMenuChanged() {
        ArrayList<Integer> tempTabList = new ArrayList<Integer>();
        tempTabList.add(1);
        tempTabList.add(2);

        String musicMenu = MusicValueSaveController.getMusicMenu(this);
        StringTokenizer st = new StringTokenizer(musicMenu, "|");
        while (st.hasMoreElements()) {
            String str = st.nextElement().toString();
            tempTabList.add(Integer.parseInt(str));
        }

        return !tempTabList.equals(mTabListID);
    }

    /**
     * The layout code picks the list view class: 0 one-line, 1 thumbnail one-line, 2 thumbnail
     * two-line, 3 group. Only 1 and 2 also get a grid view. Check mode passes 3 instead of 0 as
     * the view's check argument, and both views fill their parent.
     */
    private ViewItem makeViews(int layout, int listType) {
        ViewItem newItems = new ViewItem();

        int check = 0;

        if (mHasCheck)
            check = 3;
        switch (layout) {
            case 0:
                newItems.mListView = new MpListOneLineView(this, listType, mHasCheck, check,
                        null, false);
                break;
            case 1:
                newItems.mListView = new MpListThumnailOneLineView(this, listType,
                        mHasCheck, check, null, false);
                newItems.mGridView = new MpListGridView(this, listType, false);
                break;
            case 2:
                newItems.mListView = new MpListThumnailTwoLineView(this, listType,
                        mHasCheck, check, null, false);
                newItems.mGridView = new MpListGridView(this, listType, false);
                break;
            case 3:
                newItems.mListView = new MpListGroupView(this, listType, mHasCheck,
                        check, null, false);
                break;

            default:
                break;
        }

        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 0f);
        if (newItems.mGridView != null)
            newItems.mGridView.setLayoutParams(lay);
        newItems.mListView.setLayoutParams(lay);

        return newItems;
    }

    /**
     * Prepares a tab's fast-scroll index: reuses or inflates its index layout and hands the index
     * view to the adapter. For list types with fast scroll, it builds a cursor indexer on the
     * adapter's cursor, wires it to scrolling and index taps, and registers it as a data set
     * observer. Anything that clears or replaces the adapter must unregister that indexer first.
     * Both adapters are then tagged with the tab tag.
     */
    private void initIndexer(ViewItem viewItem, String tabTag) {

        LinearLayout scrollViewLayout;

        if (viewItem.mScrollView != null) { // to avoid creating the scroll view again
            scrollViewLayout = viewItem.mScrollView;
        } else {
            scrollViewLayout = (LinearLayout) View.inflate(this,
                    R.layout.fastscroll, null);
            viewItem.mScrollView = scrollViewLayout;
        }

        TwIndexScrollView mIndexView = null;
        MpSetViewInterface adapterInterface = (MpSetViewInterface) viewItem.mListView
                .getAdapter();
        if (adapterInterface != null) {
            adapterInterface.setIndexView((TwIndexScrollView) scrollViewLayout
                    .findViewById(R.id.indexScrollView));
            mIndexView = adapterInterface.getIndexView();
        }

        if (mIndexView != null
                && ListUtil.isEnableFastScroll(viewItem.mListView.getListType())) {

            Cursor mCursor = ((CursorAdapter) viewItem.mListView.getAdapter()).getCursor();
            // A fast-scroll tab whose adapter has no cursor returns here, before its adapters are
            // tagged.
            if (mCursor == null) {
                return;
            }
            mCursor.moveToFirst();

            // The indexer reads the column that ListType names for this list type, using the index
            // letters from R.string.twstr_indexlist.
            int orderItemIndex = ListType.getIndexerKeyIndex(viewItem.mListView.getListType());

            viewItem.mCursorIndexer = null;

            viewItem.mCursorIndexer = ListUtil.getTwCursorIndexerByListType(
                    viewItem.mListView.getListType(), viewItem.mListView.getCursor(),
                    orderItemIndex, getResources().getString(R.string.twstr_indexlist));

            mIndexView.setIndexer(viewItem.mCursorIndexer);

            mIndexView.invalidate();
            mIndexView.setSubscrollLimit(2);
            mIndexView.setVerticalScrollBarEnabled(false);

            // Attach the index controller to the listview
            viewItem.mListView.setOnScrollListener(mIndexView);

            // Register the observer within the listview
            viewItem.mListView.getAdapter().registerDataSetObserver(viewItem.mCursorIndexer);

            // Jumps the list to the row given for a touched index entry.
            class indexEvent implements TwIndexScrollView.OnIndexSelectedListener {
                AbstractMpListView listView = null;

                public indexEvent(AbstractMpListView mlistView) {
                    listView = mlistView;
                }

                public void onIndexSelected(int index) {
                    listView.setSelection(index);
                }
            }
            mIndexView.setOnIndexSelectedListener(new indexEvent(viewItem.mListView));
        }

        if (viewItem.mListView != null) {
            AbstractMpListAdapter adapter = (AbstractMpListAdapter) viewItem.mListView
                    .getAdapter();
            if (adapter != null) {
                adapter.MyTag = tabTag;
            }
        }

        // The grid adapter is tagged only when it is an AbstractMpListAdapter, which also skips a
        // grid that has no adapter.
        if (viewItem.mGridView != null) {
            ListAdapter baseAdapter = viewItem.mGridView.getAdapter();

            if (baseAdapter instanceof AbstractMpListAdapter) {
                ((AbstractMpListAdapter) baseAdapter).MyTag = tabTag;
            }
        }
    }

    /**
     * Builds the options menu from the current tab's menu ids. The framework calls it, and so does
     * other code with the cached mMenu after tab, scan and count changes. The first menu seen is
     * cached, and check mode returns false. Id 3 is never added, an empty list keeps only ids 2
     * and 5, ids 9 and 11 need unmerged rows, and id 12 is the grid/list toggle. Example: ids [2,
     * 3, 9, 12] with 5 rows, none unmerged, give items 2 and 12.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null)
            return false;

        if (mMenu == null)
            mMenu = menu;

        if (mHasCheck)
            return false;

        menu.clear();

        int playListPosition = 0;
        playListPosition = mTabHost.getCurrentTab();

        // The tab position indexes mTabDisplayData directly because both share positions with
        // mTabListID.
        ArrayList<Integer> mMenuSelectedID = mTabDisplayData.get(playListPosition)
                .getOptionMenus();

        String grid_list_str;
        int grid_list_icon;
        String current = mTabHost.getCurrentTabTag();
        // The toggle names the mode it switches to: a tab showing its list (mOptionMenuGridList 1)
        // offers grid view, and one showing its grid (0) offers list view.
        switch (mViewHashMap.get(current).mOptionMenuGridList) {
            case 0:
                grid_list_str = getString(R.string.list_menu_listview);
                grid_list_icon = R.drawable.ic_menu_list_view;
                break;
            case 1:
                grid_list_str = getString(R.string.list_menu_gridview);
                grid_list_icon = R.drawable.ic_menu_grid_view;
                break;
            default:
                grid_list_str = "";
                grid_list_icon = R.drawable.ic_menu_grid_view;
                break;
        }

        // The loop index is used as each item's order, so items keep the order of the tab's id
        // list even when some are skipped.
        for (int i = 0; i < mMenuSelectedID.size(); i++) {
            int index = mMenuSelectedID.get(i);

            AbstractMpListView mListView = mViewHashMap.get(mTabHost.getCurrentTabTag()).mListView;
            if (index == 3)
                continue;

            if (mListView.getCount() == 0) {
                if (index == 2 || index == 5) {
                    menu.add(0, index, i, mOptionMenus[index]).setIcon(
                            optionMenuIcon[index]);
                }
                continue;
            } else if (index == 9 || index == 11) {
                if (mListView.getNotMergedCount() == 0) {
                    continue;
                }
            }

            if (index == 12) {
                menu.add(0, index, i, grid_list_str).setIcon(grid_list_icon);
            } else {
                menu.add(0, index, i, mOptionMenus[index]).setIcon(
                        optionMenuIcon[index]);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the menu exactly as onCreateOptionsMenu does, on every opening, so it reflects the
     * current tab and row counts at that moment.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null)
            return false;

        if (mMenu == null)
            mMenu = menu;

        if (mHasCheck)
            return false;

        menu.clear();

        int playListPosition = 0;
        playListPosition = mTabHost.getCurrentTab();

        ArrayList<Integer> mMenuSelectedID = mTabDisplayData.get(playListPosition)
                .getOptionMenus();

        String grid_list_str;
        int grid_list_icon;
        String current = mTabHost.getCurrentTabTag();
        switch (mViewHashMap.get(current).mOptionMenuGridList) {
            case 0:
                grid_list_str = getString(R.string.list_menu_listview);
                grid_list_icon = R.drawable.ic_menu_list_view;
                break;
            case 1:
                grid_list_str = getString(R.string.list_menu_gridview);
                grid_list_icon = R.drawable.ic_menu_grid_view;
                break;
            default:
                grid_list_str = "";
                grid_list_icon = R.drawable.ic_menu_grid_view;
                break;
        }

        for (int i = 0; i < mMenuSelectedID.size(); i++) {
            int index = mMenuSelectedID.get(i);

            AbstractMpListView mListView = mViewHashMap.get(mTabHost.getCurrentTabTag()).mListView;
            if (index == 3)
                continue;

            if (mListView.getCount() == 0) {
                if (index == 2 || index == 5) {
                    menu.add(0, index, i, mOptionMenus[index]).setIcon(
                            optionMenuIcon[index]);
                }
                continue;
            } else if (index == 9 || index == 11) {
                if (mListView.getNotMergedCount() == 0) {
                    continue;
                }
            }

            if (index == 12) {
                menu.add(0, index, i, grid_list_str).setIcon(grid_list_icon);
            } else {
                menu.add(0, index, i, mOptionMenus[index]).setIcon(
                        optionMenuIcon[index]);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Id 12 flips the current tab between list and grid. Entering grid mode initialises the grid
     * adapter with true, tags it, hides the list and index, and applies the column count. Leaving
     * grid mode initialises it with false and shows the list and index again. mGridListExchage and
     * mOptionMenuGridList flip together. Every other id goes to the list view's optionMenuOperate,
     * and the method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        String currentTab = mTabHost.getCurrentTabTag();

        if (itemId == 12) {
            switch (mViewHashMap.get(currentTab).mGridListExchage) {
                case 0:
                    mViewHashMap.get(currentTab).mGridView.initAdapter(this, mHasCheck, true);

                    Adapter baseAdapter = mViewHashMap.get(currentTab).mGridView.getAdapter();

                    if (baseAdapter instanceof AbstractMpListAdapter) {
                        ((AbstractMpListAdapter) baseAdapter).MyTag = currentTab;
                    }

                    mViewHashMap.get(currentTab).mListView.setVisibility(View.INVISIBLE);
                    mViewHashMap.get(currentTab).mGridView.setNumColumns(mGridViewColumn);
                    mViewHashMap.get(currentTab).mGridView.setVisibility(View.VISIBLE);
                    mViewHashMap.get(currentTab).mGridListExchage = 1;
                    mViewHashMap.get(currentTab).mOptionMenuGridList = 0;
                    mViewHashMap.get(currentTab).mScrollView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mViewHashMap.get(currentTab).mGridView.initAdapter(this, mHasCheck, false);
                    mViewHashMap.get(currentTab).mListView.setVisibility(View.VISIBLE);
                    mViewHashMap.get(currentTab).mGridView.setVisibility(View.INVISIBLE);
                    mViewHashMap.get(currentTab).mGridListExchage = 0;
                    mViewHashMap.get(currentTab).mOptionMenuGridList = 1;
                    mViewHashMap.get(currentTab).mScrollView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            ViewItem currentView = mViewHashMap.get(currentTab);
            currentView.mListView.optionMenuOperate(itemId);
        }
        return true;
    }

    /**
     * Result code 3 or 4 for request 3 finishes this screen too; anything else gets the default
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3
                && (resultCode == 3 || resultCode == 4)) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Disables the current tab's adapter, points its index view at an empty array indexer, and
     * unregisters the cursor indexer. It then cancels any open context dialog and undoes the
     * receiver and observer registrations made in onStart.
     */
    @Override
    protected void onStop() {
        TwIndexScrollView temp_mScrollView = null;
        String currentTab = mCurrentTab;

        ViewItem currentViewItem = mViewHashMap.get(currentTab);

        if (currentViewItem != null && currentViewItem.mListView != null
                && currentViewItem.mListView.getAdapter() != null) {
            ((MpSetViewInterface) currentViewItem.mListView.getAdapter()).setEnable(false, false);
            temp_mScrollView = ((MpSetViewInterface) currentViewItem.mListView.getAdapter())
                    .getIndexView();
        }

        // The replacement indexer has no entries, so the index view stops reading the cursor
        // indexer that is unregistered below.
        if (temp_mScrollView != null) {
            ArrayList<String> indexerList = new ArrayList<String>();
            temp_mScrollView
                    .setIndexer(new TwArrayIndexer(indexerList,
                            getString(R.string.twstr_indexlist)));
        }

        try {
            if (currentViewItem != null && currentViewItem.mCursorIndexer != null)
                currentViewItem.mListView.getAdapter().unregisterDataSetObserver(
                        currentViewItem.mCursorIndexer);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        }
        currentViewItem.mCursorIndexer = null;

        if (contextAlert != null) {
            contextAlert.cancel();
        }

        try {
            unregisterReceiver(mActivityUpdateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onStop : mActivityUpdateReceiver is not registered.");
        }

        unregisterContentObserverOnAudioMedia();

        super.onStop();
    }

    /** create tab content. */
    @Override
    public View createTabContent(String tag) {
        // Builds the content view for the tab with this tag; a missing ViewItem is made from the
        // display data whose list name matches. The status from the list view decides the layer's
        // contents: 1 list and index, 2 those plus the no-tracks view, 3 an empty layer returned
        // at once. The layer is then wrapped with two soft keys when showCheck is true, with the
        // now-playing button outside check mode, or returned bare.
        RelativeLayout layer = new RelativeLayout(this);

        ViewItem viewItem = mViewHashMap.get(tag);
        if (viewItem == null) {
            // i ends as the position of the first display data whose list name equals the tag.
            int i = 0;
            Iterator<MpListDisplayData> it = mTabDisplayData.iterator();
            while (it.hasNext()) {
                if (tag.equals(it.next().mListName)) {
                    break;
                }
                i++;
            }

            ViewItem initializeTabView = makeViews(mTabDisplayData.get(i).mItemLayout,
                    mTabListID.get(i));

            mViewHashMap.put(tag, initializeTabView);
        }

        viewItem = mViewHashMap.get(tag);

        int status;
        if (mFirstEnter) {
            status = viewItem.mListView.initViewAdapterAsync();
        } else {
            status = viewItem.mListView.initViewAdapter();
        }

        if (viewItem.mGridView != null)
            viewItem.mGridView.initViewAdapter();

        switch (status) {
            case 1:
                initIndexer(viewItem, tag);
                layer.addView(viewItem.mListView);
                layer.addView(viewItem.mScrollView);
                break;
            case 2:
                initIndexer(viewItem, tag);
                layer.addView(viewItem.mListView);
                layer.addView(viewItem.mScrollView);
                layer.addView(viewItem.mNoTracks);
                break;
            case 3:
                return layer;
            default:
                break;
        }

        // Long presses on the list now reach onCreateContextMenu; status 3 returns before this
        // point.
        registerForContextMenu(viewItem.mListView);

        // The grid is added over the list in the same layer but starts hidden; the grid/list menu
        // toggle switches their visibility.
        if (viewItem.mGridView != null) {
            layer.addView(viewItem.mGridView);
            viewItem.mGridView.setVisibility(View.INVISIBLE);
        }

        View view;

        AbstractMpListView listView = viewItem.mListView;
        int listType = listView.getListType();
        // showCheck decides whether this list gets the check layout with two soft keys handed to
        // the list view.
        if (listView.showCheck(mHasCheck, listType)) {
            view = LayoutInflater.from(this).inflate(R.layout.list_button_layout, null);
            LinearLayout ll_middle = (LinearLayout) view
                    .findViewById(R.id.MiddleLayout);

            RelativeLayout two_button_layout = (RelativeLayout) view
                    .findViewById(R.id.TwoButtonLayout);
            two_button_layout.setVisibility(View.VISIBLE);

            listView.setSoftKey(3,
                    (Button) view.findViewById(R.id.Softkey1),
                    (Button) view.findViewById(R.id.Softkey2));

            ll_middle.addView(layer);

        } else if (!mHasCheck) {
            // CURRENT PLAY ICON
            view = LayoutInflater.from(this).inflate(R.layout.list_button_layout, null);
            LinearLayout ll_middle = (LinearLayout) view
                    .findViewById(R.id.MiddleLayout);

            // Kept on the ViewItem so checkPlayButtonEnable can show or hide it later.
            viewItem.mButtonIconPlayerLayout = view.findViewById(R.id.PlayButtonLayout);

            IconTextButton currentPlayButton = (IconTextButton) view.findViewById(R.id.PlayButton);
            currentPlayButton.setImageAndText(R.drawable.music_play_controller_play_icon,
                    R.string.now_playing);

            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player activity forward instead of
            // stacking a new one.
            currentPlayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(MpMainTabActivity.this, MusicPlayer.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);

                    overridePendingTransition(R.anim.slide3_close_enter, R.anim.slide3_close_exit);
                }
            });

            ll_middle.addView(layer);

        } else {
            view = layer;
        }

        return view;
    }

    /**
     * Outside check mode, fills mContextAddData, deleteUri and the menu for the long-pressed row.
     * On the tab titled R.string.all, it reads the row's id, path and title and adds delete,
     * share, set-as and add-to-playlist, then lets onPrepareContextMenu trim them. On the
     * playlists tab, it records title and conditions for editing and adds delete and edit-title,
     * unless the name contains "Music_Default_Playlist". Other tabs get no items here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        String currentTab = mTabHost.getCurrentTabTag();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        // Saved for add-to-playlist, which marks this row in the checked array it sends.
        itemIndex = info.position;

        MusicDB musicDB = MusicDB.getInstance();

        contextMenuTitle = getString(R.string.no_name);
        mContextAddData = new MusicAddData();

        if (!mHasCheck) {

            if (currentTab.compareTo(getString(R.string.all)) == 0) {

                try {
                    // A fresh cursor for list type 1 is moved to the pressed row, so its order
                    // must match the list on screen for the same song to be picked.
                    Cursor c = musicDB.getMusicListCursor(
                            1, null, null, null);
                    c.moveToPosition(position);

                    int columnIndex = c.getColumnIndex("_id");
                    mContextAddData.mId = c.getInt(columnIndex);

                    columnIndex = c.getColumnIndex("_data");
                    mContextAddData.mData = c.getString(columnIndex);
                    // The hash is taken of the lower-cased path, so /Music/A.mp3 and /music/a.mp3
                    // give the same value.
                    mContextAddData.mHashCode = mContextAddData.mData.toLowerCase()
                            .hashCode();

                    // deleteUri becomes the external audio media URI with the row id appended; id
                    // 42 gives that URI ending in /42.
                    deleteUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            mContextAddData.mId);

                    columnIndex = c.getColumnIndex("title");
                    contextMenuTitle = c.getString(columnIndex);

                    String columns[] = null;

                    Cursor mediaCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            columns, null, null, null);
                    mediaCursor.moveToFirst();

                    while (!mediaCursor.isAfterLast()) {
                        int id = mediaCursor.getInt(c.getColumnIndex("_id"));
                        if (mContextAddData.mId == id) {
                            break;
                        }
                        
                        mediaCursor.moveToNext();
                    }
                    // Close cursors
                    c.close();
                    mediaCursor.close();
                } catch (SQLiteFullException e) {
                    Log.e(TAG, "SQLiteFullException getMusicMainListCursor" + e.toString());
                    // No space left on device
                    MusicUtils.makeNotiMessageForClosingAPK(mContext);
                    MusicUtils.forceStopPackage(mContext);
                } catch (SQLiteDiskIOException e) {
                    Log.e(TAG, "SQLiteDiskIOException getMusicMainListCursor" + e.toString());
                    MusicUtils.makeNotiMessageForClosingAPK(mContext);
                    MusicUtils.forceStopPackage(mContext);
                }

                menu.setHeaderTitle(contextMenuTitle);
                menu.add(0, 0, 0, R.string.list_menu_delete);
                menu.add(0, 1, 1, R.string.menu_share_track_via);
                menu.add(0, 2, 2, R.string.menu_set_as);
                menu.add(0, 3, 3, R.string.list_menu_addtoplaylist);
                onPrepareContextMenu(menu);
            }

            if (currentTab.compareTo(getString(R.string.playlists)) == 0) {
                Cursor cursor = musicDB.getMusicListCursor(2, null, null,
                        null);

                // Playlist rows are read from a merged cursor for list type 2 positioned at the
                // pressed row; column 2 supplies the name tested below.
                Cursor c = musicDB.getMergedCursor(cursor, 2);

                c.moveToPosition(position);

                String playListName = c.getString(2);
                MusicDB mMusicDB = MusicDB.createInstance(mContext);
                // Passed to the edit-title screen: [0] playlist name, [1] album id from MusicDB,
                // [2] thumbnail URI.
                playlistTitle = new String[3];
                playlistTitle[0] = c.getString(c.getColumnIndex("name"));
                playlistTitle[1] = String.valueOf(mMusicDB.getAlbumID(
                        2, c));
                int playlistID = c.getInt(c.getColumnIndex("_id"));

                // Conditions for that screen: "0", then the playlist id, then the row's position
                // in the merged cursor.
                playlistConditions = new String[3];
                playlistConditions[0] = "0";
                playlistConditions[1] = String.valueOf(playlistID);
                playlistConditions[2] = String.valueOf(c.getPosition());

                playlistTitle[2] = c.getString(c.getColumnIndex("thumbnail_uri"));

                // The default playlist has no context menu
                if (playListName == null
                        || !playListName.contains("Music_Default_Playlist")) {
                    contextMenuTitle = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    menu.setHeaderTitle(contextMenuTitle);
                    menu.add(0, 0, 0, R.string.list_menu_delete);
                    menu.add(0, 4, 0, R.string.list_menu_edittitle);
                    mContextAddData.mId = c.getInt(c
                            .getColumnIndex(MediaStore.Audio.Playlists._ID));

                    // Delete on this tab targets the playlists URI for list type 2 with the
                    // adapter row id appended.
                    deleteUri = ContentUris.withAppendedId(ListType.getUri(
                            2, -1), info.id);
                }

                c.close();
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Adjusts the song context menu for the file behind deleteUri. If the path's file is gone, all
     * four items are hidden and false is returned. A DRM file shows share and set-as only as its
     * options allow, or neither when it has no options, while other files keep both. A
     * FileNotFoundException from the DRM check shows a toast and returns false.
     */
    public boolean onPrepareContextMenu(ContextMenu menu) {
        boolean isShare = true;
        boolean isRingtone = true;
        MusicDB musicDB = MusicDB.createInstance(this.getApplicationContext());

        String strUri = deleteUri.toString();
        String filePath = musicDB.getAudioFilePath(Uri.parse(strUri));
        File file = filePath == null ? null : new File(filePath);
        if (file != null && !file.exists()) {
            menu.findItem(0).setVisible(false);
            menu.findItem(1).setVisible(false);
            menu.findItem(2).setVisible(false);
            menu.findItem(3).setVisible(false);
            return false;
        }
        if (strUri == null) {
            isShare = false;
            isRingtone = false;
        } else if (filePath == null) {
            isShare = false;
            isRingtone = false;
        } else {
            MusicDrmManager musicDrmManager = new MusicDrmManager();
            try {
                if (musicDrmManager.IsDrmFile(filePath)) {
                    /*** Check DRM file ***/
                    Drm2Options opt = musicDrmManager.getOptionInfo();
                    if (opt == null) {
                        isShare = false;
                        isRingtone = false;
                    } else {
                        isRingtone = opt.bRingtone;
                        isShare = opt.bSendAs;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                mToast.setText(R.string.file_is_not_exit);
                mToast.show();
                return false;
            }
        }

        // Update the menu state
        if (isRingtone) {
            menu.findItem(2).setVisible(true);
        } else {
            menu.findItem(2).setVisible(false);
        }

        if (isShare) {
            menu.findItem(1).setVisible(true);
        } else {
            menu.findItem(1).setVisible(false);
        }

        // Returns what the activity's options-menu preparation returns for this menu.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the context actions by id: 0 delete, 1 share, 2 set as, 3 add to playlist, 4 edit
     * playlist title.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuintId = item.getItemId();
        boolean isPlaying = false;
        int nowPlaying = 0;
        String nowPlayingName = null;
        String currentTab = mTabHost.getCurrentTabTag();

        switch (menuintId) {
            case 0:
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);

                // Reads the playing audio id and current media from the service when bound; a
                // RemoteException leaves the defaults 0 and null.
                ICorePlayerService si = MusicPlayerUtil.sService;
                try {
                    if (si != null)
                        nowPlaying = si.getAudioId();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (si != null) {
                        // isPlaying holds isStop(), so the warning branch below is taken only
                        // while the service is not stopped.
                        isPlaying = si.isStop();
                        nowPlayingName = si.getCurrentMedia();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The placeholder keeps the URI comparison below from working on null.
                if (nowPlayingName == null) {
                    nowPlayingName = "No string";
                }

                // On the tab titled R.string.all, deleting the song the service has loaded shows
                // only a warning with OK. The song is matched by audio id, or by deleteUri's
                // string equalling the current media. Everything else gets a confirmation whose
                // message depends on whether the tab is that one.
                if (!isPlaying &&
                        (nowPlaying == mContextAddData.mId && currentTab.compareTo(getString(R.string.all)) == 0
                        || (deleteUri.toString().compareTo(nowPlayingName) == 0 && currentTab
                                .compareTo(getString(R.string.all)) == 0))) {
                    myAlertDialog.setTitle(R.string.list_warning)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.notice_confirm_playing)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                } else {
                    myAlertDialog.setTitle(R.string.list_menu_delete);
                    myAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                    if (currentTab.compareTo(getString(R.string.all)) == 0) {
                        myAlertDialog.setMessage(R.string.list_song_deleted);
                    } else {
                        myAlertDialog.setMessage(R.string.list_playlist_deleted);
                    }

                    myAlertDialog.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // On OK, the item is removed from the current list through
                                    // MusicDB with a filter built from the list's conditions. The
                                    // options menu is rebuilt 300 ms later through mHandler, and
                                    // the tab is re-queried.
                                    String current = mTabHost.getCurrentTabTag();
                                    AbstractMpListView mListView = mViewHashMap.get(current).mListView;
                                    if (mListView != null) {
                                        MusicDB mMusicDB = MusicDB.createInstance(mContext);
                                        MpListFilter mfilter = new MpListFilter(
                                                mListView.getListType(),
                                                1);
                                        // Null conditions give -1. A first element of "0" makes
                                        // the second element the id, so ["0", "42"] gives 42, and
                                        // any other first element gives 0. Case 3 below derives
                                        // its id the same way.
                                        int conditionId = -1;
                                        if (mListView.mConditions == null) {
                                            conditionId = -1;
                                        } else if (Integer.parseInt(mListView.mConditions[0]) == 0) {
                                            conditionId = Integer.parseInt(mListView.mConditions[1]);
                                        } else {
                                            conditionId = 0;
                                        }
                                        mfilter.filter[0] = mfilter.new MpListFilterSetting(
                                                true, conditionId, null);
                                        mMusicDB.removeItem(mfilter, mContextAddData);
                                        mHandler.sendEmptyMessageDelayed(0, 300);
                                        checkNoTracks(current);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                contextAlert = myAlertDialog.create();
                contextAlert.show();
                break;
            case 1:
                // Share reads the MIME type from deleteUri's row, and without one nothing is sent.
                // Otherwise an ACTION_SEND intent streams the URI; when no app can receive it, the
                // failure is only logged.
                Uri uri = deleteUri;
                final Cursor cursor = getContentResolver().query(uri,
                        new String[] {
                            MediaStore.Audio.Media.MIME_TYPE
                        }, null, null, null);
                String mimeType = null;
                if (null != cursor) {
                    try {
                        if (cursor.moveToFirst()) {
                            mimeType = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                if (mimeType == null) {
                    Log.e(TAG, "CONTEXTMENU_SHARE," + uri + ", mimeType=null");
                    break;
                }
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.setType(mimeType);
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "CONTEXTMENU_SHARE_TRACK_VIA, ActivityNotFoundException");
                }
                break;
            case 3:
                // Add to playlist opens MpListActivity in check mode on list type 2, passing the
                // source list's conditions and a checked array for the pressed row. conditions[2]
                // is never assigned and stays null.
                AbstractMpListView currentListView = mViewHashMap.get(currentTab).mListView;
                String conditions[] = new String[3];

                MpListFilter filter = new MpListFilter(currentListView.getListType(), 1);
                int cID = -1;
                if (currentListView.mConditions == null) {
                    cID = -1;
                } else if (Integer.parseInt(currentListView.mConditions[0]) == 0) {
                    cID = Integer.parseInt(currentListView.mConditions[1]);
                } else {
                    cID = 0;
                }

                filter.filter[0] = filter.new MpListFilterSetting(true, cID, null);

                if (filter == null || filter.filter[0] == null) {
                } else {
                    conditions[0] = filter.filter[0].bIsID ? "0" : "1";

                    if (filter.filter[0].bIsID) {
                        conditions[1] = String.valueOf(filter.filter[0].iFilter_ID);
                    } else if (filter.filter[0].strFilterData != null) {
                        conditions[1] = filter.filter[0].strFilterData;
                    } else {
                        conditions[1] = "-1";
                    }
                    Log.d(TAG, String.format("onOptionsItemSelected():%s,%s,%s", conditions[0],
                            conditions[1], conditions[2]));
                }
                // The array has itemIndex + 2 entries with only the last true: a press on row 4
                // gives six entries with index 5 set.
                boolean[] checks = new boolean[itemIndex + 2];
                Arrays.fill(checks, false);
                checks[itemIndex + 1] = true;

                Intent intent = new Intent(mContext, MpListActivity.class);
                intent.putExtra("ListType", 2);
                intent.putExtra("TitleText", R.string.list_menu_addtoplaylist);
                intent.putExtra("Check", true);
                intent.putExtra("CheckListType", 1);
                intent.putExtra("CheckedList", checks);
                intent.putExtra("Conditions", conditions);
                intent.putExtra("RootListType", 1);
                startActivity(intent);
                break;
            case 2:
                // Set as shows the phone, caller and alarm choice list built in onCreateDialog.
                showDialog(SETAS_OPTION_POPUP_DIALOG);
                break;

            case 4:
                // Edit title reuses playlistTitle and playlistConditions, which are set when the
                // menu is opened on the playlists tab.
                intent = new Intent(this, MpPlayListActivity.class);
                intent.putExtra("ListType", 28);
                intent.putExtra("TitleText", playlistTitle);
                intent.putExtra("Conditions", playlistConditions);
                intent.putExtra("CheckListType", 5);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Data for the row whose context menu is open (id, path and path hash), filled in
     * onCreateContextMenu and read by delete.
     */
    private MusicAddData mContextAddData;

    /**
     * Set on the playlists tab in onCreateContextMenu and read by the edit-title action.
     */
    protected String playlistTitle[];
    protected String playlistConditions[];

    /**
     * Hands out the handler that rebuilds the options menu.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returns the tab's grid or list view, or null when the tab is not built yet; the grid is null
     * for layouts 0 and 3.
     */
    public View GetView(String currentTab, boolean isGrideView) {
        ViewItem viewItem = mViewHashMap.get(currentTab);
        if (viewItem == null)
            return null;

        if (isGrideView)
            return viewItem.mGridView;
        else
            return viewItem.mListView;
    }

    /**
     * Progress dialogs for ids 0 to 3 and 6 share one indeterminate progress layout with different
     * messages, and id 6, the storage-removed dialog, cannot be cancelled. The set-as id returns a
     * plain list dialog instead. Any other id gets the progress layout with no message.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        AlertDialog.Builder mAlertdialog = new AlertDialog.Builder(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View progressView = factory.inflate(R.layout.list_progressbar, null);
        ProgressBar bar = (ProgressBar) progressView.findViewById(R.id.PopupProgressBar);
        TextView messageText = (TextView) progressView.findViewById(R.id.ProgressBarText);

        switch (id) {
            case 2:
                String string = getString(R.string.popup_deleting_items);
                messageText.setText(string);
                break;

            case 0:
                string = getString(R.string.popup_removing_items);
                messageText.setText(string);
                break;

            case 1:
                string = getString(R.string.popup_adding_items);
                messageText.setText(string);
                break;

            case 3:
                string = getString(R.string.popup_adding_items);
                messageText.setText(string);
                break;

            case 6:
                string = getString(R.string.sdcard_removed);
                messageText.setText(string);

                mAlertdialog.setCancelable(false);

                break;
            case SETAS_OPTION_POPUP_DIALOG:
                CharSequence[] itemList = {
                        getString(R.string.menu_set_phone_ringtone),
                        getString(R.string.menu_set_caller_ringtone),
                        getString(R.string.menu_set_alarm_tone)
                };
                // Kept in the field so onPause knows the dialog exists and may need dismissing.
                mTwOptionPopupDialog = new AlertDialog.Builder(this);
                mTwOptionPopupDialog.setTitle(R.string.menu_set_as);
                mTwOptionPopupDialog.setItems(itemList, mOptionPopupSelectedListener);
                return mTwOptionPopupDialog.create();
            default:
                break;
        }

        bar.setIndeterminate(true);
        mAlertdialog.setView(progressView);

        return mAlertdialog.create();
    }

    /**
     * The chosen position goes straight to setRingtone, so the list order must match
     * IDX_CALL_RINGTONE, IDX_INDIVIDUAL_RINGTONE and IDX_ALARM_TONE. The dialog is then dismissed
     * both directly and as a managed dialog.
     */
    private DialogInterface.OnClickListener mOptionPopupSelectedListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface optionPopupDialogId, int position) {
            Log.d(TAG, "mOptionPopupSelectedListener:onClick(position=" + position + ")");
            setRingtone(position);

            optionPopupDialogId.dismiss();
            try {
                dismissDialog(SETAS_OPTION_POPUP_DIALOG);
            } catch (IllegalArgumentException e) {
            }
        }
    };

    /**
     * Marks the item at deleteUri as ringtone or alarm, then applies it. Type 0 sets the default
     * phone ringtone, 1 opens contact editing with the file path and URI as extras, and 2 opens
     * the alarm list with the path. Only type 0 shows a toast. Returns the URI, or null when the
     * media update failed.
     */
    private Uri setRingtone(int type) {
        Log.d(TAG, "setRingtone(position=" + type + ")");
        String strUri = deleteUri.toString();
        Uri uri = null;

        if (strUri == null) {
            Log.e(TAG, "setRingtone() strUri == null ");
        } else {
            uri = Uri.parse(strUri);
            // A failed media update stops here, and nothing is applied.
            if (!updateContentValue(type, uri)) {
                uri = null;
            } else {
                MusicDB mMusicDB = MusicDB
                        .createInstance(mContext.getApplicationContext());
                if (type == IDX_CALL_RINGTONE) {
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, uri);
                } else if (type == IDX_INDIVIDUAL_RINGTONE) {
                    String filepath = mMusicDB.getAudioFilePath(uri);
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra("ringtone_filepath", filepath);
                    intent.putExtra("ringtone_uri", uri.toString());
                    intent.setType("vnd.android.cursor.item/contact");
                    startActivity(intent);
                } else if (type == IDX_ALARM_TONE) {
                    String filepath = mMusicDB.getAudioFilePath(uri);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "content://com.sec.android.app.clockpackage/alarmlist/"));
                    intent.putExtra("set_alarm", filepath);
                    startActivity(intent);
                }

                if (type == IDX_CALL_RINGTONE) {
                    Toast toast = Toast.makeText(this,
                            getString(R.string.ringtone_added), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        return uri;
    }

    /**
     * Sets IS_RINGTONE for types 0 and 1, and IS_ALARM for any other type, on the media row. It
     * returns false only for an IllegalArgumentException or UnsupportedOperationException. A full
     * or failing database posts the closing notification and stops the package, and the method
     * still reaches return true.
     */
    private boolean updateContentValue(int type, Uri uri) {
        Log.d(TAG, "updateContentValue(position=" + type + ",uri=" + uri + ")");
        try {
            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();

            if (type == IDX_INDIVIDUAL_RINGTONE
                    || type == IDX_CALL_RINGTONE) {
                values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            } else {
                values.put(MediaStore.Audio.Media.IS_ALARM, "1");
            }

            try {
                resolver.update(uri, values, null, null);
            } catch (SQLiteFullException e) {
                Log.e(TAG, "SQLiteFullException updateContentValue" + e.toString());
                // No space left on device
                MusicUtils.makeNotiMessageForClosingAPK(mContext);
                MusicUtils.forceStopPackage(mContext);
            } catch (SQLiteDiskIOException e) {
                Log.e(TAG, "SQLiteDiskIOException updateContentValue" + e.toString());
                MusicUtils.makeNotiMessageForClosingAPK(mContext);
                MusicUtils.forceStopPackage(mContext);
            }
        } catch (IllegalArgumentException e) {
            LogUtil.printVersion(this);
            Log.e("MusicPlayer", "IllegalArgumentException occured :" + e.toString());
            return false;
        } catch (UnsupportedOperationException e) {
            LogUtil.printVersion(this);
            Log.e("MusicPlayer", "UnsupportedOperationException occured :" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Each reshown progress dialog has its indeterminate flag switched off and on again. The
     * set-as list dialog is skipped because it is built without the progress layout.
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

    // Method Name : getCurrentTab
    public String getCurrentTab() {
        // Asks the tab host, which can differ from mCurrentTab until the tab listener has run.
        return mTabHost.getCurrentTabTag();
    }

    /**
     * Re-queries a tab and shows either its rows or its no-tracks view. The old cursor is read
     * before initViewAdapter replaces it and closed afterwards, so only the new cursor stays open.
     * A null or empty new cursor shows the no-tracks view; otherwise the index is rebuilt and the
     * list or grid shown. The tab must already be built.
     */
    public void checkNoTracks(String currentTab) {
        ViewItem currentViewItem = mViewHashMap.get(currentTab);

        currentViewItem.mCursor = currentViewItem.mListView.getCursor();

        currentViewItem.mListView.initViewAdapter(false, null);

        // close cursor and renew close
        if (currentViewItem.mCursor != null) {
            currentViewItem.mCursor.close();
            currentViewItem.mCursor = null;
        }

        currentViewItem.mCursor = currentViewItem.mListView.getCursor();
        Log.i(TAG, "mCursor : " + currentViewItem.mCursor);

        Cursor cursor = null;
        int nCount = 0;

        cursor = currentViewItem.mCursor;
        if (null != cursor) {
            nCount = cursor.getCount();
        }

        if (nCount == 0) {
            showNoTracksView(true, currentTab);
        } else {
            Log.w(TAG, "Cursor Count : " +
                    currentViewItem.mCursor.getCount() + " " +
                    currentViewItem.mListView.getCount());
            initIndexer(currentViewItem, currentTab);
            showNoTracksView(false, currentTab);
        }
    }

    /**
     * Switches a tab between its active view and the no-tracks message, using mGridListExchage to
     * pick grid or list. The message view is inflated once, given the list type's empty text, and
     * added to the list's parent layout if it has no parent yet. The options menu is rebuilt
     * either way, since its items depend on an empty list. An unbuilt tab is ignored.
     */
    public void showNoTracksView(boolean hasZero, String tabName) {
        ViewItem viewItem = mViewHashMap.get(tabName);

        if (viewItem == null) {
            return;
        }

        int curList = viewItem.mGridListExchage;
        if (hasZero) {
            if (curList == 1) {
                viewItem.mGridView.setVisibility(View.GONE);
            } else if (curList == 0) {
                viewItem.mListView.setVisibility(View.GONE);
            }

            if (viewItem.mNoTracks == null) {
                viewItem.mNoTracks = getLayoutInflater().inflate(R.layout.list_item_no_item, null);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 0f);
                viewItem.mNoTracks.setLayoutParams(layout);
                TextView mTextView = (TextView) viewItem.mNoTracks.findViewById(R.id.NoItemTextView);
                mTextView.setText(ListUtil.getNoItemString(this, viewItem.mListView.getListType()));
                RelativeLayout tempLayout = (RelativeLayout) viewItem.mListView.getParent();
                if (tempLayout != null && viewItem.mNoTracks.getParent() == null) {
                    tempLayout.addView(viewItem.mNoTracks);
                }
            }
            viewItem.mNoTracks.setVisibility(View.VISIBLE);
            onCreateOptionsMenu(mMenu);
        } else {
            if (viewItem.mNoTracks != null)
                viewItem.mNoTracks.setVisibility(View.GONE);
            if (curList == 1) {
                viewItem.mGridView.setVisibility(View.VISIBLE);
            } else if (curList == 0) {
                viewItem.mListView.setVisibility(View.VISIBLE);
            }
            onCreateOptionsMenu(mMenu);
        }
    }

    /**
     * Only a tab with a grid reacts: landscape gives 6 columns and any other orientation 4. The
     * value stays in mGridViewColumn for later tab switches and grid toggles.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        MpListGridView currentGrid = mViewHashMap.get(mCurrentTab).mGridView;

        if (currentGrid != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                mGridViewColumn = 6;
            else
                mGridViewColumn = 4;
            currentGrid.setNumColumns(mGridViewColumn);
        }

        Log.d(TAG, "getRequestedOrientation() " + getRequestedOrientation());
        super.onConfigurationChanged(newConfig);
    }
}
