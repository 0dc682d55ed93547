/*
 * Loads online songs on a pool thread and hands each result to the main thread through a Handler,
 * which appends it to the shared track list and updates the header and footer state. Loading
 * starts with startAsynTask, and the scroll listener calls doWhenScrolltoDown again near the
 * bottom until an empty or failed load sets isLoadEnd. A download listener, registered in onCreate
 * and removed in onDestroy, refreshes the downloading ids and marks finished songs in the list.
 * Bulk mode keeps chosen list positions in mListAllOp, filled by checkbox clicks or add methods,
 * and downloadAllSong maps them back to tracks.
 */
package com.android.music.fragement;

import amigo.app.AmigoAlertDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.android.music.AppConfig;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.SingerActivity;
import com.android.music.download.DownloadListener;
import com.android.music.download.DownloadStatusChangeRefreshListener;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AsynTaskListFragmentForOnlineSongList extends BaseListFragmentForOnlineSongList {
    private static final String TAG = "AsynTaskListFragment";
    /**
     * Message codes sent by the worker task; mMsg_what keeps the last one handled so
     * getDataInfoString can pick the state text.
     */
    private static final int LOAD_DATA_COMPLETED = 0;
    private static final int NO_DATA_LOADED = 1;
    private static final int DATA_SIZE_ZERO = 2;
    private static final int DOWNLOAD_STATUS_CHANGE = 3;
    public DownloadListener downloadListener;
    private String mDateSource;
    /**
     * Passed with mDateSource to MusicUtils.playOnlineListAll when an item is clicked.
     */
    private String mListType = "10";
    /**
     * Set after an empty or failed load, so scrolling to the bottom stops calling
     * doWhenScrolltoDown until a load returns items again.
     */
    private boolean isLoadEnd = false;
    /**
     * These texts stay empty until onCreate reads them from resources.
     */
    private String mSNoMoreContent = "";
    private String mSRefurbish = "";
    private String mSLoading = "";
    /**
     * Starts as LOAD_DATA_COMPLETED, so getDataInfoString gives the network error text until a
     * DATA_SIZE_ZERO message arrives.
     */
    private int mMsg_what = LOAD_DATA_COMPLETED;
    private String mNoDataString = null;
    private String mNetErrorString = null;

    private AmigoAlertDialog mAlertDialog;

    /**
     * The list is created here as well as in onCreate, so the listener and handler find a non-null
     * mTrackList; the listener gets events only after onCreate registers it.
     */
    public AsynTaskListFragmentForOnlineSongList() {
        initList();
        downloadListener = new DownloadStatusChangeRefreshListener() {

            @Override
            public void refreshForsStartDownload() {
                sHasSongDownloading = true;
                // Each event reloads the ids being downloaded from the manager, so the adapter can
                // redraw each row's download state.
                mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
                notifyDataSetChanged();
            }

            @Override
            public void refreshForPauseDownload() {
                mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
                notifyDataSetChanged();
            }

            @Override
            public void refreshForDownloadComplete(TrackInfoItem trackInfoItem) {
                mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
                if (mTrackList != null) {
                    for (TrackInfoItem song : mTrackList) {
                        // Song ids are compared with ==, and every matching entry, duplicates
                        // included, takes the finished bitrate and file link.
                        if (song.getSongId() == trackInfoItem.getSongId()) {
                            song.setHasBeeanDownloaded(true);
                            song.setBitrate(trackInfoItem.getBitrate());
                            song.setFileLink(trackInfoItem.getFileLink());
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void refreshForAllSongDownloadComplete() {
                // Clears the shared flag once the manager reports that every download is done.
                sHasSongDownloading = false;
                notifyDataSetChanged();
            }

        };
    }

    /**
     * Runs on the pool thread: null with the network off gives NO_DATA_LOADED, null or empty
     * otherwise gives DATA_SIZE_ZERO, and a non-empty list is appended.
     */
    abstract protected List<TrackInfoItem> doSomethingWhenThreadRun();

    /**
     * Called on the scroll idle event near the end of the list, only while isLoadEnd is false.
     */
    abstract protected void doWhenScrolltoDown();

    /**
     * Hook run after a batch is appended and the state views are set, before the adapter refresh.
     */
    protected void doWhenLoadCompleted() {

    }

    // 批量下载相关
    private List<Integer> mListAllOp;

    /**
     * new Handler() binds to the Looper of the thread that builds the fragment, so messages from
     * the worker are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            mMsg_what = msg.what;
            switch (msg.what) {
                case LOAD_DATA_COMPLETED:
                    List<TrackInfoItem> videoInfoItems = (List<TrackInfoItem>) msg.obj;
                    Log.i("qinl", "LOAD_DATA_COMPLETED size == " + videoInfoItems.size());
                    // The batch is non-empty here, so this resets isLoadEnd to false.
                    setLoadState(videoInfoItems);
                    initList();
                    // Appends rather than replaces: 20 loaded songs plus a batch of 20 gives 40
                    // rows.
                    mTrackList.addAll(videoInfoItems);
                    setFootAndHeadViewState(videoInfoItems);
                    doWhenLoadCompleted();

                    notifyDataSetChanged();
                    break;
                case NO_DATA_LOADED:
                    Log.i("qinl", "NO_DATA_LOADED");
                    // Only a null result with the network off leads here.
                    isLoadEnd = true;
                    setFootAndHeadViewState(null);
                    notifyDataSetChanged();
                    break;
                case DATA_SIZE_ZERO:
                    isLoadEnd = true;
                    // Passing null makes the footer show the no-more-content text.
                    setFootAndHeadViewState(null);
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returning true makes each checkbox click undo its own toggle, so the selection never
     * changes; subclasses return false to enable selection.
     */
    public boolean isDisableClickCheckBox() {
        return true;
    }

    /**
     * Receives the live selection list after each checkbox change.
     */
    public void doOnCheckBoxClick(List<Integer> list) {
    }

    protected String getDataSizeZeroString() {
        return mNoDataString;
    }

    @Override
    protected String getDataInfoString() {
        // Only DATA_SIZE_ZERO gives the no-data text; any other last code, NO_DATA_LOADED
        // included, gives the network error text.
        if (mMsg_what == DATA_SIZE_ZERO) {
            return getDataSizeZeroString();
        } else {
            return mNetErrorString;
        }
    }

    public void setDateSource(String dateSource) {
        mDateSource = dateSource;
    }

    public void setListType(String listType) {
        this.mListType = listType;
    }

    public void startAsynTask() {
        // With this setting no load runs: a warning is shown and the footer removed, though the
        // adapter is still refreshed below.
        if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
            showWLANSwitchWarnInfo();
            dismissFootView();
        } else {
            // A missing or hidden list, as after doOnListViewInitEnd, gets the full progress view;
            // a visible list gets the loading text in the footer.
            if (getListView() == null || (getListView() != null && getListView().getVisibility() != View.VISIBLE)) {
                showProgress();
            } else {
                setFootViewState(true, mSLoading);
            }

            ThreadPoolManager.getInstance().executeNeedLooperTask(
                    new Task(null) {

                        @Override
                        public Object executeTask() {
                            // Drops a completion still queued from an earlier task, so that stale
                            // batch is not appended as well.
                            mHandler.removeMessages(LOAD_DATA_COMPLETED);

                            List<TrackInfoItem> xItem = doSomethingWhenThreadRun();
                            if (xItem != null && xItem.size() > 0) {
                                LogUtil.i(TAG, "songs number：" + xItem.size());

                                Message msg = mHandler.obtainMessage();
                                msg.obj = xItem;
                                msg.what = LOAD_DATA_COMPLETED;
                                mHandler.sendMessage(msg);
                            } else {
                                // Only null with the network off counts as no data loaded; an
                                // empty list, or null with the network on, counts as zero results.
                                if (xItem == null && !AppConfig.getInstance().isNetworkEnabled()) {
                                    mHandler.removeMessages(NO_DATA_LOADED);
                                    mHandler.sendEmptyMessage(NO_DATA_LOADED);
                                } else {
                                    mHandler.removeMessages(DATA_SIZE_ZERO);
                                    mHandler.sendEmptyMessage(DATA_SIZE_ZERO);
                                }
                            }
                            return null;
                        }

                    });
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the list only when null and never clears it, so loaded batches accumulate.
     */
    private void initList() {
        if (mTrackList == null) {
            mTrackList = new ArrayList<TrackInfoItem>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList();
        mSNoMoreContent = getResources().getString(R.string.remind_nomorecontent);
        mSRefurbish = getResources().getString(R.string.remind_upglide_refurbish);
        mSLoading = getResources().getString(R.string.online_downloading);

        mNoDataString = getResources().getString(R.string.nodata_refurbish);
        mNetErrorString = getResources().getString(R.string.neterror_refurbish);

        // Paired with the unregister call in onDestroy so the manager stops calling into this
        // fragment.
        MusicDownloadManager.getInstance().registerDownloadListener(downloadListener);
    }

    @Override
    public void onDestroy() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        super.onDestroy();
        MusicDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
    }

    @Override
    protected AdapterView.OnItemClickListener getGroupClickListener() {
        return onItemClickListener;
    }

    @Override
    protected boolean isOnlineList() {
        return true;
    }

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks on an out-of-range row, a song with id 0, or a song with no bitrates are
            // ignored.
            if (mTrackList == null || mTrackList.size() <= position
                    || mTrackList.get(position).getSongId() == 0
                    || mTrackList.get(position).getBitRates() == null
                    || mTrackList.get(position).getBitRates().size() <= 0)
                return;
            if (mTrackList != null && mTrackList.size() > 0 && mTrackList.size() >= position) {
                // 调用接口进行播放歌曲
                MusicUtils.playOnlineListAll(getActivity(), mTrackList, position, mDateSource,
                        mListType);
            }
            // 更新NowPlaying
            MusicUtils.updateNowPlaying(getActivity());
            // Posts ITEM_ONCLICK to mFHandler after a 1500 ms delay.
            mFHandler.sendEmptyMessageDelayed(ITEM_ONCLICK, 1500);

        }

    };

    @Override
    protected boolean isHeadViewShow() {
        return true;
    }

    protected void setFootAndHeadViewState(List<TrackInfoItem> videoInfoItems) {
        // The top state depends on the whole list, while the footer below depends only on the
        // latest batch: an empty batch gives the no-more-content text, otherwise the pull-up text.
        if (mTrackList.size() > 0) {
            hideStateInfo();
        } else {
            /* 搜索页面或歌手页面：有网络时显示状态信息，否则显示无结果 */
            if (getActivity() instanceof SearchResultActivity
                    || getActivity() instanceof SingerActivity) {
                if (AppConfig.getInstance().isEnableNetwork()) {
                    if (getActivity() instanceof SearchResultActivity) {
                        showSearchStateInfo();
                    } else {
                        showStateInfo();
                    }
                } else {
                    showNoResultInfo();
                }
            } else {
                showNoResultInfo();
            }
        }

        if (videoInfoItems == null || videoInfoItems.size() == 0) {
            setFootViewState(false, mSNoMoreContent);
        } else {
            setFootViewState(false, mSRefurbish);
        }
    }

    /**
     * isLoadEnd becomes true exactly when the batch is null or empty.
     */
    private void setLoadState(List<TrackInfoItem> videoInfoItems) {
        if (videoInfoItems == null || videoInfoItems.size() == 0) {
            isLoadEnd = true;
        } else {
            isLoadEnd = false;
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i("qinl", view.getLastVisiblePosition() + ", " + mTrackList.size());

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断滚动到底部
                if (view.getLastVisiblePosition() - 1 >= (mTrackList.size() - 10)
                        && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoadEnd) {
                        doWhenScrolltoDown();
                    }

                    Log.i("qinl", "doWhenScrolltoDown");
                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

        }
    };

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public void doOnListViewInitEnd() {
        // Hiding the list makes the first startAsynTask show the full progress view instead of the
        // footer.
        getListView().setVisibility(View.GONE);
    }

    public boolean isBulking() {
        return mbIsBulk;
    }

    /**
     * Entering and leaving bulk mode both start from an empty selection.
     */
    public void enterBulkOperate() {
        setIsBulkOperate(true);
        initBulkList();
    }

    public void leaveBulkOperate() {
        setIsBulkOperate(false);
        initBulkList();
    }

    public List<Integer> getListAllOp() {
        return mListAllOp;
    }

    /**
     * Wrapped as a synchronized list, created once, then cleared on every call.
     */
    private void initBulkList() {
        if (mListAllOp == null) {
            mListAllOp = Collections.synchronizedList(new ArrayList<Integer>());
        }
        mListAllOp.clear();
    }

    /**
     * pos is a boxed Integer, so remove(Object) deletes that value rather than the element at that
     * index; add does not check duplicates, and exceptions are only printed.
     */
    private void modifyBulkList(boolean bCheck, Integer pos) {
        try {
            if (mListAllOp != null && mTrackList != null) {
                if (bCheck) {
                    mListAllOp.add(pos);
                } else {
                    mListAllOp.remove(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // When disabled, the click flips the box back; otherwise the box's new state and its
            // Integer tag, the row position, update the selection.
            if (isDisableClickCheckBox()) {
                final CheckBox cb = (CheckBox) view;
                cb.setChecked(!cb.isChecked());
            } else {
                boolean ischecked = false;
                if (view instanceof CheckBox) {
                    CheckBox cb = (CheckBox) view;
                    ischecked = cb.isChecked();
                }
                try {
                    // A tag that is not an Integer, or a selection list not yet created, throws
                    // here and is only logged.
                    modifyBulkList(ischecked, (Integer) view.getTag());
                    Log.i("qinl", mListAllOp.toString());
                    doOnCheckBoxClick(mListAllOp);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("qinl", e.toString());
                }
            }
        }
    };

    @Override
    public View.OnClickListener getCheckBoxClickListener() {
        return checkBoxOnClickListener;
    }

    @Override
    protected TrackInfoItem getSongWithPosition(int position) {
        return mTrackList.get(position);
    }

    @Override
    protected boolean isCheckedByPos(int position) {
        boolean isCheckedBycursor = false;
        if (mListAllOp != null) {
            // The int position is boxed, so indexOf matches by value.
            isCheckedBycursor = (mListAllOp.indexOf(position) != -1);
        }
        return isCheckedBycursor;
    }

    public void addSingleSongToBulk(int position) {
        try {
            // Positions outside the list are ignored, as is any call before the selection list
            // exists.
            if (position >= 0 && position < mTrackList.size()) {
                modifyBulkList(true, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAllSongToBulk() {
        // Clears, then selects every row: three songs give [0, 1, 2].
        initBulkList();
        if (mTrackList != null) {
            int num = mTrackList.size();
            Log.i("qinl", "num = " + num);
            for (int i = 0; i < num; i++) {
                modifyBulkList(true, i);
            }
            notifyDataSetChanged();
        }
    }

    public void removeAllSongFromBulk() {
        // Clears the selection and redraws the checkboxes.
        initBulkList();
        notifyDataSetChanged();
    }

    public void downloadAllSong() {
        if (mTrackList == null || mListAllOp == null) {
            return;
        }
        try {
            List<TrackInfoItem> songlist = new ArrayList<TrackInfoItem>();
            // Positions map to tracks in selection order; a position past the current list end
            // throws, and the catch then skips the whole batch, since startDownloads runs after
            // the loop.
            for (int i = 0; i < mListAllOp.size(); i++) {
                TrackInfoItem item = mTrackList.get(mListAllOp.get(i));
                if (item != null) {
                    songlist.add(item);
                }
            }
            MusicDownloadManager.getInstance().startDownloads(getActivity(), songlist);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
