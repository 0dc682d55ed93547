/*
 * Abstract base fragment that shows a list of TrackInfoItem rows in a GnMusicDragListView. It also
 * manages an overlay info view for loading, empty, no-network and WLAN-only states, and a footer
 * that reports paging status. onCreate reads resources and takes one snapshot of the download
 * manager's state. onCreateView inflates a layout chosen by theme and sets up the alphabet indexer
 * and the list; the list setup builds the info view, the footer and the inner TrackListAdapter.
 * Subclasses fill mTrackList and supply click, scroll and listener hooks, many of which default to
 * null or false here. The adapter reads the fragment's fields on every getView, so callers change
 * those fields and then call notifyDataSetChanged or post ITEM_ONCLICK to mFHandler.
 */
package com.android.music.tracklist;

import amigo.app.AmigoActivity;
import amigo.widget.AmigoAlphabetIndexView;
import amigo.widget.AmigoButton;
import amigo.widget.AmigoCheckBox;
import amigo.widget.AmigoProgressBar;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.IMediaPlaybackService;
import com.android.music.MusicUtils;
import com.android.music.NativeTrackListActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.activity.WhiteBackgroundActivity;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.identifysong.IdentifyRecommendActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LocalMusicOperater;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetMusicOperater;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.android.music.view.GnMusicDragListView;
import com.obtatec.music.alert.CloseOnlyWlanDialogClickListener;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.vip.SongQualityUtil;

import java.util.List;

/**
 * Each show* method makes mInfoView visible and sets the list to GONE, and hideStateInfo reverses
 * that. The list is only hidden, never detached, so its adapter and scroll state survive across
 * state changes.
 */
