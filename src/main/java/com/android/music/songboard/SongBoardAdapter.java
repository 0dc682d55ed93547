/*
 * Adapter that lays out song boards two per row. notifySongBoardsChanged copies in a new board
 * list and asks the list to redraw. getView fills each row's two SongboardView cells and gives
 * both the same play-control event. That event reads the adapter's current board list, fetches a
 * board's songs through BoardHelper, and calls back to refresh the list.
 */
package com.android.music.songboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.music.AbsBoardPlayControlEvent;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.view.SongboardView;

import java.util.ArrayList;
import java.util.List;

public class SongBoardAdapter extends BaseAdapter {
	
	private final static String LOG_TAG = "SongBoardAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private List<BoardItem> mSongBoardList;
	private SongBoardPlayControlEvent mSongBoardPlayControlEvent;
	/**
	 * The play-control event calls this when its state changes, so the play indicators on every
	 * visible row are redrawn.
	 */
	private AbsBoardPlayControlEvent.IRefreshUi mRefreshUi = new AbsBoardPlayControlEvent.IRefreshUi() {
		@Override
		public void onRefreshUi() {
			notifyDataSetChanged();
		}
	};
	
	public SongBoardAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSongBoardList = new ArrayList<BoardItem>();
		mSongBoardPlayControlEvent = new SongBoardPlayControlEvent();
		mSongBoardPlayControlEvent.setRefreshUiListener(mRefreshUi);
		// A fixed label is passed as the data source of the event.
		mSongBoardPlayControlEvent.setDataSource("\u6b4c\u5355\u603b\u64ad\u653e");
	}

	@Override
	public int getCount() {
		// Two boards per row, rounded up. For example, 5 boards give 5/2+1 = 3 rows and 4 boards
		// give 2.
		return (mSongBoardList.size()%2==1) ? mSongBoardList.size()/2+1 : mSongBoardList.size()/2;
	}

	@Override
	public Object getItem(int position) {
		// This indexes the flat board list by the row position, not by board, so it returns the
		// first board of row 0 only for position 0.
		return mSongBoardList.size() == 0 ? null : mSongBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		SongBoardHolder holder;
		if(convertView == null){
			holder = new SongBoardHolder();
			convertView = mInflater.inflate(R.layout.more_songboard_list_item,null);
			holder.mItemLayout1 = (SongboardView)convertView.findViewById(R.id.layout1);
			holder.mItemLayout2 = (SongboardView)convertView.findViewById(R.id.layout2);
			convertView.setTag(holder);
		}else {
			holder = (SongBoardHolder)convertView.getTag();
		}
		// Row p shows boards 2p and 2p+1. For example, with 5 boards, row 1 shows boards 2 and 3.
		if(mSongBoardList!=null){
			holder.mItemLayout1.setBoardItem(mSongBoardList.get(position*2));
			holder.mItemLayout1.setPlayControlEvent(mSongBoardPlayControlEvent);
			// This matches only the last row of an odd-sized list, for example row 2 of 5 boards,
			// where the right cell has no board and is hidden. With an even size, positions stay
			// below size/2.
			if(position == mSongBoardList.size()/2){
				holder.mItemLayout2.setVisibility(View.GONE);
			}else{
				holder.mItemLayout2.setVisibility(View.VISIBLE);
				holder.mItemLayout2.setBoardItem(mSongBoardList.get(position*2+1));
				holder.mItemLayout2.setPlayControlEvent(mSongBoardPlayControlEvent);
			}
		}
		return convertView;
	}
	

	public void notifySongBoardsChanged(List<BoardItem> boardList) {

		// The caller's list is copied, so later changes to it do not reach the adapter.
		List<BoardItem> songBoard = new ArrayList<BoardItem>(boardList);
		mSongBoardList = songBoard;
		super.notifyDataSetChanged();
	}
	
	static class SongBoardHolder {
		private SongboardView mItemLayout1;
		private SongboardView mItemLayout2;
	}
	
	/**
	 * Gives the shared event its songs: a board's tracks are looked up by board id and data
	 * source, and getBoardList returns the list the adapter currently holds.
	 */
	private class SongBoardPlayControlEvent extends AbsBoardPlayControlEvent{

		@Override
		protected List<TrackInfoItem> getTheBoardSongs(BoardItem item) {
			return BoardHelper.getAllSongBySongListId(item.getBoardId(), item.getSongListDataFrom());
		}
		@Override
		protected List<BoardItem> getBoardList() {
			return mSongBoardList;
		}
	}
	
}
