package com.obtatec.music.facade.infostream;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

import java.util.List;

/**
 * Callbacks from InfoStreamPresenterImpl, each run as a UI-thread task. requestedNews may be null.
 */
public interface InfoStreamUI {

	/**
	 * 正在刷新最新的一页新闻信息时调用
	 */
	void onInfoStreamNewsRefreshing();

	/**
	 * 最新的一页新闻信息刷新完成时调用
	 * 
	 * @param requestedNews
	 *            新闻列表
	 */
	void onInfoStreamNewsRequested(List<HeadlineNewsEntity> requestedNews);

	/**
	 * 正在刷新历史的一页新闻信息时调用
	 */
	void onInfoStreamHistoryNewsRefreshing();

	/**
	 * 历史的一页新闻信息刷新完成时调用
	 * 
	 * @param requestedNews
	 *            新闻列表
	 */
	void onInfoStreamHistoryNewsRequested(List<HeadlineNewsEntity> requestedNews);

	/**
	 * 请求所有新闻信息时调用
	 * 
	 * @param requestedNews
	 *            所有新闻信息
	 */
	void onInfoStreamNewsRequest(List<NewsBean> requestedNews);

}
