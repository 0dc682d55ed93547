package com.obtatec.music.facade.infostream;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

import java.util.List;

/**
 * Requests pages of the news stream and hands the replies to the bound UIs.
 */
public interface InfoStreamPresenter {
    void bindUi(InfoStreamUI ui);

    void requestInfoStream(long beHotTime);

    void notifyUiInfoStreamRequested(List<HeadlineNewsEntity> requestedNews);

    void requestInfoStreamHistory(long beHotTime);

    void notifyUiInfoStreamHistoryRequested(List<HeadlineNewsEntity> requestedNews);

    void notifyInfoStreamRequest(List<NewsBean> requestedNews);
}
