/*
 * Runs a screen where the user types a query and searches for music online, showing a hot-words
 * list the first time the query field gets focus and a results list after each search. Both lists
 * share one OnlineMusicSearchAdapter, which is created lazily by whichever path runs first. The
 * adapter reports back through mSearchListener, which switches the hint, divider and no-match
 * texts, and through mRefreshListFoot, which rebuilds the results footer. The music service and
 * the now-playing receiver are bound in onResume and released in onPause, while the network
 * receiver and the background and exit callbacks live from onCreate to onDestroy.
 */
package com.android.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.utils.MusicExitController;
import com.android.music.utils.MusicExitController.MusicExitListener;
import com.android.music.utils.OnlineMusicSearchAdapter;
import com.android.music.utils.ScrollAdapter.RefreshListViewFoot;
import com.android.music.utils.ScrollAdapter.SearchListener;
import com.android.music.view.AutoRefreshListView;
import com.android.music.view.OnlineHistoryList;
import com.obtatec.statistics.GNStatisticsAgent;

/**
 * Registered as a background-change callback with the application and as an exit listener with the
 * shared exit controller, and also acts as the service connection when binding to the music
 * service.
 */
public class OnlineMusicSearchActivity extends Activity implements
        OnClickListener, BackgroundChangeListener, MusicExitListener,
        ServiceConnection {

    /**
     * Mode values that the adapter passes to onSearchHintChange; HIDE_KEYBOARD and HIDE_NO_MATCH
     * leave the hint and divider untouched.
     */
    public static final int DISPLAY_SEARCH_HISTORY = 1;
    public static final int DISPLAY_SEARCH_RESULT = 2;
    public static final int DISPLAY_NO_RESULT = 3;
    public static final int HIDE_KEYBOARD = 4;
    public static final int DISPLAY_NO_NETWORK = 5;
    public static final int HIDE_NO_MATCH = 6;

    private RelativeLayout mOnlineSearchLayout;
    private AutoRefreshListView mSearchResultList;
    private ImageButton mSearchButton;
    private QueryTextView mQueryText;
    private TextView mHint;
    private TextView mDelimiter;
    private TextView mNomatchText;
    private OnlineHistoryList mHistoryList;
    private MusicExitController mMusicExitController;

    private OnlineMusicSearchAdapter mSearchAdapter;
    private MusicUtils.ServiceToken mToken;
    /**
     * Set once the hot-words list has been shown; nothing here resets it, so later focus gains do
     * not show that list again.
     */
    private boolean mHasShowHistory = false;
    /**
     * The message carries no data; posting through this handler makes setBackground run on the
     * thread that created the activity, whatever thread called onBackgroundChange.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setBackground();
        }
    };

    private final Runnable mShowInputMethodTask = new Runnable() {
        public void run() {
            mQueryText.showInputMethod();
        }
    };

    /**
     * The adapter calls notifyChange when the results list should rebuild its footer view.
     */
    private RefreshListViewFoot mRefreshListFoot = new RefreshListViewFoot() {

        @Override
        public void notifyChange() {

            mSearchResultList.setListFootView();
        }

    };

    private SearchListener mSearchListener = new SearchListener() {

        @Override
        public void onSearchHintChange(int mode) {
            switch (mode) {
            case DISPLAY_SEARCH_HISTORY:
                mDelimiter.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText(getResources().getString(
                        R.string.online_search_history));
                break;
            case DISPLAY_SEARCH_RESULT:
                mDelimiter.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText(getResources().getString(
                        R.string.online_search_result));
                break;
            case HIDE_KEYBOARD:
                mQueryText.hideInputMethod();
                break;
            // The no-network and no-result cases both hide the hint and divider and reuse
            // mNomatchText, differing only in the string they show.
            case DISPLAY_NO_NETWORK:
                mDelimiter.setVisibility(View.GONE);
                mHint.setVisibility(View.GONE);
                mNomatchText.setVisibility(View.VISIBLE);
                mNomatchText.setText(getResources().getString(
                        R.string.network_no_use));
                break;
            // Does nothing if the no-match text is already hidden or invisible.
            case HIDE_NO_MATCH:
            	if (mNomatchText.getVisibility() == View.VISIBLE) {
            		mNomatchText.setVisibility(View.GONE);
            	}
            	break;
            case DISPLAY_NO_RESULT:
                mDelimiter.setVisibility(View.GONE);
                mHint.setVisibility(View.GONE);
                mNomatchText.setVisibility(View.VISIBLE);
                mNomatchText.setText(getResources().getString(
                        R.string.no_search_result));
                break;
            }

        }

        // Called when the user taps an item: for example "abc" fills the query field, puts the
        // cursor at 3, then runs a normal search. Null or empty strings are ignored.
        @Override
        public void onSearchListenerClick(String queryString) {
            if (queryString != null && queryString.length() > 0) {
                mQueryText.setText(queryString);
                mQueryText.setSelection(queryString.length());

                search();
            }
        }
    };

    /**
     * Arguments are ignored, which lets onResume call it directly with nulls to refresh the
     * now-playing bar at once.
     */
    private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            MusicUtils.updateNowPlaying(OnlineMusicSearchActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_music_query);
        mOnlineSearchLayout = (RelativeLayout) findViewById(R.id.online_query_bg);
        ((GnMusicApp) getApplication()).addCallback(this);
        // Needs mOnlineSearchLayout, so it must come after the findViewById above.
        setBackground();

        mSearchButton = (ImageButton) findViewById(R.id.online_search_button);
        mSearchButton.setOnClickListener(this);
        // setSearch calls setSearchButtonEnable, so mSearchButton has to be assigned first.
        setSearch();

        mHint = (TextView) findViewById(R.id.online_search_hint);
        mDelimiter = (TextView) findViewById(R.id.seperate);
        mNomatchText = (TextView) findViewById(R.id.no_match);
        mSearchResultList = (AutoRefreshListView) findViewById(R.id.online_track_search);

        mHistoryList = (OnlineHistoryList) findViewById(R.id.online_history_list);
        // Emptying the text also makes the text watcher hide this button, so hiding it here is
        // redundant but harmless.
        mSearchClear = (ImageButton) findViewById(R.id.online_search_clear);
        mSearchClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mSearchClear.setVisibility(View.GONE);
                mQueryText.setText("");
            }
        });

        // Process-wide controller; onExit finishes this screen, and the listener is removed in
        // onDestroy.
        mMusicExitController = MusicExitController.getInstance();
        mMusicExitController.setMusicExitListener(this);

        ImageButton back = (ImageButton) findViewById(R.id.online_search_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Registered for the whole lifetime of the activity, not just while resumed, so network
        // changes are seen even when paused.
        IntentFilter netStateFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, netStateFilter);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The binding is made on every resume and undone in onPause, with the token kept so the
        // unbind targets this binding.
        mToken = MusicUtils.bindToService(this, this);
        MusicUtils.updateNowPlaying(this);

        IntentFilter f = new IntentFilter();
        f.addAction("com.android.music.metachanged");
        f.addAction("com.android.music.queuechanged");
        f.addAction("com.android.music.playstatechanged");
        f.addAction("com.android.music.refreshbar");
        registerReceiver(mTrackListListener, f);
        // Refreshes the bar now instead of waiting for the next broadcast.
        mTrackListListener.onReceive(null, null);
        GNStatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mTrackListListener);
        MusicUtils.unbindFromService(mToken);
        GNStatisticsAgent.onPause(this);
        super.onPause();
    }

    /**
     * Assigned in onCreate; the clear listener and the text watcher both rely on it being set
     * before any text changes.
     */
    private ImageButton mSearchClear;

    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connect is handled: the no-match text becomes INVISIBLE, keeping its layout
            // space, unlike the GONE used elsewhere. A disconnect changes nothing here.
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo mobNetInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (mobNetInfo.isConnected()) {
                    mNomatchText.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {

        unregisterReceiver(mNetworkStateReceiver);
        ((GnMusicApp) getApplication()).removeCallback(this);
        mMusicExitController.removeMusicExitListener(this);
        super.onDestroy();
    }

    /**
     * Must run after mHistoryList, mSearchResultList, mHint, mDelimiter and mSearchClear are
     * found, since its listeners use them once focus or text changes.
     */
    private void setSearch() {
        mQueryText = (QueryTextView) findViewById(R.id.online_search_text);
        mQueryText.clearFocus();
        setSearchButtonEnable();
        mQueryText
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On the first focus gain the history list replaces the results list, the
                        // adapter is put in mode 3 and attached to it, and the hint reads hot
                        // words. Losing focus only hides the keyboard.
                        if (hasFocus) {
                            // Show the hot words list the first time the query field gains focus
                            if (!mHasShowHistory) {

                                mHistoryList.setVisibility(View.VISIBLE);
                                mSearchResultList.setVisibility(View.GONE);

                                // Shares this adapter with search(); whichever runs first creates
                                // it, so both must pass the same callbacks.
                                if (mSearchAdapter == null) {
                                    mSearchAdapter = new OnlineMusicSearchAdapter(
                                            OnlineMusicSearchActivity.this,
                                            mRefreshListFoot, mSearchListener);
                                }

                                mHasShowHistory = true;
                                mSearchAdapter
                                        .setCurrentMode(3);
                                mDelimiter.setVisibility(View.VISIBLE);
                                mHint.setVisibility(View.VISIBLE);
                                mHint.setText(getResources().getString(
                                        R.string.search_hotwords));
                                mHistoryList.setAdapter(mSearchAdapter);
                                mHistoryList
                                        .setOnGroupClickListener(mSearchAdapter);

                            }

                        } else {

                            mQueryText.hideInputMethod();
                        }
                    }
                });

        mQueryText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Whitespace-only input such as "  " trims to empty, so the clear button stays
                // hidden.
                String search = s.toString().trim();
                if (search == null || search.equals("")) {

                    mSearchClear.setVisibility(View.GONE);
                } else {
                    mSearchClear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSearchButtonEnable();
            }

        });

    }

    /**
     * Enables search only for non-blank input: " a " trims to "a" and enables it, while "   "
     * disables it.
     */
    private void setSearchButtonEnable() {

        String search = mQueryText.getText().toString().trim();
        if (search == null || search.equals("")) {

            mSearchButton.setEnabled(false);

        } else {

            mSearchButton.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the search button registers this activity as its click listener; back and clear
        // have their own listeners.
        switch (v.getId()) {
        case R.id.online_search_button:
            search();
            break;
        }
    }

    /**
     * Switches to the results list even for a blank query, but only a non-blank one updates the
     * adapter; the keyboard is hidden in both cases.
     */
    private void search() {
        mHistoryList.setVisibility(View.GONE);
        mSearchResultList.setVisibility(View.VISIBLE);
        String search = mQueryText.getText().toString().trim();

        if (search != null && !"".equals(search)) {

            if (mSearchAdapter == null) {
                mSearchAdapter = new OnlineMusicSearchAdapter(
                        OnlineMusicSearchActivity.this, mRefreshListFoot,
                        mSearchListener);
            }

            // Mode 2, the query and an emptied list are set before the adapter is reattached, so
            // the list does not show rows from the previous query.
            mSearchAdapter
                    .setCurrentMode(2);
            mSearchAdapter.setQuerySting(search);
            mSearchAdapter.clearSearchList();
            mSearchResultList.setAdapter(mSearchAdapter);
            mSearchResultList.setOnGroupClickListener(mSearchAdapter);
        }
        mQueryText.hideInputMethod();
    }

    /**
     * Reads the current background drawable from the application and applies it to the root
     * layout.
     */
    private void setBackground() {

        Drawable bgDrawable = ((GnMusicApp) getApplication()).getBgDrawable();
        mOnlineSearchLayout.setBackgroundDrawable(bgDrawable);

    }

    @Override
    public void onBackgroundChange() {
        // The message is empty; the handler only needs the wake-up to call setBackground.
        mHandler.sendMessage(mHandler.obtainMessage());
    }

    @Override
    public void onExit() {
        // Called through the exit controller to close this screen.
        finish();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The now-playing bar is refreshed once the service is reachable, since the earlier call
        // in onResume may run before binding completes.
        MusicUtils.updateNowPlaying(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
