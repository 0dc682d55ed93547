/*
 * Coordinates news-list refreshes between a TRefreshRecyclerLayout view and a
 * RefreshRecyclerModel. Each public refresh entry point funnels into doRefreshNews with a
 * refresh-type string. The model's result passes through handleHeadAdsData and is then sent either
 * to the bottom of the list (up_glide) or to the top (every other type). Failures come back
 * through one shared error callback that routes by the same type. Two busy flags keep pull-down
 * and bottom loads from overlapping, and callers must release them with endLoadingTop and
 * endLoadingBottom. The first launch or channel refresh first shows cached database news at the
 * top.
 */
package com.obtatec.infostreamsdk.presenter;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obtatec.infostreamsdk.model.RefreshRecyclerModel;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.netinterface.request.NewsStreamListRequest;
import com.obtatec.infostreamsdk.util.log.LLog;
import com.obtatec.infostreamsdk.view.TRefreshRecyclerLayout;

import java.util.List;

public class RefreshRecyclerController {
    private static final String TAG = "RefreshRecyclerController";

    /**
     * The refresh type travels with each request and is handed back on error, so results and
     * failures reach the end of the list that asked for them; up_glide means append at the bottom,
     * and the other three refresh the top.
     */
    public static final String REFRESH_TYPE_LAUNCH = "launch";
    public static final String REFRESH_TYPE_CHANNEL = "channel";
    public static final String REFRESH_TYPE_PULL_DOWN = "pull_down";
    public static final String REFRESH_TYPE_UP_GLIDE = "up_glide";

    /**
     * Stays true until initDB has loaded cached database news once, so the cache is shown at most
     * once per controller.
     */
    private boolean mIsFirstInit = true;
    /**
     * Set by loadTop and cleared only by endLoadingTop; while it is true, further pull-down
     * requests are refused.
     */
    private boolean mIsRefreshAndLoading = false;
    /**
     * Set by loadBottom and cleared by endLoadingBottom, which this class also calls on an empty
     * bottom result and on bottom errors.
     */
    private boolean mIsLoadingMore = false;
    private TRefreshRecyclerLayout mRefreshRecyclerLayout;
    private RefreshRecyclerModel mRecyclerMode;
    /**
     * Holds a pending last-read position: resetLastReadIndex stores it, and needResetLastReadIndex
     * applies it to the layout once.
     */
    private boolean mIsNeedResetLastReadIndex;
    private int mLastReadIndex;

    private NewsStreamListRequest.RequestNewsErrorCallback mErrorCallBack = new NewsStreamListRequest.RequestNewsErrorCallback() {
        @Override
        public void onErrorResponse(VolleyError volleyError, String refreshType) {
            LLog.e(TAG, "mErrorListener: refreshType " + refreshType + ", " + volleyError.toString());
            // The three top types share one handler; a type outside the four constants matches no
            // case and is only logged.
            switch (refreshType) {
                case REFRESH_TYPE_LAUNCH:
                case REFRESH_TYPE_CHANNEL:
                case REFRESH_TYPE_PULL_DOWN:
                    handleErrorResponseByTop(volleyError);
                    break;
                case REFRESH_TYPE_UP_GLIDE:
                    handleErrorResponseByBottom(volleyError);
                    break;
            }
        }
    };

    public RefreshRecyclerController(TRefreshRecyclerLayout TRefreshRecyclerLayout, NewsChannelBean newsChannelBean) {
        mRefreshRecyclerLayout = TRefreshRecyclerLayout;
        // The model receives this controller as well as the channel, so it holds a reference back
        // to this presenter.
        mRecyclerMode = new RefreshRecyclerModel(this, newsChannelBean);
    }

    private void doRefreshNews(final String from) {
        LLog.i(TAG, "from : " + from);
        // The listener captures from, which decides in onResponse which end of the list gets the
        // data.
        mRecyclerMode.requestNewsStream(new Response.Listener<List<NewsBean>>() {
            @Override
            public void onResponse(List<NewsBean> response) {
                // The list shown is whatever handleHeadAdsData returns for this refresh type, not
                // the raw response.
                List<NewsBean> newList = mRecyclerMode.handleHeadAdsData(response, from);
                if (REFRESH_TYPE_UP_GLIDE.equals(from)) {
                    receiveMoreBottom(newList);
                } else {
                    receiveMoreTop(newList);
                }
            }
        }, mErrorCallBack, from);
    }

    /**
     * Launch and channel refreshes differ only in the type string; both may show the database
     * cache before the network request is issued.
     */
    public void doRefreshFromLaunch() {
        initDB();
        doRefreshNews(REFRESH_TYPE_LAUNCH);
    }

