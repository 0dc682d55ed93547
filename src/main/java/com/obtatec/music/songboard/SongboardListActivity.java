/*
 * Shows the song boards of one sub-category in an auto-loading, paged list; the sub-category id
 * and title arrive as intent extras. NetworkGuard first decides whether a request may run. Allowed
 * requests run on the thread pool, and their results come back to the main thread through
 * mHandler, tagged either as a first page or as a further page. A first page replaces
 * mSongBoardList and sets the LoadDataLayout status, while a further page is appended. mPageNo is
 * shared by both paths: each request takes the next page number, and a reload resets it.
 */
package com.obtatec.music.songboard;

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

import com.android.music.AlertDlgFac;
import com.android.music.BoardItem;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.AutoLoadListView;
import com.android.music.songboard.SongBoardAdapter;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.network.NetworkActionCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SongboardListActivity extends MusicBaseActivity {

    private static final String LOG_TAG = "SongboardListActivity";
    /**
     * Message codes for mHandler: 0 marks a fresh load that replaces the list, and 1 marks a
     * further page that is appended.
     */
    private static final int LOAD_NEWEST_SONG_BOARD_COMPLETED = 0;
    private static final int LOAD_MORE_SONG_BOARD_COMPLETED = 1;
    private static final int PAGE_SIZE = 10;
    private AutoLoadListView mListView;
    private SongBoardAdapter mAdapter;
    private ArrayList<BoardItem> mSongBoardList = new ArrayList<BoardItem>();
    private LoadDataLayout mLoadDataLayout;
    private OnlineMusicServer mServer;
    private TextView mActionTitle;
    private ImageButton mActionBack;
    private MusicUtils.ServiceToken mToken;
    /**
     * Last page number requested. It starts at 0 because each request increments it before use, so
     * the first request asks for page 1.
     */
    private AtomicInteger mPageNo = new AtomicInteger(0);

    /**
     * The callbacks are empty; the connection is used only so onCreate can bind to the music
     * service and onDestroy can unbind with the token.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.d(LOG_TAG, "what ==" + what);
            switch (what) {
                case LOAD_NEWEST_SONG_BOARD_COMPLETED:
                    List<BoardItem> data1 = (List<BoardItem>) msg.obj;
                    // A null or empty first page switches the layout to its empty state and leaves
                    // the current list as it was.
                    if (data1 == null || data1.size() == 0) {
                        // 无数据
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
                    } else {
                        // 加载完成
                        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
                        // Clearing first makes a reload replace the rows instead of adding to
                        // them.
                        mSongBoardList.clear();
                        mSongBoardList.addAll(data1);
                        mAdapter.notifySongBoardsChanged(mSongBoardList);
                    }
                    break;
                case LOAD_MORE_SONG_BOARD_COMPLETED:
                    List<BoardItem> moreData = (List<BoardItem>) msg.obj;
                    if (moreData == null || moreData.size() == 0) { // 没有更多数据
                        // Tells the list view there is nothing more to load. The page counter has
                        // already moved past this empty page.
                        mListView.setNoContent();
                    } else {
                        mSongBoardList.addAll(moreData);
                        mAdapter.notifySongBoardsChanged(mSongBoardList);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private LoadDataLayout.OnReloadListener mOnReloadListener = new LoadDataLayout.OnReloadListener() {

        @Override
        public void onReload(View view, int reloadAction) {
            // Reset to 0, because the reload's request increments before fetching, so it fetches
            // page 1 again.
            mPageNo.set(0);
            onNewIntent();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is kept so onDestroy can unbind.
        mToken = MusicUtils.bindToService(this, mServiceConnection);
        setContentView(R.layout.song_board_list_layout);
        mServer = RealServerFactory.getOnlineMusicServer();
        initLoadDataLayout();
        initActionBar();
        initListView();
        // Called last because its callbacks and the handler touch mLoadDataLayout, mListView and
        // mAdapter, which the init calls above create.
        onNewIntent();
    }

    private void initListView() {
        mListView = (AutoLoadListView) findViewById(R.id.song_board_list);
        mAdapter = new SongBoardAdapter(this);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        // Each call from the list view fetches the next page and delivers it under the append
        // code.
        mListView.setILoadDataCallBack(new AutoLoadListView.ILoadDataCallBack() {

            @Override
            public void loadData() {
                startGetDataAsync(getMessage(LOAD_MORE_SONG_BOARD_COMPLETED));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlertDlgFac.dismissDialog();
        MusicUtils.unbindFromService(mToken);
    }

    /**
     * Unmetered networks and permitted mobile data both start a fresh first-page load. No network,
     * or forbidden mobile data, shows the no-network state, which offers the reload path.
     */
    private void onNewIntent() {
        NetworkGuard.getInstance().enqueueNetworkAction(new NetworkActionCallback() {
            @Override
            public void onUnmeteredNetworkEnabled() {
                startGetDataAsync(getMessage(LOAD_NEWEST_SONG_BOARD_COMPLETED));
            }

            @Override
            public void onNetworkDisabled() {
                // 网络不可用
                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
            }

            @Override
            public void onMobileNetworkEnabled() {
                startGetDataAsync(getMessage(LOAD_NEWEST_SONG_BOARD_COMPLETED));
            }

            @Override
            public void onMobileNetworkForbidden() {
                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
            }
        });
    }

    /**
     * Takes a pooled message aimed at mHandler and stamps it with the load code, so the code
     * travels with the request to its result.
     */
    private Message getMessage(int whatResId) {
        Message msg = mHandler.obtainMessage();
        msg.what = whatResId;
        return msg;
    }

    private void startGetDataAsync(Message msg) {
        // The fetch runs off the main thread. mHandler later casts msg.obj to the list that
        // executeTask returns.
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(msg) {

            @Override
            public Object executeTask() {
                return getSongBoardsFromNet();
            }

        });
    }

    private List<BoardItem> getSongBoardsFromNet() {
        String id = getIntent().getStringExtra("song_board_classify_ID");
        // With mPageNo at 0 this asks for page 1 with 10 items, then page 2, and so on. The
        // counter is atomic because fetches run on pool threads.
        return mServer.getSongBoardListBySubCategory(id, mPageNo.incrementAndGet(), PAGE_SIZE);
    }

    private class OnActionBarButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private void initActionBar() {
        mActionBack = (ImageButton) this.findViewById(R.id.back);
        mActionBack.setOnClickListener(new OnActionBarButtonClickListener());
        mActionTitle = (TextView) this.findViewById(R.id.title);
        // 设置标题
        String title = getIntent().getStringExtra("song_board_classify_name");
        mActionTitle.setText(title);
    }

    private void initLoadDataLayout() {
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
        mLoadDataLayout.setOnReloadListener(mOnReloadListener);
        // 加载中
        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
    }

}
