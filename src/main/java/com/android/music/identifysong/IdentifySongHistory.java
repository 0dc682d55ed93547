/*
 * Shows a two-page history screen: page 0 lists recognized songs read from a database through a
 * cursor, and page 1 lists recording files found in the directories from
 * FilePathUtils.getPcmPaths. The song history is loaded by an AsyncTask, and the recording list is
 * built on a plain thread and handed back through Myhandler, so both lists are swapped in on the
 * main thread. Tapping a song runs an online search on a SearchThread whose reply, routed through
 * the handler, either starts online playback or opens a recommendation screen. Tapping a recording
 * starts recognition through IdentifySongManager, whose callbacks store up to three matched tracks
 * and re-query the history. A long press enters multi-select, which uses an action mode when
 * MusicUtils reports an SDK higher than JELLY_BEAN_MR2 and a custom title bar with an options menu
 * otherwise; mLocalMultiMode decides which list the selection and deletion apply to.
 */
package com.android.music.identifysong;

import amigo.app.AmigoActionBar;
import amigo.app.AmigoAlertDialog;
import amigo.widget.AmigoCheckBox;
import amigo.widget.AmigoListView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.ToastUtils;
import com.android.music.view.MusicStyleChangeImageButton;
import com.android.music.view.MusicViewPager;
import com.doreso.sdk.utils.DoresoMusicTrack;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements IdentifyCallBack because the IdentifySongManager created in onCreate receives this
 * activity and reports recognition results back through those callback methods.
 */
public class IdentifySongHistory extends MusicBaseActivity implements IdentifyCallBack {

    private static final String TAG = "IdentifySongHistoryTag";
    /**
     * Singleton database helper; queryAll feeds the history page, insert stores recognized tracks,
     * and delete removes rows by their md5 column.
     */
    private IdentifyOpenHelper mOpenHelper;
    /**
     * One list view per pager page, with the recognized songs on page 0 and the local recordings
     * on page 1, matching the order they are added to mViewList.
     */
    private AmigoListView mRecognizedListView, mLocalListView;
    private HistoryAdapter mHistoryAdapter;
    private LocalPcmAdapter mPcmAdapter;
    private IdentifyViewPagerAdapter mPagerAdapter;
    /**
     * Full paths of the recording files; LocalPcmAdapter reads this same list object directly, so
     * the handler clears and refills it in place instead of replacing it.
     */
    private ArrayList<String> mLocalPcms;
    private Context mContext;
    private List<View> mViewList;
    private MusicViewPager mViewPager;

    private OnlineMusicServer mServer;

    /**
     * Gap in dp between the screen edge and the tab indicator strip, turned into pixels by dip2px.
     */
    private static final int TEXTVIEW_STRIP_SPACE = 30;
    /**
     * mTabWidth is half the screen width minus the gap; for example a 1080 px screen at density 3
     * gives space 90 and a strip width of 540 - 90 = 450.
     */
    private int mTabWidth, space;
    private TextView mTitleTextView, mSubTitleLeft, mSubTitleRight;
    private Map<Integer, TextView> mTVMap;
    private ImageView mStrip;
    /**
     * 0 while the history page is selected and 1 for the recordings page; it picks the strip
     * position and which list decides the empty-info layer.
     */
    private int mCurrentTab = 0;
    /**
     * True only while multi-select was entered from the recordings list; when false, selection
     * state and deletion refer to the history adapter.
     */
    private boolean mLocalMultiMode = false;
    private View mTabLayout, mBatchLayout;

    /**
     * Search result taken from the last accepted SearchThread reply, used to start online
     * playback.
     */
    private List<TrackInfoItem> mResultList;
    /**
     * Name and singer of the last history row tapped for a search, reused as extras when the
     * search finds nothing.
     */
    private String mSong, mSinger;
    private IdentifySongManager mManager;
    /**
     * Cleared to null in onDestroy, so background threads that check it before posting simply drop
     * their results afterwards.
     */
    private Myhandler mMyhanlder;
    private static final int MESSAGE_PCM_INIT_SUCCESS = 1000;
    private static final int MESSAGE_DELETE_SUCCESS = 1001;
    private static final int MESSAGE_UPDATE_SEARCH_RESULT = 1002;
    private ActionMode mActionMode;
    private RelativeLayout mInfoLayer;

    /**
     * Non-cancelable dialog shown while DeleteThread runs; the handler dismisses it on
     * MESSAGE_DELETE_SUCCESS.
     */
    private AmigoAlertDialog mDialog;

    /**
     * Captured only on the older-SDK path, where onCreateOptionsMenu inflates the delete menu into
     * it.
     */
    private Menu mMenu;
    /**
     * Set in onPause so that onResume rescans recordings only after a real pause and not on the
     * first resume following onCreate.
     */
    private boolean isPause = false;

    private IMediaPlaybackService mService = null;
    private MusicUtils.ServiceToken mToken;
    /**
     * Computed once in onCreate; true selects the action bar and action mode path, false the
     * custom title view and options menu path.
     */
    private boolean isCurrentSDKVersionHigerThan18 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: mTVMap must exist before initUIViews fills it, mLocalPcms must
        // exist before initLocalListView sizes the adapter's check array from it, and the handler
        // must exist before the scan thread looks it up.
        super.onCreate(savedInstanceState);
        // Decided before requestWindowFeature, which has to run before setContentView.
        isCurrentSDKVersionHigerThan18 = MusicUtils.isCurrentSDKVersionHigher(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2);
        if (!isCurrentSDKVersionHigerThan18) {
            // Without an action bar the layout supplies its own title view with a back button, so
            // the window title is removed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        initChangeStatusbar(false, false);
        setContentView(R.layout.music_identify_song_history);
        // The application context is used for toasts, the adapter and intents so they do not hold
        // the activity itself.
        mContext = this.getApplicationContext();
        mTVMap = new HashMap<Integer, TextView>();
        mManager = new IdentifySongManager(this);
        initTitleBarAndOptionMenu();
        initUIViews();
        mOpenHelper = IdentifyOpenHelper.getInstance(mContext);
        mServer = RealServerFactory.getOnlineMusicServer();
        mRecognizedListView.setOnItemClickListener(mItemClickListener);
        mRecognizedListView.setOnItemLongClickListener(mItemLongClickListener);
        // Binds to the playback service; serviceConnection fills mService when the connection
        // arrives.
        mToken = MusicUtils.bindToService(this, serviceConnection);
        mLocalPcms = new ArrayList<String>();
        initLocalListView();
        mMyhanlder = new Myhandler(this);
        startQuerySongHistoryAsync();
        startThreadToInitRecordData();
    }

