/*
 * Shows the app's "my music" home list in one ListView driven by the inner LocalAdapter. The list
 * holds an optional account and VIP row, a grid of shortcut buttons and the user's local
 * playlists. Unless the app runs local-only, it also holds collected online song lists and
 * collected singers. onCreate loads the three backing lists and onResume reloads them;
 * LocalAdapter maps each position to a row kind by fixed offsets plus those list sizes.
 * Playlist-like rows expand an edit/delete menu through shared click-state fields, and the dialogs
 * change the lists in memory and then persist all three. A static MyHandler, reachable through
 * getHandler, carries login results and a song-list-created signal back to the fragment.
 */
package com.android.music.fragement;

import amigo.app.AmigoAlertDialog;
import amigo.changecolors.ChameleonColorManager;
import amigo.widget.AmigoProgressBar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicFolderActivity;
import com.android.music.MusicJumpWebView;
import com.android.music.MusicScanActivity;
import com.android.music.MusicUtils;
import com.android.music.NativeSongActivity;
import com.android.music.NativeTrackListActivity;
import com.android.music.R;
import com.android.music.SearchActivity;
import com.android.music.SettingActivity;
import com.android.music.activity.UserInfoActivity;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.bean.CollectSinger;
import com.android.music.bean.SongList;
import com.android.music.identifysong.ClickUtils;
import com.android.music.provider.MediaScannerService;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.CollectUtil;
import com.android.music.utils.DateTimeUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.utils.ToastUtils;
import com.android.music.utils.WavesFXContract;
import com.android.music.view.SpecialOverScrollAmigoListView;
import com.obtatec.account.sdk.itf.GioneeAccount;
import com.obtatec.account.sdk.itf.listener.LoginStatusListener;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.vip.MusicVipDataHelper;
import com.obtatec.music.vip.MusicVipInfo;
import com.obtatec.music.vip.VipCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainLocalFragment extends Fragment {
    private static final String TAG = "MainLocalFragment";
    /**
     * Directory prefix for the per-user avatar file; initAccount appends the uid and
     * "_user_icon.jpg" to it.
     */
    private static final String ICON_FOLDER = IndividualBgActivity.USER_ICON_SETTED_PATH + "/";
    /**
     * Playlist id given to lists created here through addSelection. deletePlaylistInDatabase skips
     * the provider delete for this id, because such lists were never written to the database.
     */
    private static final int PLAYLIST_ID_NULL = -2;
    /**
     * Longest allowed playlist name. The rename/create TextWatcher trims input to it, and
     * isNewSelectionNameInValid rejects anything longer.
     */
    private static final int LOCAL_SONGLIST_NAME_MAX_LENGTH = 50;
    /**
     * Exclusive upper bound for the numeric suffix that getSpecialSelectionName tries when
     * proposing a default name.
     */
    private static final int SELECTION_NAME_NUM = 500;
    /**
     * Message codes handled by MyHandler; getHandler is public, so these codes can be sent from
     * outside the fragment.
     */
    public static final int MSG_LOGIN_SUCCEED = 0;
    public static final int MSG_LOGIN_FAIL = 1;
    public static final int CREATE_THIRD_APP_SONGLIST_SUCCESS = 2;

    /**
     * Dialog modes passed to showAlertDialog and showDeleteDialog; DialogButtonListener and
     * removeSelection branch on them.
     */
    private static final int VIEW_TYPE_ONLINE_SELECTIONLIST = 21;
    private static final int VIEW_TYPE_LOCAL_SELECTIONLIST = 22;
    private static final int VIEW_TYPE_CREATE_SELECTION = 23;
    private static final int VIEW_TYPE_SINGER_LIST = 24;

    private static final int MY_MUSIC_LIST = 1;
    private static final int MY_COLLECT_MUSIC = 2;
    private static final int MY_COLLECT_SINGER = 3;
    /**
     * Static so that the delayed auto-login task, Loginer calls and outside senders all reach the
     * current instance. It is replaced in onCreate and again in onCreateView and cleared in
     * onDestroy, so every reader checks it for null.
     */
    private static volatile MyHandler sMyHandler = null;
    private int mScreenWidth;
    /**
     * True while the menu of the row at mPreClickPosition is open. MyMusicAnimListener flips it
     * when an animation ends, and it is cleared when the fragment pauses, stops or is destroyed.
     */
    private boolean isExpanding = false;
    private ArrayList<MusicUtils.Selection> mArrayList;
    private ArrayList<SongList> mOnlineSelectionArrayList;
    private ArrayList<CollectSinger> mSingersArrayList;
    private ImageLoader mImageLoader;
    private Activity mActivity;
    private LocalAdapter mLocalAdapter;
    TableLayout tab_menu1;
    private LayoutInflater mLayoutInflater;
    private SpecialOverScrollAmigoListView mListView;
    private Loginer mLoginer;
    private String mReNameSongList = null;
    private String mReNameOnlineSongList = null;
    /**
     * Row whose expand arrow was last tapped. -1 means no tap yet or a reset after create/delete.
     * -3 means the tap is spent (set on scroll, pause and stop), so rebinding restores heights
     * instead of animating.
     */
    private int mNowClickPosition = -1;
    /**
     * Row whose menu was last animated; the reset value -2 never equals a real position, -1 or -3,
     * so no row counts as open after a reset.
     */
    private int mPreClickPosition = -2;
    private int mLastPostion;
    /**
     * Progress spinner and "go to login" text of the account row. They are reassigned each time
     * initAccount builds the row and are toggled by gotoLogin and by the MSG_LOGIN_FAIL case.
     */
    private AmigoProgressBar pb;
    private TextView tv_goto_login;
    /**
     * Captured from AppConfig in onCreate. When true, the account row and both collected sections
     * are left out, and every position offset shrinks accordingly.
     */
    private boolean isPureLocal;
    /**
     * Set when the user taps the account row, so only a login the user started shows a failure
     * toast; MSG_LOGIN_FAIL clears it again.
     */
    private boolean isManualToLogin = false;
    /**
     * Most recently created edit or delete dialog. The edit/delete touch handlers dismiss it
     * before building another, and onStop dismisses it.
     */
    private AmigoAlertDialog mAmiDialog = null;
    /**
     * In-memory login state that chooses the account row's layout. MSG_LOGIN_SUCCEED sets it; the
     * logout callback or refreshViewWhenLoginOut clears it.
     */
    private volatile boolean mIsAccountLogin = false;

    /**
     * Subscribes to account logout through the account SDK singleton; it is called only from the
     * MSG_LOGIN_SUCCEED case. A failure to register is logged and otherwise ignored.
     */
    private void registerLoginListener() {
        try {
            GioneeAccount.getInstance(GnMusicApp.getInstance()).registeLoginStatusListener(new LoginStatusListener() {

                @Override
                public void onLoginout(Object arg0) {
                    // The stored flag is cleared before the liveness check, so it is updated even
                    // when the fragment is gone; refreshViewWhenLoginOut reads it on the next
                    // resume.
                    MusicPreference.setUserLoginFlag(GnMusicApp.getInstance(), false);
                    MainLocalFragment that = MainLocalFragment.this;

                    if (!MusicUtils.isFragmentAlive(that)) {
                        LogUtil.d(TAG, "onLoginout MainLocalFragment already gone");
                        return;
                    }
                    LogUtil.d(TAG, "onLoginout");
                    // Dropping the flag and rebinding makes initAccount switch the first row back
                    // to the login prompt.
                    that.mIsAccountLogin = false;
                    if (that.mLocalAdapter != null) {
                        that.mLocalAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLogin(Object arg0) {
                    LogUtil.d(TAG, "onLogin");
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "registerLoginListener error happened");
            e.printStackTrace();
        }
    }

    private void unregisterLoginListener() {
        try {
            // Unregistering is done by registering null through the same call used in
            // registerLoginListener.
            GioneeAccount.getInstance(GnMusicApp.getInstance()).registeLoginStatusListener(null);
        } catch (Exception e) {
            LogUtil.e(TAG, "unregisterLoginListener error happened");
            e.printStackTrace();
        }
    }

    /**
     * Returns the current shared handler, or null before onCreate and after onDestroy.
     */
    public static Handler getHandler() {
        return sMyHandler;
    }

    public static void setHandler(MyHandler handler) {
        sMyHandler = handler;
    }

    /**
     * Order matters here: mActivity must be set before initParams reads the window size, and the
     * inflater before any row is built. initSelectionArrayList runs before the adapter exists, so
     * its rebind is skipped on this first call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        mActivity = getActivity();
        mLoginer = Loginer.getInstance();
        setHandler(new MyHandler(this));
        mLayoutInflater = LayoutInflater.from(mActivity);
        isPureLocal = AppConfig.getInstance().getIsLocal();
        initParams();
        initSelectionArrayList();
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive.
     * Each message first checks that the fragment is still alive and is dropped otherwise. Any
     * exception thrown while handling is logged and swallowed.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MainLocalFragment> mMainLocalFragment = null;

        public MyHandler(MainLocalFragment mainLocalFragment) {
            mMainLocalFragment = new WeakReference<>(mainLocalFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MainLocalFragment that = mMainLocalFragment.get();
                if (!MusicUtils.isFragmentAlive(that)) {
                    LogUtil.d(TAG, "handleMessage MainLocalFragment already gone");
                    return;
                }
                switch (msg.what) {
                    // Marks the account as logged in and rebinds so the account row shows the
                    // user's name, avatar and VIP state. Only after that does it subscribe to
                    // logout.
                    case MSG_LOGIN_SUCCEED:
                        LogUtil.d(TAG, "login succeeded");
                        that.mIsAccountLogin = true;
                        if (that.mLocalAdapter != null) {
                            that.mLocalAdapter.notifyDataSetChanged();
                        }
                        that.registerLoginListener();
                        break;
                    // Only a login the user asked for shows the retry toast. In every case the
                    // spinner is swapped back for the login text, so the row can be tapped again.
                    case MSG_LOGIN_FAIL:
                        LogUtil.d(TAG, "login failed");
                        if (that.isManualToLogin) {
                            ToastUtils.showToast(R.string.no_network_try_again);
                            that.isManualToLogin = false;

                        }
                        that.pb.setVisibility(View.GONE);
                        that.tv_goto_login.setVisibility(View.VISIBLE);
                        break;
                    // Reloads only the local playlists and rebinds; collected lists and singers
                    // keep their current contents.
                    case CREATE_THIRD_APP_SONGLIST_SUCCESS:
                        LogUtil.i(TAG, "MSG_SCAN_SUCCESS");
                        that.mArrayList = MusicUtils.getSelectionList();
                        that.mLocalAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "------" + e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fresh handler is installed before autoLogin below, so login results sent through
        // sMyHandler reach this instance.
        sMyHandler = new MyHandler(this);

        View view = inflater.inflate(R.layout.fg_main_local, container, false);
        // The title bar with its search button is shown only when AppConfig reports local mode.
        if (AppConfig.getInstance().getIsLocal()) {
            initTitleBar(view);
        }
        mListView = (SpecialOverScrollAmigoListView) view.findViewById(R.id.local_list);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any scroll cancels a pending arrow click (-3), so rebinding recycled rows
                // restores their heights instead of animating. Over-scroll is allowed while
                // dragging and turned off (0) during a fling.
                mNowClickPosition = -3;
                mListView.mScrollState = scrollState;
                if (mListView.mScrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mListView.mMaxScrollAmount = mListView.mOverScrollMaxHeight;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (mListView.mScrollState == SCROLL_STATE_FLING) {
                    mListView.mMaxScrollAmount = 0;
                } else {
                    mListView.mMaxScrollAmount = mListView.mOverScrollMaxHeight;

                }

            }
        });
        // The adapter is created together with the view. getCount reads the list sizes, so
        // onCreate must already have loaded the lists.
        LocalAdapter localAdapter = new LocalAdapter();
        setLocalAdapter(localAdapter);
        View last_footer_view = LinearLayout.inflate(GnMusicApp
                .getInstance(), R.layout.mainlocal_last, null);

        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(last_footer_view);
        mListView.setAdapter(mLocalAdapter);
        mListView.setActivated(false);
        autoLogin();
        return view;
    }

    /**
     * Starts login without user action. If the account SDK already reports a login and
     * Loginer.isSelfLogin is true, success is posted at once. If only the first is true,
     * Loginer.loginIn runs 200 ms later on the handler. Otherwise nothing happens, and the row
     * waits for a tap.
     */
    private void autoLogin() {
        if (null == sMyHandler) {
            LogUtil.e(TAG, "autoLogin null sMyHandler");
            return;
        }

        boolean isGioneeAccountLogin = Loginer.getInstance().isGioneeAccountLogin();
        if(isGioneeAccountLogin) {
            boolean isSelfLogin = Loginer.getInstance().isSelfLogin();
            if(isSelfLogin) {
                sMyHandler.sendEmptyMessage(MSG_LOGIN_SUCCEED);
            } else {
                Runnable autoLoginTask = new Runnable() {
        
                    @Override
                    public void run() {
                        // The fragment may be destroyed during the 200 ms wait, and onDestroy
                        // nulls sMyHandler, so both are checked again before logging in.
                        if (!MusicUtils.isFragmentAlive(MainLocalFragment.this)) {
                            return;
                        }
                        if (null != sMyHandler) {
                            Loginer.getInstance().loginIn(sMyHandler);
                        } else {
                            LogUtil.d(TAG, "AutoLoginTask null sMyHandler");
                        }
                    }
                };
        
                sMyHandler.postDelayed(autoLoginTask, 200);
            }
        } else {
            LogUtil.e(TAG, "autoLogin manual login");
        }
    }

    /**
     * Reloads the three lists from storage: local playlists through MusicUtils, collected song
     * lists and singers through CollectUtil. It rebinds only if the adapter exists. The adapter's
     * offsets depend on these sizes, so the lists must be replaced only together with a rebind.
     */
    private void initSelectionArrayList() {
        mArrayList = MusicUtils.getSelectionList();
        mOnlineSelectionArrayList = CollectUtil.getCollectedSongLists();
        mSingersArrayList = CollectUtil.getSingersList();
        if (mLocalAdapter != null) {
            mLocalAdapter.notifyDataSetChanged();
        }
        LogUtil.i(TAG, "mSingersArrayList.size=" + mSingersArrayList.size());
    }

    private void setLocalAdapter(LocalAdapter localAdapter) {
        this.mLocalAdapter = localAdapter;
    }

    /**
     * Shows the title bar with search, hides the back button, and colors the title and bar from
     * the current skin.
     */
    private void initTitleBar(View view) {
        final RelativeLayout titlebar = (RelativeLayout) view.findViewById(R.id.actionbar_layout);;
        final ImageButton tracklist_back = (ImageButton) view.findViewById(R.id.back);
        final ImageButton search = (ImageButton) view.findViewById(R.id.search);
        titlebar.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
        tracklist_back.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.musicbrowserlabel));
        title.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens search with a cross-fade instead of the default activity transition.
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });
        // The white theme uses the white-skin search icon unless ChameleonColorManager tints it.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(search);
            } else {
                search.setImageResource(R.drawable.icon_title_search_skin_white);
            }

        }
    }

    /**
     * Reloads the lists every time the fragment returns, so changes saved to the same stores
     * elsewhere show up here; it then reconciles the login state.
     */
    @Override
    public void onResume() {
        initSelectionArrayList();
        refreshViewWhenLoginOut();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing these drops any open menu state. On the next bind every row's menu goes to
        // height 0, because isExpanding is false and no tap is pending.
        isExpanding = false;
        mNowClickPosition = -3;
        super.onPause();
    }

    @Override
    public void onStop() {
        isExpanding = false;
        mNowClickPosition = -3;
        // Same reset as onPause; in addition, any edit or delete dialog still showing is closed
        // here.
        if (null != mAmiDialog && mAmiDialog.isShowing()) {
            mAmiDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pending messages and the delayed auto-login task are removed. The shared handler is
        // nulled so later senders see null instead of reaching this instance, and then the logout
        // listener is removed.
        super.onDestroy();
        isExpanding = false;
        if (null != sMyHandler) {
            sMyHandler.removeCallbacksAndMessages(null);
            sMyHandler = null;
        }
        unregisterLoginListener();
    }

    /**
     * Reconciles memory with the stored login flag, which the logout callback clears even when the
     * fragment is gone. A stored logout flips mIsAccountLogin to false and rebinds. A stored login
     * never flips it to true here; only MSG_LOGIN_SUCCEED does that.
     */
    private void refreshViewWhenLoginOut() {
        LogUtil.i(TAG, "refreshViewWhenLoginOut mIsAccountLogin=" + mIsAccountLogin);
        if (mIsAccountLogin) {
            boolean isLogin = MusicPreference.getUserLoginFlag(getActivity());
            if (!isLogin) {
                mIsAccountLogin = false;
                LogUtil.i(TAG, "onResume 00");
                if (mLocalAdapter != null) {
                    mLocalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches the screen width; initArbiList uses it to size the edit and delete buttons of the
     * expanded menu.
     */
    private void initParams() {
        Activity mActivity = MainLocalFragment.this.mActivity;
        Activity mActivity1 = MainLocalFragment.this.mActivity;
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Index into mArrayList for a local playlist row. Playlists start at position 2 in local-only
     * mode and at 3 otherwise, after the account row. Example: non-local position 3 maps to index
     * 0.
     */
    private int getMyMusicListPostionInList(int position) {
        return isPureLocal ? position - 2 : position - 3;
    }

    /**
     * Index into mOnlineSelectionArrayList for the non-local layout, where collected lists start
     * at N + 5 (N = mArrayList.size()). Example: with 2 playlists, position 7 gives 7 - 2 - 5 = 0.
     */
    private int getMyCollectedMusicPositionInList(int position) {
        return position - mArrayList.size() - 5;
    }

    /**
     * Index into mSingersArrayList, where singers start at N + M + 6 (M = collected lists).
     * Example: with 2 playlists and 1 collected list the first singer sits at 9, and 9 - 6 - 2 - 1
     * = 0.
     */
    private int getMyCollectedSingerPositionInList(int position) {
        return position - 6 - mArrayList.size() - mOnlineSelectionArrayList.size();
    }

    /**
     * Maps list positions to row kinds by offset arithmetic. Header rows (account, function grid,
     * section titles, new-playlist row) are inflated fresh on every bind. Playlist, collected-list
     * and singer rows share one layout that is reused through ListViewHolder. The view fields
     * below are overwritten on each bind, so they refer only to the row built last.
     */
    class LocalAdapter extends BaseAdapter {
        private TextView list_tv1;

        private TextView list_tv_des1;
        private TextView list_tv_des2;
        private LinearLayout ll_delete1;
        ListViewHolder mViewHolder;
        private RelativeLayout rl_new_create_list;
        private TextView tv_collec_num;
        private ImageView iv_collect_icon;
        private TextView tv_collect_listorsinger;
        /**
         * Open height of a row's edit/delete menu. It is measured once from the first
         * playlist-like row bound and then reused as the expand target.
         */
        private int maxHeight = 0;

        /**
         * Local-only: function grid, title, N playlists and the new-playlist row, so N + 3.
         * Otherwise add the account row, the collected title, the singer title, M lists and S
         * singers, giving N + M + S + 6. Example: N=2, M=1, S=1 gives 10 rows.
         */
        @Override
        public int getCount() {
            return isPureLocal ? mArrayList.size() + 3 : mArrayList.size() + 6
                    + mOnlineSelectionArrayList.size() + mSingersArrayList.size();
        }

        /**
         * Item and id are just the position, because getView resolves every row from its position
         * rather than from adapter items.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks the row builder by position range. Non-local example with N=2, M=1, S=1: 0
         * account, 1 functions, 2 title, 3-4 playlists, 5 new playlist, 6 collected title, 7
         * collected list, 8 singer title, 9 singer.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isPureLocal) {
                if (position == 0) {

                    convertView = initFunctionButton(convertView);
                } else if (position == 1) {

                    convertView = initMyMusicListTitle(convertView);
                } else if (position >= 2 && position <= mArrayList.size() + 2 - 1) {

                    convertView = initArbiList(convertView, position);
                } else if (position == mArrayList.size() + 2) {

                    convertView = initNewCreateMusicListTitle(convertView);
                }

            } else {

                if (position == 0) {

                    convertView = initAccount(convertView);
                } else if (position == 1) {

                    convertView = initFunctionButton(convertView);
                } else if (position == 2) {

                    convertView = initMyMusicListTitle(convertView);
                } else if (position >= 3 && position <= mArrayList.size() + 3 - 1) {

                    convertView = initArbiList(convertView, position);
                } else if (position == mArrayList.size() + 3) {

                    convertView = initNewCreateMusicListTitle(convertView);
                } else if (position == mArrayList.size() + 4) {

                    convertView = initMyCollectMusicListTitle(convertView);
                } else if (position >= mArrayList.size() + 5
                        && position <= mArrayList.size() + 5 - 1
                                + mOnlineSelectionArrayList.size()) {

                    convertView = initArbiList(convertView, position);
                } else if (position == mArrayList.size() + 5 - 1
                        + mOnlineSelectionArrayList.size() + 1) {

                    convertView = initMyCollectSingerTitle(convertView);
                } else if (position >= mArrayList.size() + 5
                        + mOnlineSelectionArrayList.size() + 1
                        && position <= mArrayList.size() + 5
                                + mOnlineSelectionArrayList.size()
                                + mSingersArrayList.size()) {

                    convertView = initArbiList(convertView, position);
                }

            }
            return convertView;
        }

        /**
         * Reads the singer's name, id and origin flag now. The online artist page opens only when
         * NetworkGuard lets the network action run; with the network disabled, a toast is shown
         * instead. Only singers with isFromUlti set pass their id; the others pass null.
         */
        private void startIntentSingers(final int position){
            final String artistname = mSingersArrayList
                    .get(getMyCollectedSingerPositionInList(position)).getSingerName();
            final String artistId = mSingersArrayList
                    .get(getMyCollectedSingerPositionInList(position)).getSingerId();
            final boolean fromulti = mSingersArrayList
                    .get(getMyCollectedSingerPositionInList(position)).isFromUlti();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (fromulti) {
                       
                        startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(
                                getActivity(), artistname, artistId, true, null, null));
                    } else {
                     
                        startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(
                                getActivity(), artistname, null, true, null, null));
                    }
                }
            };
            NetworkGuard.getInstance().enqueueNetworkAction(
                    new OnCloseOnlyWlanCallback(false, false, runnable) {

                        @Override
                        public void onNetworkDisabled() {
                            ToastUtils.showNoNetworkToast();
                        }
                    });
        }

        /**
         * Section header for collected singers. When there are none, the description line says so
         * in the tertiary skin color; otherwise it is hidden.
         */
        private View initMyCollectSingerTitle(View convertView) {
            View view = mLayoutInflater.inflate(R.layout.fg_title_item2, null);

            View bottom_view = view.findViewById(R.id.bottom_line);
            View upline = view.findViewById(R.id.up_line);
            list_tv1 = (TextView) view.findViewById(R.id.tv_title);
            list_tv_des2 = (TextView) view.findViewById(R.id.list_tv_des1);
            if (mSingersArrayList.size() == 0) {
                list_tv_des2.setVisibility(View.VISIBLE);
                list_tv_des2.setText(getResources().getString(R.string.you_hava_no_collected_singer));
                list_tv_des2.setTextColor(SkinMgr.getInstance()
                        .getContentColorThirdlyOnBackgroud());
            } else {

                list_tv_des2.setVisibility(View.GONE);
            }

            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                upline.setBackgroundColor(getResources().getColor(R.color.all_classify));
            }
            list_tv1.setText(getResources().getString(R.string.my_collection_artist));

            return view;
        }

        /**
         * Opens the track list for the tapped playlist. Its id goes as a string, and its name goes
         * as both label and selectionName.
         */
        private void startIntentLocalMusicList(int position) {
            LogUtil.i(TAG, position);
            Intent intent = new Intent();
            intent.putExtra("playlist",
                    String.valueOf(mArrayList.get(getMyMusicListPostionInList(position)).playlistId));

            intent.putExtra("label", mArrayList.get(getMyMusicListPostionInList(position)).playlistName);

            intent.putExtra("selectionName",
                    mArrayList.get(getMyMusicListPostionInList(position)).playlistName);

            intent.setClass(mActivity, NativeTrackListActivity.class);
            startActivity(intent);

        }

        /**
         * Looks up the row's collected SongList by offset and opens it through JumpItentUtil.
         */
        private void startIntentMyCollectMusicList(int position) {
            SongList songList = mOnlineSelectionArrayList
                    .get(getMyCollectedMusicPositionInList(position));

            Intent intent = JumpItentUtil.getJumpToSongListActivityIntent(mActivity, false,
                    songList);
            startActivity(intent);
        }

        /**
         * Section header for collected song lists, with an empty-state line when none are
         * collected.
         */
        private View initMyCollectMusicListTitle(View convertView) {
            View view = mLayoutInflater.inflate(R.layout.item_my_collect_and_musiclist, null);

            View bottom_view = view.findViewById(R.id.bottom_line);
            list_tv1 = (TextView) view.findViewById(R.id.list_tv1);
            list_tv1.setText(getResources().getString(R.string.my_collection_list));
            list_tv_des1 = (TextView) view.findViewById(R.id.list_tv_des1);
            if (mOnlineSelectionArrayList.size() == 0) {
                list_tv_des1.setVisibility(View.VISIBLE);
                list_tv_des1.setText(getResources().getString(R.string.you_have_no_collected_music));
                list_tv_des1.setTextColor(SkinMgr.getInstance()
                        .getContentColorThirdlyOnBackgroud());
            } else {
                list_tv_des1.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Row that creates a new playlist. The icon follows white-background skins, and the count
         * text is always hidden in this row.
         */
        private View initNewCreateMusicListTitle(View convertView) {
            View view = mLayoutInflater.inflate(
                    R.layout.item_my_collect_singerandlist, null);

            iv_collect_icon = (ImageView) view.findViewById(R.id.iv_collect_icon);
            tv_collect_listorsinger = (TextView) view.findViewById(R.id.tv_collect_listorsinger);
            tv_collec_num = (TextView) view.findViewById(R.id.tv_collec_num);
            rl_new_create_list = (RelativeLayout) view.findViewById(R.id.rl_new_create_list);
            View bottomLine = view.findViewById(R.id.divider_line);
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                bottomLine.setBackgroundColor(getResources().getColor(R.color.all_classify));
            }
            tv_collec_num.setVisibility(View.GONE);
            if (SkinMgr.getInstance().getIsWhiteBackgound()) {
                iv_collect_icon.setImageResource(R.drawable.newcreate_songlist_skin_white);
            } else {

                iv_collect_icon.setImageResource(R.drawable.newcreate_songlist);
            }

            tv_collect_listorsinger.setText(getResources().getString(R.string.new_create_song_list));
            tv_collect_listorsinger.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());
            rl_new_create_list.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Guarded by ClickUtils.isFastDoubleClick(1000) against repeated taps. The
                    // click positions are reset so the rebind after creation leaves every menu
                    // closed. The position passed to showAlertDialog is stored but not used when
                    // creating.
                    if (!ClickUtils.isFastDoubleClick(1000)) {
                        MainLocalFragment.this.mNowClickPosition = -1;
                        MainLocalFragment.this.mPreClickPosition = -2;

                        showAlertDialog(mArrayList.size() + 4, VIEW_TYPE_CREATE_SELECTION);
                    }
                }
            });

            return view;
        }

        /**
         * Classifies a position: 1 local playlist, 2 collected song list, 3 collected singer, 0
         * any header. base shifts every range by one when the account row exists. Example,
         * non-local with N=2, M=1, S=1: positions 3-4 are type 1, 7 is type 2 and 9 is type 3. In
         * local-only mode the last row is N + 2, so no position reaches the type 2 or 3 ranges.
         */
        public int getType(int position) {
            int type = 0;
            int base = 0;
            if (!isPureLocal) {
                base = 1;
            }
            if (position >= 2 + base && position <= mArrayList.size() + 1 + base) {
                type = 1;
            } else if (position >= 4 + base + mArrayList.size()
                    && position <= 3 + base + mArrayList.size()
                            + mOnlineSelectionArrayList.size()) {
                type = 2;
            } else if (position >= 5 + base + mArrayList.size()
                    + mOnlineSelectionArrayList.size()
                    && position <= 4 + base + mArrayList.size()
                            + mOnlineSelectionArrayList.size() + mSingersArrayList.size()) {
                type = 3;
            }
            return type;
        }

        /**
         * Binds a playlist, collected-list or singer row and then decides its menu height. While a
         * tap is pending (mNowClickPosition is not -3), onClickAnim animates the tapped row and
         * closes the rest. Otherwise the row gets maxHeight only if it is the last animated row
         * and still open, so recycled views never keep another row's height.
         */
        private View initArbiList(View convertView, final int position) {
            int type = getType(position);

            // A new holder is made for each bind. getWidgetOfConvertView either fills it for a
            // freshly inflated view or replaces it with the recycled view's holder.
            mViewHolder = new ListViewHolder();
            convertView = getWidgetOfConvertView(convertView, position, type);
            assignWidgetOfConvertView(position, type);

            tab_menu1 = (TableLayout) convertView.findViewById(R.id.tab_menu1);
            // measure(0, 0) passes unspecified measure specs, which yields the menu's natural
            // height even while its layout height is 0.
            tab_menu1.measure(0, 0);
            if (maxHeight == 0) {
                maxHeight = tab_menu1.getMeasuredHeight();
            }

            // Rows other than the tapped one get their arrow turned back down.
            if (mNowClickPosition != position) {
                mViewHolder.expanderIv.setRotation(0);
            }
            if (mNowClickPosition != -3) {
                onClickAnim(position, tab_menu1);
            } else {

                if (mPreClickPosition == position && isExpanding) {
                    tab_menu1.getLayoutParams().height = maxHeight;
                } else {
                    tab_menu1.getLayoutParams().height = 0;
                }
            }

            final LinearLayout ll_edit1 = (LinearLayout) convertView
                    .findViewById(R.id.ll_edit1);
            // Singers cannot be renamed, so their edit button is hidden; further down, the delete
            // button widens to the full screen width for them.
            if (getType(position) == 3) {
                ll_edit1.setVisibility(View.INVISIBLE);
            } else {
                ll_edit1.setTag(position);
                // onTouch fires for every event of a gesture, so any showing dialog is dismissed
                // before a new one is built. Returning false lets the event continue. The position
                // is read from the tag because the view may since have been rebound to another
                // row.
                ll_edit1.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (null != mAmiDialog && mAmiDialog.isShowing()) {
                            mAmiDialog.dismiss();
                        }
                        int position = (Integer) ll_edit1.getTag();
                        int type = getType(position);

                        if (type == 1) {
                            showAlertDialog(position, VIEW_TYPE_LOCAL_SELECTIONLIST);
                        } else if (type == 2) {

                            showAlertDialog(position, VIEW_TYPE_ONLINE_SELECTIONLIST);
                        }

                        return false;
                    }
                });
            }

            ll_delete1 = (LinearLayout) convertView.findViewById(R.id.ll_delete1);
            // The edit button's layout params object is reused for delete: full screen width for
            // singers, half the width when both buttons show.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_edit1.getLayoutParams();;
            if (getType(position) == 3) {
                ll_edit1.setVisibility(View.GONE);
                lp.width = mScreenWidth;
            } else {
                ll_edit1.setVisibility(View.VISIBLE);
                lp.width = mScreenWidth / 2;
            }
            ll_delete1.setLayoutParams(lp);
            ll_delete1.setTag(position);
            ll_delete1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != mAmiDialog && mAmiDialog.isShowing()) {
                        mAmiDialog.dismiss();
                    }
                    int position = (Integer) v.getTag();
                    int type = getType(position);

                    if (type == 1) {
                        showDeleteDialog(position, VIEW_TYPE_LOCAL_SELECTIONLIST);
                    } else if (type == 2) {
                        // Deleting a collected list also forgets the open row, so
                        // mPreClickPosition no longer points at a position that is about to shift.
                        mPreClickPosition = -2;
                        showDeleteDialog(position, VIEW_TYPE_ONLINE_SELECTIONLIST);
                    } else if (type == 3) {
                        showDeleteDialog(position, VIEW_TYPE_SINGER_LIST);
                    }

                    return false;
                }
            });
            return convertView;
        }

        /**
         * Reuses the recycled view only if it carries a ListViewHolder of the same type. Header
         * rows carry no tag, and type 1 uses a different icon view than types 2 and 3, so either
         * mismatch inflates a new row. Skin colors and icons are applied only at inflation.
         */
        private View getWidgetOfConvertView(View convertView, final int position, int type) {
            if (convertView == null || convertView.getTag() == null
                    || ((ListViewHolder) convertView.getTag()).type != type) {

                convertView = mLayoutInflater.inflate(R.layout.item_musicorsinger_layout,
                        null);
                ImageView iconView1 = (ImageView) convertView
                        .findViewById(R.id.iv_icon_music_orsinger);
                ImageView iconView2 = (ImageView) convertView
                        .findViewById(R.id.iv_icon_music_orsinger1);
                View dividerLine = convertView.findViewById(R.id.divider_line);
                if (type == 1) {

                    mViewHolder.listImageIv = iconView1;
                } else {
                    iconView1.setVisibility(View.GONE);
                    iconView2.setVisibility(View.VISIBLE);
                    mViewHolder.listImageIv = iconView2;

                }

                mViewHolder.tv = (TextView) convertView
                        .findViewById(R.id.tv_music_orsinger_name);
                mViewHolder.tv.setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud());
                mViewHolder.expanderIv = (ImageView) convertView
                        .findViewById(R.id.iv_expand_arrow);
                mViewHolder.iv_edit_image = (ImageView) convertView
                        .findViewById(R.id.iv_edit_image);
                mViewHolder.iv_image_delete = (ImageView) convertView
                        .findViewById(R.id.iv_image_delete);
                mViewHolder.tv_delete = (TextView) convertView
                        .findViewById(R.id.tv_delete);
                mViewHolder.tv_edit = (TextView) convertView
                        .findViewById(R.id.tv_edit);
                if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                    mViewHolder.iv_edit_image
                            .setImageResource(R.drawable.icon_edit_skin_white);
                    mViewHolder.iv_image_delete
                            .setImageResource(R.drawable.icon_delete_white_skin_white);
                    mViewHolder.tv_delete.setTextColor(SkinMgr.getInstance()
                            .getContentColorSecondaryOnBackgroud());
                    mViewHolder.tv_edit.setTextColor(SkinMgr.getInstance()
                            .getContentColorSecondaryOnBackgroud());

                    mViewHolder.expanderIv
                            .setImageResource(R.drawable.icon_list_down_skin_white);
                }
                dividerLine.setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
                // Storing the type with the holder is what lets the check above reject a recycled
                // row of another kind.
                mViewHolder.type = type;
                convertView.setTag(mViewHolder);

                mViewHolder.llLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.linearlayout1);
                mViewHolder.llLinearLayout.setTag(position);
            } else {
                mViewHolder = (ListViewHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Fills icon and name from the backing list for the row's kind and wires the click
         * handlers. Positions go into tags on every bind, so handlers read the row's current
         * position rather than the one it had when its view was first made.
         */
        private void assignWidgetOfConvertView(final int position, int type) {
            mViewHolder.expanderIv.setTag(position);
            if (type == 1) {
                if (SkinMgr.getInstance().getIsWhiteBackgound()) {
                    mViewHolder.listImageIv
                            .setImageResource(R.drawable.icon_songlist_skin_white);
                } else {

                    mViewHolder.listImageIv.setImageResource(R.drawable.icon_songlist);
                }
                mViewHolder.tv.setText(mArrayList.get(getMyMusicListPostionInList(position)).playlistName);

            } else if (type == 2) {
                String songListPictureUrl = mOnlineSelectionArrayList
                        .get(getMyCollectedMusicPositionInList(position)).getPictureUrl();
                if (songListPictureUrl != null && !("").equals(songListPictureUrl)) {
                    ImageLoader.getInstance().displayImage(
                            songListPictureUrl, mViewHolder.listImageIv,
                            ImageLoaderOptions.getInstance()
                                    .getRoundedPicImageLoaderOptions());
                } else {
                    String coverName = "SONG_LIST_COVER_" + mOnlineSelectionArrayList
                            .get(getMyCollectedMusicPositionInList(position)).getSongListId();
                    String realPath = FilePathUtils.getSongBoardPicRealPath(coverName);
                    ImageLoader.getInstance().displayImage(
                            "file://" + realPath, mViewHolder.listImageIv,
                            ImageLoaderOptions.getInstance()
                                    .getRoundedPicImageLoaderOptions());
                }
                mViewHolder.tv.setText(mOnlineSelectionArrayList
                        .get(getMyCollectedMusicPositionInList(position)).getName());
            } else if (type == 3) {
                CollectSinger singer = mSingersArrayList
                        .get(getMyCollectedSingerPositionInList(position));

                String smallSingerPictureUrl = singer.getSingerSmallPictureUrl();
                // Same fallback for singers: the small picture URL, else the cached picture found
                // by the singer's name.
                if (smallSingerPictureUrl != null && !smallSingerPictureUrl.equals("")) {
                    ImageLoader.getInstance().displayImage(
                            smallSingerPictureUrl, mViewHolder.listImageIv,
                            ImageLoaderOptions.getInstance()
                                    .getRoundedPicImageLoaderOptions());

                } else {
                    String singerName = singer.getSingerName();
                    String path = CacheDirUtils.getExistSingerPicPath(singerName);
                    ImageLoader.getInstance().displayImage(
                            "file://" + path, mViewHolder.listImageIv,
                            ImageLoaderOptions.getInstance()
                                    .getRoundedPicImageLoaderOptions());

                }
                mViewHolder.tv.setText(singer.getSingerName());
                // Singers with isFromUlti set whose id converts to 0 through
                // StringUtil.transeStringToInt are drawn at 60% opacity. All others get full
                // opacity, which also resets recycled rows.
                if (singer.isFromUlti() && StringUtil.transeStringToInt(singer.getSingerId()) == 0) {
                    mViewHolder.llLinearLayout.setAlpha(0.6f);
                } else {
                    mViewHolder.llLinearLayout.setAlpha(1.0f);
                }
            }
            mViewHolder.expanderIv.setTag(position);
            mViewHolder.expanderIv.setOnClickListener(new IsExpandOnclickListener());
            mViewHolder.llLinearLayout.setTag(position);

            // A tap opens the row's target by type: the track list, the collected song list, or
            // the artist page.
            mViewHolder.llLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    LogUtil.i(TAG, "\u5f53\u524d\u70b9\u51fb\u4f4d\u7f6e------:" + position);
                    int type = getType(position);
                    if (type == 1) {
                        startIntentLocalMusicList(position);
                    } else if (type == 2) {
                        startIntentMyCollectMusicList(position);
                    } else if (type == 3) {
                        startIntentSingers(position);
                    }
                }
            });

        }

        /**
         * Rows that were not tapped snap to 0 height. The tapped row collapses from maxHeight if
         * it is already open and expands if it is the same row but closed. A newly chosen row
         * expands with isExpanding reset. Example: tapping row 4 twice first expands it
         * (isExpanding ends true), then collapses it (ends false).
         */
        private void onClickAnim(final int position, final TableLayout tab_menu1) {

            if (position != mNowClickPosition) {

                tab_menu1.getLayoutParams().height = 0;
            } else {
                ValueAnimator valueAnimator;
                if (isExpanding && mNowClickPosition == mPreClickPosition) {

                    valueAnimator = ValueAnimator.ofInt(maxHeight, 0);
                } else if (!isExpanding && mNowClickPosition == mPreClickPosition) {

                    valueAnimator = ValueAnimator.ofInt(0, maxHeight);
                } else {
                    isExpanding = false;

                    valueAnimator = ValueAnimator.ofInt(0, maxHeight);
                }

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int animatedValue = (Integer) animator.getAnimatedValue();
                        // Each frame writes the new height and requests layout, so the menu
                        // visibly grows or shrinks.
                        tab_menu1.getLayoutParams().height = animatedValue;
                        tab_menu1.requestLayout();
                    }
                });

                if (mNowClickPosition == mLastPostion && !isExpanding) {
                }
                // mPreClickPosition is updated right after start. MyMusicAnimListener flips
                // isExpanding when this 150 ms animation ends.
                valueAnimator.setDuration(150);
                valueAnimator.addListener(new MyMusicAnimListener());
                valueAnimator.start();
                mPreClickPosition = mNowClickPosition;
            }
        }

        /**
         * Header above the local playlists, titled in the skin's accent color.
         */
        private View initMyMusicListTitle(View convertView) {
            View view = mLayoutInflater.inflate(R.layout.fg_title_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);;
            View bottomLine = view.findViewById(R.id.bottom_line);
            bottomLine.setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
            tv_title.setText(getResources().getString(R.string.my_musiclist));
            tv_title.setTextColor(SkinMgr.getInstance().getAccentColor());
            return view;

        }

        /**
         * Builds the account row from mIsAccountLogin: either a login prompt, or the user's avatar
         * and nickname. Both layouts share loginOnclickListener. The VIP strip below opens
         * VipCenterActivity when a stored secret exists and starts a login otherwise.
         */
        private View initAccount(View convertView) {
            View view = mLayoutInflater.inflate(R.layout.fg_mainlocal_item_account, null);
            RelativeLayout rl_logon = (RelativeLayout) view.findViewById(R.id.rl_logon);;
            TextView tv_user = (TextView) view.findViewById(R.id.tv_user);;
            ImageView keyIcon = (ImageView) view.findViewById(R.id.iv_key);;
            ImageView iv_arrow_right = (ImageView) view.findViewById(R.id.iv_arrow_right);
            ImageView iv_arrow_right1 = (ImageView) view.findViewById(R.id.iv_arrow_right1);
            ImageView vip_icon = (ImageView) view.findViewById(R.id.vip_icon);
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                iv_arrow_right.setImageResource(R.drawable.more_12_skin_white);
                iv_arrow_right1.setImageResource(R.drawable.more_12_skin_white);
            }

            pb = (AmigoProgressBar) view.findViewById(R.id.pb);
            tv_goto_login = (TextView) view.findViewById(R.id.tv_goto_login);

            RelativeLayout rl_logoned = (RelativeLayout) view.findViewById(R.id.rl_logoned);

            // Every rebind resets the spinner, so an in-progress login is no longer shown once
            // this row is rebuilt.
            pb.setVisibility(View.GONE);
            tv_goto_login.setVisibility(View.VISIBLE);
            if (!mIsAccountLogin) {
                tv_user.setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud());
                tv_goto_login.setTextColor(SkinMgr.getInstance()
                        .getContentColorSecondaryOnBackgroud());
                rl_logon.setVisibility(View.VISIBLE);
                rl_logoned.setVisibility(View.GONE);

                rl_logon.setOnClickListener(loginOnclickListener);
            } else {
                rl_logon.setVisibility(View.GONE);
                rl_logoned.setVisibility(View.VISIBLE);

                ImageView iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);;
                TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                tv_user_name.setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud());
                // Avatar path is ICON_FOLDER + uid + "_user_icon.jpg". If no drawable comes back,
                // the white skin gets a default image and other skins keep the layout's own.
                String myIconPathString = new StringBuilder(ICON_FOLDER)
                        .append(MusicPreference.getUId(GnMusicApp.getInstance())).append("_user_icon.jpg")
                        .toString();
                BitmapDrawable mIconDrawable = ImageUtil
                        .getRoundBitmapDrawable(
                                MainLocalFragment.this.getActivity(), myIconPathString);

                if (mIconDrawable != null) {
                    iv_user_icon.setImageDrawable(mIconDrawable);
                } else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                    iv_user_icon.setImageResource(R.drawable.user_business_local);
                }

                String nickNameString = MusicPreference.getUserNickName(
                        MainLocalFragment.this.getActivity());
                // A nickname stored as the literal text "null" is treated as absent, leaving the
                // layout's default name.
                if (nickNameString != null && !nickNameString.equals("null")) {
                    tv_user_name.setText(nickNameString);
                }

                rl_logoned.setOnClickListener(loginOnclickListener);
            }

            RelativeLayout startVip = (RelativeLayout) view.findViewById(R.id.vip_mainlocal_open);
            TextView vipHint = (TextView) view.findViewById(R.id.vip_local_hint);
            TextView vipdata = (TextView) view.findViewById(R.id.vip_local_data);
            ImageView vipRight = (ImageView) view.findViewById(R.id.vip_local_right);
            startVip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String secret = MusicPreference.getAmigoSecret(GnMusicApp.getInstance());
                    if (TextUtils.isEmpty(secret)) {
                        Loginer.getInstance().loginIn(sMyHandler);
                    } else {
                        Intent intent = new Intent(getActivity(), VipCenterActivity.class);
                        startActivity(intent);
                    }
                }
            });
            vipHint.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            vipdata.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                vipRight.setImageResource(R.drawable.more_12_skin_white);
            }

            // The membership text and end date replace the layout defaults only when logged in and
            // MusicVipDataHelper reports a valid VIP.
            if (mIsAccountLogin) {
                MusicVipInfo musicVipInfo = MusicVipDataHelper.getInstance().getVipInfo();

                if (null != musicVipInfo && musicVipInfo.isVipValid()) {
                    vipHint.setText(R.string.my_VIP_membership);
                    String time = DateTimeUtils.parseDateToString(musicVipInfo.getVipEndDate());
                    vipdata.setText(getResources().getString(R.string.vip_validity_until, time));
                }
            }
            // A nonzero resource id from getUserVipIcon shows the badge; 0 hides it while keeping
            // its space in the layout.
            if (MusicVipDataHelper.getInstance().getUserVipIcon() != 0) {
                vip_icon.setVisibility(View.VISIBLE);
                vip_icon.setBackgroundResource(MusicVipDataHelper.getInstance().getUserVipIcon());
            } else {
                vip_icon.setVisibility(View.INVISIBLE);
            }

            return view;

        }
        /**
         * When logged in, a tap opens the user page with entry "self". Otherwise login goes
         * through NetworkGuard, which runs gotoLogin only when network use is allowed.
         */
        private View.OnClickListener loginOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isManualToLogin = true;//手动登录
                if (mIsAccountLogin) {

                    Intent intent = new Intent();
                    intent.putExtra("entry", "self");
                    intent.setClass(MainLocalFragment.this.getActivity(), UserInfoActivity.class);
                    MainLocalFragment.this.startActivity(intent);

                } else {
                    NetworkGuard.getInstance()
                            .enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true,
                                    new Runnable() {
                                        public void run() {
                                            gotoLogin();
                                        }
                                    }));
                }

            }
        };

        /**
         * Swaps the prompt for a spinner and starts login with the shared handler. That handler's
         * MSG_LOGIN_FAIL case restores the prompt, and MSG_LOGIN_SUCCEED rebinds the whole row.
         */
        private void gotoLogin() {
            pb.setVisibility(View.VISIBLE);
            tv_goto_login.setVisibility(View.GONE);

            mLoginer.loginIn(sMyHandler);
        }

        /**
         * Builds the shortcut grid. The layout comes from AppConfig.getIsLocal and the cell
         * content from isPureLocal. Both variants return their setting cell, which
         * initNetAndLocalShareView then labels and wires together with the folder and ilike cells.
         */
        private View initFunctionButton(View convertView) {
            View view = null;
            if (AppConfig.getInstance().getIsLocal()) {
                view = mLayoutInflater.inflate(R.layout.item_local_function, null);
            } else {

                view = mLayoutInflater.inflate(R.layout.item_function,
                        null);
            }
            View upLine = view.findViewById(R.id.line_fun);;
            View dividerUpLine = view.findViewById(R.id.divider_up_line);;
            View dividerBottomLine = view.findViewById(R.id.divider_bottom_line);;
            View divider = view.findViewById(R.id.divider);
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                upLine.setBackgroundColor(getResources().getColor(
                        R.color.divider_line_color_skin_white));
                dividerUpLine.setBackgroundColor(getResources().getColor(
                        R.color.divider_line_color_skin_white));
                dividerBottomLine.setBackgroundColor(getResources().getColor(
                        R.color.divider_line_color_skin_white));
                divider.setBackgroundColor(getResources().getColor(
                        R.color.divider_skin_white));
            }
            // In local mode the top line is hidden; that is also the mode in which initTitleBar
            // shows the title bar.
            if (AppConfig.getInstance().getIsLocal()) {
                upLine.setVisibility(View.GONE);
            }

            View folder = view.findViewById(R.id.folder);
            ImageView folderIcon = (ImageView) folder.findViewById(R.id.functionIcon);
            TextView folderName = (TextView) folder.findViewById(R.id.functionName);
            View ilike = view.findViewById(R.id.ilike);
            TextView ilikeName = (TextView) ilike.findViewById(R.id.functionName);
            ImageView ilikeIcon = (ImageView) ilike.findViewById(R.id.functionIcon);
            View setting;
            if (isPureLocal) {
                setting = initLocalFunctionView(view, ilikeIcon, folderIcon);
            } else {
                setting = initNetFunctionView(view, ilikeIcon, folderIcon);
            }
            initNetAndLocalShareView(setting, folderIcon, folderName,
                    ilikeName, ilikeIcon);
            
            return view;
        }

        /**
         * Sets labels and listeners common to both grid variants. Taps are attached to the icons
         * only, not to the whole cells.
         */
        private void initNetAndLocalShareView(View setting, ImageView folderIcon,
                TextView folderName, TextView ilikeName, ImageView ilikeIcon) {
            
            TextView settingName = (TextView) setting.findViewById(R.id.functionName);
            ImageView settingIcon = (ImageView) setting.findViewById(R.id.functionIcon);
            settingName.setText(getResources().getString(R.string.setting));
            folderName.setText(getResources().getString(R.string.folder));
            ilikeName.setText(getResources().getString(R.string.ilike));

            folderIcon.setOnClickListener(mFolderClickListener);
            ilikeIcon.setOnClickListener(mMyLoveClickListener);

            folderName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());
            ilikeName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());

            folderName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());
            settingName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());

            settingIcon.setOnClickListener(mSettingClickListener);
        }
        private View.OnClickListener mSettingClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        };

        /**
         * Local-mode grid. With GN_MAXXAUDIO_SUPPORT, the second row is hidden and the third row's
         * skin and setting cells are used, with no DTS cell. Without it, the second row's DTS cell
         * calls MusicUtils.intentAudioEffect. Returns whichever setting cell was chosen.
         */
        private View initLocalFunctionView(View convertView, ImageView ilikeIcon, 
                ImageView folderIcon) {
            View secondRowFunctions = convertView.findViewById(R.id.secondLineFunctions);;
            View thirdRowFunctions = convertView.findViewById(R.id.thirdLineFunctions);;

            folderIcon.setImageResource(R.drawable.folder_icon_local);
            ilikeIcon.setImageResource(R.drawable.ilike_icon_local);
            TextView skinName;
            ImageView skinIcon;
            View setting;
            if (WavesFXContract.GN_MAXXAUDIO_SUPPORT) {
                secondRowFunctions.setVisibility(View.GONE);
                thirdRowFunctions.setVisibility(View.VISIBLE);
                View skin = convertView.findViewById(R.id.skin_no_dts);;
                skinName = (TextView) skin.findViewById(R.id.functionName);
                skinIcon = (ImageView) skin.findViewById(R.id.functionIcon);
                setting = convertView.findViewById(R.id.setting_no_dts);;
            } else {
                View dts = convertView.findViewById(R.id.dts);;
                View skin = convertView.findViewById(R.id.skin);
                setting = convertView.findViewById(R.id.setting);;
                TextView dtsName = (TextView) dts.findViewById(R.id.functionName);
                ImageView dtsIcon = (ImageView) dts.findViewById(R.id.functionIcon);
                dtsName.setTextColor(SkinMgr.getInstance()
                        .getContentColorSecondaryOnBackgroud());
                dtsIcon.setOnClickListener(mEasyListenClickListener);
                skinName = (TextView) skin.findViewById(R.id.functionName);
                skinIcon = (ImageView) skin.findViewById(R.id.functionIcon);

                dtsName.setText(getResources().getString(R.string.dts_effect));
                dtsIcon.setImageResource(R.drawable.dts_icon_local);
            }
            
            ImageView allSongIcon = (ImageView) convertView.findViewById(R.id.allsong)
                    .findViewById(R.id.functionIcon);
            TextView allSongName = (TextView) convertView.findViewById(R.id.functionName);

            ImageView settingIcon = (ImageView) setting.findViewById(R.id.functionIcon);

            skinName.setText(getResources().getString(R.string.skin));
            skinName.setTextColor(SkinMgr.getInstance()
                    .getContentColorSecondaryOnBackgroud());
            allSongName.setTextColor(SkinMgr.getInstance()
                    .getContentColorSecondaryOnBackgroud());
            allSongIcon.setOnClickListener(allSongsClickListener);

            skinIcon.setOnClickListener(mSkinClickListener);

            allSongIcon.setImageResource(R.drawable.allsong_icon_local);
            allSongName.setText(getResources().getString(R.string.allSong));

            settingIcon.setImageResource(R.drawable.setting_icon_local);
            skinIcon.setImageResource(R.drawable.skin_icon_local);
            return setting;
        }
        
        private View.OnClickListener mSkinClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), IndividualBgActivity.class);
                startActivity(i);

            }
        };
        private View.OnClickListener allSongsClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NativeSongActivity.class);
                getActivity().startActivity(intent);

            }
        };
        private View.OnClickListener mEasyListenClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicUtils.intentAudioEffect();
            }
        };

        /**
         * Network-mode grid with download-manager and ringtone cells. The ringtone cell and its
         * label are hidden when the config's getRingtoneMain() is 0.
         */
        private View initNetFunctionView(View convertView, ImageView ilikeIcon, 
                ImageView folderIcon) {
            View setting = convertView.findViewById(R.id.setting);
            ImageView settingIcon = (ImageView) setting.findViewById(R.id.functionIcon);
            
            folderIcon.setImageResource(R.drawable.file);

            ilikeIcon.setImageResource(R.drawable.like);
            settingIcon.setImageResource(R.drawable.setting);
            View downLoadManager = convertView.findViewById(R.id.downLoadManager);;
            View recoginizeSong = convertView.findViewById(R.id.recognizeSong);;

            TextView downLoadManagerName = (TextView) downLoadManager
                    .findViewById(R.id.functionName);
            TextView recognizeSongName = (TextView) recoginizeSong
                    .findViewById(R.id.functionName);
            ImageView downLoadManagerIcon = (ImageView) downLoadManager
                    .findViewById(R.id.functionIcon);
            ImageView recognizeSongIcon = (ImageView) recoginizeSong
                    .findViewById(R.id.functionIcon);
            downLoadManagerName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());

            recognizeSongName.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());

            recognizeSongIcon.setImageResource(R.drawable.color_ring);

            downLoadManagerIcon.setImageResource(R.drawable.download);
            downLoadManagerName.setText(getResources().getString(R.string.download_manager));

            recognizeSongName.setText(getResources().getString(R.string.ringtone_main));

            downLoadManagerIcon.setOnClickListener(mDownLoadClickListener);

            recognizeSongIcon.setOnClickListener(mListenToRecoClickListener);

            if (AppConfig.getInstance().getConfigVal().getRingtoneMain() == 0) {
                recognizeSongIcon.setVisibility(View.GONE);
                recognizeSongName.setVisibility(View.GONE);
            }
            return setting;
        }
        
        /**
         * Finds the id of the playlist named "my_featured" and opens it in the track list with
         * isFromILike set. The id goes as a string, like the other playlist extras.
         */
        private View.OnClickListener mMyLoveClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                long playlistid = MusicDBUtils.idForplaylist(mActivity,
                        "my_featured");
                intent.putExtra("playlist", Long.valueOf(playlistid)
                        .toString());
                intent.putExtra("isFromILike", true);
                intent.setClass(mActivity, NativeTrackListActivity.class);
                startActivity(intent);
            }
        };

        /**
         * While MediaScannerService reports a scan, the scan screen opens and is told the request
         * came from the folder icon; otherwise the folder browser opens.
         */
        private View.OnClickListener mFolderClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (MediaScannerService.isScanning()) {
                    Intent intent = new Intent();
                    intent.putExtra("isFromWhere", "folderIcon");
                    intent.setClass(mActivity, MusicScanActivity.class);
                    startActivity(intent);
                } else {
                    
                    Intent itent = new Intent();
                    itent.setClass(mActivity, MusicFolderActivity.class);
                    startActivity(itent);
                }

            }
        };
        private View.OnClickListener mDownLoadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Implicit ACTION_PICK with a custom MIME type, resolved by whichever activity
                // declares that type.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.gionee.cursor.dir/dowload");
                startActivity(intent);
            }
        };

        /**
         * Opens the configured ringtone page in MusicJumpWebView only when getRingtoneMain() is 1
         * and a URL is set; any other state makes the tap do nothing.
         */
        private View.OnClickListener mListenToRecoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppConfig.getInstance().getConfigVal().getRingtoneMain() == 1
                        && AppConfig.getInstance().getConfigVal()
                                .getRingtoneMainUrl() != null) {
                    Intent intent = new Intent(mActivity, MusicJumpWebView.class);
                    intent.putExtra("link_url", AppConfig.getInstance().getConfigVal()
                            .getRingtoneMainUrl());
                    startActivity(intent);
                }
            }
        };

        /**
         * Records the tapped row and rebinds every visible row. initArbiList then calls
         * onClickAnim for each row, which animates this one and closes the rest.
         */
        class IsExpandOnclickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                mNowClickPosition = (Integer) v.getTag();
                mLastPostion = mListView.getLastVisiblePosition();

                mLocalAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Keeps isExpanding and the arrow in step with the menu animation started in onClickAnim.
         */
        class MyMusicAnimListener implements Animator.AnimatorListener {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            /**
             * onClickAnim sets mPreClickPosition to the tapped row right after start, so here the
             * positions normally match and isExpanding toggles. That makes a new row, which
             * onClickAnim set to false, end up open.
             */
            @Override
            public void onAnimationEnd(Animator animation) {

                if (mPreClickPosition != mNowClickPosition) {

                    isExpanding = true;
                } else {
                    isExpanding = isExpanding ? false : true;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            /**
             * The arrow points up (180) when a different row opens or a closed row reopens, and
             * down (0) when the open row collapses.
             */
            @Override
            public void onAnimationStart(Animator animation) {

                if (mPreClickPosition != mNowClickPosition) {
                    mViewHolder.expanderIv.setRotation(180);
                } else if (mPreClickPosition == mNowClickPosition && !isExpanding) {
                    mViewHolder.expanderIv.setRotation(180);
                } else if (mPreClickPosition == mNowClickPosition && isExpanding) {
                    mViewHolder.expanderIv.setRotation(0);
                }
            }

        }

        /**
         * Handles OK for the rename and create dialogs. The text is checked for invalid content,
         * then for a duplicate. Only a name that passes both is applied; the list is then rebound
         * and all three lists saved. After OK the dialog closes whether or not the name was
         * accepted.
         */
        private class DialogButtonListener implements DialogInterface.OnClickListener {
            private int type = 0;

            public int mSavePostion;
            private EditText mEditText;

            protected DialogButtonListener(EditText editText, int position, int type) {
                mEditText = editText;
                mSavePostion = position;
                this.type = type;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // Collected lists are checked for duplicates against other
                            // collected-list names. Local renames and new lists are checked
                            // against local playlists and the reserved ilike string.
                            if (type == VIEW_TYPE_ONLINE_SELECTIONLIST) {
                                mReNameOnlineSongList = mEditText.getText().toString();
                                if (isNewSelectionNameInValid(mReNameOnlineSongList)) {
                                    showSelectionNameContainsInvalidStringToast();
                                } else if (isOnlineNewSelectionNameExists(mReNameOnlineSongList)) {
                                    showSelectionNameExistsToast();
                                } else {
                                    renameSelectionName(mSavePostion, type);
                                    if(mLocalAdapter != null) {
                                        mLocalAdapter.notifyDataSetChanged();
                                    }
                                    saveSelectionToPreference();
                                }

                            } else if (type == VIEW_TYPE_LOCAL_SELECTIONLIST) {
                                mReNameSongList = mEditText.getText().toString();
                                if (isNewSelectionNameInValid(mReNameSongList)) {
                                    showSelectionNameContainsInvalidStringToast();
                                } else if (isNewSelectionNameExists(mReNameSongList)) {
                                    showSelectionNameExistsToast();
                                } else {
                                    renameSelectionName(mSavePostion, type);
                                    if(mLocalAdapter != null) {
                                        mLocalAdapter.notifyDataSetChanged();
                                    }
                                    saveSelectionToPreference();
                                }

                            } else if (type == VIEW_TYPE_CREATE_SELECTION) {
                                mReNameSongList = mEditText.getText().toString();
                                if (isNewSelectionNameInValid(mReNameSongList)) {
                                    showSelectionNameContainsInvalidStringToast();
                                } else if (isNewSelectionNameExists(mReNameSongList)) {
                                    showSelectionNameExistsToast();
                                } else {
                                    addSelection();
                                    if(mLocalAdapter != null) {
                                        mLocalAdapter.notifyDataSetChanged();
                                    }
                                    saveSelectionToPreference();

                                }
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtil.i(TAG, "------" + e);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }

            }

        }

        /**
         * Builds the edit or create dialog. Editing prefills the row's current name; creating
         * prefills getSpecialSelectionName's suggestion. The caret goes to the end, the keyboard
         * is requested, and OK and Cancel share one DialogButtonListener that remembers the
         * position and type.
         */
        private void showAlertDialog(int position, int type) {
            LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater().inflate(
                    R.layout.dialog_edit_view, null);
            mAmiDialog = AlertDlgFac.createDlg(mActivity);
            mAmiDialog.setView(layout);
            final EditText editText = (EditText) layout.findViewById(R.id.rename_edittext);
            if (type == VIEW_TYPE_LOCAL_SELECTIONLIST || type == VIEW_TYPE_ONLINE_SELECTIONLIST) {
                mAmiDialog.setTitle(getString(R.string.edit));
                if (type == VIEW_TYPE_ONLINE_SELECTIONLIST) {
                    editText.setText(mOnlineSelectionArrayList
                            .get(getMyCollectedMusicPositionInList(position)).getName());

                } else {

                    editText.setText(mArrayList.get(getMyMusicListPostionInList(position)).playlistName);
                }
            } else if (type == VIEW_TYPE_CREATE_SELECTION) {
                mAmiDialog.setTitle(R.string.newSonglist);
                editText.setText(getSpecialSelectionName());
            }

            if (amigo.changecolors.ChameleonColorManager.isNeedChangeColor()) {
                editText.setTextColor(amigo.changecolors.ChameleonColorManager
                        .getContentColorPrimaryOnBackgroud_C1());
            }
            editText.setSelection(editText.getText().length());
            // Enforces LOCAL_SONGLIST_NAME_MAX_LENGTH while typing: longer text is cut to its
            // first 50 characters and the caret kept at its old end. The caret is clamped to 50,
            // with a toast, if it lay past the end. Example: pasting into 48 characters to make 53
            // with the caret at 53 leaves 50 characters, caret 50 and a toast. The setText call
            // re-enters this watcher, but by then the length is within the limit.
            editText.addTextChangedListener(new TextWatcher() {
                @Override

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = editText.getText();
                    int length = editable.length();
                    LogUtil.i(TAG, "content length：" + length);
                    if (length > LOCAL_SONGLIST_NAME_MAX_LENGTH) {
                        int selectEndIndex = Selection.getSelectionEnd(editable);
                        String newStr = editable.toString().substring(0,
                                LOCAL_SONGLIST_NAME_MAX_LENGTH);
                        editText.setText(newStr);
                        editable = editText.getText();

                        int newLength = editable.length();
                        if (selectEndIndex > newLength) {
                            selectEndIndex = editable.length();
                            ToastUtils.showToast(R.string.can_not_write_in_more);
                        }

                        Selection.setSelection(editable, selectEndIndex);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Posted, so the keyboard request runs on a later looper pass after show() below has
            // put the dialog on screen. It is skipped if the activity is finishing.
            editText.postDelayed(new Runnable() {
                public void run() {
                    if (!mActivity.isFinishing()) {
                        InputMethodManager imm = (InputMethodManager) mActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != imm) {
                            imm.showSoftInput(editText, 0);
                        }
                    }
                }
            }, 0);
            mAmiDialog.setInverseBackgroundForced(true);
            DialogButtonListener listener = new DialogButtonListener(editText, position, type);
            mAmiDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok),
                    listener);
            mAmiDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel),
                    listener);
            mAmiDialog.show();

        }

        /**
         * Suggests the default name plus the smallest suffix from 1 to 499 that no local playlist
         * already uses. With no playlists the bare name is returned, and the bare name is also
         * returned if all 499 suffixes are taken. Example: playlists "<base>1" and "Rock" give
         * "<base>2", since 1 matches at index 0 and 2 reaches the last index without a match.
         */
        private String getSpecialSelectionName() {
            StringBuilder selectionName = new StringBuilder();
            selectionName.append(getResources().getString(R.string.newSonglist));

            if (null == mArrayList || mArrayList.size() == 0) {
                return selectionName.toString();
            }

            for (int j = 1; j < SELECTION_NAME_NUM; j++) {
                for (int i = 0; i < mArrayList.size(); i++) {
                    // The match check runs before the last-index check, so a clash with the final
                    // entry still moves on to the next suffix.
                    if ((selectionName.toString() + j).equals(mArrayList.get(i).playlistName))
                        break;
                    if (i == (mArrayList.size() - 1)) {
                        selectionName.append(j);
                        return selectionName.toString();
                    }
                }
            }
            return selectionName.toString();
        }

        /**
         * Rejects null, blank names, names containing ':' or ';', and names longer than 50
         * characters.
         */
        private boolean isNewSelectionNameInValid(String selection) {
            return selection == null || selection.trim().equals("")
                    || selection.contains(":") || selection.contains(";")
                            || selection.length() > LOCAL_SONGLIST_NAME_MAX_LENGTH;
        }

        private void showSelectionNameContainsInvalidStringToast() {
            Toast.makeText(GnMusicApp.getInstance().getApplicationContext(),
                    R.string.selection_name_invalid, Toast.LENGTH_SHORT).show();
        }

        private boolean isOnlineNewSelectionNameExists(String selectionName) {
            for (SongList songList : mOnlineSelectionArrayList) {
                if (selectionName != null && selectionName.equals(songList.getName())) {
                    return true;
                }
            }
            return false;
        }

        private void showSelectionNameExistsToast() {
            Toast.makeText(GnMusicApp.getInstance().getApplicationContext(),
                    R.string.selection_exist_warn, Toast.LENGTH_SHORT).show();
        }

        /**
         * Writes the pending name for the dialog's type into the row's in-memory entry:
         * mReNameSongList for local playlists, mReNameOnlineSongList for collected lists. The
         * caller then rebinds and saves.
         */
        private void renameSelectionName(int position, int type) {
            if (type == VIEW_TYPE_LOCAL_SELECTIONLIST) {
                mArrayList.get(getMyMusicListPostionInList(position)).playlistName = mReNameSongList;
            } else {

                mOnlineSelectionArrayList.get(getMyCollectedMusicPositionInList(position))
                        .setName(mReNameOnlineSongList);
            }

        }

        /**
         * Persists all three lists together, whichever one changed.
         */
        private void saveSelectionToPreference() {
            MusicUtils.saveSelectionList(mArrayList);
            CollectUtil.collectNewSongLists(mOnlineSelectionArrayList);
            CollectUtil.saveSingersList(mSingersArrayList);
        }

        /**
         * The reserved ilike label counts as taken even when no playlist uses it, so a playlist
         * cannot share that label.
         */
        private boolean isNewSelectionNameExists(String selectionName) {
            String featuredString = getResources().getString(
                    R.string.ilike);
            if (!featuredString.equals(selectionName)) {
                for (MusicUtils.Selection selection : mArrayList) {
                    if (selectionName != null && selectionName.equals(selection.playlistName)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * New playlists are only added in memory, with PLAYLIST_ID_NULL and no database row;
         * saveSelectionToPreference then stores them with the rest.
         */
        private void addSelection() {
            MusicUtils.Selection selection = new MusicUtils.Selection();
            selection.playlistId = PLAYLIST_ID_NULL;
            selection.playlistName = mReNameSongList;
            mArrayList.add(selection);

        }

        /**
         * Asks for confirmation, with a separate message for singers. On OK the entry is removed,
         * the click positions are reset so every menu rebinds closed at the shifted positions, and
         * the lists are saved.
         */
        private void showDeleteDialog(final int position, final int type) {
            class DialogButtonListener1 implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (type == VIEW_TYPE_ONLINE_SELECTIONLIST
                                    || type == VIEW_TYPE_LOCAL_SELECTIONLIST
                                    || type == VIEW_TYPE_SINGER_LIST) {
                                removeSelection(position, type);
                                if (null != mLocalAdapter) {
                                    mNowClickPosition = -1;
                                    mPreClickPosition = -2;
                                    mLocalAdapter.notifyDataSetChanged();
                                }

                                saveSelectionToPreference();

                            }
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            }

            DialogButtonListener1 dialogButtonListener = new DialogButtonListener1();
            mAmiDialog = AlertDlgFac.createDlg(mActivity);
            mAmiDialog.setTitle(R.string.delete_item);
            if (type == VIEW_TYPE_SINGER_LIST) {
                mAmiDialog.setMessage(getResources().getString(
                        R.string.delete_singer_message));
            } else {
                mAmiDialog.setMessage(getResources().getString(
                        R.string.delete_selection_message));
            }
            mAmiDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.delete_confirm_button_text), dialogButtonListener);
            mAmiDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), dialogButtonListener);
            mAmiDialog.setCancelable(true);
            mAmiDialog.show();

        }

        /**
         * Converts the row position into a list index and removes that entry only when the index
         * is below the list size. Local playlists are first deleted from the playlists provider as
         * well.
         */
        private void removeSelection(int position, int type) {
            if (type == VIEW_TYPE_LOCAL_SELECTIONLIST) {
                if (mArrayList.size() > getMyMusicListPostionInList(position)) {
                    deletePlaylistInDatabase(mArrayList.get(getMyMusicListPostionInList(position)).playlistId);
                }
                int localPosition = getMyMusicListPostionInList(position);
                if(localPosition < mArrayList.size()){
                    mArrayList.remove(localPosition);
                }
               
            } else if (type == VIEW_TYPE_ONLINE_SELECTIONLIST) {
                int onlineSelectionPosition = getMyCollectedMusicPositionInList(position);
                if (onlineSelectionPosition < mOnlineSelectionArrayList.size()) {
                    mOnlineSelectionArrayList
                            .remove(onlineSelectionPosition);
                }

            } else if (type == VIEW_TYPE_SINGER_LIST) {
                int singerPosition = getMyCollectedSingerPositionInList(position);
                if (singerPosition < mSingersArrayList.size()) {
                    mSingersArrayList.remove(singerPosition);
                }
            }
        }

        /**
         * Skips PLAYLIST_ID_NULL entries, which have no provider row. Other ids are appended to
         * the playlists content URI and deleted, and any exception is logged.
         */
        private void deletePlaylistInDatabase(long playlistid) {
            if (playlistid != PLAYLIST_ID_NULL) {
                try {
                    Uri uri = Uri.parse("content://gnmusic/external/audio/playlists/"
                            + playlistid);
                    mActivity.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    LogUtil.i("MainCenterActivity", e.toString());
                }
            }
        }

    }

    /**
     * Views of a reusable playlist, collected-list or singer row. type starts at -1, which matches
     * no row kind, until getWidgetOfConvertView sets it.
     */
    static class ListViewHolder {
        ImageView listImageIv;
        TextView tv;
        ImageView expanderIv;
        int type = -1;
        LinearLayout llLinearLayout;
        ImageView iv_edit_image;
        ImageView iv_image_delete;
        TextView tv_delete;
        TextView tv_edit;
    }

}
