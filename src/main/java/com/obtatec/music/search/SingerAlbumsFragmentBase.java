/*
 * Shows a paged grid of pictures, three per row, and loads more pages as the user scrolls to the
 * bottom. Subclasses supply each page through getDownloadedListView, plus the picture URL,
 * captions and click handling for a flat item index. startDownloadListView passes each fetch
 * through NetworkGuard, which either runs it via ThreadPoolManager or reports a blocked network.
 * The fetched page then reaches mHandler on its looper, where it is appended to mList and the
 * adapter is refreshed. The footer, the LoadDataLayout status and a network overlay that links to
 * settings show whether loading is in progress, finished, empty or blocked.
 */
package com.obtatec.music.search;

import amigo.widget.AmigoTextView;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.SettingActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;
import com.obtatec.music.view.LoadDataLayout.OnReloadListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base for a paged picture grid; concrete fragments implement the abstract hooks that
 * fetch pages and describe each item by its index in the flat list.
 */
public abstract class SingerAlbumsFragmentBase extends Fragment {

    private static final String TAG = "SingerAlbumsFragmentBase";
    private LayoutInflater mLayoutInflater;

    /**
     * All items loaded so far, across every page, in one flat list; grid row r shows indices 3r,
     * 3r+1 and 3r+2. It is changed only in mHandler and in onActivityResult.
     */
    private List<TrackInfoItem> mList = new ArrayList<TrackInfoItem>();
    // 初始默认值为false
    private AtomicBoolean mIsDownloadFlag = new AtomicBoolean(false);

    /**
     * Set once a page comes back empty or shorter than NUM_ONE_PAGE. After that the scroll
     * listener stops requesting further pages.
     */
    private boolean isDownloadEnd = false;
    /**
     * Set when the user opens system settings from the overlay; onResume clears it and retries the
     * download once.
     */
    private boolean isHasSetNetwork = false;
    /**
     * True from the start of a request until the result arrives or the network callback refuses
     * it. The scroll listener checks it so two page loads never overlap.
     */
    private boolean mIsDownloading = false;

    /**
     * mIsScrolling and mIsNeedRefresh together hold back MSG_REFRESH redraws during a scroll and
     * replay them once the list goes idle.
     */
    private boolean mIsScrolling = false;
    private boolean mIsNeedRefresh = false;
    private LinearLayout mFootView;

    protected SearchResultAmigoListView mListView;
    protected GridImageAdapter mGridImageAdapter;
    private RelativeLayout mNetworkDeniedLayout;
    private LoadDataLayout mLoadDataLayout;
    /**
     * A page with fewer items than this is taken as the last one. For example, 12 items means more
     * may follow, while 7 items ends loading.
     */
    protected static final int NUM_ONE_PAGE = 12;

