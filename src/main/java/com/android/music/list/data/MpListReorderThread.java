/*
 * Saves a new order for a playlist on a worker thread. It clears every row at the playlist's
 * stored URI, re-adds the view items in their current list order, and finally signals the reorder
 * view's finish handler.
 */
package com.android.music.list.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicAddData;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.list.adapter.MpListReorderThumnailTwoLineAdapter;
import com.android.music.list.view.MpListReorderView;

import java.util.ArrayList;

public class MpListReorderThread extends Thread {

	private ArrayList<MpListReorderThumnailTwoLineAdapter.ViewItem> mViewItem;
	private MpListFilter mFilter;
	private MpListReorderView mListView;

	public MpListReorderThread(ArrayList<MpListReorderThumnailTwoLineAdapter.ViewItem> viewItem,
			MpListFilter filter, MpListReorderView listView) {
		mViewItem = viewItem;
		mFilter = filter;
		mListView = listView;
	}

	private void reorderPlaylist() {
		ContentResolver cr = mListView.getContext().getContentResolver();
		Uri uri = MusicDB.storeUri(ListType.getUri(mFilter.listType,
				mFilter.filter[0].iFilter_ID));
		// Clearing before re-adding means the playlist ends up holding only the items in
		// mViewItem, in that order.
		cr.delete(uri, null, null);
		MusicAddData[] addData = new MusicAddData[mViewItem.size()];
		for (int i = 0; i < addData.length; i++) {
			addData[i] = new MusicAddData();
			addData[i].mId = mViewItem.get(i).mId;
			addData[i].mData = mViewItem.get(i).mData;
			// The hash is built the same way as when items are first added, from the lowercased
			// path.
			addData[i].mHashCode = addData[i].mData.toLowerCase().hashCode();
		}
		MusicDB musicDB = MusicDB.getInstance();
		musicDB.addItems(mFilter, addData.length, addData);
	}

	@Override
	public void run() {
		reorderPlaylist();
		// Message 0 reaches the finish handler one second after the database writes.
		mListView.mFinishHandler.sendEmptyMessageDelayed(0, 1000);
		super.run();
	}

}
