package com.android.music.utils;

import com.android.music.Banner;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.GnMusicApp;
import com.android.music.textchain.TextChainJumpManager;

import java.util.ArrayList;

/**
 * Process-wide in-memory store for the song board, banner, bill board and jump manager, with
 * refresh flags.
 */
public class OnlineContentStore {

	private static OnlineContentStore mStore;
	public static final int TYPE_SONGBOARDLIST = 0;
	public static final int TYPE_BANNERLIST = 1;
	public static final int TYPE_BILLBOARDLIST = 2;
	/**
	 * 音乐排行列表
	 */
	private ArrayList<BoardItem> mSongBoardList;
	private Banner mBanner;
	/**
	 * 音乐榜列表
	 */
	private ArrayList<BoardItem> mBillBoardList;

	private TextChainJumpManager mManager;
	
	// 是否刷新音乐排行榜标志
	private boolean mIsSongBoardRefreshed;
	//是否刷新了音乐榜
	private boolean mIsBillBoardRefreshed;
	private OnlineContentStore() {
	}

	/**
	 * get singleton
	 * 
	 * @return
	 */
	public static OnlineContentStore getInstance() {
		// The store is created lazily on first call, with no synchronization.
		if (mStore == null) {
			mStore = new OnlineContentStore();
		}
		return mStore;
	}

	/**
	 * get the banner content
	 * 
	 * @return Banner object contains the content
	 */
	public Banner getBanner() {
		return mBanner;
	}

	/**
	 * set the banner content
	 * 
	 * @param Banner
	 *            object that contains the content
	 */
	public void setBanner(Banner banner) {
		mBanner = banner;
	}

	/**
	 * get the song ranking list content
	 * 
	 * @return
	 */
	public ArrayList<BoardItem> getSongBoardList() {
		return mSongBoardList;
	}

	/**
	 * set the song ranking list content
	 * 
	 * @param songBoardList
	 */
	public void setSongBoardList(ArrayList<BoardItem> songBoardList) {
		// The field takes any value, including null or empty. Only a non-empty list is written to
		// file, so an empty update leaves the saved copy as it was.
		mSongBoardList = songBoardList;
		if (songBoardList != null && songBoardList.size() > 0) {
			BoardHelper.saveSongBoardPartListToFile(GnMusicApp.getInstance(),
					mSongBoardList);
		}
	}

	/**
	 * get the bill-board content
	 * 
	 * @return
	 */
	public ArrayList<BoardItem> getBillBoardList() {
		return mBillBoardList;
	}

	/**
	 * set the bill-board content
	 * 
	 * @param billBoardList
	 */
	public void setBillBoardList(ArrayList<BoardItem> billBoardList) {
		// Unlike the song board, this list is never written to file.
		mBillBoardList = billBoardList;
	}

	/**
	 * get the jump manager
	 * 
	 * @return
	 */
	public TextChainJumpManager getTCJManager() {
		// Returns whatever setTextChainJumpManager stored.
		return mManager;
	}

	public void setTextChainJumpManager(TextChainJumpManager manager) {
		mManager = manager;
	}

	public boolean isNeedRefreshOnlineContent(int type) {
		OnlineContentStore store = OnlineContentStore.getInstance();
		if (store == null) {
			return true;
		}
		switch (type) {
		case TYPE_SONGBOARDLIST:
			return mSongBoardList == null || mSongBoardList.size() == 0;
		case TYPE_BANNERLIST:
			// A banner with fewer items than its declared count needs a refresh. For example,
			// count 5 with 3 items returns true.
			return mBanner == null || mBanner.items == null
					|| mBanner.items.size() < mBanner.count;
		case TYPE_BILLBOARDLIST:
			return mBillBoardList == null || mBillBoardList.size() == 0;
		}
		// Unknown types always report that a refresh is needed.
		return true;
	}

	/**
	 * set refresh tag
	 * 
	 * @param refresh
	 */
	public void setIsSongBoardRefreshed(boolean refresh) {
		mIsSongBoardRefreshed = refresh;
	}

	/**
	 * get refresh tag
	 * 
	 * @return
	 */
	public boolean getIsSongBoardRefreshed() {
		return mIsSongBoardRefreshed;
	}
	public void setIsBillBoardRefreshed(boolean refresh){
		mIsBillBoardRefreshed = refresh;
	}
	
	public boolean getIsBillBoardRefreshed(){
		return mIsBillBoardRefreshed;
	}
	/**
	 *  释放数据
	 */
	public void releaseData(){
		// The lists are cleared before being nulled, so anyone still holding a list returned by a
		// getter sees it empty.
		if (mSongBoardList != null) {
		    mSongBoardList.clear();
		    mSongBoardList = null;
		}
		if (mBillBoardList != null) {
	        mBillBoardList.clear();
	        mBillBoardList = null;
		}
		
		mBanner = null;
        // The refresh flags are left unchanged.
        mManager = null;
	}
}