    public void doRefreshInitModel() {
        initDB();
        doRefreshNews(REFRESH_TYPE_CHANNEL);
    }

    public void doRefreshFromDrag() {
        doRefreshNews(REFRESH_TYPE_PULL_DOWN);
    }

    public void doRefreshFromBottom() {
        doRefreshNews(REFRESH_TYPE_UP_GLIDE);
    }

    private void initDB() {
        if (mIsFirstInit) {
            loadDBData();
            mIsFirstInit = false;
        }
    }

    private void loadDBData() {
        List<NewsBean> dbDatas;
        // Passes the adapter's current item count to getDBNews; for a freshly created, empty
        // adapter that count is 0.
        int desiredSize = mRefreshRecyclerLayout.getRecyclerAdapter().getDatas().size();
        dbDatas = mRecyclerMode.getDBNews(desiredSize);

        // Cached news goes through the same top path as a network refresh, so the layout treats it
        // like one.
        receiveMoreTop(dbDatas);
    }

    private void receiveMoreTop(List<NewsBean> datas) {
        mRefreshRecyclerLayout.recivedRefreshAndLoadData(datas);
    }

    private void receiveMoreBottom(List<NewsBean> response) {
        // A successful bottom load with no items releases the bottom flag and sets bottom state 1.
        if (response.isEmpty()) {
            //数据请求成功，但是没有新数据
            endLoadingBottom();
            mRefreshRecyclerLayout.setLoadBottomState(1);
        } else {
            // On a non-empty bottom result the flag is not cleared here; the bottom load stays
            // busy until endLoadingBottom is called.
            mRefreshRecyclerLayout.recivedLoadmoreData(response);
        }
    }

    private void handleErrorResponseByBottom(VolleyError volleyError) {
        // NetworkError or TimeoutError gives bottom state 3, and any other Volley error gives
        // state 2; the flag is released either way, so a later loadBottom can retry.
        if (volleyError instanceof NetworkError || (volleyError instanceof TimeoutError)) {
            mRefreshRecyclerLayout.setLoadBottomState(3);
        } else {
            mRefreshRecyclerLayout.setLoadBottomState(2);
        }
        endLoadingBottom();
    }

    private void handleErrorResponseByTop(VolleyError volleyError) {
        // Top failures are split the same way, connection problems versus other errors;
        // mIsRefreshAndLoading is left unchanged here.
        if (volleyError instanceof NetworkError || (volleyError instanceof TimeoutError)) {
            mRefreshRecyclerLayout.recivedDataNetError();
        } else {
            mRefreshRecyclerLayout.recivedServiceError();
        }
    }

    /**
     * Returns false and sends nothing while a bottom load is pending; returns true when a new
     * request has been started.
     */
    public boolean loadBottom() {
        if (mIsLoadingMore) {
            return false;
        } else {
            mIsLoadingMore = true;
            doRefreshFromBottom();
            return true;
        }
    }

    public void endLoadingBottom() {
        mIsLoadingMore = false;
    }

    /**
     * Same guard for pull-down: false while a top refresh is pending, true when a new one is
     * started.
     */
    public boolean loadTop() {
        if (mIsRefreshAndLoading) {
            return false;
        } else {
            mIsRefreshAndLoading = true;
            doRefreshFromDrag();
            return true;
        }
    }

    public void endLoadingTop() {
        mIsRefreshAndLoading = false;
    }

    public void addRecyclerHeadView(NewsBean newsBean) {
        // The ad data is set on the layout before the head view is added, so the view has its data
        // when it is attached.
        mRefreshRecyclerLayout.setHeadAdsData(newsBean);
        mRefreshRecyclerLayout.addRecyclerHeadView();
    }

    public void removeRecyclerHeadView() {
        mRefreshRecyclerLayout.removeRecyclerHeadView();
    }

    /**
     * This is the same count that loadDBData passes to the model.
     */
    public int getAdapterDataSize() {
        return mRefreshRecyclerLayout.getRecyclerAdapter().getDatas().size();
    }

    /**
     * Does nothing unless a position was stored; otherwise it applies that position and then
     * clears it, so it takes effect once.
     */
    public void needResetLastReadIndex() {
        if (mIsNeedResetLastReadIndex) {
            mRefreshRecyclerLayout.resetLastReadIndex(mLastReadIndex);
            recoverLastReadIndex();
        }
    }

    private void recoverLastReadIndex() {
        mLastReadIndex = 0;
        mIsNeedResetLastReadIndex = false;
    }

    /**
     * Only records the position; the layout is not touched until needResetLastReadIndex is called.
     */
    public void resetLastReadIndex(int postion) {
        mLastReadIndex = postion;
        mIsNeedResetLastReadIndex = true;
    }
}
