package com.obtatec.infostreamsdk.model;

import com.android.volley.Response;
import com.obtatec.infostreamsdk.db.proxy.NewsDBProxy;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.netinterface.request.NewsStreamListRequest;
import com.obtatec.infostreamsdk.presenter.RefreshRecyclerController;

import java.util.ArrayList;
import java.util.List;

/**
 * News of one channel: requests by page, the stored news, and the banner at the head of a reply.
 * A refresh at the top asks for the first page; each load at the bottom asks for the next one.
 */
public class RefreshRecyclerModel {
    /** Stored news older than this many days is dropped. */
    private static final int HISTORY_DAYS = 7;
    private static final int DB_PAGE_SIZE = 20;
    private static final int BANNER_AD_TYPE = 0;

    private final RefreshRecyclerController mController;
    private final NewsChannelBean mChannel;
    private int mNextPage = 2;

    public RefreshRecyclerModel(RefreshRecyclerController controller, NewsChannelBean channel) {
        mController = controller;
        mChannel = channel;
    }

    public void requestNewsStream(Response.Listener<List<NewsBean>> listener,
            NewsStreamListRequest.RequestNewsErrorCallback errorCallback, String refreshType) {
        int page = RefreshRecyclerController.REFRESH_TYPE_UP_GLIDE.equals(refreshType) ? mNextPage++ : 1;
        if (page == 1) {
            mNextPage = 2;
        }
        NetInterfaceManager.getInstance().requestNewsStreamList(listener, errorCallback, mChannel.getTabId(),
                mChannel.getName(), refreshType, page);
    }

    /**
     * A banner (ad type 0) leads the reply: it goes to the head view and the rest is returned. A
     * top refresh without one takes the head view away.
     */
    public List<NewsBean> handleHeadAdsData(List<NewsBean> news, String refreshType) {
        List<NewsBean> rest = new ArrayList<NewsBean>(news);
        if (!rest.isEmpty() && rest.get(0).getAdType() == BANNER_AD_TYPE) {
            mController.addRecyclerHeadView(rest.remove(0));
        } else if (!RefreshRecyclerController.REFRESH_TYPE_UP_GLIDE.equals(refreshType)) {
            mController.removeRecyclerHeadView();
        }
        return rest;
    }

    /** The stored news of the channel after the first offset items, newest first. */
    public List<NewsBean> getDBNews(int offset) {
        List<NewsBean> news = NewsDBProxy.getInstance().selectByOffset(HISTORY_DAYS, DB_PAGE_SIZE, offset,
                mChannel.getTabId());
        return handleHeadAdsData(news, RefreshRecyclerController.REFRESH_TYPE_LAUNCH);
    }
}
