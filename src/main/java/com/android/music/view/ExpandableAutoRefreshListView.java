/*
 * Adds accordion behavior and collapse-on-scroll to the auto refresh list. Expanding a group
 * collapses another expanded one. Starting a touch scroll collapses the group the adapter reports
 * as expanded, after the base class has handled paging.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class ExpandableAutoRefreshListView extends AutoRefreshListView {

    public ExpandableAutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setOnGroupExpandListener(mOnGroupExpandListener);
    }

    ExpandableListView.OnGroupExpandListener mOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        public void onGroupExpand(int groupPosition) {
            // Stops after the first other expanded group it finds.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (i != groupPosition && isGroupExpanded(i)) {
                    collapseGroup(i);
                    break;
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Runs after the base paging logic; the group index comes from the adapter, not from the
        // list.
        if (null != mAdapter && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            int postion = mAdapter.getExpandPos();
            collapseGroup(postion);
        }
    }
}
