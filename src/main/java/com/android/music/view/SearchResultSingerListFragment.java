/*
 * Shows online singer search results as a paged list with round avatar pictures. onCreateView
 * prepares the memory cache, the default picture and the list, then shows one of three states: a
 * traffic warning, a no-network message or a spinner. None of these starts a request;
 * startDownloadList does, on a background thread that fetches one page and posts the outcome to
 * mHandler on the main thread. mHandler appends each page, advances mCurPage and, when allowed,
 * queues SingerPicLoadTask downloads, which ping mRefreshHandler so displayImage can load the
 * visible pictures into the cache that the adapter reads.
 */
package com.android.music.view;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.R;
import com.android.music.onlineartist.OnlineArtistMainActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.task.Task;
import com.android.music.task.TaskExcutor;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchResultSingerListFragment extends Fragment {
    private static final String TAG = "SearchResultSingerListFragment";
    /**
     * Message codes handled by mHandler. The worker thread sends LOAD_COMPLETED for a non-empty
     * page, NO_DATA for an empty page and NET_ERROR for a null result or a thrown exception. The
     * retry buttons post NO_NETWORK after 200 ms when the network is still off.
     */
    private static final int MSG_LOAD_COMPLETED = 0;
    private static final int MSG_NO_DATA = 1;
    private static final int MSG_NET_ERROR = 2;
    private static final int MSG_NO_NETWORK = 3;
    
    /**
     * Page size passed to getSingersList; a page shorter than this is taken as the last one.
     */
    private static final int ONE_PAGE_SIZE = 10;
    /**
     * Picture tasks ping the refresh handler at every third order and at the last order. With 10
     * singers the orders run 0..9, so pings come at 3, 6 and 9, and 9 matches both rules.
     */
    private static final int REFRESH_NUM = 3;
    /**
     * Values for showNoResultInfo: a retryable network message, or the plain no-data text.
     */
    private static final int NO_NETWORK = 0;
    private static final int NO_RESULT = 1;
    
    private ListView mListView = null;

    private LayoutInflater mLayoutInflater = null;
    private SingerAdapter mSingerAdapter = null;

    /**
     * Separators tried in this order, including the full-width comma and semicolon. The first one
     * found in an artist name decides how the name is split into several singers.
     */
    private String mSplit[]= {",", ";", "，", "；"};

    private List<TrackInfoItem> mSingerList = new ArrayList<TrackInfoItem>();
    private Bitmap mDefaultBitmap = null;

    /**
     * Page requested next. It starts at 1 and advances only after a non-empty page is appended. It
     * is written on the main thread and read on the worker thread.
     */
    private AtomicInteger mCurPage = new AtomicInteger(1);
    /**
     * Becomes true as soon as any request starts; read through getIsDownloadedFlag.
     */
    private boolean mIsDownloaded = false;
    /**
     * Set by a short page, an empty page or an error after the first page; while true, stopping a
     * scroll fetches nothing more.
     */
    private boolean mDownloadOver = false;
    /**
     * True from startDownloadList until mHandler handles any message, so an idle scroll cannot
     * start a second overlapping request.
     */
    private boolean mIsLoading = false;
    /**
     * Query reused by the retry buttons and by scroll paging.
     */
    private String mSearchStr = "";

    private String mNoDataString = null;

    private LinearLayout mFootView;

    /**
     * Round avatar bitmaps keyed by picture file path. getView only reads this cache; displayImage
     * fills it.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Runs picture downloads. A new executor is built for every page that loads, and onStop and
     * onDestroy set the exit flag on the current one.
     */
    private TaskExcutor mPicLoadTaskExcutor = null;

    //加载提示界面
    private View mInfoView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        // The cache and the default picture are prepared before initView sets the adapter, because
        // getView reads both when drawing rows.
        mLayoutInflater = LayoutInflater.from(getActivity());
        initMemoryCache();
        initDefaultBitmap();
        // A new view starts paging again from the first page.
        mCurPage.set(1);

        View view = inflater.inflate(R.layout.singerfg, null);
        initView(view);
        
        // No-data text joined from two string resources, shown when the first page comes back
        // empty.
        mNoDataString = getResources().getString(R.string.nodata_online) + getResources().getString(R.string.all_artists);       
        
        showContent();

        return view;
    }
    
    /**
     * The traffic warning takes priority over the no-network check. Otherwise only the spinner is
     * shown, and no request is started here.
     */
    private void showContent(){                
        if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){
            showWLANSwitchWarnInfo();
        }else if(!AppConfig.getInstance().isEnableNetwork()){
            showNoResultInfo(NO_NETWORK);
        }else{
            showProgress();
        }
    }
       
    /**
     * 显示加载进度
     */
    public void showProgress(){        
        // Only the spinner stays visible inside the info view; the icon, message and traffic
        // button are hidden, and so is the list.
        if(mInfoView != null){
            ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.GONE);
            TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.GONE);
            RelativeLayout rl_trafficbutton = (RelativeLayout) mInfoView.findViewById(R.id.rl_trafficbutton);
            rl_trafficbutton.setVisibility(View.GONE);
            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.VISIBLE);
        }

        if(mListView != null){
            mListView.setVisibility(View.GONE);
        }
    }
    
    /**
     * @param flag NO_NETWORK or NO_RESULT
     */
    public void showNoResultInfo(int flag){
        // Hides the spinner and the traffic button and shows the icon with a message. In
        // NO_NETWORK mode the icon works as a retry button: it shows the spinner, then either
        // fetches again or, with no network, comes back here through MSG_NO_NETWORK after 200 ms.
        if(mInfoView != null){
            TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.VISIBLE);
            iv.setClickable(true);

            // The white theme swaps the icon and the text colour; other themes keep the layout's
            // defaults.
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                iv.setImageResource(R.drawable.webview_bg);
                tv.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
            }

            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);
            RelativeLayout rl_trafficbutton = (RelativeLayout) mInfoView.findViewById(R.id.rl_trafficbutton);
            rl_trafficbutton.setVisibility(View.GONE);
            if(flag == NO_NETWORK){
                tv.setText(R.string.neterror_refurbish);
                iv.setOnClickListener(new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        if(AppConfig.getInstance().isEnableNetwork()){
                            startDownloadList(mSearchStr);
                        }else{
                            mHandler.sendEmptyMessageDelayed(MSG_NO_NETWORK, 200);
                        }
                    }
                });
            }else if(flag == NO_RESULT){
                tv.setText(mNoDataString);
            }
            
            mInfoView.setVisibility(View.VISIBLE);
        }
        
        if(mListView != null){
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the traffic tip and a button. Pressing the button clears the Wi-Fi-only preference,
     * then takes the same retry path as the no-network icon. Here the icon is not clickable.
     */
    public void showWLANSwitchWarnInfo(){
        if(mInfoView != null){
            TextView tv = (TextView) mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.traffic_tips_content);
            ImageView iv = (ImageView) mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.VISIBLE);
            iv.setClickable(false);
            LinearLayout progressLayout = (LinearLayout) mInfoView.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);
            RelativeLayout rl_trafficbutton = (RelativeLayout) mInfoView.findViewById(R.id.rl_trafficbutton);
            rl_trafficbutton.setVisibility(View.VISIBLE);
            Button button = (Button) mInfoView.findViewById(R.id.trafficbutton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPreference.setConnectNetOnlyWlan(getActivity(), false);
                    showProgress();
                    if(AppConfig.getInstance().isEnableNetwork()){
                        startDownloadList(mSearchStr);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_NO_NETWORK, 200);
                    }
                }
            });

            // Same white-theme restyle as the no-result view, with the button text coloured as
            // well.
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                iv.setImageResource(R.drawable.webview_bg);
                tv.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
                button.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            }

            mInfoView.setVisibility(View.VISIBLE);
        }
        if(mListView != null){
            mListView.setVisibility(View.GONE);
        }

    }

    /**
     * Undoes the state views: the info view is hidden and the list is shown.
     */
    public void hideStateInfo(){
        if(mInfoView != null){
            mInfoView.setVisibility(View.GONE);
        }
        if(mListView != null){
            mListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The footer must be added before initView sets the adapter, because before API 19 a ListView
     * only accepts footers added first. Its progress bar stays hidden, so the footer shows text
     * only.
     */
    private void initFootView() {
        mFootView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.rllistview_footer_layout, null);
        mFootView.setOnClickListener(null);
    
        TextView headerText = (TextView) mFootView.findViewById(R.id.rllistview_footer_tip);
        headerText.setText(R.string.rllistview_footer_loading_for_you);
        headerText.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        ProgressBar headerProgress = (ProgressBar) mFootView.findViewById(R.id.rllistview_footer_progressbar);
        headerProgress.setVisibility(View.GONE);

        mListView.addFooterView(mFootView);
    }
    
    /**
     * Switches the footer text to the no-more-content message once paging has ended.
     */
    private void changeFootViewState() {
        TextView headerText = (TextView) mFootView.findViewById(R.id.rllistview_footer_tip);
        headerText.setText(R.string.rllistview_footer_no_more_content);
        ProgressBar headerProgress = (ProgressBar) mFootView.findViewById(R.id.rllistview_footer_progressbar);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * The cache limit is one eighth of the maximum heap, counted in bytes. For example, a 256 MB
     * heap gives a 32 MB cache.
     */
    private void initMemoryCache() {
        // Max available VM memory in bytes.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Use 1/8th of the available memory for this memory cache.
        final int mCacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in bytes rather than
                // number of items.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Empties the cache and drops it; displayImage checks for null before using it.
     */
    private void clearMemoryCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            mMemoryCache = null;
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter stops the list from asking for rows while the fragment is
        // destroyed; a working picture executor is told to exit.
        if(mListView != null){
            mListView.setAdapter(null);
        }
        if (mPicLoadTaskExcutor != null) {
            if (mPicLoadTaskExcutor.isWorking()) {
                mPicLoadTaskExcutor.setExitFlag(true);
            }
        }
        clearMemoryCache();
        
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Picture downloads are stopped when the fragment stops, not only when it is destroyed.
        if (mPicLoadTaskExcutor != null) {
            if (mPicLoadTaskExcutor.isWorking()) {
                mPicLoadTaskExcutor.setExitFlag(true);
            }
        }
        super.onStop();
    }

    public void notifyDataSetChanged() {
        if(mSingerAdapter != null){
            mSingerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the footer, adapter, click and scroll listeners. The info view is looked up by its id
     * inside the inflated layout.
     */
    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.singer_listview);

        initFootView();
        mSingerAdapter = new SingerAdapter();
        mListView.setAdapter(mSingerAdapter);
        mListView.setOnItemClickListener(OnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);

        mInfoView = v.findViewById(R.id.info_stub);
        TextView loadingMessage = (TextView)mInfoView.findViewById(R.id.loading_message);
        loadingMessage.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
    }

    /**
     * Row views cached in each row's tag so a reused row skips findViewById.
     */
    static class ViewHolder {
        ImageView artist_cover;
        TextView line;
    }

    /**
     * Backed directly by mSingerList. getItem returns null and getItemId returns 0, so the click
     * listener reads the list by position instead.
     */
    class SingerAdapter extends BaseAdapter {
        public SingerAdapter() {
            super();
        }

        public int getCount() {
            return mSingerList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh = null;
            
            // A row is reused only when it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (view == null || view.getTag() == null) {
                vh = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.adapter_singerlist_view, null);
                vh.artist_cover = (ImageView) view.findViewById(R.id.album_cover);
                vh.line = (TextView) view.findViewById(R.id.artisttext);
                vh.line.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                view.setTag(vh);
            } else {
                vh = (ViewHolder)view.getTag();
            }

            view.setBackgroundResource(0);
            
            String displayartist = mSingerList.get(position).getArtist();

            //显示图片
            String artPath = CacheDirUtils.getExistSingerPicPath(displayartist);
            // Only a bitmap already in the memory cache is used, and getView never decodes files.
            // Rows with no cached picture show the round default bitmap until displayImage fills
            // the cache and refreshes the list.
            if(artPath != null && mMemoryCache.get(artPath) != null){
                vh.artist_cover.setBackgroundDrawable(new BitmapDrawable(getResources(), mMemoryCache.get(artPath)));
            } else {
                vh.artist_cover.setBackgroundDrawable(new BitmapDrawable(getResources(), mDefaultBitmap));
            }

            vh.line.setText(displayartist);
            return view;
        }
    }

    /**
     * Downloads one artist's picture. mOrder is the row index and mTotalNum the list size when the
     * task was queued; both decide when the list is refreshed.
     */
    private class SingerPicLoadTask extends Task {
        private String mArtistName = null;
        private int mOrder = -1;
        private int mTotalNum = 0;

        public SingerPicLoadTask(String artist, int order) {
            mArtistName = artist;
            mOrder = order;
        }

        private void setTotalNum(int num){
            mTotalNum = num;
        }

        @Override
        public Object onExecute() {    
            // The server download runs only when no picture file exists yet. The refresh ping
            // below is sent either way.
            String fullPath = CacheDirUtils.getSingerPicPath(mArtistName);
            if(!FileUtil.isExist(fullPath)) {
                OnlineMusicServer musicServer = RealServerFactory.getOnlineMusicServer();
                musicServer.downloadBigCoverPicUrlFromArtist(mArtistName);
            }
    
            // Order 0 never pings on its own; the last order always does. For example, with 4
            // singers only order 3 pings, and it matches both rules.
            if((mOrder % REFRESH_NUM == 0 && mOrder != 0) || mOrder == mTotalNum - 1){
                mRefreshHandler.sendEmptyMessage(0);
            }
            
            return null;
        }
    }
    

    /**
     * Makes sure the singer picture path is a directory, deleting a plain file that sits there
     * first. Failures are only logged, and the tasks are queued anyway.
     */
    private void loadPicTask() {
        // 先检查目录是否存在，不存在则创建
        File file = new File(FilePathUtils.getSingerPath());
        if (!file.isDirectory()) {
            if (file.exists()) {
                if (!file.delete()) {
                    LogUtil.i(TAG, "loadPicTask");
                }
            }
            if (!file.mkdirs()) {
                LogUtil.i(TAG, "loadPicTask11");
            }
        }
        
        executeLoadTask();
    }

    /**
     * Created along with the fragment, so its messages from task threads run displayImage on that
     * thread's looper rather than on a worker.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            displayImage();
        }
    };

    /**
     * 执行加载任务
     */
    private void executeLoadTask() {
        // Tasks are queued for every row in the list, including rows from earlier pages. Their
        // pictures usually already exist, so those tasks skip the download and only send their
        // refresh ping.
        mPicLoadTaskExcutor = new TaskExcutor();

        for (int i = 0; i < mSingerList.size(); i++) {
            SingerPicLoadTask task = new SingerPicLoadTask(mSingerList.get(i).getArtist(), i);
            task.setTotalNum(mSingerList.size());
            mPicLoadTaskExcutor.addTask(task);
        }

        if (!mPicLoadTaskExcutor.isWorking()) {
            mPicLoadTaskExcutor.execute();
        }
    }
    
    /**
     * 判断是否应该下载歌手图片
     */
    private boolean shouldDownloadPic() {
        if(OnlineUtil.checkWifiInfo(getActivity())){
            return true;
        }
        return (AppConfig.getInstance().isWifiSwitchCloseAndGprsOpen() && MusicPreference.isEnabledToGetCover(getActivity()));
    }
    
    /**
     * Lists the split singer names in a dialog. A tap opens the artist screen with id -1, so no
     * artist id is sent.
     */
    public void showAlertToSelectSinger(final String[] singers) {
        final AmigoAlertDialog sleepDialog = AlertDlgFac.createDlg(getActivity());

        final AmigoListView lv = new AmigoListView(getActivity());
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

        for (int i = 0; i < singers.length; i++) {
            map.put("ItemText", singers[i]);
            listItem.add(map);
            // A fresh map is made for each row so the rows do not all share one map and show the
            // last name.
            map = new HashMap<String, Object>();
        }

        SimpleAdapter lvAdpter = new SimpleAdapter(getActivity(), listItem,
                R.layout.singer_activity_select_adapter, new String[] { "ItemText" },
                new int[] { R.id.singertv });
        lv.setAdapter(lvAdpter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                startIntentToOnlineArtist(singers[position], -1);
                sleepDialog.dismiss();
            }
        });

        sleepDialog.setTitle(R.string.onlineartist_alubm_dialog_title);
        sleepDialog.setInverseBackgroundForced(true);
        sleepDialog.setView(lv);
        sleepDialog.show();
    }
    
    /**
     * An artistId of -1 leaves out the artistid extra, so the screen has only the name.
     */
    private void startIntentToOnlineArtist(String artist, long artistId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineArtistMainActivity.class);
        intent.putExtra("artistname", artist);
        if(artistId != -1) {
            intent.putExtra("artistid", artistId);
        }
        getActivity().startActivity(intent);
    }
    
    /**
     * Trims each piece and drops blank ones before showing the chooser; if none remain, a toast
     * warns instead. For example, "A, ,B" split on "," gives ["A"," ","B"] and then ["A","B"].
     * "A," splits to just ["A"], and that still opens the chooser.
     */
    public void checkWhetherShowPop(String[] singers) {
        if(singers.length > 0) {
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < singers.length; i++) {
                if(!"".equals(singers[i].trim())) {
                    list.add(singers[i].trim());
                }
            }
            if(list.size() > 0) {
                showAlertToSelectSinger(list.toArray(new String[0]));
            } else {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.onlineartist_info_warn), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.onlineartist_info_warn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the artist screen, or the chooser when the name holds a separator.
     */
    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String artistname = null;
            String[] splitString = null;

            // The footer's position equals the list size, so this check ignores taps on the
            // footer.
            if (position < mSingerList.size()) {
                artistname = mSingerList.get(position).getArtist();

                // Only the first separator found is used. For example, "A;B,C" is split on ","
                // into "A;B" and "C".
                for(int i = 0; i < mSplit.length; i++) {
                    if(artistname.contains(mSplit[i])) {
                        splitString = artistname.split(mSplit[i]);
                        checkWhetherShowPop(splitString);
                        return;
                    }
                        
                }

                // Only a name with no separator opens directly, with the server's artist id.
                long artistid = mSingerList.get(position).getArtistId();                              
                startIntentToOnlineArtist(artistname, artistid);
            }
        }
    };

    /**
     * Drives paging and picture loading when scrolling stops; onScroll does nothing.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
              // 当不滚动时
              case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                  displayImage();
                  // Each time scrolling stops, the next page is requested until a short page, an
                  // empty page or an error sets mDownloadOver, unless a request is still running.
                  if (!mDownloadOver && !mIsLoading) {
                      startDownloadList(mSearchStr);
                  }
                  break;
              default:
                  break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    /**
     * Decodes picture files for the visible rows into the memory cache, then refreshes the adapter
     * so getView can show them.
     */
    private void displayImage(){
        int start = mListView.getFirstVisiblePosition();
        
        int end = mListView.getLastVisiblePosition();
        // The last visible position can be the footer, which equals the count, so it is clamped to
        // the last data row. An empty list gives end -1, and the loop does nothing.
        if (end >= mSingerAdapter.getCount()){
            end = mSingerAdapter.getCount() - 1;
        } else if(end == -1) {
            // Before layout the last position is -1, so eight rows from start are assumed. For
            // example, with 5 rows, end 7 is clamped to 4.
            end = start + 7;

            if(end > mSingerAdapter.getCount() - 1){
                end = mSingerAdapter.getCount() - 1;
            }
        }

        for(int i = start; i < end + 1; i++) {
            String displayartist = mSingerList.get(i).getArtist();
            String artPath = CacheDirUtils.getSingerPicPath(displayartist);
            //图片文件存在但内存中没有，读入内存
            if(FileUtil.isExist(artPath) && (mMemoryCache != null) && mMemoryCache.get(artPath) == null) {
                Bitmap bitmap = ImageUtil.getScaledSingerPic(artPath);
                if (bitmap != null) {
                    Bitmap bitmap2 = ImageUtil.toRoundBitmap(bitmap);
                    bitmap.recycle();
                    mMemoryCache.put(artPath, bitmap2);
                }                
            }
        }

        mSingerAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the default picture for the theme, makes it round and recycles the decoded source. If
     * decoding fails, the default stays null.
     */
    private void initDefaultBitmap() {
        Bitmap bitmap = null;
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.singer_default_skin_white);
        } else {
            bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.singer_default);
        }

        if(bitmap != null) {
            mDefaultBitmap = ImageUtil.toRoundBitmap(bitmap);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            mDefaultBitmap = null;
        }
    }
    
    public boolean getIsDownloadedFlag() {
        return mIsDownloaded;
    }

    /**
     * Stores the query without fetching; a later startDownloadList or retry uses it.
     */
    public void setKeyString(String key) {
        mSearchStr = key;
    }

    /**
     * The flags are set on the calling thread before the worker starts, so a scroll during the
     * request cannot start another one. The worker reads mSearchStr and mCurPage when it runs.
     */
    public void startDownloadList(final String searchStr) {
        mSearchStr = searchStr;
        mIsDownloaded = true;
        mIsLoading = true;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<TrackInfoItem> res = null;

                try {
                    OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
                    res = server.getSingersList(mSearchStr, ONE_PAGE_SIZE, mCurPage.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = mHandler.obtainMessage();
                // Non-empty, empty and null results map to three messages; an exception leaves res
                // null, so it counts as a network error.
                if(res != null && res.size() > 0) {
                    msg.obj = res;
                    msg.what = MSG_LOAD_COMPLETED;
                } else if(res != null && res.size() == 0) {
                    msg.what = MSG_NO_DATA;
                } else {
                    msg.what = MSG_NET_ERROR;
                }

                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared for every message, so any reply lets scrolling request again.
            mIsLoading = false;

            switch (msg.what) {

                case MSG_LOAD_COMPLETED:
					
                    // If the fragment is detached, the page is dropped without being appended or
                    // counted.
                    if (getActivity() == null) {
                        return;
                    }
                    List<TrackInfoItem> res = (List<TrackInfoItem>)msg.obj;
                    // A short page, for example 7 results when 10 were asked for, ends paging and
                    // updates the footer.
                    if(res.size() < ONE_PAGE_SIZE){
                        changeFootViewState();
                        mDownloadOver = true;
                    }

                    hideStateInfo();

                    mSingerList.addAll(res);
                    if(mSingerAdapter != null) {
                        mSingerAdapter.notifyDataSetChanged();
                    }
                    // The page advances only after its rows are appended, so the next request asks
                    // for the following page.
                    mCurPage.set(mCurPage.get() + 1);

                    displayImage();

                    // Picture downloads are queued only when the network rules allow them; cached
                    // files still show through displayImage above.
                    if (shouldDownloadPic()) {
                        loadPicTask();
                    }
                    break;
                // Posted by the retry buttons when the network is still off.
                case MSG_NO_NETWORK:
                    showNoResultInfo(NO_NETWORK);
                    break;
                case MSG_NO_DATA:
                    // An empty first page shows the no-data text; an empty later page just ends
                    // paging in the footer.
                    mDownloadOver = true;
                    if(mSingerList.size() == 0) {
                        showNoResultInfo(NO_RESULT);
                    } else {
                        changeFootViewState();
                    }
                    
                    break;
                case MSG_NET_ERROR:
                    // A network error on a later page ends paging, and the list keeps what it
                    // already has. On the first page the no-network message offers a retry.
                    if(mSingerList.size() == 0) {
                        showNoResultInfo(NO_NETWORK);
                    } else {
                        mDownloadOver = true;
                    }
                    break;
                default:
                    break;

            }

        }
    };
}
