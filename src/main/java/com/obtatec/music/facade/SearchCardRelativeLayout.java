/*
 * Home-page search card view. After inflation it finds its text view and clickable card, then
 * binds itself to the shared hot-word presenter, which later updates the text through
 * onHotWordChanged. A click opens SearchActivity with the currently shown text as the hint and
 * reports the click together with that text.
 */
package com.obtatec.music.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.SearchActivity;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

/**
 * 首页搜索卡，实现支持搜索热词功能
 */
public class SearchCardRelativeLayout extends RelativeLayout implements SearchCardUI {

    private static final String LOG_TAG = "SearchCardView";

    /**
     * Used both to start the search activity and, cast to Activity, to set the transition, so the
     * card is meant to be inflated with an Activity context.
     */
    private Context mContext;
    private TextView mSearch_tv;

    public SearchCardRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public SearchCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SearchCardRelativeLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public SearchCardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run before bindUi, because the presenter's later callback writes to
        // mSearch_tv.
        initView();
        SearchCardHotWordPresenter.getInstance().bindUi(this);
    }

    private void initView() {
        mSearch_tv = (TextView) findViewById(R.id.search_tv);
        // Default text shown until the presenter delivers a hot word.
        mSearch_tv.setText(GnMusicApp.getInstance().getResources().getString(R.string.search_online_music));
        View searchRl = findViewById(R.id.search_card_view);
        searchRl.setOnClickListener(onSearchClickListener);
        SkinMgr.getInstance().setHomePageCardBackground(searchRl);
    }

    private OnClickListener onSearchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                final Intent intent = new Intent();
                intent.putExtra("showInputMethod", true);
                // Sends whatever the card currently shows, either a hot word or the default
                // string.
                intent.putExtra("hintText", mSearch_tv.getText());
                intent.setClass(GnMusicApp.getInstance(), SearchActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                String eventName = "520首页点击事件";
                String label = "点击搜索条";
                String key = "热词";
                // Appending "" turns the CharSequence from getText into a String for the report.
                YouJuUtils.reportSearchCardClick(mContext, eventName, label, key, mSearch_tv.getText() + "");
            } catch (Throwable e) {
                LogUtil.i(LOG_TAG, "onSearchClickListener = " + e.toString());
            }
        }
    };

    @Override
    public void onHotWordChanged(String hotWord) {
        // Null or empty words, such as a failed fetch with nothing saved, fall back to the
        // query_text string.
        if (TextUtils.isEmpty(hotWord)) {
            mSearch_tv.setText(R.string.query_text);
        } else {
            mSearch_tv.setText(hotWord);
        }
    }
}
