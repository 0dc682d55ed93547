/*
 * Expandable list with no group indicator that requires a ScrollAdapter: setting an adapter casts
 * it and initializes it, and detaching from the window tells the adapter to quit its pending
 * handler messages. Unlike the auto refresh list, it has no footer or scroll handling.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.music.utils.ScrollAdapter;

public class OnlineHistoryList extends ExpandableListView {
    private ScrollAdapter mAdapter;

    public OnlineHistoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a ScrollAdapter fails this cast.
        mAdapter = (ScrollAdapter) adapter;
        mAdapter.initialAdapter();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.quitHandlerMessage();
        }
        super.onDetachedFromWindow();
    }
}
