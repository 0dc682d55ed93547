/*
 * Backs a home-page list of news cards with two lists that share positions: HeadlineNewsEntity
 * items that fill the card views, and NewsBean items used for SDK exposure and click reports. As
 * an InfoStreamUI, a reply's raw beans arrive first through onInfoStreamNewsRequest and wait in
 * mReceivedNewsBeans. When the matching entities arrive, refreshListData places both at the head,
 * at the tail or in place of the old data, so index i in one list matches index i in the other.
 * After each merge the history cursor is lowered to the oldest arrival time and the listener gets
 * the new count. A tapped row reports its click, and a non-ad item is opened through an
 * OnNewsItemClickedCallback queued on NetworkGuard, which acts on the current network state.
 */
package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.jumpmanage.JumpManager;
import com.android.music.network.NetException;
import com.android.music.network.request.RequestApi;
import com.android.music.network.service.BasePostRequest;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.DateTimeUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.obtatec.infostreamsdk.infostream.InfoStream;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.alert.MobileTrafficWarningHelper;
import com.obtatec.music.facade.HomePageActivity;
import com.obtatec.music.network.NetworkActionCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsAdapter extends BaseAdapter implements InfoStreamUI {
	/**
	 * Merge modes for refreshListData: head for fresh news, tail for history pages; any other
	 * value replaces the whole list.
	 */
	private static final int REFRESH_APPEND_AT_HEAD = 1;
	private static final int REFRESH_APPEND_AT_TAIL = 2;
	private static final int REFRESH_APPEND_CLEAR_OLD = 3;
	private static final String TAG = "NewsAdapter";
	private Context mContext;
	private List<HeadlineNewsEntity> mData = new ArrayList<HeadlineNewsEntity>();
	private long mLatestBeHotTime = -1;
	/**
	 * Oldest arrival timestamp seen, used as the cursor for history requests. Long.MAX_VALUE means
	 * no data yet, and getHistoryBeHotTime swaps it for now minus 10 seconds.
	 */
	private long mHistoryBeHotTime = Long.MAX_VALUE;
	private OnNewsAdapterDataChanged mOnNewsAdapterDataChanged;
	/**
	 * Beans kept position-for-position with mData; getView and handleItemClick index it with the
	 * list position, so it must be merged the same way as mData.
	 */
	List<NewsBean> requestedNewsList = new ArrayList<NewsBean>();
	/** Beans of the latest reply; refreshListData places them as it places their entities. */
	private List<NewsBean> mReceivedNewsBeans = new ArrayList<NewsBean>();

    /**
     * Only one listener is held; a later call replaces it, and null stops the count callbacks.
     */
    public void setOnNewsAdapterDataChanged(OnNewsAdapterDataChanged listener) {
		mOnNewsAdapterDataChanged = listener;
	}

	/**
	 * Merges newData into mData and the pending beans into requestedNewsList in the same manner,
	 * so positions stay paired. For example, with 10 items shown and a head batch of 3, the new
	 * items take positions 0 to 2 and the old ones move to 3 to 12. A null list changes nothing,
	 * and the pending beans stay for the next call.
	 */
	private void refreshListData(List<HeadlineNewsEntity> newData, int appendManner) {
		if (newData == null) {
			LogUtil.d(TAG, "refreshListData null list");
		} else {
			if (appendManner == REFRESH_APPEND_AT_HEAD) {
				mData.addAll(0, newData);
				requestedNewsList.addAll(0, mReceivedNewsBeans);
			} else if (appendManner == REFRESH_APPEND_AT_TAIL) {
				mData.addAll(newData);
				requestedNewsList.addAll(mReceivedNewsBeans);
			} else {
				// mData becomes the caller's own list object, so later head or tail merges add
				// into that list.
				mData = newData;
				requestedNewsList = new ArrayList<NewsBean>(mReceivedNewsBeans);
			}
			// Cleared so a batch of beans is placed only once; the next reply must deliver its
			// beans before its entities.
			mReceivedNewsBeans = new ArrayList<NewsBean>();
			// Runs over the whole merged list, not just the new batch.
			refreshBeHotTime(mData);

			// The listener hears the new count before the list view is told to redraw.
			if (mOnNewsAdapterDataChanged != null) {
				mOnNewsAdapterDataChanged.onDataCountChanged(mData.size());
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Lowers mHistoryBeHotTime to the smallest arrival timestamp in the list and never raises it.
	 * If nothing is older than the current cursor, it steps back 5 seconds so the next history
	 * request starts earlier. For example, with cursor 100000 and items at 120000 and 100000, the
	 * minimum stays 100000, so the cursor becomes 95000. An empty or null list leaves it
	 * unchanged.
	 */
	private void refreshBeHotTime(List<HeadlineNewsEntity> newData) {
		if (MusicUtils.isListEmpty(newData)) {
			LogUtil.d(TAG, "refreshBeHotTime empty newData");
		} else {
			long old = mHistoryBeHotTime;
			for (HeadlineNewsEntity each : newData) {
				mHistoryBeHotTime = Math.min(each.getArrivalTimestamp(), mHistoryBeHotTime);
			}
			if (mHistoryBeHotTime == old) {
				LogUtil.d(TAG, "refreshBeHotTime adjust history be-hot-time");
				mHistoryBeHotTime -= 5 * 1000;
			}
		}
	}

	/**
	 * true inserts at the head and false replaces everything; tail appends are reached only
	 * through onInfoStreamHistoryNewsRequested.
	 */
	public void refreshListData(List<HeadlineNewsEntity> newData, boolean append) {
		refreshListData(newData, append ? REFRESH_APPEND_AT_HEAD : REFRESH_APPEND_CLEAR_OLD);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null for a position outside mData.
		View retView = null;
		if (isInvalidIndex(position)) {
			LogUtil.d(TAG, "getView invalid position " + position);
		} else {
		    // The hosting activity shows its back button once a row at position 4 or later is
		    // bound, and hides it for rows 0 to 3. mContext must be a HomePageActivity, or this
		    // cast throws.
		    if(position>=4){
		        ((HomePageActivity) mContext).setBackButtunShow(true);
		    } else {
		        ((HomePageActivity) mContext).setBackButtunShow(false);
		    }
			AllInOneNewsCardViewHolder viewHolder;
			// A new card is inflated only when there is no view to recycle, and its holder is
			// stored under TAG_ID for later binds and for handleItemClick.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_news_all_in_one_card, parent, false);

				viewHolder = AllInOneNewsCardViewHolder.createViewHolder(convertView);
				convertView.setTag(AllInOneNewsCardViewHolder.TAG_ID, viewHolder);
			} else {
				viewHolder = (AllInOneNewsCardViewHolder) convertView.getTag(AllInOneNewsCardViewHolder.TAG_ID);
			}
			retView = convertView;
			// Set on every bind, so a recycled row takes the current home-page theme.
			if(SkinMgr.getInstance().getThemeTypeForHomePage() == SkinMgr.THEME_TYPE_WHITE){//商务主题背景
			    retView.setBackgroundColor(GnMusicApp.getInstance().getResources().getColor(R.color.infostream_bg_color_business));
			}else {
			    retView.setBackgroundColor(GnMusicApp.getInstance().getResources().getColor(R.color.infostream_bg_color_colorful));
			}
			
			// Exposure is reported each time a row is bound, including when it scrolls back into
			// view. Ad beans use the SDK's ad-show call and the rest use its exposure call. A
			// missing bean index throws here and is caught, so the card is still filled.
			try {
				if(requestedNewsList.get(position).isGioneeAds()){
					InfoStream.doShowGioneeAds(mContext, requestedNewsList.get(position));
				}else {
					InfoStream.doExposureShow(requestedNewsList.get(position));
				}
				Log.d("Orrin", "doExposureShow : "+requestedNewsList.get(position).toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HeadlineNewsEntity entity = mData.get(position);
			viewHolder.fillData(entity);
		}

		return retView;
	}

	private boolean isInvalidIndex(int position) {
		return position < 0 || position >= mData.size();
	}

	@Override
	public void onInfoStreamNewsRefreshing() {
		if (mOnNewsAdapterDataChanged != null) {
			mOnNewsAdapterDataChanged.onDataRefreshing(mData.size());
		}
	}

	@Override
	public void onInfoStreamNewsRequested(List<HeadlineNewsEntity> requestedNews) {
		LogUtil.d(TAG, "onInfoStreamNewsRequested");
		refreshListData(requestedNews, true);
	}

	@Override
	public void onInfoStreamHistoryNewsRefreshing() {
	}

	@Override
	public void onInfoStreamHistoryNewsRequested(List<HeadlineNewsEntity> requestedNews) {
		LogUtil.d(TAG, "debug_fff onInfoStreamHistoryNewsRequested ");
		refreshListData(requestedNews, REFRESH_APPEND_AT_TAIL);
	}

	/**
	 * Copies the reply's raw beans and holds them until the matching entity list reaches
	 * refreshListData. A null list makes the copy throw, which is caught, so the earlier pending
	 * beans stay.
	 */
	@Override
	public void onInfoStreamNewsRequest(List<NewsBean> requestedNews) {
		try {
			mReceivedNewsBeans = new ArrayList<NewsBean>(requestedNews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches the subviews of one card layout together with the entity last bound to it, which
	 * handleItemClick reads back through the view's tag.
	 */
	public static class AllInOneNewsCardViewHolder {
		/**
		 * Key for both setTag and getTag of the holder on a card view.
		 */
		public static final int TAG_ID = 99887766;
		TextView newsTitle;
		TextView adTag;
		TextView newsAuthor;
		TextView newsArrivalTs;
		ImageView imageLeft;
		ImageView imageRight;
		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;
		ImageView imageLong;
		/**
		 * 保存当前 itemView 对应的实体对象
		 */
		HeadlineNewsEntity entity;

		public static AllInOneNewsCardViewHolder createViewHolder(View contentView) {
			AllInOneNewsCardViewHolder viewHolder = new AllInOneNewsCardViewHolder();
			viewHolder.newsTitle = (TextView) contentView.findViewById(R.id.title);
			viewHolder.adTag = (TextView) contentView.findViewById(R.id.data_tag);
			viewHolder.newsAuthor = (TextView) contentView.findViewById(R.id.data_source);
			viewHolder.newsArrivalTs = (TextView) contentView.findViewById(R.id.data_arrivalTs);

			viewHolder.imageLeft = (ImageView) contentView.findViewById(R.id.left_image);
			viewHolder.imageRight = (ImageView) contentView.findViewById(R.id.right_image);

			viewHolder.imageOne = (ImageView) contentView.findViewById(R.id.triple_image_one);
			viewHolder.imageTwo = (ImageView) contentView.findViewById(R.id.triple_image_two);
			viewHolder.imageThree = (ImageView) contentView.findViewById(R.id.triple_image_three);

			viewHolder.imageLong = (ImageView) contentView.findViewById(R.id.long_image);
			return viewHolder;
		}

		/**
		 * Every image slot is hidden before one is shown, so a recycled card keeps no picture from
		 * its last item.
		 */
		private void hideAllImageViews() {
			imageLeft.setVisibility(View.GONE);
			imageRight.setVisibility(View.GONE);
			imageOne.setVisibility(View.GONE);
			imageTwo.setVisibility(View.GONE);
			imageThree.setVisibility(View.GONE);
			imageLong.setVisibility(View.GONE);
		}

		/**
		 * Only the right-hand image is shown, loaded from the entity's first picture URL with the
		 * shared online image options.
		 */
		private void showImageView(HeadlineNewsEntity entity) {
			DisplayImageOptions Options = ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions();

			int template = entity.getTemplate();
			
			ImageView view=imageRight;
	        view.setVisibility(View.VISIBLE);
	        ImageLoader.getInstance().displayImage(entity.getPicUrl1(), view, Options);
		}

		private void adjustImageViewVisibility(HeadlineNewsEntity entity) {
		    // Saved so a tap on this view can find its item.
		    this.entity=entity;
			hideAllImageViews();
			showImageView(entity);
		}

		private void setTextView(HeadlineNewsEntity entity) {
			newsTitle.setText(entity.getTitle());
			newsAuthor.setText(entity.getSource());
			// The ad tag is shown only for ad ids "1" and "3". An empty or other id hides it,
			// which also clears it on a recycled card.
			if (!TextUtils.isEmpty(entity.getAdId()) && ("1".equals(entity.getAdId()) || "3".equals(entity.getAdId()))){
                adTag.setVisibility(View.VISIBLE);
            }else {
                adTag.setVisibility(View.GONE);
            }
			// The skin tints the tag background only when it is a GradientDrawable.
			if(adTag.getBackground() instanceof GradientDrawable){
			    GradientDrawable gentrdent = (GradientDrawable) adTag.getBackground();
			    SkinMgr.getInstance().setTagGradientBgColor(gentrdent);
			}
			newsArrivalTs.setText(entity.getTimestamp());
		}

		/**
		 * Turns the time since preArrivalTime into a relative label: the count from
		 * DateTimeUtils.convertMillisDifference followed by a unit string. Seconds give only the
		 * "recent" string with no number, and any unit other than the four listed gives the bare
		 * number. For example, a difference the helper reports as (3, HOURS) gives "3" plus the
		 * hour string.
		 */
		private String computeNewsArrivalTime(long preArrivalTime) {
			String retTime;
			String unit = "";

			long timeDff = System.currentTimeMillis() - preArrivalTime;
			Pair<Long, TimeUnit> retPair = DateTimeUtils.convertMillisDifference(timeDff);
			TimeUnit tu = retPair.second;
			retTime = "" + String.valueOf(retPair.first);
			if (tu == TimeUnit.SECONDS) {
				retTime = "";
				unit = GnMusicApp.getInstance().getResources().getString(R.string.update_time_recently);
			} else if (tu == TimeUnit.MINUTES) {
				unit = GnMusicApp.getInstance().getResources().getString(R.string.update_time_minute);
			} else if (tu == TimeUnit.HOURS) {
				unit = GnMusicApp.getInstance().getResources().getString(R.string.update_time_hour);
			} else if (tu == TimeUnit.DAYS) {
				unit = GnMusicApp.getInstance().getResources().getString(R.string.update_time_day);
			}
			return retTime + unit;
		}

		public void fillData(HeadlineNewsEntity entity) {
			// Images are set first, which also stores the entity, and then the texts.
			adjustImageViewVisibility(entity);
			setTextView(entity);
		}

		public HeadlineNewsEntity getHeadlineNewsEntity() {
			return entity;
		}
	}

	/**
	 * index must be the row's adapter position, because requestedNewsList is read with it while
	 * the entity comes from the tapped view's holder. Any exception, such as an index out of
	 * range, is caught and skips the rest of the handling.
	 */
	public void handleItemClick(View itemView, int index) {
		try {
			AllInOneNewsCardViewHolder viewHolder = (AllInOneNewsCardViewHolder) itemView.getTag(AllInOneNewsCardViewHolder.TAG_ID);
			if (viewHolder != null) {
				HeadlineNewsEntity entity = viewHolder.entity;
				// A view whose holder never had an item bound has no entity to open.
				if (entity == null) {
					LogUtil.e(TAG, "no entity object in clicked item");
					return;
				}

				// Ad beans go through the SDK's ad-click call. Other items are queued on
				// NetworkGuard, which calls the callback method that matches the network state.
				if(requestedNewsList.get(index).isGioneeAds()){
					InfoStream.doClickGioneeAds(mContext, requestedNewsList.get(index));
				}else {
					OnNewsItemClickedCallback callback = new OnNewsItemClickedCallback(entity);
					NetworkGuard.getInstance().enqueueNetworkAction(callback);
				}
				// A click exposure is reported for both kinds; its own try block keeps a failure
				// here from stopping the statistics call below.
				try {
					InfoStream.doExposureClick(requestedNewsList.get(index));
					Log.d("Orrin", "doExposureClick : "+requestedNewsList.get(index).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sends the click to statistics as label and value pairs holding the entity's
				// group id, title, source and ad id.
				YouJuUtils.reportInfoStreamItemClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6", 
						"\u70b9\u51fb\u4fe1\u606f\u6d41\u65b0\u95fb", 
						"\u4fe1\u606f\u6d41\u65b0\u95fbid", viewHolder.entity.getGroupId(),
						"\u4fe1\u606f\u6d41\u65b0\u95fbtitle", viewHolder.entity.getTitle(), 
						"\u4fe1\u606f\u6d41\u65b0\u95fbsource", viewHolder.entity.getSource(), 
						"AD_TYPE", viewHolder.entity.getAdId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one tapped item until NetworkGuard reports the network state, then opens it, asks
	 * first, or only informs the user, depending on which callback method runs.
	 */
	private class OnNewsItemClickedCallback implements NetworkActionCallback {
		HeadlineNewsEntity mNewsEntity;

		public OnNewsItemClickedCallback(HeadlineNewsEntity newsEntity) {
			mNewsEntity = newsEntity;
		}

		/**
		 * An empty URL does nothing. After the arguments are filtered, http and https links open
		 * in the in-app web view. Any other link becomes an intent built from the filtered URI,
		 * with the action read from the unfiltered URI's action query parameter.
		 */
		private void performUrlClicked(String clickUrl) {
			if (!TextUtils.isEmpty(clickUrl)) {
				Uri jumpUri = Uri.parse(clickUrl);
				String expectUri = JumpUtils.filterUrlArguments(jumpUri.toString());
				if (!TextUtils.isEmpty(expectUri)) {
					if (expectUri.startsWith("http://") || expectUri.startsWith("https://")) {
						JumpManager.startWebViewActivity(GnMusicApp.getInstance(),expectUri);
					} else {
						String action = jumpUri.getQueryParameter("action");
						Intent intent = JumpUtils.getDefaultIntent(Uri.parse(expectUri), action);
						GnMusicApp.getInstance().startActivity(intent);
					}
				}
			}
		}

		/**
		 * Opens the item's link first. For an ad it then posts an ad-click event with the item's
		 * position, which is -1 when findPositionByAdId finds no match. Last, it sends a click
		 * report through a task on ThreadPoolManager.
		 */
		private void performHeadlinesNewsClicked(HeadlineNewsEntity newsEntity) {
			if (newsEntity != null) {
				performUrlClicked(newsEntity.getLinkUrl());

				int itemPosition = 0;
				if (!TextUtils.isEmpty(newsEntity.getAdId())) {
					itemPosition = findPositionByAdId(newsEntity.getAdId());
					YouJuUtils.postHeadlinesAdClickEvent(newsEntity.getAdId(), itemPosition);
				}

				ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task() {
					@Override
					public Object executeTask() {
						// The reply is only logged; parseJson always returns null.
						BasePostRequest<String> request = new BasePostRequest<String>(mContext) {

							@Override
							protected String parseJson(RequestApi.RequestResult requestResult) throws NetException {
								LogUtil.d("BasePostRequest", "performHeadlinesNewsClicked response: " + requestResult.resultJsonString);
								return null;
							}

							@Override
							protected String makeUrl() throws NetException {
								String url = "";
								// News and ad clicks use different report URLs, chosen by whether
								// the ad id is empty.
								if (TextUtils.isEmpty(newsEntity.getAdId())) {
									url = HeadlinesUtil.makeNewsClickReportUrl(newsEntity);
								} else {
									url = HeadlinesUtil.makeAdClickReportUrl(newsEntity);
								}

								LogUtil.d("BasePostRequest", "performHeadlinesNewsClicked url: " + url);
								return url;
							}

						};
						try {
							// Posts an empty body; a NetException is logged and the task still
							// returns.
							request.postData("");
						} catch (NetException e) {
							LogUtil.d(TAG, "ad show NetException");
							e.printStackTrace();
						}
						return null;
					}
				});
			}
		}

		private boolean isVedioLink() {
			// Only a has-video value of exactly 1 counts, and a missing entity counts as no video.
			return mNewsEntity != null ? mNewsEntity.getHasVedio() == 1 : false;
		}

		@Override
		public void onUnmeteredNetworkEnabled() {
			performHeadlinesNewsClicked(mNewsEntity);
		}

		@Override
		public void onMobileNetworkEnabled() {
			// On mobile data a video link opens only after the user confirms the warning dialog;
			// any other button drops the tap.
			if (isVedioLink()) {
				MobileTrafficWarningHelper.popVedioLinkWarningDialogOnTopActivity(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							performHeadlinesNewsClicked(mNewsEntity);
							break;
						default:
							break;
						}
					}
				});
			} else {
				performHeadlinesNewsClicked(mNewsEntity);
			}
		}

		@Override
		public void onMobileNetworkForbidden() {
			// Shows the dialog for turning off Wi-Fi-only mode instead of opening the item.
			CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity();
		}

		@Override
		public void onNetworkDisabled() {
			ToastUtils.showNoNetworkToast();
		}
	}

	/**
	 * Before any data has arrived, the cursor is fixed at 10 seconds before now and stored.
	 * Repeated calls then return that same time until refreshBeHotTime lowers it.
	 */
	public long getHistoryBeHotTime() {
		if (mHistoryBeHotTime == Long.MAX_VALUE) {
			mHistoryBeHotTime = getDefaultBeHotTime();
		}
		return mHistoryBeHotTime;
	}

	/**
	 * onDataRefreshing gets the count before a refresh, and onDataCountChanged gets the count
	 * after each merge.
	 */
	public interface OnNewsAdapterDataChanged {
		void onDataRefreshing(int dataCount);

		void onDataCountChanged(int newDataCount);
	}

	public NewsAdapter(Context context) {
		mContext = context;
	}

	public static long getDefaultBeHotTime() {
		// Now minus 10,000 milliseconds.
		return System.currentTimeMillis() - 10 * 1000;
	}

	/**
	 * Returns the first index in mData whose ad id equals adId, or -1 for an empty id, an empty
	 * list or no match. For example, ad ids [null, "7", "7"] searched for "7" give 1.
	 */
	public int findPositionByAdId(String adId) {
		int position = -1;
		if (TextUtils.isEmpty(adId)) {
			return position;
		}
		if (mData == null || mData.size() == 0)
			return position;
		for (int i = 0, N = mData.size(); i < N; i++) {
			String tempId = mData.get(i).getAdId();
			if (adId.equals(tempId)) {
				position = i;
				break;
			}
		}
		return position;
	}

}