    protected static final int MSG_DOWNLOADED_END = 0;
    protected static final int MSG_REFRESH = 1;
    protected static final int MSG_NO_NETWORK = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initLoadDataLayout runs before initListView, and the footer is built inside
        // initListView. Nothing here starts a download; startDownloadListView has to be called
        // separately.
        View mMainView = inflater.inflate(R.layout.gridimage_fragment, container, false);
        mLayoutInflater = inflater;
        initLoadDataLayout(mMainView);
        initListView(mMainView);
        doOnListViewInitEnd();
        return mMainView;
    }

    public void onResume() {
        super.onResume();

        // Only a return from system settings, opened by the disabled-network overlay, triggers a
        // retry here.
        if (isHasSetNetwork) {
            isHasSetNetwork = false;
            startDownloadListView();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty hook, called once from onCreateView after the list view, footer and adapter are in
     * place.
     */
    public void doOnListViewInitEnd() {

    };

    public List<TrackInfoItem> getList() {
        return mList;
    }

    /**
     * Becomes true on the first startDownloadListView call. It goes back to false only when the
     * network is disabled while the list is still empty.
     */
    public Boolean getIsDownloadFlag() {
        return mIsDownloadFlag.get();
    }

    public SearchResultAmigoListView getListView() {
        return mListView;
    }

    /**
     * Starts loading the next page. The full-screen loading state appears only while the list is
     * empty, so later pages keep the grid visible and rely on the footer. The flags are set before
     * the network check, so scroll events cannot queue a second request while NetworkGuard
     * decides.
     */
    public void startDownloadListView() {

        if (mNetworkDeniedLayout != null && mLoadDataLayout != null) {
            mNetworkDeniedLayout.setVisibility(View.GONE);
            if (mList.size() == 0) {
                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
            }
        }

        mIsDownloadFlag.set(true);
        mIsDownloading = true;

        Runnable onlyWlanRunnable = new Runnable() {
            @Override
            public void run() {
                // The message is obtained up front with the MSG_DOWNLOADED_END code. The handler
                // expects the fetched page in msg.obj.
                Message message = mHandler.obtainMessage(MSG_DOWNLOADED_END);
                ThreadPoolManager.getInstance().executeNeedLooperTask(
                        new Task(message) {

                            @Override
                            public Object executeTask() {
                                // Runs inside the task handed to ThreadPoolManager. Its return
                                // value is the page list that MSG_DOWNLOADED_END processing reads.
                                return getDownloadedListView();
                            }
                        });
            }
        };

        NetworkGuard.getInstance().enqueueNetworkAction(
                new OnCloseOnlyWlanCallback(false, true, onlyWlanRunnable) {

                    @Override
                    public void onNetworkDisabled() {
                        // With items already shown, only the footer text changes and the grid
                        // stays. With an empty list, the overlay offers system settings instead.
                        // The try block catches failures such as getResources throwing once the
                        // fragment is detached.
                        mIsDownloading = false;
                        try {
                            if (mList.size() > 0) {
                                changeFootViewState(getResources().getString(
                                        R.string.rllistview_footer_net_disable));
                            } else {
                                AmigoTextView title = (AmigoTextView) mNetworkDeniedLayout
                                        .findViewById(R.id.network_denied_tv1);
                                title.setText(getResources().getString(
                                        R.string.network_disabled_title));
                                mNetworkDeniedLayout.setVisibility(View.VISIBLE);
                                mNetworkDeniedLayout
                                        .setOnClickListener(mNetworkDisabledListener);
                                mIsDownloadFlag.set(false);
                                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onMobileNetworkForbidden() {
                        // Unlike the disabled case, the overlay appears whatever the list size.
                        // Its click opens SettingActivity for a result, and the status becomes
                        // EMPTY rather than NO_NETWORK.
                        mIsDownloading = false;
                        try {
                            AmigoTextView title = (AmigoTextView) mNetworkDeniedLayout
                                    .findViewById(R.id.network_denied_tv1);
                            title.setText(getResources().getString(
                                    R.string.network_danied_title));
                            mNetworkDeniedLayout.setVisibility(View.VISIBLE);
                            mNetworkDeniedLayout.setOnClickListener(mNetworkDeniedListener);
                            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Handler built with no looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Every change to mList from a download happens here, on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOADED_END:
                    mIsDownloading = false;
                    // If the fragment has no activity, the page is dropped, but mIsDownloading is
                    // still cleared above so a later request can run.
                    if (getActivity() != null) {
                        List<TrackInfoItem> templist = (List<TrackInfoItem>) msg.obj;

                        // A null or empty page ends loading. With existing items, the footer reads
                        // "no more content"; with none, the whole view shows the empty state.
                        if (templist == null || templist.size() == 0) {
                            if (mList.size() > 0) {
                                if (mFootView != null) {
                                    // 显示footerview
                                    mFootView.setVisibility(View.VISIBLE);
                                }
                                isDownloadEnd = true;
                                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
                                // 到底
                                changeFootViewState(getResources().getString(
                                        R.string.rllistview_footer_no_more_content));

                            } else {
                                isDownloadEnd = true;
                                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
                            }
                            return;
                        }
                        if (null != mFootView) {
                            // 显示footerview
                            mFootView.setVisibility(View.VISIBLE);
                        }
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
                        // A short page is still appended, and it also marks the end. For example,
                        // 5 items adds two rows and sets the footer text, while 12 items adds four
                        // rows and leaves more pages allowed.
                        if (templist.size() < NUM_ONE_PAGE) {
                            changeFootViewState(getResources().getString(
                                    R.string.rllistview_footer_no_more_content));
                            isDownloadEnd = true;
                        }

                        mList.addAll(templist);
                        if (mGridImageAdapter != null) {
                            mGridImageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // While the list is scrolling, the redraw is postponed by setting mIsNeedRefresh;
                // the scroll listener resends this message on idle.
                case MSG_REFRESH:
                    if (mGridImageAdapter != null) {
                        if (!mIsScrolling) {
                            mGridImageAdapter.notifyDataSetChanged();
                            mIsNeedRefresh = false;
                        } else {
                            mIsNeedRefresh = true;
                        }
                    }
                    break;
                case MSG_NO_NETWORK:
                    mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
                    break;
            }
        }
    };

    private OnClickListener mNetworkDeniedListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            // Request code 10010 goes to SettingActivity; onActivityResult reloads only when the
            // result code it returns is 10010.
            startActivityForResult(intent, 10010);
        }
    };

    private OnClickListener mNetworkDisabledListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Flag set before leaving, so onResume knows to retry when the user comes back.
            isHasSetNetwork = true;
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    };

    /**
     * Triggers the next page load when scrolling stops at the bottom, and tracks the scrolling
     * state used to defer redraws.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (mList == null) {
                return;
            }
            int lastPosition;

            // lastPosition is the row count, ceil(size / 3), which is also the adapter position of
            // the footer that follows the rows. For example, 12 items gives rows 0 to 3 and footer
            // position 4; 13 items gives 5.
            if (mList.size() % 3 == 0) {
                lastPosition = mList.size() / 3;

            } else {
                lastPosition = mList.size() / 3 + 1;
            }

            switch (scrollState) {
                // 当屏幕停止滚动时
                case OnScrollListener.SCROLL_STATE_IDLE:

                    // Loads only when more pages may exist, no load is running, and the footer
                    // position is the last visible one.
                    if (!isDownloadEnd && !mIsDownloading
                            && view.getLastVisiblePosition() == lastPosition) {
                        doWhenScrolltoDown();
                        startDownloadListView();
                    }
                    // Scrolling is cleared before the deferred redraw is sent, so MSG_REFRESH
                    // takes the notify branch instead of deferring again.
                    mIsScrolling = false;
                    if (mIsNeedRefresh) {
                        mHandler.sendEmptyMessage(SingerAlbumsFragmentBase.MSG_REFRESH);
                    }
                    break;
                default:
                    // Touch scrolling and flinging both count as scrolling.
                    mIsScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int allItemCount) {
            // The footer is shown only when more items exist than fit on screen, and otherwise it
            // keeps its space but stays invisible.
            if (allItemCount > visibleItemCount) {
                if (mFootView != null) {
                    // 显示footerview
                    mFootView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mFootView != null) {
                    mFootView.setVisibility(View.INVISIBLE);
                }
            }
        }

    };

    abstract protected void doWhenNetEnable();

    /**
     * 专辑和专辑里面列表，滚动到底部时需要做的事情
     */
    abstract protected void doWhenScrolltoDown();

    /**
     * Returns the next page of items. A null or empty result means there are no more pages, and
     * fewer than NUM_ONE_PAGE items marks the last page. It is called from the ThreadPoolManager
     * task.
     */
    abstract protected List<TrackInfoItem> getDownloadedListView();

    abstract protected String getPicLocalPath(int pos);

    /**
     * Receives a flat index into mList, not a row position.
     */
    abstract protected String getPicOnlineUrl(int pos);

    /**
     * Used only when getTextLineNum returns 2.
     */
    abstract protected String getFirstLineText(int pos);

    /**
     * Null by default; read only by the two-line layout.
     */
    protected String getSecondLineText(int pos) {
        return null;
    }

    /**
     * One listener is asked for each visible cell; the clicked ImageView carries its Integer flat
     * index as its tag.
     */
    abstract protected OnClickListener getGridOnclickListener();

    /**
     * Called in onActivityResult before mList is cleared and the first page is requested again.
     */
    abstract protected void resetCurPage();

    /**
     * 2 selects the two-line caption layout; any other value selects the picture-only layout. The
     * layout is chosen once per recycled row view, so the value should not change while the grid
     * exists.
     */
    protected int getTextLineNum() {
        return 1;
    }

    /**
     * The footer starts GONE, showing the loading text and spinner, and is shown when a page
     * arrives. It is added before setAdapter, as addFooterView requires on older Android releases.
     */
    private void initFootView() {

        mFootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.rllistview_footer_layout, null);
        TextView textview = (TextView) mFootView.findViewById(R.id.rllistview_footer_tip);
        textview.setText(R.string.rllistview_footer_loading_for_you);
        textview.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        ProgressBar progressbar = (ProgressBar) mFootView
                .findViewById(R.id.rllistview_footer_progressbar);
        progressbar.setVisibility(View.VISIBLE);
        mFootView.setVisibility(View.GONE);
        mListView.addFooterView(mFootView);
    }

    /**
     * Replaces the footer text and hides the spinner. It needs mFootView, which exists only after
     * initListView.
     */
    private void changeFootViewState(String state) {
        TextView textview = (TextView) mFootView.findViewById(R.id.rllistview_footer_tip);
        textview.setText(state);
        ProgressBar progressbar = (ProgressBar) mFootView
                .findViewById(R.id.rllistview_footer_progressbar);
        progressbar.setVisibility(View.GONE);
    }

    private void initListView(View view) {

        // The list view and the overlay are looked up in the fragment's own inflated layout.
        mListView = (SearchResultAmigoListView) view.findViewById(R.id.tablayout);
        mListView.setOnScrollListener(mOnScrollListener);
        mGridImageAdapter = new GridImageAdapter(getActivity());
        mNetworkDeniedLayout = (RelativeLayout) view.findViewById(R.id.network_denied_layout);
        TextView networdDeniedTV = (TextView) mNetworkDeniedLayout
                .findViewById(R.id.network_denied_tv1);
        networdDeniedTV.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
        initFootView();
        mListView.setAdapter(mGridImageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the loaded pages and restarts from the first page.
        if (resultCode == 10010) {
            resetCurPage();
            mList.clear();
            if (mGridImageAdapter != null) {
                mGridImageAdapter.notifyDataSetChanged();
            }
            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
            startDownloadListView();
        }
    }

    private void initLoadDataLayout(View view) {
        mLoadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());

        // The reload action, such as a retry tap, simply calls startDownloadListView again.
        mLoadDataLayout.setEmptyText(this.getString(R.string.search_return_empty));
        mLoadDataLayout.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload(View v, int status) {
                startDownloadListView();
            }
        });
        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);

    }

    /**
     * Each adapter row packs three consecutive items of mList into three image cells.
     */
    class GridImageAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView IV1, IV2, IV3;
            TextView TV11, TV12, TV21, TV22, TV31, TV32;

        }

        /**
         * The context is ignored; rows are inflated with the fragment's mLayoutInflater saved in
         * onCreateView.
         */
        public GridImageAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Rows are ceil(size / 3). For example, 7 items gives 3 rows, and the last row holds
            // one picture.
            if (mList != null) {
                if (mList.size() % 3 == 0) {
                    return mList.size() / 3;
                } else {
                    return mList.size() / 3 + 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // No row object is returned; clicks are handled per ImageView instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new row caches its views in a ViewHolder tag, and a recycled row reuses it.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();

                if (getTextLineNum() == 2) {
                    view = mLayoutInflater.inflate(R.layout.gridimage_listview_2linetext_adapter,
                            null);
                    holder.TV11 = (TextView) view.findViewById(R.id.tv11);
                    holder.TV12 = (TextView) view.findViewById(R.id.tv12);
                    holder.TV21 = (TextView) view.findViewById(R.id.tv21);
                    holder.TV22 = (TextView) view.findViewById(R.id.tv22);
                    holder.TV31 = (TextView) view.findViewById(R.id.tv31);
                    holder.TV32 = (TextView) view.findViewById(R.id.tv32);
                    holder.TV11
                            .setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                    holder.TV12
                            .setTextColor(SkinMgr.getInstance()
                                    .getContentColorSecondaryOnBackgroud());
                    holder.TV21
                            .setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                    holder.TV22
                            .setTextColor(SkinMgr.getInstance()
                                    .getContentColorSecondaryOnBackgroud());
                    holder.TV31
                            .setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                    holder.TV32
                            .setTextColor(SkinMgr.getInstance()
                                    .getContentColorSecondaryOnBackgroud());
                } else {
                    view = mLayoutInflater.inflate(R.layout.gridimage_listview_notext_adapter,
                            null);
                }
                holder.IV1 = (ImageView) view.findViewById(R.id.iv1);
                holder.IV2 = (ImageView) view.findViewById(R.id.iv2);
                holder.IV3 = (ImageView) view.findViewById(R.id.iv3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            // Row r starts at flat index 3r. For example, row 2 covers 6, 7 and 8; with 7 items,
            // only index 6 shows, and the second and third cells are set GONE.
            int pos = position * 3;
            if (pos < mList.size()) {
                holder.IV1.setVisibility(View.VISIBLE);
                if (getTextLineNum() == 2) {
                    holder.TV11.setVisibility(View.VISIBLE);
                    holder.TV12.setVisibility(View.VISIBLE);
                    holder.TV11.setText(getFirstLineText(pos));
                    if (getSecondLineText(pos) != null) {
                        holder.TV12.setText(getSecondLineText(pos));
                    }

                }
                displayArtistPic(holder.IV1, pos);
                // The tag is reset on every bind because rows are recycled, and the click listener
                // reads the index from it.
                holder.IV1.setTag(pos);
                holder.IV1.setOnClickListener(getGridOnclickListener());
            } else {
                if (getTextLineNum() == 2) {
                    holder.TV11.setVisibility(View.GONE);
                    holder.TV12.setVisibility(View.GONE);
                }
                holder.IV1.setVisibility(View.GONE);
            }

            pos++;
            if (pos < mList.size()) {
                holder.IV2.setVisibility(View.VISIBLE);
                if (getTextLineNum() == 2) {
                    holder.TV21.setVisibility(View.VISIBLE);
                    holder.TV22.setVisibility(View.VISIBLE);
                    holder.TV21.setText(getFirstLineText(pos));
                    holder.TV22.setText(getSecondLineText(pos));

                }
                displayArtistPic(holder.IV2, pos);
                holder.IV2.setTag(pos);
                holder.IV2.setOnClickListener(getGridOnclickListener());
            } else {
                if (getTextLineNum() == 2) {
                    holder.TV21.setVisibility(View.GONE);
                    holder.TV22.setVisibility(View.GONE);
                }
                holder.IV2.setVisibility(View.GONE);
            }

            pos++;
            if (pos < mList.size()) {
                holder.IV3.setVisibility(View.VISIBLE);

                if (getTextLineNum() == 2) {
                    holder.TV31.setVisibility(View.VISIBLE);
                    holder.TV32.setVisibility(View.VISIBLE);
                    holder.TV31.setText(getFirstLineText(pos));
                    holder.TV32.setText(getSecondLineText(pos));

                }
                displayArtistPic(holder.IV3, pos);
                holder.IV3.setTag(pos);
                holder.IV3.setOnClickListener(getGridOnclickListener());
            } else {
                if (getTextLineNum() == 2) {
                    holder.TV31.setVisibility(View.GONE);
                    holder.TV32.setVisibility(View.GONE);
                }
                holder.IV3.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Loads the picture from getPicOnlineUrl with the shared rounded-image options of
         * Universal Image Loader.
         */
        private void displayArtistPic(ImageView view, int pos) {
            ImageLoader.getInstance().displayImage(
                    getPicOnlineUrl(pos),
                    view,
                    ImageLoaderOptions.getInstance()
                            .getRoundedPicImageLoaderOptions());
        }
    }
}
