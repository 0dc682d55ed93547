package com.android.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.network.NetException;
import com.android.music.songboard.AutoLoadListView;
import com.android.music.songboard.SongBoardAdapter;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.server.entity.SongListInfoEntity;
import com.obtatec.music.songboard.SongboardTagView;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 
 * 歌单界面
 *
 */
public class SongBoardActivity extends MusicBaseActivity {
    private static final String LOG_TAG = "SongBoardActivity";
    private static final int LOAD_NEWEST_SONG_BOARD_COMPLETED = 0; //完成 加载最新的歌单 
    private static final int LOAD_MORE_SONG_BOARD_COMPLETED = 1;   //完成 加载更多歌单 
    private static final int PAGE_SIZE = 10;                       //每页数量

    private MusicUtils.ServiceToken mToken;                         //服务索引
    private ArrayList<BoardItem> mSongBoardList = new ArrayList<BoardItem>();//歌单列表数据源    
    private AutoLoadListView mListView;                             //歌单列表
    private SongBoardAdapter mAdapter;                             //适配器        
    private boolean mIsFirstRefresh = true;                         //是否第一次刷新  
    private boolean mIsAllBoardFlag = true;
    private AtomicInteger mPageNo = new AtomicInteger(0);           //页码    
    private ImageButton mActionBack;                                //返回
    private TextView mActionTitle;                                  //标题
    private LoadDataLayout mLoadDataLayout; 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = MusicUtils.bindToService(this, mServiceConnection);
        setContentView(R.layout.song_board_layout);
        initActionBar();
        initListView();
        initLoadDataLayout();
        onNewIntent();
    }

    private void initListView() {
        mListView = (AutoLoadListView) findViewById(R.id.song_board_list);
        setListViewHeader();
        if(SkinMgr.getInstance().getThemeType()==SkinMgr.THEME_TYPE_WHITE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mListView.getLayoutParams();
            params.topMargin = 0;
            mListView.setLayoutParams(params);
        }
        mListView.setPullRefreshEnable(false);
        mAdapter = new SongBoardAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setILoadDataCallBack(new AutoLoadListView.ILoadDataCallBack() {
            @Override
            public void loadData() {
                startGetDataAsync(getMessage(LOAD_MORE_SONG_BOARD_COMPLETED));
            }
        });
    }

    private void setListViewHeader() {
        SongboardTagView mSonglistTagView = (SongboardTagView) LayoutInflater.from(this).inflate(
                R.layout.songboard_tag_layout, null);
        mListView.addHeaderView(mSonglistTagView);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AlertDlgFac.dismissDialog(); 
        MusicUtils.unbindFromService(mToken);
	}

    private void onNewIntent() {
        Log.d(LOG_TAG, "intent"+getIntent());
        mSongBoardList.clear();
        mAdapter.notifySongBoardsChanged(mSongBoardList);
        Bundle b = getIntent().getExtras();
        if(b==null) {
        	mIsAllBoardFlag = true;
    		mIsFirstRefresh = true;
    		mPageNo.set(0);
    		final Runnable onlyWlanRunnable = new Runnable() {
				@Override
                public void run() {
					startGetDataAsync(getMessage(LOAD_NEWEST_SONG_BOARD_COMPLETED));
    			}
    		};
    		NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, onlyWlanRunnable) {
                @Override
                public void onNetworkDisabled() {
                	mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
                }
            });
        }
    }

    private Message getMessage(int what) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        return message;
    }

    private void startGetDataAsync(Message message) {
    	ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(message) {
			@Override
			public Object executeTask() {
				return getSongBoardsFromNet();
			}
    	});
    }
    
	private List<BoardItem> getSongBoardsFromNet() {
    	List<BoardItem> mBoardItems = new ArrayList<BoardItem>();
		try {
			List<SongListInfoEntity> mSongListInfoEntitys = BoardHelper.getSongListInfoForSongListPage(mPageNo.incrementAndGet(), PAGE_SIZE);
			if (mSongListInfoEntitys == null) {
				LogUtil.e("Activity", "getSongBoardsFromNet songListInfoEntitys is null");
			} else {
		        for(SongListInfoEntity songListInfoEntity:mSongListInfoEntitys){
		        	BoardItem mBoardItem = new BoardItem();
		        	mBoardItem.setBoardTitle(songListInfoEntity.getName());
		        	mBoardItem.setBackgroundUrl(songListInfoEntity.getPictureUrl());
		        	mBoardItem.setPlayedNumbers(songListInfoEntity.getHot());
		        	mBoardItem.setBoardType("" + songListInfoEntity.getGetContentFrom());
		        	mBoardItem.setBoardId(songListInfoEntity.getId());
		        	mBoardItem.setBoardDiscription(songListInfoEntity.getDescription());
		        	mBoardItem.setSongListDataFrom(songListInfoEntity.getGetContentFrom());
		        	
		        	mBoardItems.add(mBoardItem);
		        }
			}
		} catch (NetException e) {
			e.printStackTrace();
			mPageNo.decrementAndGet();
			return null;
		}
		return mBoardItems;
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
        	int what = msg.what;
            Log.d(LOG_TAG, "what ==" + what);
            switch (what) {
                case LOAD_NEWEST_SONG_BOARD_COMPLETED: 
                    List<BoardItem> mResult = (List<BoardItem>) msg.obj;
                    if (mResult == null) {
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
                        break;
                    }
                    mSongBoardList.clear();
                    mSongBoardList.addAll(mResult);
                    if (mSongBoardList == null || mSongBoardList.size() == 0) {
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
                    } else {
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
                        mAdapter.notifySongBoardsChanged(mSongBoardList);
                        if(!mIsFirstRefresh) {
                            MusicUtils.showToast(SongBoardActivity.this,R.string.song_board_list_empty);
                        }
                    }
                    mIsFirstRefresh = false;
                    break;
                case LOAD_MORE_SONG_BOARD_COMPLETED:                                  
                    List<BoardItem> mMoreResult = (List<BoardItem>) msg.obj;
                	if (mMoreResult == null || mMoreResult.size() == 0) {
                        mListView.setNoContent();
                    } else {
                        mSongBoardList.addAll(mMoreResult);
                        mAdapter.notifySongBoardsChanged(mSongBoardList);
                    }
                    break;
            }

        }
    };    

    private void initActionBar() {
        mActionBack = (ImageButton) findViewById(R.id.back);
        mActionBack.setOnClickListener(new OnActionBarButtonClickListener());
        mActionTitle = (TextView) findViewById(R.id.title);
        mActionTitle.setText(getString(R.string.more_songboards));
    }

    private class OnActionBarButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back :
                    SongBoardActivity.this.finish();
                    break;
            }
        }
    }
    private void initLoadDataLayout() {
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
        mLoadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
        	public void onReload(View v,int currentStatus) {
        		onNewIntent();
        	}
        });
        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
    }
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
        }
        public void onServiceDisconnected(ComponentName classname) {
        }
    };  
}
