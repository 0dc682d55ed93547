/*
 * Fetches the songs of a chosen board on a pool thread, then plays them all from the first track
 * and asks a listener to refresh its UI. control() asks the subclass for the board list, remembers
 * the item and submits a task that calls getTheBoardSongs and posts QUERY_END with the item to
 * mHandler. The handler plays the fetched list and then posts REFRESH_UI to itself, which calls
 * the listener. The fetched list lives in a field that is written on the pool thread and read on
 * the handler's thread.
 */
package com.android.music;

import android.os.Handler;
import android.os.Message;

import com.android.music.onlineserver.TrackInfoItem;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.List;

public abstract class AbsBoardPlayControlEvent implements PlayControlEvent{

	protected  abstract List<BoardItem> getBoardList();
	protected abstract List<TrackInfoItem> getTheBoardSongs(BoardItem boardItem);
	
	private String mDataSource;
	public void setDataSource(String dataSource){
		this.mDataSource = dataSource;
	}
	private static final int MSG_BOARD_DETAIL_STOP = 0;
	private static final int MSG_BOARD_DETAIL_QUERY_BEGIN = 1;
	private static final int MSG_BOARD_DETAIL_QUERY_END = 2;
	private static final int MSG_BOARD_DETAIL_REFRESH_UI = 3;	

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object. Playback and the listener callback happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BOARD_DETAIL_STOP:
				handleToUi();
				break;
			case MSG_BOARD_DETAIL_QUERY_BEGIN:
				handleToUi();
				break;
			case MSG_BOARD_DETAIL_QUERY_END:
				// A null or empty result skips playback but still refreshes the UI.
				if (mCurrentPlayTrackInfoItem != null && mCurrentPlayTrackInfoItem.size() > 0
						&& msg.obj != null && msg.obj instanceof BoardItem){
					playAllSong(mCurrentPlayTrackInfoItem, (BoardItem)msg.obj);
				}
				handleToUi();
				break;
			case MSG_BOARD_DETAIL_REFRESH_UI:
				if(mIRefreshUi != null){
					mIRefreshUi.onRefreshUi();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void playAllSong(List<TrackInfoItem> trackInfoItems, BoardItem boardItem) {
		try {
			MusicUtils.playOnlineListAll(GnMusicApp.getInstance(),
					trackInfoItems, 0, mDataSource,"0");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public interface IRefreshUi{
		void onRefreshUi();
	}

	private List<TrackInfoItem> mCurrentPlayTrackInfoItem;

	private IRefreshUi mIRefreshUi;
	public void setRefreshUiListener(IRefreshUi iRefreshUi) {
		mIRefreshUi = iRefreshUi;
	}
	
	private void handleToUi() {//MSG_BOARD_DETAIL_REFRESH_UI
		mHandler.obtainMessage(MSG_BOARD_DETAIL_REFRESH_UI).sendToTarget();
	}
	
	private List<BoardItem> mBoardList;
	private BoardItem mBoardItem;
	/**
	 * Returns without querying when the subclass has no board list or the item is null.
	 */
	public void control(BoardItem songBoardItem) {
		mBoardList = getBoardList();
		if(mBoardList==null ||songBoardItem==null){
			return;
		}
		mBoardItem = songBoardItem;
		
		Message message = mHandler.obtainMessage(MSG_BOARD_DETAIL_QUERY_BEGIN);
		ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(message){
			@Override
			public Object executeTask() {
				mCurrentPlayTrackInfoItem = getTheBoardSongs(mBoardItem);
				mHandler.obtainMessage(MSG_BOARD_DETAIL_QUERY_END,mBoardItem).sendToTarget();;
				return null;
			}
		});
		
	}

}
