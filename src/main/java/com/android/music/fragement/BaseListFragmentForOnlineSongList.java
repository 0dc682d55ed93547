/*
 * Shows a list of online songs inside a draggable list view, with an info panel and a footer that
 * stand in for the list while it loads, is empty, has no network or needs a data-traffic warning.
 * onCreate takes a snapshot of the image loader, the retry text and the current download state.
 * onCreateView inflates the layout, and initListView then wires the info panel, footer, adapter
 * and the subclass-supplied click and scroll listeners. Subclasses must fill mTrackList and may
 * override the null or false hooks that drive row checkboxes, import mode and per-position song
 * lookup. The show methods and hideStateInfo switch visibility between the info panel and the
 * list, and mbIsBulk switches each row between a more-options icon and a checkbox.
 */
package com.android.music.fragement;

import amigo.widget.AmigoButton;
import amigo.widget.AmigoCheckBox;
import amigo.widget.AmigoProgressBar;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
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
import com.android.music.MusicUtils;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.activity.WhiteBackgroundActivity;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetMusicOperater;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.android.music.view.GnMusicDragListView;
import com.obtatec.music.alert.CloseOnlyWlanDialogClickListener;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.vip.SongQualityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseListFragmentForOnlineSongList extends Fragment {
    /**
     * Text colours for rows that are neither the current song nor unplayable, applied in the last
     * branch of setPlayerAnimation.
     */
    private static final int BM_DEFAULT_PRI_COLOR_ONMAINBG_SKIN_WHITE = -872415232;

    private static final int SINGER_COLOR_WHITE_BACKGROUND_SKIN_WHITE = 1711276032;

    /**
     * Threshold for showWLANSwitchWarnInfo, compared with mListView.getCount(): a count of 3 shows
     * only a toast, while a count of 2 or less replaces the list with the traffic panel.
     */
    private static final int LISTVIEW_MIN_COUNT = 2;
    
    /**
     * Message code for mFHandler; posting it redraws every visible row through the adapter.
     */
    public static final int ITEM_ONCLICK = 1;

    private static final String TAG = "BaseListFragment";

    protected GnMusicDragListView mListView;

    public TrackListAdapter mAdapter;
    
    private ImageLoader mImageLoader;

    protected View mView;

    public Context mContext;
    
    private View mInfoView;

    private String mNetErrorBaseString;
    
    private LinearLayout mFootView;

    protected int mDefaultHeight;
    
    /**
     * Never assigned in this class, so a subclass must set it before the list first asks the
     * adapter for its count, because getCount and getView dereference it without a null check.
     */
    protected List<TrackInfoItem> mTrackList;
    
    /**
     * Bulk-edit flag read on every row bind: it shows checkboxes instead of the more icon and
     * changes which rule decides the VIP badge.
     */
    protected boolean mbIsBulk;
    
    /**
     * Sentinel returned by getProgressMarginTop that tells adjustProgress to leave the progress
     * bar's margins as the layout defines them.
     */
    private static final int NO_NEED_MAGINTOP = -1;
    /**
     * Both download fields are filled once in onCreate, so rows reflect the download state at
     * fragment creation unless a subclass refreshes these protected fields.
     */
    protected boolean sHasSongDownloading = false;
    protected List<Long> mDownloadingSongIds; 

    /**
     * Handler built with the no-argument constructor, so it binds to the looper of the thread that
     * creates the fragment; it needs mAdapter, which exists only after onCreateView.
     */
    public Handler mFHandler = new Handler() {
        @Override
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
     * Default hooks return null, so setGroupIconStatus installs no checkbox listeners unless a
     * subclass overrides them.
     */
    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return null;
    }
    
    public View.OnClickListener getCheckBoxClickListener() {
        return null;
    }
    
    //choose whether the checkbox of item checked
    protected boolean isCheckedByPos(int position){
        return false;
    }

    protected View.OnClickListener getImportSongsClickListener() {
        return null;
    }

    /**
     * Decides in initStateRemind between an import-local-songs button and the online retry icon;
     * showStateInfo also leaves the panel contents untouched when this is true.
     */
    protected boolean canImportSongs() {
        return false;
    }
    
    protected boolean isHeadViewShow(){
        return false;
    }
    
    /**
     * Default retry text loaded in onCreate; shown by showNoResultInfo and by initStateRemind for
     * online lists.
     */
    protected String getDataInfoString(){
        return mNetErrorBaseString;
    }
    
    /**
     * Returns an empty string when mContext is still null, i.e. before onCreate has run.
     */
    public String getStubString() {
        String string = "";
        if (mContext != null) {
            string = mContext.getResources().getString(R.string.no_music_find);
        }
        return string;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        mNetErrorBaseString = getResources().getString(R.string.neterror_refurbish);
        // mContext is taken from the activity here, so getInfoMarginTop and getStubString depend
        // on onCreate having run first.
        mContext = getActivity();
        // Snapshot used by isSongDownloading to show a progress bar instead of the downloaded icon
        // on songs already in the download queue.
        sHasSongDownloading = MusicDownloadManager.getInstance().hasSongBeenDownloading();
        mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
    }
    
    public void notifyDataSetChanged(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    public GnMusicDragListView getListView() {
        return mListView;
    }

    public TrackListAdapter getAdapter() {
        return mAdapter;
    }
    
    /**
     * Dereferences mAdapter, so it may only be called after onCreateView has built the adapter.
     */
    public void setIsBulkOperate(boolean isOper){
        mbIsBulk = isOper;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tracklist_skin_white, container, false);
        initListView(mView);
        mListView.setVerticalScrollBarEnabled(true);
        return mView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * The list view is looked up first because initFootView adds its footer to it, and the footer
     * goes in before setAdapter, which older ListView versions require.
     */
    private void initListView(View view) {
        mListView = (GnMusicDragListView) view.findViewById(R.id.tracklist);
        initStateRemind(view); 
        initFootView();
        mAdapter = new TrackListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setScrollContainer(false);
        mListView.setOnItemClickListener(getGroupClickListener());
        mListView.setOnScrollListener(getOnScrollListener());
        // Subclass hook, invoked once the adapter and both listeners are attached.
        doOnListViewInitEnd();
    }
    
    /**
     * Binds each mTrackList entry to a row, reusing inflated rows through a ViewHolder kept in the
     * view tag.
     */
    public class TrackListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context mContext;
        
        /**
         * The clicked view's tag holds the row position set in setGroupIconStatus; a second click
         * within 300 ms is only logged, and the song comes from getSongWithPosition, which returns
         * null unless overridden.
         */
        private View.OnClickListener moreOperClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(300L)) {
                    LogUtil.i(TAG, "click quick");
                } else {
                    int po = (Integer) v.getTag();
                    new NetMusicOperater().operate(getActivity(), getSongWithPosition(po), "");
                }
            }
        };

        public TrackListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mTrackList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is inflated and its child views are cached only when no recycled view is
         * offered; otherwise the cached holder is read back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TrackInfoItem song = mTrackList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                try {
                    convertView = mInflater.inflate(R.layout.song_item_layout_for_online_song_list, null);
                    holder.singerIcon = (ImageView) convertView.findViewById(R.id.singer_icon);
                    holder.singerIconCover = (ImageView) convertView.findViewById(R.id.singer_icon_cover);
                    holder.songName = (TextView) convertView.findViewById(R.id.songName);
                    holder.singerName = (TextView) convertView.findViewById(R.id.singerName);
                    holder.ivmusicnote = (ImageView) convertView.findViewById(R.id.iv_music_note);
                    holder.moreIcon = (ImageView) convertView.findViewById(R.id.moreIcon);
                    holder.cb_all = (AmigoCheckBox) convertView.findViewById(R.id.list_all);
                    holder.hasBeenDownloadIcon = (ImageView) convertView.findViewById(R.id.has_been_download);
                    holder.highestBitRateIcon = (ImageView) convertView.findViewById(R.id.highest_bit_rate_icon);
                    holder.downloadingProgressBar = (AmigoProgressBar) convertView.findViewById(R.id.downloading_progressbar);
                    holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
                    convertView.setTag(holder);
                } catch (Throwable ex) {
                    LogUtil.i(TAG, "getView exception=" + ex.toString());
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unreachable for a null mTrackList, which already failed at get; this only stops
            // binding when the list entry itself is null.
            if (getCount() == 0 || song == null) {
                return convertView;
            }
            
            holder.songName.setText(song.getTitle());
   
            // Quality badge: 0 hides it, 1 shows the HQ image and any other value, e.g. 2, shows
            // the SQ image.
            if(song.getHighestBitrate() == 0) {
                holder.highestBitRateIcon.setVisibility(View.GONE);
            }else {
                holder.highestBitRateIcon.setVisibility(View.VISIBLE);
                if(song.getHighestBitrate() == 1){
                    holder.highestBitRateIcon.setImageResource(R.drawable.hq_list_item);
                }else {
                    holder.highestBitRateIcon.setImageResource(R.drawable.sq_list_item);
                }
            }
             
            // A queued download wins over the downloaded flag, so the two indicators are never
            // visible together.
            if(isSongDownloading(song)) {
                holder.hasBeenDownloadIcon.setVisibility(View.GONE);
                holder.downloadingProgressBar.setVisibility(View.VISIBLE);
            }else {
                holder.downloadingProgressBar.setVisibility(View.GONE);
                if(song.isHasBeeanDownloaded()) {
                    holder.hasBeenDownloadIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.hasBeenDownloadIcon.setVisibility(View.GONE);
                }
            }
            
            if (holder.singerName != null) {
                // A null, empty or literal "unknown" artist falls back to the localized
                // unknown-artist string.
                if (song.getArtist() != null && song.getArtist().length() != 0 && !"unknown".equals(song.getArtist())) {
                    holder.singerName.setText(song.getArtist());
                } else {
                    holder.singerName.setText(R.string.unknown_artist_name);
                }
            }
            // Loads the cover asynchronously with rounded options; the loader handles a recycled
            // ImageView by replacing its previous request.
            mImageLoader.displayImage(song.getSmallPicPath(), holder.singerIcon, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
            initVipIconVisible(holder, song);
            setPlayerAnimation(holder, song);
            // Done last so the more icon and checkbox tags carry the position this recycled row
            // now shows.
            setGroupIconStatus(holder, position);
            return convertView;
        }

        /**
         * In bulk mode the badge follows whether every quality needs VIP to download; otherwise it
         * follows the song's VIP-play flag.
         */
        private void initVipIconVisible(ViewHolder holder, TrackInfoItem song) {
            if (mbIsBulk) {// 批量编辑状态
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
        
        /**
         * True only when a download was active at onCreate, the id list exists and it contains
         * this song's id.
         */
        private boolean isSongDownloading(TrackInfoItem songitem){
            return (sHasSongDownloading == true) && (mDownloadingSongIds != null) && (mDownloadingSongIds.contains(songitem.getSongId()));
        }
        
        /**
         * Three row states: unplayable (id 0 or no bitrates) is greyed with the more icon dimmed;
         * the current queue song gets playing colours and the note animation, started or stopped
         * per the service; every other row gets the default colours with the overlay and note
         * hidden.
         */
        private void setPlayerAnimation(ViewHolder holder, TrackInfoItem song) {
            if (MusicUtils.getIMediaPlaybackService() == null) {
                return;
            }
            try{
                Log.e(TAG, "--------------------------"+song.getSongId()+"========"+PlayQueue.getInstance().getCurSongId()+"------"+MusicUtils.getIMediaPlaybackService().isPlaying());
            }catch(RemoteException e){
                e.printStackTrace();
            }
            try {
                // Reset because a recycled row may still carry the 0.6 alpha from an unplayable
                // song.
                holder.moreIcon.setAlpha(1f);
                if(song.getSongId() == 0 || song.getBitRates() == null || song.getBitRates().size() == 0){
                    holder.songName.setTextColor(getActivity().getResources().getColor(R.color.vip_gray_tvcolor));
                    holder.singerName.setTextColor(getActivity().getResources().getColor(R.color.vip_gray_tvcolor));
                    holder.moreIcon.setAlpha(0.6f);
                    holder.singerIconCover.setVisibility(View.GONE);
                    holder.ivmusicnote.setVisibility(View.GONE);
                }else if (song.getSongId() >= 0 && song.getSongId() == PlayQueue.getInstance().getCurSongId()) {
                    holder.songName.setTextColor(getActivity().getResources().getColor(R.color.song_playing_color));
                    holder.singerName.setTextColor(getActivity().getResources().getColor(R.color.singer_playing_color));
                    
                    // The note view's background must be an AnimationDrawable for this cast and
                    // for start/stop to work.
                    AnimationDrawable playAnimation = (AnimationDrawable) holder.ivmusicnote.getBackground();
                    holder.ivmusicnote.setVisibility(View.VISIBLE);
                    holder.singerIconCover.setVisibility(View.VISIBLE);
                    if (MusicUtils.getIMediaPlaybackService().isPlaying()) {
                        playAnimation.start();
                    } else {
                        playAnimation.stop();
                    }
                } else {
                    holder.songName.setTextColor(BM_DEFAULT_PRI_COLOR_ONMAINBG_SKIN_WHITE);
                    holder.singerName.setTextColor(SINGER_COLOR_WHITE_BACKGROUND_SKIN_WHITE);
                    holder.singerIconCover.setVisibility(View.GONE);
                    holder.ivmusicnote.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
        
        /**
         * Tags both controls with the position so the shared listeners can tell which row fired.
         */
        public void setGroupIconStatus(ViewHolder holder, int pos) {
            holder.moreIcon.setTag(pos);
            holder.moreIcon.setOnClickListener(moreOperClickListener);
            
            holder.cb_all.setTag(pos);
            // Listeners are attached before setChecked below, so a subclass checked-change
            // listener also runs during binding whenever the restored state differs from the
            // recycled row's state.
            holder.cb_all.setOnCheckedChangeListener(getCheckedChangeListener());
            holder.cb_all.setOnClickListener(getCheckBoxClickListener());
            // Outside bulk mode the checkbox is unchecked and hidden, so a recycled row never
            // shows a stale selection.
            if (mbIsBulk == false) {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.cb_all.setChecked(false);
                holder.cb_all.setVisibility(View.GONE);
            } else {
                //复选框设置
                if(isCheckedByPos(pos)){
                    holder.cb_all.setChecked(true);
                }else{
                    holder.cb_all.setChecked(false);
                }
                holder.cb_all.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.GONE);
            }
        }
        
        /**
         * Child views of one row, looked up once per inflated row and reused on each bind.
         */
        class ViewHolder {
            ImageView singerIcon;
            ImageView singerIconCover;
            TextView songName; // 曲名
            TextView singerName;
            ImageView ivmusicnote;
            ImageView moreIcon;
            AmigoCheckBox cb_all;
            ImageView hasBeenDownloadIcon;
            ImageView highestBitRateIcon;
            AmigoProgressBar downloadingProgressBar;
            ImageView vipIcon;
        }
    }

    /**
     * Supplied by subclasses and attached in initListView for taps on whole rows.
     */
    abstract protected AdapterView.OnItemClickListener getGroupClickListener();

    abstract protected AbsListView.OnScrollListener getOnScrollListener();

    /**
     * Loading state: hides icon, message and import button, shows only the progress layout, and
     * hides the list.
     */
    public void showProgress() {

        if (mInfoView != null) {
            ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.GONE);

            TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.GONE);

            View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
            rl_trafficbutton.setVisibility(View.GONE);

            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.VISIBLE);

            mInfoView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-result state using getStubString; when import is allowed the panel keeps the import
     * button set up by initStateRemind and is just made visible.
     */
    public void showStateInfo() {
        if (mInfoView != null) {
            if (!canImportSongs()) {
                ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
                iv.setVisibility(View.VISIBLE);
                TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getStubString());

                LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
                progressLayout.setVisibility(View.GONE);

                View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
                rl_trafficbutton.setVisibility(View.GONE);
            }

            mInfoView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same as showStateInfo but also makes the icon unclickable, so a search result with no songs
     * offers no retry tap.
     */
    public void showSearchStateInfo() {
        showStateInfo();
        if (mInfoView != null) {
            if (!canImportSongs()) {
                ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
                iv.setClickable(false);
            }
        }
    }

    /**
     * Error state with retry: a tap on the icon calls doOnNoSongInfo and then switches to the
     * progress state; each call replaces the previous click listener.
     */
    public void showNoResultInfo() {

        if (mInfoView != null) {

            TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.VISIBLE);

            ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.VISIBLE);
            
            iv.setClickable(true);

            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);

            View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
            rl_trafficbutton.setVisibility(View.GONE);

            tv.setText(getDataInfoString());

            iv.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    doOnNoSongInfo();
                    showProgress();
                }
            });
            mInfoView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks: doOnNoSongInfo is where a subclass reloads its data when the user retries.
     */
    public void doOnListViewInitEnd() {
    }
    
    public void doOnNoSongInfo() {
    }
    
    /*
     流量提醒
     */
    public void showWLANSwitchWarnInfo() {

        // With more than LISTVIEW_MIN_COUNT entries the list stays visible and only a toast
        // appears; otherwise the panel shows the traffic tip and a button.
        if (mListView != null && mListView.getCount() > LISTVIEW_MIN_COUNT) {
            Log.i(TAG, "showWLANSwitchWarnInfo getcount = " + mListView.getCount());
            Toast.makeText(mContext, MusicPreference.getConnectNetWithWlanStatus(mContext), Toast.LENGTH_SHORT).show();
        } else {
            if (mInfoView != null) {

                TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.traffic_tips_content);

                ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
                iv.setVisibility(View.VISIBLE);
                iv.setClickable(false);

                LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
                progressLayout.setVisibility(View.GONE);

                View rl_trafficbutton = mInfoView.findViewById(R.id.importButton);
                rl_trafficbutton.setVisibility(View.VISIBLE);

                AmigoButton button = (AmigoButton) mInfoView.findViewById(R.id.standard_button);

                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Reload when the network is usable; if mobile data is denied, first ask
                        // through the close-WLAN-only dialog and reload on its positive button;
                        // otherwise show the no-network toast.
                        if(AppConfig.getInstance().isNetworkEnabled()) {
                            doOnNoSongInfo();
                            showProgress();
                        }else if(AppConfig.getInstance().isMobileNetworkDenied()) {
                            CloseOnlyWlanHelper.popCloseOnlyWlanDialog(getActivity(), new CloseOnlyWlanDialogClickListener() {
                                @Override
                                protected void onPositiveButtonClicked() {
                                    doOnNoSongInfo();
                                    showProgress();
                                }
                            });
                        }else {
                            ToastUtils.showNoNetworkToast();
                        }
                      
                    }
                });

                mInfoView.setVisibility(View.VISIBLE);

            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns to the list: hides the panel and shows the list, logging any exception instead of
     * throwing.
     */
    public void hideStateInfo() {
        try{
            if (mInfoView != null) {
                mInfoView.setVisibility(View.GONE);
            }
    
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {
            LogUtil.i(TAG, "e=" + e.toString());
        }
    }

    /**
     * flag toggles the footer spinner and ch replaces its text; does nothing before initFootView
     * has run.
     */
    public void setFootViewState(boolean flag, String ch) {
        try {
            if (mFootView != null) {
                ProgressBar pBar = (ProgressBar) mFootView.findViewById(R.id.progress);
                TextView tView = (TextView) mFootView.findViewById(R.id.downloading);
                pBar.setVisibility(flag ? View.VISIBLE : View.GONE);
                tView.setText(ch);
            }
        } catch (Exception e) {
            Log.i(TAG, "setFootViewState : " + e.toString());
        }
    }
    
    /**
     * Collapses the footer to 1 pixel high instead of removing it from the list; when it has no
     * layout params, new AbsListView params of 1 by 1 are created.
     */
    public void dismissFootView() {
        if (mFootView != null && mFootView.getLayoutParams() != null) {
            mFootView.setVisibility(View.GONE);
            mFootView.getLayoutParams().height = 1;
        } else if(mFootView != null) {
            mFootView.setVisibility(View.GONE);
            Log.d("footdebug", "postDelayed dismissFootView layoutparam == "+ mFootView.getLayoutParams());
            if(mFootView.getLayoutParams()!=null) {
                mFootView.getLayoutParams().height = 1;
            }else {
                AbsListView.LayoutParams  params=new AbsListView.LayoutParams(1, 1);
                params.height=1;
                mFootView.setLayoutParams(params);
            }
        }
    }
    /**
     * Default top margin for the info panel; subclasses override it to place the panel
     * differently.
     */
    protected int getInfoMarginTop() {
        return (int)mContext.getResources().getDimension(R.dimen.info_margintop_no_slide);
    }
    
    protected int getProgressMarginTop() {
        return NO_NEED_MAGINTOP;
    }
    
    /**
     * Only changes the margin when a subclass returns something other than NO_NEED_MAGINTOP; the
     * view must sit in a LinearLayout for the cast to hold.
     */
    protected void adjustProgress(View progrssView) {
        // call this after adjustInfoPlace
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progrssView.getLayoutParams();
        final int progressMarginTop = getProgressMarginTop();
        if (progressMarginTop != NO_NEED_MAGINTOP) {
            params.setMargins(0, progressMarginTop, 0, 0);
            progrssView.setLayoutParams(params);
        }
    }
    
    /**
     * The info stub must be a child of a RelativeLayout for this cast to hold.
     */
    protected void adjustInfoPlace(View stubView) {
        // init stub relative position
        RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams) stubView.getLayoutParams();
        int infoMarginTop = getInfoMarginTop();
        paramsInfo.setMargins(0, infoMarginTop, 0, 0);
        stubView.setLayoutParams(paramsInfo);
    }

    /**
     * Runs once from initListView: positions the panel and progress bar, themes the button, and
     * then configures either import mode or online-retry mode.
     */
    public void initStateRemind(View view) {
        mInfoView = view.findViewById(R.id.info_stub);
        adjustInfoPlace(mInfoView);
        
        ImageView iv = (ImageView) view.findViewById(R.id.info_icon);
        TextView tv = (TextView) view.findViewById(R.id.info_message);

        // The import container is looked up under the panel while the other views come from the
        // whole fragment view; both searches need these ids to be unique.
        View importButtonView = mInfoView.findViewById(R.id.importButton);
        AmigoButton importButton = (AmigoButton) view.findViewById(R.id.standard_button);

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.info_progress);
        adjustProgress(progress);
        
        // The colorful theme recolors the import button, except inside WhiteBackgroundActivity.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL
                && !(getActivity() instanceof WhiteBackgroundActivity)) {
            SkinMgr.getInstance().setAmigoButtonColorBg(importButton);
        }

        // Import mode: the button imports local songs, and the panel keeps the visibility the
        // layout gives it.
        if (canImportSongs()) {
            importButtonView.setVisibility(View.VISIBLE);
            importButton.setText(R.string.import_local_songs);
            importButton.setOnClickListener(getImportSongsClickListener());
            tv.setText(R.string.selection_has_no_songs);
            
        } else {
            // Online lists retry on an icon tap and go straight back to the list view; a later
            // showNoResultInfo call replaces this listener with one that shows progress.
            if(isOnlineList()){
                tv.setText(getDataInfoString());            
                iv.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        doOnNoSongInfo();
                        hideStateInfo();
                        Log.i("stateinfo", "setOnClickListener");
                    }
                });
            }
            // The panel starts hidden in the non-import case, so the list shows first until a show
            // method is called.
            if (mInfoView != null) {
                mInfoView.setVisibility(View.GONE);
            }
            // Only set on this non-import path; in import mode mDefaultHeight keeps its default of
            // zero.
            mDefaultHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.tracklistparent_height);
        }
    }
    
    protected abstract boolean isOnlineList();
    
    /**
     * Default returns null; the more-options button passes this result to NetMusicOperater, so
     * subclasses using that button must override it.
     */
    protected TrackInfoItem getSongWithPosition(int position){
        return null;
    }
    
    protected MusicUtils.Selection getSongList() {
        return null;
    }

    /**
     * Needs mListView to be set already, so it can only run after the list lookup in initListView;
     * the footer starts with the pull-up refresh prompt that setFootViewState later replaces.
     */
    public void initFootView() {
        mFootView = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_foot_skin_white, null);
        TextView textview = (TextView) mFootView.findViewById(R.id.downloading);
        String str = getActivity().getString(R.string.remind_upglide_refurbish);
        textview.setText(str);
        mListView.addFooterView(mFootView);
    }
}
