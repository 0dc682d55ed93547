/*
 * Runs the search screen: a query box, a list of related words fetched from the online server as
 * the user types, and a SearchFragment shown whenever that list is empty. Each edit fires the text
 * watcher, which clears the adapter and starts a background request. The reply comes back through
 * the handler, which fills the adapter and switches visibility between the related list and the
 * fragment. Searches from the button, the keyboard, a related row or the fragment all pass through
 * onSearch to startSearch, which records history and opens SearchResultActivity for a result.
 * onActivityResult then closes this screen, empties the box or restores the last query.
 */
package com.android.music;

import amigo.widget.AmigoListView;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.search.SearchFragment;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.List;

/**
 * Also acts as the fragment's item listener, so taps inside the fragment reach the same search
 * path as the button.
 */
public class SearchActivity extends MusicBaseActivity implements
        View.OnClickListener, SearchFragment.OnSearchItemListener {
    /**
     * Used as the request code when opening SearchResultActivity. In onActivityResult it is also
     * the result code that makes this screen empty or refill the query box.
     */
    private static final int SEARCH_REQUESTCODE = 100;
    /**
     * Result code from the result screen that makes this screen finish as well.
     */
    private static final int SEARCH_REQUEST_BACKBAT_CODE = 101;
    private static final String TAG = "SearchActivity";
    public static final String HINT_TEXT = "hintText";
    public static final String IS_SHOW_INPUT_METHOD = "showInputMethod";
    
    /**
     * Intent extra key under which startSearch passes one of the SEARCH_YOUJU_* values, converted
     * to a String.
     */
    public static final String SEARCH_YOUJU_SOURCE = "source_type";
    public static final int SEARCH_YOUJU_ONCLICK = 0;       //点击按钮搜索数据
    public static final int SEARCH_YOUJU_SEARCHRESULT = 1;  //点击SearchResult列表搜索数据
    public static final int SEARCH_YOUJU_RELATED = 2;       //点击Related列表搜索数据
    public static final int SEARCH_YOUJU_HOT_SONG = 3;      //点击热门歌曲列表搜索数据
    public static final int SEARCH_YOUJU_HOT_S0NGER = 4;    //点击热门歌手列表搜索数据
    public static final int SEARCH_YOUJU_HISTORY = 5;       //点击历史搜索列表搜索数据
    
    private QueryTextView mQueryText;
    private RelativeLayout mSearchallview;
    private TextView mSearchButton;
    private ImageView mBack;
    private ImageButton mSearchClear;
    private AmigoListView mSearchListView;
    private SearchRelatedListviewAdapter mSearchRelatedListviewAdapter;
    private SearchFragment mSearchFragment;
    private View titlebar;

    /**
     * Hint passed in by the caller. Besides being shown in the box, it is searched for when the
     * user submits an empty query, unless it equals the default query_text string.
     */
    private String mHintText;
    private static final int WHAT_REFRESH_ADDRELATED = 1;
    private boolean isHideRelate = false;

    @Override
    protected void onMusicChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity_layout);
        findViewID();

        // The rest of the setup runs in a later main-thread message. If the activity is finishing
        // or destroyed by then, it is skipped, and no listeners, adapter or fragment are created.
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {

                if (SearchActivity.this != null && !SearchActivity.this.isFinishing() && !SearchActivity.this.isDestroyed()) {
                    init();
                } else {
                    LogUtil.d(TAG, "SearchActivity is gone, no need to execute changeSearchFragmnet");
                }
                
            }
        });
        
    }

    private void findViewID() {
        titlebar = findViewById(R.id.search_title);
        mBack = (ImageView) findViewById(R.id.search_back);
        mQueryText = (QueryTextView) findViewById(R.id.search_text);
        mSearchallview = (RelativeLayout) findViewById(R.id.search_allview);
        mSearchButton = (TextView) findViewById(R.id.search_button);
        mSearchClear = (ImageButton) findViewById(R.id.search_clear);

        mSearchListView = (AmigoListView) findViewById(R.id.search_listView);
    }

    /**
     * mHintText is read first because initSearchBar shows it as the hint, and refreshSearchBtn
     * compares that hint with the default text.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            mHintText = intent.getStringExtra(HINT_TEXT);
        }
        initViewColor();// 初始化视图颜色
        initSearchBar();

        initSearchRelatedListview();
        initSearchFragment();
    }

    @Override
    protected void setWindowAttr() {
        // Lays the content out under a transparent status bar and asks for dark status-bar icons.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initSearchFragment() {
        mSearchFragment = new SearchFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_change, mSearchFragment);
        // Allows state loss because this runs from a posted task, which may execute after the
        // activity state has been saved. A plain commit would throw in that case.
        fragmentTransaction.commitAllowingStateLoss();
        mSearchFragment.setOnSearchItemListener(this);
        // Scrolling the fragment's list hides the soft keyboard, as scrolling the related list
        // does.
        mSearchFragment.setScrollChangeListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mQueryText.hideInputMethod();//滑动隐藏键盘
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initViewColor() {
        // Colors come from the current skin. The light skin gets dark hint text and light-theme
        // icons. The dark skin gets translucent white text and a white title background drawable.
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        mSearchButton.setTextColor(SkinMgr.getInstance()
                .getContentColorPrimaryOnAppbar());
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {// 浅色皮肤
            // 0x50000000 is black at about 31% alpha (0x50 = 80 of 255). The 0x66FFFFFF values
            // below are white at 40% alpha (102 of 255).
            mQueryText.setHintTextColor(0x50000000);
            mBack.setImageResource(R.drawable.icon_title_back_skin_white);//主题
            mSearchClear.setImageResource(R.drawable.clear_light_pre);

            mQueryText.setBackgroundResource(R.drawable.search_main_layout_shape1);//搜索框

        } else {

            mSearchClear.setImageResource(R.drawable.clear_dark);

            mSearchallview.setBackgroundResource(R.drawable.search_title_bg_white);

            mQueryText.setHintTextColor(0x66FFFFFF);
            mQueryText.setBackgroundResource(R.drawable.search_main_layout_shape);// 搜索框
            mQueryText.setTextColor(0x66FFFFFF);
            mQueryText.setHintTextColor(0x66FFFFFF);

        }
    }

    private void initSearchBar() {

        // Without a caller hint, the layout's default hint stays, and refreshSearchBtn treats that
        // as nothing to search.
        if (!TextUtils.isEmpty(mHintText)) {
            mQueryText.setHint(mHintText);
        }
        // Called once here because the watcher only fires on later edits.
        refreshSearchBtn();

        mBack.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mQueryText.setOnClickListener(this);
        
        mQueryText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is rechecked on every edit, since it depends on whether the box
                // is empty.
                refreshSearchBtn();

                String inputWords = mQueryText.getText().toString().trim();
                if (!TextUtils.isEmpty(inputWords)) {//输入框有字符时显示清除按钮
                    mSearchClear.setVisibility(View.VISIBLE);
                    // isHideRelate is set by onActivityResult. While it is set, the next non-empty
                    // text change skips one related-word request. This branch clears the flag,
                    // as does onActivityResult when it empties the box.
                    if(!isHideRelate)
                    startGetRelatedWordsThread(inputWords);
                    isHideRelate = false;

                } else {//输入框为空时隐藏清除按钮
                    mSearchClear.setVisibility(View.GONE);
                    // Emptying the box clears the related list at once. The empty message then
                    // makes the handler show the fragment again without adding items, because
                    // addRelatedList ignores the null obj.
                    mSearchRelatedListviewAdapter.clearRelateList();
                    if (handler != null) {
                        handler.sendEmptyMessage(WHAT_REFRESH_ADDRELATED);
                    }
                }
            }
        });// 当输入框改变

        // Enter or the keyboard search key submits the trimmed text. Returning true consumes the
        // event.
        mQueryText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_SEARCH) {//模拟器回车键或者键盘搜索键
                    onSearch(mQueryText.getText().toString().trim(), 
                            SEARCH_YOUJU_ONCLICK);
                    return true;
                }

                return false;
            }
        });
        // Focus goes to the box so the keyboard opened in onResume types into it.
        mQueryText.requestFocus();
    }

    /**
     * Disables the button only when there is nothing to search: the box is empty and the hint is
     * the default query_text. For example, an empty box with a caller hint "X" leaves the button
     * enabled, and onSearch then searches for "X".
     */
    private void refreshSearchBtn() {
        String input = mQueryText.getText().toString();// 拿到输入框的字符串

        // 输入为空且提示为默认文字
        if (TextUtils.isEmpty(input)
                && getString(R.string.query_text).equals(
                        mQueryText.getHint().toString())) {
            mSearchButton.setTextColor(SkinMgr.getInstance()
                    .getNoNetContentColorBelowAmigo());// 设置字的颜色
            mSearchButton.setEnabled(false);
        } else {// 输入框输入内容(不为空)
            mSearchButton
                    .setTextColor(SkinMgr.getInstance()
                            .getContentColorPrimaryOnAppbar());
            mSearchButton.setEnabled(true);
        }
    }

    private void initSearchRelatedListview() {

        mSearchRelatedListviewAdapter = new SearchRelatedListviewAdapter(this);
        mSearchListView.setAdapter(mSearchRelatedListviewAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // This is the adapter's backing list, so position maps directly to the tapped row.
                List<TrackInfoItem> list = mSearchRelatedListviewAdapter
                        .getRelatedList();
                String inputWords;
                // Rows without a title show only the artist, so the artist becomes the query.
                if (list.get(position).getTitle() != null) {
                    inputWords = list.get(position).getTitle();
                } else {
                    inputWords = list.get(position).getArtist();
                }

                // Setting the text fires the watcher, which starts a related-word request for this
                // text before onSearch opens the result screen.
                mQueryText.setText(inputWords);
                // Puts the cursor at the end but never beyond index 64. For example, a
                // 70-character title leaves the cursor at 64.
                mQueryText.setSelection(Math.min(inputWords.length(), 64));// 光标移到文字末尾，最多64位
                mQueryText.hideInputMethod();//隐藏键盘
                onSearch(inputWords, 
                        SEARCH_YOUJU_RELATED);

            }
        });
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mQueryText.hideInputMethod();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard after a 50 ms delay each time the screen comes back to the front.
        queryTextShowInputMethod(true);
        //有聚统计曝光
        YouJuUtils.postSearchPageExposeCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                MusicUtils.finishActivity(this);
                break;
            case R.id.search_button:
                onSearch(mQueryText.getText().toString().trim(), 
                        SEARCH_YOUJU_ONCLICK);
                break;
            case R.id.search_text:
                // Tapping the box opens the keyboard at once, without the delay used in onResume.
                queryTextShowInputMethod(false);
                break;

            case R.id.search_clear:
                // The empty text goes through the watcher, which hides the clear button and the
                // related list.
                mQueryText.setText("");
                break;     
            default:
                break;
        }
    }

    /**
     * 功能:请求网络获取相关词
     */
    private void startGetRelatedWordsThread(final String inputWords) {

        // With no network the call only logs, and the adapter keeps whatever it already holds.
        if (!AppConfig.getInstance().isNetworkEnabled()) {
            // 网络不可用的处理
            LogUtil.d(TAG, "online Related isEnableNet = false");
        } else {
            // Cleared before the request because the handler appends results rather than replacing
            // them.
            mSearchRelatedListviewAdapter.clearRelateList();

            ThreadPoolManager.getInstance().executeForegroundTask(
                    new Task() {

                        @Override
                        public Object executeTask() {
                            LogUtil.d(TAG, "startGetRelatedWordsThread inputWords = "
                                    + inputWords);
                            OnlineMusicServer onlineMusicServer = RealServerFactory
                                    .getOnlineMusicServer();
                            List<TrackInfoItem> relatedWords = onlineMusicServer
                                    .getRelatedWords(inputWords);
                            LogUtil.d(TAG, "online Related = "
                                    + relatedWords);
                            // Drops the reply if the box has changed since the request started.
                            // This way a slow reply for "ab" cannot fill the list while the box
                            // reads "abc".
                            if (inputWords
                                    .equals(mQueryText.getText().toString()
                                            .trim())) {

                                // The field is read once so the null check and the send use the
                                // same object, since onDestroy sets the field to null on the main
                                // thread.
                                Handler h = handler;
                                if (h != null) {
                                    // 实例化Message类
                                    Message message = Message.obtain();
                                    message.what = WHAT_REFRESH_ADDRELATED;
                                    message.obj = relatedWords;
                                    h.sendMessage(message);
                                }
                            }
                            return null;
                        }
                    });

        }

    }
    
    /**
     * Runs on the main thread. Each WHAT_REFRESH_ADDRELATED message appends its list, if it
     * carries one. The handler then shows the related list when the adapter holds items, and shows
     * the fragment otherwise.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case WHAT_REFRESH_ADDRELATED:
                    List<TrackInfoItem> relatedList = (List<TrackInfoItem>) msg.obj;
                    if (mSearchRelatedListviewAdapter != null) {
                        mSearchRelatedListviewAdapter.addRelatedList(relatedList);

                        if (!mSearchRelatedListviewAdapter.isRelatedDataEmpty()) {
                            mSearchListView.setVisibility(View.VISIBLE);
                            if (mSearchFragment != null) {
                                // Only the fragment's root view is hidden, so the fragment stays
                                // attached and reappears unchanged when the related list empties.
                                mSearchFragment.getView().setVisibility(View.GONE);
                            }
                        } else {
                            mSearchListView.setVisibility(View.GONE);
                            if (mSearchFragment != null) {
                                mSearchFragment.getView().setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
            }
        }
    };

    /**
     * An empty keyword falls back to the caller's hint. If that hint is empty or equals the
     * default query_text, nothing happens.
     */
    private void onSearch(String keyWord, int sourceType) {
        if (!TextUtils.isEmpty(keyWord)) {
            startSearch(keyWord, sourceType);
        } else {
            if (!TextUtils.isEmpty(mHintText)
                    && !getString(R.string.query_text).equals(mHintText)) {
                startSearch(mHintText, sourceType);
            }
        }
    }
    
    
    /**
     * Reports the word in the background and adds it to the front of the search history. It then
     * opens the result screen, clearing any activities above an existing SearchResultActivity in
     * the task.
     */
    private void startSearch(String searchStr, int sourceType) {
        LogUtil.d(TAG, "startSearch = " + searchStr + "，sourceType = " + sourceType);
        asyncFeedbackCurrentWords(searchStr);
        SearchHistory.getInstance().addHistoryWord(searchStr);
        
        Intent intent = new Intent();
        intent.setClass(SearchActivity.this,SearchResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searchStr", searchStr);
        // The source type travels as a String, not an int.
        intent.putExtra(SEARCH_YOUJU_SOURCE, String.valueOf(sourceType));
        startActivityForResult(intent,SEARCH_REQUESTCODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * The argument only chooses between delayed and immediate display. The soft input mode is
     * always set to adjust-resize.
     */
    private void queryTextShowInputMethod(boolean isHasAdjustResize) {
        showInputMethod(isHasAdjustResize);
        shouldSetInputMethodPopAdjustResize(true);
    }
    
    private void shouldSetInputMethodPopAdjustResize(final boolean flag) {
        int state = flag ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : 
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        getWindow().setSoftInputMode(state );
    }

    private void showInputMethod(boolean isHasAdjustResize) {
        if (isHasAdjustResize) {
            // True posts the call 50 ms later on the box's message queue; false shows the keyboard
            // at once.
            mQueryText.postDelayed(new Runnable() {
                public void run() {
                    mQueryText.showInputMethod();
                }
            }, 50);
        } else {
            mQueryText.showInputMethod();
        }
    }

    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        // Drops pending messages and nulls the field, so late background replies and the text
        // watcher stop sending to it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onSearchClick(String searchContent, int sourceType) {
        // Fragment taps carry their own source type and go through the same empty-keyword fallback
        // as the button.
        onSearch(searchContent,sourceType);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "resultCode = " + resultCode + "," + data);
        // Branches on the result code, not the request code. 101 closes this screen too, and 100
        // updates the box from the returned data. Any other result leaves the screen unchanged.
        if (resultCode == SEARCH_REQUEST_BACKBAT_CODE) {
            MusicUtils.finishActivity(this);
        } else if (resultCode == SEARCH_REQUESTCODE) {
            if (data != null) {
                String searchStr = data.getStringExtra("searchStr");
            	// A missing "isShowRela" extra counts as true.
            	isHideRelate = data.getBooleanExtra("isShowRela", true);
                // When the flag is true and the handler still exists, the box is emptied; through
                // the watcher, this clears the list and shows the fragment. The flag is reset at
                // once so later typing fetches related words again. Otherwise the returned string
                // is put back, which fires the watcher with that text.
                if( isHideRelate && handler != null){//不显示相关词列表
                	mQueryText.setText("");
                	isHideRelate = false;
                	if(mSearchRelatedListviewAdapter!= null){
                		mSearchRelatedListviewAdapter.clearRelateList();
                	}
                	 handler.sendEmptyMessage(WHAT_REFRESH_ADDRELATED);
                }else {
                	mQueryText.setText(searchStr);
                    // The cursor goes after the restored text so typing continues the query.
                    mQueryText.setSelection(mQueryText.length());// 光标移到文字末尾
				}
            }
        }
    }
    
    /**
     * Runs on the time-consuming pool. Any Throwable is caught and printed, so a failed report
     * never reaches the search flow.
     */
    private void asyncFeedbackCurrentWords(final String words) {
        ThreadPoolManager.getInstance().executeTimeConsumingTask(
                new Task() {

                    @Override
                    public Object executeTask() {
                        try {
                            OnlineUtil.feedbackCurrentWords(words);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
    }
}
