/*
 * Expandable list that loads more data from a ScrollAdapter when it is scrolled to its end, and
 * moves a header view as the first rows scroll. It adds a "downloading" footer when built and
 * listens to its own scroll events. onScroll turns the visible range into group positions and
 * tells the adapter. onScrollStateChanged uses that last position once scrolling stops to show the
 * footer and ask for the next page. setFootViewState and setListFootView show or hide the footer
 * from the adapter's flags, and detaching from the window tells the adapter to quit its pending
 * handler messages.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.ScrollAdapter;

public class AutoRefreshListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Last visible position counted in groups by onScroll; it equals the group count when the
     * footer row is in view.
     */
    protected int mLastItem;
    protected LinearLayout mFootView;
    protected LayoutInflater mInflater;
    protected String mDownLoadString;
    protected TextView mDownLoadText;
    protected ScrollAdapter mAdapter;
    protected int mDefaultHeight;
    /**
     * Optional receiver of the header offset; while null, no header follows the scroll.
     */
    private IHeadScroll mIHeadScoll;

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
        init(context);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the end counts only when scrolling has stopped, the footer row is in view and
        // the adapter still wants more; a page is then requested only if page-plus is enabled.
        if (mAdapter.getNeedAutoRefresh()) {
            if (mLastItem == mAdapter.getGroupCount()
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && !mAdapter.getNoNeedRequestList()) {
                mFootView.setVisibility(View.VISIBLE);
                // Restores the footer's height, which hiding shrinks to 1.
                mFootView.getLayoutParams().height = mDefaultHeight;
                if (mAdapter.getPagePlusEnable()) {
                    mAdapter.loadTrackList();
                }
            }
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                Log.d("AutoRefreshListView", "scrollState == OnScrollListener.SCROLL_STATE_IDLE");
                mAdapter.loadPicLater();
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mLastItem = firstVisibleItem + visibleItemCount - 1;
        if (mAdapter != null) {
            // Removes rows beyond the groups and the footer so the index counts groups: 20 groups
            // plus a footer make 21 rows, and at the end first=11 and visible=10 give 20 -
            // (21-1-20) = 20, equal to getGroupCount().
            mLastItem -= totalItemCount - 1 - mAdapter.getGroupCount();
            mAdapter.notifyAdapterPos(firstVisibleItem, mLastItem);
        }
        
        if (mIHeadScoll != null) {
            // Past the first row the header is pushed up by the full banner height; on the first
            // row it follows the row's scrolled distance, capped at that height, e.g. a 200 px
            // banner and a first row at y = -50 give an offset of 50.
            if (firstVisibleItem != 0) {
                mIHeadScoll.setYOffset(mIHeadScoll.getHeaderOffset());
            } else {
                if (null != view.getChildAt(firstVisibleItem)) {
                    mIHeadScoll.setYOffset(Math.min(mIHeadScoll.getHeaderOffset(),
                            -view.getChildAt(firstVisibleItem).getY()));
                }
            }
        }
    }

    public void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFootView = (LinearLayout) mInflater.inflate(R.layout.list_foot, null);
        mDownLoadText = (TextView) mFootView.findViewById(R.id.downloading);

        mDownLoadString = context.getString(R.string.online_downloading);
        // Footer is added during construction, before any adapter, because ListView on older
        // platform releases accepts footers only before setAdapter.
        addFooterView(mFootView);
        mDownLoadText.setText(mDownLoadString);
        mDownLoadText.setTextColor(Color.WHITE);
        mDownLoadText.setTextSize(16);
        mDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.online_icon_height);
        // The super call registers this view as its own scroll listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a ScrollAdapter fails this cast; the footer state is set from
        // the adapter before the adapter is initialized.
        mAdapter = (ScrollAdapter) adapter;
        setFootViewState();
        mAdapter.initialAdapter();
    }

    public void setFootViewState() {
        // With auto refresh off, the footer is hidden unless there is exactly one group; otherwise
        // it is shown at full height for zero or one group and left unchanged for more. Each
        // change is skipped while the footer has no layout params.
        if (!mAdapter.getNeedAutoRefresh() && mAdapter.getGroupCount() - 1 != 0) {
            if (mFootView.getLayoutParams() != null) {
                mFootView.getLayoutParams().height = 1;
                mFootView.setVisibility(View.GONE);
            }
        } else if (mAdapter.getGroupCount() - 1 == 0 || mAdapter.getGroupCount() == 0) {
            if (mFootView.getLayoutParams() != null) {
                mFootView.setVisibility(View.VISIBLE);
                mFootView.getLayoutParams().height = mDefaultHeight;
            }
        }
    }

    public void setListFootView() {
        // The footer stays only while auto refresh is on, more data is still expected and
        // page-plus is off; any other combination hides it.
        if (mAdapter.getNeedAutoRefresh() && !mAdapter.getNoNeedRequestList()
                && !mAdapter.getPagePlusEnable()) {
            return;
        }
        if (mFootView.getLayoutParams() != null) {
            Log.d("jdoe", "set footview gone");
            mFootView.getLayoutParams().height = 1;
            mFootView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Lets a host move a header as the list scrolls; getHeaderOffset caps how far it moves.
     */
    public interface IHeadScroll {
        public void setYOffset(float offset);

        public int getHeaderOffset();
    }
    
    public void setIHeadScroll(IHeadScroll in) {
        mIHeadScoll = in;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            // The adapter's pending handler work is dropped before the view leaves the window.
            mAdapter.quitHandlerMessage();
        }
        super.onDetachedFromWindow();
    }
}