    /**
     * Each call starts a fresh query; onPostExecute swaps in a new adapter and closes the previous
     * cursor.
     */
    private void startQuerySongHistoryAsync() {
        new QuerySongHistoryAsyncTask().execute();
    }

    @Override
    public void setBackground() {
        mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        // On KitKat exactly the layout gets the background image; on other versions the layout is
        // made transparent and the image is set on the window instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mLayout.setBackgroundResource(R.drawable.music_identify_mainbg);
        } else {
            mLayout.setBackgroundColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawableResource(R.drawable.identify_star_bg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recordings may have been added or removed while paused, so the list is rescanned here.
        if (isPause) {
            isPause = false;
            //update local list
            if (!mLocalMultiMode) {
                startThreadToInitRecordData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * The same list layout is inflated twice so each page has its own list view; the scan button
     * from the shared layout is hidden on this screen.
     */
    private void initUIViews() {
        initSubTitle();
        mViewList = new ArrayList<View>();
        View view1 = getLayoutInflater().inflate(R.layout.music_identify_history_listview, null);
        View view2 = getLayoutInflater().inflate(R.layout.music_identify_history_listview, null);
        mRecognizedListView = (AmigoListView) view1.findViewById(R.id.listview);
        mLocalListView = (AmigoListView) view2.findViewById(R.id.listview);
        mViewList.add(view1);
        mViewList.add(view2);
        mInfoLayer = (RelativeLayout) findViewById(R.id.info_layer);
        mViewPager = (MusicViewPager) findViewById(R.id.view_pager);
        // Page indexes follow mViewList order, which matches the keys 0 and 1 used in mTVMap and
        // the values of mCurrentTab.
        mPagerAdapter = new IdentifyViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        ImageButton scanButton = (ImageButton) findViewById(R.id.scan);
        scanButton.setVisibility(View.GONE);
    }

    /**
     * Sets up the tab titles and sizes the indicator strip to one tab width, starting at the left
     * gap under tab 0.
     */
    private void initSubTitle() {
        mTabLayout = findViewById(R.id.fl_tab);
        mBatchLayout = findViewById(R.id.batch_layout);
        mSubTitleLeft = (TextView) findViewById(R.id.left);
        mSubTitleRight = (TextView) findViewById(R.id.right);
        mSubTitleRight.setOnClickListener(mAllCheckClickListener);
        mStrip = (ImageView) findViewById(R.id.down_strip);
        space = dip2px(TEXTVIEW_STRIP_SPACE);
        Display display = getWindowManager().getDefaultDisplay();
        mTabWidth = display.getWidth() / 2 - space;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mStrip.getLayoutParams();
        lp.width = mTabWidth;
        mStrip.setX(space);
        mStrip.setLayoutParams(lp);
        mCurrentTab = 0;
        TextView tv1 = (TextView) findViewById(R.id.settv);
        TextView tv2 = (TextView) findViewById(R.id.listentv);
        tv1.setOnClickListener(tv_OnClickListener);
        tv2.setOnClickListener(tv_OnClickListener);
        // Keys equal the page indexes so setTextView and getTextViewPos can map a tab title to its
        // page.
        mTVMap.put(0, tv1);
        mTVMap.put(1, tv2);
        setTextView(mCurrentTab);
    }

    /**
     * Highlights the title at pos in white and dims the others to white with 0x80 alpha, roughly
     * half transparent.
     */
    private void setTextView(int pos) {
        for (int i = 0; i < mTVMap.size(); i++) {
            TextView tv = mTVMap.get(i);
            if (i == pos) {
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setTextColor(0x80ffffff);
            }
        }
    }

    private void initLocalListView() {
        mPcmAdapter = new LocalPcmAdapter();
        mLocalListView.setAdapter(mPcmAdapter);
        mLocalListView.setOnItemClickListener(mPcmItemClick);
        mLocalListView.setOnItemLongClickListener(mPcmItemLongClick);
    }

    /**
     * Finds a tab by comparing title text rather than view identity, so two titles with equal text
     * resolve to the first; returns -1 when no title matches.
     */
    private int getTextViewPos(TextView tv) {
        String str = tv.getText().toString();
        int len = 0;
        if (mTVMap != null) {
            len = mTVMap.size();
        }
        for (int i = 0; i < len; i++) {
            if (mTVMap.get(i).getText().equals(str)) {
                return i;
            }
        }
        return -1;
    }

    private View.OnClickListener tv_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (arg0 instanceof TextView) {
                int pos = getTextViewPos((TextView) arg0);
                mViewPager.setCurrentItem(pos);
            }
        }
    };

    /**
     * Moves the indicator strip along with the finger during a swipe and snaps it to a tab when
     * scrolling stops.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg2 is the scroll offset in pixels; zero means the pager is resting, so no
            // intermediate position is computed.
            if (arg2 != 0) {
                int firstP = dip2px(TEXTVIEW_STRIP_SPACE);
                Display display = getWindowManager().getDefaultDisplay();
                if (mCurrentTab == 0) {
                    // Dragging from tab 0 toward tab 1 grows the offset; with width 1080, offset
                    // 540, tab width 450 and gap 90, x = 90 + 450 * 0.5 = 315.
                    float persent = (float) arg2 / display.getWidth();
                    mStrip.setX(firstP + mTabWidth * persent);
                } else {
                    // While on tab 1 the offset is measured from page 0, so (width - offset) /
                    // width is how far the drag has moved away from page 1; offset 810 of 1080
                    // gives 0.25 and x = 450 + 90 - 112.5 = 427.5.
                    float persent = (float) (display.getWidth() - arg2) / display.getWidth();
                    mStrip.setX(mTabWidth + firstP - mTabWidth * persent);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Once scrolling stops the strip is snapped under the current tab, which also corrects
            // rounding from the dragging math.
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                int firstP = dip2px(TEXTVIEW_STRIP_SPACE);
                if (mCurrentTab == 0) {
                    mStrip.setX(firstP);
                } else {
                    mStrip.setX(mTabWidth + firstP);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // The empty-info layer follows the newly selected page's list: shown when it has no
            // rows, hidden otherwise.
            mCurrentTab = arg0;
            setTextView(arg0);
            if (mCurrentTab == 1) {
                if (mLocalPcms == null || mLocalPcms.size() == 0) {
                    mInfoLayer.setVisibility(View.VISIBLE);
                } else {
                    mInfoLayer.setVisibility(View.GONE);
                }
                mStrip.setX(space + mTabWidth);
            } else {
                if (mHistoryAdapter == null || mHistoryAdapter.getCount() == 0) {
                    mInfoLayer.setVisibility(View.VISIBLE);
                } else {
                    mInfoLayer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Converts dp to pixels with rounding; 30 dp at density 2.75 gives 82.5 + 0.5 truncated to 83.
     */
    private int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void initTitleBarAndOptionMenu() {
        if (isCurrentSDKVersionHigerThan18) {
            initActionBar();
        } else {
            initTitle();
        }
        // Options stay hidden until multi-select on the older path switches this to false;
        // quitMultiMode sets it back to true.
        setOptionsMenuHideMode(true);
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.identify_songs_history);
    }

    /**
     * Builds the custom title used on the older path; the back button follows the same rules as
     * onBackPressed, leaving multi-select before it finishes the activity.
     */
    private void initTitle() {
        MusicStyleChangeImageButton back = (MusicStyleChangeImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocalMultiMode) {
                    if (mPcmAdapter != null && mPcmAdapter.getMultiMode()) {
                        quitMultiMode();
                    } else {
                        finish();
                    }
                } else if (mHistoryAdapter != null && mHistoryAdapter.getMultiMode()) {
                    quitMultiMode();
                } else {
                    finish();
                }
            }
        });
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(R.string.identify_songs_history);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select on whichever list it is active; finishing the action mode
        // triggers ModeCallback.onDestroyActionMode, which performs the reset.
        if (mLocalMultiMode) {
            if (mPcmAdapter != null && mPcmAdapter.getMultiMode()) {
                if (isCurrentSDKVersionHigerThan18) {
                    mActionMode.finish();
                } else {
                    quitMultiMode();
                }
            } else {
                super.onBackPressed();
            }
        } else if (mHistoryAdapter != null && mHistoryAdapter.getMultiMode()) {
            if (isCurrentSDKVersionHigerThan18) {
                mActionMode.finish();
            } else {
                quitMultiMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On the older path the delete item is enabled only when at least one row of the list in
        // multi-select is checked; the click handlers also call this directly to refresh that
        // state.
        if (!isCurrentSDKVersionHigerThan18) {
            int cnt;
            if (mLocalMultiMode) {
                cnt = getPcmSelectCnt();
            } else {
                cnt = getSelectedCnt();
            }
            menu.findItem(R.id.delete).setEnabled(cnt > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the older path inflates the delete menu here; on the newer path the same menu
        // belongs to the action mode.
        if (!isCurrentSDKVersionHigerThan18) {
            mMenu = menu;
            getMenuInflater().inflate(R.menu.identify_menu_multi_select, mMenu);
        }
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back key, so it also leaves multi-select
        // first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // With mLocalMultiMode false the history deletion runs, which opens a dialog and deletes
        // on a background thread.
        if (mLocalMultiMode) {
            // The options menu inflated here contains only identify_menu_multi_select, so any
            // other selected item is taken as delete for the list in multi-select.
            startDeleteLocalPcm();
        } else {
            startBatchDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In multi-select a tap toggles the row's check and refreshes the counter and delete state;
     * otherwise the tap starts recognition of that recording inside a Runnable handed to
     * NetworkGuard.
     */
    private AdapterView.OnItemClickListener mPcmItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            if (mPcmAdapter.getMultiMode()) {
                boolean select = mPcmAdapter.isSelect(position);
                if (select) {
                    mPcmAdapter.setUnCheck(position);
                } else {
                    mPcmAdapter.setCheck(position);
                }
                updateTitleView(true);
                mPcmAdapter.notifyDataSetChanged();
                if (isCurrentSDKVersionHigerThan18) {
                    mActionMode.invalidate();
                } else {
                    onPrepareOptionsMenu(mMenu);
                }
            } else {
                NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, new Runnable() {
                    @Override
                    public void run() {
                        if (mPcmAdapter.getBufferPosition() != -1) {
                            // a recognition is already running
                            Toast.makeText(mContext, R.string.identify_songs_doing, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.identify_songs_recognize, Toast.LENGTH_SHORT).show();
                            // The row is marked before recognition starts so getView shows the
                            // recognizing label; the recognize callbacks set it back to -1, which
                            // allows the next recognition.
                            mPcmAdapter.setBufferPosition(position);
                            mPcmAdapter.notifyDataSetChanged();
                            mManager.startRecognizePcm(mLocalPcms.get(position));
                        }
                    }
                } ));
            }
        }
    };

    /**
     * A long press enters multi-select for the recordings list with the pressed row checked; it
     * returns true in both cases so no tap follows the press.
     */
    private AdapterView.OnItemLongClickListener mPcmItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mPcmAdapter.getMultiMode()) {
                mLocalMultiMode = true;
                showActionMode(position);
                return true;
            }
            return true;
        }
    };

    /**
     * Toggles select-all for the list in multi-select, then refreshes the counter text, the rows
     * and the delete item state.
     */
    private View.OnClickListener mAllCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            updataItemView();
            updateTitleView(true);
            if (mLocalMultiMode) {
                mPcmAdapter.notifyDataSetChanged();
            } else {
                mHistoryAdapter.notifyDataSetChanged();
            }
            if (isCurrentSDKVersionHigerThan18) {
                mActionMode.invalidate();
            } else {
                onPrepareOptionsMenu(mMenu);
            }
        }
    };

    /**
     * Enters multi-select with the pressed row checked and locks pager swiping so the page cannot
     * change while rows are selected.
     */
    private void showActionMode(int position) {
        mViewPager.setScrollState(false);
        if (mLocalMultiMode) {
            mPcmAdapter.setMultiMode(true);
            mPcmAdapter.setCheck(position);
            mPcmAdapter.notifyDataSetChanged();
            if (isCurrentSDKVersionHigerThan18) {
                // On the newer path the bottom padding keeps the last rows visible above the bar
                // that holds the action items.
                mLocalListView.setPadding(0,
                        0,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.magicbar_item_height));
            }
        } else {
            mHistoryAdapter.setMultiMode(true);
            mHistoryAdapter.setCheck(position);
            mHistoryAdapter.notifyDataSetChanged();
            if (isCurrentSDKVersionHigerThan18) {
                mRecognizedListView.setPadding(0,
                        0,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.magicbar_item_height));
            }
        }
        if (isCurrentSDKVersionHigerThan18) {
            // ModeCallback supplies the delete menu and resets everything when the mode ends; the
            // custom view replaces the mode title with the bulk-operation text.
            mActionMode = startActionMode(new ModeCallback());
            View selectAllView = LayoutInflater.from(IdentifySongHistory.this).inflate(
                    R.layout.music_multiple_select_action_mode_layout, null);
            mActionMode.setCustomView(selectAllView);
            TextView mTxtSelView = (TextView) selectAllView.findViewById(R.id.textSelectedCount);
            mTxtSelView.setText(R.string.bulk_operate);
            updateTitleView(true);
            mActionMode.invalidate();
        } else {
            // On the older path the activity's own title and the options menu stand in for the
            // action mode.
            mTitleTextView.setText(R.string.bulk_operate);
            updateSubTitleView(true);
            setOptionsMenuHideMode(false);
            onPrepareOptionsMenu(mMenu);
        }
    }

    /**
     * Counts checked rows of the recordings list; returns 0 when the adapter does not exist yet.
     */
    private int getPcmSelectCnt() {
        int sum = 0;
        if (mPcmAdapter != null) {
            int cnt = mPcmAdapter.getCount();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    if (mPcmAdapter.isSelect(i)) {
                        sum++;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Counts checked rows of the history list; returns 0 when no history has loaded.
     */
    private int getSelectedCnt() {
        int sum = 0;
        if (mHistoryAdapter != null) {
            int cnt = mHistoryAdapter.getCount();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    if (mHistoryAdapter.isSelect(i)) {
                        sum++;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * When every row is already checked all rows are cleared, otherwise all are checked; 3 of 5
     * checked becomes 5 of 5, and 5 of 5 becomes 0. An empty list counts as fully checked, so it
     * is cleared.
     */
    private void updataItemView() {
        if (mLocalMultiMode) {
            int count = getPcmSelectCnt();
            int all = mPcmAdapter.getCount();
            mPcmAdapter.setAllCheck(count == all ? false : true);
        } else {
            int count = getSelectedCnt();
            int all = mHistoryAdapter.getCount();
            mHistoryAdapter.setAllCheck(count == all ? false : true);
        }

    }

    /**
     * Swaps the tab strip for the batch bar and shows the checked count; the right-hand text
     * offers to cancel select-all when every row is checked, including an empty list with 0
     * checked.
     */
    private void updateTitleView(boolean show) {
        if (!show) {
            mBatchLayout.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.GONE);
            mBatchLayout.setVisibility(View.VISIBLE);
            int selCnt = 0;
            if (mLocalMultiMode) {
                selCnt = getPcmSelectCnt();
            } else {
                selCnt = getSelectedCnt();
            }
            // The count is passed as a string argument to the formatted resource.
            mSubTitleLeft.setText(getString(R.string.identify_multiple_select_text, "" + selCnt));
            if (selCnt == (mLocalMultiMode ? mPcmAdapter.getCount() : mHistoryAdapter.getCount())) {
                mSubTitleRight.setText(R.string.cancel_select_all);
            } else {
                mSubTitleRight.setText(R.string.select_all_track);
            }
        }
    }

    /**
     * Deletes the checked history rows: the md5 values are read from the cursor while the
     * DeleteThread is constructed, then the database deletes run on that thread while the
     * non-cancelable dialog stays up until the handler closes it.
     */
    public void startBatchDelete() {
        if (mLocalMultiMode) {
            startDeleteLocalPcm();
        } else {
            Cursor cursor = mHistoryAdapter.getCursor();
            boolean[] checkPos = mHistoryAdapter.getCheckpos();
            AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.identify_multiple_select_delete_title);
            dialogBuilder.setMessage(R.string.identify_multiple_select_delete_msg);
            dialogBuilder.setCancelable(false);
            mDialog = dialogBuilder.create();
            mDialog.show();
            DeleteThread thread = new DeleteThread(cursor, checkPos);
            thread.start();
        }

    }

    /**
     * Deletes the checked recording files on the calling thread; entries in the check array line
     * up with positions in mLocalPcms. Missing paths and directories are skipped, a failed delete
     * is logged and the loop goes on.
     */
    private void startDeleteLocalPcm() {
        boolean[] checkPos = mPcmAdapter.getCheckpos();
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.identify_multiple_select_delete_title);
        dialogBuilder.setMessage(R.string.identify_multiple_select_delete_msg);
        dialogBuilder.setCancelable(false);
        AmigoAlertDialog dialog = dialogBuilder.create();
        dialog.show();
        for (int i = 0; i < checkPos.length; i++) {
            if (checkPos[i]) {
                File file = new File(mLocalPcms.get(i));
                if (file.exists() && file.isFile()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        Log.i(TAG, "startDeleteLocalPcm---delete fail");
                    }
                }
            }
        }
        dialog.dismiss();
        // Multi-select is ended before the rescan; the rescan re-creates the check array for the
        // new list size.
        if (isCurrentSDKVersionHigerThan18) {
            mActionMode.finish();
        } else {
            quitMultiMode();
        }
        startThreadToInitRecordData();
    }

    /**
     * Scans recordings off the main thread and posts the list to the handler, whose thread mutates
     * mLocalPcms and refreshes the adapter.
     */
    private void startThreadToInitRecordData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> localPcms = getRecordList();
                // The field is read once into a local, so a null set by onDestroy between the
                // check and the send cannot be dereferenced; the result is dropped when the
                // handler is gone.
                Myhandler handler = mMyhanlder;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MESSAGE_PCM_INIT_SUCCESS);
                    msg.obj = localPcms;
                    msg.sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Collects every entry name of each existing recording directory, without filtering by type,
     * in reverse of the order File.list returns; a null or empty path array yields an empty list.
     */
    private ArrayList<String> getRecordList() {
        ArrayList<String> localPcms = new ArrayList<String>();
        String[] pcmPaths = FilePathUtils.getPcmPaths();
        if (pcmPaths == null || pcmPaths.length == 0) {
            return localPcms;
        }
        for (int i = 0; i < pcmPaths.length; i++) {
            File file = new File(pcmPaths[i]);
            if (file.exists() && file.isDirectory()) {
                String[] list = file.list();
                if (list != null) {
                    for (int j = list.length - 1; j >= 0; j--) {
                        localPcms.add(file.getPath() + File.separator + list[j]);
                    }
                }
            }
        }
        return localPcms;
    }

    /**
     * Action-mode callbacks for the newer path: the mode carries the delete menu, keeps its
     * enabled state in line with the selection count, and undoes multi-select when it ends.
     */
    public class ModeCallback implements ActionMode.Callback {
        private Menu actionMenu;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int selectedCnt = 0;
            if (mLocalMultiMode) {
                selectedCnt = getPcmSelectCnt();
            } else {
                selectedCnt = getSelectedCnt();
            }
            menu.findItem(R.id.delete).setEnabled(selectedCnt > 0);
            getAmigoActionBar().updateActionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            updateTitleView(false);
            mViewPager.setScrollState(true);
            if (mLocalMultiMode) {
                mPcmAdapter.setMultiMode(false);
                mPcmAdapter.setAllCheck(false);
                mLocalListView.setPadding(0, 0, 0, 0);
                mPcmAdapter.notifyDataSetChanged();
                mLocalMultiMode = false;
            } else {
                mHistoryAdapter.setMultiMode(false);
                mHistoryAdapter.setAllCheck(false);
                mRecognizedListView.setPadding(0, 0, 0, 0);
                mHistoryAdapter.notifyDataSetChanged();
            }
            setStatusbarColorAfterSuperOnResume();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu reference is kept for the life of the mode.
            actionMenu = menu;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.identify_menu_multi_select, actionMenu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }
    }

    @Override
    public void onRecordingVolume(double volume) {
    }

    @Override
    public void onRecognizeSuccess(DoresoMusicTrack[] dmts) {
        mPcmAdapter.setBufferPosition(-1);
        Toast.makeText(IdentifySongHistory.this, R.string.identify_songs_recognize_pcm_success, Toast.LENGTH_SHORT).show();
        mPcmAdapter.notifyDataSetChanged();
        if (dmts != null && dmts.length > 0) {
            for (int i = 0; i < dmts.length; i++) {
                if (i < 3) {
                    mOpenHelper.insert(dmts[i]);
                }
            }
        }
        startQuerySongHistoryAsync();
    }

    @Override
    public void onRecognizeFail(int code, String msg) {
        // Clearing the marker lets the user start another recognition.
        mPcmAdapter.setBufferPosition(-1);
        mPcmAdapter.notifyDataSetChanged();
        Toast.makeText(IdentifySongHistory.this, R.string.identify_songs_match_nothing, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordError(int code, String msg) {
    }

    @Override
    public void onNoNetWork(boolean isWifiOpen) {
        // Hands NetworkGuard a callback with no follow-up action and redraws the recordings list.
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, false, null));
        mPcmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordEnd() {
    }

    @Override
    public void onSaveSuccess() {
    }

    /**
     * Older-path counterpart of onDestroyActionMode, which also restores the history title and
     * hides the options menu again.
     */
    private void quitMultiMode() {
        mViewPager.setScrollState(true);
        if (mLocalMultiMode) {
            mPcmAdapter.setMultiMode(false);
            mPcmAdapter.setAllCheck(false);
            mPcmAdapter.notifyDataSetChanged();
            mLocalMultiMode = false;
        } else {
            mHistoryAdapter.setMultiMode(false);
            mHistoryAdapter.setAllCheck(false);
            mHistoryAdapter.notifyDataSetChanged();
        }
        updateSubTitleView(false);
        mTitleTextView.setText(R.string.identify_songs_history);
        setOptionsMenuHideMode(true);
    }

    /**
     * Same layout switch and counter text as updateTitleView, used on the older path.
     */
    private void updateSubTitleView(boolean show) {
        if (!show) {
            mBatchLayout.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.GONE);
            mBatchLayout.setVisibility(View.VISIBLE);
            int selCnt = 0;
            if (mLocalMultiMode) {
                selCnt = getPcmSelectCnt();
            } else {
                selCnt = getSelectedCnt();
            }
            mSubTitleLeft.setText(getString(R.string.identify_multiple_select_text, "" + selCnt));
            if (selCnt == (mLocalMultiMode ? mPcmAdapter.getCount() : mHistoryAdapter.getCount())) {
                mSubTitleRight.setText(R.string.cancel_select_all);
            } else {
                mSubTitleRight.setText(R.string.select_all_track);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the playback service, lets the manager release its resources and closes the
        // history cursor.
        MusicUtils.unbindFromService(mToken);
        super.onDestroy();
        mManager.onActivityDestory();
        if (mHistoryAdapter != null && mHistoryAdapter.getCursor() != null) {
            mHistoryAdapter.getCursor().close();
        }
        if (mMyhanlder != null) {
            // Pending posts are removed and the field nulled so background threads finishing later
            // deliver nothing.
            mMyhanlder.removeCallbacksAndMessages(null);
            mMyhanlder = null;
        }
    }

    /**
     * Row views cached by both adapters; recording rows fill only name, date and checkbox, so
     * their singer and buffer fields stay null.
     */
    static class ViewHolder {
        AmigoCheckBox mCheckBox;
        TextView mName;
        TextView mSinger;
        TextView mDate;
        ProgressBar mBuffer;
    }

    /**
     * Cursor adapter for the history page; a new instance is built for each query, so the check
     * array sized from the cursor count matches the rows it shows.
     */
    class HistoryAdapter extends CursorAdapter {
        /**
         * Row whose online search is pending, or -1 when none; that row shows a progress bar.
         */
        private int bufferPosition;
        private boolean isMultiMode;
        private boolean[] checkPos;

        public HistoryAdapter(Context context, Cursor c) {
            super(context, c);
            isMultiMode = false;
            bufferPosition = -1;
            checkPos = new boolean[c.getCount()];
        }

        public int getBufferPostion() {
            return bufferPosition;
        }

        public void setBufferPosition(int pos) {
            bufferPosition = pos;
        }

        public boolean[] getCheckpos() {
            return checkPos;
        }

        /**
         * pos must be below the cursor count given to the constructor.
         */
        public boolean isSelect(int pos) {
            return checkPos == null ? false : checkPos[pos];
        }

        public void setUnCheck(int pos) {
            if (checkPos != null) {
                checkPos[pos] = false;
            }
        }

        public void setCheck(int pos) {
            if (checkPos != null) {
                checkPos[pos] = true;
            }
        }

        public void setAllCheck(boolean allOrNot) {
            if (checkPos != null) {
                for (int i = 0; i < checkPos.length; i++) {
                    checkPos[i] = allOrNot;
                }
            }
        }

        public void setMultiMode(boolean flag) {
            isMultiMode = flag;
        }

        public boolean getMultiMode() {
            return isMultiMode;
        }

        /**
         * Fills a history row; the date column holds epoch milliseconds as text, formatted in the
         * device time zone with US digits, so "0" shows 1970/01/01 00:00:00 when the zone is UTC.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.mName.setText(cursor.getString(COLUMN_INDEX_NAME));
            holder.mSinger.setText(cursor.getString(COLUMN_INDEX_SINGER));
            String date = cursor.getString(COLUMN_INDEX_DATE);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            holder.mDate.setText(format.format(new Date(Long.parseLong(date))));
            // In multi-select the progress bar is hidden and the checkbox reflects the check array
            // at the cursor's row.
            if (isMultiMode) {
                holder.mBuffer.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(checkPos[cursor.getPosition()]);
            } else {
                if (bufferPosition == cursor.getPosition()) {
                    holder.mBuffer.setVisibility(View.VISIBLE);
                } else {
                    holder.mBuffer.setVisibility(View.GONE);
                }
                holder.mCheckBox.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is stored as the view tag so bindView can reuse the lookups for recycled
            // rows.
            View view = getLayoutInflater().inflate(R.layout.music_identify_history_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.name);
            holder.mSinger = (TextView) view.findViewById(R.id.singer);
            holder.mDate = (TextView) view.findViewById(R.id.date);
            holder.mCheckBox = (AmigoCheckBox) view.findViewById(R.id.checkbox);
            holder.mBuffer = (ProgressBar) view.findViewById(R.id.buffer);
            view.setTag(holder);
            return view;
        }

    }

    /**
     * Adapter over mLocalPcms; the check array must be re-created with initCheckPos whenever that
     * list changes, which the handler does after each rescan.
     */
    class LocalPcmAdapter extends BaseAdapter {
        /**
         * Position of the recording under recognition, or -1 when none is running.
         */
        private int bufferpos = -1;
        private boolean[] checkPos;
        boolean mutiMode;

        public LocalPcmAdapter() {
            initCheckPos();
        }

        public boolean getMultiMode() {
            return mutiMode;
        }

        public void setMultiMode(boolean flag) {
            mutiMode = flag;
        }

        public boolean[] getCheckpos() {
            return checkPos;
        }

        /**
         * Sizes the array to the current list and discards every existing check.
         */
        public void initCheckPos() {
            checkPos = new boolean[mLocalPcms.size()];
        }

        public boolean isSelect(int pos) {
            return checkPos == null ? false : checkPos[pos];
        }

        public void setUnCheck(int pos) {
            if (checkPos != null) {
                checkPos[pos] = false;
            }
        }

        public void setCheck(int pos) {
            if (checkPos != null) {
                checkPos[pos] = true;
            }
        }

        public void setAllCheck(boolean allOrNot) {
            if (checkPos != null) {
                for (int i = 0; i < checkPos.length; i++) {
                    checkPos[i] = allOrNot;
                }
            }
        }

        public void setBufferPosition(int pos) {
            bufferpos = pos;
        }

        public int getBufferPosition() {
            return bufferpos;
        }

        @Override
        public int getCount() {
            return mLocalPcms.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position lies past the end of the list instead of throwing.
            return mLocalPcms.size() < position + 1 ? null : mLocalPcms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shows a recognizing label for the marked row and an unrecognized label otherwise; the
         * date comes from the file name, read as epoch milliseconds before its last dot.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.music_identify_local_pcm_item, null);
                holder.mName = (TextView) convertView.findViewById(R.id.pcm);
                holder.mDate = (TextView) convertView.findViewById(R.id.date);
                holder.mCheckBox = (AmigoCheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mutiMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(checkPos[position]);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }
            if (bufferpos == position) {
                holder.mName.setText(R.string.identify_songs_recognize_pcm);
            } else {
                holder.mName.setText(R.string.identify_songs_unrecognized);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            String time = "";
            try {
                time = mLocalPcms.get(position);
                // Keeps the part after the last slash and then the part before the last dot; for a
                // path ending in "/123.pcm" that is "123", shown as 123 ms after the epoch.
                time = time.substring(time.lastIndexOf("/") + 1, time.length());
                time = time.substring(0, time.lastIndexOf("."));
                time = format.format(new Date(Long.parseLong(time)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mDate.setText(time);
            return convertView;
        }
    }

    /**
     * Database deletion of selected history rows; the constructor runs on the caller's thread and
     * reads the md5 of each checked position from the cursor, so run touches only the database.
     */
    class DeleteThread extends Thread {
        private boolean[] checkPos;
        private Cursor cursor;
        private ArrayList<String> md5s = new ArrayList<String>();

        public DeleteThread(Cursor cursor, boolean[] checkPos) {
            this.checkPos = checkPos;
            this.cursor = cursor;
            for (int i = 0; i < checkPos.length; i++) {
                if (checkPos[i]) {
                    // Positions the cursor cannot reach are skipped and contribute no md5.
                    if (cursor.moveToPosition(i)) {
                        md5s.add(cursor.getString(COLUMN_INDEX_MD5));
                    }
                }
            }
        }

        @Override
        public void run() {
            for (String md5 : md5s) {
                mOpenHelper.delete(md5);
            }
            // Null after onDestroy, in which case the success message is dropped.
            if (mMyhanlder != null) {
                mMyhanlder.sendEmptyMessage(MESSAGE_DELETE_SUCCESS);
            }
        }
    }

    /**
     * Online search for a tapped history row; position travels with the reply so the handler can
     * tell whether that row is still the one waiting.
     */
    class SearchThread extends Thread {
        private String searchStr;
        private int position;

        public SearchThread(String searchStr, int position) {
            this.searchStr = searchStr;
            this.position = position;
        }

        @Override
        public void run() {
            // The result travels in the message, so each reply carries its own tracks. The query
            // is "song singer", page 1, with up to 10 tracks.
            List<TrackInfoItem> resultList = mServer.getTrackListFromSearch(1, 10, searchStr);
            if (mMyhanlder != null) {
                Message message = mMyhanlder.obtainMessage(MESSAGE_UPDATE_SEARCH_RESULT);
                message.arg1 = position;
                message.obj = resultList;
                message.sendToTarget();
            }
        }
    }

    /**
     * Loads all history rows in the background and installs them as a new HistoryAdapter on the
     * main thread.
     */
    class QuerySongHistoryAsyncTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            return mOpenHelper.queryAll();
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            // If building the adapter throws, the exception is printed and the previous adapter
            // and cursor stay in place.
            try {
                Cursor oldCursor = mHistoryAdapter != null ? mHistoryAdapter.getCursor() : null;
                mHistoryAdapter = new HistoryAdapter(mContext, result);
                mRecognizedListView.setAdapter(mHistoryAdapter);
                // The old cursor is closed only after the list has switched, and not when it is
                // the same object the new adapter uses.
                if (oldCursor != null && oldCursor != result) {
                    oldCursor.close();
                }
                // The empty-info layer is touched only while the history page is showing;
                // otherwise the recordings page owns it.
                if (mCurrentTab == 0) {
                    if (mHistoryAdapter.getCount() == 0) {
                        mInfoLayer.setVisibility(View.VISIBLE);
                    } else {
                        mInfoLayer.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In multi-select a tap toggles the row's check; otherwise, with the network enabled, it reads
     * the row's name and singer, marks the row as searching and starts a SearchThread.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (mHistoryAdapter != null) {
                boolean isMultiMode = mHistoryAdapter.getMultiMode();
                if (isMultiMode) {
                    boolean select = mHistoryAdapter.isSelect(position);
                    if (select) {
                        mHistoryAdapter.setUnCheck(position);
                    } else {
                        mHistoryAdapter.setCheck(position);
                    }
                    updateTitleView(true);
                    mHistoryAdapter.notifyDataSetChanged();
                    if (isCurrentSDKVersionHigerThan18) {
                        mActionMode.invalidate();
                    } else {
                        onPrepareOptionsMenu(mMenu);
                    }
                } else {
                    if (!AppConfig.getInstance().isNetworkEnabled()) {
                        ToastUtils.showNoNetworkToast();
                    } else {
                        // the shared cursor sits on the last bound row, move it to the clicked one
                        mHistoryAdapter.getCursor().moveToPosition(position);
                        mSong = mHistoryAdapter.getCursor().getString(COLUMN_INDEX_NAME);
                        mSinger = mHistoryAdapter.getCursor().getString(COLUMN_INDEX_SINGER);
                        mHistoryAdapter.setBufferPosition(position);
                        mHistoryAdapter.notifyDataSetChanged();
                        // For name "A" and singer "B" the query becomes "A B"; the position lets
                        // the handler ignore replies for a row no longer marked.
                        SearchThread searchThread = new SearchThread(mSong + " " + mSinger, position);
                        searchThread.start();
                    }
                }
            }
        }
    };

    /**
     * Long press on a history row enters multi-select for the history list; mLocalMultiMode stays
     * false here, which routes selection to this adapter.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mHistoryAdapter != null) {
                ProgressBar mBuffer = ((ProgressBar) view.findViewById(R.id.buffer));
                // A row with a pending search refuses the long press and returns false, so it does
                // not enter multi-select.
                if (mBuffer.getVisibility() == View.VISIBLE) {
                    return false;
                }
                boolean isMultMode = mHistoryAdapter.getMultiMode();
                if (!isMultMode) {
                    showActionMode(position);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Receives background results on the thread that created it in onCreate; the weak reference
     * lets a finished activity be collected, and messages for a missing or finishing activity are
     * ignored.
     */
    private static class Myhandler extends Handler {
        private WeakReference<IdentifySongHistory> mActivity = null;

        public Myhandler(IdentifySongHistory activity) {
            mActivity = new WeakReference<IdentifySongHistory>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final IdentifySongHistory activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case MESSAGE_PCM_INIT_SUCCESS:
                if (msg.obj != null) {
                    // The list is refilled in place because the adapter reads the same object; a
                    // null payload keeps the old contents.
                    activity.mLocalPcms.clear();
                    activity.mLocalPcms.addAll((ArrayList<String>) msg.obj);
                }
                if (activity.mPcmAdapter != null) {
                    // The check array is rebuilt for the new list size, which clears any
                    // selection.
                    activity.mPcmAdapter.initCheckPos();
                    activity.mPcmAdapter.notifyDataSetChanged();
                }
                if (activity.mInfoLayer != null && activity.mCurrentTab == 1) {
                    if (activity.mLocalPcms.size() == 0) {
                        activity.mInfoLayer.setVisibility(View.VISIBLE);
                    } else {
                        activity.mInfoLayer.setVisibility(View.GONE);
                    }
                }
                break;
            case MESSAGE_DELETE_SUCCESS:
                // Deletion finished: the dialog closes, multi-select ends for the history list and
                // the history is queried again.
                if (activity.mDialog != null && activity.mDialog.isShowing()) {
                    activity.mDialog.dismiss();
                }
                Toast.makeText(activity.mContext, R.string.identify_multiple_select_delete_succ, Toast.LENGTH_SHORT).show();
                if (activity.isCurrentSDKVersionHigerThan18) {
                    activity.mActionMode.finish();
                } else {
                    activity.quitMultiMode();
                }
                activity.startQuerySongHistoryAsync();
                break;
            case MESSAGE_UPDATE_SEARCH_RESULT:
                int buffer = msg.arg1;
                // The reply is used only if its row is still marked; tapping another row moves the
                // marker, so the earlier reply is dropped.
                if (activity.mHistoryAdapter.getBufferPostion() == buffer) {
                    activity.mResultList = (List<TrackInfoItem>) msg.obj;
                    activity.mHistoryAdapter.setBufferPosition(-1);
                    activity.mHistoryAdapter.notifyDataSetChanged();
                    if (activity.mResultList != null && activity.mResultList.size() > 0) {
                        // Plays the found tracks from index 0, passing a fixed label and code,
                        // then opens the playback screen in online mode, clearing activities above
                        // it.
                        MusicUtils.playOnlineListAll(activity.mContext,
                                activity.mResultList,
                                 0,
                                "听歌识曲播放",
                                "5");
                        Intent intent = new Intent().setClass(activity.mContext, MediaPlaybackActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("mode", 0);
                        intent.putExtra("isOnline", true);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.media_play_back_in, R.anim.media_play_back_keep);
                    } else {
                        //go to recommend interface
                        Intent intent = new Intent(activity.mContext, IdentifyRecommendActivity.class);
                        // With no tracks found, the recommendation screen gets the name and singer
                        // of the row that was searched.
                        intent.putExtra("song", activity.mSong);
                        intent.putExtra("singer", activity.mSinger);
                        activity.startActivity(intent);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Column positions in the cursor returned by queryAll; this activity reads the md5, name,
     * singer and date columns, so these values must follow the query's column order.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_MD5 = 1;
    private static final int COLUMN_INDEX_RATE = 2;
    private static final int COLUMN_INDEX_NAME = 3;
    private static final int COLUMN_INDEX_SINGER = 4;
    private static final int COLUMN_INDEX_ALBUM = 5;
    private static final int COLUMN_INDEX_OFFSET = 6;
    private static final int COLUMN_INDEX_DURATIONT = 7;
    private static final int COLUMN_INDEX_DATE = 8;

    //connect to service
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        // Converts the binder into the playback service interface; onServiceDisconnected sets it
        // back to null.
        public void onServiceConnected(ComponentName name, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }
    };
}
