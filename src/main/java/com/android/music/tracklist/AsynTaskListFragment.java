/*
 * Base for online track-list fragments that load songs off the main thread and add more pages as
 * the user scrolls. startAsynTask hands the subclass's doSomethingWhenThreadRun to a pool thread,
 * which sends the result back to mHandler under one of three message codes. The handler appends
 * items to mTrackList, picks the empty or error view, and clears isLoadingData so the scroll
 * listener can request the next page through doWhenScrolltoDown. Bulk mode keeps selected
 * positions in mListAllOp for downloadAllSong, and downloadListener, registered in onCreate and
 * removed in onDestroy, refreshes download marks.
 */
package com.android.music.tracklist;

import amigo.app.AmigoAlertDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;

import com.android.music.AppConfig;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.SingerActivity;
import com.android.music.download.DownloadListener;
import com.android.music.download.DownloadStatusChangeRefreshListener;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class AsynTaskListFragment extends BaseListFragment {
	private String mDateSource;
	private String mListType = "10";
	private boolean isLoadingData = false;
	private String mSNoMoreContent = "";
	private String mSRefurbish = "";
	private String mSLoading = "";

	/**
	 * Message codes sent to mHandler. The same values are also passed to setState and stored in
	 * mMsg_what.
	 */
	private static final int LOAD_DATA_COMPLETED = 0;

	private static final int NO_DATA_LOADED = 1;

	private static final int DATA_SIZE_ZERO = 2;

	/**
	 * Last code handled by mHandler; getDataInfoString uses it to choose between the no-data text
	 * and the network-error text.
	 */
	private int mMsg_what = LOAD_DATA_COMPLETED;
	
	
	private String mNoDataString = null;
	private String mNetErrorString = null;
	
	
	protected void doWhenLoadCompleted(){
	}
	
	
	/**
	 * Built with the no-argument constructor, so it runs on the thread that constructs the
	 * fragment; load results reach the list through this handler.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mMsg_what = msg.what;
			switch (msg.what) {
			case NO_DATA_LOADED:
				Log.i("qinl", "NO_DATA_LOADED");
				isLoadingData = false;
				setFootAndHeadViewState(null);
				notifyDataSetChanged();
				break;
			case LOAD_DATA_COMPLETED:
				// Results are appended rather than swapped in, so successive pages accumulate.
				// initList creates the list only when it is still null.
				final List<TrackInfoItem> tmp = (List<TrackInfoItem>) msg.obj;
				LogUtil.i(TAG, "LOAD_DATA_COMPLETED size == " + tmp.size());
				initList();
				mTrackList.addAll(tmp);
				setFootAndHeadViewState(tmp);
				doWhenLoadCompleted();
				notifyDataSetChanged();
				isLoadingData = false;
				break;
			case DATA_SIZE_ZERO:
				isLoadingData = false;
				setFootAndHeadViewState(null);
				notifyDataSetChanged();
				break;
			}
		}
	};
	
	public  boolean isDisableClickCheckBox(){
		return true;
	}
	
	public void doOnCheckBoxClick(List<Integer> listIndex){
	}
	
	protected String getDataSizeZeroString() {
		return mNoDataString;
	}
	
	

	@Override
	protected String getDataInfoString() {
		// Only DATA_SIZE_ZERO yields the no-data text; NO_DATA_LOADED and LOAD_DATA_COMPLETED both
		// yield the network-error text.
		return  mMsg_what == DATA_SIZE_ZERO?getDataSizeZeroString():mNetErrorString;
	}

	public void setDateSource(String dateSource) {
		this.mDateSource = dateSource;
	}
	
	public void setListType(String listType) {
		this.mListType = listType;
	}
	
	public void startAsynTask(String keyWord){
		startAsynTask();
	}
	
	
	public void startAsynTask() {
		// When this check holds, only the warning is shown and no load starts, so isLoadingData
		// keeps its previous value.
		if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
			showWLANSwitchWarnInfo();
			dismissFootView();
		} else {
			// doOnListViewInitEnd hides the list view, so the first load shows the progress view;
			// later loads, with the list visible, only update the state.
			if (getListView() != null && getListView().getVisibility() == View.VISIBLE) {
				setState(LOAD_DATA_COMPLETED);
			} else {
				showProgress();
			}
			isLoadingData = true;
			ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(null) {

				@Override
				public Object executeTask() {
					// Drops a completed result that is still waiting in the queue, so an older
					// page that was sent but not yet delivered is not appended after this one.
					mHandler.removeMessages(LOAD_DATA_COMPLETED);
					final List<TrackInfoItem> tmp = doSomethingWhenThreadRun();

					// Outcome routing: a non-empty list goes to LOAD_DATA_COMPLETED; null while
					// the network is off goes to NO_DATA_LOADED; an empty list, or null with the
					// network on, goes to DATA_SIZE_ZERO.
					if (tmp != null && tmp.size() > 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = tmp;
						msg.what = LOAD_DATA_COMPLETED;
						mHandler.sendMessage(msg);
					} else if (tmp == null && !AppConfig.getInstance().isNetworkEnabled()) {
						mHandler.removeMessages(NO_DATA_LOADED);
						mHandler.sendEmptyMessage(NO_DATA_LOADED);
					} else {
						mHandler.removeMessages(DATA_SIZE_ZERO);
						mHandler.sendEmptyMessage(DATA_SIZE_ZERO);
					}
					return null;
				}
			});
		}
		notifyDataSetChanged();
	}
	
	public AsynTaskListFragment() {
		// Creates the list at construction, so getTrackList and the listeners see an empty list
		// rather than null before any load.
		initList();
	}
	
	private void initList() {
		if (mTrackList == null) {
			mTrackList = new ArrayList<TrackInfoItem>();
		}
	}
	public List<TrackInfoItem> getTrackList(){
		return mTrackList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList();
		mSNoMoreContent = getResources().getString(R.string.remind_nomorecontent);
		mSRefurbish = getResources().getString(R.string.remind_upglide_refurbish);
		mSLoading = getResources().getString(R.string.online_downloading);
		mNoDataString = getResources().getString(R.string.nodata_refurbish);
		mNetErrorString = getResources().getString(R.string.neterror_refurbish);
	    // Paired with the unregister call in onDestroy. While registered, download events redraw
	    // this list.
	    MusicDownloadManager.getInstance().registerDownloadListener( downloadListener);

	}

	private AmigoAlertDialog mAlertDialog;
	
	@Override
	public void onDestroy(){

		if(mAlertDialog!=null&&mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		super.onDestroy();
		MusicDownloadManager.getInstance().unRegisterDownloadListener( downloadListener);
	}
	
	protected abstract List<TrackInfoItem> doSomethingWhenThreadRun();
	@Override
	protected OnItemClickListener getGroupClickListener() {
		return onItemClickListener;
	}
	

	@Override
	protected boolean isOnlineList() {
		return true;
	}
	
	@Override
	protected OnScrollListener getOnScrollListener(){
		return onScrollListener;
	}
	
	@Override
	protected OnClickListener getRandomClickListener(){
		return randomOnClickListener;
	}
	
	
	/**
	 * First chooses the state view. A non-empty list hides it. An empty list on a search or singer
	 * screen shows the search or general state view when online, and the no-result view when
	 * offline. Any other empty list shows no-result. Then, when offline, DATA_SIZE_ZERO is set
	 * after 500 ms; when online with tmp null or empty, NO_DATA_LOADED is set at once.
	 */
	protected void setFootAndHeadViewState(List<TrackInfoItem> tmp) {
		if (mTrackList.size() > 0) {
			hideStateInfo();
		} else if(getActivity() instanceof SearchResultActivity || getActivity() instanceof SingerActivity) {
			if (AppConfig.getInstance().isEnableNetwork()) {
			    if( getActivity() instanceof SearchResultActivity) {
			    	showSearchStateInfo();
			    } else {
			    	showStateInfo();
			    }
			} else {
				showNoResultInfo();
			}
		} else {
			showNoResultInfo();
		}

		if (!AppConfig.getInstance().isEnableNetwork()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setState(DATA_SIZE_ZERO);
				}
			}, 500);
		} else if (tmp == null || tmp.size() == 0) {
			setState(NO_DATA_LOADED);
		}		
	}
	
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("qinl", view.getLastVisiblePosition() + ", " + mTrackList.size());
			// Paging fires when scrolling stops near the end. For example, with 30 tracks and last
			// visible position 21, 21 - 1 = 20 >= 30 - 10, so the next page is requested.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() - 1 >= mTrackList.size() - 10) {
				LogUtil.i(TAG, "doWhenScrolltoDown isLoadingData=" + isLoadingData);
				
				// When offline, the state is set to DATA_SIZE_ZERO after 500 ms, but the paging
				// request below still runs.
				if( AppConfig.getInstance().isEnableNetwork() == false ) { //网络未连接
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setState(DATA_SIZE_ZERO);
						}
					}, 500);
				}
				
				// isLoadingData blocks a second request while one is in flight; only mHandler
				// clears it.
				if (!isLoadingData && getFooterState() != 1) {
					doWhenScrolltoDown();
				}
			}
		}

		@Override
		public void onScroll(AbsListView listview, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer appears only when the list holds more rows than fit on screen.
			if (totalItemCount > visibleItemCount) {
				showFootView();
			} else {
				dismissFootView();
			}
		}
	};

	/**
	 * 加上响应点击事件 Add the response event onClick
	 */
	protected OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MusicUtils.isListEmpty(mTrackList)) {
				LogUtil.e(TAG, "onItemClick empty track list");
				return;
			}

			// position is used directly as an index into mTrackList, so it must fall inside the
			// list.
			if (position < 0 || position >= mTrackList.size()) {
				LogUtil.e(TAG, "onItemClick invalid position " + position);
				return;
			}

			TrackInfoItem info = mTrackList.get(position);
			// Entries with song id 0 are not played.
			if (info.getSongId() == 0) {
				LogUtil.e(TAG, "onItemClick invalid song id");
				return;
			}

			// Plays the whole list starting from the tapped song, then sends ITEM_ONCLICK to
			// mFHandler after 1500 ms.
			MusicUtils.playOnlineListAll(getActivity(), mTrackList, position, mDateSource, mListType);
			MusicUtils.updateNowPlaying(getActivity());
			mFHandler.sendEmptyMessageDelayed(ITEM_ONCLICK, 1500);
		}
	};

	protected abstract void doWhenScrolltoDown();

	/** 加上响应点击事件 Add the response event onClick */
	protected OnClickListener randomOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mTrackList == null || mTrackList.size() <= 0) {
				return;
			}
			Random ran = new Random();
			// nextInt gives a start index from 0 to size - 1; for example, 0..4 for five tracks.
			int num = ran.nextInt(mTrackList.size());
			MusicUtils.playOnlineListAllRandom(getActivity(), mTrackList, num, mDateSource, mListType);
		}
	};

	@Override
	public void doOnListViewInitEnd() {
		// Stays hidden until data arrives; startAsynTask reads this visibility to choose between
		// the progress view and setState.
		getListView().setVisibility(View.GONE);
	}
	
	public boolean isBulking(){
		return mbIsBulk;
	}
    
    public void enterBulkOperate(){
    	// Entering and leaving bulk mode both start from an empty selection.
    	setIsBulkOperate(true);
    	initBulkList();
    }
    
    public void leaveBulkOperate(){
    	setIsBulkOperate(false);
    	initBulkList();
    }
    
    public List<Integer> getListAllOp(){
		return mListAllOp;
	}
	private List<Integer> mListAllOp; 
	/**
	 * Creates the synchronized selection list on first use and empties it on every call.
	 */
	private void initBulkList(){
		if(mListAllOp == null)
			mListAllOp = Collections.synchronizedList(new ArrayList<Integer>()); 
		mListAllOp.clear();
	}
	
	/**
	 * 
	 * @param bCheck 是否 check
	 */
	private void modifyBulkList(boolean bCheck,Integer pos){
		// pos is an Integer, so remove deletes by value, not by index. add does not check for
		// duplicates, and remove drops only the first match. Nothing changes until initBulkList
		// has created mListAllOp.
		try{
			if(mListAllOp != null&&mTrackList!=null){
				if(bCheck){
					mListAllOp.add(pos);
				}else{
					mListAllOp.remove(pos);
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 勾选多选框
	 */
    protected OnClickListener checkBoxOnClickListener = new OnClickListener() {
        public void onClick(View v) {
        	// isDisableClickCheckBox returns true by default. The click has already toggled the
        	// box, so setting the opposite state undoes it and the selection stays unchanged.
        	if( isDisableClickCheckBox() ){
        		CheckBox cb = (CheckBox)v;
        		cb.setChecked(  !cb.isChecked() );        
        	}else{
        		// Otherwise the state after the click decides between add and remove. The view's
        		// tag must hold the row position as an Integer, and the subclass receives the
        		// whole selection.
        		boolean bCheck =  (v instanceof CheckBox &&((CheckBox)v).isChecked());
        		try{
        		 modifyBulkList(bCheck,(Integer)v.getTag());
        		 Log.i("qinl", mListAllOp.toString());
        		 doOnCheckBoxClick(mListAllOp);
        		}catch(Exception e){
        			e.printStackTrace();
        			Log.i("qinl", e.toString());
        		}
        	}
         }
    };

	@Override
	public OnClickListener getCheckBoxClickListener() {
		return checkBoxOnClickListener;
	}
	
	@Override
	protected boolean isCheckedByPos(int pos){
		 // pos is boxed, so indexOf searches by value.
		 return mListAllOp != null && mListAllOp.indexOf(pos) != -1;
	}
	
	/**
	 * 添加单个到多选list
	 */
	public void addSingleSongToBulk(int pos){
		try{
				// Out-of-range positions are ignored.
				if(pos>=0&&pos<mTrackList.size())
					modifyBulkList(true,pos);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	/**
	 * 添加所有歌曲到多选List
	 */
	public void addAllSongToBulk(){
		// Clearing first keeps each position once; for example, three tracks give [0, 1, 2].
		initBulkList();
		if(mTrackList!=null){
			int num = mTrackList.size();
			Log.i("qinl", "num = " + num);
			for(int i=0;i<num  ;i++){
				modifyBulkList(true,i);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 从多选list移除所有歌曲
	 */
	public void removeAllSongFromBulk(){
		// Empties the selection, so isCheckedByPos reports false for every row on the redraw.
		initBulkList();
		notifyDataSetChanged();
	}
	
	public void downloadAllSong() {
		if(mTrackList==null||mListAllOp==null){
			return;
		}
		try{
			List<TrackInfoItem> downloadList = new ArrayList<TrackInfoItem>();
			// Items are collected in selection order. A position beyond the list throws inside the
			// try, so startDownloads is skipped and nothing is downloaded.
			for (int i=0;i<mListAllOp.size();i++){
				TrackInfoItem item = mTrackList.get(mListAllOp.get(i));
				if(item!=null)
					downloadList.add(item);
			}
			MusicDownloadManager.getInstance().startDownloads(getActivity(), downloadList);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * 初始化歌曲列表右上角的随机播放和批量下载的UI
	 * @see com.android.music.tracklist.BaseListFragment#initSongListOperateItem(android.view.View)
	 */
	@Override
	protected void initSongListOperateItem(View view) {
		view.findViewById(R.id.net_songlist_operate_item).setVisibility( View.VISIBLE );
		View temp = view.findViewById( R.id.random_play );
		temp.setOnClickListener(getRandomClickListener());
		
		temp = view.findViewById( R.id.bulk_download );
		temp.setOnClickListener(getDelAllClickListener());
	}
	
	private static final String TAG = "AsynTaskListFragment";
	
    public DownloadListener downloadListener = new DownloadStatusChangeRefreshListener() {

        @Override
        public void refreshForsStartDownload() {
        	sHasSongDownloading =true;
        	// Each callback reloads the downloading ids from the manager before redrawing, so rows
        	// reflect the manager's current set.
        	mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
        	notifyDataSetChanged();
        }

        @Override
        public void refreshForPauseDownload() {
        	mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
        	notifyDataSetChanged();
        }

        @Override
        public void refreshForDownloadComplete(
                TrackInfoItem trackInfoItem) {
        	mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
        	if (null != mTrackList) {
                // The loop does not stop at the first match, so every entry with the same song id
                // is marked downloaded and gets the new bitrate and file link.
                for (TrackInfoItem song : mTrackList) {
                    if (song.getSongId() == trackInfoItem.getSongId()) {
                        song.setHasBeeanDownloaded(true);
                        song.setBitrate(trackInfoItem.getBitrate());
                        song.setFileLink(trackInfoItem.getFileLink());
                        
                    }
                }
            }
        	notifyDataSetChanged();
        }
        
        @Override
        public void refreshForAllSongDownloadComplete() {
        	// Cleared only when all downloads finish; a pause leaves it set.
        	sHasSongDownloading =false;
        	notifyDataSetChanged();
        }
    };

}
