/*
 * Shows a list of top boards, each with a short preview of its songs, and lets the user start
 * playing a whole board. On creation a background Task loads the board list from local storage. If
 * that result is empty, GetTopBoardListThread fetches it from the server, and a successful server
 * fetch then starts GetTopBoardDetailInfoThread. Background work reports back only through
 * mHandler, which runs on the UI thread, writes the shared fields mTopBoardItems and
 * mTrackInfoItems, switches between the list and the info view, and refreshes MyAdapter. The music
 * service is bound in onStart and unbound in onStop.
 */
package com.android.music;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.TopListDetailItemLayout;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both inflate calls in this class (footer and list rows) pass a null parent, which is why the
 * inflate lint check is suppressed.
 */
@SuppressLint("InflateParams")
public class TopBoardsActivity extends MusicBaseActivity {
    
    private static final String TAG = TopBoardsActivity.class.getSimpleName();

    /**
     * Sent by GetTopBoardListThread with the server board list (possibly null or empty) in obj.
     */
    private static final int MSG_BOARD_LIST_COMPLETE = 0;
    
    /**
     * Sent once per loop pass by GetTopBoardDetailInfoThread, each time carrying the same growing
     * list of per-board song lists.
     */
    private static final int MSG_BOARD_DETAIL_PART_COMPLETE = 1;
    
    /**
     * This message is handed to the background Task in loadTopListFromLocal; the handler reads its
     * obj as the stored board list and copes with an obj that is not a List.
     */
    private static final int MSG_LOAD_TOP_LIST_FROM_LOCAL = 2;
    
    /**
     * Every song request in this class asks for page 1; only the page size differs (30 for
     * playback, 3 for previews).
     */
    private static final int LOAD_TOPLIST_DATA_BEGIN_PAGE_NUMBER = 1;
    
