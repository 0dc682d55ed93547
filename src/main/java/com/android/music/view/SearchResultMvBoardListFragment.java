package com.android.music.view;

import android.widget.BaseAdapter;

import com.android.music.BoardHelper;
import com.android.music.MvBoardItem;
import com.android.music.songboard.MvBoardAdapter;

import java.util.List;

/**
 * The MVs that match the search word, a page at a time; a tap on a row plays the MV (MvBoardAdapter).
 */
public class SearchResultMvBoardListFragment extends SearchResultSongBoardListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MvBoardAdapter(getActivity());
    }

    @Override
    protected List<?> loadPage(String key, int page) {
        return BoardHelper.getSearchMvBoardList(key, PAGE_SIZE, page);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void showItems(BaseAdapter adapter, List<?> items, String key) {
        ((MvBoardAdapter) adapter).notifyMvBoardsChanged((List<MvBoardItem>) items, key);
    }

    /** The row's own views play the MV. */
    @Override
    protected void onItemClicked(Object clicked) {
    }
}
