package com.obtatec.infostreamsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.presenter.CommonViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * News list adapter: an optional head (the banner), the news items, whose layout ids are their
 * view types, and a foot after them. An empty list that failed to load shows one item that
 * refreshes on a click.
 */
public abstract class StreamRecyclerAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private static final int TYPE_HEAD = -1;
    private static final int TYPE_FOOT = -2;
    private static final int TYPE_EMPTY = -3;
    private static final int EMPTY_NONE = 0;
    private static final int EMPTY_NET_ERROR = 1;
    private static final int EMPTY_SERVICE_ERROR = 2;

    protected final Context mContext;
    private final List<NewsBean> mDatas = new ArrayList<NewsBean>();
    private boolean mHasHeadView;
    private int mEmptyState = EMPTY_NONE;
    private int mLastReadIndex;

    public StreamRecyclerAdapter(Context context) {
        mContext = context;
    }

    public abstract void clickToRefresh();

    public abstract int getLayoutId(NewsBean data, int position);

    public abstract void bindView(CommonViewHolder viewHolder, NewsBean data, int position);

    public abstract int getHeadViewId();

    public abstract void bindHeadView(CommonViewHolder holder);

    public abstract void bindFootView(CommonViewHolder holder);

    public int getFootViewId() {
        return R.layout.layout_stream_item_lastread;
    }

    public List<NewsBean> getDatas() {
        return mDatas;
    }

    public boolean isHasHeadView() {
        return mHasHeadView;
    }

    public void setHasHeadView(boolean hasHeadView) {
        mHasHeadView = hasHeadView;
    }

    public boolean getIsEmptyData() {
        return mDatas.isEmpty();
    }

    public void setEmptyWithNetError() {
        mEmptyState = EMPTY_NET_ERROR;
        notifyDataSetChanged();
    }

    public void setEmptyWithServiceError() {
        mEmptyState = EMPTY_SERVICE_ERROR;
        notifyDataSetChanged();
    }

    public void resetLastReadIndex(int position) {
        mLastReadIndex = position;
    }


    /** Drops from the new items those already in the list (same address). */
    public void handleNewsDatasBeforeAddTop(List<NewsBean> newDatas) {
        if (newDatas == null) {
            return;
        }
        Iterator<NewsBean> iterator = newDatas.iterator();
        while (iterator.hasNext()) {
            NewsBean bean = iterator.next();
            for (NewsBean old : mDatas) {
                if (!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().equals(old.getUrl())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void addTopDatas(List<NewsBean> newDatas) {
        if (newDatas != null && !newDatas.isEmpty()) {
            mDatas.addAll(0, newDatas);
            mEmptyState = EMPTY_NONE;
        }
    }

    public void addBottomDatas(List<NewsBean> newDatas) {
        if (newDatas != null) {
            mDatas.addAll(newDatas);
        }
    }

    private int headCount() {
        return mHasHeadView ? 1 : 0;
    }

    /** Position of the foot, or -1 while there is no news. */
    public int getFootViewPosition() {
        return mDatas.isEmpty() ? -1 : headCount() + mDatas.size();
    }

    @Override
    public int getItemCount() {
        if (mDatas.isEmpty()) {
            return headCount() + (mEmptyState == EMPTY_NONE ? 0 : 1);
        }
        return headCount() + mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHasHeadView && position == 0) {
            return TYPE_HEAD;
        }
        if (mDatas.isEmpty()) {
            return TYPE_EMPTY;
        }
        int index = position - headCount();
        if (index == mDatas.size()) {
            return TYPE_FOOT;
        }
        return getLayoutId(mDatas.get(index), index);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case TYPE_HEAD:
                layoutId = getHeadViewId();
                break;
            case TYPE_FOOT:
                layoutId = getFootViewId();
                break;
            case TYPE_EMPTY:
                layoutId = R.layout.layout_stream_item_lastread;
                break;
            default:
                layoutId = viewType;
                break;
        }
        return CommonViewHolder.get(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                bindHeadView(holder);
                break;
            case TYPE_FOOT:
                bindFootView(holder);
                break;
            case TYPE_EMPTY:
                TextView text = holder.getView(R.id.lastread_text);
                text.setText(mEmptyState == EMPTY_NET_ERROR ? R.string.stream_bottom_net_error
                        : R.string.stream_bottom_data_error);
                holder.setOnClickListener(R.id.click_to_refresh, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickToRefresh();
                    }
                });
                break;
            default:
                int index = position - headCount();
                bindView(holder, mDatas.get(index), index);
                break;
        }
    }
}
