package com.android.music.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.music.R;
import com.obtatec.music.view.LoadDataLayout;

/**
 * The MV tab of the search results, shown when the server configuration turns MVs on. The music
 * catalogue offers no MV search, so a search finds no MVs and the tab says so.
 */
public class SearchResultMvBoardListFragment extends Fragment {
    private LoadDataLayout mLoadDataLayout;
    private String mKeyString;
    private boolean mIsFirstRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadDataLayout = new LoadDataLayout(getActivity(), null);
        mLoadDataLayout.setEmptyText(getString(R.string.search_return_empty));
        if (!mIsFirstRefresh) {
            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
        }
        return mLoadDataLayout;
    }

    public boolean getIsFirstRefreshFlag() {
        return mIsFirstRefresh;
    }

    public void setKeyString(String key) {
        mKeyString = key;
    }

    public void startgetMoreAsync(String key) {
        mKeyString = key;
        mIsFirstRefresh = false;
        if (mLoadDataLayout != null) {
            mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
        }
    }
}
