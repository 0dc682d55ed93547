/*
 * Shows one ranked online song list, loaded page by page into a nested list fragment, and lets the
 * user switch to a bulk-selection mode whose only action is downloading the selected songs. The
 * nested fragment fetches pages on a worker thread. It uses the list id, source and page counter
 * held by the activity, and advances the counter only when a page comes back non-empty. A long
 * press or the fragment's select-all control enters bulk mode: the activity fades and slides a
 * bulk title bar over the normal one, tracks whether every item is checked, and enables the
 * download menu item only while something is selected. Leaving bulk mode through the bulk back
 * button, the Back key or a download brings back the now-playing bar and the normal title. The
 * playback service is bound in onStart and unbound in onStop.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.YouJuUtils;
import com.android.music.tracklist.AsynTaskListFragment;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TopListActivity extends MusicBaseActivity implements ServiceConnection {
    /**
     * List fragment owned by the enclosing activity. It reads the activity's list id, data source,
     * page counter and bulk flag directly, and reports checkbox and select-all events back to it.
     * mActivity is set only in onCreate, so every callback that uses it assumes the fragment is
     * attached to a TopListActivity.
     */
    public static class OnlineListFragment extends AsynTaskListFragment {
        private TopListActivity mActivity;
        /**
         * Receives long-press positions; while it is null, long presses on items do nothing.
         */
        private LongClickEvent mEvent;
        public void setLongClickEvent(LongClickEvent event) {
            this.mEvent = event;
        }

        /**
         * While one fetch is running, another call to doSomethingWhenThreadRun returns null at
         * once instead of requesting the same page again.
         */
        private AtomicBoolean isThreadRunning;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast throws ClassCastException if this fragment is hosted by any other activity.
            mActivity = (TopListActivity)getActivity();
            isThreadRunning = new AtomicBoolean(false);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater,
                final ViewGroup container, final Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Starts loading the first page as soon as the view exists; later pages come from
            // doWhenScrolltoDown and doOnNoSongInfo.
            startAsynTask(null);

            ListView iv = getListView();
            if (iv != null) {
                iv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if (mEvent != null) {
                            mEvent.onLongClickListener(position);
                        }
                        // Returning false leaves the long press unconsumed, so the list view can
                        // still apply its own default handling after the callback.
                        return false;
                    }
                });
            }

            return view;
        }

        /**
         * Runs on the background task and requests the page numbered by the activity's mPageNo,
         * which starts at 1. Only a non-empty page increments the counter, so a null or empty
         * result means the same page is requested again on the next scroll or retry. For example,
         * after pages 1 and 2 load, mPageNo is 3; if page 3 comes back empty, it stays 3.
         */
        @Override
        protected List<TrackInfoItem> doSomethingWhenThreadRun() {
            List<TrackInfoItem> songArray = null;
            if(isThreadRunning.get()) {
                return null;
            }
            isThreadRunning.set(true);

            // 每页请求30首
            songArray = BoardHelper.getAllSongByTopListId(mActivity.mTopListDataFrom, mActivity.mTopListId,
                    mActivity.mPageNo.get(), 30);
            if (songArray != null && songArray.size() > 0) {
                mActivity.mPageNo.getAndIncrement();
            } else {
                LogUtil.d(LOG_TAG, "empty music list returned");
            }

            isThreadRunning.set(false);
            return songArray;
        }

        /**
         * When the base fragment reports no song info, the load for the current page is retried at
         * once.
         */
        @Override
        public void doOnNoSongInfo() {
            super.doOnNoSongInfo();
            startAsynTask(null);
        }

        @Override
        protected void doWhenScrolltoDown() {
            startAsynTask(null);
        }

        @Override
        public boolean isDisableClickCheckBox() {
            // Falls back to false before onCreate has set the activity reference.
            return mActivity != null ? mActivity.mIsBulking : false;
        }

        /**
         * Keeps the activity's bulk bar in step with the selection op. Any non-empty selection
         * enables download, and the select-all label flips once the selection size reaches the
         * list count minus two. With a count of 32, selecting 29 keeps "select all", while
         * selecting 30 switches to "cancel select all". A null op disables download and leaves the
         * checked state unchanged.
         */
        @Override
        public void doOnCheckBoxClick(List<Integer> op) {
            if (op != null && op.size() != 0) {
                mActivity.setAllDelStatus(true);
            } else {
                mActivity.setAllDelStatus(false);
            }

            if (op != null && getListView() != null) {
                if (op.size() < getListView().getCount() - 2)
                    mActivity.changeAllCheckedState(false);
                else
                    mActivity.changeAllCheckedState(true);
            }

            mActivity.changeActionBarTitle();
        }

        @Override
        protected int getInfoMarginTop() {
            int boardTopMargin = (int)mContext.getResources().getDimension(R.dimen.info_margintop_board);
            return boardTopMargin;
        }

        @Override
        protected int getProgressMarginTop() {
            int boardProgressMargin = (int)mContext.getResources().getDimension(R.dimen.info_board_progress_margintop);
            return boardProgressMargin;
        }

        @Override
        protected View.OnClickListener getDelAllClickListener() {
            return onDownloadAll;
        }

        /**
         * Select-all handler passed to the base fragment. It enters bulk mode if needed, switches
         * the activity to the bulk title bar, then toggles every item's check state. If the
         * fragment is already bulking, the click returns without toggling anything.
         */
        private View.OnClickListener onDownloadAll = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mActivity.mFragment) {
                    if (mActivity.mFragment.isBulking()) {
                        return;
                    } else {
                        mActivity.mFragment.enterBulkOperate();
                    }
                }

                // Download is disabled first; the toggle below enables it again when it ends up
                // checking all items.
                mActivity.setAllDelStatus(false);
                mActivity.setNowPlayingStatus(false);

                mActivity.toggleCheckBoxStateOfAllItems();
            }
        };
    }

    private static final String LOG_TAG = "TopListActivity";
    private static final int MSG_ADDALL_COMPLETE = 0;// 批量添加到播放列表完成消息
    private static final int MENU_DOWNLOAD_ID = 1;             // 下载
    private OnlineListFragment mFragment;
    private IMediaPlaybackService mService;
    private MusicUtils.ServiceToken mToken;
    private RelativeLayout mLayout;
    private String mTopListId = null;// 榜单id
    private String mTitle = null;// 标题
    private RelativeLayout mNPView;
    private MenuItem mDownItem;
    private RelativeLayout mTitleLayout;
    private RelativeLayout mBulkTitleLayout;
    private TextView mTVTitle;
    private ProgressBar mPBar;
    private TextView mCBBulk;
    /**
     * Mirrors whether the bulk bar's button currently reads "cancel select all";
     * toggleCheckBoxStateOfAllItems flips it.
     */
    private boolean isAllChecked = false;
    /**
     * Suppresses the title-bar animation during the first setNowPlayingStatus call in
     * initOperateView, and is cleared right after that call.
     */
    private boolean mIsFirst = true;
    /**
     * True while the bulk title bar is showing; the animation direction and the Back key handling
     * depend on it.
     */
    private boolean mIsAllOpe;
    private boolean mIsBulking = false;
    /**
     * Stored enable state of the download item, applied again each time onPrepareOptionsMenu runs.
     */
    private boolean mIsEnableMenuItem;
    private Menu mMenu;
    private int mTopListDataFrom = 1;
    /**
     * Next page to request. It is atomic because the loader thread reads and advances it.
     */
    private AtomicInteger mPageNo = new AtomicInteger(1);

    private AmigoAlertDialog mDialog;

    public void onServiceConnected(ComponentName cname, IBinder service) {
        // The binder interface is kept until onServiceDisconnected clears it.
        mService = IMediaPlaybackService.Stub.asInterface(service);
    }

    public void onServiceDisconnected(ComponentName cname) {
        mService = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The white skin theme has to be applied before super.onCreate and setContentView, so that
    	// the inflated views use it.
    	int theme = SkinMgr.getInstance().getThemeType();
        if(theme == SkinMgr.THEME_TYPE_WHITE) {
        	setTheme(R.style.skinWhiteTheme); 
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_list_layout);
        // parseIntent must run before initView, because initTitle displays mTitle. initBulkView
        // must run before initOperateView, whose setNowPlayingStatus call uses the bulk bar views.
        parseIntent();

        initView();
        initBulkView();
        initOperateView();

        AppConfig.getInstance().setYujuStatics(true);
    }
    @Override
    public void refreshPlayingItem() {
        if (null != mFragment) {
            mFragment.notifyDataSetChanged();
        }
    }

    private void initTitle() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.top_list_title);
        layout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        ImageButton btnBack = (ImageButton)findViewById(R.id.tracklist_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView titlebar = (TextView)findViewById(R.id.titlebar);
        titlebar.setText(mTitle);
        titlebar.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());

        // On a white background, the back icon is either recolored by the color manager or given
        // the white-skin drawable; on any other background it gets the default drawable.
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(btnBack);
            } else {
                if (btnBack != null)
                    btnBack.setImageResource(R.drawable.icon_title_back_skin_white);
            }
        } else {
            if (btnBack != null)
                btnBack.setImageResource(R.drawable.icon_title_back);
        }
    }

    private void initView() {
        initTitle();

        mFragment = new OnlineListFragment();
        mFragment.setDateSource("\u699c\u5355\u603b\u64ad\u653e");
        mFragment.setListType("0");
        mFragment.setLongClickEvent(longClickEvent);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // commitAllowingStateLoss avoids the exception that commit throws once state has been
        // saved, at the cost that the replacement may be lost if the activity is recreated.
        ft.replace(R.id.tracklist_ll, mFragment).commitAllowingStateLoss();
        mLayout = (RelativeLayout)findViewById(R.id.tl_bg);

    }

    private void parseIntent() {
        // The launching intent must carry a "data" bundle. A missing "songListFrom" key makes
        // getInt return 0, which replaces the default of 1.
        Bundle b = getIntent().getBundleExtra("data");
        mTopListId = b.getString("id");
        mTopListDataFrom = b.getInt("songListFrom");
        mTitle = b.getString("title");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onStart, so the service is bound only while the activity is
        // visible.
        MusicUtils.unbindFromService(mToken);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is reported again.
        YouJuUtils.postToplistInfo(mTopListId, mTitle, mTopListDataFrom);
    }

    private void initBulkView() {
        mTitleLayout = (RelativeLayout)findViewById(R.id.top_list_title);
        mBulkTitleLayout = (RelativeLayout)findViewById(R.id.top_bulk_layout);
        mBulkTitleLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        // The bulk bar starts invisible; startBulkAnim later makes both bars visible and
        // cross-fades them.
        mBulkTitleLayout.setVisibility(View.INVISIBLE);
        mTVTitle = (TextView)findViewById(R.id.title_bulk_titlebar);
        mTVTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
        mPBar = (ProgressBar)findViewById(R.id.title_bulk_progress);
        mCBBulk = (TextView)findViewById(R.id.title_bulk_check);
        mCBBulk.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
        mCBBulk.setOnClickListener(cb_bulk_OnClickListener);

        ImageButton btnBack = (ImageButton)findViewById(R.id.title_bulk_back);
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(btnBack);
            } else {
                if (btnBack != null)
                    btnBack.setImageResource(R.drawable.icon_title_back_skin_white);
            }
        } else {
            if (btnBack != null)
                btnBack.setImageResource(R.drawable.icon_title_back);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (null != mFragment) {
                      mFragment.leaveBulkOperate();
                  }

                  // Restores the now-playing bar, resets the select-all label and animates back to
                  // the normal title.
                  setNowPlayingStatus(true);
                }
            });
        }
    }

    private View.OnClickListener cb_bulk_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            toggleCheckBoxStateOfAllItems();
        }
    };

    /**
     * Flips the all-checked flag first, then applies it to the fragment's selection, the download
     * item and the count title, so that all of them agree. Starting from nothing checked, one
     * press adds every song and enables download; the next press removes them all and disables it.
     */
    private void toggleCheckBoxStateOfAllItems() {
        changeAllCheckedState(!isAllChecked);

        if (isAllChecked) {
            if (mFragment != null)
                mFragment.addAllSongToBulk();
        } else {
            if (mFragment != null)
                mFragment.removeAllSongFromBulk();
        }
        setAllDelStatus(isAllChecked);
        changeActionBarTitle();
    }

    /**
     * bShow true returns to normal mode and false enters bulk mode. Both branches reset the
     * select-all label to unchecked and refresh the selected-count title; only the return to
     * normal mode hides the progress bar.
     */
    private void setNowPlayingStatus(boolean bShow) {
        if (bShow) {
            mIsAllOpe = false;
            mNPView.setVisibility(View.VISIBLE);
            changeAllCheckedState(false);
            mPBar.setVisibility(View.GONE);
            setOptionsMenuHideMode(true);
            startBulkAnim();
        } else {
            mIsAllOpe = true;
            mNPView.setVisibility(View.GONE);
            changeAllCheckedState(false);
            setOptionsMenuHideMode(false);
            startBulkAnim();
        }

        changeActionBarTitle();
    }

    private void changeAllCheckedState(final boolean flag) {
        isAllChecked = flag;
        if (isAllChecked) {
            mCBBulk.setText(getResources().getString(R.string.cancel_select_all));
        } else {
            mCBBulk.setText(getResources().getString(R.string.select_all_track));
        }
    }

    private void changeActionBarTitle() {
        try {
            // Any exception here, such as mFragment not being set yet, is only printed, and the
            // previous title stays.
            mTVTitle.setText(getString(R.string.allsong_selected, mFragment.getListAllOp().size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bdis sets the download item's enabled state and icon, stores the flag for
     * onPrepareOptionsMenu, and refreshes the menu if it exists. Before onCreateOptionsMenu has
     * run, only the flag is kept.
     */
    private void setAllDelStatus(boolean bdis) {
        if (mDownItem != null) {
            mDownItem.setEnabled(bdis);

            if (bdis)
                mDownItem.setIcon(R.drawable.icon_download_list_skin_white);
            else
                mDownItem.setIcon(R.drawable.icon_download_gray_skin_white);
        }

        mIsEnableMenuItem = bdis;
        if (mMenu != null) {
            updateOptionsMenu(mMenu);
        }
    }

    /**
     * Skipped on the first call, so the initial state appears without animation. Both animators
     * run together for 300 ms with linear timing. Entering bulk mode fades the normal bar out and
     * the bulk bar in, while sliding the bulk bar's Y from -h to 0 for a title-bar height h;
     * leaving reverses both.
     */
    private void startBulkAnim() {
        if (!mIsFirst) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mBulkTitleLayout.setVisibility(View.VISIBLE);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float)animation.getAnimatedValue();
                    // mIsAllOpe is read on every frame, so changing it mid-animation reverses the
                    // fade at once.
                    if (mIsAllOpe) {
                        mTitleLayout.setAlpha(1 - value);
                        mBulkTitleLayout.setAlpha(value);
                    } else {
                        mTitleLayout.setAlpha(value);
                        mBulkTitleLayout.setAlpha(1 - value);
                    }
                }
            });

            int height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            ValueAnimator valueAnimator2;
            if (mIsAllOpe) {
                valueAnimator2 = ValueAnimator.ofInt(-height, 0);
            } else {
                valueAnimator2 = ValueAnimator.ofInt(0, -height);
            }
            valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer)animation.getAnimatedValue();
                    mBulkTitleLayout.setY(value);
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(valueAnimator).with(valueAnimator2);
            animatorSet.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenu = menu;

        // The download item starts disabled with a gray icon; setAllDelStatus and
        // onPrepareOptionsMenu enable it once something is selected.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mDownItem = menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.download).setIcon(R.drawable.icon_download_gray_skin_white);
        } else {
            mDownItem = menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.download).setIcon(R.drawable.icon_download_gray);
        }
        mDownItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mDownItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Applies the stored flag each time the menu is prepared: the active icon when enabled,
        // and the theme's gray icon otherwise.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mDownItem.setIcon(mIsEnableMenuItem ? R.drawable.icon_download_menuitem : R.drawable.icon_download_gray_skin_white);
        } else {
            mDownItem.setIcon(mIsEnableMenuItem ? R.drawable.icon_download_menuitem : R.drawable.icon_download_gray);
        }
        mDownItem.setEnabled(mIsEnableMenuItem);

        updateOptionsMenu(mMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mFragment == null)
            return super.onOptionsItemSelected(item);

        // Download starts on the current selection first, and only then does the fragment leave
        // bulk mode and the normal title bar come back.
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_ID:
                mFragment.downloadAllSong();
                mFragment.leaveBulkOperate();
                setNowPlayingStatus(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initOperateView() {
        mNPView = (RelativeLayout)findViewById(R.id.nowplaying);
        setNowPlayingStatus(true);
        mIsFirst = false;
        setAllDelStatus(false);
    }

    /**
     * A long press enters bulk mode with the pressed item as the only selection, enables download
     * and switches to the bulk bar. A long press while already bulking is ignored.
     */
    private LongClickEvent longClickEvent = new LongClickEvent() {
        @Override
        public void onLongClickListener(int pos) {
            if (null != mFragment) {
                if (mFragment.isBulking()) {
                    return;
                } else {
                    mFragment.enterBulkOperate();
                }

                mFragment.addSingleSongToBulk(pos);
            }

            setAllDelStatus(true);
            setNowPlayingStatus(false);
        }
    };

    /**
     * The Menu key is consumed on both down and up. In bulk mode, Back leaves bulk mode and
     * returns false without calling super. Outside bulk mode, Back finishes the activity and still
     * passes the key on to super.
     */
    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1) {

        boolean ret = false;
        Log.i("qinl", "arg0 = " + arg0);
        if (arg0 == KeyEvent.KEYCODE_MENU) {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
            return true;
        } else if (arg0 == KeyEvent.KEYCODE_BACK) {
            if (mIsAllOpe) {
                if (null != mFragment) {
                    mFragment.leaveBulkOperate();
                }
                setNowPlayingStatus(true);
                return false;
            } else {
                finish();
            }

        }
        ret = super.onKeyDown(arg0, arg1);
        return ret;
    }

    @Override
    public boolean onKeyUp(int arg0, KeyEvent arg1) {
        boolean ret = false;

        if (arg0 == KeyEvent.KEYCODE_MENU) {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
            return ret = true;
        }
        ret = super.onKeyUp(arg0, arg1);
        return ret;
    }
}
