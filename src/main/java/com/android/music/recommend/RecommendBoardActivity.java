/*
 * Shows a pull-to-refresh list of recommendation items for a user. The first page is fetched on a
 * pooled worker and further pages on a plain thread, and results are applied on the activity's
 * thread through mHandler. A newest load replaces the activity's list and the play list, while a
 * load-more appends a page that continues from the last item's id; mListGeneration lets the
 * handler discard a load-more page if a newer load replaced the list in the meantime. For each
 * item of type "1" whose target id has no picture path yet, a thread looks up the track and stores
 * its small picture path in mHashMap, a map the adapter shares, then asks the adapter to redraw.
 * mFrom picks both the request path and the title, and mUserID defaults to the stored user id.
 */
package com.android.music.recommend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.IMediaPlaybackService;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.RefreshLoadListView;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendBoardActivity extends MusicBaseActivity{
	private static final String LOG_TAG = "RecommendBoardActivity";
    /**
     * These are the message codes mHandler handles. The load-more and picture workers remove
     * pending messages of their own code before sending, so only the latest message of each of
     * those kinds waits in the queue.
     */
    private static final int LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED = 0;
    private static final int LOAD_MORE_RECOMMEND_BOARD_COMPLETED = 1;
    private static final int PIC_DOWNLOAD_COMPLETED = 3;
    private RefreshLoadListView mListView;
	private RecommendBoardAdapter mAdapter;
	private ArrayList<RecommendItemBean> mRecommendItemBeanList;
	private LoadDataLayout mLoadDataLayout;
	private TextView mActionTitle;
	private ImageButton mActionBack;
	private String mUserID;
	private MusicUtils.ServiceToken mToken;
    private IMediaPlaybackService mService = null;
    /**
     * Maps a target id, as a string, to its small picture path. The adapter is handed this same
     * map object, so paths added here are visible to it without another call.
     */
    private HashMap<String, String> mHashMap = new HashMap<String,String>();
    /**
     * Handed to the adapter by reference. A newest load clears it, and every load appends to it.
     */
    ArrayList<TrackInfoItem> mPlayList = new ArrayList<TrackInfoItem>();
    private String mFrom;
    /**
     * Set on the first pause and never cleared. Every resume after the first pause therefore
     * reloads the newest page, while the resume right after onCreate does not.
     */
    private boolean isExecuteOnPasuse = false;
    // Changed on the activity's thread each time a newest load replaces the list.
    private int mListGeneration = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrom = getIntent().getStringExtra("from");
		mUserID = getIntent().getStringExtra("UserID");
		// A missing UserID extra falls back to the logged-in user's stored id, which also makes
		// the newest fetch send the stored secret.
		if(mUserID == null){
			mUserID = MusicPreference.getUId(this.getApplicationContext());
		}
		
		mToken = MusicUtils.bindToService(this, mServiceConnection);
		setContentView(R.layout.recommend_board_activity);
		mRecommendItemBeanList = new ArrayList<RecommendItemBean>();
		initListView();
		// Queuing the fetch before initLoadDataLayout is fine for its result, because mHandler
		// runs on this thread and cannot handle a message until onCreate returns.
		startgetNewestAsync();
		initActionbar();
		
		initLoadDataLayout();
	}

	private void initListView() {
        mListView = (RefreshLoadListView) findViewById(R.id.recommend_board_list);
        // Both pull gestures start enabled. Load-more is switched off when a follow-up page
        // reports a total of zero, and switched on again by each successful newest load.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setRLListViewListener(mListener);
        mAdapter = new RecommendBoardAdapter(getApplicationContext());
        mAdapter.setFrom(mFrom);
        mAdapter.setFromUserId(mUserID);
        mListView.setAdapter(mAdapter);
        mAdapter.setPicPath(mHashMap);
        // Further pages are requested through this callback; mListener's onLoadMore is empty.
        mListView.setILoadDataCallBack(new RefreshLoadListView.ILoadDataCallBack() {

            @Override
            public void loadData() {
            	startgetMoreAsync();
            }
        });
        
	}
	
	private RefreshLoadListView.IRefreshLoadListViewListener mListener = new RefreshLoadListView.IRefreshLoadListViewListener() {
        @Override
        public void onRefresh() {
        	startgetNewestAsync();
        }

        @Override
        public void onLoadMore() {
        }
    };
    
    /**
     * Created while the activity is constructed, so its messages and posted runnables run on the
     * main thread, where the views and shared lists are touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Any exception in here, including one caused by a null msg.obj after a failed fetch,
        	// is logged and ends the loading indicators.
        	try{
        	 switch(msg.what){
             case LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED:
            	 RecommendBean recommendBean = (RecommendBean)msg.obj;
            	 // The network check comes first, so a page that did arrive is still not shown
            	 // while AppConfig reports networking disabled.
            	 if(!AppConfig.getInstance().isEnableNetwork()){
            		 // network unavailable
            		 mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK); 
            		 break;
            	 }
            	 // A failed fetch shows the no-network status, from which a tap reloads.
            	 if(recommendBean == null){
            		 mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
            		 onLoad();
            		 break;
            	 }
            	 if(recommendBean.getRecommendItemBeanList().size() == 0){
            		 // nothing to show
            		 mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
            		 onLoad();
            		 break;
            	 }
            	 // data loaded
            	 mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
            	 // Re-enables load-more in case an earlier follow-up page hit the end and turned
            	 // it off.
            	 mListView.setPullLoadEnable(true);
            	 // Bumping the generation invalidates any load-more already in flight. For
            	 // example, a thread created at generation 2 sends arg1 2, but after this line the
            	 // field is 3, so its page is ignored.
            	 mListGeneration++;
            	 // Clear-then-addAll keeps the same list object, which is the one
            	 // GetMoreRecommenfThread reads its last item from.
            	 mRecommendItemBeanList.clear();
            	 mRecommendItemBeanList.addAll(recommendBean.getRecommendItemBeanList());
            	 if(mRecommendItemBeanList.size() != 0){
            	 // The adapter copies these items into its own list rather than keeping this list
            	 // object.
            	 mAdapter.setRecommendItemBeanList(mRecommendItemBeanList);
            	 savePicPath(mRecommendItemBeanList);
            	 }
            	 onLoad();
            	 // The play list is rebuilt from scratch to match the replaced items; a load-more
            	 // only appends to it.
            	 mPlayList.clear();
            	 sevePlayList(recommendBean.getRecommendItemBeanList());
            	 break;
             case LOAD_MORE_RECOMMEND_BOARD_COMPLETED:
            	 // A page fetched for a list that has since been replaced is dropped.
            	 if(msg.arg1 != mListGeneration){
            		 break;
            	 }
            	 RecommendBean recommendBeanMore = (RecommendBean)msg.obj;
            	 // A total of zero marks the end: the footer shows no content, and load-more stays
            	 // off until the next newest load.
            	 if(recommendBeanMore.getTotal()!=0){
            		 mRecommendItemBeanList.addAll(recommendBeanMore.getRecommendItemBeanList());
            		 if(mRecommendItemBeanList.size() != 0){
              		 mAdapter.setRecommendItemBeanList(mRecommendItemBeanList);
              		 // Only the new page is scanned for pictures, because earlier items were
              		 // scanned when they arrived.
              		 savePicPath(recommendBeanMore.getRecommendItemBeanList());
            		 }
                	 onLoad();
                	 sevePlayList(recommendBeanMore.getRecommendItemBeanList());
            	 }else{
            		 mListView.setNoContent();
            		 mListView.setPullLoadEnable(false);
            	 }
            
            	 break;
             case PIC_DOWNLOAD_COMPLETED:
            	 // Redraws so rows pick up paths that were just put into mHashMap.
            	 mAdapter.notifyDataSetChanged();
            	 break;
             }
        	}catch(Throwable e){
        		Log.d(LOG_TAG, "Throwable e" + e);
        		onLoad();
        	}

        }
    };
    
    /**
     * Starts one picture lookup for each item of type "1" whose target id is not yet a key in
     * mHashMap; items of other types are skipped. Keys appear only after a lookup's posted write
     * runs.
     */
    private void savePicPath(final ArrayList<RecommendItemBean> mRecommendItemBeanList){
    	for(int i=0;i<mRecommendItemBeanList.size();i++){
    		if(mRecommendItemBeanList.get(i).getType().equals("1") && !mHashMap.containsKey(String.valueOf(mRecommendItemBeanList.get(i).getTargetId()))){
        		downloadSongPic(mRecommendItemBeanList.get(i).getTargetId());
    		}	
    	}
    	// Redraws at once, so the rows appear before any picture lookup finishes.
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Runs one raw thread per picture. The result reaches the UI through two handler entries:
     * first the map write, then the redraw message.
     */
    private void downloadSongPic(final long id){
   	new Thread(new Runnable() {
   		@Override
   		public void run() {
   			try{
   				OnlineMusicServer mOnlineMusic = RealServerFactory.getOnlineMusicServer();
   				TrackInfoItem item = mOnlineMusic.getTrackInfoFromId(id);
   				// The path is stored even when no track info comes back, so later scans see the
   				// key and skip that id.
   				String smallPicPath = "";
   				if(item!=null){
   					smallPicPath = item.getSmallPicPath();
   				}
   				final String picPath = smallPicPath;
   				// The map is shared with the adapter, so it is written on the activity's thread.
   				mHandler.post(new Runnable() {
   					@Override
   					public void run() {
   						mHashMap.put(String.valueOf(id), picPath);
   					}
   				});
   				Message msg = mHandler.obtainMessage();
   				msg.what = PIC_DOWNLOAD_COMPLETED;
   	            // Removing pending redraws first collapses several lookups that finish close
   	            // together into a single notifyDataSetChanged.
   	            mHandler.removeMessages(PIC_DOWNLOAD_COMPLETED);
   	            mHandler.sendMessage(msg);
   			}catch(Throwable e){
   				e.printStackTrace();
   			}
   	    }
   	  }).start();
   	
   }
    
    private void startgetNewestAsync() {
        // The fetch is handed to NetworkGuard as a runnable; the callback's onNetworkDisabled
        // override shows the no-network status instead.
        Runnable mOnlyWlanRunnable = new Runnable() {
            @Override
            public void run() {
            	// The message is obtained up front and passed to the Task; the handler's newest
            	// case reads the fetched bean from msg.obj.
            	final Message msg = mHandler.obtainMessage();
            	msg.what = LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED;
                ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(msg) {
                    @Override
                    public Object executeTask() {
                    	RecommendBean recommendBean = null;
                    	try{
                    		String url = null;
                    		// mFrom picks the request path: null selects the general board, and
                    		// the two named values select the ones whose titles are set in
                    		// initActionbar. Any other value leaves url null.
                    		if(mFrom == null){
                    			url = "/music/acc/getRecomment?";
                    		}else if(mFrom.equals("MyRcommend")){
                    			url = "/music/acc/getUserRecomment?";
                    		}else if(mFrom.equals("MyPraised")){
                    			url = "/music/acc/praisedRecGet.do?";
                    		}
                    		String mSecret = "";
                        	// The stored secret is sent only when the board shows the logged-in
                        	// user's own id; for any other user an empty secret goes with the
                        	// request.
                        	if(MusicPreference.getUId(getApplicationContext()).equals(mUserID)){
                    			mSecret = MusicPreference.getUserSecret(getApplicationContext());
                    		}
                    		// Passes -1 where the load-more call passes the last item's id; apart
                    		// from the secret, the other arguments are the same.
                    		recommendBean = RecommendUtil.getRecommendIofo(getApplicationContext(), -1, 20, url, mUserID, mSecret, 0, -1, -1);
                    	}catch(Throwable e){
                    		e.printStackTrace();
                    	}
                    	return recommendBean;
                    }
                });
            }
        };
        NetworkGuard.getInstance().enqueueNetworkAction(
                new OnCloseOnlyWlanCallback(false, true, mOnlyWlanRunnable) {
                    @Override
                    public void onNetworkDisabled() {
                    	// network unavailable
                    	mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
                    }
                });
    }
    
    private void startgetMoreAsync() {
    	// Both the 200 ms delay and the thread start are scheduled on a Handler bound to the
    	// calling thread's looper, so that thread must have one.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
        		GetMoreRecommenfThread mGetMoreThread = new GetMoreRecommenfThread();
        		mGetMoreThread.start();				
			}
		}, 200);
    	
    }
    
    /**
     * Fetches the page after the last item held when the thread was created, and sends it with
     * that generation. With an empty list it makes no request and sends a null bean.
     */
    private class GetMoreRecommenfThread extends Thread {
    	// Read on the activity's thread when the thread is created.
    	private final int mGeneration = mListGeneration;
    	private final RecommendItemBean mLast = mRecommendItemBeanList.size() != 0 ? mRecommendItemBeanList.get(mRecommendItemBeanList.size() - 1) : null;
    	public void run(){
    		RecommendBean recommendBean = null;
    		try{
    			String url = null;
            	if(mLast != null){
            		if(mFrom == null){
                		url = "/music/acc/getRecomment?";
                	}else if(mFrom.equals("MyRcommend")){
                		url = "/music/acc/getUserRecomment?";
                	}else if(mFrom.equals("MyPraised")){
                		url = "/music/acc/praisedRecGet.do?";
                	}
            		// The page continues after mLast's id, and this call always sends the stored
            		// secret.
            		recommendBean = RecommendUtil.getRecommendIofo(getApplicationContext(), mLast.getId(), 20, url, mUserID, MusicPreference.getUserSecret(getApplicationContext()), 0, -1, -1);   
            	}
    		}catch(Throwable e){
    			e.printStackTrace();
    		}
        	Message msg = mHandler.obtainMessage();
            msg.obj = recommendBean;
            msg.what = LOAD_MORE_RECOMMEND_BOARD_COMPLETED;
            // Carries the generation captured when the thread was created; the handler compares it
            // with mListGeneration.
            msg.arg1 = mGeneration;
            // Only the newest pending load-more result is kept in the queue.
            mHandler.removeMessages(LOAD_MORE_RECOMMEND_BOARD_COMPLETED);
            mHandler.sendMessage(msg);
    	}
    }
    
    /**
     * Ends both the pull-refresh and the load-more indicators, whichever one was running.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    
    private void initActionbar() {
        mActionBack = (ImageButton)findViewById(R.id.back);
        mActionTitle = (TextView)findViewById(R.id.title);
        // Titles follow the same mFrom values as the request paths.
        if(mFrom == null){
        	mActionTitle.setText(R.string.recommend_more);
        }else if(mFrom.equals("MyRcommend")){
        	mActionTitle.setText(R.string.my_recommended_songs);
        }else if(mFrom.equals("MyPraised")){
        	mActionTitle.setText(R.string.my_thumbs_up);
        }
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 finish();
            }
        });
    }
    
    /**
     * mService is assigned and cleared here only. The connection is bound in onCreate and released
     * in onDestroy.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(mToken);
    }

    /**
     * Appends one play-list entry per item, copying the target id, artist and target name, with
     * the source type set from the number 4. A null list adds nothing.
     */
    private void sevePlayList(ArrayList<RecommendItemBean> mRecommendItemBean){
    	if(mRecommendItemBean != null){
    		for(int i=0;i<mRecommendItemBean.size();i++){
    			TrackInfoItem mTrackInfoItem = new TrackInfoItem();
    			mTrackInfoItem.setSongId(mRecommendItemBean.get(i).getTargetId());
    			mTrackInfoItem.setArtist(mRecommendItemBean.get(i).getArtist());
    			mTrackInfoItem.setTitle(mRecommendItemBean.get(i).getTargetName());
    			mTrackInfoItem.setSongSourceType(String.valueOf(4));
    			mPlayList.add(mTrackInfoItem);
    		}
    		if(mPlayList.size() != 0 ){
    			// Hands over the same list object, so later appends reach the adapter without
    			// another call.
    			mAdapter.setPlayList(mPlayList);
    		}
    	}
    }
    
    @Override
	protected void onPause() {
		isExecuteOnPasuse  = true;
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		if(isExecuteOnPasuse ){
			// Reloads from the first page, which replaces whatever was loaded and bumps the
			// generation.
			startgetNewestAsync();
		}
		super.onResume();
	}
 
    private void initLoadDataLayout(){
		mLoadDataLayout = (LoadDataLayout)findViewById(R.id.loadDataLayout);
		mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
		// Any reload from the status layout, whatever status it shows, runs the same newest load
		// as a pull-to-refresh.
		mLoadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				startgetNewestAsync();
			}
		});
		// initial loading state
		mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
	}
}
