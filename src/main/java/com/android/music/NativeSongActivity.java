/*
 * Shows the device's local songs in two tabs, all songs and singers, inside a view-pager fragment,
 * and adds a bulk-selection mode plus a background lyric and picture matching task. A long press
 * in either tab calls doBulkClick, which puts the current page into selection mode and swaps the
 * normal title bar for the bulk title bar; the back key, the bulk back button or a menu action
 * returns to normal mode. The nested fragments write into activity fields such as the sort orders
 * and the tab layouts, so the fragment must exist before setNowPlayingStatus runs. The select-all
 * fill and DownloadLrcAndPictureThread run off the main thread and report back through mHandler
 * and mMatchHandler. The AtomicBoolean flags are shared between the main thread and those worker
 * threads.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.identifysong.ClickUtils;
import com.android.music.lyric.LrcLoader;
import com.android.music.mediaplayback.download.AlbumORSingerPicRequest;
import com.android.music.mediaplayback.download.LrcRequest;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.YouJuUtils;
import com.android.music.tracklist.NativeListFragment;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.SingerFragment;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeSongActivity extends MusicBaseActivity {

    /**
     * Application context, not the activity; mMatchHandler uses it to load the count strings and
     * show the toasts.
     */
    public Context mContext;
    private static final int MSG_ADDALL_COMPLETE = 0;
    private static final int SORTORDER_FIRST = 0;
    private static final String TAG="NativeSongActivity";
    private RelativeLayout mNPView;
    public TextView mCBBulk;
    private MusicUtils.ServiceToken mToken;
    private RelativeLayout mLayout;
    /**
     * True while the select-all progress bar is showing. AllSongFragment reads it through
     * getBulking to block checkbox taps until the background fill reports back.
     */
    private boolean mIsBulking = false;
    /**
     * Mirrors the label of the select-all button; changeAllCheckedState keeps the two in step.
     */
    public boolean isAllChecked = false;

    /**
     * Stays true only during initOperateView, so the first setNowPlayingStatus call lays out the
     * bars without running startBulkAnim's animation.
     */
    private boolean mIsFirst = true;
    private ProgressBar mPBar;
    private TextView mTVTitle;
    private RelativeLayout mTitleBarLayout;
    private RelativeLayout mActionItemView;
    /**
     * Set by the select-all worker thread while it fills the selection; the select-all button
     * ignores taps while it is true.
     */
    private AtomicBoolean isAddAllSongThreadStart = new AtomicBoolean(false);
    private boolean mIsImportingSongs = false;

    private MenuItem mAddToSelectionItem;
    private MenuItem mDeleItem;
    private MyViewpagerFragment mFragment;
    private FrameLayout mTabLayout;
    private String mLabel;

    /**
     * Sort clauses for the two tabs. MyViewpagerFragment reads them from MusicPreference when it
     * builds the tabs and overwrites them when the sort type changes.
     */
    private String mAllSortOrder;
    private String mSingerSortOrder;
    /**
     * Wanted enabled state of the collect and delete items; onPrepareOptionsMenu re-applies it
     * each time the menu is prepared.
     */
    private boolean mIsEnableMenuItem;
    /**
     * Set in onPause and cleared in onResume, so only a resume that follows a pause reloads the
     * lists.
     */
    private boolean mPause;
    private Menu mMenu;
    private TextView mBulkTitle;

    // 批量操作相关
    private RelativeLayout mTabBulkShowLayout;
    private RelativeLayout mTitleBulkShowLayout;
    private TextView mBulkCheckText;
    private TextView mBulkCheckShowText;
    /**
     * True while bulk-selection mode is active. onKeyDown reads it for the back key and
     * startBulkAnim reads it to choose the slide direction.
     */
    private boolean mIsAllOpe;
    private AmigoAlertDialog mAllSongMenuDialog;

    public float mAddprogress;

    private AmigoAlertDialog mAKeyMatchDialog;
    /**
     * Message codes for mMatchHandler, sent by DownloadLrcAndPictureThread.
     */
    public static final int DOWNLOAD_OVER =1;
    public static final int CANCEL_DOWNLOAD =3;
    public static final int UPDATE_SONGINFO =2;
    public static final int NAVIGATION_DELAY =4;
    public AtomicBoolean mCancel = new AtomicBoolean(false); // If true, current task is canceled
    //一键匹配提示语
    public ProgressBar mProgress;//匹配的进度
    public TextView mSongInfo;// 匹配的歌曲信息
    //是否正在下载中
    public AtomicBoolean mDownliading = new AtomicBoolean(false);

    private ImageButton mScan;
    /**
     * Request code for the scan activity. onActivityResult also compares the returned result code
     * against this same value.
     */
    public static final int REQUEST_CODE = 5;

    /**
     * True while a select-all fill is in progress; see mIsBulking.
     */
    public boolean getBulking(){
        return mIsBulking;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The skin theme is applied before super.onCreate and setContentView, so the inflated
        // layout picks up its attributes.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            setTheme(R.style.skinWhiteTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativesong);
        mContext = getApplicationContext();

        // Binding is asynchronous, and mService stays null until mServiceConnection is called
        // back.
        mToken = MusicUtils.bindToService(this, mServiceConnection);
        // initView creates mFragment, and initOperateView then calls setNowPlayingStatus, which
        // dereferences mFragment. This order must be kept.
        initView();
        initOperateView();
        mPause = false;
        mIsAllOpe = false;
        mIsEnableMenuItem = false;
    }

    /**
     * Playback service proxy, set and cleared only by mServiceConnection.
     */
    private IMediaPlaybackService mService;

    @Override
    protected void onDestroy() {
        // The match dialog is dismissed before the activity is torn down, so its window does not
        // outlive the activity.
        if (mAKeyMatchDialog != null) {
            mAKeyMatchDialog.dismiss();
        }
        super.onDestroy();
        // Releases the binding made in onCreate through the same token.
        MusicUtils.unbindFromService(mToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The first resume after onCreate skips this because mPause is still false. Later
            // resumes re-query both tabs and rebuild the alphabet index, which picks up songs
            // changed while the activity was paused.
            if(mPause && mFragment != null){
                mFragment.reInitTrackCursor();
                mFragment.refreshAlphabetIndexView();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        mPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    protected void onStop() {
        // Closes the scan/match menu when the activity leaves the screen.
        if (mAllSongMenuDialog != null && mAllSongMenuDialog.isShowing()) {
            mAllSongMenuDialog.dismiss();
        }
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void refreshPlayingItem() {
        // Only the all-songs list is refreshed; the singer tab is left as is.
        if(mFragment != null){
            mFragment.getAllsongFragment().notifyDataSetChanged();
        }

    }

    /**
     * Keeps mService in step with the binding state; a disconnect sets it back to null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IMediaPlaybackService.Stub.asInterface(service);

        }
    };

    public MyViewpagerFragment getViewPageFg(){
        return mFragment;
    }
    private void initFragment(){

        // The transaction is committed without waiting and allows state loss, so the fragment's
        // onCreate, which sets its mActivity, may run after the rest of onCreate.
        mFragment = new MyViewpagerFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.nativesong_ll, mFragment).commitAllowingStateLoss();

    }
    private void initView(){
        initTitle();
        initBulkLayout();
        initFragment();
        mLayout = (RelativeLayout) findViewById(R.id.nativesong_bg);

    }

    private void initOperateView() {
        mNPView = (RelativeLayout) findViewById(R.id.nowplaying);
        // Runs while mIsFirst is still true, so startBulkAnim skips the animation here. If the
        // fragment's onCreate has not yet run, initBulkShowZone does nothing and the tab layouts
        // stay null.
        setNowPlayingStatus(true);
        mIsFirst = false;
        // At this point no menu exists yet, so this only records mIsEnableMenuItem as false for
        // onPrepareOptionsMenu.
        setAllDelStatus(false);
    }
    @SuppressLint("NewApi")
    private void initTitle(){
        ImageButton libBack = (ImageButton) findViewById(R.id.tracklist_back);

        RelativeLayout titlebar_layout = (RelativeLayout)findViewById(R.id.nativesong_title);
        // setElevation may be missing on older platforms
        if(titlebar_layout != null){
            try {
                titlebar_layout.setElevation(0);
            } catch (Throwable e) {
                LogUtil.i(TAG, "----------"+e);
            }
        }
        libBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NativeSongActivity.this.finish();
            }

        });

        mTVTitle = (TextView) findViewById(R.id.titlebar);
        if(mLabel == null || mLabel.length() == 0) {
            //默认为所有歌曲
            mTVTitle.setText(R.string.allSong);
        } else {
            mTVTitle.setText(mLabel);
        }

        mTitleBarLayout = (RelativeLayout)findViewById(R.id.nativesong_title);
        mActionItemView = (RelativeLayout) findViewById(R.id.actionbar_normal);

        ImageButton search = (ImageButton) findViewById(R.id.search);
        search.setOnClickListener(mOnSearchClickListener);
        mScan = (ImageButton) findViewById(R.id.scan);
        // In local mode the right-hand button is a scan icon that starts a scan directly;
        // otherwise it opens the more menu (see mOnScanClickListener).
        if(AppConfig.getInstance().getIsLocal()) {
            mScan.setImageResource(R.drawable.icon_scan_white);
        }
        mScan.setOnClickListener(mOnScanClickListener);

        // With the white skin, the title text and bar use SkinMgr colours. The icons are either
        // tinted by SkinMgr or swapped for the white-skin drawables, depending on
        // ChameleonColorManager.
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            mTVTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
            mTitleBarLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
            if (ChameleonColorManager.isNeedChangeColor())
            {
                SkinMgr.getInstance().changeIconColor(libBack);
                SkinMgr.getInstance().changeIconColor(search);
                SkinMgr.getInstance().changeIconColor(mScan);
            }
            else
            {
                libBack.setImageResource(R.drawable.icon_title_back_skin_white);
                search.setImageResource(R.drawable.icon_title_search_skin_white);
                if(AppConfig.getInstance().getIsLocal()) {
                    mScan.setImageResource(R.drawable.icon_scan_white_skin_white);
                } else {
                    mScan.setImageResource(R.drawable.more_native_skin_white);
                }
            }
        }
    }

    private View.OnClickListener mOnSearchClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NativeSongActivity.this, SearchLocalActivity.class);
            startActivity(intent);
        }

    };

    private View.OnClickListener mOnScanClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The same button does different work depending on AppConfig's local flag: it either
            // scans at once or shows a two-item menu of scan and match.
            if (AppConfig.getInstance().getIsLocal()) {
                doScanClick();
            } else {
                showAllSongMenuDialog();
            }
        }
    };



    private void initBulkLayout() {
        mTitleBulkShowLayout = (RelativeLayout)findViewById(R.id.tracklist_title_bulk);
        ImageButton libBack = (ImageButton) findViewById(R.id.title_bulk_back);
        mBulkCheckShowText = (TextView)findViewById(R.id.title_bulk_titlebar);
        mBulkCheckText = (TextView)findViewById(R.id.title_bulk_check);
        mPBar = (ProgressBar) findViewById(R.id.title_bulk_progress);
        // Select-all toggle in the bulk title bar; see cb_bulk_OnClickListener.
        mBulkCheckText.setOnClickListener(cb_bulk_OnClickListener);

        libBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode in the fragment first, then restores the normal bars and
                // the now-playing view.
                if(mFragment != null){
                    mFragment.leaveBulkOperate();
                }
                setNowPlayingStatus(true);
            }
        });

        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            mBulkCheckShowText.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
            mBulkCheckText.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
            mTitleBulkShowLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());

            if (ChameleonColorManager.isNeedChangeColor())
            {
                SkinMgr.getInstance().changeIconColor(libBack);
            }
            else
            {
                libBack.setImageResource(R.drawable.icon_title_back_skin_white);
            }
        }
    }

    private void showSelectActionBarWithoutAnim() {
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mTabBulkShowLayout.setVisibility(View.VISIBLE);
        mTitleBarLayout.setAlpha(0.0f);
        mTabBulkShowLayout.setAlpha(1.0f);
    }

    /**
     * Animates the switch between the normal and bulk title bars over 300 ms. Entering bulk mode
     * (mIsAllOpe true) fades the normal bar out and slides the bulk bar down from above the
     * screen. Leaving bulk mode reverses both and hides the bulk bar at the end.
     */
    private void startBulkAnim() {
        if(!mIsFirst) {
            mTitleBarLayout.setVisibility(View.VISIBLE);
            mTitleBulkShowLayout.setVisibility(View.VISIBLE);

            // One value from 0 to 1 drives the normal bar's alpha; in bulk mode it is inverted, so
            // the bar fades from 1 to 0.
            ValueAnimator titleAlphaAnim = ValueAnimator.ofFloat(0, 1);
            titleAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    if (mIsAllOpe) {
                        mTitleBarLayout.setAlpha(1 - alpha);
                    } else {
                        mTitleBarLayout.setAlpha(alpha);
                    }
                }
            });
            // The bulk bar is moved by exactly one title-bar height. For example, with a height of
            // 48 px it travels from y = -48 to y = 0 when entering bulk mode.
            int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            ValueAnimator titleAnim = null;
            if (mIsAllOpe) {
                //批量标题栏滑入
                titleAnim = ValueAnimator.ofInt(-actionBarHeight, 0);

            } else {
                //批量标题栏滑出
                titleAnim = ValueAnimator.ofInt(0, -actionBarHeight);

            }

            titleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int y = (Integer) animation.getAnimatedValue();
                    mTitleBulkShowLayout.setY(y);
                }
            });

            titleAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On the way out the bulk bar is hidden only after it has slid off, so it is
                    // not cut off mid-motion.
                    if(!mIsAllOpe) {
                        mTitleBulkShowLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Both animators share the set's duration and linear interpolator and start together.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(titleAlphaAnim).with(titleAnim);
            animatorSet.start();
        }
    }

    private View.OnClickListener cb_bulk_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the worker thread from addAllToBulk is still filling the
            // selection, so the state cannot flip mid-fill.
            if(isAddAllSongThreadStart.get()){
                return;
            }

            if (NativeSongActivity.this.isFinishing()) {
                return;
            }

            //把状态取反
            changeAllCheckedState(!isAllChecked);
            // Checking shows the progress bar and fills the selection on a worker thread, and
            // mHandler finishes the UI update. Unchecking clears the selection at once and
            // disables the collect and delete items.
            if(isAllChecked){
                showAlertDialog();
                mFragment.addAllToBulk();
            }
            else {
                mFragment.removeAllFromBulk();
                changeActionBarTitle();
                setAllDelStatus(false);
            }
        }
    };

    /**
     * Keeps isAllChecked and the button label in step: when checked, the label offers to cancel;
     * when unchecked, it offers select all.
     */
    public void changeAllCheckedState(boolean flag){
        try {
            isAllChecked = flag;
            if(isAllChecked){
                mBulkCheckText.setText(getResources().getString(R.string.cancel_select_all));
            }
            else {
                mBulkCheckText.setText(getResources().getString(R.string.select_all_track));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so its messages run there. It receives only MSG_ADDALL_COMPLETE
     * from the select-all worker.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_ADDALL_COMPLETE:
                    {
                        // After the fill, the lists are redrawn, the collect and delete items are
                        // enabled, the selected count is updated and the progress bar is hidden.
                        if (mFragment!=null) {
                            mFragment.notifyDataSetChanged();
                            setAllDelStatus(true);
                            changeActionBarTitle();
                            dissAlertDialog();
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * The sort view is looked up on each call and skipped if this layout has none.
     */
    private void setSortLayoutVisibility(int visibility) {
        View v = findViewById(R.id.sort_content);
        if(v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * true restores normal mode: now-playing bar, normal title, tabs and sort row are shown and
     * the bulk bars are hidden. false enters bulk mode and does the reverse. Either way
     * startBulkAnim runs and the bulk title count is refreshed.
     */
    private void setNowPlayingStatus(boolean bShow){
        if(bShow){
            // Re-fetches the tab layouts from the fragment and resets the select-all state before
            // the layouts are changed below.
            mFragment.initBulkShowZone();
            mIsAllOpe = false;
            mNPView.setVisibility(View.VISIBLE);
            if(mPBar != null) {
                mPBar.setVisibility(View.GONE);
            }
            mActionItemView.setVisibility(View.VISIBLE);

            setOptionsMenuHideMode(true);

            mTitleBarLayout.setVisibility(View.VISIBLE);
            mTitleBulkShowLayout.setVisibility(View.INVISIBLE);

            if(mTabLayout != null) {
                mTabLayout.setVisibility(View.VISIBLE);
                // The tab rows get their normal height of 40 dp back.
                RelativeLayout.LayoutParams showLayoutParams = new  RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getApplicationContext(), 40));
                RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getApplicationContext(), 40));
                mTabBulkShowLayout.setLayoutParams(showLayoutParams);
                mTabLayout.setLayoutParams(layoutParams);
            }

            if(mTabBulkShowLayout != null) {
                mTabBulkShowLayout.setVisibility(View.INVISIBLE);
            }
            setSortLayoutVisibility(View.VISIBLE);
            startBulkAnim();
        }
        else{
            // With a navigation bar, INVISIBLE keeps the now-playing view's space; without one,
            // GONE gives the space to the list.
            mIsAllOpe = true;
            // 有虚拟导航栏的机器保留占位
            if ( AppConfig.getInstance().getIsHasNavigationBar() ) {
                mNPView.setVisibility(View.INVISIBLE);
            } else {
                mNPView.setVisibility(View.GONE);
            }

            mActionItemView.setVisibility(View.GONE);

            setOptionsMenuHideMode(false);

            mTitleBarLayout.setVisibility(View.INVISIBLE);

            mTitleBulkShowLayout.setVisibility(View.VISIBLE);

            if(mTabLayout != null) {
                mTabLayout.setVisibility(View.INVISIBLE);
                // A 1×0 size collapses both tab rows while in bulk mode.
                RelativeLayout.LayoutParams showLayoutParams = new  RelativeLayout.LayoutParams(1, 0);
                RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(1, 0);

                mTabBulkShowLayout.setLayoutParams(showLayoutParams);
                mTabLayout.setLayoutParams(layoutParams);
            }

            if(mTabBulkShowLayout != null) {
                mTabBulkShowLayout.setVisibility(View.VISIBLE);
            }
            setSortLayoutVisibility(View.GONE);
            startBulkAnim();
        }
        // Refreshes the selected-count title in both modes, so it shows 0 after leaving bulk mode.
        changeActionBarTitle();
    }

    /**
     * Formats the fragment's selected count for the current page into the allsong_selected string;
     * for example, three checked songs give that string formatted with 3.
     */
    public void changeActionBarTitle(){
        try {
            mBulkCheckShowText.setText(getString(R.string.allsong_selected,mFragment.getSelectedNum()));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Enables or disables both bulk actions and swaps their icons to match. It also stores the
     * state in mIsEnableMenuItem so that onPrepareOptionsMenu later re-applies it with icons
     * chosen by the skin type.
     */
    public void setAllDelStatus(boolean bdis){
        if(mDeleItem != null){
            mDeleItem.setEnabled(bdis);
            if(bdis) {
                mDeleItem.setIcon(R.drawable.icon_delete_white_skin_white);
            }else{
                mDeleItem.setIcon(R.drawable.icon_delete_disabled_skin_white);
            }
        }
        if(mAddToSelectionItem != null){
            mAddToSelectionItem.setEnabled(bdis);
            if(bdis) {
                mAddToSelectionItem.setIcon(R.drawable.icon_songlist_favorate_white_skin_white);
            } else {
                mAddToSelectionItem.setIcon(R.drawable.online_songlist_favorate_disabled_skin_white);
            }
        }
        mIsEnableMenuItem = bdis;

        if (mMenu != null) {
            //手动刷新菜单，使enabled状态立即生效
            updateOptionsMenu(mMenu);
        }
    }

    /**
     * Despite the name, no dialog is involved: it shows the title-bar progress bar and sets
     * mIsBulking. Both happen only when mPBar exists.
     */
    private void showAlertDialog(){
        if(mPBar != null){
            mPBar.setVisibility(View.VISIBLE);
            mIsBulking = true;
        }

    }

    private void dissAlertDialog(){
        if(mPBar != null){
            mPBar.setVisibility(View.GONE);
            mIsBulking = false;
        }

    }

    /**
     * Scanning needs mounted external storage; otherwise a toast is shown and nothing starts. The
     * extra tells the scan activity where it was opened from.
     */
    private void doScanClick() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MusicUtils.showToast(NativeSongActivity.this, R.string.sdcard_busy_title);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("isFromWhere", "NativeSongActivity");
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        mIntent.setClass(NativeSongActivity.this, MusicScanActivity.class);
        startActivityForResult(mIntent, REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a scan that returns the code 5, the match task is offered at once, but only when
        // AppConfig reports the network as enabled.
        if(resultCode == REQUEST_CODE){
            LogUtil.i(TAG, "onActivityResult,resultCode="+resultCode);
            if (AppConfig.getInstance().isNetworkEnabled()) {
                showAKeyMatchWordPicture();
            }
        }

    }

    /**
     * Entry point for a long press from either tab. Pages with nothing to select are left alone;
     * otherwise the fragment enters selection with the pressed row, and then the bars switch.
     */
    private void doBulkClick(int pos){
        if(mFragment != null){
            if(!mFragment.isCanBulkOp()){
                return;
            }
            mFragment.enterBulkOperate(pos);
        }
        setNowPlayingStatus(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed with only logging. The back key in bulk mode leaves bulk mode
        // instead of closing the activity. All other keys go to the base class.
        boolean result = true;
        Log.i("qinl", "arg0 = " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && mIsAllOpe)
        {
            // The base class never sees this back press, so the activity stays open and only
            // selection mode ends.
            if(mFragment != null){
                mFragment.leaveBulkOperate();
            }
            setNowPlayingStatus(true);
            result = false;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = true;

        // Consumes the menu key's release as well, so the base class opens no menu from it.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            Log.i("qinl", "KeyEvent.KEYCODE_MENU");
        }
        else
        {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * IDs of the two bulk actions; onOptionsItemSelected dispatches on them.
     */
    private static final int MENU_ADD_ID = Menu.FIRST;
    private static final int MENU_DEL_ID = Menu.FIRST + 1;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        mMenu = menu;
        // The collect item starts disabled; it becomes enabled only once something is selected
        // (see setAllDelStatus).
        mAddToSelectionItem = menu.add(Menu.NONE, MENU_ADD_ID, Menu.NONE, R.string.collect)
            .setIcon(SkinMgr.getInstance().getThemeType() ==
                SkinMgr.THEME_TYPE_WHITE? R.drawable.icon_songlist_favorate_white_skin_white : R.drawable.online_songlist_favorate_black);
        mAddToSelectionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Both actions start disabled with disabled icons and stay so until a selection exists.
        mAddToSelectionItem.setEnabled(false);

        //删除初始为不可用，统一使用disable图标
        mDeleItem = menu.add(Menu.NONE, MENU_DEL_ID, Menu.NONE, R.string.delete_item).setIcon(
                       SkinMgr.getInstance().getThemeType() ==
                        SkinMgr.THEME_TYPE_WHITE? R.drawable.icon_delete_disabled_skin_white : R.drawable.icon_delete_disabled);
        mDeleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mDeleItem.setEnabled(false);
        Log.i("qinl", "onCreateOptionsMenu 2");
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action runs on the current page's selection; each fragment call also leaves
        // selection on that page.
        switch (item.getItemId()) {
            case MENU_ADD_ID :
                if (mFragment != null) {
                    mFragment.addOperate();
                }
                break;
            case MENU_DEL_ID :
                if (mFragment != null) {
                    mFragment.deleteOperate();

                }
                break;
            default:
                break;
        }
        // Any item selection returns to normal mode; leaveBulkOperate is called again here as
        // well.
        setNowPlayingStatus(true);
        if (mFragment != null) {
            mFragment.leaveBulkOperate();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("qinl", "onPrepareOptionsMenu "+mIsEnableMenuItem);
        // The icons and enabled flags are rebuilt from mIsEnableMenuItem each time the menu is
        // prepared, with the drawable chosen by the skin type.
        super.onPrepareOptionsMenu(menu);
        try {
            if (mDeleItem!=null) {
                Log.i("qinl", "mDeleItem != null");
                if (mIsEnableMenuItem) {
                        mDeleItem.setIcon(SkinMgr.getInstance().getThemeType() ==
                            SkinMgr.THEME_TYPE_WHITE? R.drawable.icon_delete_white_skin_white : R.drawable.icon_delete_white);
                } else {
                        mDeleItem.setIcon(SkinMgr.getInstance().getThemeType() ==
                            SkinMgr.THEME_TYPE_WHITE? R.drawable.icon_delete_disabled_skin_white : R.drawable.icon_delete_disabled);
                }
                 mDeleItem.setEnabled(mIsEnableMenuItem);
            }


            if (mAddToSelectionItem!=null) {
                if (mIsEnableMenuItem) {
                    mAddToSelectionItem.setIcon(SkinMgr.getInstance().getThemeType() ==
                        SkinMgr.THEME_TYPE_WHITE? R.drawable.icon_songlist_favorate_white_skin_white: R.drawable.online_songlist_favorate_white);
                }else {
                    mAddToSelectionItem.setIcon(SkinMgr.getInstance().getThemeType() ==
                        SkinMgr.THEME_TYPE_WHITE? R.drawable.online_songlist_favorate_disabled_skin_white: R.drawable.online_songlist_favorate_disabled);
                }
                mAddToSelectionItem.setEnabled(mIsEnableMenuItem);
            }
            updateOptionsMenu(mMenu);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i(TAG, "onPrepareOptionsMenu exception----" + e.toString());
        }
        // Returning true keeps the menu shown.
        return true;
    }

    private void showAllSongMenuDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(R.string.more_menu);

        // The item order must match responseForClickItem: index 0 is scan and index 1 is match.
        String[] menuString = {
                getResources().getString(R.string.more_scan),
                getResources().getString(R.string.more_match)};
        // Kept in a field so onStop can dismiss it.
        mAllSongMenuDialog = builder.setItems(menuString, new NativeSongActivity.DialogItemClickListener()).create();
        mAllSongMenuDialog.show();
    }

    /**
     * All-songs tab. The list has one extra row beyond the songs, which is why positions and
     * counts from it are offset by one elsewhere. It reports long presses, checkbox changes and
     * delete completion back to NativeSongActivity.
     */
    public static class AllSongFragment extends NativeListFragment{
        private NativeSongActivity mActivity;
        private LongClickEvent mEvent;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity is taken in onCreate; the callbacks below rely on it being set.
            mActivity = ((NativeSongActivity)getActivity());
        }
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            ListView listView = getListView();
            if(listView != null){
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press enters bulk mode only when a LongClickEvent has been set
                        // and the list is not already in selection mode.
                        if (mEvent != null && isBulking() == false) {
                            mEvent.onLongClickListener(position);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
            // mView is the view built by the superclass call above.
            return mView;
        }

        public void reInitTrackCursor() {
            initTrackCursor();
        }

        @Override
        public void doOnQueryComplete() {
            // Reports the total local song count after each query; a null list counts as 0.
            if(mTrackList == null){
                YouJuUtils.postLocalSongAllCount(0);
            }else {
                YouJuUtils.postLocalSongAllCount(mTrackList.size());
            }
        }

        @Override
        protected AbsListView.OnScrollListener getOnScrollListener() {

            return super.getOnScrollListener();
        }

        @Override
        public void doOnDeleComplete() {
            // After a delete nothing is selected, so both bulk actions are disabled.
            mActivity.setAllDelStatus(false);
        }

        @Override
        public boolean isDisableClickCheckBox() {
            // While a select-all fill runs, checkbox taps are ignored; with no activity attached
            // they are allowed.
            return mActivity!=null?mActivity.getBulking():false;

        }

        @Override
        public void doOnCheckBoxClick(List<Long> list) {
            // The collect and delete items are enabled only when at least one song is checked.
            if(list == null || list.size() == 0){
                mActivity.setAllDelStatus(false);
            }else {
                mActivity.setAllDelStatus(true);

            }

            if(list!=null && getListView()!=null){
                // The select-all label shows as checked once the selection reaches the row count
                // minus one. For example, 12 rows mean 11 songs, so 11 checked songs turn it on
                // and 10 turn it off.
                if(list.size()<getListView().getCount()-1){
                    mActivity.changeAllCheckedState(false);
                }else {
                    mActivity.changeAllCheckedState(true);
                }
            }
            mActivity.changeActionBarTitle();

        }

        public void setLongClickEvent(LongClickEvent event){
            mEvent = event;
        }

    }

    /**
     * Pager host with two tabs, index 0 for all songs and index 1 for singers. It routes every
     * bulk call to the page in mCurrentPage and writes shared state such as sort orders and tab
     * layouts into the activity.
     */
    public static class MyViewpagerFragment extends ViewPageFragment{

        /**
         * Sent to the all-songs fragment as its "sourcelocation" argument.
         */
        private String mCurrentSourceLocation = "all";
        private List<Fragment> mFragments;
        private AllSongFragment mAllSongFg;
        private SingerFragment mSingerFg;
        private LongClickEvent mEvent;
        private StringBuilder mAllWhere;
        /**
         * Updated in doOnPageChange; 0 selects the all-songs fragment and any other value selects
         * the singer fragment.
         */
        private int mCurrentPage = 0;

        private NativeSongActivity mActivity;
        public int getCurrentPage(){
            return mCurrentPage;
        }

        public void enterBulkOperate(int pos){
            // On the all-songs page the pressed row is shifted by one to a song index. The
            // select-all label turns on when that single song is the whole list, for example 2
            // rows minus 1 equals 1 song.
            if(mCurrentPage == 0){
                if(mAllSongFg != null){
                    mAllSongFg.enterBulkOperate();
                    mAllSongFg.addSingleSongToBulk(pos-1);
                    if(mAllSongFg.getListView().getCount()-1 == 1){
                        mActivity.changeAllCheckedState(true);
                    }else {
                        mActivity.changeAllCheckedState(false);
                    }
                }
            }else {
                if(mSingerFg != null){
                    // The singer list uses the pressed position as it is, and select-all turns on
                    // when there is only one singer.
                    mSingerFg.setBulkStatus(true);
                    mSingerFg.addSingleToBulk(pos);
                    if(mSingerFg.getSingerNum() == 1){
                        mActivity.changeAllCheckedState(true);
                    }else {
                        mActivity.changeAllCheckedState(false);
                    }
                }
            }

            // Paging is locked during selection so the selection stays on one tab, and both bulk
            // actions are enabled since one item is now selected.
            setScrollState(false);
            mActivity.setAllDelStatus(true);
        }

        public void refreshAlphabetIndexView() {
            if(mAllSongFg != null){
                mAllSongFg.refreshAlphabetIndexView();
            }
        }

        private AllSongFragment getAllsongFragment(){
            return mAllSongFg;
        }

        public void leaveBulkOperate(){
            // Only the current page leaves selection, and then paging is unlocked.
            if(mCurrentPage == 0){
                if(mAllSongFg != null){
                    mAllSongFg.leaveBulkOperate();
                }
            }else {
                if(mSingerFg != null){
                    mSingerFg.setBulkStatus(false);
                }
            }

            setScrollState(true);
        }

        public void addAllToBulk(){
            // Filling the whole selection runs on a new thread. When it finishes,
            // MSG_ADDALL_COMPLETE is posted to the activity's main-thread handler, which hides the
            // progress bar and updates the title and menu.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mActivity.isAddAllSongThreadStart.set(true);
                    try {
                        if(mCurrentPage == 0){
                            if(mAllSongFg != null){
                                mAllSongFg.addAllSongToBulk();
                            }
                        }else {
                            if(mSingerFg != null){
                                mSingerFg.addAllToBulk();
                            }
                        }
                        // Posted only if the fill did not throw; after an exception, the progress
                        // bar and mIsBulking are left as they were.
                        mActivity.mHandler.obtainMessage(MSG_ADDALL_COMPLETE).sendToTarget();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after either outcome, so the select-all button accepts taps again.
                    mActivity.isAddAllSongThreadStart.set(false);
                }
            }).start();
        }

        public void removeAllFromBulk(){
            if(mCurrentPage == 0){
                if(mAllSongFg != null){
                    mAllSongFg.removeAllSongFromBulk();
                }
            }else {
                if(mSingerFg != null){
                    mSingerFg.removeAllFromBulk();
                }
            }
        }

        public void notifyDataSetChanged(){
            if(mAllSongFg != null){
                mAllSongFg.notifyDataSetChanged();
            }
            if(mSingerFg != null){
                mSingerFg.notifyDataSetChanged();
            }
        }

        public void reInitTrackCursor() {
            if(mAllSongFg != null){
                mAllSongFg.reInitTrackCursor();
            }
            if(mSingerFg != null){
                mSingerFg.reInitTrackCursor();
            }
        }

        /**
         * Size of the current page's selection; 0 when the fragment is absent or the lookup
         * throws.
         */
        public int getSelectedNum(){
            int num = 0;
            try {
                if(mCurrentPage == 0){
                    if(mAllSongFg != null){
                        num = mAllSongFg.getListAllOp().size();
                    }
                }else {
                    if(mSingerFg != null){
                        num = mSingerFg.getListAllOp().size();
                    }
                }

            } catch (Exception e) {
                Log.i(TAG, "getSelectedNum "+e.toString());
                e.printStackTrace();
            }

            return num;
        }

        public boolean isCanBulkOp(){
            boolean res = true;
            // The all-songs page needs more than its one extra row, meaning at least one song. The
            // singer page needs at least one singer.
            if(mCurrentPage == 0){
                if(mAllSongFg.getListView().getCount() <= 1){
                    res = false;
                }
            }else {
                if(mSingerFg.getSingerNum() <= 0){
                    res = false;
                }
            }

            return res;
        }

        /**
         * Applies a sort choice only to the visible tab.
         */
        public void setSortType(int sortType){
            if(mCurrentPage == 0){
                setAllSongSortType(sortType);
            }else {
                setSingerSortType(sortType);
            }
        }

        private void setAllSongSortType(int sortType){
            // SORTORDER_FIRST sorts songs by title key; any other value sorts by _id descending.
            // This choice is not written to MusicPreference here.
            if(sortType == SORTORDER_FIRST){
                mActivity.mAllSortOrder = "title_key";
            }else {
                mActivity.mAllSortOrder = "_id desc";
            }
            // The new order takes effect only after the cursor is re-queried.
            mAllSongFg.setSortOrder(mActivity.mAllSortOrder);
            mAllSongFg.reInitTrackCursor();
        }

        private void setSingerSortType(int sortType){
            if(sortType == SORTORDER_FIRST){
                mActivity.mSingerSortOrder = "artist_key";
            }else {
                mActivity.mSingerSortOrder = "number_of_tracks desc";
            }
            // The singer order is stored in MusicPreference, so initSingerQueryRequirement reads
            // it back the next time the tabs are built.
            MusicPreference.setSingerSortOrder(mActivity, mActivity.mSingerSortOrder);
            mSingerFg.setSortOrder(mActivity.mSingerSortOrder);
            mSingerFg.reInitTrackCursor();
        }

        public void deleteOperate(){
            // The selection is deleted on the current page, and then that page leaves selection
            // mode.
            if(mCurrentPage == 0){
                mAllSongFg.delAllMusic();
                mAllSongFg.leaveBulkOperate();
            }else {
                mSingerFg.deleSelectedSinger();
                mSingerFg.setBulkStatus(false);
            }

        }

        /**
         * Collects the current page's selection and then leaves selection mode on that page.
         */
        public void addOperate(){
            if(mCurrentPage ==  0){
                mAllSongFg.addSelectionMusic();
                mAllSongFg.leaveBulkOperate();
            }else {
                mSingerFg.addSelectedSinger();
                mSingerFg.setBulkStatus(false);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Until this runs, mActivity is null; initBulkShowZone checks for that, while the
            // other methods assume it is set.
            mActivity = ((NativeSongActivity)getActivity());
        }

        public MyViewpagerFragment() {
            // The event reads mActivity when a press happens, not when the constructor runs, so it
            // works once onCreate has set the activity.
            final LongClickEvent mLongClickEvent = new LongClickEvent() {

            @Override
            public void onLongClickListener(int pos) {
                mActivity.doBulkClick(pos);
            }
        };
            mEvent = mLongClickEvent;
        }

        @Override
        protected List<Fragment> initFragmentList() {
            // The order here sets the page indexes: all songs at 0 and singers at 1. It must match
            // getTagText and the mCurrentPage checks.
            initBulkShowZone();
            mFragments = new ArrayList<>();
            initAllSongFragment();
            initSingerFragment();
            mFragments.add(mAllSongFg);
            mFragments.add(mSingerFg);
            mAllSongFg.setLongClickEvent(mEvent);
            mSingerFg.setLongClickEvent(mEvent);
            return mFragments;
        }

        private void initBulkShowZone(){
            // Hands the pager's tab rows to the activity for setNowPlayingStatus and resets
            // select-all, but only while an activity is attached and not finishing.
            if(mActivity != null && !mActivity.isFinishing()){
                mActivity.mTabBulkShowLayout = getTabBulkLayout();
                mActivity.mTabLayout = getTabLayout();
                mActivity.changeAllCheckedState(false);
            }
        }



        @Override
        protected String[] getTagText() {

            // Tab labels in page order: all songs, then singers.
            return new String[]{
                    getResources().getString(R.string.all_songs),
                    getResources().getString(R.string.singer_tab)
                    };
        }

        @Override
        protected List<View> initLayoutList() {
            return null;
        }

        @Override
        protected View.OnTouchListener getTabOnTouchListener() {
            return null;
        }

        @Override
        protected void doOnPageChange(int pageNo) {
            // Keeps the page index that every bulk and sort call routes by.
            mCurrentPage = pageNo;
        }
        private void initAllSongQueryRequirement() {
            // Limits the all-songs query to rows with a non-empty title that are flagged as music.
            mAllWhere = new StringBuilder();
            mAllWhere.append("title != ''");
            mAllWhere.append(" AND is_music=1");

            // Loads the saved song sort order into the activity field that initAllSongFragment
            // passes on next.
            mActivity.mAllSortOrder = MusicPreference.getNativeSortOrder(mActivity);


        }
        private void initSingerQueryRequirement(){
            mActivity.mSingerSortOrder = MusicPreference.getSingerSortOrder(mActivity);
        }

        private void initSingerFragment(){
            initSingerQueryRequirement();
            mSingerFg = new SingerFragment();
            // The singer fragment gets its sort order by setter rather than through arguments.
            mSingerFg.setSortOrder(mActivity.mSingerSortOrder);
        }

        private void initAllSongFragment() {
            initAllSongQueryRequirement();
            mAllSongFg = new AllSongFragment();
            Bundle bundle = new Bundle();
            // These arguments are read from fields filled by initAllSongQueryRequirement, which
            // must run first.
            bundle.putString("where", mAllWhere.toString());
            bundle.putString("orderby", mActivity.mAllSortOrder);
            bundle.putString("sourcelocation", mCurrentSourceLocation);
            mAllSongFg.setArguments(bundle);
        }



    }

    /**
     * Click handler for the more menu's items.
     */
    public class DialogItemClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A tap is ignored when ClickUtils.isFastDoubleClick(300) returns true.
            if (ClickUtils.isFastDoubleClick(300)) {
                return;
            }

            // The menu is closed before the chosen action runs.
            if (null != dialog) {
                if (((Dialog) dialog).isShowing()) {
                    dialog.dismiss();
                }
            }
            responseForClickItem(which);
        }

    }

    /**
     * response the action for each menu item
     * @param which
     */
    private void responseForClickItem(int which) {
        switch (which) {
            case 0 : //扫描歌曲
                doScanClick();
                break;
            case 1:
                // The match starts only from the Runnable handed to NetworkGuard, so it runs when
                // and if that callback calls it.
                NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, new Runnable() {
                    @Override
                    public void run() {
                        showAKeyMatchWordPicture();
                    }
                }));
                break;
            default:
                break;
    }
    }

    private void dismissDialogIfNeed() {
        // mAKeyMatchDialog is set to null by both dialog buttons, so after either button the
        // end-of-task message only shows its toast.
        if (mAKeyMatchDialog != null && mAKeyMatchDialog.isShowing()) {
            mAKeyMatchDialog.dismiss();
        }
    }


    /**
     * 一键匹配歌词和图片
     */
    public void showAKeyMatchWordPicture() {
        LogUtil.i(TAG, "showAKeyMatchWordPicture");
        // Only one match thread runs at a time. If one is already running, no new thread starts,
        // but a fresh dialog still opens and the running thread's progress goes to its views.
        if (mDownliading.get() == false) { // 没有在下载中
            try {
                mCancel.set(false);
                // The flag is raised before start(), and it is cleared again if starting the thread
                // throws.
                mDownliading.set(true);
                new DownloadLrcAndPictureThread().start();
            } catch (Throwable e) {
                e.printStackTrace();
                mDownliading.set(false);
            }
        }
        // Inflated from the application context; mSongInfo and mProgress are rebound to this
        // layout each time, so progress always goes to the newest dialog.
        View view =  LayoutInflater.from(GnMusicApp.getInstance()).inflate(R.layout.a_key_match_wordandpicture, null);
        // Replaces any earlier dialog reference without dismissing it.
        mAKeyMatchDialog = AlertDlgFac.createDlg(this);

        mAKeyMatchDialog.setView(view);// 设置自定义的View
        mAKeyMatchDialog.setTitle(R.string.match_title);// 设置title

        // Find view
        mSongInfo = (TextView) view.findViewById(R.id.match_songinfo);
        mProgress = (ProgressBar) view.findViewById(R.id.match_progress);

        // Cancel stops the running task
        mAKeyMatchDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.match_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ClickUtils.isFastDoubleClick(1000)) {
                    LogUtil.i(TAG, "click quick");
                    return;
                }
                // The thread sees the flag only after it finishes the current song, so that song's
                // downloads still complete before it stops.
                mCancel.set(true);
                mAKeyMatchDialog = null;
            }
        });
        // Dismiss but the task is still running
        mAKeyMatchDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.match_background),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (ClickUtils.isFastDoubleClick(1000)) {
                    LogUtil.i(TAG, "click quick");
                    return;
                }
                // The thread keeps running; dropping the reference means that the end-of-task
                // message only shows its toast.
                mAKeyMatchDialog  = null;

            }
        });
        // Back or an outside tap closes the dialog without setting mCancel, so the task keeps
        // running.
        mAKeyMatchDialog.setCancelable(true);

        mAKeyMatchDialog.show();
    }

    /**
     * Worker for the one-key match. For each song in the all-songs list it searches the online
     * server, downloads missing lyrics, and downloads a cover or singer picture when neither
     * exists on disk. It posts progress, cancel and finish messages to mMatchHandler and clears
     * mDownliading when it stops.
     */
    class DownloadLrcAndPictureThread extends Thread {

        public static final int SEARCH_PAGE_INDEX = 1;// 查詢歌曲信息第一頁的數據
        public static final int SEARCH_PAGE_SIZE = 5;// 查詢歌曲信息第一頁的數據中，擷取前5條數據爲結果
        public static final String STRING_SPACE = " ";// 空格

        private String[] mCursorCols = new String[] { "_id", "title", "_data", "album", "artist", "artist_id",
                "album_id", "duration", "_size", "mime_type", "date_added", "bit_rate"
        };
        /**
         * Two lists in the same order, one entry per song; run reads index i from both.
         */
        public ArrayList<LrcRequest> mAllSongInfo; // 歌詞信息
        public ArrayList<AlbumORSingerPicRequest> mAllSongPic;// 圖片信息
        /**
         * Count of songs handled so far, counting from 1. It is sent as arg1 of every progress and
         * end message.
         */
        public int mMatchCountThread;// 已匹配数
        public int mAllSongNumberThread;// 一共的歌曲个数
        Uri queryUri = Uri.parse("content://gnmusic/external/audio/media");

        public void initTrackCursor() {
            try {
                // The song count comes from the all-songs fragment's list. If that list is null or
                // the read throws, the count stays 0 and run finishes at once with a count of 0.
                AllSongFragment allsongFragment = mFragment.getAllsongFragment();
                if(allsongFragment.getSongs() != null){
                    mAllSongNumberThread = allsongFragment.getSongs().size();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.i(TAG, "initTrackCursor  Exception");
            }
        }

        public void initSongData() {
            try {
                LogUtil.i(TAG, "parserCursor");

                long audioId = 0;
                String lrcLink = "";

                // Builds one lyric request and one picture request per song, read from the
                // fragment's TrackInfoItem list. Every request carries audio id 0 and an empty
                // lyric link.
                mAllSongInfo = new ArrayList<>();
                mAllSongPic = new ArrayList<AlbumORSingerPicRequest>();

                for (int i = 0; i < mAllSongNumberThread; i++) {
                    AllSongFragment allsongFragment = mFragment.getAllsongFragment();
                    TrackInfoItem trackitem = allsongFragment.getSongs().get(i);
                    String songName = trackitem.getTitle();
                    String artist = trackitem.getArtist();
                    String album = trackitem.getAlbumTitle();

                    // savedLrcPath
                    String savedLrcPath = LrcUtil.getLrcFilePath(artist, songName);

                    // The lyric save path depends only on artist and title, so run can check for
                    // an existing file before downloading.
                    LrcRequest lrcRequest = new LrcRequest(audioId, lrcLink, songName, artist, savedLrcPath);
                    AlbumORSingerPicRequest picrequest = new AlbumORSingerPicRequest(audioId, album, songName,
                            artist);
                    mAllSongInfo.add(lrcRequest);
                    mAllSongPic.add(picrequest);
                }


            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.i(TAG, "parserCursor Exception");
            }
        }

        /**
         * 根據歌曲id 獲取圖片
         * 
         * @param songid
         * @param albumName
         * @param singer
         */
        private boolean downloadAlbumPicBySongId(long songid, String albumName,
                String singer) {
            // Looks up the large cover URL for the song id and saves it under the album path. It
            // returns false when there is no save path or the download throws, and otherwise
            // returns the download's result.
            boolean downResult = false;
            try {
                LogUtil.i(TAG, "downloadAlbumPicBySongId");
                OnlineMusicServer onLineServer = RealServerFactory.getOnlineMusicServer();
                String url = onLineServer.getBigCoverPicUrlFromSongId(songid);
                String savedPath = CacheDirUtils.getAlbumFilePath(singer, albumName);
                // A null path means there is nowhere to save, so nothing is fetched.
                if (savedPath == null) {// 存储卡没有挂载时
                    downResult = false;
                    return downResult;
                }
                downResult = OnlineUtil.downloadSingleFile(url, savedPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downResult;
        }


        /**
         * Progress is posted once per song. The finish message goes out when the loop
         * completes or fails without a cancel.
         */
        @Override
        public void run() {
            try {
                // 取出列表的个数
                initTrackCursor();
                // Both steps must run before the loop: the first sets mAllSongNumberThread and the
                // second fills the two lists the loop reads.
                initSongData();
                long songid = 0;
                mMatchCountThread = 0;
                String savedLrcPath;
                OnlineMusicServer onlineMusicServer = RealServerFactory.getOnlineMusicServer();

                // Any exception inside the loop ends the whole task in the catch below, which
                // sends DOWNLOAD_OVER with the count reached so far.
                for (int i = 0; i < mAllSongNumberThread; i++) {
                    // The count goes up before the song is handled, so the first progress message
                    // reports 1 of N.
                    mMatchCountThread++;
                    LogUtil.i(TAG, " DownloadLrcAndPictureThread, mMatchCount=" + mMatchCountThread);
                    LrcRequest lrcRequest = mAllSongInfo.get(i);
                    AlbumORSingerPicRequest picrequest = mAllSongPic.get(i);

                    String songName = lrcRequest.getmSongName();
                    String singer = lrcRequest.getmArtistName();
                    String albumName = picrequest.getmAlbumName();

                    // The search key is the title and singer joined by one space; for example,
                    // title "Song A" and singer "Band" give "Song A Band".
                    String searchKey = songName + STRING_SPACE + singer;
                    // 通過歌曲名字 歌手信息 查找歌曲的信息
                    List<TrackInfoItem> infoitemlist = onlineMusicServer.getTrackListFromSearch(SEARCH_PAGE_INDEX,
                            SEARCH_PAGE_SIZE, searchKey);
                    // Only the first of up to five results is used; with no result the song id is
                    // 0, which makes the picture step below fall back to the singer picture.
                    if (infoitemlist == null || infoitemlist.size() == 0) {
                        songid = 0;
                    } else {// 只取第一條數據
                        songid = infoitemlist.get(0).getSongId();
                    }
                    savedLrcPath = lrcRequest.getmSavedPath();
                    String singerPicPath = FilePathUtils.getSingerPicPath(singer);
                    String albumPicPath = FilePathUtils.getAlbumFilePath(singer,albumName);
                    // 获取歌词
                    if (!FileUtil.isExist(savedLrcPath)) {
                        // Lyrics are fetched by name only when no lyric file exists at the saved
                        // path.
                        LrcLoader.getInstance(getApplicationContext()).downloadLrcToLocalByName(songName, singer, savedLrcPath);
                    }

                    // 专辑图片和歌手图片都没有时才下载
                    if (!FileUtil.isExist(albumPicPath) && !FileUtil.isExist(singerPicPath)) {
                        // With a song id, the album cover is fetched by id; without one, the
                        // singer picture is fetched by singer name.
                        if (songid != 0) {
                            downloadAlbumPicBySongId(songid, albumName, singer);
                        } else {
                            OnlineUtil.downloadArtistPic(singer);
                        }
                    }

                    // Progress is posted after each song, with the text in obj and the done and
                    // total counts in arg1 and arg2 for updateSongInfo.
                    Message msg = Message.obtain();
                    msg.what = UPDATE_SONGINFO;
                    // Locale.US keeps the counters in ASCII digits; for example, the third of 12
                    // songs titled "Song A" gives "Song A(3/12)".
                    msg.obj = String.format(Locale.US, "%s(%d/%d)", songName, mMatchCountThread, mAllSongNumberThread);
                    msg.arg1 = mMatchCountThread;
                    msg.arg2 = mAllSongNumberThread;
                    mMatchHandler.sendMessage(msg);

                    // Cancel is checked once per song, after its progress message. Both flags are
                    // reset so a new match can start, and CANCEL_DOWNLOAD carries the count
                    // handled so far.
                    if (mCancel.get() == true) {
                        LogUtil.i(TAG, "Downloading canceled");
                        mCancel.set(false);
                        mDownliading.set(false);
                        // Send info to user
                        mMatchHandler.obtainMessage(CANCEL_DOWNLOAD, mMatchCountThread, 0).sendToTarget();
                        // Stop matching actually
                        return;
                    }
                }

                // Send info to user
                mMatchHandler.obtainMessage(DOWNLOAD_OVER, mMatchCountThread, 0).sendToTarget();

                // The busy flag is cleared only after DOWNLOAD_OVER has been posted.
                mDownliading.set(false);

            } catch (Throwable e) {
                // A failure also clears the busy flag and reports as a normal finish with the
                // count reached so far.
                e.printStackTrace();
                mDownliading.set(false);
                mMatchHandler.obtainMessage(DOWNLOAD_OVER, mMatchCountThread, 0).sendToTarget();
            }
        }


    }

    /**
     * Handler of messages from the match thread
     */
    Handler mMatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, so no views or
            // toasts are touched then.
            if (NativeSongActivity.this.isFinishing()) {
                LogUtil.i(TAG, "NativeSongActivity.this.isFinishing()");
                return;
            }
            // Finish and cancel both close the dialog and show a count toast, each with its own
            // string; progress only updates the dialog views. Other codes are ignored.
            switch (msg.what) {
                case DOWNLOAD_OVER:
                    LogUtil.i(TAG, "DOWNLOAD_OVER");
                    showDownloadTerminatedToast(msg, R.string.match_count_notification);
                    break;
                case UPDATE_SONGINFO:
                    LogUtil.i(TAG, " UPDATE_SONGINFO");
                    updateSongInfo(msg);
                    break;
                case CANCEL_DOWNLOAD:
                    LogUtil.i(TAG, " CANCEL_DOWNLOAD");
                    showDownloadTerminatedToast(msg, R.string.match_count_notification_cancel);
                    break;
            }
        }


        /**
         * 显示下载结束的Toast
         * @param msg
         * @param notificationResId
         */
        private void showDownloadTerminatedToast(Message msg,
                int notificationResId) {
            // Dismiss the Dialog
            dismissDialogIfNeed();
            // Tip the user
            int matchCount = msg.arg1;
            // arg1 holds the number of songs handled when the thread stopped.
            showToastWithMatchCount(notificationResId, matchCount);
        }

        private void showToastWithMatchCount(int notificationResId, int matchCount) {
            // The count is formatted into the chosen string resource.
            String hint = mContext.getResources().getString(notificationResId, matchCount);
            Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
        }


        /**
         * 更新正在匹配的歌曲信息和进度
         * @param msg
         */
        private void updateSongInfo(Message msg) {
            // obj holds the "title(done/total)" text built by the thread.
            if ((msg.obj instanceof String)) {
                String info = (String) msg.obj;
                mSongInfo.setText(info);
            }
            // A zero total is skipped to avoid dividing by zero.
            if (msg.arg2 != 0 && mProgress != null) {
                int prog = msg.arg1;
                int all = msg.arg2;
                // Scales done/total onto the bar's maximum; for example, a max of 100 with 3 of 12
                // done gives 100 × 3 / 12 = 25.
                int position = (int) ((mProgress.getMax() * (float) prog) / all);
                mProgress.setProgress(position);
            }
        }
    };
}
