/*
 * Singleton presenter between InfoStreamServerHelper and the bound InfoStreamUI views. Requests go
 * out through the server helper, which replies to mHandler. The handler caches NewsBean lists,
 * copies them into mReturnNewsList and forwards them, along with the HeadlineNewsEntity page, to
 * every bound UI through executeUiThreadTask. mHistoryNewsLoading is set when a history request
 * starts and is cleared by its reply, by a five-second timeout or by a token-refresh retry. An
 * invalid-token reply forces a token fetch in a ThreadPoolManager task and then re-issues the same
 * kind of request.
 */
package com.obtatec.music.facade.infostream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.music.utils.LogUtil;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InfoStreamPresenterImpl implements InfoStreamPresenter {

	/** 本模块的TAG信息 */
	private static final String TAG = "InfoStream";

	/** 单例实例 */
	private static volatile InfoStreamPresenter sInstance = null;

	/** 所有绑定本Presenter的UI */
	private List<InfoStreamUI> mAllInfoStreamUI = new ArrayList<InfoStreamUI>();

	/** 本地新闻列表 */
	private List<NewsBean> mNewsList = new ArrayList<NewsBean>();

	/** 返回新闻列表 */
	private List<NewsBean> mReturnNewsList = new ArrayList<NewsBean>();

	/** 是否正在加载历史新闻 */
	private AtomicBoolean mHistoryNewsLoading = new AtomicBoolean(false);

	/**
	 * The no-argument Handler constructor binds this handler to the Looper of the thread that
	 * first calls getInstance, so that thread needs a Looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == InfoStreamServerHelper.MSG_INFO_STREAM_LATEST_REQUESTED) {
				List<HeadlineNewsEntity> newsData = null;
				if (msg.obj instanceof List) {
					newsData = (List<HeadlineNewsEntity>) msg.obj;
				}

				mReturnNewsList.clear();
				// The same list object goes to UIs on every reply and is refilled from whatever
				// mNewsList holds when this message arrives; the cache itself changes only on
				// MSG_NEWS_BEANS.
				mReturnNewsList.addAll(0, mNewsList);
				notifyInfoStreamRequest(mReturnNewsList);
				notifyUiInfoStreamRequested(newsData);
			} else if (msg.what == InfoStreamServerHelper.MSG_INFO_STREAM_HISTORY_REQUESTED) {
				List<HeadlineNewsEntity> newsData = null;
				if (msg.obj instanceof List) {
					newsData = (List<HeadlineNewsEntity>) msg.obj;
				}

				mReturnNewsList.clear();
				mReturnNewsList.addAll(mNewsList);
				notifyInfoStreamRequest(mReturnNewsList);
				notifyUiInfoStreamHistoryRequested(newsData);
			} else if (msg.what == 200) {
				// 历史新闻加载超时
				mHistoryNewsLoading.set(false);
			} else if (msg.what == InfoStreamServerHelper.MSG_INFO_STREAM_INVALID_TOKEN) {
				LogUtil.d(TAG, "receive MSG_INFO_STREAM_INVALID_TOKEN");
				// Only a HeadlinesNewsRequestParams payload carries the loadWhat and beHotTime
				// needed for a retry; anything else is just logged.
				if (msg.obj instanceof HeadlinesServerHelper.HeadlinesNewsRequestParams) {
					requestAccessTokenThenRetryInfoStream((HeadlinesServerHelper.HeadlinesNewsRequestParams) msg.obj);
				} else {
					LogUtil.d(TAG, "re-request because of invalid token, no HeadlinesNewsRequestParams");
				}
			} else if (msg.what == HeadlinesServerHelper.MSG_NEWS_BEANS) {
				List<NewsBean> newsData = null;
				if (msg.obj instanceof List) {
					newsData = (List<NewsBean>) msg.obj;
					// Replaces the cache rather than appending to it; a non-list payload leaves it
					// unchanged.
					mNewsList.clear();
					mNewsList.addAll(newsData);
				}
			}
		};

		private void requestAccessTokenThenRetryInfoStream(
				final HeadlinesServerHelper.HeadlinesNewsRequestParams params) {
			ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task() {

				@Override
				public Object executeTask() {
					String token = InfoStreamServerHelper.getInstance(mContext).requestAccessTokenSync(true);
					LogUtil.d(TAG, "re-request because of invalid token, token obtained=" + !TextUtils.isEmpty(token));
					if (!TextUtils.isEmpty(token)) {
						LogUtil.d(TAG, "re-request because of invalid token, loadWhat=" + params.loadWhat);
						// loadWhat -1 marks a history request. The flag is cleared first,
						// otherwise requestInfoStreamHistory would drop the retry as a request
						// still in flight. If no token is obtained, nothing is retried.
						if (params.loadWhat == -1) {
							mHistoryNewsLoading.set(false);
							requestInfoStreamHistory(params.beHotTime);
						} else {
							requestInfoStream(params.beHotTime);
						}
					}
					return null;
				}
			});
		}
	};

	Context mContext;

	private InfoStreamPresenterImpl(Context context) {
		mContext = context;
		InfoStreamServerHelper.getInstance(context).setHandler(mHandler);
	}

	/**
	 * Double-checked locking on the volatile field; only the first caller's context is kept.
	 */
	public static InfoStreamPresenter getInstance(Context context) {
		if (sInstance == null) {
			synchronized (InfoStreamPresenterImpl.class) {
				if (sInstance == null) {
					sInstance = new InfoStreamPresenterImpl(context);
				}
			}
		}
		return sInstance;
	}

	@Override
	public void bindUi(InfoStreamUI ui) {
		// Duplicates by equals are ignored, and there is no unbind, so bound UIs stay referenced
		// by the singleton.
		if (!mAllInfoStreamUI.contains(ui)) {
			mAllInfoStreamUI.add(ui);
		}
	}

	@Override
	public void requestInfoStream(long beHotTime) {
		/** 向服务器取最新的一页新闻 */
		InfoStreamServerHelper.getInstance(mContext).requestInfoStreamLatest(beHotTime);
		// The request is issued before the refreshing callback is queued for the UI thread.
		ThreadPoolManager.getInstance().executeUiThreadTask(new Task(null) {

			@Override
			public Object executeTask() {
				if (mAllInfoStreamUI.size() > 0) {
					for (InfoStreamUI eachUi : mAllInfoStreamUI) {
						eachUi.onInfoStreamNewsRefreshing();
					}
				}
				return null;
			}
		});
	}

	@Override
	public void notifyUiInfoStreamRequested(final List<HeadlineNewsEntity> requestedNews) {
		ThreadPoolManager.getInstance().executeUiThreadTask(new Task(null) {

			@Override
			public Object executeTask() {
				if (mAllInfoStreamUI.size() > 0) {
					for (InfoStreamUI eachUi : mAllInfoStreamUI) {
						eachUi.onInfoStreamNewsRequested(requestedNews);
					}
				}
				return null;
			}
		});
	}

	@Override
	public void requestInfoStreamHistory(long beHotTime) {
		// At most one history request is allowed in flight; calls made while the flag is set are
		// dropped.
		if (mHistoryNewsLoading.get()) {
			LogUtil.d(TAG, "requestInfoStreamHistory a request has not finished yet");
			return;
		}

		/** 向服务器取下一页新闻 */
		InfoStreamServerHelper.getInstance(mContext).requestInfoStreamHistory(beHotTime);
		mHistoryNewsLoading.set(true);

		// Removing the old timeout keeps only one pending. Example: a call at time t with no reply
		// clears the flag at t + 5000 ms, after which the next history request is accepted.
		mHandler.removeMessages(200);
		mHandler.sendEmptyMessageDelayed(200, 5 * 1000);

		ThreadPoolManager.getInstance().executeUiThreadTask(new Task(null) {

			@Override
			public Object executeTask() {
				if (mAllInfoStreamUI.size() > 0) {
					for (InfoStreamUI eachUi : mAllInfoStreamUI) {
						eachUi.onInfoStreamHistoryNewsRefreshing();
					}
				}
				return null;
			}
		});
	}

	@Override
	public void notifyUiInfoStreamHistoryRequested(final List<HeadlineNewsEntity> requestedNews) {
		// Ends a history load by clearing the flag and cancelling the pending timeout before
		// notifying UIs.
		mHistoryNewsLoading.set(false);
		mHandler.removeMessages(200);

		ThreadPoolManager.getInstance().executeUiThreadTask(new Task(null) {

			@Override
			public Object executeTask() {
				if (mAllInfoStreamUI.size() > 0) {
					for (InfoStreamUI eachUi : mAllInfoStreamUI) {
						eachUi.onInfoStreamHistoryNewsRequested(requestedNews);
					}
				}
				return null;
			}
		});
	}

	@Override
	public void notifyInfoStreamRequest(final List<NewsBean> requestedNews) {
		ThreadPoolManager.getInstance().executeUiThreadTask(new Task(null) {

			@Override
			public Object executeTask() {
				if (mAllInfoStreamUI.size() > 0) {
					for (InfoStreamUI eachUi : mAllInfoStreamUI) {
						eachUi.onInfoStreamNewsRequest(requestedNews);
					}
				}
				return null;
			}
		});
	}

}
