/*
 * Hosts a pull-to-refresh RecyclerView and sends drag-refresh, scroll-to-bottom and footer-retry
 * gestures to a RefreshRecyclerController, which hands loaded data back through the recived*
 * methods. The adapter's layout and binding callbacks go to abstract or overridable hooks, so
 * subclasses supply item layouts and bind rows. mLoadBottomState and mHasMore together choose the
 * footer layout and gate bottom loading: setLoadBottomState switches further loads off, and a
 * successful top refresh switches them back on through resetBottomState. setRecyclerController
 * must be called before any scroll, drag or data callback, because those use the controller
 * without a null check. Item clicks open the news or ad, mark the row read, and report statistics
 * and exposure.
 */
package com.obtatec.infostreamsdk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.adapter.StreamRecyclerAdapter;
import com.obtatec.infostreamsdk.db.proxy.NewsDBProxy;
import com.obtatec.infostreamsdk.exposure.ExposureManager;
import com.obtatec.infostreamsdk.exposure.IExposure;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsManager;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.presenter.CommonViewHolder;
import com.obtatec.infostreamsdk.presenter.RefreshRecyclerController;
import com.obtatec.infostreamsdk.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TRefreshRecyclerLayout extends FrameLayout {
    /**
     * Set in both constructors after the field initializers have run, and used for string
     * resources and click handling.
     */
    private Context mContext;
    protected RefreshRecyclerView mRefreshRecyclerView;
    /**
     * True while reaching the footer may start a bottom load; cleared by setLoadBottomState and
     * set again by resetBottomState.
     */
    protected boolean mHasMore = true;
    /**
     * Footer states: HAS_MORE keeps the adapter's default footer, and every other value switches
     * to the last-read layout configured in bindFootView.
     */
    public static final int LOAD_MORE_BOTTOM_HAS_MORE = 0;
    public static final int LOAD_MORE_BOTTOM_NO_MORE = 1;
    public static final int LOAD_MORE_BOTTOM_DATA_ERROR = 2;
    public static final int LOAD_MORE_BOTTOM_NET_ERROR = 3;
    /**
     * Starts at 0, which is LOAD_MORE_BOTTOM_HAS_MORE.
     */
    protected int mLoadBottomState;
    protected NewsBean mHeadAdsData;
    private RefreshRecyclerController mRecyclerController;
    protected IExposure mExposureManager;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Written on every scroll step and read only once scrolling settles, so the load check
        // runs once per gesture rather than per frame.
        private int mLastVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mRecyclerAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int footViewPosition = mRecyclerAdapter.getFootViewPosition();
                // Only a positive footer position counts; for example, with the footer at 20,
                // settling with item 20 visible calls loadBottom if mHasMore is still true.
                if (footViewPosition > 0 && mLastVisibleItem >= footViewPosition) {
                    if (mHasMore) {
                        mRecyclerController.loadBottom();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mLastVisibleItem = mRefreshRecyclerView.findLastVisibleItemPosition();
        }
    };
    /**
     * Built in a field initializer, which runs after the FrameLayout constructor, so getContext()
     * is valid here even though mContext is not yet assigned.
     */
    private StreamRecyclerAdapter mRecyclerAdapter = new StreamRecyclerAdapter(getContext()) {
        @Override
        public void clickToRefresh() {
            TRefreshRecyclerLayout.this.clickToRefresh();
        }

        @Override
        public int getLayoutId(NewsBean data, int position) {
            return getItemLayoutId(data, position);
        }

        @Override
        public void bindView(CommonViewHolder viewHolder, NewsBean data, int position) {
            bindItemView(viewHolder, data, position);
        }

        @Override
        public int getHeadViewId() {
            return getRecyclerHeadViewId();
        }

        @Override
        public void bindHeadView(CommonViewHolder holder) {
            bindRecyclerHeadView(holder);
        }

        @Override
        public void bindFootView(CommonViewHolder holder) {
            // HAS_MORE binds nothing, leaving the default footer layout as inflated.
            switch (mLoadBottomState) {
                case LOAD_MORE_BOTTOM_NO_MORE:
                    holder.getView(R.id.lastread_text).setVisibility(View.GONE);
                    holder.getView(R.id.stream_click_refresh).setVisibility(View.GONE);
                    holder.getView(R.id.stream_line_left).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.stream_line_right).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.stream_no_more).setVisibility(View.VISIBLE);
                    break;
                case LOAD_MORE_BOTTOM_DATA_ERROR:
                    holder.getView(R.id.lastread_text).setVisibility(View.VISIBLE);
                    holder.getView(R.id.stream_no_more).setVisibility(View.GONE);
                    holder.getView(R.id.stream_click_refresh).setVisibility(View.VISIBLE);
                    holder.getView(R.id.stream_line_left).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.stream_line_right).setVisibility(View.INVISIBLE);
                    holder.setText(R.id.lastread_text, mContext.getResources().getString(R.string.stream_bottom_data_error));
                    // The listener is set again on each bind; the statistics value "4" marks a
                    // retry after a data error, and "3" marks one after a network error.
                    holder.setOnClickListener(R.id.click_to_refresh, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InfoStreamManager.getInstance().onStatisticsEvent("News_Refresh", "4");
                            // Resolves to the adapter's clickToRefresh, which calls the outer
                            // layout's clickToRefresh.
                            clickToRefresh();
                        }
                    });
                    break;
                case LOAD_MORE_BOTTOM_NET_ERROR:
                    holder.getView(R.id.lastread_text).setVisibility(View.VISIBLE);
                    holder.getView(R.id.stream_no_more).setVisibility(View.GONE);
                    holder.getView(R.id.stream_click_refresh).setVisibility(View.VISIBLE);
                    holder.getView(R.id.stream_line_left).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.stream_line_right).setVisibility(View.INVISIBLE);
                    holder.setText(R.id.lastread_text, mContext.getResources().getString(R.string.stream_bottom_net_error));
                    holder.setOnClickListener(R.id.click_to_refresh, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InfoStreamManager.getInstance().onStatisticsEvent("News_Refresh", "3");
                            clickToRefresh();
                        }
                    });
                    break;
                case LOAD_MORE_BOTTOM_HAS_MORE:
                default:
                    break;
            }
        }

        @Override
        public int getFootViewId() {
            int footId;
            // Must match bindFootView: the layout ids that bindFootView looks up exist only in the
            // last-read layout chosen for the non-HAS_MORE states.
            switch (mLoadBottomState) {
                case LOAD_MORE_BOTTOM_HAS_MORE:
                    footId = super.getFootViewId();
                    break;
                case LOAD_MORE_BOTTOM_NO_MORE:
                case LOAD_MORE_BOTTOM_DATA_ERROR:
                case LOAD_MORE_BOTTOM_NET_ERROR:
                default:
                    footId = R.layout.layout_stream_item_lastread;
                    break;
            }
            return footId;
        }
    };
    private RefreshRecyclerView.OnDragRefreshListener mOnDragRefreshListener = new RefreshRecyclerView.OnDragRefreshListener() {
        @Override
        public void onDragRefresh() {
            // A pull-down gesture asks the controller for newer items at the top.
            mRecyclerController.loadTop();
        }
    };

    public TRefreshRecyclerLayout(Context context) {
        super(context);
        this.mContext = context;
        // mContext is assigned first so that anything init creates can rely on it.
        init();
    }

    public TRefreshRecyclerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public void setRecyclerController(RefreshRecyclerController controller) {
        this.mRecyclerController = controller;
    }

    private void init() {
        initView();
        initExposure();
    }

    private void initExposure() {
        mExposureManager = new ExposureManager(this);
    }

    private void initView() {
        mRefreshRecyclerView = new RefreshRecyclerView(getContext());
        // The adapter and listeners are attached before the view is added, so the first layout
        // pass already has data callbacks in place.
        mRefreshRecyclerView.setAdapter(mRecyclerAdapter);
        mRefreshRecyclerView.addOnScrollListener(mOnScrollListener);
        mRefreshRecyclerView.setOnDragRefreshListener(mOnDragRefreshListener);
        addView(mRefreshRecyclerView);
    }

    private void resetBottomState() {
        // Does nothing while loading is already enabled, so repeated refreshes skip the controller
        // call and the footer update.
        if (mLoadBottomState != LOAD_MORE_BOTTOM_HAS_MORE) {
            // Re-enables bottom loading and stops any pending bottom load before the footer
            // returns to the default layout.
            mHasMore = true;
            // cancel load more bottom
            mRecyclerController.endLoadingBottom();

            mLoadBottomState = LOAD_MORE_BOTTOM_HAS_MORE;
            // reset foot view
            if (mRecyclerAdapter.getItemCount() > 0) {
                // no accurate index, but can show foot view
                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Order matters: items are pre-processed and prepended, the last-read index is flagged for
     * reset, the list is redrawn, then top loading and the refresh animation end.
     */
    public void recivedRefreshAndLoadData(List<NewsBean> newDatas) {
        mRecyclerAdapter.handleNewsDatasBeforeAddTop(newDatas);
        mRecyclerAdapter.addTopDatas(newDatas);
        mRecyclerController.needResetLastReadIndex();
        mRecyclerAdapter.notifyDataSetChanged();
        mRecyclerController.endLoadingTop();
        // Passes the number of new items, with 0 for a null list; the error paths pass -1 for
        // network and -2 for service failures.
        mRefreshRecyclerView.setRefreshEnd(newDatas == null ? 0 : newDatas.size());

        // Runs last so that a fresh top refresh clears any earlier no-more or error footer.
        resetBottomState();
    }

    public void resetLastReadIndex(int position) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.resetLastReadIndex(position);
        }
    }

    /**
     * Bottom loading is ended before the items are appended and the whole list is redrawn.
     */
    public void recivedLoadmoreData(List<NewsBean> newDatas) {
        mRecyclerController.endLoadingBottom();
        mRecyclerAdapter.addBottomDatas(newDatas);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void recivedDataNetError() {
        // The error view replaces the list only when there is no data; otherwise existing items
        // stay and only the refresh ends.
        if (mRecyclerAdapter.getIsEmptyData()) {
            mRecyclerAdapter.setEmptyWithNetError();
        }
        mRecyclerController.endLoadingTop();
        mRefreshRecyclerView.setRefreshEnd(-1);
    }

    public void recivedServiceError() {
        if (mRecyclerAdapter.getIsEmptyData()) {
            mRecyclerAdapter.setEmptyWithServiceError();
        }
        mRecyclerController.endLoadingTop();
        mRefreshRecyclerView.setRefreshEnd(-2);
    }

    /**
     * Jumps to the top first so the refresh header is on screen when the refreshing state is
     * forced.
     */
    public void clickToRefresh() {
        mRefreshRecyclerView.scrollToPosition(0);
        mRefreshRecyclerView.doToggleToRefeshing();
    }

    /**
     * The state is always stored, but the footer is only redrawn on the call that turns mHasMore
     * from true to false; later calls before resetBottomState update the state without a redraw.
     */
    public void setLoadBottomState(int loadBottomState) {
        mLoadBottomState = loadBottomState;
        // refresh foot view; avoid detecting again
        if (mHasMore) {
            mHasMore = false;
            if (mRecyclerAdapter.getItemCount() > 0) {
                // no accurate index, but can show foot view
                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Subclass hook supplying the row layout for each item, called through the adapter's
     * getLayoutId.
     */
    public abstract int getItemLayoutId(NewsBean data, int position);

    public abstract void bindItemView(CommonViewHolder viewHolder, NewsBean data, int position);

    /**
     * Default header layout; bindRecyclerHeadView does nothing unless a subclass overrides it.
     */
    public int getRecyclerHeadViewId() {
        return R.layout.head_ads_banner_layout;
    }

    /**
     * Only sets the flag; unlike removeHeadBanner, it does not notify the adapter.
     */
    public void addRecyclerHeadView() {
        mRecyclerAdapter.setHasHeadView(true);
    }

    public void removeRecyclerHeadView() {
        mRecyclerAdapter.setHasHeadView(false);
    }

    public void removeHeadBanner() {
        removeRecyclerHeadView();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public StreamRecyclerAdapter getRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    public RefreshRecyclerView getRefreshRecyclerView() {
        return mRefreshRecyclerView;
    }

    public void bindRecyclerHeadView(CommonViewHolder viewHolder) {

    }

    public NewsBean getHeadAdsData() {
        return mHeadAdsData;
    }

    public void setHeadAdsData(NewsBean mHeadData) {
        this.mHeadAdsData = mHeadData;
    }

    /**
     * Read items use the has-read color, so a title clicked through OnClickItemListener keeps that
     * color when rebound.
     */
    protected int getTitleColor(NewsBean bean) {
        int color = Tools.getColor(R.color.stream_news_title_color);
        if (bean.isRead()) {
            color = Tools.getColor(R.color.stream_news_title_has_read);
        }
        return color;
    }

    /**
     * Both calls go to the ExposureManager created in init.
     */
    public void startExposreRecord() {
        mExposureManager.startExposreRecord();
    }

    public void endExposreRecord() {
        mExposureManager.endExposreRecord();
    }

    /**
     * Handles a row click for one bound item and the holder it was bound into, which supplies the
     * title view to recolor.
     */
    class OnClickItemListener implements OnClickListener {
        private NewsBean mBean;
        private CommonViewHolder mViewHolder;

        OnClickItemListener(NewsBean bean, CommonViewHolder holder) {
            mBean = bean;
            mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // A row bound with no bean ignores clicks.
            if (mBean == null) {
                return;
            }
            // Ads go to GioneeAdsManager with their JSON and index; other items open their URL,
            // and an empty URL returns before the read mark, statistics or exposure click.
            if (mBean.isGioneeAds()) {
                String adJson = mBean.getAdmsGionee();
                int adIndex = mBean.getAdMsIndex();
                GioneeAdsManager.getInstance().clickAds(mContext, adJson, adIndex);
            } else {
                String url = mBean.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                InfoStreamManager.getInstance().onNewsClick(mContext, url);
            }
            // Marks the item read only after it has been opened.
            setTitleHasReaded();

            InfoStreamManager.getInstance().onStatisticsEvent("News_Click", mBean.getTabId(), getOnEventParams());
            mExposureManager.doExposureClick(mBean);
        }

        private Map<String, Object> getOnEventParams() {
            Map<String, Object> paramMaps = new HashMap<>();
            // Empty title or source type is sent as null rather than as an empty string.
            paramMaps.put("name", TextUtils.isEmpty(mBean.getTitle()) ? null : mBean.getTitle());
            paramMaps.put("type", TextUtils.isEmpty(mBean.getSourceType()) ? null : mBean.getSourceType());
            return paramMaps;
        }

        private void setTitleHasReaded() {
            // Items flagged as the first of a group are not recolored, marked read or saved.
            if (!mBean.isGroupFirstItem()) {
                TextView titleView = (TextView) mViewHolder.getView(R.id.news_title);
                titleView.setTextColor(Tools.getColor(R.color.stream_news_title_has_read));
                mBean.setRead(true);
                // Saves the read flag so it is still set when items are loaded again from the
                // database.
                NewsDBProxy.getInstance().update(mBean);
            }
        }
    }
}
