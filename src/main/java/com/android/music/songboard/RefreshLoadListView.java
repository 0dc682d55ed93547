package com.android.music.songboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down at its top (RLListViewHeader, then the listener's
 * onRefresh) and loads more when scrolled to its end (RLListViewFooter, then the load callback,
 * else the listener's onLoadMore). Callers end each with stopRefresh / stopLoadMore, and
 * setNoContent marks the end of the data.
 */
public class RefreshLoadListView extends ListView implements AbsListView.OnScrollListener {
    private static final float PULL_RATIO = 1.8f;
    private final RLListViewHeader mHeader;
    private final RLListViewFooter mFooter;
    private final int mRefreshHeight;
    private IRefreshLoadListViewListener mListener;
    private ILoadDataCallBack mLoadDataCallBack;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoContent;
    private float mLastY = -1;

    public interface IRefreshLoadListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ILoadDataCallBack {
        void loadData();
    }

    public RefreshLoadListView(Context context) {
        this(context, null);
    }

    public RefreshLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new RLListViewHeader(context);
        mFooter = new RLListViewFooter(context);
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(this);
    }

    public void setRLListViewListener(IRefreshLoadListViewListener listener) {
        mListener = listener;
    }

    public void setILoadDataCallBack(ILoadDataCallBack callBack) {
        mLoadDataCallBack = callBack;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooter.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            mNoContent = false;
            mFooter.setState(RLListViewFooter.STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setState(RLListViewHeader.STATE_NORMAL);
        }
        mHeader.setVisiableHeight(0);
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooter.setState(mNoContent ? RLListViewFooter.STATE_END : RLListViewFooter.STATE_NORMAL);
        }
    }

    /** Nothing more to load: the footer says so and scrolling to the end loads no more. */
    public void setNoContent() {
        mNoContent = true;
        mLoading = false;
        mFooter.setState(RLListViewFooter.STATE_END);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                    mHeader.setVisiableHeight((int) Math.max(0, mHeader.getVisiableHeight() + deltaY / PULL_RATIO));
                    mHeader.setState(mHeader.getVisiableHeight() > mRefreshHeight
                            ? RLListViewHeader.STATE_READY : RLListViewHeader.STATE_NORMAL);
                }
                break;
            default:
                mLastY = -1;
                if (mPullRefreshEnable && !mRefreshing && mHeader.getVisiableHeight() > mRefreshHeight) {
                    mRefreshing = true;
                    mHeader.setState(RLListViewHeader.STATE_REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisiableHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer are always there; more data is wanted once the last row shows.
        if (mPullLoadEnable && !mLoading && !mNoContent && totalItemCount > 2
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mFooter.setState(RLListViewFooter.STATE_LOADING);
            if (mLoadDataCallBack != null) {
                mLoadDataCallBack.loadData();
            } else if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }
}
