/*
 * Searches the device's music library as the user types and shows either matching tracks or the
 * saved search history. Each text change reaches startGetRelatedWordsThread, which starts an
 * asynchronous query through TrackQueryHandler with a LIKE filter built by getWhereStr.
 * onQueryComplete posts the resulting cursor to mHander, which swaps it into mTrackCursor and
 * notifies SearchRelatedListviewAdapter; the adapter reads its rows straight from that shared
 * cursor. History words are loaded on pool threads and handed to the same handler through
 * refreshUI, so view updates stay on the UI thread. A per-row "more" icon opens a dialog whose
 * ringtone, collect, share and delete actions find their track by the row position stored in a
 * view tag.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;
import amigo.widget.AmigoListView;
import amigo.widget.AmigoTextView;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.alphabetindexer.MusicSectionIndexer;
import com.android.music.diy.BellDiyEditActivity;
import com.android.music.diy.SettingUtils;
import com.android.music.identifysong.IdentifyRecommendActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SearchUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.view.InputMethodLayout;
import com.obtatec.music.search.SearchTextViewAdapter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.vip.SongQualityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item listener for the history list and as the click listener for the "go to online
 * search" link; other views get their own anonymous listeners.
 */
public class SearchLocalActivity extends MusicBaseActivity implements OnItemClickListener,
        OnClickListener {

    private static final String TAG = "SearchLocalActivity";
    private LinearLayout mNoSearchData;
    private SearchRelatedListviewAdapter mSearchRelatedListviewAdapter;
    private AmigoListView mRelatedListView;

    private QueryTextView mQueryText;
    /**
     * Set from the "shouldclearquerytextview" extra in onNewIntent and read in onResume; it keeps
     * its value until another intent replaces it.
     */
    private boolean mShouldClearQuerytextview = false;
    /**
     * Current result set, read directly by the adapter, the item click and the row actions; null
     * means no results, and the adapter then reports 0 rows.
     */
    public Cursor mTrackCursor = null;
    /**
     * Set by the row actions before they hide the keyboard or open another screen, so the next
     * onResume does not pop the keyboard back up; onResume clears it again.
     */
    private boolean isGoToActivity = false;
    /**
     * Set first in onDestroy; onQueryComplete checks it so a query that finishes after the
     * activity is gone closes its cursor instead of posting it.
     */
    private boolean mDestroyed = false;
    /**
     * Rebuilt on every click of a row's "more" icon; each action dismisses it if it is still
     * showing.
     */
    protected AmigoAlertDialog mMoreOperDialog;
    private TrackQueryHandler mTrackQueryHandler;

    private AmigoTextView mGotoOnlineSearch;

    private LinearLayout mSearchLocalHistory;
    private TextView mSearchLocalHistoryClear;
    private ListView mSearchLocalHistoryListView;
    private SearchTextViewAdapter mSearchLocalHistoryAdapter;

    private ImageButton mSearchClear;
    private InputMethodLayout mInputMethodLayout;
    private LayoutInflater mInflater;
    /**
     * Message codes for mHander; 10, 11 and 12 stay clear of MSG_SEARCH_END (0) and MSG_NO_DATA
     * (1), which share the same switch.
     */
    private static final int WHAT_FEFRESH_HISTORY = 10;
    private static final int WHAT_FEFRESH_HOTSONG = 11;
    private static final int WHAT_FEFRESH_HOTSONGER = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must precede setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_local_activity_layout);
        mInputMethodLayout = (InputMethodLayout) findViewById(R.id.alllayout);
        mNoSearchData = (LinearLayout) findViewById(R.id.no_searchdata);
        mGotoOnlineSearch = (AmigoTextView) findViewById(R.id.goto_online_search);
        mGotoOnlineSearch.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        mQueryText = (QueryTextView) findViewById(R.id.search_text);
        mSearchClear = (ImageButton) findViewById(R.id.search_clear);
        mQueryText.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
        // On a white background the chameleon colour mode keeps the dark-theme shape, while
        // otherwise a lighter shape is used with a hint colour of 0x50 alpha over black (80/255,
        // about 31% opaque).
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                mQueryText.setBackgroundResource(R.drawable.search_main_layout_shape);
            } else {
                mQueryText.setBackgroundResource(R.drawable.search_main_layout_shape1);
                mQueryText.setHintTextColor(0x50000000);
            }
        }else {
            mQueryText.setBackgroundResource(R.drawable.search_main_layout_shape);
        }
        // setText("") fires the text watcher, whose empty-text branch closes the cursor and hides
        // the clear button; the keyboard is toggled with HIDE_IMPLICIT_ONLY as the hide flag, and
        // the history is posted to mHander.
        mSearchClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.setText("");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    refreshUI(WHAT_FEFRESH_HISTORY, SearchLocalHistory.getInstance()
                            .getHistoryWords(), null);
                }
            }
        });

        // initSearchRelatedLayout creates mRelatedListView and the result adapter that later
        // callbacks use, and it attaches the text watcher; the history views are created before
        // startShowViews posts anything that shows them.
        initSearchRelatedLayout();
        initBackBtn();

        initSearchLocalHistoryLayout();
        mQueryText.setHint(getResources().getString(R.string.search_native_music));
        // Created before any text change can reach startGetLocalSongs; setHint below does not fire
        // the text watcher.
        mTrackQueryHandler = new TrackQueryHandler(getContentResolver());
        mTrackQueryHandler.initHandler();
        // Fills the history zone off the UI thread; the result arrives later through mHander.
        startShowViews();

        final View play = findViewById(R.id.nowplaying);
        // The now-playing bar is shown only while the keyboard is hidden; any other state value
        // leaves it as it is.
        mInputMethodLayout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                    switch (state) {
                        case InputMethodLayout.KEYBOARD_STATE_HIDE:
                            play.setVisibility(View.VISIBLE);
                            break;
                        case InputMethodLayout.KEYBOARD_STATE_SHOW:
                            play.setVisibility(View.GONE);
                            break;
                    }
            }
        });
    }

    /**
     * Finds the history zone, its clear button and its list, then sets up the list's adapter and
     * listeners.
     */
    private void initSearchLocalHistoryLayout() {
        mSearchLocalHistory = (LinearLayout) findViewById(R.id.search_his_zone);
        mSearchLocalHistoryClear = (TextView) findViewById(R.id.clear_history);
        mSearchLocalHistoryListView = (ListView) findViewById(R.id.listview_history);

        initHistoryView();
    }

    private void initHistoryView() {
        // Starts with an empty list; rows arrive only through WHAT_FEFRESH_HISTORY in mHander.
        // dealwithView styles each row and binds its delete icon to that row's text and position.
        mSearchLocalHistoryAdapter = new SearchTextViewAdapter(this,
                R.layout.search_history_item, R.id.search_history_item_tv,
                new ArrayList<String>()) {
            @Override
            protected void dealwithView(View view, final int position, final String text) {
                AmigoTextView tv = (AmigoTextView) view.findViewById(R.id.search_history_item_tv);
                tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud
                        (SearchLocalActivity.this.getResources().getColor(R.color.second_textview_color_skin_white)));
                view.findViewById(R.id.search_history_item_seprator)
                        .setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
                view.findViewById(R.id.search_history_item_iv).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the word from the store and from the adapter at once,
                                // then re-reads the store and posts it, so the zone hides once the
                                // last word is gone.
                                SearchLocalHistory.getInstance().deleteHistoryWord(text);
                                mSearchLocalHistoryAdapter.deleteDatas(position);
                                refreshUI(WHAT_FEFRESH_HISTORY, SearchLocalHistory.
                                        getInstance().getHistoryWords(), null);
                            }
                        });
            }
        };
        mSearchLocalHistoryAdapter.setMaxCount(10);
        mSearchLocalHistoryListView.setAdapter(mSearchLocalHistoryAdapter);
        // Clicks reach the activity's onItemClick, which checks the parent to tell this list
        // apart.
        mSearchLocalHistoryListView.setOnItemClickListener(this);

        mSearchLocalHistoryClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs on a background task; refreshUI posts to mHander, so the list and
                // zone visibility are updated back on the UI thread.
                ThreadPoolManager.getInstance().executeBackgroundTask(new Task() {

                    @Override
                    public Object executeTask() {
                        SearchLocalHistory.getInstance().clearHistory();
                        refreshUI(WHAT_FEFRESH_HISTORY, SearchLocalHistory.
                                getInstance().getHistoryWords(), null);
                        return null;
                    }
                });
            }
        });
    }


    // Hands the data over to mHander so the views are updated on the UI thread
    private void refreshUI(int what, List<String> list, List<String> other) {
        // Returns quietly while the handler field is unset; otherwise the message always carries
        // the list, possibly null, as msg.obj.
        if (mHander == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = list;

        // The extra list is stored under the key "other" and must be an ArrayList, or the cast
        // throws ClassCastException; every call here passes null.
        if (other != null) {
            Bundle data = new Bundle();
            data.putStringArrayList("other", (ArrayList<String>) other);
            msg.setData(data);
        }
        mHander.sendMessage(msg);
    }

    /**
     * Built with the default constructor during field initialization, so it is bound to the looper
     * of the thread creating the activity, and all view changes below run there.
     */
    Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The word saved to history is the query box text at delivery time. The old cursor
                // is closed before the new one is taken, so at most one result cursor stays open.
                case MSG_SEARCH_END:
                    SearchLocalHistory.getInstance().addHistoryWord(mQueryText.getText().toString().trim());
                    closeCursor();
                    mTrackCursor = (Cursor) msg.obj;
                    mNoSearchData.setVisibility(View.GONE);
                    mRelatedListView.setVisibility(View.VISIBLE);
                    mSearchRelatedListviewAdapter.notifyDataSetChanged();
                    break;
                // msg.obj may be an empty cursor or null; either way getCount returns 0 after the
                // notify. An empty cursor is kept so closeCursor can close it later.
                case MSG_NO_DATA:
                    mNoSearchData.setVisibility(View.VISIBLE);
                    closeCursor();
                    mTrackCursor = (Cursor) msg.obj;
                    mSearchRelatedListviewAdapter.notifyDataSetChanged();
                    mRelatedListView.setVisibility(View.INVISIBLE);
                    break;
                case WHAT_FEFRESH_HISTORY:
                    List<String> list = (List<String>) msg.obj;
                    // The list height is recomputed after the new data is set, so it matches the
                    // new row count; a null or empty list hides the whole zone.
                    mSearchLocalHistoryAdapter.setDatas(list);
                    MusicUtils.setListViewHeight(mSearchLocalHistoryListView);

                    if (list == null || list.isEmpty()) {
                        mSearchLocalHistory.setVisibility(View.GONE);
                    } else {
                        mSearchLocalHistory.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Result codes sent by TrackQueryHandler; they must not clash with the WHAT_FEFRESH_* codes
     * handled in the same switch.
     */
    private static final int MSG_SEARCH_END = 0;
    private static final int MSG_NO_DATA = 1;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // setText("") fires the text watcher, so the results clear and the history is shown again.
        if (mShouldClearQuerytextview) {
            mQueryText.setText("");
        }

        // Reopens the keyboard only when results are visible and the user is not coming back from
        // a row action; the flag is then reset for the next resume.
        if (mRelatedListView.getVisibility() == View.VISIBLE && !isGoToActivity) {
            queryTextShowInputMethod(true);
        }
        isGoToActivity = false;
    }

    /**
     * Reads the history on a pool thread and hands it to mHander through refreshUI.
     */
    private void startShowViews() {
        ThreadPoolManager.getInstance().executeForegroundTask(new Task() {
            @Override
            public Object executeTask() {
                List<String> historyList = SearchLocalHistory.getInstance().getHistoryWords();
                refreshUI(WHAT_FEFRESH_HISTORY, historyList, null);
                return null;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the cursor is closed, so any query finishing from now on closes
        // its own cursor in onQueryComplete.
        mDestroyed = true;
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult resultCode=" + resultCode);
        // Re-runs the search for the current text whatever the request or result code, so after
        // DeleteItems (request 10) the list matches the store again.
        startGetRelatedWordsThread();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Read before super.onNewIntent; an intent without the extra resets the flag to false.
        // Android calls onResume after onNewIntent, where the flag is applied.
        mShouldClearQuerytextview = intent.getBooleanExtra("shouldclearquerytextview", false);
        super.onNewIntent(intent);
    }

    /**
     * Wires the query box to the text watcher and keyboard, and the result list to its adapter and
     * item listener; the white theme gets a lighter clear icon.
     */
    private void initSearchRelatedLayout() {
        mQueryText.addTextChangedListener(mTextWatcher);
        mQueryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryTextShowInputMethod(true);
            }
        });
        mRelatedListView = (AmigoListView) findViewById(R.id.relatedlistView);
        mSearchRelatedListviewAdapter = new SearchRelatedListviewAdapter(this);
        mRelatedListView.setAdapter(mSearchRelatedListviewAdapter);
        mRelatedListView.setOnItemClickListener(mItemClickListener);
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mSearchClear.setImageResource(R.drawable.clear_light_pre);
        }
    }

    /**
     * Acts only when the cursor has rows: it hides the keyboard, converts every row into a
     * TrackInfoItem and plays the whole list from the clicked position, then redraws so the
     * playing-row highlight moves.
     */
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mTrackCursor != null && mTrackCursor.getCount() != 0) {
                InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imputMethodManager
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                MusicUtils.playAll(cursorTransFormTrackInfoItemList(mTrackCursor), position, false);
                if (mSearchRelatedListviewAdapter != null) {
                    mSearchRelatedListviewAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    /**
     * Only afterTextChanged acts, and it fires for every edit, including programmatic setText
     * calls, each of which starts a new query.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            return;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {
            startGetRelatedWordsThread();
        }
    };

    /**
     * Walks the cursor from its first row to the last, leaving the cursor position changed;
     * getView moves it again before each read. An empty cursor gives an empty list. Every column
     * is fetched with getColumnIndexOrThrow, and each one named here appears in mCursorCols.
     */
    private List<TrackInfoItem> cursorTransFormTrackInfoItemList(Cursor cursor) {
        List<TrackInfoItem> trackList = new ArrayList<TrackInfoItem>();
        if (cursor.moveToFirst()) {
            do {
                TrackInfoItem item = new TrackInfoItem();
                // Every item gets source type "5" and is marked as already downloaded.
                item.setSongSourceType(String
                        .valueOf(5));
                item.setSongId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                item.setAlbumTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                item.setSDKSongId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("song_id")));
                item.setArtistIdStr(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)));
                item.setAlbumIdStr(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                item.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                item.setArtist(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                item.setDurationStr(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                item.setSongMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                item.setFileLink(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                String bitrate_list_string = cursor.getString(cursor
                        .getColumnIndexOrThrow("bitrate_list_string"));
                // The bitrate column is stored as a single string and converted to a list by
                // SongQualityUtil.
                item.setBitRates(SongQualityUtil.transeBitrateStringToList(bitrate_list_string));
                item.setHasBeeanDownloaded(true);
                trackList.add(item);
            } while (cursor.moveToNext());
        }
        return trackList;
    }

    /**
     * Keeps keyboard visibility and the window's soft-input mode in step: resize while the
     * keyboard is shown, pan while it is hidden.
     */
    private void queryTextShowInputMethod(boolean shouldshow) {
        if (shouldshow) {
            mQueryText.showInputMethod();
        } else {
            mQueryText.hideInputMethod();
        }
        shouldSetInputMethodPopAdjustResize(shouldshow);
    }

    private void shouldSetInputMethodPopAdjustResize(boolean flag) {
        if (flag) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the history list is handled. The word is taken from a fresh read of the store by
        // position, which relies on the store's order matching the rows the adapter shows.
        if(parent == mSearchLocalHistoryListView){
            List<String> historyList = SearchLocalHistory.getInstance().getHistoryWords();
            mQueryText.setText(historyList.get(position));
            startGetRelatedWordsThread();
        }
    }

    @Override
    public void onClick(View v) {
        // Hands the trimmed query text to the online search screen.
        if(v.getId() == R.id.goto_online_search){
            SearchUtil.gotoSearchActivity(this, mQueryText.getText().toString().trim());
        }
    }

    /**
     * Closes and drops the cursor only if it is still open; an already-closed cursor stays
     * referenced until it is replaced.
     */
    private void closeCursor() {
        if (mTrackCursor != null && !mTrackCursor.isClosed()) {
            mTrackCursor.close();
            mTrackCursor = null;
        }
    }

    /**
     * Receives the finished asynchronous query and forwards its cursor to mHander instead of
     * touching views itself.
     */
    class TrackQueryHandler extends AsyncQueryForSectionHandler {
        public TrackQueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor,
                MusicSectionIndexer sectionIndexer) {
            // After onDestroy the cursor has no owner, so it is closed here and nothing is posted.
            if (mDestroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            final Message msg = mHander.obtainMessage();
            msg.obj = cursor;
            // A non-null cursor with at least one row becomes MSG_SEARCH_END; a null or empty
            // cursor becomes MSG_NO_DATA.
            if (cursor != null && cursor.getCount() > 0) {
                msg.what = MSG_SEARCH_END;
            } else {
                msg.what = MSG_NO_DATA;
            }
            mHander.sendMessage(msg);
        }
    }

    /**
     * Holds no data of its own: every call reads the activity's mTrackCursor, so each swap of that
     * cursor must be followed by notifyDataSetChanged. getItem returns null, and the ids are the
     * positions.
     */
    public class SearchRelatedListviewAdapter extends BaseAdapter {
        private Activity mContext;

        public SearchRelatedListviewAdapter(Activity context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mTrackCursor == null ? 0 : mTrackCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Rows are read by moving the shared cursor, so each read follows a moveToPosition for
            // the row being drawn.
            mTrackCursor.moveToPosition(position);
            final int titlecolindex = mTrackCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            final int artistcolindex = mTrackCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            ViewHolder holder;
            // Views are inflated once and recycled, with their children cached in a ViewHolder
            // kept as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_related_listview, null);
                holder.listSong = (TextView) convertView.findViewById(R.id.list_song);
                holder.listArtist = (TextView) convertView.findViewById(R.id.list_artist);
                holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
                holder.ivmusicnote = (ImageView) convertView.findViewById(R.id.iv_music_note);
                holder.mSearchFileType = (ImageView)convertView.findViewById(R.id.search_file_type);
                holder.listSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String songName = mTrackCursor.getString(titlecolindex);
            // A missing title hides the song line and shows the artist line at size 14 in the
            // primary colour. Otherwise the title is shown at 14 with the query text highlighted,
            // and the artist at 11 in the secondary colour.
            if (mTrackCursor.getString(titlecolindex) == null) {
                holder.listSong.setVisibility(View.GONE);
                holder.listArtist.setTextSize(14);
                holder.listArtist.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            } else {
                holder.listSong.setVisibility(View.VISIBLE);
                holder.listSong.setTextSize(14);
                holder.listArtist.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                holder.listArtist.setTextSize(11);
                holder.listSong.setText(StringUtil.matcherSearchText(mContext.getResources().getColor(R.color.seatrch_word_matcher_color),
                        songName, mQueryText.getText().toString().trim()));
                holder.listArtist.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            }

            String artistName = mTrackCursor.getString(artistcolindex);
            // Both a null artist and the literal "unknown" show the localized unknown-artist
            // label.
            if (artistName == null || "unknown".equals(artistName)) {
                holder.listArtist.setText(R.string.unknown_artist_name);
            } else {
                holder.listArtist.setText(artistName);
            }
            // The row position rides on the "more" icon so moreOperClickListener can find the
            // track later.
            holder.icon.setTag(Integer.valueOf(position));
            holder.icon.setOnClickListener(moreOperClickListener);
            holder.icon.setVisibility(View.VISIBLE);
            if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
                holder.icon.setImageResource(R.drawable.more_native_skin_white);
            }else{
                holder.icon.setImageResource(R.drawable.more_native);
            }
            int colidx = mTrackCursor
                    .getColumnIndexOrThrow("song_id");
            long SDKSongId = mTrackCursor.getLong(colidx);
            holder.mSearchFileType.setVisibility(View.VISIBLE);
            // A song_id of 0 shows the phone icon; any other value shows the other icon.
            if(SDKSongId == 0){
                holder.mSearchFileType.setImageResource(R.drawable.phone_icon);
            }else{
                holder.mSearchFileType.setImageResource(R.drawable.music_nike);
            }
            // Runs last so it can override the title text and colours set above for the playing
            // row.
            setPlayerAnimation(holder, position);
            return convertView;
        }

        /**
         * Needs the playback service. The row's id comes from the audio_id column when the cursor
         * has one, otherwise _ID (mCursorCols requests only _ID), and is compared with the queue's
         * current song id. The playing row gets its plain title, the playing colours and the note
         * animation, which runs only while playback is active. Any exception is printed and the
         * row keeps its earlier look.
         */
        private void setPlayerAnimation(ViewHolder holder, int position) {
            if (MusicUtils.getIMediaPlaybackService() != null) {
                try {
                    mTrackCursor.moveToPosition(position);
                    long[] list = new long[1];
                    int colidx = getColumnIndexByPos(position);
                    list[0] = mTrackCursor.getLong(colidx);
                    if (list[0] == PlayQueue.getInstance().getCurSongId()) {
                        holder.listSong.setText(mTrackCursor.getString(mTrackCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                        holder.listSong.setTextColor(getResources().getColor(
                                R.color.song_playing_color));
                        holder.listArtist.setTextColor(getResources().getColor(
                                R.color.singer_playing_color));
                        AnimationDrawable AnimationDraw = (AnimationDrawable) holder.ivmusicnote
                                .getBackground();
                        holder.ivmusicnote.setVisibility(View.VISIBLE);
                        if (MusicUtils.getIMediaPlaybackService().isPlaying()) {
                            AnimationDraw.start();
                        } else {
                            AnimationDraw.stop();
                        }
                    } else {
                        if (!(mContext instanceof IdentifyRecommendActivity)) {
                            holder.listSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                            holder.listArtist.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
                        }
                        holder.ivmusicnote.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * getColumnIndexByPos also moves the cursor to the row, which the getLong after it depends
         * on. The delete screen is started for a result, so onActivityResult re-runs the search
         * afterwards.
         */
        private OnClickListener deleteItemOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                }
                isGoToActivity = true;
                final int position = (Integer) v.getTag();
                if (mTrackCursor == null || mTrackCursor.getCount() == 0) {
                    return;
                }
                long list[] = new long[1];
                int colidx = getColumnIndexByPos(position);
                list[0] = mTrackCursor.getLong(colidx);
                delMusic(list);
                if (mMoreOperDialog != null && mMoreOperDialog.isShowing()) {
                    mMoreOperDialog.dismiss();
                }
            }
        };
        /**
         * Reads path, title, artist, song_id and album from the tagged row and passes them to the
         * share helper.
         */
        private OnClickListener socialShareOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                }
                isGoToActivity = true;
                final int position = (Integer) v.getTag();
                if (mTrackCursor == null || mTrackCursor.getCount() == 0) {
                    return;
                }
                mTrackCursor.moveToPosition(position);
                int dataIndex = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                String dataPath = mTrackCursor.getString(dataIndex);
                int titleIndex = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                String songName = mTrackCursor.getString(titleIndex);
                int artistIndex = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                String artistName = mTrackCursor.getString(artistIndex);

                int songidIndex = mTrackCursor.getColumnIndexOrThrow("song_id");
                long songId = mTrackCursor.getLong(songidIndex);

                int albumIndex = mTrackCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                String albumName = mTrackCursor.getString(albumIndex);
                LogUtil.d(TAG.concat(" zzz"), "songId ==" + songId);

                MusicUtils.handleNativeSocialShare(mContext, songName, artistName,
                        albumName, dataPath, songId);
                if (mMoreOperDialog != null && mMoreOperDialog.isShowing()) {
                    mMoreOperDialog.dismiss();
                }
            }
        };
        /**
         * Opens the selection screen with the single id of the tagged row.
         */
        protected OnClickListener collectClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                }
                isGoToActivity = true;
                final int position = (Integer) v.getTag();
                if (mTrackCursor == null || mTrackCursor.getCount() == 0) {
                    return;
                }
                long list[] = new long[1];
                int colidx = getColumnIndexByPos(position);
                list[0] = mTrackCursor.getLong(colidx);
                addToSelectionMusicStartIntent(list);
                if (mMoreOperDialog != null && mMoreOperDialog.isShowing()) {
                    mMoreOperDialog.dismiss();
                }
            }
        };
        /**
         * Offers two choices: 0 sets the file at the row's DATA path as a ringtone through
         * showSettingDialog; 1 opens the ringtone editor. The cursor is read only when a choice is
         * picked, and all errors are printed.
         */
        private OnClickListener setRingToneOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                }
                isGoToActivity = true;
                if (mTrackCursor == null || mTrackCursor.getCount() == 0) {
                    return;
                }
                final int position = (Integer) v.getTag();

                final AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                        mContext);
                builder.setTitle(R.string.set_ring_tone);
                String[] paramName = {getString(R.string.set_ringtone_derect),
                        getString(R.string.music_diy)};

                builder.setItems(paramName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                try {
                                    mTrackCursor.moveToPosition(position);
                                    int colidx = mTrackCursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                                    showSettingDialog(mTrackCursor.getString(colidx));
                                } catch (IllegalArgumentException i) {
                                    i.printStackTrace();
                                } catch (Resources.NotFoundException i) {
                                    i.printStackTrace();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            break;
                            case 1: {
                                try {
                                    mTrackCursor.moveToPosition(position);
                                    String duration = mTrackCursor.
                                            getString(mTrackCursor.getColumnIndex
                                                    (MediaStore.Audio.Media.DURATION));
                                    String mimetype = mTrackCursor.getString(mTrackCursor
                                            .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                                    // The editor is used only for "audio/mpeg" rows with a
                                    // non-empty duration; other rows get a toast.
                                    if (duration == null || duration.isEmpty() || !"audio/mpeg".equals(mimetype)) {
                                        Toast.makeText(mContext, R.string.bell_diy_not_supported,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(mContext, BellDiyEditActivity.class);
                                        // The extras use fixed column positions from mCursorCols:
                                        // 0 is _ID, 1 is TITLE, 2 is DATA and 8 is SIZE, so
                                        // reordering that array changes what is sent.
                                        intent.putExtra("id", mTrackCursor.getString(0));
                                        intent.putExtra("name", mTrackCursor.getString(1));
                                        intent.putExtra("path", mTrackCursor.getString(2));
                                        intent.putExtra("size", mTrackCursor.getString(8));
                                        intent.putExtra("duration", duration);
                                        startActivity(intent);
                                    }
                                } catch (IllegalArgumentException i) {
                                    i.printStackTrace();
                                } catch (Resources.NotFoundException i) {
                                    i.printStackTrace();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                AmigoAlertDialog dialog = builder.create();
                dialog.show();

                if (mMoreOperDialog != null && mMoreOperDialog.isShowing()) {
                    mMoreOperDialog.dismiss();
                }
            }
        };
        /**
         * Field initializers run in textual order, so this array must follow the four listeners or
         * it would hold nulls. Indexes 0 to 3 map to the ringtone, collect, share and delete rows
         * in getMoreOperaView.
         */
        private final OnClickListener[] mListener = {setRingToneOnClickListener,
                collectClickListener, socialShareOnClickListener, deleteItemOnClickListener};

        /**
         * Starts DeleteItems with request code 10, passing one id under "items" and the delete
         * description.
         */
        private void delMusic(long[] list) {
            String desc = getString(R.string.delete_song_desc);
            Bundle b = new Bundle();
            b.putString("description", desc);
            b.putLongArray("items", list);
            Intent intent = new Intent();
            intent.setClass(mContext, DeleteItems.class);
            intent.putExtras(b);
            startActivityForResult(intent, 10);
        }

        private void addToSelectionMusicStartIntent(long[] list) {
            Bundle b = new Bundle();
            b.putLongArray("items", list);
            Intent intent = new Intent();
            intent.setClass(mContext, NewSelectionActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }

        /**
         * The chosen label string is mapped to a ring type by SettingUtils, and the file path is
         * then set as that ringtone.
         */
        private void showSettingDialog(final String data) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                    mContext);
            final String[] mRingSettingList = {
                    getString(R.string.dialog_radiobtn_phone_call),
                    getString(R.string.dialog_radiobtn_mms) };
            builder.setTitle(R.string.dialog_title_setting);
            builder.setItems(mRingSettingList,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int ringType = SettingUtils.getRingType(
                                    mContext, mRingSettingList[which]);
                            MusicUtils.setRingtone(mContext, data, ringType);
                        }

                    });
            builder.create().show();
        }

        private OnClickListener moreOperClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the title of the tagged row for the dialog title; the dialog view binds
                // the four actions to the same position.
                final int position = (Integer) view.getTag();
                mTrackCursor.moveToPosition(position);
                int colidx = mTrackCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                final String songName = mTrackCursor.getString(colidx);
                mMoreOperDialog = new AmigoAlertDialog.Builder(
                        SearchLocalActivity.this)
                        .setTitle(getMoreOperaTitle(position, songName))
                        .setView(getMoreOperaView(position)).create();
                mMoreOperDialog.show();
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                }

            }
        };

        private class ViewHolder {
            ImageView icon;
            TextView listSong;
            TextView listArtist;
            ImageView ivmusicnote;
            ImageView mSearchFileType;
        }

        protected String getMoreOperaTitle(int pos, String songName) {
            // Joins the "current song" prefix with the title; a null title appends "null" through
            // string concatenation.
            return getResources().getString(R.string.current_song) + songName;
        }

        /**
         * Inflated with the application context. If a lookup or bind fails, the error is logged
         * and the view is returned with only the listeners bound before the failure.
         */
        protected View getMoreOperaView(int pos) {
            View moreOperaDialogView = View
                    .inflate(GnMusicApp.getInstance(),
                            R.layout.dialog_view_nativelistfragment_moreopera,
                            null);
            try {
                RelativeLayout rl_rington = (RelativeLayout) moreOperaDialogView
                        .findViewById(R.id.rl_rington);
                RelativeLayout rl_collect=(RelativeLayout)moreOperaDialogView
                        .findViewById(R.id.rl_collect);
                RelativeLayout rl_share=(RelativeLayout)moreOperaDialogView
                        .findViewById(R.id.rl_share);
                RelativeLayout rl_delete=(RelativeLayout)moreOperaDialogView
                        .findViewById(R.id.rl_delete);
                rl_rington.setTag(pos);
                rl_rington.setOnClickListener(mListener[0]);
                rl_collect.setTag(pos);
                rl_collect.setOnClickListener(mListener[1]);
                rl_share.setTag(pos);
                rl_share.setOnClickListener(mListener[2]);
                rl_delete.setTag(pos);
                rl_delete.setOnClickListener(mListener[3]);
            } catch (Throwable e) {
                LogUtil.i(TAG, "getMoreOperaView:e:" + e);
            }
            return moreOperaDialogView;
        }

    }

    /**
     * Builds the SQL selection for a search term. Single quotes are doubled, so "it's" becomes
     * TITLE LIKE '%it''s%'. For "abc" the result is title != '' AND is_music=1 AND (title LIKE
     * '%abc%' OR artist LIKE '%abc%'). A null or blank term gives _id=-1.
     */
    public static StringBuilder getWhereStr(String string) {

        StringBuilder where = new StringBuilder();

        String editstr = string;
        if (string != null) {
            editstr = string.replaceAll("'", "''");
        }
        if (editstr != null && !editstr.trim().equals("")) {
            where.append(MediaStore.Audio.Media.TITLE + " != ''");
            where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
            where.append(" AND (");
            where.append(MediaStore.Audio.Media.TITLE + " LIKE " + "'%"
                    + editstr + "%'");
            where.append(" OR ");
            where.append(MediaStore.Audio.Media.ARTIST + " LIKE " + "'%"
                    + editstr + "%')");
        } else {
            where.append(BaseColumns._ID + "=-1");
        }
        return where;
    }

    /**
     * Starts the asynchronous query with token 0 and no cookie, sorted by title, requesting
     * mCursorCols. If starting it throws, the error is printed and the list keeps its previous
     * results.
     */
    private void startGetLocalSongs(String searchStr) {

        try {
            Uri uri = Uri.parse("content://gnmusic/external/audio/media");
            mTrackQueryHandler.startQuery(0, null, uri, mCursorCols, getWhereStr(searchStr)
                    .toString(), null, MediaStore.Audio.Media.TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the search for the current text. The query itself is asynchronous and reports back
     * through TrackQueryHandler. The caret is placed at the end of the full text, so setSelection
     * stays in range; for "abc " the caret goes to 4.
     */
    private void startGetRelatedWordsThread() {
        // Blank or whitespace-only text counts as empty, so a query of spaces shows the history
        // instead of searching.
        String inputwords = mQueryText.getText().toString().trim();
        if (!"".equals(inputwords)) {
            mQueryText.setSelection(mQueryText.getText().length());
            mSearchClear.setVisibility(View.VISIBLE);
            startGetLocalSongs(inputwords);
            // The history zone is hidden as soon as a query starts, before any result arrives.
            mSearchLocalHistory.setVisibility(View.GONE);

        } else {
            // With no text the cursor is dropped, so the notify below leaves the adapter with 0
            // rows while the history is reloaded.
            closeCursor();
            refreshUI(WHAT_FEFRESH_HISTORY, SearchLocalHistory.getInstance().getHistoryWords(), null);
            mSearchClear.setVisibility(View.GONE);
            mSearchRelatedListviewAdapter.notifyDataSetChanged();
        }
    }

    private String mInputWords;

    /**
     * The back button hides the keyboard and finishes 500 ms later. The app bar and back icon
     * follow the current skin, with chameleon mode recolouring the icon on a white background.
     */
    public void initBackBtn() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.search_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQueryText != null) {
                    mQueryText.hideInputMethod();
                    mQueryText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

        });
        View titlebar = findViewById(R.id.appbar_layout);
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(backBtn);
            }
            else{
                backBtn.setImageResource(R.drawable.icon_title_back_skin_white);
            }
        }else if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL){
            backBtn.setImageResource(R.drawable.icon_title_back);
        }

    }

    /**
     * Moves the cursor to pos as a side effect, which callers rely on for their next read.
     * audio_id is tried first; when it is absent, the exception is caught and the _ID index is
     * used.
     */
    private int getColumnIndexByPos(int pos) {
        int colidx = -1;
        try {
            mTrackCursor.moveToPosition(pos);
            colidx = mTrackCursor
                    .getColumnIndexOrThrow("audio_id");
        } catch (Exception e) {
            colidx = mTrackCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        return colidx;
    }

    /**
     * Projection for every search query, with 15 columns. The editor extras depend on this order
     * (0 _ID, 1 TITLE, 2 DATA, 8 SIZE), and cursorTransFormTrackInfoItemList, getView and the row
     * actions look up columns here by name.
     */
    private String[] mCursorCols = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED,
            "bit_rate",
            "_play_count", "song_id",
            "bitrate_list_string" };
}
