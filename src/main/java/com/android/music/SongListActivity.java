/*
 * Shows one song list as two stacked layers: a header fragment with the cover, blurred background,
 * name, play count, description and action buttons, and a song list fragment above it. The intent
 * bundle fills one shared SongList before either fragment is built, and both fragments read from
 * that same object. Header details can be fetched again on background threads, and the results
 * come back through Handlers on the main thread. Bulk mode starts on a long press or on the bulk
 * download button and ends through the back key, the bulk back button or the download menu item;
 * while it is on, a title bar slides in and the download menu item follows the selection.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.activity.SongListDescriptionActivity;
import com.android.music.bean.SongList;
import com.android.music.fragement.SongListSongsFragment;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CollectUtil;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.view.GnMusicDragEvent;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongListActivity extends GnMusicLayeredPageActivity {

    private static final String LOG_TAG = "SongListActivity";
    
    private static final int MENU_DOWNLOAD_ID = 1;

    /**
     * Read from the SONGBOARD_NO_INFO extra; when true, onCreate starts QuerySongBoardDetailThread
     * to fetch the header details by id.
     */
    private boolean mIsFromBanner = false;
    public static final String DEFAULT_SONG_LIST_ID = "6917";
    
    /**
     * Message codes handled by mHandler. Codes 4 and 5 only show a toast.
     */
    private static final int MSG_SONGBOARD_DETAIL = 1;
    private static final int MSG_RCOMMEND_COMPLRTR = 4;
    private static final int MSG_RCOMMEND_FAIL = 5;

    /**
     * Length in milliseconds of the slide and fade of the bulk title bar in startTitleBulkAnim.
     */
    private static final int TITLE_BULK_ANIMATION_DURATION = 300;

    private SongListDownFragment mDownFragment;
    private SongListSongsFragment mUpFragment;
    /**
     * Set in onCreate from the song_list_cover_min_height dimension; the log line before that
     * assignment prints the field's initial value.
     */
    private float mListViewInitPosition;
    private RelativeLayout mNPView;
    private TextView mCBBulk;
    /**
     * Mirrors the select-all label: true shows the cancel-select-all text, false shows the
     * select-all text (see changeAllCheckedState).
     */
    private boolean isAllChecked = false; 
    private TextView mTVTitle;
    /**
     * Lets the first setNowPlayingStatus call, made from initOperateView, skip the title
     * animation; initOperateView clears it right after that call.
     */
    private boolean mIsFirst = true;
    private RelativeLayout mBulkTitleLayout;
    /**
     * Guards bulkDownload so repeated taps while bulk mode is on do nothing; cleared wherever bulk
     * mode is left through this activity.
     */
    private boolean mIsBulking = false;
    private SongList mSongList;
    private AmigoAlertDialog mDialog = null;
    private TextView mTVMarginBottom;

    /**
     * Keeps 2 when the intent has no "data" bundle, becomes 1 when the bundle lacks
     * "songListFrom". It is passed to the song fragment, the detail queries and the statistics
     * call.
     */
    private int mSongListDataFrom = 2;
    private String mSongListId;
    /**
     * From the "has_song_list_detail_info" bundle flag; when true, the header fragment neither
     * requests details nor applies fetched details.
     */
    private boolean hasDetailSongListInfo = false;
    public static final String SONGBOARD_NO_INFO = "songboard_no_info";

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is added to the window, so this
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Created before parseIntent, which writes the intent values into it. The same object is
        // later handed to both fragments.
        mSongList = new SongList();
        parseIntent();
        super.onCreate(bundle);
        mLayout.setBackgroundColor(BM_DEFAULT_MAIN_BG);
        
        Log.d(LOG_TAG, "mListViewInitPosition ==" + mListViewInitPosition);
        // The header fragment gets the very SongList that mHandler updates, so its name checks and
        // collect state read the current values.
        mDownFragment = new SongListDownFragment(mSongList);
        mUpFragment = new SongListSongsFragment(mSongList, mSongListDataFrom);
        mUpFragment.setDateSource("歌单总播放");
        mUpFragment.setListType("1");
        mListViewInitPosition = getResources().getDimensionPixelOffset(R.dimen.song_list_cover_min_height);
        // A long press on a song enters bulk mode through longClickEvent.
        mUpFragment.setLongClickEvent(longClickEvent);
        
        // The song fragment is the layer that moves over the header fragment; the base class does
        // the dragging.
        setLayout(mUpFragment, mDownFragment);
        // 初始化拖拽层的内容
        getDragTextView().setText(getResources().getString(R.string.pull_down_to_show_text));
        // Only pages opened with the SONGBOARD_NO_INFO flag fetch details here; the header
        // fragment may also request them on its own (see initHeadView).
        if (mIsFromBanner) {
            new QuerySongBoardDetailThread().start();
        }
        // initBulkView must run before initOperateView, because setNowPlayingStatus reads mPBar,
        // mTVMarginBottom, mCBBulk, mTVTitle and mBulkTitleLayout, which initBulkView looks up.
        initBulkView();
        initOperateView();
        AppConfig.getInstance().setYujuStatics(true);
        // Lets the layout extend under the status bar. The bulk title bar then slides by the
        // status bar height in startTitleBulkAnim.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void refreshPlayingItem() {
        // Redraws the song rows so the playing mark follows the current track.
        if (mUpFragment != null) {
            mUpFragment.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the bulk title bar views. The bar starts invisible, and its back button leaves bulk
     * mode the same way the back key does.
     */
    private void initBulkView() {
        mTVMarginBottom = (TextView) findViewById(R.id.layer_bar_bottom);
        mBulkTitleLayout = (RelativeLayout) findViewById(R.id.gnlayer_bulk_layout);
        mBulkTitleLayout.setVisibility(View.INVISIBLE);
        mTVTitle = (TextView) findViewById(R.id.title_bulk_titlebar);
        mPBar = (ProgressBar) findViewById(R.id.title_bulk_progress);
        mCBBulk = (TextView) findViewById(R.id.title_bulk_check);
        // A tap on the select-all text flips the selection of every song (see
        // toggleCheckBoxStateOfAllItems).
        mCBBulk.setOnClickListener(About_Select_All_OnClickListener);
        ImageButton ibtnBack = (ImageButton) findViewById(R.id.title_bulk_back);
        if (ibtnBack != null) {
            ibtnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the bulk flags before the fragment leaves bulk mode, so the following
                    // setNowPlayingStatus(true) animates the bar out.
                    if (mUpFragment != null) {
                        mIsAllOpe = false;
                        mIsBulking = false;
                        mUpFragment.leaveBulkOperate();
                    }
                    setNowPlayingStatus(true);
                }
            });
        }
    }

    /**
     * A long press on a row already in bulk mode does nothing. Otherwise it enters bulk mode with
     * the pressed row selected and enables the download item, since one song is now chosen.
     */
    private LongClickEvent longClickEvent = new LongClickEvent() {

        @Override
        public void onLongClickListener(int position) {
            if (mUpFragment != null) {
                if (mUpFragment.isBulking()) {
                    return;
                }
                mUpFragment.enterBulkOperate();
                mUpFragment.addSingleSongToBulk(position);
            }
            setAllDelStatus(true);
            setNowPlayingStatus(false);
        }
    };

    /********* 全选功能 ***************/
    private OnClickListener About_Select_All_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The log shows the state the toggle is about to set, which is the inverse of the
            // current flag.
            LogUtil.i("Activity", "全部选择  isAllChecked  =  " + !isAllChecked);
            toggleCheckBoxStateOfAllItems();
        }
    };
    
    /**
     * Copies the "data" bundle of the intent into mSongList. Without a bundle, the fields keep
     * their defaults and mSongListId stays unset.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        mIsFromBanner = intent.getBooleanExtra(SongListActivity.SONGBOARD_NO_INFO, false);
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            // A missing or empty "id" falls back to DEFAULT_SONG_LIST_ID. The id is then parsed as
            // a long for the SongList.
            mSongListId = bundle.getString("id", DEFAULT_SONG_LIST_ID);
            if (TextUtils.isEmpty(mSongListId)) {
                mSongListId = DEFAULT_SONG_LIST_ID;
                LogUtil.e("Activity", "parseIntent mSongListId is empty, set to default " + DEFAULT_SONG_LIST_ID);
            }
            // A missing "songListFrom" key yields 1 here, unlike the field's default of 2 when no
            // bundle is present.
            mSongListDataFrom = bundle.getInt("songListFrom", 1);
            mSongList.setDataFrom(mSongListDataFrom);
            LogUtil.i("Activity", "数据来源：" + mSongListDataFrom);
            mSongList.setSongListId(Long.valueOf(mSongListId));
            mSongList.setName(bundle.getString("title", ""));
            mSongList.setDescription(bundle.getString("description", ""));
            mSongList.setPictureUrl(bundle.getString("boardCoverUrl", ""));
            // The play count is kept as text; it is turned into a number only when the header
            // shows it.
            mSongList.setPlayCount(bundle.getString("bordPlayCount", "0"));
            hasDetailSongListInfo = bundle.getBoolean("has_song_list_detail_info", false);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the list id, name and source to the statistics helper every time the page comes to
        // the front.
        YouJuUtils.postSonglistInfo(mSongListId, mSongList.getName(), mSongListDataFrom);
    }
    
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed before the window
        // goes away.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
    
    /*********************************向服务器查询歌单信息 *****************************************************/
    private class QuerySongBoardDetailThread extends Thread {

        @Override
        public void run() {
            // Runs off the main thread. A null result sends nothing, so the header keeps its
            // intent values.
            BoardItem mBoardItem = UltimateMusic.getInstance().getSongListInfoById(mSongListId, mSongListDataFrom);
            if (mBoardItem != null) {
                // The BoardItem travels in msg.obj to mHandler, which updates mSongList on the
                // main thread.
                mHandler.obtainMessage(MSG_SONGBOARD_DETAIL, mBoardItem).sendToTarget();
            }
        }
    }

    
    /**
     * 随机播放
     */
    public void randomPlay() {
        mUpFragment.randomPlay();
    }

    /**
     * 批量下载
     */
    public void bulkDownload() {
        // Enters bulk mode and then selects everything. setNowPlayingStatus(false) resets
        // isAllChecked to false, so the toggle flips it to true, adds all songs and enables the
        // download item.
        if (!mIsBulking) {
            mIsBulking = true;
            mUpFragment.bulkDownload();
            setAllDelStatus(false);
            setNowPlayingStatus(false);
            toggleCheckBoxStateOfAllItems();
        }
    }

    @Override
    protected boolean isLayoutBottomToTitle() {
        return false;
    }

    /**
     * 切换到批量处理界面设置
     */
    public void setNowPlayingStatus(boolean bShow) {
        // true leaves bulk mode and false enters it. In both cases the select-all state is reset
        // and the title bar animates. mIsAllOpe must be set before startTitleBulkAnim, which reads
        // it to pick the direction.
        if (bShow) {
            mIsAllOpe = false;
            mNPView.setVisibility(View.VISIBLE);
            changeAllCheckedState(false);
            mPBar.setVisibility(View.GONE);
            setOptionsMenuHideMode(true);
            mTVMarginBottom.setVisibility(View.GONE);
            startTitleBulkAnim();
        } else {
            mIsAllOpe = true;
            mNPView.setVisibility(View.INVISIBLE);
            changeAllCheckedState(false);
            setOptionsMenuHideMode(false);
            // The bottom margin bar is hidden on entering bulk mode only when the SDK check passes
            // and the skin has no white background; otherwise it keeps its visibility.
            if(MusicUtils.isCurrentSDKVersionHigher(18)
                    && !SkinMgr.getInstance().getIsWhiteBackgound()) {
                mTVMarginBottom.setVisibility(View.INVISIBLE);
            }
            startTitleBulkAnim();
        }
        // Updates the selected count shown in the bulk title.
        changeActionBarTitle();
    }

    /**
     * Only sets the flag and the label text; it does not change the selection in the song
     * fragment.
     */
    public void changeAllCheckedState(boolean flag) {
        isAllChecked = flag;
        if (isAllChecked) {
            mCBBulk.setText(getResources().getString(R.string.cancel_select_all));
        }else {
            mCBBulk.setText(getResources().getString(R.string.select_all_track));
        }
    }

    public void changeActionBarTitle() {
        try {
            // The count is the size of the fragment's bulk selection list. Any exception here is
            // printed and the title keeps its old text.
            mTVTitle.setText(getString(R.string.allsong_selected, mUpFragment.getListAllOp().size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTitleBulkAnim() {
        // Skipped on the first call from initOperateView, so the page opens without the bar
        // animating. Entering bulk mode animates 0 up to the status bar height, and leaving
        // animates back to 0.
        if(!mIsFirst) {
            mBulkTitleLayout.setVisibility(View.VISIBLE);
            final int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            ValueAnimator animator;
            if (mIsAllOpe) {
                animator = ValueAnimator.ofInt(0, statusBarHeight);
            } else {
                animator = ValueAnimator.ofInt(statusBarHeight, 0);
            }
            mBulkTitleLayout.setVisibility(View.VISIBLE);
            animator.addUpdateListener(new AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    int y = (Integer) value.getAnimatedValue();
                    // Worked example with a status bar of 60 px: at y = 30 the bar is half
                    // transparent and sits 30 px down, and the header title alpha is 1 - 0.5 =
                    // 0.5. The two layers cross-fade.
                    mBulkTitleLayout.setAlpha((float)y / statusBarHeight);
                    mDownFragment.setTitleAlpha(1 - (float)y / statusBarHeight);
                    mBulkTitleLayout.setY(y);
                    // When leaving bulk mode, the frame that reaches 0 hides the bar, so it stops
                    // covering the header title.
                    if (!mIsAllOpe && y == 0) {
                        mBulkTitleLayout.setVisibility(View.GONE);
                    }
                }
            });
            animator.setDuration(TITLE_BULK_ANIMATION_DURATION);
            animator.start();
        }
    }

    /**
     * Flips isAllChecked and then mirrors it in the fragment. Selecting all enables the download
     * item, and clearing all disables it.
     */
    public void toggleCheckBoxStateOfAllItems() {
        changeAllCheckedState(!isAllChecked);
        if(isAllChecked) {
            if (mUpFragment != null) 
                mUpFragment.addAllSongToBulk();
        } else {
            if (mUpFragment != null) 
                mUpFragment.removeAllSongFromBulk();
        }
        setAllDelStatus(isAllChecked);
        changeActionBarTitle();
    }

    //设置批量操作栏按钮是否可用  
    private boolean mIsEnableMenuItem;
    /**
     * Enables or disables the download item and swaps its icon. The flag is kept in
     * mIsEnableMenuItem so onPrepareOptionsMenu can rebuild the same state when the menu is
     * prepared again.
     */
    public void setAllDelStatus(boolean bdis) {
        if(mDownItem!=null) {
            mDownItem.setEnabled(bdis);
            if(bdis) {
                mDownItem.setIcon(R.drawable.icon_download_list_skin_white);
            }else {
                mDownItem.setIcon(R.drawable.icon_download_gray_skin_white);
            }
        }
        mIsEnableMenuItem = bdis;
        // Before onCreateOptionsMenu has run, mMenu and mDownItem are null, so only the flag is
        // stored.
        if(mMenu!=null)
            updateOptionsMenu(mMenu);
    }

    /**
     * True while bulk mode is on. The back key, the title animation direction and
     * setNowPlayingStatus all read or write it.
     */
    private boolean mIsAllOpe;
    private MenuItem mDownItem;//下载歌曲

    private Menu mMenu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Kept so setAllDelStatus can push item state changes into the menu later.
        mMenu = menu;
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mDownItem = menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.download).setIcon(R.drawable.icon_download_gray_skin_white);
        }else {
            mDownItem = menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.download).setIcon(R.drawable.icon_download_gray);
        }
        mDownItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Starts disabled; the first selection enables it through setAllDelStatus.
        mDownItem.setEnabled(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Sets the icon and enabled state from mIsEnableMenuItem each time the menu is prepared,
        // with a gray icon for each theme when disabled.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mDownItem.setIcon(mIsEnableMenuItem ? R.drawable.icon_download_menuitem : R.drawable.icon_download_gray_skin_white); 
        }else {
            mDownItem.setIcon(mIsEnableMenuItem ? R.drawable.icon_download_menuitem : R.drawable.icon_download_gray);
        }
        mDownItem.setEnabled(mIsEnableMenuItem);
        updateOptionsMenu(mMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mUpFragment == null)
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
        // Starts the download through the song fragment and then leaves bulk mode, clearing
        // mIsBulking so bulkDownload can start again.
        case MENU_DOWNLOAD_ID:
                mUpFragment.downloadAllSong();
                mUpFragment.leaveBulkOperate();
                mIsBulking = false;
                setNowPlayingStatus(true);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Background color set on the layered layout in onCreate.
     */
    private static final int BM_DEFAULT_MAIN_BG = 0xfffafafa;

    
    private ProgressBar mPBar;

    /**
     * Must run after initBulkView. The first setNowPlayingStatus(true) shows the now-playing bar
     * without animating, because mIsFirst is still true; clearing mIsFirst afterwards lets later
     * calls animate.
     */
    private void initOperateView() {
        mNPView = (RelativeLayout)findViewById(R.id.nowplaying);
        setNowPlayingStatus(true);
        mIsFirst = false;
        setAllDelStatus(false);
    }

    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1) {
        Log.i("qinl", "arg0 = " + arg0);
        // The menu key is consumed on both down and up, so it does nothing on this page.
        if (arg0 == KeyEvent.KEYCODE_MENU) {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
            return true;
        }else if (arg0 == KeyEvent.KEYCODE_BACK) {
            // In bulk mode the back key leaves bulk mode and returns false without calling super.
            // Outside bulk mode it finishes the activity and then also passes the key to super.
            if (mIsAllOpe) {
                if (mUpFragment != null)
                    mIsAllOpe = false;
                mIsBulking = false;
                mUpFragment.leaveBulkOperate();
                setNowPlayingStatus(true);
                return false;
            }
            else {
                finish();
            }
        }
        return super.onKeyDown(arg0, arg1);
    }

    @Override
    public boolean onKeyUp(int arg0, KeyEvent arg1) {
        if (arg0 == KeyEvent.KEYCODE_MENU) {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
            return true;
        }
        return super.onKeyUp(arg0, arg1);
    }

    /**
     * Drag callbacks for the layered layout. Only scrolling does work: it hands the layer position
     * to the header fragment to move and fade it.
     */
    public GnMusicDragEvent gnMusicDragEvent = new GnMusicDragEvent() {

        @Override
        public void doWhenLayoutToDown() {

        }

        @Override
        public void doWhenLayoutToTop() {
        }

        @Override
        public void doWhenLayoutToMid() {
        }

        @Override
        public void doWhenLayoutScroll(float pos){
            Log.d(LOG_TAG, "pos ==" + pos);
            // Skipped once the activity is finishing, so header views are not changed while the
            // page is going away.
            if (!SongListActivity.this.isFinishing()) {
                mDownFragment.setUpLayerImageViewXY(pos);
            }
        }
    };

    public static class SongListDownFragment extends Fragment {

        /**
         * Message codes for mDownFragmentHandler; the result of each background task comes back
         * under one of them.
         */
        private static final int REGET_SONGLIST_INFO_SUCCESS = 200;
        private static final int INIT_BLUR_BG_SUCCESS = 100;

        private SongList mSongList;

        private TextView mSongListName;
        private TextView mPlayCountView;
        private TextView mDescription;

        private View mDescriptionView;
        private View mDetailDescriptionView;

        /**
         * Cover height in pixels. Layer positions above it stretch the header downward, and
         * positions below it move the header up (see setUpLayerImageViewXY).
         */
        private float mDefaultImageHeight;
        private View mHeadView;
        private View mContentView;
        private TextView mSongListTitle;
        private TextView mSongListCollectDes;
        private ImageView mSongListCollectIcon;
        private ImageView mHeadPictorial;
        private ImageLoader mImageLoader;
        private View mTitleLayout;

        /**
         * In dp terms the first stage is 97 and the second 54, which add up to the cap of 151, so
         * the second stage ends where the upward move is capped.
         */
        private int mMaxUpMoveHeight;
        private int mFirstUpMoveHeight;
        private int mSecondUpMoveHeight;
        private int mStartMarginTop;

        /**
         * Text color of the collect label while the list is collected.
         */
        private static int COLLECTED_TEXT_COLOR = 0xFFF44778;

        private SongListActivity mActivity;

        /**
         * Takes the activity's own SongList, so reads here see changes made by the activity's
         * mHandler.
         */
        public SongListDownFragment(SongList songList) {
            mSongList = songList;
        }

        /**
         * Android uses the no-argument constructor when it recreates a fragment. mSongList is then
         * null, and initHeadViewData and requestSongListInfo skip their work.
         */
        public SongListDownFragment() {
            this(null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mDefaultImageHeight = getResources().getDimension(R.dimen.song_list_cover_height);
            // dp values are turned into pixels once here and reused on every scroll step.
            mMaxUpMoveHeight = DisplayUtils.dip2px(getActivity(), 151);
            mFirstUpMoveHeight = DisplayUtils.dip2px(getActivity(), 97);
            mSecondUpMoveHeight = DisplayUtils.dip2px(getActivity(), 54);
            mStartMarginTop = DisplayUtils.dip2px(getActivity(), -134);
            // The cast requires the host activity to be a SongListActivity; the fields it reads,
            // such as mSongList and hasDetailSongListInfo, belong to that activity.
            mActivity = (SongListActivity) getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title is set up before the header, because initHeadView may start requests whose
            // results write into header views.
            View view = inflater.inflate(R.layout.down_fragment_layout,
                    null);
            mImageLoader = ImageLoader.getInstance();
            initTitle(view);
            initHeadView(view);
            return view;
        }

        private void initTitle(View view) {
            View backBtn = (ImageButton) view.findViewById(R.id.tracklist_back);
            mTitleLayout = view.findViewById(R.id.song_list_title_layout);
            if (backBtn != null) {
                backBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header's own back button closes the whole activity.
                        mActivity.finish();
                    }
                });
            }
        }

        /**
         * Called from the activity while the bulk title bar animates, so the two title bars
         * cross-fade.
         */
        private void setTitleAlpha(float f) {
            mTitleLayout.setAlpha(f);
        }
        
        /**
         * Loads the cover synchronously on a pool thread and blurs it. The Task is given the
         * prepared message, and the handler accepts the result only if it is a Bitmap.
         */
        private void initHeadBlurBackground(final String pictureUrl) {
            Message message = mDownFragmentHandler.obtainMessage();
            message.what = INIT_BLUR_BG_SUCCESS;
            ThreadPoolManager.getInstance().executeForegroundTask(new Task(message) {

                @Override
                public Object executeTask() {
                    Bitmap bitmap = mImageLoader.loadImageSync(pictureUrl);
                    return BlurBitmapUtils.getBlurBitmap(bitmap, new BlurBitmapParam(180, 180, 2));
                }
            });
        }
        
        /**
         * Receives results from the background tasks. Messages with a null obj are dropped, so a
         * failed load or query leaves the header as it is.
         */
        private Handler mDownFragmentHandler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj == null) {
                    return;
                }
                if (msg.what == INIT_BLUR_BG_SUCCESS) {
                    if (msg.obj instanceof Bitmap) {
                        Bitmap mBlurBitmap = (Bitmap) msg.obj;
                        mHeadView.setBackground(new BitmapDrawable(mBlurBitmap));
                    }
                } else if (msg.what == REGET_SONGLIST_INFO_SUCCESS) {
                    if (msg.obj instanceof BoardItem) {
                        BoardItem songListInfo = (BoardItem) msg.obj;
                        // Builds a separate SongList from the server reply. refreshHeadViewData
                        // compares it with the shared mSongList and does not copy its values into
                        // mSongList.
                        SongList songList = new SongList();
                        songList.setPlayCount(songListInfo.getPlayedNumbers());
                        songList.setPictureUrl(songListInfo.getBackgroundUrl());
                        songList.setDescription(songListInfo.getBoardDiscription());
                        songList.setName(songListInfo.getBoardTitle());
                        
                        // Pages that arrived with full detail info ignore the fetched reply and
                        // keep the intent values.
                        if(!mActivity.hasDetailSongListInfo) {
                            refreshHeadViewData(songList);
                        }
                    }
                }
            }
        };
        
        /**
         * Looks up the header views, shows the intent data right away, asks the server for details
         * when needed, then wires up the buttons and the collect state.
         */
        private void initHeadView(View view) {
            mHeadView = view.findViewById(R.id.songlist_head_background);
            mContentView = view.findViewById(R.id.ll_content);
            mSongListTitle = (TextView) view.findViewById(R.id.titlebar);
            mSongListName = (TextView) view.findViewById(R.id.song_list_name);
            mPlayCountView = (TextView) view.findViewById(R.id.play_number);
            mDescription = (TextView) view.findViewById(R.id.song_list_description);
            mDescriptionView = view.findViewById(R.id.description_view);
            mDetailDescriptionView = view.findViewById(R.id.detail_description);

            mHeadPictorial = (ImageView) view.findViewById(R.id.songlist_head_picture);
            initHeadViewData(mSongList);

            // The request result is applied through mDownFragmentHandler and refreshHeadViewData,
            // which only fills empty fields and the play count.
            if (!mActivity.hasDetailSongListInfo) {
                requestSongListInfo(mSongList);
            }
            initListViewHead();
            updateCollectUi();
        }

        /**
         * Wires the collect, random play and bulk download buttons. The latter two call back into
         * the activity.
         */
        private void initListViewHead() {
            mSongListCollectDes = (TextView) mHeadView.findViewById(R.id.collect_text);
            mSongListCollectIcon = (ImageView) mHeadView.findViewById(R.id.collect_icon);

            LinearLayout saveSelectionLayout = (LinearLayout) mHeadView.findViewById(R.id.collect_view);
            saveSelectionLayout.setVisibility(View.VISIBLE);
            saveSelectionLayout.setOnClickListener(collectSongListClickListener);

            View randomPlay = mHeadView.findViewById(R.id.random_play);
            randomPlay.setOnClickListener(randomPlayClickListener);

            View bulkDownload = mHeadView.findViewById(R.id.bulk_download);
            bulkDownload.setOnClickListener(bulkDownloadClickListener);
        }

        /**
         * The label text is the same in both states; the icon and the text color show whether the
         * list is collected.
         */
        private void updateCollectUi() {
            String collect = mActivity.getResources().getString(R.string.collect);
            // Uses the activity's SongList id, so it works even when this fragment's own mSongList
            // is null.
            if (CollectUtil.isSongListHasBeenCollected(mActivity.mSongList.getSongListId())) {
                mSongListCollectIcon.setImageResource(R.drawable.onlineartist_favorite_pink);
                mSongListCollectDes.setText(collect);
                mSongListCollectDes.setTextColor(COLLECTED_TEXT_COLOR);
            } else {
                mSongListCollectIcon.setImageResource(R.drawable.onlineartist_favorite_skin_white);
                mSongListCollectDes.setText(collect);
                mSongListCollectDes.setTextColor(getResources().getColor(R.color.baby_blue));
            }
        }

        /**
         * Shows each non-null field of the given list. A picture URL that is present and non-empty
         * loads both the cover image and the blurred background.
         */
        public void initHeadViewData(SongList songList) {
            if (songList == null) {
                return;
            }
            if (songList.getName() != null) {
                mSongListName.setText(songList.getName());
            }
            initSongListDescriptionView(songList);
            if (songList.getPlayCount() != null) {
                // A play count text that is not numeric leaves the shown count as it was.
                try {
                    mPlayCountView.setText(MusicUtils.getStringByCountWithUnit((Long.valueOf(songList.getPlayCount())).longValue()));
                } catch (NumberFormatException e) {
                    LogUtil.e("Activity", "initHeadViewData invalid play count " + songList.getPlayCount());
                }
            }
            if (songList.getPictureUrl() != null && !songList.getPictureUrl().equals("")) {
                mImageLoader.displayImage(songList.getPictureUrl(), mHeadPictorial, ImageLoaderOptions.getInstance()
                        .getOnlineImageLoaderOptions());
                initHeadBlurBackground(songList.getPictureUrl());
            }
        }

        /**
         * With no description, no listener is added and the description view gets no click action,
         * so the detail page cannot be opened.
         */
        private void initSongListDescriptionView(final SongList songList) {
            // 文字为空时，就不用进入简介界面
            if (!StringUtil.isNullOrEmpty(songList.getDescription())) {
                ViewTreeObserver observer = mDescription.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
    
                    public void onGlobalLayout() {
                        // 判断简介内容有没有超过两行，超过两行只显示两行
                        if (mDescription.getLineCount() > 2) {
                            // Line counts are only known after layout, which is why this check
                            // runs in a global layout listener. Text over two lines is cut to two
                            // and the row opens the full description page.
                            mDescription.setMaxLines(2);
                            mDescription.setText(songList.getDescription());
                            mDetailDescriptionView.setVisibility(View.VISIBLE);
                            mDescriptionView.setOnClickListener(new OnClickListener() {
    
                                @Override
                                public void onClick(View v) {
                                    // Passes the name, description and cover URL under
                                    // "songListDescription", the keys the description screen reads
                                    // from this bundle.
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", songList.getName());
                                    bundle.putString("description", songList.getDescription());
                                    bundle.putString("boardCoverUrl", songList.getPictureUrl());
                                    intent.putExtra("songListDescription", bundle);
                                    intent.setClass(getActivity(), SongListDescriptionActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
    
                // Setting the text triggers the layout pass that runs the line check above.
                mDescription.setText(songList.getDescription());
            }
        }

        OnClickListener randomPlayClickListener = new OnClickListener() {
    
            @Override
            public void onClick(View v) {
                mActivity.randomPlay();
            }
        };
    
        OnClickListener bulkDownloadClickListener = new OnClickListener() {
    
            @Override
            public void onClick(View v) {
                mActivity.bulkDownload();
            }
        };

        /**
         * Name, description and picture are only filled if they were empty in mSongList, which is
         * not updated here. The play count is replaced only when it is present and numeric.
         */
        public void refreshHeadViewData(SongList songList) {
            if (isNeedRefreshNewData(mSongList.getName(), songList.getName())) {
                mSongListName.setText(songList.getName());
            }
            // 处理简介内容变化
            if (isNeedRefreshNewData(mSongList.getDescription(), songList.getDescription())) {
                initSongListDescriptionView(songList);
            }
            // Unlike the other fields, the play count is replaced whenever the new value parses. A
            // null count fails to parse, is logged, and the shown count stays.
            try {
                mPlayCountView.setText(MusicUtils.getStringByCountWithUnit((Long.valueOf(songList.getPlayCount())).longValue()));
            } catch (NumberFormatException e) {
                LogUtil.e("Activity", "refreshHeadViewData invalid play count " + songList.getPlayCount());
            }
            if (isNeedRefreshNewData(mSongList.getPictureUrl(), songList.getPictureUrl())) {
                mImageLoader.displayImage(songList.getPictureUrl(), mHeadPictorial);
                initHeadBlurBackground(songList.getPictureUrl());
            }
        }
    
        /**
         * True only when the old value is null or empty and the new one is non-empty. Example:
         * ("", "Pop") gives true; ("Rock", "Pop") and ("Rock", "") give false.
         */
        private boolean isNeedRefreshNewData(String originalData, String newData) {
            if ((originalData == null || originalData.equals(""))
                    && (newData != null && !newData.equals(""))) {
                return true;
            }
            return false;
        }

        /**
         * Queries the server on a pool thread by the list id and source. The BoardItem result
         * reaches the handler under REGET_SONGLIST_INFO_SUCCESS.
         */
        private void requestSongListInfo(final SongList songList) {
            if (songList != null) {
                Message message = mDownFragmentHandler.obtainMessage();
                message.what = REGET_SONGLIST_INFO_SUCCESS;
                ThreadPoolManager.getInstance().executeForegroundTask(new Task(message) {
                    @Override
                    public Object executeTask() {
                        BoardItem songlistInfo = RealServerFactory.getOnlineMusicServer().getSongListInfoById(String.valueOf(songList.getSongListId()), songList.getDataFrom());
                        return songlistInfo;
                    }
                });
            }
        }

        /**
         * Moves and fades the header to follow the layer position pos. Example with a cover height
         * of 300 px and mStartMarginTop at -134 px: pos 350 gives a top margin of -134 + 50 = -84,
         * stretching the header down.
         */
        public void setUpLayerImageViewXY(float pos) {
            if (pos >= mDefaultImageHeight) {
                RelativeLayout.LayoutParams mHeadViewParams = (LayoutParams) mHeadView.getLayoutParams();
                float moveHeight = pos - mDefaultImageHeight;
                
                float nowMarginTop = mStartMarginTop + moveHeight ;
                
                mHeadViewParams.topMargin = (int) nowMarginTop;
                mHeadView.setLayoutParams(mHeadViewParams);
                mHeadView.invalidate();
            } else {
                // Below the cover height, the header rises by the gap, capped at mMaxUpMoveHeight.
                // Example: pos 100 with height 300 gives 200, which is capped at 151 dp in pixels.
                float moveHeightToUp = mDefaultImageHeight - pos;
                if (moveHeightToUp > mMaxUpMoveHeight) {
                    moveHeightToUp = mMaxUpMoveHeight;
                }
                RelativeLayout.LayoutParams mHeadViewParams = (LayoutParams) mHeadView.getLayoutParams();
                float nowMarginTop = mStartMarginTop - moveHeightToUp ;
                mHeadViewParams.topMargin = (int) nowMarginTop;
                mHeadView.setLayoutParams(mHeadViewParams);
                mHeadView.invalidate();
                // Past the first stage the title switches to the list name and fades in over the
                // second stage. In dp terms, 97 gives alpha 0.05 and 151 gives 0.05 + 0.95 * 54/54
                // = 1.
                if (moveHeightToUp >= mFirstUpMoveHeight) {
                    mSongListTitle.setText(mActivity.mSongList.getName());
                    LogUtil.i("ceshi", "咋变了呢：" + mActivity.mSongList.getName());
                    mSongListTitle.setAlpha((float) (0.05 + 0.95 * (moveHeightToUp - mFirstUpMoveHeight) / mSecondUpMoveHeight));
                } else {
                    mSongListTitle.setText(getResources().getString(R.string.boards));
                    // Before that, the generic boards title fades out: at 48.5 dp of a 97 dp first
                    // stage its alpha is 0.5.
                    mSongListTitle.setAlpha(1 - moveHeightToUp / mFirstUpMoveHeight);
                }
                // The header content fades with the same first-stage ratio, so it is fully opaque
                // only at rest.
                mContentView.setAlpha(1 - moveHeightToUp / mFirstUpMoveHeight);
            }
        }
        
        @Override
        public void onDestroy() {
            // Drops pending results so a late blur or detail reply does not touch views of a
            // destroyed fragment.
            mDownFragmentHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
            
        private OnClickListener collectSongListClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Toggles the collected state of the activity's SongList, then redraws the
                    // icon and color. Any exception is only logged, and the UI is left unchanged.
                    CollectUtil.collectOrCancelColletSongList(getActivity(), mActivity.mSongList);
                    updateCollectUi();
                } catch (Exception e) {
                   LogUtil.i("Activity", "onSaveSelectionClickListener e=" + e.toString());
                }
            }
        };
    }
    
    /**
     * Runs on the main thread for the activity's own messages. MSG_SONGBOARD_DETAIL writes the
     * fetched fields into the shared mSongList and then redraws the header from it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SONGBOARD_DETAIL:
                // QuerySongBoardDetailThread sends this code only with a non-null BoardItem.
                BoardItem item = (BoardItem) msg.obj;
                mSongList.setName(item.getBoardTitle());
                mSongList.setDescription(item.getBoardDiscription());
                mSongList.setPictureUrl(item.getBackgroundUrl());
                mSongList.setPlayCount(item.getPlayedNumbers());
                mDownFragment.initHeadViewData(mSongList);
                break;
            case MSG_RCOMMEND_COMPLRTR:
                // Toasts use the application context, so they do not depend on this activity still
                // being shown.
                Toast.makeText(GnMusicApp.getInstance(), R.string.recommend_success, Toast.LENGTH_SHORT).show();
                break;
            case MSG_RCOMMEND_FAIL:
                Toast.makeText(GnMusicApp.getInstance(), R.string.recommend_fail, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };
}
