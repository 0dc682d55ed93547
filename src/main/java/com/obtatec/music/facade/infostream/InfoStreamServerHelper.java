/*
 * Lazily created singleton that turns latest and history requests into HeadlinesServerHelper
 * calls. Each call carries a Message obtained from the registered Handler, so the result goes back
 * to whoever called setHandler. loadWhat 1 means latest and -1 means history. It also keeps a page
 * counter that is reset to 1 when the saved refresh time falls on another date.
 */
package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.music.utils.DateTimeUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkUtil;
import com.obtatec.music.db.NewsDao;

public class InfoStreamServerHelper {

	private static final String TAG = "InfoStream";

	/**
	 * Derived codes: history 102, latest 103, invalid token 104, click report 105.
	 */
	public static final int MSG_INFO_STREAM_REQUESTED = 100;

	public static final int MSG_INFO_STREAM_HISTORY_REQUESTED = MSG_INFO_STREAM_REQUESTED + 2;

	public static final int MSG_INFO_STREAM_LATEST_REQUESTED = MSG_INFO_STREAM_HISTORY_REQUESTED + 1;

	/** 信息流无效令牌消息 */
	public static final int MSG_INFO_STREAM_INVALID_TOKEN = MSG_INFO_STREAM_LATEST_REQUESTED + 1;

	/** 新闻点击上报 */
	public static final int MSG_INFO_STREAM_REPORT_CLICK = MSG_INFO_STREAM_INVALID_TOKEN + 1;

	private static final int NEWS_COUNT_EACH_PAGE = 6;

	private static final int FIRST_PAGE_NUM = 1;

	private static InfoStreamServerHelper sInstance = null;
	
	private Context mContext;

	public Handler mHandler;

	/** 最新一页的序号，用于新闻的分页 */
	private int mCurrentPageNum = FIRST_PAGE_NUM;
	
	private HeadlinesServerHelper mHeadlinesHelper;

	private InfoStreamServerHelper(Context context) {
		// Only the application context is kept, and the page counter is checked against the date
		// before the headlines helper is created.
		mContext = context.getApplicationContext();
		resetCurrentPageNumIfDateChanged();
		mHeadlinesHelper = new HeadlinesServerHelper(mContext);
		// Called for its side effect; the returned instance is not kept.
		NewsDao.getInstance(mContext);
	}

	public static InfoStreamServerHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InfoStreamServerHelper(context);
		}
		return sInstance;
	}

	public void requestAccessToken(boolean force) {
		if (force || mHeadlinesHelper.shouldRefreshAccessToken()) {
			LogUtil.d(TAG, "requestAccessToken start");
			mHeadlinesHelper.requestAccessToken();
		}
	}

	public String requestAccessTokenSync(boolean force) {
		String accessToken;
		// Unless forced or due for refresh, the token cached in PrefUtils is returned; a failed
		// fetch yields null.
		if (force || mHeadlinesHelper.shouldRefreshAccessToken()) {
			AccessTokenEntity tokenEntity = mHeadlinesHelper.requestAccessTokenSync();
			accessToken = tokenEntity != null ? tokenEntity.getToken() : null;
		} else {
			accessToken = PrefUtils.getAccessToken(mContext);
		}
		return accessToken;
	}

	public void reportClickEvent(String groupId) {
		Message response = null;
		if (mHandler != null) {
			response = mHandler.obtainMessage(MSG_INFO_STREAM_REPORT_CLICK);
		}
		mHeadlinesHelper.reportHeadlineNewsClickEvent(groupId, response);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private void requestInfoStreamByBeHotTime(int loadWhat, long beHotTime) {
		int netClass = NetworkUtil.getNetworkClass(mContext);
		Message response = null;
		if (mHandler != null) {
			// -1 selects the history reply code and any other loadWhat selects the latest one;
			// with no handler the response is null. The network class is read at call time.
			if (loadWhat == -1) {
				response = mHandler.obtainMessage(MSG_INFO_STREAM_HISTORY_REQUESTED);
			} else {
				response = mHandler.obtainMessage(MSG_INFO_STREAM_LATEST_REQUESTED);
			}
		}
		mHeadlinesHelper.requestHeadlinesNewsWithBeHotTime(loadWhat, beHotTime, netClass, response);
	}

	/**
	 * 向服务器请求最新的一页的新闻
	 */
	public void requestInfoStreamLatest(long beHotTime) {
		requestInfoStreamByBeHotTime(1, beHotTime);
	}

	/**
	 * 向服务器请求历史的一页的新闻
	 */
	public void requestInfoStreamHistory(long beHotTime) {
		requestInfoStreamByBeHotTime(-1, beHotTime);
	}

	private int getRequestPageNum() {
		// Post-increment: after a reset the first call returns 1 and leaves the counter at 2.
		return mCurrentPageNum++;
	}

	private void resetCurrentPageNum() {
		mCurrentPageNum = FIRST_PAGE_NUM;
		PrefUtils.setPageNumRefreshTime(mContext, System.currentTimeMillis());
	}
	
	private void resetCurrentPageNumIfDateChanged() {
		long savedRefreshMillis = PrefUtils.getPageNumRefreshTime(mContext);
		long currentRefreshMillis = System.currentTimeMillis();
		if (DateTimeUtils.isDateChanged(savedRefreshMillis, currentRefreshMillis)) {
			resetCurrentPageNum();
		}
	}

	public void notifyDateChanged() {
		if (mHandler != null) {
			// With a handler, the reset runs on its thread in order with the replies it handles;
			// otherwise it runs on the caller's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					resetCurrentPageNum();
				}
			});
		} else {
			resetCurrentPageNum();
		}
	}

}
