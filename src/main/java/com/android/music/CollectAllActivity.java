/*
 * Shows a paged list of recommended song collections from the online music server, with
 * pull-to-refresh and load-more. Worker threads fetch a page and post it to mHandler, which on the
 * main thread replaces or extends detailItemList and tells CollectAllAdapter to redraw. The info
 * view switches between a loading state and a retry state, and hides the list while either shows.
 * Tapping a row opens SongListActivity; the row's play button fetches the collection's songs on a
 * thread and starts playback once mHandler gets GET_SONGLIST_COMPLETED. The page counter mPager is
 * shared by the two synchronized fetch methods.
 */
package com.android.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.RefreshLoadListView;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectAllActivity extends MusicBaseActivity {
	
	private ImageButton mActionBack;
	private TextView mActionTitle;
	private RefreshLoadListView mListView;
	/**
	 * Backing list for the adapter; it is only changed inside mHandler, so reads and writes stay
	 * on the main thread.
	 */
	private ArrayList<CollectDetailItem> detailItemList;
	
	private View mInfoView;
	private ImageView mInfoIcon;
	private TextView mInfoMessage;
	private LinearLayout mInfoProgress;
	
	private CollectAllAdapter mAdapter;
	
	private IMediaPlaybackService mService = null;
	private MusicUtils.ServiceToken mToken;
	
	/**
	 * True until the first WHAT_REQUEST_SUCCESS is handled; it picks an immediate or delayed
	 * refresh and stops the "new list" toast from showing for the initial load.
	 */
	private boolean mIsFirstRefresh = true;
	
	protected static final int WHAT_REQUEST_SUCCESS = 1;
	protected static final int WHAT_REQUEST_MORE_SUCCESS = 2;
	protected static final int GET_SONGLIST_COMPLETED = 3;
	/**
	 * Next server page for load-more; page 1 comes from getCollectDetailList, which resets this to
	 * 2 whenever it gets items.
	 */
	private int mPager = 2;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The token returned here is released in onDestroy.
		mToken = MusicUtils.bindToService(this, mServiceConnection);
		
		setContentView(R.layout.collect_all_layout);
		((LinearLayout)findViewById(R.id.more_sort)).setVisibility(View.GONE);
		mActionBack = (ImageButton)findViewById(R.id.back);
		mActionTitle = (TextView)findViewById(R.id.title);
		
		mListView = (RefreshLoadListView) findViewById(R.id.song_board_list);
		detailItemList = new ArrayList<CollectDetailItem>();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setRLListViewListener(mListener);
		mAdapter = new CollectAllAdapter();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.collect_default)
		.showImageForEmptyUri(R.drawable.collect_default)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mListView.setAdapter(mAdapter);
		
		
		// Order matters: the info views must exist before initCollect, because a fast reply can
		// call showInfoView or hideInfoView.
		initActionBar();
		initInfoView();
		initCollect();
	}
	
	/**
	 * Styles the row held in the activity-level holder, so it must run only after getView has set
	 * holder for the current row. The white theme also swaps tag backgrounds and padding, and both
	 * themes set the text colours from SkinMgr.
	 */
	public void refreshTvColorAndIcon()
	{
		// Padding of 8 dp is turned into pixels for the screen density before it is used on the
		// tag views.
		int paddingPix = DisplayUtils.dip2px(getApplicationContext(), 8);
		if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE)
		{
			holder.mStyle1.setBackgroundResource(R.drawable.collect_tab_skin_white);
			holder.mStyle2.setBackgroundResource(R.drawable.collect_tab_skin_white);
			holder.mStyle3.setBackgroundResource(R.drawable.collect_tab_skin_white);
			holder.mStyle1.setPadding(paddingPix, 0, paddingPix, 0);
			holder.mStyle2.setPadding(paddingPix, 0, paddingPix, 0);
			holder.mStyle3.setPadding(paddingPix, 0, paddingPix, 0);
			holder.mListen.setBackgroundResource(R.drawable.icon_song_list_love_gay);
			holder.mLine1.setBackgroundColor(0x50000000);
			holder.mLine2.setBackgroundColor(0x20000000);
		}
		holder.mTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		holder.mStyle1.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		holder.mStyle2.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		holder.mStyle3.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		holder.mPlayCount.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
	}
	
	private void initActionBar() {
		mActionBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mActionTitle.setText(getString(R.string.all_collects));
	}
	
	
	/**
	 * Places the info container and its progress block with dimension-resource top margins, sets
	 * the retry text and theme colours, and makes the icon a retry button that reloads from page
	 * 1.
	 */
	private void initInfoView() {
		mInfoView = findViewById(R.id.info_stub);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInfoView.getLayoutParams();
		int top = (int) getResources().getDimension(R.dimen.info_margintop_board);
		params.setMargins(0, top, 0, 0);
		mInfoView.setLayoutParams(params);
		// The cast to RelativeLayout parameters can fail if the progress block's parent is a
		// different layout; the exception is caught so the rest of the setup still runs.
		try {
			mInfoProgress = (LinearLayout)findViewById(R.id.progresslayout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mInfoProgress.getLayoutParams();
			top = (int) getResources().getDimension(R.dimen.info_board_progress_margintop);
			lp.setMargins(0, top, 0, 0);
			mInfoProgress.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mInfoIcon = (ImageView)findViewById(R.id.info_icon);
		mInfoIcon.setClickable(true);
		mInfoMessage = (TextView)findViewById(R.id.info_message);
		mInfoMessage.setText(R.string.neterror_refurbish);
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			mInfoIcon.setImageResource(R.drawable.webview_bg);
			mInfoMessage.setTextColor(SkinMgr.getInstance()
					.getNoNetContentColorBelowAmigo());
		}
		
		mInfoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A retry goes back to the loading state: progress is shown and the list is hidden
				// until mHandler gets the reply.
				initCollect();
				showProgress();
				if (mInfoView != null) {
					mInfoView.setVisibility(View.VISIBLE);
				}
				if (mListView != null) {
					mListView.setVisibility(View.GONE);
				}
			}
		});
		// The screen starts in the loading state, because the first fetch is started right after
		// this.
		showProgress();
	}
	
	/**
	 * Retry state: shows the icon and message, hides the spinner and the list.
	 */
	private void showInfoView() {
		if (mInfoView != null) {
			mInfoView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		mInfoIcon.setVisibility(View.VISIBLE);
		mInfoMessage.setVisibility(View.VISIBLE);
		mInfoProgress.setVisibility(View.GONE);
	}
	
	private void hideInfoView() {
		if (mInfoView != null) {
			mInfoView.setVisibility(View.GONE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Loading state: the reverse of showInfoView, showing only the spinner inside the info
	 * container.
	 */
	private void showProgress() {
		if (mInfoView != null) {
			mInfoView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		mInfoIcon.setVisibility(View.GONE);
		mInfoMessage.setVisibility(View.GONE);
		mInfoProgress.setVisibility(View.VISIBLE);
		TextView loadingMessage = (TextView) findViewById(R.id.loading_message);
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			loadingMessage.setTextColor(SkinMgr.getInstance()
					.getContentColorThirdlyOnBackgroud());
		}
	}
	
	private void initCollect() {
		// Load-more is turned back on because an earlier empty page may have turned it off.
		mListView.setPullLoadEnable(true);
		new GetCollectInfoThread().start();
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	

	/**
	 * The first refresh fetches at once; later pull-to-refresh fetches wait 2000 ms, posted on a
	 * Handler tied to the calling thread's looper.
	 */
	private void refreshCollect() {
		if(mIsFirstRefresh){
			new GetCollectInfoThread().start();
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					GetCollectInfoThread getNewCollect = new GetCollectInfoThread();
					getNewCollect.start();
				}
			}, 2000);
		}
	}
	
	/**
	 * Load-more always waits 2000 ms before it starts its worker thread.
	 */
	private void moreCollect() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				GetCollectInfoMoreThread getMoreThread = new GetCollectInfoMoreThread();
				getMoreThread.start();
			}
		}, 2000);
	}
	
	private class GetCollectInfoThread extends Thread {

		GetCollectInfoThread() {
		}

		/**
		 * Runs off the main thread; only the handler touches the views and detailItemList.
		 */
		public void run() {
			ArrayList<CollectDetailItem> list = getCollectDetailList();
			Message message = mHandler.obtainMessage();
			message.obj = list;
			message.what = WHAT_REQUEST_SUCCESS;
			// Drops any result of the same kind still queued, so the handler applies only the
			// newest one.
			mHandler.removeMessages(WHAT_REQUEST_SUCCESS);
			mHandler.sendMessage(message);
		}

	}
	
	private class GetCollectInfoMoreThread extends Thread {
		GetCollectInfoMoreThread() {
		}

		public void run() {
			ArrayList<CollectDetailItem> tempList = getCollectDetailMoreList();
			Message message = mHandler.obtainMessage();
			message.obj = tempList;
			message.what = WHAT_REQUEST_MORE_SUCCESS;
			mHandler.removeMessages(WHAT_REQUEST_MORE_SUCCESS);
			mHandler.sendMessage(message);
		}

	}
	
	/**
	 * Bound to the main looper because it is created while the activity is built, so all three
	 * cases may update views.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REQUEST_SUCCESS:
				List<CollectDetailItem> itemListFirst = null;
				if (msg.obj != null) {
					// getCollectDetailList never returns null, so this cast always receives a
					// list.
					itemListFirst = (List<CollectDetailItem>) msg.obj;
				} 
				detailItemList.clear();
				detailItemList.addAll(itemListFirst);
				// An empty first page (no network or no items) shows the retry state instead of an
				// empty list.
				if(detailItemList.size() == 0){
					showInfoView();
				}else{
					hideInfoView();
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					if (mIsFirstRefresh) {
						
					}else{
						// Shown only after a pull-to-refresh, because the initial load has already
						// cleared mIsFirstRefresh.
						MusicUtils.showToast(CollectAllActivity.this, R.string.Collect_list_new);
					}
				}
				onLoad();
				mIsFirstRefresh = false;
				break;
			case WHAT_REQUEST_MORE_SUCCESS:
				List<CollectDetailItem> ItemList = null;
				if (msg.obj != null) {
					ItemList = (List<CollectDetailItem>) msg.obj;
				} 
				// An empty page means there is nothing more to load: either the network is off,
				// the server is missing, or mPager is past 9. Load-more is then turned off.
				if(ItemList == null || ItemList.size() == 0){
					mListView.setPullLoadEnable(false);
					return;
				}
				detailItemList.addAll(ItemList);
				mAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case GET_SONGLIST_COMPLETED:
				ArrayList<TrackInfoItem> songList = (ArrayList<TrackInfoItem>) msg.obj;
				// Plays the fetched collection from its first track (index 0) with fixed source
				// arguments; an empty list is passed on if the server was missing.
				MusicUtils.playOnlineListAll(
						GnMusicApp.getInstance(), songList, 0, "精选集播放", "7");
				break;
			default:
				break;
			}
		};
	};

	private RefreshLoadListView.IRefreshLoadListViewListener mListener = new RefreshLoadListView.IRefreshLoadListViewListener() {
		@Override
		public void onRefresh() {
			refreshCollect();
		}

		@Override
		public void onLoadMore() {
			moreCollect();
		}
	};
	
	class CollectAllAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows detailItemList, so it changes only after mHandler edits the list
			// and calls notifyDataSetChanged.
			return detailItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// An empty list returns null instead of letting get throw.
			if (detailItemList.size() == 0) {
				return null;
			}
			return detailItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// A new row is inflated and its views cached in a ViewHolder stored as the tag; a
			// recycled row reuses its tag. Either way the result goes into the shared holder
			// field.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CollectAllActivity.this,
						R.layout.collect_all_item_collect, null);
				holder.mLayout = (MusicStyleChangeRelativeLayout) convertView
						.findViewById(R.id.collect);
				holder.mPlay = (ImageView) convertView.findViewById(R.id.play);
				holder.mLogo = (ImageView) convertView.findViewById(R.id.omnibus_iv);
				holder.mTitle = (TextView) convertView.findViewById(R.id.omnibusdetail_title);
				holder.mPlayCount = (TextView) convertView.findViewById(R.id.omnibusdetail_count);
				holder.mStyle1 = (TextView) convertView.findViewById(R.id.omnibusdetail_style1);
				holder.mStyle2 = (TextView) convertView.findViewById(R.id.omnibusdetail_style2);
				holder.mStyle3 = (TextView) convertView.findViewById(R.id.omnibusdetail_style3);
				holder.mHot = (ImageView) convertView.findViewById(R.id.hot_1);
				holder.mMedal = (ImageView) convertView.findViewById(R.id.medal);
				holder.mOther = (ImageView)convertView.findViewById(R.id.other);
				holder.mOtherSkinw = (ImageView)convertView.findViewById(R.id.other_skinw);
				holder.mListen = (ImageView)convertView.findViewById(R.id.collect_listen);
				holder.mLine1 = convertView.findViewById(R.id.view);
				holder.mLine2 = convertView.findViewById(R.id.view1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Must come after holder is assigned above, since refreshTvColorAndIcon reads that
			// field.
			refreshTvColorAndIcon();
			if (detailItemList == null || detailItemList.size() <= 0) {
				return convertView;
			}
			final CollectDetailItem item = detailItemList.get(position);
			
			// The first three positions get red, orange and yellow backgrounds, and every other
			// position gets gray, in the white or default theme set.
			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
				holder.mLayout.setBackgroundResource(getBgPicSkinw(position));
			}else{
				holder.mLayout.setBackgroundResource(getBgPic(position));
			}
			// Positions 0 to 2 show a medal and a hot icon from setHot. Later rows show one of the
			// two "other" icons, chosen by theme.
			if(position < 3){
				holder.mMedal.setVisibility(View.VISIBLE);
				holder.mOther.setVisibility(View.GONE);
				holder.mOtherSkinw.setVisibility(View.GONE);
				setHot(position, holder.mHot, holder.mMedal);
			}else{
				holder.mMedal.setVisibility(View.GONE);
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					holder.mOther.setVisibility(View.GONE);
					holder.mOtherSkinw.setVisibility(View.VISIBLE);
				}else {
					holder.mOther.setVisibility(View.VISIBLE);
					holder.mOtherSkinw.setVisibility(View.GONE);
				}
				
			}
			if(item != null){
				holder.mTitle.setText(item.getCollectname().trim());
				holder.mPlayCount.setText(FileUtil.transferUnit(item.getPlaycount()));
				
				ImageLoader.getInstance().displayImage(item.getCollectlogo(),
						holder.mLogo, options);
				// At most three tags are shown. For example, five tags are capped to 3, so tags 0
				// to 2 fill style1 to style3.
				int tagArrayLength = item.getTagArray().size();
				if (tagArrayLength > 3) {
					tagArrayLength = 3;
				}
				switch (tagArrayLength) {
				
				case 1:
					holder.mStyle3.setVisibility(View.GONE);
					holder.mStyle2.setVisibility(View.GONE);
					// Only the single-tag case checks for a null or blank tag and shows the
					// default style string in its place.
					if (item.getTagArray().get(0) == null
							|| item.getTagArray().get(0).trim().equals("")) {
						holder.mStyle1.setText(R.string.collect_style);
					} else {
						holder.mStyle1.setText(item.getTagArray().get(0));
					}
					break;
				case 2:
					holder.mStyle3.setVisibility(View.GONE);
					holder.mStyle2.setVisibility(View.VISIBLE);
					holder.mStyle2.setText(item.getTagArray().get(1));
					holder.mStyle1.setText(item.getTagArray().get(0));
					break;
				case 3:
					holder.mStyle3.setVisibility(View.VISIBLE);
					holder.mStyle2.setVisibility(View.VISIBLE);
					holder.mStyle3.setText(item.getTagArray().get(2));
					holder.mStyle2.setText(item.getTagArray().get(1));
					holder.mStyle1.setText(item.getTagArray().get(0));
					break;
				}
			}
			if(holder.mLayout != null){
				// A new listener is set each time the row is bound, so a recycled row always opens
				// the item now shown at its position.
				holder.mLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击精选集，进入歌曲列表界面
						enterSongActivity(item);
						StatisticsUtils.saveClickEven(getApplicationContext(), "精选集点击查看详情");
					}
				});
			}
			if(holder.mPlay != null){
				holder.mPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button's screen coordinates become the start point of the play
						// animation, which runs on the top activity before the song list is
						// fetched.
						final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						v.getLocationOnScreen(start_location);// 获取播放按钮在屏幕的X、Y坐标（也是动画开始的坐标）
						PlayAnimationutil.doAnim(start_location, GnMusicApp
								.getInstance().getTopActivity());
							playAllSong(item);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Fetches the collection's songs on a worker thread and hands them to mHandler. If no server
	 * is available, an empty list is sent and playback gets nothing to play.
	 */
	private void playAllSong(final CollectDetailItem item) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<TrackInfoItem> trackInfoList = new ArrayList<TrackInfoItem>();
				OnlineMusicServer onlineServer = RealServerFactory
						.getOnlineMusicServer();
				if (onlineServer != null) {
					trackInfoList = (ArrayList<TrackInfoItem>) onlineServer.getCollectSongListItem(item.getListid(), false);
				}
				Message message = mHandler.obtainMessage();
				message.obj = trackInfoList;
				message.what = GET_SONGLIST_COMPLETED;
				// Only the latest play request still queued is kept, so rapid taps on several rows
				// play the last one.
				mHandler.removeMessages(GET_SONGLIST_COMPLETED);
				mHandler.sendMessage(message);
			}
		}.start();
	}
	private static class ViewHolder{
		private MusicStyleChangeRelativeLayout mLayout;
		private TextView mTitle, mPlayCount, mStyle1, mStyle2, mStyle3;
		private ImageView mLogo, mPlay, mHot, mMedal, mOther, mOtherSkinw, mListen;
		private View mLine1, mLine2;
	}
	
	/**
	 * Shared between getView and refreshTvColorAndIcon; it always points at the row bound most
	 * recently.
	 */
	private ViewHolder holder = null;
	
	private int getBgPic(int pos) {
		switch (pos) {
		case 2:
			return R.drawable.collect_bg_yellow;
		case 1:
			return R.drawable.collect_bg_orange;
		case 0:
			return R.drawable.collect_bg_red;
		default:
			return R.drawable.collect_bg_gray;
		}
	}
	private int getBgPicSkinw(int pos) {
		switch (pos) {
		case 2:
			return R.drawable.collect_bg_yellow_skin_white;
		case 1:
			return R.drawable.collect_bg_orange_skin_white;
		case 0:
			return R.drawable.collect_bg_red_skin_white;
		default:
			return R.drawable.collect_bg_gray_skin_white;
		}
	}
	
	@SuppressWarnings("unused")
	private int getBgColor(int pos) {
		// Cycles through five colours by position. For example, pos 7 gives 7 % 5 = 2 and so
		// hit_color_three. A negative pos gives a negative remainder and falls to default.
		switch (pos % 5) {
		case 0:
			return R.color.hit_color_one;
		case 1:
			return R.color.hit_color_two;
		case 2:
			return R.color.hit_color_three;
		case 3:
			return R.color.hit_color_four;
		case 4:
			return R.color.hit_color_five;
		default:
			return R.color.hit_color_one;
		}
	}
	
	/**
	 * Synchronized with getCollectDetailList, so a refresh and a load-more cannot read or change
	 * mPager at the same time.
	 */
	public synchronized ArrayList<CollectDetailItem> getCollectDetailMoreList() {
		// This local list hides the field; the worker thread builds a new list and leaves the
		// adapter's list alone.
		ArrayList<CollectDetailItem> detailItemList = new ArrayList<CollectDetailItem>();
		if (!AppConfig.getInstance().isEnableNetwork())
			return detailItemList;
		OnlineMusicServer onlineMusicServer = RealServerFactory
				.getOnlineMusicServer();
		if (onlineMusicServer != null) {
			// Load-more stops after page 9. Starting from mPager 2 with 20 items per page, that
			// allows eight more pages, 180 items in all with page 1.
			if(mPager > 9){
				return detailItemList;
			}
			ArrayList<CollectDetailItem> tempList = (ArrayList<CollectDetailItem>) onlineMusicServer.getCollectRecommendItem(mPager, 20);
			if(tempList != null && tempList.size() != 0){
				detailItemList.addAll(tempList);
				// The page counter moves forward only when the page had items, so a failed or
				// empty request is retried on the same page next time.
				mPager++;	
			}
		}
		return detailItemList;
	}
	
	
	public synchronized ArrayList<CollectDetailItem> getCollectDetailList() {
		ArrayList<CollectDetailItem> detailItemList = new ArrayList<CollectDetailItem>();
		if (!AppConfig.getInstance().isEnableNetwork())
			return detailItemList;
		OnlineMusicServer onlineMusicServer = RealServerFactory
				.getOnlineMusicServer();
		if (onlineMusicServer != null) {
			ArrayList<CollectDetailItem> itemlist = (ArrayList<CollectDetailItem>) onlineMusicServer.getCollectRecommendItem(1, 20);
			if (itemlist != null && itemlist.size() != 0) {
				// A successful page-1 fetch restarts load-more at page 2. A failed one leaves
				// mPager as it was.
				mPager = 2;
				detailItemList.addAll(itemlist);
			}
		}
		return detailItemList;
	}
	
	
	private void enterSongActivity(CollectDetailItem item) {
		Intent intent = new Intent(this, SongListActivity.class);
		Bundle bundle = new Bundle();
		// SongListActivity gets the collection id as a string plus its title, cover URL, tags and
		// play count, all in one bundle under "data".
		bundle.putString("id", String.valueOf(item.getListid()));
		bundle.putString("title", item.getCollectname());
		bundle.putString("boardCoverUrl", item.getCollectlogo());
		bundle.putStringArrayList("tagArray", item.getTagArray());
		bundle.putLong("bordPlayCount", item.getPlaycount());
		intent.putExtra("data", bundle);
		intent.putExtra("isFromCollect", true);
		// CLEAR_TOP reuses an existing SongListActivity in the task and removes the activities
		// above it, so repeated taps do not stack copies.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Sets the hot icon and medal artwork for ranks 0, 1 and 2; other positions leave both views
	 * unchanged.
	 */
	private void setHot(int position, ImageView mHot, ImageView mMedal) {
		switch (position) {
		case 0:
			mHot.setBackgroundResource(R.drawable.hot_yellow);
			mMedal.setBackgroundResource(R.drawable.medalone);
			break;
		case 1:
			mHot.setBackgroundResource(R.drawable.hot_red);
			mMedal.setBackgroundResource(R.drawable.medaltwo);
			break;
		case 2:
			mHot.setBackgroundResource(R.drawable.hot_blue);
			mMedal.setBackgroundResource(R.drawable.medalthree);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate with the same token.
		MusicUtils.unbindFromService(mToken);
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// Wraps the binder in the playback service interface; onServiceDisconnected sets it
			// back to null.
			mService = IMediaPlaybackService.Stub.asInterface(binder);
		}
		
	};
}
