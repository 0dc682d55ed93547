package com.android.music.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.music.BoardItem;
import com.android.music.R;
import com.android.music.bean.SongList;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.StringUtil;
import com.obtatec.music.search.SearchSongBoardAdapter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The song lists whose names match the search word, a page at a time: the first page loads when
 * the tab is first shown, the next when the list is scrolled to its end. A tap opens the song list.
 * The MV tab shows MVs the same way.
 */
public class SearchResultSongBoardListFragment extends Fragment {
    protected static final int PAGE_SIZE = 20;

    private final ArrayList<Object> mItems = new ArrayList<Object>();
    private BaseAdapter mAdapter;
    private LoadDataLayout mLoadDataLayout;
    private String mKeyString;
    private boolean mIsFirstRefresh = true;
    private boolean mLoading;
    private boolean mNoMore;
    private int mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        mAdapter = createAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(mItems.get(position));
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && !mLoading && !mNoMore && mKeyString != null) {
                    startgetMoreAsync(mKeyString);
                }
            }
        });
        mLoadDataLayout = new LoadDataLayout(getActivity(), null);
        mLoadDataLayout.setEmptyText(getString(R.string.search_return_empty));
        mLoadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                startgetMoreAsync(mKeyString);
            }
        });
        root.addView(list);
        root.addView(mLoadDataLayout);
        if (!mIsFirstRefresh && mItems.isEmpty()) {
            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
        } else if (!mItems.isEmpty()) {
            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
            showItems(mAdapter, mItems, mKeyString);
        }
        return root;
    }

    protected BaseAdapter createAdapter() {
        return new SearchSongBoardAdapter(getActivity());
    }

    /** One page (counted from 1) of the results for the key, null when it can't be had. */
    protected List<?> loadPage(String key, int page) {
        return RealServerFactory.getOnlineMusicServer().searchSongList(key, page, PAGE_SIZE);
    }

    @SuppressWarnings("unchecked")
    protected void showItems(BaseAdapter adapter, List<?> items, String key) {
        ((SearchSongBoardAdapter) adapter).notifySongBoardsChanged(new ArrayList<BoardItem>((List<BoardItem>) items), key);
    }

    /** True until the first search has been started. */
    public boolean getIsFirstRefreshFlag() {
        return mIsFirstRefresh;
    }

    public void setKeyString(String key) {
        if (key != null && !key.equals(mKeyString)) {
            mItems.clear();
            mPage = 0;
            mNoMore = false;
            mLoading = false;
        }
        mKeyString = key;
    }

    /** Loads the next page of song lists for the key; a new key starts again at the first page. */
    public void startgetMoreAsync(final String key) {
        if (key == null) {
            return;
        }
        if (!key.equals(mKeyString)) {
            mKeyString = key;
            mItems.clear();
            mPage = 0;
            mNoMore = false;
        }
        mIsFirstRefresh = false;
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            setStatus(LoadDataLayout.STATUS_NO_NETWORK);
            return;
        }
        mLoading = true;
        if (mItems.isEmpty()) {
            setStatus(LoadDataLayout.STATUS_LOADING);
        }
        final int page = mPage + 1;
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<Object>() {
            @Override
            public Object executeTask() {
                final List<?> result = loadPage(key, page);
                ThreadPoolManager.getInstance().executeUiThreadTask(new Task<Object>() {
                    @Override
                    public Object executeTask() {
                        onPageLoaded(key, page, result);
                        return null;
                    }
                });
                return null;
            }
        });
    }

    private void onPageLoaded(String key, int page, List<?> result) {
        if (!key.equals(mKeyString)) {
            return;
        }
        mLoading = false;
        if (result != null) {
            mPage = page;
            mItems.addAll(result);
            mNoMore = result.size() < PAGE_SIZE;
        } else {
            mNoMore = true;
        }
        if (mAdapter != null) {
            showItems(mAdapter, mItems, key);
        }
        setStatus(mItems.isEmpty() ? LoadDataLayout.STATUS_EMPTY : LoadDataLayout.STATUS_SUCCESS);
    }

    private void setStatus(int status) {
        if (mLoadDataLayout != null) {
            mLoadDataLayout.setStatus(status);
        }
    }

    /** Opens the tapped song list. */
    protected void onItemClicked(Object clicked) {
        BoardItem item = (BoardItem) clicked;
        SongList songList = new SongList(StringUtil.transeStringToLong(item.getBoardId()), item.getBoardTitle(),
                item.getBackgroundUrl(), item.getPlayedNumbers(), item.getBoardDiscription(),
                item.getSongListDataFrom());
        Intent intent = JumpItentUtil.getJumpToSongListActivityIntent(getActivity(), true, songList);
        startActivity(intent);
    }
}
