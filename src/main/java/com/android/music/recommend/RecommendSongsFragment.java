/*
 * A list screen of recommended songs that fetches pages from the server on worker threads and
 * applies each result on the UI thread through mHandler. The header holds two radio groups, a
 * ranking (newest, praise, listen) and a time period, and any change in either triggers a reload
 * of the first page. Loading more is keyed on the last item shown, and a generation counter drops
 * pages meant for a list that has since been replaced. A sequence counter keeps only the newest
 * first-page reply. Cover pictures are looked up in a thread-pool task that fills a map shared
 * with the adapter, after which the adapter is told to redraw.
 */
package com.android.music.recommend;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.RefreshLoadListView;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields read by the worker threads are the sort type, the period, mUserID and mFrom. The bean
 * list, the counters and every view are changed only on the UI thread, apart from
 * recommendSortLoadMoreIndex, which GetMoreThread writes.
 */
public class RecommendSongsFragment extends Fragment {
    private static final String TAG = "RecommendSongsFragment";
    private RecommendBoardAdapter mAdapter;
    private RefreshLoadListView mListView;
    private ArrayList<TrackInfoItem> mPlayList = new ArrayList<TrackInfoItem>();
    /**
     * One list instance is kept for the fragment's life and refilled in place with clear and
     * addAll. It is created in onCreateView before the header tabs can start a load.
     */
    private ArrayList<RecommendItemBean> mRecommendItemBeanList;
    private static final int MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED = 0;
    private static final int MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED = 1;
    private static final int MSG_PIC_DOWNLOAD_COMPLETED = 2;
    private String mFrom;
    private String mUserID;
    /**
     * Song id to small picture path. The same map is handed to the adapter, written by the picture
     * task and read during drawing, hence the concurrent map.
     */
    private Map<String, String> mPicPathMap = new ConcurrentHashMap<String, String>();
    /**
     * The last item's index, sent with a load-more request. -1 is what a first-page request sends.
     */
    private int recommendSortLoadMoreIndex = -1;
    /**
     * Bumped each time a first-page reply replaces the list. GetMoreThread captures it, and the
     * load-more handler compares it to drop pages for the old list.
     */
    private int mListGeneration = 0;
    private int recommendSortPeroid = 0;
    private int recommendSortType = 0;
    private RadioGroup mRecommendRankTabGroup;
    private RadioGroup mRecommendRankTimeTabGroup;
    private View mLoadingView;
    private LinearLayout mLoadingProgress;
    private ImageView mLoadingIcon;
    private TextView mLoadingMessage;
    private TextView mUpdateTimeTextView;
    private TextView loadingDesc;
    private View distanceView;
    /**
     * Ranking codes sent to the server as recommendSortType.
     */
    private final static int RECOMMEND_SORT_TYPE_TIME = 0;
    private final static int RECOMMEND_SORT_TYPE_PRAISE = 1;
    private final static int RECOMMEND_SORT_TYPE_LISTEN = 2;
    /**
     * Period codes sent as recommendSortPeroid. The initial value 0 matches none of them until a
     * period tab is checked.
     */
    private final static int RECOMMEND_SORT_TIME_TYPE_DAT = 1;
    private final static int RECOMMEND_SORT_TIME_TYPE_WEEK = 2;
    private final static int RECOMMEND_SORT_TIME_TYPE_MONTH = 3;
    private final static int RECOMMEND_SORT_TIME_TYPE_ALL = 4;
    private final static int DATA_TYPE_NEW = 1;

    /**
     * Used when the system recreates the fragment, which leaves mFrom and mUserID null, so the
     * general recommend path is used.
     */
    public RecommendSongsFragment() {
    }

