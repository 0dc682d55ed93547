/*
 * Backs a list-based adapter whose rows are built by subclasses through initView, then shown or
 * hidden by getView from drag, drop and removal state. exchange records the dragged and held
 * positions. setRemove hides one row, and a later remove() deletes it from the shared list.
 * isVisible can hide the last row.
 */
package com.obtatec.infostreamsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDragAdapter<T> extends BaseAdapter{

	private boolean isVisible = true;
	public List<T> mBaseList;
	public Context mContext;

	/**
	 * A value of -1 means no row is pending removal, so setRemove must be called before remove().
	 */
	private int remove_position = -1;

	private int holdPosition;
	private int mDragPosition;
	/**
	 * Rows at or below this position are exempt from the drag hide and show checks.
	 */
	public int mLastDisabledPosition;
	private boolean isItemShow;

	public BaseDragAdapter(Context context, List<T> mBaseList,int lastDisabledPosition) {
		this.mBaseList = mBaseList;
		this.mContext = context;
		this.mLastDisabledPosition = lastDisabledPosition;
	}

	@Override
	public int getCount() {
		return mBaseList == null ? 0 : mBaseList.size();
	}

	@Override
	public T getItem(int position) {
		if (mBaseList == null || mBaseList.size() == 0) {
			return null;
		}
		return mBaseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	abstract public View initView(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = initView(position);
		// The checks run in order, so later ones win: a row that is both the held position and
		// remove_position ends up GONE.
		if (position == holdPosition && position > mLastDisabledPosition) {
			view.setVisibility(View.GONE);
		}
		if (position == mDragPosition && position > mLastDisabledPosition) {
			view.setVisibility(View.VISIBLE);
		}
		if (isItemShow) {
			view.setVisibility(View.VISIBLE);
		}
		if (remove_position == position) {
			view.setVisibility(View.GONE);
		}
		// With five items and isVisible false, only position 4 is hidden.
		if(!isVisible && (position == (mBaseList.size() -1))){
			view.setVisibility(View.GONE);
		}
		return view;
	}

	//====================用户操作=======================//
	public void addItem(T channel) {
		mBaseList.add(channel);
		notifyDataSetChanged();
	}

	public void exchange(int dragPosition, int dropPosition) {
		holdPosition = dropPosition;
		mDragPosition = dragPosition;
	}

	public List<T> getChannelLst() {
		return mBaseList;
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}
	
	public void remove() {
		mBaseList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public abstract void setIsIconShow(boolean isShow);
	
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

}