    /**
     * A Handler built without a Looper attaches to the thread constructing the activity, the main
     * thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {

    	/*
    	 * 耗时操作、网络操作会被放入异步线程，之后以消息的方式发至mHandler，在UI线程执行界面更新操作
    	 */
    	@SuppressWarnings("unchecked")
        @Override
         public void handleMessage(Message msg) {

    		// Every branch, failures included, ends at notifyDataSetChanged below, so getCount
    		// always sees the latest mTopBoardItems.
    		switch (msg.what) {
    		case MSG_BOARD_LIST_COMPLETE://获取所有榜单的数据
    			mTopBoardItems = (List<BoardItem>) msg.obj;
                // A missing or empty list shows the retry view and skips the detail fetch
                // entirely.
                if (mTopBoardItems == null || mTopBoardItems.size() == 0) {
                    showNotGelivable();
                    break;
                }
                LogUtil.i("erliang", "======== load item");
                hideInfoView();
                // The detail thread reads mTopBoardItems, so it is started only after the field
                // has been assigned above.
                new GetTopBoardDetailInfoThread().start();
    			break;
    		case MSG_BOARD_DETAIL_PART_COMPLETE:
    			// Each message replaces the field with the same list reference, which grows as the
    			// detail thread adds entries.
    			mTrackInfoItems = (List<List<TrackInfoItem>>)msg.obj;
    			break;
            case MSG_LOAD_TOP_LIST_FROM_LOCAL:
                // On a non-empty local result the list is shown as loaded and no server fetch or
                // detail thread runs; an empty or non-list result falls back to the server.
                if (msg.obj instanceof List<?>) {
                    mTopBoardItems = (List<BoardItem>)msg.obj;
                    if (!MusicUtils.isListEmpty(mTopBoardItems)) {
                        LogUtil.d(TAG, "loadTopListFromLocal done");
                        hideInfoView();
                    } else {
                        showNotGelivable();
                        new GetTopBoardListThread().start();
                    }
                } else {
                    showNotGelivable();
                    new GetTopBoardListThread().start();
                }
                break;
    		}
    		mAdapter.notifyDataSetChanged();
         }
    };
    
    /**
     * Written only on the UI thread by the handler, but read by the detail thread and by the play
     * control event.
     */
    private List<BoardItem> mTopBoardItems;
    
    private List<List<TrackInfoItem>> mTrackInfoItems;
    
    /**
     * Songs of the board most recently chosen for playback, rebuilt on each getTheBoardSongs call.
     */
    private List<TrackInfoItem> mCurrentPlayTrackInfoItem;
    
    private ListView mListView;
    
    private MyAdapter mAdapter;
    
    private View mInfoView;
    
    private ProgressBar mInfoProgress;
    
    private ImageView mInfoIcon;
    
    private TextView mInfoMessage;
    
    private TopBoardPlayControlEvent mTopBoardPlayControlEvent;
	
    private MusicUtils.ServiceToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topboard);
        // The play control event is configured before initView because getView attaches it to
        // every row.
        mTopBoardPlayControlEvent = new TopBoardPlayControlEvent();
        mTopBoardPlayControlEvent.setRefreshUiListener(mRefreshUi);
        mTopBoardPlayControlEvent.setDataSource("榜单总播放");
        initView();
        // The local load runs after initView, because handleMessage uses mAdapter and the info
        // views.
        loadTopListFromLocal();
		
		AppConfig.getInstance().setYujuStatics(true);
    }
    
    private void loadTopListFromLocal() {
        Message response = mHandler.obtainMessage(MSG_LOAD_TOP_LIST_FROM_LOCAL);
    	ThreadPoolManager.getInstance().executeBackgroundTask(new Task(response) {

            @Override
            public Object executeTask() {
                return BoardHelper.loadTopListDataFromLocal();
            }
        });
    }

	private void initView(){
		mListView=(ListView) this.findViewById(R.id.tb_list);
		initFootView();
		setAdapterForListView();
		initInfoView();
		initTitle();
	}
	
	/**
	 * 根据榜单信息，拿到当前的全部音乐
	 * @param itemIndex
	 */
	private List<TrackInfoItem> getAllSongByBoardItem(int itemIndex){
		// Returns null when there are no boards or the index is out of range, otherwise a new
		// list. For example, with 2 boards, index 3 gives null and index 1 fetches up to 30 songs
		// of board 1. Any error thrown by the fetch is caught, leaving the list empty.
		List<TrackInfoItem> allOnlineTracks = null;
        if(mTopBoardItems != null 
                && mTopBoardItems.size() > itemIndex){
        	allOnlineTracks = new ArrayList<TrackInfoItem>();
        	try {
	    		BoardItem boardItem = mTopBoardItems.get(itemIndex);
	            List<TrackInfoItem> songlist = null;
	            // Skips the blocking song request once the activity is finishing; the caller then
	            // gets an empty list.
	            if (!isFinishing()) {
	                songlist = BoardHelper.getAllSongByTopListId(boardItem.getSongListDataFrom(),
						boardItem.getBoardId(),LOAD_TOPLIST_DATA_BEGIN_PAGE_NUMBER,30);
	            }
		        if (songlist != null) { 
		            LogUtil.i("TopBoardsActivity","songlist.size = " + songlist.size());
		            allOnlineTracks.addAll(songlist);
		        }
		    } catch (Throwable e) {
		        e.printStackTrace();
		    }
        }
    	
	    return allOnlineTracks;
	}
	
	private void initCurrentPlayTrackInfo () {
	    // Creates the list on first use and afterwards clears it, so a board that matches nothing
	    // yields an empty list rather than null.
	    if(mCurrentPlayTrackInfoItem == null){
	        mCurrentPlayTrackInfoItem = new ArrayList<TrackInfoItem>();
	    }
	    mCurrentPlayTrackInfoItem.clear();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        // Releases the binding made with this token in onStart, keeping each bind paired with one
        // unbind.
        MusicUtils.unbindFromService(mToken);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mToken = MusicUtils.bindToService(this, mServiceConnection);
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses any dialog still shown before the window goes away.
        AlertDlgFac.dismissDialog();
        super.onDestroy();
    }

	private void setAdapterForListView(){
		mAdapter=new MyAdapter(TopBoardsActivity.this); 
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * The footer is added before setAdapterForListView runs in initView, because older ListView
	 * versions accept footers only before an adapter is set.
	 */
	public void initFootView() {
		LinearLayout mFootView = (LinearLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_foot, null);
		TextView textview = (TextView) mFootView.findViewById(R.id.downloading);
		String noMoreContent = getString(R.string.remind_nomorecontent);
		textview.setText(noMoreContent);
		textview.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		mListView.addFooterView(mFootView);
	}
	

	private void initTitle(){
		ImageButton mBack=(ImageButton) findViewById(R.id.back);
		TextView mTitle=(TextView) findViewById(R.id.title);
		mTitle.setText(R.string.alltopboard);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TopBoardsActivity.this.finish();
			}
		});
	}
	
	/**
	 * Positions the info view and its spinner, then ends in the loading state, which remains until
	 * the handler reports a result.
	 */
	private void initInfoView() {
        mInfoView = findViewById(R.id.info_stub);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mInfoView.getLayoutParams();
        int margintop = (int) getResources().getDimension(R.dimen.info_margintop_board);
        param.setMargins(0, margintop, 0, 0);
        mInfoView.setLayoutParams(param);

        // If the spinner's layout params are not RelativeLayout params, the margin change is
        // skipped and the default layout kept.
        try {
            mInfoProgress = (ProgressBar) findViewById(R.id.info_progress);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInfoProgress.getLayoutParams();
            int progressMargintop = (int) getResources().getDimension(R.dimen.info_board_progress_margintop);
            params.setMargins(0, progressMargintop, 0, 0);
            mInfoProgress.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInfoIcon = (ImageView) findViewById(R.id.info_icon);
        mInfoIcon.setClickable(true);
        mInfoMessage = (TextView) findViewById(R.id.info_message);
        
        // theme type 1: Amigo theme
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
            mInfoIcon.setImageResource(R.drawable.webview_bg);
            mInfoMessage.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
        }

        // Tapping the error icon retries directly from the server and shows the spinner until
        // MSG_BOARD_LIST_COMPLETE arrives.
        mInfoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	new GetTopBoardListThread().start();
                showProgress();
            }
        });
        mInfoMessage.setText(R.string.neterror_refurbish);
        showProgress();
    }
    
    /**
     * Spinner only: icon and message hidden while a request is pending.
     */
    private void showProgress() {
        showInfoView();
        mInfoIcon.setVisibility(View.GONE);
        mInfoMessage.setVisibility(View.GONE);
        mInfoProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Icon and message visible, spinner hidden; tapping the icon retries.
     */
    private void showNotGelivable() {
        showInfoView();
        mInfoIcon.setVisibility(View.VISIBLE);
        mInfoMessage.setVisibility(View.VISIBLE);
        mInfoProgress.setVisibility(View.GONE);
    }

    /**
     * The info view and the list are shown mutually exclusively; these two methods toggle them
     * together.
     */
    private void hideInfoView() {
        if (mInfoView != null) {
            mInfoView.setVisibility(View.GONE);
        }
        if (mListView != null) {
        	mListView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showInfoView() {
        if (mInfoView != null) {
            mInfoView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
        	mListView.setVisibility(View.GONE);
        }
    }
	
    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookup.
     */
    private static class ViewHolder {
        TopListDetailItemLayout layout;
    }
	
    private class TopBoardPlayControlEvent extends AbsBoardPlayControlEvent {

        /**
         * Finds the position of the board by equals and fetches that board's songs. With no match,
         * the cleared list from initCurrentPlayTrackInfo is returned. On a match, the field is
         * replaced by the result of getAllSongByBoardItem, which may be null.
         */
        protected List<TrackInfoItem> getTheBoardSongs(BoardItem boardItem) {
            initCurrentPlayTrackInfo();
            for(int i=0; i < mTopBoardItems.size(); i++) {
                BoardItem tmp = mTopBoardItems.get(i);
                if(boardItem.equals(tmp)) {
                    mCurrentPlayTrackInfoItem = getAllSongByBoardItem(i);
                    break;
                }
            }
            return mCurrentPlayTrackInfoItem;
        }

        @Override
        protected List<BoardItem> getBoardList() {
            // Hands out the live field rather than a copy, so later handler updates are visible to
            // the caller.
            return mTopBoardItems;
        }

    }
    
    /**
     * Lets the play control event redraw the rows, for instance to reflect a change in playback
     * state.
     */
    private AbsBoardPlayControlEvent.IRefreshUi mRefreshUi = new AbsBoardPlayControlEvent.IRefreshUi() {
        
        @Override
        public void onRefreshUi() {
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
	private class MyAdapter extends BaseAdapter {
       private LayoutInflater mInflater;   
       
       public MyAdapter(Context context){
    	   mInflater = LayoutInflater.from(context);
       }
       @Override
       public int getCount() {
    	   // A null board list counts as zero rows, so the adapter can be set before any data
    	   // arrives.
    	   return mTopBoardItems == null ? 0: mTopBoardItems.size();
       }
   
       @Override
       public Object getItem(int arg0) {
           // Rows are driven directly from mTopBoardItems in getView, not through getItem.
           return null;
       }

       @Override
       public long getItemId(int arg0) {
           return arg0;
       }
	@Override
       public View getView(int pos, View convertView, ViewGroup arg2) {
    	   ViewHolder viewholder = null;
           // A recycled view already carries its ViewHolder from an earlier inflate.
           if (convertView != null) {
        	   viewholder = (ViewHolder) convertView.getTag();
           } else {
        	   viewholder = new ViewHolder();
               convertView = mInflater.inflate(R.layout.mainhot_toplist_business_layout, null);
               viewholder.layout = (TopListDetailItemLayout)convertView
            		   			.findViewById(R.id.top_list_item_layout);
               convertView.setTag(viewholder);
           }
           
           if (mTopBoardItems != null
                   && mTopBoardItems.size() > pos) {
               viewholder.layout.setBoardItem(mTopBoardItems.get(pos));
           }
           // The row preview comes from the board item's own music list, set by
           // GetTopBoardListThread or present in the locally loaded items.
           List<TrackInfoItem> trackInfoItems = mTopBoardItems.get(pos).getMusicList();
           viewholder.layout.setBoardDetailInfo(trackInfoItems);
           // All rows share one play control event, which works out the board's songs only when
           // playback is requested.
           viewholder.layout.setPlayControlEvent(mTopBoardPlayControlEvent);
           
           return convertView;
       }
    }
	
	/*
	 * 开线程，从服务器、网络请求榜单的数据
	 */
	private class GetTopBoardListThread extends Thread{
		
		private Context mContext = GnMusicApp.getInstance().getApplicationContext();
		
		public GetTopBoardListThread(){
		    
		}
		
		@Override
        public void run() {
			// Runs on this worker thread because the server request blocks.
			List<BoardItem> topBoardItems = BoardHelper.getAllTopListFromServer();
            if (!MusicUtils.isListEmpty(topBoardItems)) {
                // Songs for SDK-sourced boards come from one map lookup keyed by board id; other
                // boards each need their own 3-song request.
                Map<String, List<TrackInfoItem>> musicListMap = UltimateMusic.getInstance()
                                                                .getDisplayedMusicListOfAllTopLists();
                for (BoardItem eachItem : topBoardItems) {
                    String topListId = eachItem.getBoardId();
                    
                    List<TrackInfoItem> trackInfoItems = null;
                    // data from the SDK, otherwise from the server
                    if(eachItem.getSongListDataFrom() == AppConsts.REQUEST_MUSIC_DATA_FROM_SDK) {
                        trackInfoItems = musicListMap.get(topListId);
                    } else {
                        trackInfoItems = BoardHelper.getAllSongByTopListId(
                            2, topListId, 
                            LOAD_TOPLIST_DATA_BEGIN_PAGE_NUMBER,3);
                    }
                    
                    // A missing map entry or a failed request stores null as that board's music
                    // list.
                    eachItem.setMusicList(trackInfoItems);
                }
            }
			// Posted even for a null or empty result, so the handler can switch to the retry view.
			mHandler.obtainMessage(MSG_BOARD_LIST_COMPLETE, topBoardItems).sendToTarget();
        }
		
	}
	
	/**
	 * Fetches a 3-song preview for every board, using each board's own data source.
	 */
	private class GetTopBoardDetailInfoThread extends Thread{
		
		public GetTopBoardDetailInfoThread(){
			
		}
		
		@Override
        public void run() {
            try {
            	List<List<TrackInfoItem>> allTrackInfoItems = new ArrayList<List<TrackInfoItem>>();
            	// Reads the UI-owned board list from this worker thread, iterating over the list
            	// that was current when the thread started.
            	for(int i = 0; i < mTopBoardItems.size(); i++) {
            		LogUtil.i("erliang", "======== item songs");
             		String topListId = mTopBoardItems.get(i).getBoardId();
		            List<TrackInfoItem> trackInfoItems = BoardHelper.getAllSongByTopListId(
		                        mTopBoardItems.get(i).getSongListDataFrom(),topListId,
		                        LOAD_TOPLIST_DATA_BEGIN_PAGE_NUMBER, 
		                        3);
                    if(trackInfoItems != null) {
                        LogUtil.d(TAG, "GetTopBoardDetailInfoThread getMusicListByTopListId "
                                + topListId + " --> " 
                                + trackInfoItems.size());
		            	// Only non-null results are added, so indices can shift. For boards A, B
		            	// and C where B returns null, the list ends as [A's songs, C's songs].
		            	allTrackInfoItems.add(trackInfoItems);
                    } else {
                        LogUtil.d(TAG, "GetTopBoardDetailInfoThread getMusicListByTopListId "
                                + topListId + " --> empty");
                    }
	            	// Posted on every pass, so the UI gets partial results; a run over 3 boards
	            	// sends 3 messages carrying the same list object.
	            	mHandler.obtainMessage(MSG_BOARD_DETAIL_PART_COMPLETE,allTrackInfoItems).sendToTarget();
            	}
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
	}
	
	/**
	 * Both callbacks are empty, so the activity does nothing when the service connects or
	 * disconnects.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() { 

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