    /**
     * The values live only in fields, not in the arguments Bundle, so they do not survive
     * recreation through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public RecommendSongsFragment(String from, String userId) {
        mFrom = from;
        mUserID = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because it sets mListView and the loading views. initAdapter
        // must precede initListView, which attaches mAdapter.
        View view = initView(inflater, container);
        mRecommendItemBeanList = new ArrayList<RecommendItemBean>();
        initAdapter();
        initListView();
        // The fetch is posted with a 200 ms delay, so initLoadingView below shows the spinner
        // before any reply can reach the handler.
        startGetNewestAsync();
        initLoadingView();
        return view;
    }

    private void initListView() {
        setListViewHeaderView();
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setRLListViewListener(mIRefreshLoadListViewListener);
        mListView.setAdapter(mAdapter);
        // Load more is driven through this callback, not through onLoadMore of the refresh
        // listener.
        mListView.setILoadDataCallBack(new RefreshLoadListView.ILoadDataCallBack() {

            @Override
            public void loadData() {
                startGetMoreAsync();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setListViewHeaderView() {
        View headView;
        // Inflated without a parent because it becomes a list header, not a child of a layout.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_songs_listview_header_layout, null);

        mRecommendRankTabGroup = (RadioGroup)headView.findViewById(R.id.rg_recomemnd_rank_tab);
        mRecommendRankTimeTabGroup = (RadioGroup)headView.findViewById(R.id.rg_recomemnd_rank_time_tab);
        mUpdateTimeTextView = (TextView)headView.findViewById(R.id.top_talent_data_update_time);
        distanceView = headView.findViewById(R.id.distancview);
        // Translucent black on the white theme and translucent white otherwise, keeping the
        // divider faint on either background.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            distanceView.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            distanceView.setBackgroundColor(Color.parseColor("#20ffffff"));
        }
        mUpdateTimeTextView.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        mUpdateTimeTextView.setTextSize(13);
        // Listeners are set before check(), so a check that changes the selection fires them and
        // starts a first-page load. Checking "newest" also switches the period to "all", so
        // several loads may start here; only the last reply is applied.
        mRecommendRankTimeTabGroup.setOnCheckedChangeListener(mTimeSortOnCheckedChangeListener);
        mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_day);
        mRecommendRankTabGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRecommendRankTabGroup.check(R.id.rb_recommend_newest);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_all, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_month, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_week, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_day, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_newest, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_listen, true);
        RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_praise, true);
        mListView.addHeaderView(headView);
    }

    private void initAdapter() {
        // The adapter gets the application context and the shared picture map, so the same map
        // object must never be replaced.
        mAdapter = new RecommendBoardAdapter(GnMusicApp.getInstance());
        mAdapter.setFrom(mFrom);
        mAdapter.setFromUserId(mUserID);
        mAdapter.setPicPath(mPicPathMap);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.recommend_songs_layout, container, false);
        mLoadingView = rootView.findViewById(R.id.info_stub);
        // On non-white backgrounds the spacer in the root layout is given a fixed 110 dp height,
        // converted to pixels for the density.
        if (!SkinMgr.getInstance().getIsWhiteBackgound()) {
            View distancView = rootView.findViewById(R.id.distancview);
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.height = DisplayUtils.dip2px(GnMusicApp.getInstance(), 110.0F);
            distancView.setLayoutParams(layoutParams);
        }
        mLoadingProgress = (LinearLayout)rootView.findViewById(R.id.progresslayout);
        loadingDesc = (TextView)rootView.findViewById(R.id.loading_message);
        mLoadingIcon = (ImageView)rootView.findViewById(R.id.info_icon);
        mLoadingMessage = (TextView)rootView.findViewById(R.id.info_message);
        mListView = (RefreshLoadListView)rootView.findViewById(R.id.recommend_board_list);
        return rootView;
    }

    /**
     * Maps the checked period button to its server code and reloads the first page. An unknown id,
     * such as -1 when the group is cleared, keeps the old period but still reloads.
     */
    private RadioGroup.OnCheckedChangeListener mTimeSortOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.rb_recommend_sort_day:
                recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_DAT;
                break;
            case R.id.rb_recommend_sort_week:
                recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_WEEK;
                break;
            case R.id.rb_recommend_sort_month:
                recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_MONTH;
                break;
            case R.id.rb_recommend_sort_all:
                recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_ALL;
                break;
            default:
                break;
            }
            startGetNewestAsync();
        }
    };

    /**
     * Each ranking sets its server code and the header visibility, then reloads. For praise or
     * listen the period is reset to day, and that check can fire the period listener and start a
     * second load. With two loads, say sequence 4 then 5, only the reply carrying 5 is applied.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.rb_recommend_listen:
                recommendSortType = RECOMMEND_SORT_TYPE_LISTEN;
                mRecommendRankTimeTabGroup.setVisibility(View.VISIBLE);
                mUpdateTimeTextView.setVisibility(View.VISIBLE);
                distanceView.setVisibility(View.VISIBLE);
                mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_day);
                break;
            case R.id.rb_recommend_praise:
                recommendSortType = RECOMMEND_SORT_TYPE_PRAISE;
                mRecommendRankTimeTabGroup.setVisibility(View.VISIBLE);
                mUpdateTimeTextView.setVisibility(View.VISIBLE);
                distanceView.setVisibility(View.VISIBLE);
                mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_day);
                break;
            case R.id.rb_recommend_newest:
                recommendSortType = RECOMMEND_SORT_TYPE_TIME;
                mRecommendRankTimeTabGroup.setVisibility(View.GONE);
                mUpdateTimeTextView.setVisibility(View.GONE);
                // The newest ranking always asks for the "all" period, and the period tabs are
                // hidden since they do not apply.
                mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_all);
                break;
            default:
                break;
            }
            startGetNewestAsync();
        }
    };

    /**
     * Must be called on a Looper thread, since new Handler() binds to the caller's looper. The
     * thread is built inside the runnable on the UI thread, so its request sequence is taken
     * there. Each call within the 200 ms window starts its own thread.
     */
    private void startGetNewestAsync() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetNewestThread mGetNewestThread;
                mGetNewestThread = new GetNewestThread();
                mGetNewestThread.start();
            }
        }, 200L);
    }

    private void startGetMoreAsync() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetMoreThread mGetMoreThread;
                mGetMoreThread = new GetMoreThread();
                mGetMoreThread.start();
            }
        }, 200L);
    }

    /**
     * Fetches the 20 items after the current last item. If the list is empty no request is made, a
     * null result is sent, and the handler just stops the indicators.
     */
    private class GetMoreThread extends Thread {
        // Taken on the UI thread when the thread is created, so the worker never reads the list.
        private final RecommendItemBean mLastItem = mRecommendItemBeanList.isEmpty() ? null
                : mRecommendItemBeanList.get(mRecommendItemBeanList.size() - 1);
        private final int mGeneration = mListGeneration;

        @Override
        public void run() {
            RecommendBean recommendBean = null;
            try {
                if (mLastItem != null) {
                    // The next page is keyed on both the last item's id and its index, together
                    // with the current ranking and period.
                    recommendSortLoadMoreIndex = mLastItem.getIndex();
                    recommendBean = RecommendUtil.getRecommendIofo(GnMusicApp.getInstance(),
                            mLastItem.getId(),
                            20, getRecommendPageType(),
                            mUserID,
                            MusicPreference.getUserSecret(GnMusicApp.getInstance()),
                            recommendSortType,
                            recommendSortLoadMoreIndex,
                            recommendSortPeroid);
                }
            } catch (Throwable e) {
                LogUtil.i(TAG, "GetMoreRecommenfThread/run()" + e.toString());
            }
            // Sent even after a failure or exception, with a null bean, so the load-more indicator
            // is always stopped.
            sendHandlerMessage(recommendBean, MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED, mGeneration);
        }
    }

    /**
     * Picks the server path by where the screen was opened from. A null mFrom gives the general
     * list, and any value other than the two named ones gives null.
     */
    private String getRecommendPageType() {
        String location = null;
        if (mFrom == null) {
            location = "/music/acc/getRecomment?";
        } else if (mFrom.equals("MyRcommend")) {
            location = "/music/acc/getUserRecomment?";
        } else if (mFrom.equals("MyPraised")) {
            location = "/music/acc/praisedRecGet.do?";
        }
        return location;
    }

    /**
     * Counts first-page requests. Each GetNewestThread takes the next value when created.
     */
    private int mNewestRequestSeq = 0;

    private class GetNewestThread extends Thread {
        // Created on the UI thread, so the counter is only touched there.
        private final int mRequestSeq = ++mNewestRequestSeq;

        @Override
        public void run() {
            RecommendBean recommendBean = null;
            try {
                // Id -1 and index -1 ask for the first page.
                recommendBean = RecommendUtil.getRecommendIofo(GnMusicApp.getInstance(), -1,
                        20, getRecommendPageType(), mUserID,
                        MusicPreference.getUserSecret(GnMusicApp.getInstance()), recommendSortType, -1,
                        recommendSortPeroid);
            } catch (Throwable e) {
                LogUtil.i(TAG, "GetRecommendBoardThread/run()/" + e.toString());
            }
            final RecommendBean result = recommendBean;
            // The comparison runs on the UI thread, where the counter changes, so a reply whose
            // request was overtaken by a newer one is dropped without a message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRequestSeq == mNewestRequestSeq) {
                        sendHandlerMessage(result, MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED, mListGeneration);
                    }
                }
            });
        }
    }

    /**
     * A null bean leaves obj null, which both completion handlers treat as failure. arg1 carries
     * the list generation.
     */
    private void sendHandlerMessage(final RecommendBean recommendBean, int what, int generation) {
        Message message = mHandler.obtainMessage();
        message.arg1 = generation;
        if (recommendBean != null) {
            message.obj = recommendBean;
        }
        message.what = what;
        // Removing queued messages of the same kind means only the most recent pending reply of
        // each kind is handled.
        mHandler.removeMessages(what);
        mHandler.sendMessage(message);
    }

    /**
     * Created with the fragment on the UI thread, so all completion work runs there. Any exception
     * while updating views is logged and swallowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED:
                    handleMsgLoadNewestRecommendInfoComplete(msg);
                    break;
                case MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED:
                    handleMsgLoadMoreRecommendInfoComplete(msg);
                    break;
                case MSG_PIC_DOWNLOAD_COMPLETED:
                    notifyDataChanged();
                    break;
                default:
                    break;
                }
            } catch (Throwable e) {
                Log.d(TAG, "handleMessage()/" + e.toString());
            }
        };
    };

    /**
     * Shows the error state: the list is hidden and the retry icon and message replace the
     * spinner.
     */
    private void showNotGelivable() {
        showInfoView();
        mLoadingIcon.setVisibility(View.VISIBLE);
        mLoadingMessage.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showInfoView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Positions and colours the loading area. A failure here is only logged, and the spinner is
     * still shown afterwards.
     */
    private void initLoadingView() {
        try {
            mLoadingView.setLayoutParams(getRelativeLayoutParams(mLoadingView, R.dimen.info_margintop_board));
            mLoadingProgress.setLayoutParams(getRelativeLayoutParams(mLoadingProgress,
                    R.dimen.info_board_progress_margintop));
            loadingDesc.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            handleLoadingIcon();
            mLoadingMessage.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
            mLoadingMessage.setText(R.string.neterror_refurbish);
        } catch (Throwable e) {
            LogUtil.i(TAG, "initLoadingView()" + e.toString());
        }
        showProgress();
    }

    /**
     * Expects the view's current params to be RelativeLayout params and edits them in place,
     * setting the top margin from the dimension and the other margins to zero.
     */
    private RelativeLayout.LayoutParams getRelativeLayoutParams(View view, int dimenId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        int marginTop = (int)getResources().getDimension(dimenId);
        params.setMargins(0, marginTop, 0, 0);
        return params;
    }

    /**
     * Tapping the error icon retries the first page and goes back to the spinner.
     */
    private void handleLoadingIcon() {
        mLoadingIcon.setClickable(true);
        mLoadingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startGetNewestAsync();
                showProgress();
            }
        });

        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mLoadingIcon.setBackgroundResource(R.drawable.webview_bg);
        } else {
            mLoadingIcon.setBackgroundResource(R.drawable.empty_icon);
        }
    }

    private void showProgress() {
        showInfoView();
        mLoadingIcon.setVisibility(View.GONE);
        mLoadingMessage.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    private void hideInfoView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is notified right away so rows show with the pictures already known. A second
     * refresh follows when the picture task's completion message arrives.
     */
    private void savePicPath(ArrayList<RecommendItemBean> beans) {
        downloadSongPic(beans);
        notifyDataChanged();
    }

    /**
     * The MSG_PIC_DOWNLOAD_COMPLETED message is handed to the task, and its arrival triggers the
     * adapter refresh. An empty or null list starts no task.
     */
    private void downloadSongPic(final ArrayList<RecommendItemBean> beans) {
        if (MusicUtils.isListEmpty(beans)) {
            LogUtil.d(TAG, "downloadSongPic empty args");
        } else {
            Message response = mHandler.obtainMessage(MSG_PIC_DOWNLOAD_COMPLETED);
            ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task(response) {

                @Override
                public Object executeTask() {
                    List<String> idList = new ArrayList<String>();
                    for (RecommendItemBean eachBean : beans) {
                        String id = String.valueOf(eachBean.getTargetId());
                        // Only items of type "1" are looked up, and ids already in the map are
                        // skipped. For target ids 5 and 7 of type "1" with 7 already mapped, only
                        // "5" is requested. A repeated unmapped id is added once per occurrence.
                        if ("1".equals(eachBean.getType())
                                && !mPicPathMap.containsKey(id)) {
                            idList.add(String.valueOf(id));
                        }
                    }
                    if (!MusicUtils.isListEmpty(idList)) {
                        // All missing ids go in one server request instead of one per song.
                        String multiIds = StringUtil.combineMultiStringWithComma(idList);
                        List<TrackInfoItem> trackList = RealServerFactory.getOnlineMusicServer()
                                .getTrackListByMultiSongIds(multiIds);
                        if (!MusicUtils.isListEmpty(trackList)) {
                            for (TrackInfoItem eachItem : trackList) {
                                // Entries are keyed by the returned SDK song id, which the lookup
                                // above compares against each item's target id.
                                mPicPathMap.put(String.valueOf(eachItem.getSDKSongId()),
                                        eachItem.getSmallPicPath());
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators.
     */
    private void stopUpdateListView() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Applies a first-page reply. It shows the error view if the network is off or the reply is
     * missing, an empty list if no items came back, and otherwise replaces the list.
     */
    private void handleMsgLoadNewestRecommendInfoComplete(Message msg) {
        RecommendBean recommendBean = (RecommendBean)msg.obj;
        if (!AppConfig.getInstance().isEnableNetwork() || recommendBean == null) {
            mLoadingMessage.setText(R.string.neterror_refurbish);
            showNotGelivable();
        } else if (recommendBean.getRecommendItemBeanList().size() == 0) {
            // The emptied list keeps its tabs, so another ranking can be chosen.
            hideInfoView();
            // The generation is bumped in both list branches, so a load-more page still in flight
            // for the previous list is ignored.
            mListGeneration++;
            mRecommendItemBeanList.clear();
            mAdapter.setRecommendItemBeanList(mRecommendItemBeanList);
            mListView.setPullLoadEnable(true);
            mListView.setNoContent();
        } else {
            hideInfoView();
            // Pull-load is re-enabled because an earlier empty load-more page may have turned it
            // off.
            mListGeneration++;
            mListView.setPullLoadEnable(true);
            mRecommendItemBeanList.clear();
            mRecommendItemBeanList.addAll(recommendBean.getRecommendItemBeanList());
            if (mRecommendItemBeanList.size() != 0) {
                mAdapter.setRecommendItemBeanList(mRecommendItemBeanList);
                savePicPath(mRecommendItemBeanList);
            }
            setUpdateTime(recommendBean);
            stopUpdateListView();
            // Scrolls back to the top because the content is a new ranking or period.
            mListView.setSelection(0);
            mPlayList.clear();
        }
    }

    /**
     * An empty or null update time keeps the text shown before.
     */
    private void setUpdateTime(RecommendBean recommendBean) {
        String updateTime = recommendBean.getUpdateTime();
        if (!TextUtils.isEmpty(updateTime)){
            mUpdateTimeTextView.setText(updateTime);
        }
    }

    /**
     * Appends a page. A null bean only stops the indicators, a non-zero total adds the items and
     * fetches pictures for that page alone, and a zero total marks the end and stops further
     * loading.
     */
    private void handleMsgLoadMoreRecommendInfoComplete(Message msg) {
        RecommendBean recommendBean = (RecommendBean)msg.obj;
        // A page requested for a list that has since been replaced is dropped.
        if (msg.arg1 != mListGeneration) {
            return;
        }
        if (recommendBean == null) {
            stopUpdateListView();
        } else if (recommendBean.getTotal() != 0) {
            mRecommendItemBeanList.addAll(recommendBean.getRecommendItemBeanList());
            if (mRecommendItemBeanList.size() != 0) {
                mAdapter.setRecommendItemBeanList(mRecommendItemBeanList);
                savePicPath(recommendBean.getRecommendItemBeanList());
            }
            stopUpdateListView();
        } else {
            mListView.setNoContent();
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Pull-to-refresh reloads the first page. Loading more is handled by the callback set in
     * initListView.
     */
    private RefreshLoadListView.IRefreshLoadListViewListener mIRefreshLoadListViewListener = new RefreshLoadListView.IRefreshLoadListViewListener() {
        @Override
        public void onRefresh() {
            startGetNewestAsync();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Redraws rows so newly mapped picture paths are picked up.
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

}
