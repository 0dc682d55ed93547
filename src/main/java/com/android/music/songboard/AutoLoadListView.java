package com.android.music.songboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that asks for more data when scrolled to its end (AutoLoadListViewFooter shows the
 * loading), until setNoContent marks the end. The next load is allowed once the adapter's data
 * changes.
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private final AutoLoadListViewFooter mFooter;
    private ILoadDataCallBack mLoadDataCallBack;
    private boolean mLoading;
    private boolean mNoContent;
    private boolean mPullRefreshEnable;

    public interface ILoadDataCallBack {
        void loadData();
    }

    public AutoLoadListView(Context context) {
        this(context, null);
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new AutoLoadListViewFooter(context);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(this);
    }

    public void setILoadDataCallBack(ILoadDataCallBack callBack) {
        mLoadDataCallBack = callBack;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setNoContent() {
        mNoContent = true;
        mLoading = false;
        mFooter.setState(AutoLoadListViewFooter.STATE_NO_CONTENT);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    mLoading = false;
                    if (!mNoContent) {
                        mFooter.setState(AutoLoadListViewFooter.STATE_NORMAL);
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mLoading && !mNoContent && mLoadDataCallBack != null && totalItemCount > getHeaderViewsCount() + 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mFooter.setState(AutoLoadListViewFooter.STATE_LOADING);
            mLoadDataCallBack.loadData();
        }
    }
}
