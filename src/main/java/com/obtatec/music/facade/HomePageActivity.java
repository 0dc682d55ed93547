package com.obtatec.music.facade;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.obtatec.music.facade.infostream.InfoStreamPresenter;
import com.obtatec.music.facade.infostream.InfoStreamPresenterImpl;
import com.obtatec.music.facade.infostream.InfoStreamTitleBar;
import com.obtatec.music.facade.infostream.NewsAdapter;
import com.obtatec.music.facade.infostream.ReturnTopView;

/**
 * The online home: a list whose header holds the search, local music and online music cards and
 * the operation cards, followed by the news feed. The back-to-top button shows once the news
 * adapter binds a row far enough down.
 */
public class HomePageActivity extends MusicBaseActivity implements NewsAdapter.OnNewsAdapterDataChanged {

    private ListView mListView;
    private ReturnTopView mReturnTopView;
    private NewsAdapter mNewsAdapter;
    private InfoStreamPresenter mInfoStreamPresenter;
    private InfoStreamTitleBar mInfoStreamTitleBar;
    private boolean mIsBackButtonShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_activity);
        mListView = (ListView) findViewById(R.id.home_page_list);
        View header = getLayoutInflater().inflate(R.layout.home_page_header, mListView, false);
        mListView.addHeaderView(header, null, false);

        LocalMusicPresenter.getInstance().bindUi(
                (LocalMusicCardRelativeLayout) header.findViewById(R.id.home_page_local_music_card));

        OperationCardManager cardManager = OperationCardManager.getInstance();
        cardManager.setActivity(this);
        cardManager.setCardContainer((ViewGroup) header.findViewById(R.id.home_page_card_container));
        cardManager.addOperationCardsBaseOnRequestedDatas();

        mNewsAdapter = new NewsAdapter(this);
        mNewsAdapter.setOnNewsAdapterDataChanged(this);
        mListView.setAdapter(mNewsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mNewsAdapter.handleItemClick(view, position - mListView.getHeaderViewsCount());
            }
        });
        mListView.setOnScrollListener(mOnScrollListener);

        mInfoStreamPresenter = InfoStreamPresenterImpl.getInstance(GnMusicApp.getInstance());
        mInfoStreamPresenter.bindUi(mNewsAdapter);
        mInfoStreamTitleBar = new InfoStreamTitleBar(this, header.findViewById(R.id.home_page_infostream_title));
        mInfoStreamTitleBar.setPresenter(mInfoStreamPresenter);
        if (AppConfig.getInstance().isNetworkEnabled()) {
            mInfoStreamPresenter.requestInfoStream(NewsAdapter.getDefaultBeHotTime());
        }

        mReturnTopView = (ReturnTopView) findViewById(R.id.home_page_return_top);
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
                setBackButtunShow(false);
            }
        });
        // The listener made it clickable; it starts hidden, and only appearAnima makes it clickable.
        mReturnTopView.setClickable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SearchCardHotWordPresenter.getInstance().updateCurrentHotWord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OperationCardManager.getInstance().initOperationCardViews(this, true);
        OperationCardManager.getInstance().notifyCardUpdateTime();
    }

    /**
     * Called by NewsAdapter as it binds rows: the back-to-top button fades in or out only when
     * its state changes.
     */
    public void setBackButtunShow(boolean show) {
        if (mIsBackButtonShow == show) {
            return;
        }
        mIsBackButtonShow = show;
        if (show) {
            mReturnTopView.appearAnima();
        } else {
            mReturnTopView.disappearAnima();
        }
    }

    @Override
    public void onDataRefreshing(int dataCount) {
        mInfoStreamTitleBar.showTitleBar();
    }

    @Override
    public void onDataCountChanged(int newDataCount) {
        if (newDataCount > 0) {
            mInfoStreamTitleBar.showTitleBar();
        }
    }

    /**
     * Reaching the last news row asks for the next, older page.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && mNewsAdapter.getCount() > 0
                    && view.getLastVisiblePosition() >= view.getCount() - 1
                    && AppConfig.getInstance().isNetworkEnabled()) {
                mInfoStreamPresenter.requestInfoStreamHistory(mNewsAdapter.getHistoryBeHotTime());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };
}
