/*
 * Shows search results for a query passed in the "searchStr" extra as a tabbed pager of result
 * fragments, and hands the query text back to the caller when it closes. onCreate binds to the
 * playback service, picks the tab titles by the MV preference, then wires the query field and the
 * buttons, installs the pager fragment and applies skin colours. The nested pager fragment writes
 * each page fragment into the activity's fields, and its page-change callback reads those fields
 * and the query text to start each page's first load. The back button, the back key and taps on
 * the query field or the clear button all close through backFromThisActivity, which sets a result
 * holding the current text.
 */
package com.android.music;

import amigo.changecolors.ChameleonColorManager;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.view.SearchResultMvBoardListFragment;
import com.android.music.view.SearchResultSongBoardListFragment;
import com.obtatec.music.search.SingerAlbumsFragment;
import com.obtatec.music.search.SongSearchResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends MusicBaseActivity {

    private static final String TAG = "SearchResultActivity";

    /**
     * Passed to setResult as the result code, not as a request code, by every call to
     * backFromThisActivity in this class.
     */
    private static final int SEARCH_REQUESTCODE = 100;
    private static final int SEARCH_REQUEST_BACKBAT_CODE = 101;

    /**
     * Extra key for the boolean stored by backFromThisActivity: true from the back button and back
     * key, false from tapping the query field or the clear button.
     */
    public static final String SEARCH_HIDE_REQUEST_KEY_RELA = "isShowRela";

    public static final String SEARCH_YOUJU_SOURCE = "source_type";
    /**
     * Read from the SEARCH_YOUJU_SOURCE extra in onCreate, so it is null when the caller did not
     * pass that extra.
     */
    public String mSourceType;

    /**
     * Set in initTextView; later read by the key and click listeners and by the pager fragment to
     * get the keyword.
     */
    public QueryTextView mQueryText;

    private MyViewpagerFragment mFragment;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_result);
        // The token is kept so onDestroy can unbind; mService itself arrives later, through osc.
        mToken = MusicUtils.bindToService(this, osc);

        // Must be read before initFragment, because the pager fragment decides from it whether to
        // add the MV page and takes its tab titles from mTabString.
        mIsShowMv = MusicPreference.getMvFlag(getApplicationContext());
        mSourceType = getIntent().getStringExtra(SEARCH_YOUJU_SOURCE);
        if (mIsShowMv) {
            mTabString = getResources().getStringArray(R.array.searchresult_tab);
            // With MV on, the last tab title is replaced by the stored tab name, so it pairs with
            // the MV page that initFragmentList adds last.
            mTabString[mTabString.length - 1] = MusicPreference.getMyTabName(getApplicationContext());
        } else {
            mTabString = getResources().getStringArray(R.array.searchresult_tab_1);
        }

        // initTextView must run before initSkin, which sets colours on mQueryText.
        initTextView();
        initBackBtn();
        initSearchBtn();
        initFragment();
        initSkin();
        // setElevation exists only on newer platforms; catching Throwable also covers the
        // NoSuchMethodError thrown on older ones, so the title bar just keeps its shadow there.
        try {
            View titlebar = findViewById(R.id.search_title);
            if (titlebar != null) {
                titlebar.setElevation(0);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "setElevation fail");
        }
    }

    private void initSkin() {
        View titlebar = findViewById(R.id.search_title);
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        ImageView back = (ImageView) findViewById(R.id.search_back);
        ImageView search = (ImageView) findViewById(R.id.search_button);
        // Under the white theme the icons are either tinted by the colour manager or swapped for
        // white-skin drawables; the colourful theme uses the default icons, and any other theme
        // type keeps the icons from the layout.
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            if (ChameleonColorManager.isNeedChangeColor()) {
                SkinMgr.getInstance().changeIconColor(back);
                SkinMgr.getInstance().changeIconColor(search);
            } else {
                back.setImageResource(R.drawable.icon_title_back_skin_white);
                search.setImageResource(R.drawable.icon_title_search_skin_white);
            }
        } else if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL) {
            back.setImageResource(R.drawable.icon_title_back);
            search.setImageResource(R.drawable.icon_title_search);
        }

        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            // ARGB values: 0xCC alpha is about 80% opacity for text and 0x50 is about 31% for the
            // hint, on black or white to match the background.
            mQueryText.setTextColor(0xCC000000);
            mQueryText.setHintTextColor(0x50000000);
        } else {
            mQueryText.setTextColor(0xccFFFFFF);
            mQueryText.setHintTextColor(0x50FFFFFF);
        }

    }

    /**
     * Returning false never consumes the key, so the field still handles Enter itself; only
     * non-empty text is saved to history before the keyboard is hidden.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtil.d(TAG, "onKeyListener keyCode=" + keyCode + ",event=" + event);
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String str = mQueryText.getText().toString();
                if (str != null && str.length() > 0) {
                    SearchHistory.getInstance().addHistoryWord(str);
                    mQueryText.hideInputMethod();
                }
            }

            return false;
        }
    };

    /**
     * The query field is shown without a cursor and acts as a button: a tap hides the keyboard and
     * returns to the caller with the current text and isShowRela false. Any Throwable here is
     * swallowed, so a failure part way through skips the remaining setup steps.
     */
    public void initTextView() {
        boolean searchRelateFunctionIsOpen = true;
        try {
            String searchStr = getIntent().getStringExtra("searchStr");
            final ImageButton searchClear = ((ImageButton) findViewById(R.id.search_clear));
            mQueryText = (QueryTextView) findViewById(R.id.search_text);
            mQueryText.setCursorVisible(false);
            if (searchStr != null) {
                mQueryText.setText(searchStr);
                mQueryText.setSelection(searchStr.length());
            }

            if (searchRelateFunctionIsOpen) {
                mQueryText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mQueryText.hideInputMethod();
                        backFromThisActivity(SEARCH_REQUESTCODE, false);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
            
            if (!SkinMgr.getInstance().getIsWhiteBackgound()) {
                searchClear.setImageResource(R.drawable.clear_dark);
            }
            
            mQueryText.setOnKeyListener(onKeyListener);

            // The clear button is shown and wired only when the initial text is not blank after
            // trimming, e.g. "  " leaves it hidden.
            if (!"".equals(mQueryText.getText().toString().trim())) {
                searchClear.setVisibility(View.VISIBLE);
                searchClear.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mQueryText != null) {

                            // The text is emptied before backFromThisActivity reads it, so the
                            // caller receives "" as the search string.
                            mQueryText.setText("");
                            mQueryText.hideInputMethod();
                            backFromThisActivity(SEARCH_REQUESTCODE, false);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        }
                        searchClear.setVisibility(View.GONE);

                    }
                });
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition is applied after the default handling finishes the activity,
        // replacing the standard close animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The search button only records non-empty text in the search history; it neither reruns the
     * search nor closes the screen.
     */
    public void initSearchBtn() {
        ImageButton searchButton = ((ImageButton) findViewById(R.id.search_button));
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String str = mQueryText.getText().toString();
                if (str != null && str.length() > 0) {
                    SearchHistory.getInstance().addHistoryWord(str);
                }
            }
        });
    }

    public void initBackBtn() {
        ImageButton back = ((ImageButton) findViewById(R.id.search_back));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mQueryText.hideInputMethod();
                // Unlike a tap on the query field, this path returns isShowRela as true.
                backFromThisActivity(SEARCH_REQUESTCODE, true);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    private IMediaPlaybackService mService;
    private MusicUtils.ServiceToken mToken;

    /**
     * Turns the binder into the playback interface on connect and clears mService on disconnect.
     */
    private ServiceConnection osc = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);

        }
    };
    private String[] mTabString = null;
    /**
     * These page fields are assigned by MyViewpagerFragment.initFragmentList and stay null until
     * then; the MV page field also stays null whenever mIsShowMv is false.
     */
    private SongSearchResultFragment mSongSearchResultFragment;
    private SingerAlbumsFragment mSingerAlbumsFragment;
    private SearchResultSongBoardListFragment mSearchResultSongBoardListFragment;
    private SearchResultMvBoardListFragment mSearchResultMvBoardListFragment;
    private boolean mIsShowMv = false;

    private void initFragment() {
        mFragment = new MyViewpagerFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the commit go ahead even after the activity state has been
        // saved, at the cost of that change being lost on restore.
        ft.replace(R.id.search_result_ll, mFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the token from onCreate before the base class tears down.
        MusicUtils.unbindFromService(mToken);
        super.onDestroy();
    }

    /**
     * Static nested pager that reaches its host by casting getActivity, so it can only be hosted
     * by SearchResultActivity.
     */
    public static class MyViewpagerFragment extends ViewPageFragment {
        private List<Fragment> mFragmentList;
        private SearchResultActivity mActivity = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Cached here because initFragmentList, getTagText and doOnPageChange all dereference
            // mActivity; onResume fetches it again if it is still null.
            mActivity = (SearchResultActivity) getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // Posting defers the selection of the first page until the view has been attached and
            // laid out.
            v.post(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(0);
                }
            });

            return v;
        }

        @Override
        public void onResume() {
            super.onResume();

            if (mActivity == null) {
                mActivity = (SearchResultActivity) getActivity();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected List<Fragment> initFragmentList() {
            // Page order is fixed: 0 song results, 1 singer albums, 2 song board, 3 MV board (only
            // when mIsShowMv). doOnPageChange relies on these indices.
            mFragmentList = new ArrayList<Fragment>();

            mActivity.mSongSearchResultFragment = new SongSearchResultFragment();
            mFragmentList.add(mActivity.mSongSearchResultFragment);

            mActivity.mSingerAlbumsFragment = new SingerAlbumsFragment();
            mFragmentList.add(mActivity.mSingerAlbumsFragment);

            mActivity.mSearchResultSongBoardListFragment = new SearchResultSongBoardListFragment();
            mFragmentList.add(mActivity.mSearchResultSongBoardListFragment);
            if (mActivity.mIsShowMv) {
                mActivity.mSearchResultMvBoardListFragment = new SearchResultMvBoardListFragment();
                mFragmentList.add(mActivity.mSearchResultMvBoardListFragment);
            }
            return mFragmentList;
        }

        @Override
        protected String[] getTagText() {
            return mActivity.mTabString;
        }

        @Override
        protected List<View> initLayoutList() {
            return null;
        }

        @Override
        protected void doOnPageChange(int pageNo) {
            LogUtil.i(TAG, "doOnPageChange pageNo=" + pageNo);
            if (pageNo == 0 && mActivity.mSongSearchResultFragment.getIsFirstRefreshFlag()) {
                mActivity.mSongSearchResultFragment.onFirstSearchData();
            } else if (pageNo == 3 && mActivity.mIsShowMv) {
                String keyWord = mActivity.mQueryText.getText().toString();
                // drop any parenthesised part before searching
                if (keyWord != null && keyWord.contains("(")) {
                    // The match is greedy from the first "(" to the last ")": "Song (Live)
                    // (Remix)" becomes "Song " with its trailing space kept, while "Song (Live"
                    // has no ")" and stays unchanged.
                    keyWord = keyWord.replaceAll("\\(.*\\)", "");
                }
                LogUtil.i(TAG, "keyWord=" + keyWord);
                if (mActivity.mSearchResultMvBoardListFragment != null && mActivity.mSearchResultMvBoardListFragment.getIsFirstRefreshFlag()) {
                    // The fetch is started with the cleaned keyword before the same keyword is
                    // stored on the fragment.
                    mActivity.mSearchResultMvBoardListFragment.startgetMoreAsync(keyWord);
                    mActivity.mSearchResultMvBoardListFragment.setKeyString(keyWord);
                }
            } else if (pageNo == 2) {
                String keyWord = mActivity.mQueryText.getText().toString();

                if (keyWord != null && keyWord.contains("(")) {
                    keyWord = keyWord.replaceAll("\\(.*\\)", "");
                }
                LogUtil.i(TAG, "keyWord=" + keyWord);

                if (mActivity.mSearchResultSongBoardListFragment != null && mActivity.mSearchResultSongBoardListFragment.getIsFirstRefreshFlag()) {
                    mActivity.mSearchResultSongBoardListFragment.startgetMoreAsync(keyWord);
                    mActivity.mSearchResultSongBoardListFragment.setKeyString(keyWord);
                }
            } else if (pageNo == 1) {
                // The singer albums page takes no keyword from here; only its download flag
                // decides whether to start loading.
                if (mActivity.mSingerAlbumsFragment != null && !mActivity.mSingerAlbumsFragment.getIsDownloadFlag()) {
                    mActivity.mSingerAlbumsFragment.startDownloadListView();
                }
            }
            // Reported on every page change, with the page number as text, even when no load was
            // started.
            YouJuUtils.reportSearchResultClick(mActivity, "sp_ResultTab", "", "click", String.valueOf(pageNo));
        }

        @Override
        protected View.OnTouchListener getTabOnTouchListener() {
            return null;
        }

    }

    @Override
    public void refreshPlayingItem() {
        // Only the song results list is refreshed when the playing item changes; the other pages
        // are left as they are.
        if (mSongSearchResultFragment != null) {
            mSongSearchResultFragment.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set and the activity finished with isShowRela true before the key is
            // passed on to the default handling.
            backFromThisActivity(SEARCH_REQUESTCODE, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The code given becomes the result code (100 from every call here) instead of RESULT_OK, and
     * the extras carry the current query text and the flag.
     */
    private void backFromThisActivity(int code, boolean isShowRela) {
        Intent searchResultIntent = new Intent();
        searchResultIntent.putExtra("searchStr", mQueryText.getText().toString());
            searchResultIntent.putExtra(SEARCH_HIDE_REQUEST_KEY_RELA, isShowRela);
        setResult(code, searchResultIntent);
        this.finish();
    }
}
