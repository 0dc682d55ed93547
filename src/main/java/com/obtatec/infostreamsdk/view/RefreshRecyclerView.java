package com.obtatec.infostreamsdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * News list that asks for a refresh when it is dragged down while at its top.
 */
public class RefreshRecyclerView extends RecyclerView {

    public interface OnDragRefreshListener {
        void onDragRefresh();
    }

    /** Distance in pixels a drag from the top must cover to refresh. */
    private final int mRefreshDistance;
    private OnDragRefreshListener mOnDragRefreshListener;
    private float mDownY = -1;
    private boolean mRefreshing;

    public RefreshRecyclerView(Context context) {
        super(context);
        setLayoutManager(new RefreshLayoutManager(context));
        mRefreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnDragRefreshListener(OnDragRefreshListener listener) {
        mOnDragRefreshListener = listener;
    }

    public int findLastVisibleItemPosition() {
        return ((RefreshLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = canScrollVertically(-1) ? -1 : e.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && e.getY() - mDownY >= mRefreshDistance) {
                    doToggleToRefeshing();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Starts a refresh unless one is running. */
    public void doToggleToRefeshing() {
        if (!mRefreshing && mOnDragRefreshListener != null) {
            mRefreshing = true;
            mOnDragRefreshListener.onDragRefresh();
        }
    }

    /**
     * Ends a refresh. count is the number of new items, -1 for a network error and -2 for a
     * server error.
     */
    public void setRefreshEnd(int count) {
        mRefreshing = false;
    }
}
