/*
 * Shows a ranked, paged list of entries that can be sorted by play count or by likes and filtered
 * to a day, week, month or all time, with a loading and error panel in front of it. Tab changes,
 * the retry icon and the list's load-more callback all go through requestDataAsync, which after
 * 200 ms starts a RequestDataThread to fetch 20 entries and post the result to mHandler. The
 * handler either replaces or appends to the shared mRecommendSongsGotTalentItemBean list, which is
 * what the adapter shows. mListGeneration is bumped on every replacement so that a load-more
 * result for an older list is discarded. onCreateView must build the views and the adapter before
 * initListView wires them together.
 */
package com.android.music.recommend;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.activity.UserInfoActivity;
import com.android.music.songboard.RefreshLoadListView;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;

public class RecommendSongsGotTalentFragment extends Fragment {
	private static final String TAG = "RecommendSongsGotTalentFragment";
	private TextView mUpdateTimeTextView;
	private TextView loadingDesc;
	private RefreshLoadListView mListView;
	private View mLoadingView;
	private ImageView mLoadingIcon;
	private TextView mLoadingMessage;
	private LinearLayout mLoadingProgress;
	private RecommendRankGotTalentAdapter mAdapter;
	private RadioGroup mRecommendRankTabGroup;// 榜单类型
	private RadioGroup mRecommendRankTimeTabGroup;// 榜单时间类型
	private int recommendSortType = 0;// 1: 赞, 2: 播放
	private int recommendSortPeroid = 0;// 1: day, 2: week, 3: month, 4: all
	/**
	 * Shared between the handlers, the adapter and the click listener; it is cleared and refilled
	 * in place, never replaced, so the same instance is always what setDataSource receives.
	 */
	private ArrayList<RecommendSongsGotTalentItemBean> mRecommendSongsGotTalentItemBean = new ArrayList<RecommendSongsGotTalentItemBean>();
	/**
	 * Counts list replacements; each RequestDataThread captures it when constructed and sends it
	 * back in Message.arg1. For example, a load-more started at generation 3 that arrives after a
	 * fresh list has raised it to 4 is dropped.
	 */
	private int mListGeneration = 0;
	private static final int MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED = 0;
	private static final int MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED = 1;
	/**
	 * Request kinds for requestDataAsync; each maps to one of the two message codes above.
	 */
	private static final int DATA_TYPE_NEW = 1;
	private static final int DATA_TYPE_MORE = 2;
	private static final int RECOMMEND_SORT_TYPE_PRAISE = 1;
	private static final int RECOMMEND_SORT_TYPE_LISTEN = 2;
	private static final int RECOMMEND_SORT_TIME_TYPE_DAT = 1;
	private static final int RECOMMEND_SORT_TIME_TYPE_WEEK = 2;
	private static final int RECOMMEND_SORT_TIME_TYPE_MONTH = 3;
	private static final int RECOMMEND_SORT_TIME_TYPE_ALL = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initListView needs both mListView from initView and mAdapter from initAdapter, so these
		// three calls must stay in this order.
		View view = initView(inflater, container);
		initAdapter();
		initListView();
		requestDataAsync(DATA_TYPE_NEW);
		// Runs after the request is queued; the 200 ms delay means the progress panel is already
		// showing when the result reaches the handler.
		initLoadingView();
		return view;
	}

	/**
	 * 
	 * @Title: initListView
	 * @Description: 初始化ListView
	 * @return void 返回类型
	 */
	private void initListView() {
		// The header is added before setAdapter, since ListView on older platform levels rejects
		// addHeaderView once an adapter is set.
		setListViewHeaderView();
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setRLListViewListener(mIRefreshLoadListViewListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mListViewOnItemClickListener);
		// Paging is driven by this callback rather than by onLoadMore; each call appends the next
		// page after the last loaded entry.
		mListView.setILoadDataCallBack(new RefreshLoadListView.ILoadDataCallBack() {
			@Override
			public void loadData() {
  			requestDataAsync(DATA_TYPE_MORE);
			}
		});
	}

	/**
	 * 
	 * @Title: setListViewHeaderView
	 * @Description: 设置ListView的头部
	 * @return void 返回类型
	 */
	@SuppressLint("InflateParams")
	private void setListViewHeaderView() {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_songs_got_talent_listview_header_layout, null);
		
		mRecommendRankTimeTabGroup = (RadioGroup) (headView.findViewById(R.id.rg_recomemnd_rank_time_tab));
		mRecommendRankTabGroup = (RadioGroup) (headView.findViewById(R.id.rg_recomemnd_top_talent_rank_tab));
		mUpdateTimeTextView = (TextView) headView.findViewById(R.id.top_talent_data_update_time);
		View distanceView = headView.findViewById(R.id.distancview);
        // The divider colour depends on the theme, with a dark tint for the white theme and a
        // light tint otherwise.
        if(SkinMgr.getInstance().getThemeType()==SkinMgr.THEME_TYPE_WHITE){
          distanceView.setBackgroundColor(Color.parseColor("#20000000"));
        }else{
          distanceView.setBackgroundColor(Color.parseColor("#20ffffff"));
        }
	
        mUpdateTimeTextView.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        mUpdateTimeTextView.setTextSize(13);
				
		// The listener is registered before check() so that selecting the default day tab runs it,
		// which sets the period and requests a fresh list.
		mRecommendRankTimeTabGroup.setOnCheckedChangeListener(mTimeSortOnCheckedChangeListener);
		mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_day);
		
		mRecommendRankTabGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Selecting the play-count tab runs its listener, which sets the sort type and requests
		// again; requests made during setup may therefore overlap.
		mRecommendRankTabGroup.check(R.id.rb_recommend_listen);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_all, true);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_month, true);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_week, true);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_sort_day, true);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_listen, true);
		RecommendUtil.setRecommendSongsRadioButtonSelectorColor(headView, R.id.rb_recommend_praise, true);		
		mListView.addHeaderView(headView);
	}
	
	/**
	 * 
	 * @param listView
	 * @return boolean 返回类型
	 */
	public boolean isListViewReachTopEdge(AbsListView listView) {
        // Reports true only when the first adapter position is visible and its view sits exactly
        // at the top, with no scroll offset.
        boolean result = false;
 
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            result = topChildView.getTop() == 0;
        }
 
        return result;
    }

	/**
	 * 
	 * @Title: initAdapter
	 * @Description: 初始化Adapter
	 * @return void 返回类型
	 */
	private void initAdapter() {
		// Built with the application context instead of the activity.
		mAdapter = new RecommendRankGotTalentAdapter(GnMusicApp.getInstance());
	}

	/**
	 * 
	 * @param inflater
	 * @param container
	 * @Title: initView
	 * @Description: 初始化View
	 * @return View 返回类型
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.recommend_songs_got_talent_layout, container, false);
		mLoadingView = rootView.findViewById(R.id.info_stub);
		// On a non-white background the spacer is given a fixed height of 110 dp, converted to
		// pixels for the current screen density.
		if(!SkinMgr.getInstance().getIsWhiteBackgound()){
        View distancView = rootView.findViewById(R.id.distancview);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = DisplayUtils.dip2px(GnMusicApp.getInstance(), 110);
        distancView.setLayoutParams(layoutParams);
		}
		
		mLoadingProgress = (LinearLayout) rootView
				.findViewById(R.id.progresslayout);
		loadingDesc = (TextView) rootView.findViewById(R.id.loading_message);
		mLoadingIcon = (ImageView) rootView.findViewById(R.id.info_icon);
		mLoadingMessage = (TextView) rootView.findViewById(R.id.info_message);
		mListView = (RefreshLoadListView) rootView
				.findViewById(R.id.recommend_board_list);
		return rootView;
	}

	/**
	 * Receives fetch results posted from worker threads and applies them on this handler's looper;
	 * any exception from the handlers is logged and swallowed, so a bad result leaves the screen
	 * as it was.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED:
					handleMsgLoadNewestRecommendInfoComplete(msg);
					break;
				case MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED:
					handleMsgLoadMoreRecommendInfoComplete(msg);
					break;
				}
			} catch (Throwable e) {
				LogUtil.d(TAG, "handleMessage()/" + e.toString());
			}
		}
	};

	private void requestDataAsync(final int dataType) {
		// Posting with a delay on a new Handler returns at once; the fetch thread starts 200 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int msg = -1;
				int recommendSortLoadMoreIndex = -1;
				switch (dataType) {
				case DATA_TYPE_NEW:
					msg = MSG_LOAD_NEWEST_RECOMMEND_BOARD_COMPLETED;
					break;
				case DATA_TYPE_MORE:
					msg = MSG_LOAD_MORE_RECOMMEND_BOARD_COMPLETED;
					// With nothing loaded there is no cursor to page from, so the list is marked
					// empty, paging is switched off, and no thread is started.
					if (mRecommendSongsGotTalentItemBean.size() == 0) {
						mListView.setNoContent();
						mListView.setPullLoadEnable(false);
						return;
					}
					// The last entry's index is the paging cursor; if the list holds 20 entries
					// whose last index is 20, the next fetch asks for entries after 20.
					recommendSortLoadMoreIndex = (mRecommendSongsGotTalentItemBean
							.get(mRecommendSongsGotTalentItemBean.size() - 1))
							.getIndex();
					break;
				default:
					break;
				}
				RequestDataThread requestDataThread = new RequestDataThread(msg,
						recommendSortLoadMoreIndex);
				requestDataThread.start();
			}
		}, 200);
	}

	private class RequestDataThread extends Thread {
		int mMsg = -1;
		int mRecommendSortLoadMoreIndex = -1;
		/**
		 * Initialised when the thread object is created inside the posted runnable, so it records
		 * the generation at request time, not at delivery.
		 */
		int mGeneration = mListGeneration;

		RequestDataThread(int msg, int recommendSortLoadMoreIndex) {
			this.mMsg = msg;
			this.mRecommendSortLoadMoreIndex = recommendSortLoadMoreIndex;
		}

		@Override
		public void run() {
			RecommendSongsGotTalentBean mRecommendSongsGotTalentBean = null;
			try {
				// The sort type and period are read when the thread runs, so a tab change in
				// between is reflected in this fetch; the page size is 20.
				mRecommendSongsGotTalentBean = RecommendUtil
						.getRecommendGotTalentInfo(
								GnMusicApp.getInstance(), recommendSortType,
								recommendSortPeroid, 20,
								mRecommendSortLoadMoreIndex);
			} catch (Throwable e) {
				LogUtil.i(TAG, "GetRecommendBoardThread/run()/" + e.toString());
			}
			// A failed fetch still sends a message, with a null result, so the handler can show
			// the empty or error state.
			sendHandlerMessage(mRecommendSongsGotTalentBean, mMsg, mGeneration);
		}
	}

	/**
	 * 
	 * @param recommendSongsGotTalentBean
	 * @param what
	 * @Title: sendHandlerMessage
	 * @Description: 发送消息
	 * @return void 返回类型
	 */
	private void sendHandlerMessage(
			RecommendSongsGotTalentBean recommendSongsGotTalentBean, int what, int generation) {
		Message message = mHandler.obtainMessage();
		// The generation travels in arg1; obj stays unset for a failed fetch, which the handlers
		// read as null.
		message.arg1 = generation;
		if (recommendSongsGotTalentBean != null) {
			message.obj = recommendSongsGotTalentBean;
		}
		message.what = what;
		// Any pending message of the same kind that has not yet been handled is removed, so only
		// the newest result of each kind is applied.
		mHandler.removeMessages(what);
		mHandler.sendMessage(message);
	}

	// 网络不可用时显示
	private void showNotGelivable() {
		// Shows the retry icon and error text in place of the spinner.
		showInfoView();
		mLoadingIcon.setVisibility(View.VISIBLE);
		mLoadingMessage.setVisibility(View.VISIBLE);
		mLoadingProgress.setVisibility(View.GONE);
	}

	private void showInfoView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @Title: initLoadingView
	 * @Description: 初始化LoadingView
	 * @return void 返回类型
	 */
	private void initLoadingView() {
		// Layout and colour setup is guarded so that showProgress below still runs if any of it
		// throws.
		try {
			mLoadingView
					.setLayoutParams(getRelativeLayoutParams(mLoadingView,
							R.dimen.info_margintop_board));
			mLoadingProgress
					.setLayoutParams(getRelativeLayoutParams(
							mLoadingProgress,
							R.dimen.info_board_progress_margintop));
			loadingDesc.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
			handleLoadingIcon();
			mLoadingMessage.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
			mLoadingMessage.setText(R.string.neterror_refurbish);
		} catch (Throwable e) {
			LogUtil.i(TAG, "initLoadingView()" + e.toString());
		}
		showProgress();
	}

	/**
	 * 
	 * @param v
	 * @param dimenId
	 * @return RelativeLayout.LayoutParams 返回类型
	 */
	private RelativeLayout.LayoutParams getRelativeLayoutParams(View v,
			int dimenId) {
		// Changes the view's existing params in place, setting only a top margin from the
		// dimension resource; the cast requires the view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		int marginTop = (int) getResources().getDimension(dimenId);
		lp.setMargins(0, marginTop, 0, 0);
		return lp;
	}

	private void handleLoadingIcon() {
		mLoadingIcon.setClickable(true);
		mLoadingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the error icon retries a fresh load and switches the panel back to the
				// spinner.
				requestDataAsync(DATA_TYPE_NEW);
				showProgress();
			}
		});
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			mLoadingIcon.setBackgroundResource(R.drawable.webview_bg);
		} else {
			mLoadingIcon.setBackgroundResource(R.drawable.empty_icon);
		}
	}

	private void showProgress() {
		showInfoView();
		mLoadingIcon.setVisibility(View.GONE);
		mLoadingMessage.setVisibility(View.GONE);
		mLoadingProgress.setVisibility(View.VISIBLE);
	}

	private void hideInfoView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void stopUpdateListView() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are rows ahead of the data, so data item i sits at position i + 2;
			// tapping position 5 opens item 3.
			if (position <= 1) {
				return;
			}
			// Rejects taps past the end of the loaded data, for example position 12 when only 10
			// items are loaded.
			if (mRecommendSongsGotTalentItemBean == null
					|| mRecommendSongsGotTalentItemBean.size() == 0
					|| mRecommendSongsGotTalentItemBean.size() <= (position - 2)) {
				return;
			}

			RecommendSongsGotTalentItemBean recommendSongsGotTalentItemBean = mRecommendSongsGotTalentItemBean
					.get(position - 2);
			// The profile opens when getIv() is anything other than "0", or when the entry belongs
			// to the signed-in user; otherwise a toast refuses the visit.
			if (!recommendSongsGotTalentItemBean.getIv().equals("0")
					|| recommendSongsGotTalentItemBean
							.getUserId()
							.equals(MusicPreference.getUId(GnMusicApp
									.getInstance()))) {
				mListView.setSelected(true);

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("entry", "other");
				intent.putExtra("other_id",
						recommendSongsGotTalentItemBean
								.getUserId());
				intent.setClass(getActivity(),
						UserInfoActivity.class);
				getActivity().startActivity(intent);
			} else {
				Toast.makeText(
						GnMusicApp.getInstance(),
						getResources().getString(R.string.not_be_allowed_visite),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};

	private void handleMsgLoadNewestRecommendInfoComplete(Message msg) {
		RecommendSongsGotTalentBean recommendBean = (RecommendSongsGotTalentBean) msg.obj;
		// Network state is checked first, so with the network off the error panel is shown even if
		// a result arrived.
		if (!AppConfig.getInstance().isEnableNetwork()) {// 网络不可用
			mLoadingMessage.setText(R.string.neterror_refurbish);
			showNotGelivable();
		} else if (recommendBean == null
				|| recommendBean.getRecommendSongsGotTalentItemBeanList().size() == 0) {
			// The emptied list keeps its tabs, so another ranking can be chosen.
			hideInfoView();
			// Bumping the generation makes any load-more still in flight for the old list be
			// dropped when it arrives.
			mListGeneration++;
			mRecommendSongsGotTalentItemBean.clear();
			mAdapter.setDataSource(mRecommendSongsGotTalentItemBean);
			mListView.setPullLoadEnable(true);
			mListView.setNoContent();
		} else {
			hideInfoView();
			// A fresh result is not checked against the generation; it always replaces the list,
			// and the bump invalidates older load-more results.
			mListGeneration++;
			mListView.setPullLoadEnable(true);
			mRecommendSongsGotTalentItemBean.clear();
			mRecommendSongsGotTalentItemBean.addAll(recommendBean
					.getRecommendSongsGotTalentItemBeanList());
			if (mRecommendSongsGotTalentItemBean.size() != 0) {
				mAdapter.setDataSource(mRecommendSongsGotTalentItemBean);
			}
			// Only a non-empty result updates the header's time text; an empty result leaves the
			// previous text in place.
			mUpdateTimeTextView.setText(recommendBean.getUpdateTime());
			stopUpdateListView();
			notifyDataChanged();
			// Scrolls back to the top so the new ranking is shown from its first row.
			mListView.setSelection(0);
		}
	}

	private void handleMsgLoadMoreRecommendInfoComplete(Message msg) {
		RecommendSongsGotTalentBean recommendBean = (RecommendSongsGotTalentBean) msg.obj;
		// A result requested for a list that has since been replaced is dropped.
		if (msg.arg1 != mListGeneration) {
			return;
		}
		// An empty or failed page means no more data, so paging is switched off and the spinner is
		// not stopped here.
		if (recommendBean == null
				|| recommendBean.getRecommendSongsGotTalentItemBeanList().size() == 0) {
			mListView.setPullLoadEnable(false);
		} else {
			// New entries are appended after the existing ones, which keeps the last entry as the
			// cursor for the next page.
			mRecommendSongsGotTalentItemBean.addAll(recommendBean
					.getRecommendSongsGotTalentItemBeanList());
			if (mRecommendSongsGotTalentItemBean.size() != 0) {
				mAdapter.setDataSource(mRecommendSongsGotTalentItemBean);
			}
			stopUpdateListView();
		}
	}

	/**
	 * 
	 * @Title: notifyDataChanged
	 * @Description: 刷新数据
	 * @return void 返回类型
	 */
	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A pull refresh reloads the first page, while onLoadMore does nothing because paging goes
	 * through the ILoadDataCallBack set in initListView.
	 */
	private RefreshLoadListView.IRefreshLoadListViewListener mIRefreshLoadListViewListener = new RefreshLoadListView.IRefreshLoadListViewListener() {
		@Override
		public void onRefresh() {
			requestDataAsync(DATA_TYPE_NEW);
		}

		@Override
		public void onLoadMore() {
		}
	};

	private RadioGroup.OnCheckedChangeListener mTimeSortOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than the four tabs leaves the period as it was but still
			// triggers a reload.
			switch (checkedId) {
			// 日
			case R.id.rb_recommend_sort_day:// 1
				recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_DAT;
				break;
			case R.id.rb_recommend_sort_week:// 2
				recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_WEEK;
				break;
			case R.id.rb_recommend_sort_month:// 3
				recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_MONTH;
				break;
			case R.id.rb_recommend_sort_all:// 4
				recommendSortPeroid = RECOMMEND_SORT_TIME_TYPE_ALL;
				break;
			default:
				break;
			}
			// Each period change discards the current list by requesting a fresh first page.
			requestDataAsync(DATA_TYPE_NEW);
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_recommend_listen:// 播放
				recommendSortType = RECOMMEND_SORT_TYPE_LISTEN;
				break;
			case R.id.rb_recommend_praise:// 赞
				recommendSortType = RECOMMEND_SORT_TYPE_PRAISE;
				break;
			default:
				break;
			}
			// The reload is queued before the period is reset, so it may run with either period,
			// depending on the time listener.
			requestDataAsync(DATA_TYPE_NEW);
			// Switching the sort type always resets the period to a day; if day was not already
			// selected, the time listener fires and requests another fresh list.
			mRecommendRankTimeTabGroup.check(R.id.rb_recommend_sort_day);
		}
	};
}