public abstract class BaseListFragment extends Fragment{
     /**
      * Footer states accepted by setState. Any other value keeps the footer's previous text but is
      * still stored in mCurrentState.
      */
     public static final int STATE_LOADING = 0;
     public static final int STATE_NO_CONTENT = 1;
     public static final int STATE_NET_DISABLE = 2;//网络不可用
     /**
      * ARGB text colours for rows that are not the current song. The _SKIN_WHITE pair is used
      * under the white theme or inside a WhiteBackgroundActivity, and the other pair otherwise;
      * see setPlayerAnimation.
      */
     private static final int SINGER_COLOR_WHITE_BACKGROUND_SKIN_WHITE = 0x66000000;
     private static final int SINGER_COLOR_WHITE_BACKGROUND = 0x66FFFFFF;
     private static final int BM_DEFAULT_PRI_COLOR_ONMAINBG = 0xCCFFFFFF;
     private static final int BM_DEFAULT_PRI_COLOR_ONMAINBG_SKIN_WHITE = 0xCC000000;
     /**
      * Message id that mFHandler answers by redrawing the adapter on the handler's thread.
      */
     public static final int ITEM_ONCLICK = 1;
     private static final String TAG = "BaseListFragment";
     /**
      * When a native track list's playlist id equals this value, moreOperClickListener calls
      * LocalMusicOperater without the cancel-collect listener and the song list.
      */
     protected static final long DEFAUT_SONGLIST_ID = -4;
     /**
      * showWLANSwitchWarnInfo only shows a toast when the list count is above this. For example, a
      * count of 3 gives a toast, while a count of 2 replaces the list with the info view.
      */
     private static final int LISTVIEW_MIN_COUNT = 2;
     /**
      * Set only in initStateRemind when songs cannot be imported, so it stays 0 otherwise.
      * dismissHeadView moves the list up by this amount.
      */
     protected int mDefaultHeight;
     /**
      * Sentinel from getProgressMarginTop telling adjustProgress to keep the progress bar's
      * inflated margins.
      */
     private static final int NO_NEED_MAGINTOP = -1;
     protected View mView;
     /**
      * Bulk selection mode. Rows show a checkbox instead of the more icon, and
      * AsynTaskListFragment rows use the VIP-download rule for the VIP icon.
      */
     protected boolean mbIsBulk;
     private View mInfoView;
     /**
      * Inflated in initFootView. It is attached to the list only for online lists, but setState
      * and setFootViewState update it either way.
      */
     protected LinearLayout mFootView;
     /**
      * Row layout resolved in onCreateView before initListView, so the adapter already has it when
      * it first inflates rows.
      */
     private int mGroupLayout;
     /**
      * Created in initListView and null before onCreateView. setIsBulkOperate and the ITEM_ONCLICK
      * message use it without a null check, so they must come after the view exists.
      */
     public TrackListAdapter mAdapter;
     protected GnMusicDragListView mListView;
     /**
      * The host activity, set in onCreate. getStubString returns an empty string while this is
      * still null.
      */
     public Context mContext;
     private String mNetErrorBaseString;
     protected String mFromNetwork;
     /**
      * Handler built without a Looper argument, so it runs on the thread that constructs the
      * fragment. Any message other than ITEM_ONCLICK is ignored.
      */
     public Handler mFHandler = new Handler() {
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case ITEM_ONCLICK:
                     mAdapter.notifyDataSetChanged();
                     break;
                 default:
                     break;
             }
         }
     };
     /**
      * Snapshot of the ids being downloaded, taken in onCreate. isSongDownloading checks a row's
      * song id against it, and this class never refreshes it.
      */
     protected List<Long> mDownloadingSongIds;
     
     /**
      * Instance field despite its prefix; captured in onCreate. While false, isSongDownloading is
      * false for every song.
      */
     protected boolean sHasSongDownloading = false;
     // track列表
     protected List<TrackInfoItem> mTrackList;
     /**
      * Last state passed to setState while a footer existed; returned by getFooterState. It starts
      * at 0, which equals STATE_LOADING.
      */
     private int mCurrentState;
     private int mDefaultFootViewHeight;
     
     protected boolean mIsSongSearchResultFragment;
     // 列表控制栏
     protected RelativeLayout mHeadView, mSortContent;
     
     // 随机播放全部
     protected TextView mRandomText;
     protected LinearLayout mRandomlayout;
     // 排序按钮
     protected TextView mSortByWhich;
     // 排序图标
     protected ImageView mSortByImage;
     // 播放全部歌曲图标
     protected ImageView mPlayByImage;
     
     protected RelativeLayout list_lay;
     
     /**
      * Looked up in initIndexer. Whether it is VISIBLE decides if each bound row shows its
      * right-margin spacer.
      */
     protected AmigoAlphabetIndexView mAmigoAlphabetIndexView;
     
     /**
      * Optional subclass hooks; the base versions return null.
      */
     protected View.OnClickListener getSearchNetworkListener() {
        return null;
     }
     
     protected View.OnClickListener getSortModeClickListener() {
        return null;
     }
     
     protected View.OnClickListener getDelAllClickListener() {
        return null;
     }
     
     protected String getSortOrderWord() {
        return null;
     }
     
     
     
     /**
      * Sets the sort label, then picks the icon by comparing the label with the time-sort string.
      * A match gets the time icon and any other label gets the spelling icon; the white variants
      * are used under the white theme or in a WhiteBackgroundActivity. A null argument leaves both
      * views unchanged.
      */
     protected void updateSortByWhich(String currentList) {
        if (null != currentList) {
            mSortByWhich.setText(currentList);
            if (mSortByWhich.getText().equals(
                    getString(R.string.sort_by_time))) {
                if ((SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
                 || (getActivity() instanceof WhiteBackgroundActivity)){
                    mSortByImage.setImageResource(R.drawable.sort_time_skin_white);
                } else {
                    mSortByImage.setImageResource(R.drawable.sort_time);
                }
            } else {
                if ((SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
                 || (getActivity() instanceof WhiteBackgroundActivity)){
                    mSortByImage.setImageResource(R.drawable.sort_spell_skin_white);
                } else {
                    mSortByImage.setImageResource(R.drawable.sort_spell);
                }
                
            }
            
        }
     }
     
     /**
      * 在初始化ListView之后的ui操作
      */
     public void doOnListViewInitEnd() {
         
     }
     
     /**
      * Reload hook, run when the user taps a retry icon or the WLAN button, just before
      * showProgress or hideStateInfo.
      */
     public void doOnNoSongInfo() {
         
     }
     /**
      * Attached to every row checkbox in setGroupIconStatus; returning null leaves the checkbox
      * with no change listener.
      */
     public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return null;
     }
     
     /**
      * Consulted only in bulk mode, to restore a recycled row's checked state for its position.
      */
     protected boolean isCheckedByPos(int position) {
        return false;
     }
      
     public boolean isNeedSortMode(){
        return false;
    }
     
     /**
      * Also attached to every row checkbox on each bind.
      */
     public View.OnClickListener getCheckBoxClickListener(){
        return null;
    }
        /**
         * Used by initStateRemind as the import button's listener when canImportSongs is true.
         */
        protected View.OnClickListener getImportSongsClickListener() {
            return null;
        }
    
        /**
         * When true, initStateRemind turns the info view into an import prompt. showStateInfo and
         * showSearchStateInfo then leave its children as they are instead of resetting them.
         */
        protected boolean canImportSongs() {
            return false;
        }
    
        /**
         * 获取DownloadClick事件点击
         * 
         * @return
         */
        protected View.OnClickListener getDownloadClickListener() {
        	
        	return null;
        }
        
        /**
         * 获取网络错误时的提示(区别于getStubString())
         * 
         * @return
         */
        protected String getDataInfoString() {
        	// The network-error text read in onCreate. Online lists show it at setup, and
        	// showNoResultInfo shows it on each call.
        	return mNetErrorBaseString;
        }
        
        /**
         * 获取Stub提示
         * 
         * @return
         */
        public String getStubString() {
            // Falls back to an empty string when called before onCreate has set mContext.
            String string = "";
            if (null != mContext) {
                string = mContext.getResources().getString(R.string.no_music_find);
            }
            return string;
        }
    
        public void setIsSetColorMyself(boolean isSetColorMyself){};
    
    
    /**
     * Reads resources and the download manager's state once. getActivity() is used directly, so
     * this relies on the fragment already being attached.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mDefaultFootViewHeight = getActivity().getResources().getDimensionPixelSize(
                R.dimen.footview_height);
        mNetErrorBaseString = getResources().getString(R.string.neterror_refurbish);
        mFromNetwork = getResources().getString(R.string.from_network);
        mContext = this.getActivity();
        // The download state is captured only here, so rows reflect this snapshot unless a
        // subclass reassigns these two fields and redraws.
        sHasSongDownloading = MusicDownloadManager.getInstance().hasSongBeenDownloading();
        mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
    }
    
    
    
    /**
     * Null-safe refresh, unlike setIsBulkOperate, which assumes the adapter exists.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    public GnMusicDragListView getListView() {
        return mListView;
    }
    
    /**
     * 获取TrackListAdapter
     *
     * @return the mAdapter
     */
    public TrackListAdapter getAdapter() {
        return mAdapter;
    }
    
    public boolean getIsBulk() {
        return mbIsBulk;
    }
    
    /**
     * The redraw makes every visible row switch between the more icon and the checkbox at once.
     */
    public void setIsBulkOperate(boolean isOper) {
        mbIsBulk = isOper;
        mAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * The indexer and the list's own scrollbar are shown one at a time. Rows only update their
     * right spacer when next bound, because no redraw is requested here. Nothing happens before
     * both views exist.
     */
    public void adjustBaseList(boolean isShowIndexer) {
        if (null!=mAmigoAlphabetIndexView && null!=mListView ){
             if(isShowIndexer){
                mAmigoAlphabetIndexView.setVisibility(View.VISIBLE);
                mListView.setVerticalScrollBarEnabled(false);
             }
             else{
                mAmigoAlphabetIndexView.setVisibility(View.GONE);
                mListView.setVerticalScrollBarEnabled(true);
             }
        }
    }
    
    
    /**
     * Order matters: mGroupLayout must be set before initListView creates the adapter, and the
     * indexer must exist before rows are bound, because getView reads its visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if ((SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
         || (getActivity() instanceof WhiteBackgroundActivity)){
            mView = inflater.inflate(R.layout.tracklist_skin_white, container, false);
        } else {
            mView = inflater.inflate(R.layout.tracklist, container, false);
        }
        mGroupLayout = getGroupLayout();
        initIndexer(mView);
        initListView(mView);
        if(null != mAmigoAlphabetIndexView){
            // Links the indexer to the list so it can scroll it.
            mAmigoAlphabetIndexView.setList(getListView());
            mListView.setVerticalScrollBarEnabled(true);
        }
       return mView;
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    
    /**
     * Colours the indexer letters from the skin: enabled letters use the secondary content colour
     * and disabled letters the tertiary one.
     */
    private void initIndexer(View view){
        mAmigoAlphabetIndexView = (AmigoAlphabetIndexView) view.findViewById(R.id.alphbet_indexer_layout);
        mAmigoAlphabetIndexView.setEnableLetterColor(SkinMgr.getInstance().
                                getContentColorSecondaryOnBackgroud());
        mAmigoAlphabetIndexView.setDisableLetterColor(SkinMgr.getInstance().
                                getContentColorThirdlyOnBackgroud());
    }
    
    
    /**
     * Builds the info view and the footer before the adapter, so the footer is added before
     * setAdapter, as older ListView versions require. Click and scroll listeners come from the
     * abstract hooks.
     */
    private void initListView(View view) {
        mListView      = (GnMusicDragListView)view.findViewById(R.id.tracklist);
        
        initStateRemind(view);
        initFootView();
        initSongListOperateItem(view);
        mAdapter = new TrackListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setScrollContainer(false);
        mListView.setOnItemClickListener(getGroupClickListener());
        mListView.setOnScrollListener(getOnScrollListener());
        // Runs last, so subclass overrides see the adapter and the listeners in place.
        doOnListViewInitEnd();
    }
    
    
    /**
     * Two-line row layout; the white variant is used under the white theme or inside a
     * WhiteBackgroundActivity.
     */
    protected int getGroupLayout() {
        return (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
         || (getActivity() instanceof WhiteBackgroundActivity) 
                ? R.layout.tracklist_group_2line_skin_white
                : R.layout.tracklist_group_2line;
    }
    
    
    protected abstract AbsListView.OnScrollListener getOnScrollListener();
    
    protected abstract AdapterView.OnItemClickListener getGroupClickListener();
    
    protected abstract View.OnClickListener getRandomClickListener();
    
    protected LocalMusicOperater.DeleteSuccessListener getDeleteSuccessListener() {
        return null;
    }
    
    protected LocalMusicOperater.CancelCollectSuccessListener getCancelCollectSuccessListener() {
        return null;
    }
    
    protected MusicUtils.Selection getSongList() {
        return null;
    }
    
    /**
     * Decides whether the footer is added to the list and whether the info icon gets a retry
     * listener at setup.
     */
    protected abstract boolean isOnlineList();
    
    
    
    /**
     * 显示正在进行操作的动画
     */
    public void showProgress() {
        // Hides the icon, the message and the import button, and shows only the progress layout.
        if (null != mInfoView) {
            ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.GONE);
            TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.GONE);
            View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
            rl_trafficbutton.setVisibility(View.GONE);
            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.VISIBLE);
        }
        // 隐藏list本身
        if (null != mListView) {
            // 不移除，只是不显示
            mListView.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * 显示当前状态信息
     */
    public void showStateInfo() {
        
        // Shows the stub text with the icon and hides the progress and import button.
        if (null != mInfoView) {
            // In import mode the children are left alone, so the import prompt set up by
            // initStateRemind stays in place.
            if (!canImportSongs()) {
                ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
                iv.setVisibility(View.VISIBLE);
                TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getStubString());
                LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
                progressLayout.setVisibility(View.GONE);
                View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
                rl_trafficbutton.setVisibility(View.GONE);
            }
            mInfoView.setVisibility(View.VISIBLE);
        }
        // 隐藏list本身
        if (null != mListView) {
            // 不移除，只是不显示
            mListView.setVisibility(View.GONE);
        }
    }
    
    /***
     * 显示网络搜索狀態
     */
    public void showSearchStateInfo() {
        // Same view as showStateInfo, but the icon is made non-clickable so a retry listener set
        // earlier cannot fire.
        showStateInfo();
        if (null != mInfoView) {
            if (!canImportSongs()) {
                ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
                iv.setClickable(false);
            }
        }
    }
    
    /**
     * 显示无结果信息，点击图标重新加载
     */
    public void showNoResultInfo() {
        // Turns the icon into a retry button. Each call replaces its listener, and a tap runs
        // doOnNoSongInfo and then shows the progress view.
        if (null != mInfoView) {
            TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.VISIBLE);
            iv.setClickable(true);
            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);
            View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
            rl_trafficbutton.setVisibility(View.GONE);
            tv.setText(getDataInfoString());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doOnNoSongInfo(); 
                    showProgress();
                }
            });
            mInfoView.setVisibility(View.VISIBLE);
        }
        // 隐藏list本身
        if (null != mListView) {
            // 不移除，只是不显示
            mListView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 显示仅WLAN联网的提示
     */
    public void showWLANSwitchWarnInfo() {
        // A list with more than LISTVIEW_MIN_COUNT entries stays on screen and only gets a toast
        // with the stored WLAN preference text. Otherwise the list is replaced by the info view
        // with a retry button.
        if(null != mListView && mListView.getCount() > LISTVIEW_MIN_COUNT){
            Log.i(TAG, "showWLANSwitchWarnInfo getcount = " + mListView.getCount());
            Toast.makeText(mContext, MusicPreference.getConnectNetWithWlanStatus(mContext), Toast.LENGTH_SHORT).show();
        }else{
            if (null != mInfoView) {
                TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.traffic_tips_content);
                ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
                iv.setVisibility(View.VISIBLE);
                iv.setClickable(false);
                LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
                progressLayout.setVisibility(View.GONE);
                View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
                rl_trafficbutton.setVisibility(View.VISIBLE);
                AmigoButton button = (AmigoButton) mInfoView.findViewById(R.id.standard_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // If a network is usable, it reloads right away. If only mobile data is
                        // refused, a dialog is shown and the reload runs on its positive button.
                        // With no network, only a toast is shown.
                        if(AppConfig.getInstance().isNetworkEnabled()){
                            doOnNoSongInfo();
                            showProgress();
                        } else if (AppConfig.getInstance().isMobileNetworkDenied()) {
                            CloseOnlyWlanHelper.popCloseOnlyWlanDialog(
                                    getActivity(), new CloseOnlyWlanDialogClickListener() {
                                        @Override
                                        protected void onPositiveButtonClicked() {
                                            doOnNoSongInfo();
                                            showProgress();
                                        }
                                    });
                        } else {
                            ToastUtils.showNoNetworkToast();
                        }
                    }
                });
                mInfoView.setVisibility(View.VISIBLE);
            }
            // 隐藏list本身
            if (null != mListView) {
                // 不移除，只是不显示
                mListView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 隐藏当前狀態信息
     */
    public void hideStateInfo() {
        // Any exception while toggling the views is logged and swallowed.
        try {
            if (null != mInfoView) {
                mInfoView.setVisibility(View.GONE);
            }
            // 显示list本身
            if (null != mListView) {
                mListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "e=" + e.toString());
        }
        
    }
    
    
    /**
     * Resets the hint to visible, hides the bar and applies the skin colour on every call, then
     * sets the state's text; only loading turns the bar back on. If the footer is null, the state
     * is not recorded.
     */
    public void setState (int state) {
        try {
            
            if(null != mFootView){
                ProgressBar mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
                TextView mHintView = (TextView) mFootView.findViewById(R.id.downloading);
                
                mHintView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHintView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
                
                if (state == STATE_LOADING) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mHintView.setText(R.string.rllistview_footer_loading_for_you);
                } else if (state == STATE_NO_CONTENT) {
                    mHintView.setText(R.string.rllistview_footer_no_more_content);
                } else if (state == STATE_NET_DISABLE) {
                    mHintView.setText(R.string.rllistview_footer_net_disable);
                }
                mCurrentState = state;
            }
        } catch(Exception e) {
           Log.e("BaseListFragment", "setState : " + e.toString());
        }
    }
    
    /**
     * Returns the last state recorded by setState, not what setFootViewState last showed.
     */
    public int getFooterState(){
        return mCurrentState;
    }
    
    /**
     * Shows arbitrary text with or without the bar. mCurrentState is left unchanged.
     */
    public void setFootViewState(final boolean isShowPb, final String str){
        try {
           if(null != mFootView){
               ProgressBar pBar = (ProgressBar) mFootView.findViewById(R.id.progress);
               TextView tView = (TextView) mFootView.findViewById(R.id.downloading);
               pBar.setVisibility(isShowPb ? View.VISIBLE : View.GONE);
               tView.setText(str);
               
           }
        } catch (Exception e) {
           Log.i(TAG, "setFootViewState : " +e.toString());
        }
    }
    
    
    public void showFootView(){
        if(null != mFootView){
            mFootView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides the footer and shrinks it to 1 pixel high instead of removing it from the list. If it
     * has no layout params yet, new 1 by 1 AbsListView params are set.
     */
    public void dismissFootView(){
        if(null != mFootView && null != mFootView.getLayoutParams()){
            mFootView.setVisibility(View.GONE);
            mFootView.getLayoutParams().height = 1;
            
        }else if(null != mFootView){
            mFootView.setVisibility(View.GONE);
            Log.d("jdoe", "postDelayed dismissFootView layoutparam == " + mFootView.getLayoutParams());
            if(null != mFootView.getLayoutParams()){
                mFootView.getLayoutParams().height = 1;
            }else{
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
                params.height = 1;
                mFootView.setLayoutParams(params);
            }
        }
    }
    
    /**
     * Top margin applied to the info view by adjustInfoPlace; override to move the overlay.
     */
    protected int getInfoMarginTop(){
        return (int)mContext.getResources().getDimension(R.dimen.info_margintop_no_slide);
    }
    
    /**
     * By default the progress bar keeps its inflated margin.
     */
    protected int getProgressMarginTop(){
        return NO_NEED_MAGINTOP;
    }
    
    /**
     * Expects the view's parent to be a LinearLayout, because of the cast. Only the top margin is
     * set, and only when the hook returns a real value.
     */
    protected void adjustProgress(View view){
        LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)view.getLayoutParams();
        int marginTop = getProgressMarginTop();
        if(marginTop != NO_NEED_MAGINTOP){
            params.setMargins(0, marginTop, 0 , 0);
            view.setLayoutParams(params);
        }
    }
    
    /**
     * 调整状态信息的上边距
     * 
     * @param view
     */
    protected void adjustInfoPlace(View view){
        // Expects a RelativeLayout parent. The left, right and bottom margins are overwritten with
        // 0.
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        int infoMargintop = getInfoMarginTop();
        infoParams.setMargins(0, infoMargintop, 0, 0);
        view.setLayoutParams(infoParams);
    }
    
    /**
     * 初始化异常状态显示信息
     * 
     * @param v
     */
    public void initStateRemind(View v) {
        // The icon, message and button are looked up from the whole view v, and the import
        // container from mInfoView. adjustInfoPlace runs first, so mInfoView must exist.
        mInfoView = v.findViewById(R.id.info_stub);
        adjustInfoPlace(mInfoView);
        ImageView iv = (ImageView) v.findViewById(R.id.info_icon);
        TextView tv = (TextView) v.findViewById(R.id.info_message);
        View importButtonView = mInfoView.findViewById(R.id.importButton);
        AmigoButton importButton = (AmigoButton) v.findViewById(R.id.standard_button);
        ProgressBar progress = (ProgressBar)v.findViewById(R.id.info_progress);
        adjustProgress(progress);
        // Under the colourful theme, outside a WhiteBackgroundActivity, the button takes the
        // skin's background colour.
        if( (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL)
         && !(getActivity() instanceof WhiteBackgroundActivity)){
            SkinMgr.getInstance().setAmigoButtonColorBg(importButton);
        }
        // In import mode the info view keeps its inflated visibility and mDefaultHeight is not
        // set.
        if(canImportSongs()) {
            importButtonView.setVisibility(View.VISIBLE);
            importButton.setText(R.string.import_local_songs);
            importButton.setOnClickListener(getImportSongsClickListener());
            tv.setText(R.string.selection_has_no_songs);
        } else {
            // At setup the retry icon hides the info view and shows the list right away. The
            // listener that showNoResultInfo installs later shows progress instead.
            if(isOnlineList()){
                tv.setText(getDataInfoString());
                iv.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View arg0) {
                       doOnNoSongInfo(); 
                       hideStateInfo();
                       Log.i("asmith", "setOnClickListener");
                   }
               });
            }
            if(null != mInfoView) {
                mInfoView.setVisibility(View.GONE);
            }
            // The only place mDefaultHeight is set, which dismissHeadView relies on.
            mDefaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.tracklistparent_height);
        }
    }
    
    /**
     * 初始化FootView，仅在线列表添加到listview中
     */
    public void initFootView(){
        // 初始化FootView
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its layout params can be null; dismissFootView handles that
        // case.
        if( (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
         || (getActivity() instanceof WhiteBackgroundActivity)){
            mFootView = (LinearLayout)inflater.inflate(R.layout.list_foot_skin_white, null);
        }else{
            mFootView = (LinearLayout)inflater.inflate(R.layout.list_foot, null);
        }
        TextView textview = (TextView)mFootView.findViewById(R.id.downloading);
        textview.setText(getActivity().getString(R.string.remind_upglide_refurbish));
        // Only online lists page, so only they get the footer.
        if(isOnlineList()){
            mListView.addFooterView(mFootView);
        }
        
    }
    
    /**
     * 显示list所包含的信息
     */
    public void showHeadView() {
        if(null != mListView){
            // Undoes the shift applied by dismissHeadView.
            mListView.setY(0);
        }
    }
    
    /**
     * 取消显示list所包含的信息
     */
    public void dismissHeadView() {
        // Applies only when the list has 2 or fewer entries. For example, with mDefaultHeight of
        // 120 px and a count of 1, the list moves to y = -120; with mDefaultHeight 0 it does not
        // move.
        if(null != mListView && mListView.getCount() <= 2){
            mListView.setY(-mDefaultHeight);
        }
    }
    
    public void setRandomTextAndColorAndSize(String text, int color,
            float textSize) {
        
        // mRandomText is set by subclasses. When it is present, the sort label and both icons are
        // hidden too, so they must also be non-null.
        if (null != mRandomText) {
            mRandomText.setClickable(false);
            mRandomText.setText(text);
            mRandomText.setTextColor(color);
            mRandomText.setTextSize(textSize);
            mSortByWhich.setVisibility(View.GONE);
            mSortByImage.setVisibility(View.GONE);
            mPlayByImage.setVisibility(View.GONE);
        }
    }
     
    /**********************************
     * Inner class TrackListAdapter
     **********************************/
    public class TrackListAdapter extends BaseAdapter {
        /**
         * Shadows the fragment's mContext; it holds the context passed to the constructor, which
         * the fragment gives as its activity.
         */
        private Context mContext;
        private LayoutInflater mInflater;
        // 用来判断当前手机是不是 ICS以上，因为ICS以上，footview才能被添加到到listview的后面。
        private boolean sdkVersionHighFlag = true;
        public TrackListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            // Set from MusicUtils.isCurrentSDKVersionHigher(15); getView takes its footer branch
            // only when this is false.
            sdkVersionHighFlag = MusicUtils.isCurrentSDKVersionHigher(15);
        }
        
        public int getCount() {
            // Reads the fragment's mTrackList live, so replacing the list and redrawing is enough
            // to change the rows.
            return mTrackList != null ? mTrackList.size() : 0;
        }
        
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the TrackInfoItem.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // For an empty list, or a position past the end, convertView is returned unchanged,
            // and it may be null.
            if (MusicUtils.isListEmpty(mTrackList)) {
                LogUtil.e(TAG, "getView empty track list");
                return convertView;
            }
            
            if ((null != mTrackList) && (position >= mTrackList.size())) {
                LogUtil.e(TAG, "getView empty invalid position " + position + " - "
                        + mTrackList.size());
                return convertView;
            }
            ViewHolder holder = null;
            final TrackInfoItem song = mTrackList.get(position);
            // New rows are inflated from mGroupLayout, and their views are cached in a ViewHolder
            // stored as the row's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                try {
                    convertView = mInflater.inflate(mGroupLayout, null);
                    holder.songName = (TextView)convertView.findViewById(R.id.list_line1);
                    holder.singerName = (TextView)convertView.findViewById(R.id.list_line2);
                    holder.ivmusicnote = (ImageView)convertView.findViewById(R.id.iv_music_note);
                    holder.moreIcon = (ImageView)convertView.findViewById(R.id.list_icon);
                    holder.cb_all = (AmigoCheckBox)convertView.findViewById(R.id.list_all);
                    holder.hasBeenDownloadIcon = (ImageView) convertView.findViewById(R.id.has_been_download);
                    holder.highestBitRateIcon = (ImageView) convertView.findViewById(R.id.highest_bit_rate_icon);
                    holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
                    holder.downloadingProgressBar = (AmigoProgressBar) convertView.findViewById(R.id.downloading_progressbar);
                    holder.moreRightMargin = convertView.findViewById(R.id.more_right_margin);
                    convertView.setTag(holder);
                } catch (Throwable ex) {
                    LogUtil.i(TAG, "getView exception=" + ex.toString());
                }
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Only on SDK versions where sdkVersionHighFlag is false.
            if(!sdkVersionHighFlag){
                //listview添加footview兼容性处理
                if(position==mTrackList.size()){
                      convertView.setVisibility(View.GONE);
                      if(null != mListView){
                          mListView.setFooterDividersEnabled(false);
                      }
                      return convertView;
                }
                else{
                   convertView.setVisibility(View.VISIBLE);
                }
            }
            
            if (this.getCount() != 0) {
                
                // AsynTaskListFragment rows use getHighestBitrate: 0 hides the quality icon, 1
                // shows HQ and any other value shows SQ. For example, 2 shows SQ.
                if(BaseListFragment.this instanceof AsynTaskListFragment){
                    
                    if(song.getHighestBitrate() == 0){
                        holder.highestBitRateIcon.setVisibility(View.GONE);
                    }else{
                        holder.highestBitRateIcon.setVisibility(View.VISIBLE);
                        if(song.getHighestBitrate() == 1){
                            holder.highestBitRateIcon.setImageResource(R.drawable.hq_list_item);
                        }else{
                            holder.highestBitRateIcon.setImageResource(R.drawable.sq_list_item);
                        }
                    }
                    
                    // A song in the download snapshot shows the progress bar instead of the
                    // downloaded mark.
                    if(isSongDownloading(song)){
                        holder.hasBeenDownloadIcon.setVisibility(View.GONE);
                        holder.downloadingProgressBar.setVisibility(View.VISIBLE);
                    }else{
                        holder.downloadingProgressBar.setVisibility(View.GONE);
                        if(song.isHasBeeanDownloaded() == true){
                            holder.hasBeenDownloadIcon.setVisibility(View.VISIBLE);
                        }else{
                            holder.hasBeenDownloadIcon.setVisibility(View.GONE);
                        }
                    }
                    
                } else {
                    // Other lists always show this icon. Its image changes only when a file link
                    // exists: a nonzero SDK song id gives one drawable, 0 gives the other. With a
                    // null link, a recycled row keeps its previous image.
                    holder.hasBeenDownloadIcon.setVisibility(View.VISIBLE);
                    
                    if(song.getFileLink() != null) {
                       if (song.getSDKSongId() != 0) {
                         holder.hasBeenDownloadIcon.setImageResource(R.drawable.music_nike);
                       } else {
                         holder.hasBeenDownloadIcon.setImageResource(R.drawable.phone_icon);
                       }
                    }
                    
                    // The quality type comes from the bitrate string: 1 shows HQ, 2 shows SQ, and
                    // anything else, a null string or an empty string hides the icon.
                    if( song.getBitrate() != null && !"".equals(song.getBitrate()) ) {
                        if( SongQualityUtil.getQualityTypeBaseBitrateString(song.getBitrate()) == 1) {
                            holder.highestBitRateIcon.setVisibility(View.VISIBLE);
                            holder.highestBitRateIcon.setImageResource(R.drawable.hq_list_item);
                        }else if(SongQualityUtil.getQualityTypeBaseBitrateString(song.getBitrate()) ==2 ) {
                            holder.highestBitRateIcon.setVisibility(View.VISIBLE);
                            holder.highestBitRateIcon.setImageResource(R.drawable.sq_list_item);
                        } else {  
                            holder.highestBitRateIcon.setVisibility(View.GONE);
                        }
                        
                    }else{
                        holder.highestBitRateIcon.setVisibility(View.GONE);
                    }
                }
                // The spacer keeps row content clear of the indexer while it is visible.
                if((null != mAmigoAlphabetIndexView) && (mAmigoAlphabetIndexView.getVisibility() == View.VISIBLE)){
                    holder.moreRightMargin.setVisibility(View.VISIBLE);
                }else{
                    holder.moreRightMargin.setVisibility(View.GONE);
                }
                
                holder.songName.setText(song.getTitle());
                
                if (null != holder.singerName) {
                    // A null, empty or literal "unknown" artist shows the localized unknown-artist
                    // string.
                    if (song.getArtist() != null
                            && song.getArtist().length() != 0
                            && !("unknown".equals(song.getArtist()))) {
                        holder.singerName.setText(song.getArtist());
                    } else {
                        holder.singerName.setText((R.string.unknown_artist_name));
                    }
                }
                
                initVipIconVisible(holder, song);
                
                setPlayerAnimation(holder, song);
                
                setGroupIconStatus(holder, position);
                
            }
            
            return convertView;
        }

        /**
         * Only AsynTaskListFragment rows are changed. In bulk mode the icon follows
         * isAllQualityVipDownload, otherwise isVipPlay. Other fragments leave the icon as inflated
         * or recycled.
         */
        private void initVipIconVisible(ViewHolder holder, final TrackInfoItem song) {
            if (BaseListFragment.this instanceof AsynTaskListFragment) {
                if (mbIsBulk) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    if (SongQualityUtil.isAllQualityVipDownload(song)) {
                        holder.vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.vipIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (song.isVipPlay()) {
                        holder.vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.vipIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
        
        /**
         * True only when the onCreate snapshot says a download is running and the song's id is in
         * the captured id list.
         */
        private boolean isSongDownloading(final TrackInfoItem song) {
            return sHasSongDownloading && mDownloadingSongIds != null && mDownloadingSongIds.contains(song.getSongId());
        }
        
        /**
         * Chooses the row's colours and the playing note. When the playback service is null,
         * nothing is set, so a recycled row keeps its old colours.
         */
        private void setPlayerAnimation(ViewHolder holder, final TrackInfoItem song) {
            IMediaPlaybackService iMediaPlaybackService = MusicUtils.getIMediaPlaybackService();
            try {
                if (null != iMediaPlaybackService) {
                    
                    holder.moreIcon.setAlpha(1f);
                    // In AsynTaskListFragment, a song with id 0 or no bitrates is greyed out and
                    // its more icon drawn at 60% alpha. This check comes before the current-song
                    // check, so such a row is never highlighted.
                    if(BaseListFragment.this instanceof AsynTaskListFragment && (song.getSongId() == 0 || song.getBitRates() == null || song.getBitRates().size() == 0 )) {
                        if((getActivity() instanceof WhiteBackgroundActivity) ||
                                SkinMgr.getInstance().getIsWhiteBackgound() == true) {
                            holder.songName.setTextColor(getActivity().getResources().getColor(R.color.vip_gray_tvcolor));
                            holder.singerName.setTextColor(getActivity().getResources().getColor(R.color.vip_gray_tvcolor));
                        } else {
                            holder.songName.setTextColor(getActivity().getResources().getColor(R.color.white_gray_tvcolor));
                            holder.singerName.setTextColor(getActivity().getResources().getColor(R.color.white_gray_tvcolor));
                        }
                        holder.moreIcon.setAlpha(0.6f);
                        holder.ivmusicnote.setVisibility(View.GONE);
                        
                    } else if (song.getSongId() >= 0
                            && song.getSongId() == PlayQueue.getInstance().getCurSongId()) {
                        // For the current song the highlight colours are used and the note's
                        // animation runs only while the service reports playing. Negative ids
                        // never match.
                        holder.songName.setTextColor(getActivity().getResources().getColor(R.color.song_playing_color));
                        holder.singerName.setTextColor(getActivity().getResources().getColor(R.color.singer_playing_color));
                        AnimationDrawable playAnimation = (AnimationDrawable) holder.ivmusicnote
                                .getBackground();
                        holder.ivmusicnote.setVisibility(View.VISIBLE);
                        if (MusicUtils.getIMediaPlaybackService().isPlaying()) {
                            playAnimation.start();
                        } else {
                            playAnimation.stop();
                        }
                    } else {
                        // Inside IdentifyRecommendActivity the default colours are not applied, so
                        // the row keeps its existing text colours.
                        if(!(mContext instanceof IdentifyRecommendActivity)){
                            if ( (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
                                       || (getActivity() instanceof WhiteBackgroundActivity)) {
                                holder.songName.setTextColor(BM_DEFAULT_PRI_COLOR_ONMAINBG_SKIN_WHITE);
                                holder.singerName.setTextColor(SINGER_COLOR_WHITE_BACKGROUND_SKIN_WHITE);
                            } else {
                                holder.songName.setTextColor(BM_DEFAULT_PRI_COLOR_ONMAINBG);
                                holder.singerName.setTextColor(SINGER_COLOR_WHITE_BACKGROUND);
                            }
                        }
                        holder.ivmusicnote.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Catches failures from the service's isPlaying call as well, so one row's error
                // does not stop the bind.
                e.printStackTrace();
            }
        }
        
        @Override
        public boolean hasStableIds() {
            // Returns false, which matches getItemId returning 0 for every row.
            return false;
        }

        /**
         * Cached row views; filled once per inflated row and read back from the tag when a row is
         * reused.
         */
        class ViewHolder {
             

            TextView songName;

            TextView singerName;
            
            ImageView ivmusicnote;

            ImageView moreIcon;
            
            AmigoCheckBox cb_all;
            
            ImageView hasBeenDownloadIcon;
            
            ImageView highestBitRateIcon;
            
            ImageView vipIcon;
            
            AmigoProgressBar downloadingProgressBar;
            
            View moreRightMargin;
        }
        
        /**
         * Shared by every row's more icon. Clicks within 300 ms of the last one are ignored. The
         * tag must be the TrackInfoItem set in setGroupIconStatus.
         */
        private android.view.View.OnClickListener moreOperClickListener = new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (ClickUtils.isFastDoubleClick(300)) {
                    LogUtil.i(TAG, "click quick");
                } else if(arg0.getTag() instanceof TrackInfoItem){
                    TrackInfoItem song = (TrackInfoItem)arg0.getTag();
                    // Native lists use LocalMusicOperater, and other lists use NetMusicOperater.
                    // The cancel-collect listener and song list are passed only for a
                    // NativeTrackListFragment whose playlist id is not DEFAUT_SONGLIST_ID.
                    if(BaseListFragment.this instanceof NativeListFragment){
                        if(BaseListFragment.this instanceof NativeTrackListActivity.NativeTrackListFragment 
                                && getSongList() != null && getSongList().playlistId != DEFAUT_SONGLIST_ID){
                            new LocalMusicOperater().operate((AmigoActivity)getActivity(), song, getDeleteSuccessListener(), 
                                    getCancelCollectSuccessListener(), getSongList(),"");
                        }else{
                            new LocalMusicOperater().operate((AmigoActivity)getActivity(), song, getDeleteSuccessListener(), null,"");
                            
                        }
                        
                    }else{
                        new NetMusicOperater().operate(getActivity(), song, "");
                    }
                }
            }
        };
        
        public void setGroupIconStatus(ViewHolder holder, int position) {
                // Tags and listeners are re-attached on every bind because recycled rows keep
                // those of their previous position.
                holder.moreIcon.setTag(mTrackList.get(position));
                holder.moreIcon.setOnClickListener(moreOperClickListener);
                holder.cb_all.setTag(position);
                // Listeners are attached before setChecked runs below, so a checked-state change
                // during binding reaches the current listener with this row's position tag.
                holder.cb_all.setOnCheckedChangeListener(getCheckedChangeListener());
                holder.cb_all.setOnClickListener(getCheckBoxClickListener());
                // Outside bulk mode the checkbox is cleared and hidden and the more icon is shown.
                // In bulk mode the checked state comes from isCheckedByPos and the more icon is
                // hidden.
                if(!mbIsBulk) {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.cb_all.setChecked(false);
                    holder.cb_all.setVisibility(View.GONE);
                } else {
                    if( isCheckedByPos(position) ) {
                        holder.cb_all.setChecked(true);
                    } else {
                        holder.cb_all.setChecked(false);
                    }
                    holder.cb_all.setVisibility(View.VISIBLE);
                    holder.moreIcon.setVisibility(View.GONE);
                }
        }
    }
    
    /**
     * Hook called by initListView after the footer is built and before the adapter is created.
     */
    protected void initSongListOperateItem(View view) {
        
    }
}
