/*
 * Base adapter for lists filled in segments. The list view queries the abstract loading-state
 * methods, calls loadNextSegment, reads isCheck on reload taps and reports its visible range
 * through notifyAdapterPos.
 */
package com.android.music.unicom;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class AutoRefreshAdapter extends BaseAdapter {

	protected int mFirstViewPos, mLastViewPos;
    public boolean isCheck;//检域后点击重新加载使用
	
	public interface RefreshListViewFoot {

		public void notifyChange();

	}

	public abstract boolean isLoadingMore();

	public abstract boolean autoLoadEnabled();

	public abstract boolean moreContentToLoad();

	public abstract void loadNextSegment();
	
	public abstract void append(List data);

	public void notifyAdapterPos(int first, int last) {
		mFirstViewPos = first;
		mLastViewPos = last;
	}
}
