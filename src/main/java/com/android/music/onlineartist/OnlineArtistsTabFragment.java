/*
 * Shows one region's online artists as a list tab: a header row of category links, then rows of
 * three artist tiles. A load is posted through mHandler to mRequestArtistsTask, which goes through
 * NetworkGuard before a thread-pool Task fetches the next page for the tab's region. The result
 * returns to mHandler as MSG_LOAD_ARTIST_COMPLETED, is appended to mArtistList, and the adapter is
 * refreshed. The flags isDownloadingFlag, isPullLoading and isFirstDownloadOver are shared by the
 * request path, the handler and the adapter, and requestArtists skips while a load is running. The
 * handler's footer updates assume onCreateView has already built the list and footer.
 */
package com.android.music.onlineartist;

import amigo.widget.AmigoListView;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class OnlineArtistsTabFragment extends Fragment {
	private final static String TAG = "OnlineArtistsTabFragment";
	
	/**
	 * Footer states passed to setState: loading shows the progress bar, end shows the
	 * no-more-content text.
	 */
	public final static int STATE_LOADING = 0;
	public final static int STATE_END = 1;
	
	/**
	 * What mHandler does with each code: the first delivers a fetched page, the second only
	 * refreshes the adapter.
	 */
	private final static int MSG_LOAD_ARTIST_COMPLETED = 0;
	private final static int MSG_REFRESH_LISTVIEW = 1;
	
	private AmigoListView mListView;
	private LinearLayout mFooterView;
	private View mFootLayout;
	private View mProgressBar;
	private View mFirstFootView;
	private TextView mFootTextView;
	/**
	 * Holds every fetched page in arrival order; the adapter shows three entries per row, and the
	 * tile click listener reads entries by the index stored in each tile's tag.
	 */
	private List<TrackInfoItem> mArtistList = new ArrayList<TrackInfoItem>();
	/**
	 * Only written, set true in onDestroy.
	 */
	private AtomicBoolean isExistFlag = new AtomicBoolean(false);
	private OnlineArtistsTabAdapter mOnlineArtistTabAdapter;
	/**
	 * Set to mArtistList's size after each response; getBeginNum scales this count.
	 */
	private AtomicInteger mArtistSize = new AtomicInteger(0);
	
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * 300 on screens with density above 1.5, otherwise 150.
	 */
	private int mBitmapMultiple;
	private Bitmap mDefaultBitmap;
	/**
	 * True from the moment the network action runs until mHandler gets the response;
	 * requestArtists skips while it is set.
	 */
	private boolean isDownloadingFlag = false;
	private int mTabPosition = 0;
	/**
	 * Stays false until the first response arrives; until then getCount reports only the header
	 * row, and requestArtists posts with no delay.
	 */
	private boolean isFirstDownloadOver = false;
	
    /**
     * Shares out of NUM_TOTAL used by getBeginNum and getTypeNum.
     */
    private final static int NUM_MALE = 5;
    private final static int NUM_FEMALE = 5;
    private final static int NUM_TOTAL = 12;
    private final static int NUM_COMBINATION = 2;
	
	private final static int DOWNLOAD_TIME = 3;

    private final static boolean SUPPORT_PULL_LOAD = false;
    
    private boolean mEnablePullLoad = false;
    
    private boolean isPullLoading = false;
    
    /**
     * Leaves mTabPosition at 0, so this tab requests region code 1.
     */
    public OnlineArtistsTabFragment(){
    	
    }
    
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		// True when the last onScroll call saw the final list item on screen.
		boolean isPullLoad = false;

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Requests only once scrolling settles with the end of the list visible, and only if
			// pull loading is enabled and no pull load is running.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isPullLoad ){
				if(mEnablePullLoad && !isPullLoading){
					requestArtists();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// 当最后一个item已经可见时，允许加载
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                isPullLoad = true;
            } else {
                isPullLoad = false;
            }
		}
	};
	
	
    /**
     * The tab position selects both the region code sent to the server and the header labels built
     * from the tab array.
     */
    public OnlineArtistsTabFragment(int i){
    	mTabPosition = i;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		float density = getResources().getDisplayMetrics().density;
		
		// For example, density 2.0 gives 300, while exactly 1.5 gives 150.
		if (density > 1.5) {
			mBitmapMultiple = 300;
		} else {
			mBitmapMultiple = 150;
		}
		// On OutOfMemoryError the failure is only logged and mDefaultBitmap stays null.
		try { 
			if(SkinMgr.getInstance().getThemeType()==SkinMgr.THEME_TYPE_WHITE){
				mDefaultBitmap = ImageUtil.getBitmapDrawableById(getActivity(), R.drawable.onlineartist_default_skin_white).getBitmap();
			}else {
				mDefaultBitmap = ImageUtil.getBitmapDrawableById(getActivity(), R.drawable.onlineartist_default).getBitmap();
			}

		} catch (OutOfMemoryError e) {
			LogUtil.i(TAG, "e=" + e.toString());
		}

		View tabView = inflater.inflate(R.layout.onlineartist_tab_layout, container, false);
		initMemoryCache();
		initListView(tabView);
        return tabView;
    }

    private void initMemoryCache(){
		// 获取我们应用的最大可用内存 
    	int maxMemory = (int) Runtime.getRuntime().maxMemory(); 
    	// One eighth of the heap limit, counted in bytes because sizeOf returns each bitmap's byte
    	// count; a 256 MB limit gives a 32 MB cache.
    	int mCacheSize = maxMemory / 8; 
    	// 使用最大可用内存值的1/8作为缓存的大小。 
    	mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) { 
    		@Override 
    		protected int sizeOf(String key, Bitmap bitmap) { 
    			// 重写此方法来衡量每张图片的大小，默认返回图片数量。 
    			return bitmap.getByteCount(); 
    		} 
    	}; 
    }
	
	/**
	 * Empties the cache and drops it, so it must not be used after onDestroy.
	 */
	private void clearMemoryCache(){
		if(mMemoryCache != null){
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}
	
	private void initListView(View view){
		mListView = (AmigoListView)view.findViewById(R.id.tablayout);
		mOnlineArtistTabAdapter = new OnlineArtistsTabAdapter(getActivity(), mTabPosition);
		
		// Inflated without a parent; the footer's visibility is later switched by the header row
		// and by the network-error tap.
		mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.onlineartists_main_footer_layout, null);
		mFootLayout = mFooterView.findViewById(R.id.rllistview_footer_content);
		mProgressBar = mFooterView.findViewById(R.id.rllistview_footer_progressbar);
		mFirstFootView = mFooterView.findViewById(R.id.first_footer_layout);

		mFootTextView = (TextView)mFooterView.findViewById(R.id.rllistview_footer_tip);
		mFootTextView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		// The footer is added before setAdapter.
		mListView.addFooterView(mFooterView);

		// Must follow the footer lookups above, because setState writes to mFootTextView and
		// mProgressBar.
		setPullLoadEnable(true);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setAdapter(mOnlineArtistTabAdapter);

	}
	
	/**
	 * Starts at 1; each run of the fetch task takes the current page and advances it, so
	 * successive requests ask for pages 1, 2, 3 and so on.
	 */
	private AtomicInteger mArtistListPageNo = new AtomicInteger(1);
	
	/**
	 * Runs on mHandler's thread, hands the fetch to NetworkGuard and does not touch the network
	 * itself.
	 */
	Runnable mRequestArtistsTask = new Runnable() {
		@Override
		public void run() {
			NetworkGuard.getInstance().enqueueNetworkAction(
					new OnCloseOnlyWlanCallback(true, true, new Runnable() {

						@Override
						public void run() {
							// Set before the Task is queued, so a requestArtists call during the
							// fetch is skipped.
							isDownloadingFlag = true;

							// The reply message is created here and handed to the Task; mHandler
							// reads the fetched list from its obj field.
							final Message response = mHandler.obtainMessage(MSG_LOAD_ARTIST_COMPLETED);
							ThreadPoolManager.getInstance()
									.executeTimeConsumingTask(new Task(response) {

										@Override
										public Object executeTask() {
											// Asks for 20 artists of the tab's region, passing 0
											// as the other filter argument and the next page
											// number.
											return RealServerFactory
													.getOnlineMusicServer()
													.getArtistListByRegion(
															getRegionCodeByTabPos(mTabPosition),
															0, mArtistListPageNo.getAndIncrement(),
															20);
										}
									});

						}
					})
			);
		}
	};
	
	/**
	 * Maps tabs 0 to 3 onto region codes 1 to 4; any other tab falls back to 1 and logs an error.
	 */
	private int getRegionCodeByTabPos(int tabpos){
		int regionCode = -2;
		switch (tabpos) {
		case 0:
			regionCode = 1;
			break;
		case 1:
			regionCode = 2;
			break;
		case 2:
			regionCode = 3;
			break;
		case 3:
			regionCode = 4;
			break;
		default:
			regionCode = 1;
			LogUtil.e(TAG, "getRegionCode invalid tab "+mTabPosition);
			break;
		}
		return regionCode;
	}
	
    /**
     * Handles the fetch reply and refresh requests on the thread its Looper belongs to, so list
     * and view changes happen there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_LOAD_ARTIST_COMPLETED:	
				// Clearing both flags lets the next requestArtists call go through.
				isDownloadingFlag = false;
				// Once any reply comes, the first-load footer is hidden and the normal footer
				// content is shown.
				if(mFirstFootView != null && mFootLayout != null){
					mFirstFootView.setVisibility(View.GONE);
					mFootLayout.setVisibility(View.VISIBLE);
				}
			
				isFirstDownloadOver = true;
				isPullLoading = false;
			
			    // Unchecked cast; the Task is expected to put the server's artist list into the
			    // message.
			    List<TrackInfoItem>	list = (List<TrackInfoItem>)msg.obj;
				if (list != null) {
					LogUtil.i(TAG, "mHandler list.size=" + list.size());
					
					// Pages are appended, so earlier artists keep their indexes and tile tags stay
					// valid.
					mArtistList.addAll(list);
					
					int size = mArtistList.size();
					mArtistSize.set(size);
				} else{
				//请求到null，说明已经请求完
					setPullLoadEnable(false);
					
					// A null reply empties everything already loaded; getCount then gives (0 + 2)
					// / 3 + 1 = 1, so only the header row remains.
					mArtistList.clear();
					mArtistSize.set(0);
				}
				
				notifyDatachanged();
				
				break;
			case MSG_REFRESH_LISTVIEW:
				notifyDatachanged();
				break;
			default:
				break;
			}

		}
    	
    };
    
    // Pull loading is always disabled; the argument is ignored.
    private void setPullLoadEnable(boolean enable){
    	mEnablePullLoad = false;
		
		if(!mEnablePullLoad){
			setState(STATE_END);
		}else{
			setState(STATE_LOADING);
		}
    }
    
	/**
	 * Always shows the tip text; values other than the two states change nothing else.
	 */
	public void setState(int state) {
		mFootTextView.setVisibility(View.VISIBLE);

		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setText(R.string.rllistview_footer_loading_for_you);
			
		} else if (state == STATE_END) {
			mProgressBar.setVisibility(View.GONE);
			mFootTextView.setText(R.string.rllistview_footer_no_more_content);
		}
	}

    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the fragment gone, then frees the image cache and the default bitmap.
		isExistFlag.set(true);
		clearMemoryCache();
		ImageUtil.clear(mDefaultBitmap);
	}

	/**
	 * Adapter for the tab list: row 0 is the category header and each later row holds three
	 * artists from mArtistList.
	 */
	public class OnlineArtistsTabAdapter extends BaseAdapter{
		private LayoutInflater mLayoutInflater;
		/**
		 * The tab position, used to pick header labels and the region code.
		 */
		private int mPosition = 0;
		private Context mContext;
		
		View.OnClickListener mArtistLocationOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only the header layouts carry Integer tags 0 to 2; anything else is logged and
				// ignored.
				if (!(view.getTag() instanceof Integer)) {
					LogUtil.e(TAG, "mArtistLocationOnclickListener invalid tag");
					return;
				}
				int j = (int) view.getTag();
				int position = mPosition;
				LogUtil.i(TAG, "mArtistLocationOnclickListener onClick itemPos="+j
						+", tabPos="+position);
				
				String[] type = mContext.getResources().getStringArray(R.array.onlineartist_type);
				String[] tab = mContext.getResources().getStringArray(R.array.onlineartist_tab);
				
				
				Intent intent = new Intent(mContext,
						OnlineArtistsTypeActivity.class);
				// The title joins the tab's region label with the category label, such as tab[1] +
				// type[2] for the second tab's third category.
				intent.putExtra("artist_list_title", tab[position] + type[j]);

				intent.putExtra("artist_gender", getGenderCodeByItemPos(j));
				intent.putExtra("artist_region", getRegionCodeByTabPos(position));

				mContext.startActivity(intent);
			}
			
			// Maps header items 0, 1 and 2 to gender codes 1, 2 and 3; any other item gives 0.
			private int getGenderCodeByItemPos(int pos){
				int gender;
				switch (pos) {
				case 0:
					gender = 1;
					break;
				case 1:
					gender = 2;
					break;
				case 2:
					gender = 3;
					break;
				default:
					gender = 0;
					break;
				}
				return gender;
			}
		};
		
		View.OnClickListener mArtistOnclickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag is the artist's index in mArtistList, set by getView.
				int i = (int)view.getTag();
				
				TrackInfoItem item = mArtistList.get(i);
				mContext.startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(mContext, 
						item.getArtist(), String.valueOf(item.getArtistId()), 
						false, item.getBigPicPath(), null));
			}
		};
		
		View.OnClickListener netInfoOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// mInfoView is the one found by the most recent header row built in getView.
				mInfoView.setVisibility(View.GONE);
				if (mFooterView != null) {
					mFooterView.setVisibility(View.VISIBLE);
				}
				
				// Refreshes the list before requesting, so the header rebuilds with the footer
				// visible again.
				notifyDatachanged();
				
				requestArtists();
			}
		};
				
		public OnlineArtistsTabAdapter(Context context,int pos){
			mLayoutInflater = LayoutInflater.from(context);
			mPosition = pos;
			mContext = context;
		}

		@Override
		public int getCount() {
			// Row 0 is always the category header; artist rows are counted only after the first
			// response has arrived. For example, 20 artists give (20 + 2) / 3 + 1 = 8 rows.
			return isFirstDownloadOver ? ((mArtistList.size() + 2) / 3 + 1)
					: 1;
		}

		/**
		 * Rows have no backing object; the position itself is returned.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		


		/**
		 * Always returns an empty string, so artist names show without a prefix.
		 */
		private String getPreText(int pos){
			String preTxt = "";
			return preTxt;
		}
		
		/**
		 * Caches the three tile views of an artist row so recycled rows skip the lookups.
		 */
		class ViewHolder {
			TextView singerT1;
			TextView singerT2;
			TextView singerT3;
			ImageView singerV1;
			ImageView singerV2;
			ImageView singerV3;
			ImageView singerHot1;
			ImageView singerHot2;
			ImageView singerHot3;
			MusicStyleChangeRelativeLayout mscrl1;
			MusicStyleChangeRelativeLayout mscrl2;
			MusicStyleChangeRelativeLayout mscrl3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is inflated anew on every call and never reuses convertView.
			if (position == 0) {
				convertView = mLayoutInflater.inflate(R.layout.onlineartist_tab_listview_first_adapter, null);
				String[] type = mContext.getResources().getStringArray(R.array.onlineartist_type);
				String[] tab = mContext.getResources().getStringArray(R.array.onlineartist_tab);
		
				TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
				TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
				TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
				TextView tv4 = (TextView) convertView.findViewById(R.id.tv4);
				ImageView iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				ImageView iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				ImageView iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				View divideline = convertView.findViewById(R.id.divider_line);
				tv1.setText(tab[mPosition] + type[0]);
				tv2.setText(tab[mPosition] + type[1]);
				tv3.setText(tab[mPosition] + type[2]);
				tv4.setText(tab[mPosition] + type[3]);
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					iv1.setImageResource(R.drawable.more_12_skin_white);
					iv2.setImageResource(R.drawable.more_12_skin_white);
					iv3.setImageResource(R.drawable.more_12_skin_white);
					// An ARGB color: black at low alpha; the colorful theme below uses white at
					// the same alpha.
					divideline.setBackgroundColor(0x20000000);
				}else if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL){
					divideline.setBackgroundColor(0x20ffffff);
				}
				tv1.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
				tv2.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
				tv3.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
				tv4.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());

				RelativeLayout firstlayout = (RelativeLayout) convertView.findViewById(R.id.firstlayout);
				// These tags become header item indexes 0, 1 and 2 for
				// mArtistLocationOnclickListener.
				firstlayout.setTag(0);
				firstlayout.setOnClickListener(mArtistLocationOnclickListener);
				 
				RelativeLayout secondlayout = (RelativeLayout) convertView.findViewById(R.id.secondlayout);
				secondlayout.setTag(1);
				secondlayout.setOnClickListener(mArtistLocationOnclickListener);
				
				RelativeLayout thirdlayout = (RelativeLayout) convertView.findViewById(R.id.thirdlayout);
				thirdlayout.setTag(2);
				thirdlayout.setOnClickListener(mArtistLocationOnclickListener);

				//熟悉的网络不好提示
				mInfoView = convertView.findViewById(R.id.info_stub);
				
				// With the network off and no artists loaded, the header shows a tappable retry
				// message and hides the footer; otherwise the message is hidden and the footer
				// shown.
				if (!AppConfig.getInstance().isEnableNetwork() && mArtistList.size() == 0) {
					TextView infoMessage = (TextView) mInfoView
							.findViewById(R.id.info_message);
					infoMessage.setText(getActivity().getString(
							R.string.neterror_refurbish));
					mInfoView.setVisibility(View.VISIBLE);
					
					mFooterView.setVisibility(View.GONE);
					ImageView infoIcon = (ImageView) mInfoView
							.findViewById(R.id.info_icon);
					infoIcon.setOnClickListener(netInfoOnClickListener);
					infoMessage.setOnClickListener(netInfoOnClickListener);
					if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
						infoMessage.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
						infoIcon.setImageResource(R.drawable.webview_bg);
					}
				}
				else {
					mInfoView.setVisibility(View.GONE);
					
					mFooterView.setVisibility(View.VISIBLE);
				}
							
			} else {
				ViewHolder viewHolder;
				
				// A header row has no tag on its root, so a recycled header is not mistaken for an
				// artist row and a fresh row is inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mLayoutInflater.inflate(R.layout.onlineartist_tab_listview_adapter, null);
					viewHolder = new ViewHolder();
					viewHolder.singerV1 = (ImageView) convertView.findViewById(R.id.iv1);
					viewHolder.singerV2 = (ImageView) convertView.findViewById(R.id.iv2);
					viewHolder.singerV3 = (ImageView) convertView.findViewById(R.id.iv3);
					viewHolder.singerT1 = (TextView) convertView.findViewById(R.id.tv1);
					viewHolder.singerT2 = (TextView) convertView.findViewById(R.id.tv2);
					viewHolder.singerT3 = (TextView) convertView.findViewById(R.id.tv3);
					viewHolder.singerHot1 = (ImageView) convertView.findViewById(R.id.hotiv1);
					viewHolder.singerHot2 = (ImageView) convertView.findViewById(R.id.hotiv2);
					viewHolder.singerHot3 = (ImageView) convertView.findViewById(R.id.hotiv3);
					
					viewHolder.mscrl1 = (MusicStyleChangeRelativeLayout)convertView.findViewById(R.id.mscrl1);
					viewHolder.mscrl2 = (MusicStyleChangeRelativeLayout)convertView.findViewById(R.id.mscrl2);
					viewHolder.mscrl3 = (MusicStyleChangeRelativeLayout)convertView.findViewById(R.id.mscrl3);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Index of the row's first artist: row 1 starts at 0, row 3 at 6, covering 6, 7
				// and 8.
				int pos = (position - 1) * 3;
				
				if (pos < mArtistList.size()) {

					viewHolder.singerT1.setText(getPreText(pos + 1)
							+ mArtistList.get(pos).getArtist());
					displayArtistPic(viewHolder.singerV1, pos);
					viewHolder.mscrl1.setTag(pos);
					viewHolder.mscrl1.setOnClickListener(mArtistOnclickListener);
					// The hot badge appears only on the first three artists of the whole list, one
					// per slot of row 1.
					if(pos == 0){
						viewHolder.singerHot1.setVisibility(View.VISIBLE);
					}else{
						viewHolder.singerHot1.setVisibility(View.GONE);
					}
				} 

				pos = pos + 1;
				// The last row may hold fewer than three artists; its empty slots are hidden.
				viewHolder.mscrl2.setVisibility(pos < mArtistList.size() ? View.VISIBLE : View.INVISIBLE);

				if (pos < mArtistList.size()) {
					viewHolder.singerT2.setText(getPreText(pos + 1)
							+ mArtistList.get(pos).getArtist());
					displayArtistPic(viewHolder.singerV2, pos);
					viewHolder.mscrl2.setTag(pos);
					viewHolder.mscrl2.setOnClickListener(mArtistOnclickListener);
					
					if(pos == 1){
						viewHolder.singerHot2.setVisibility(View.VISIBLE);
					}else{
						viewHolder.singerHot2.setVisibility(View.GONE);
					}
				} 

				pos = pos + 1;
				// Same rule as the second slot: hidden when the list runs out before the third
				// artist.
				viewHolder.mscrl3.setVisibility(pos < mArtistList.size() ? View.VISIBLE : View.INVISIBLE);

				if (pos < mArtistList.size()) {
					viewHolder.singerT3.setText(getPreText(pos + 1)
							+ mArtistList.get(pos).getArtist());
					
					displayArtistPic(viewHolder.singerV3, pos);
					viewHolder.mscrl3.setTag(pos);
					viewHolder.mscrl3.setOnClickListener(mArtistOnclickListener);
					
					if(pos == 2){
						viewHolder.singerHot3.setVisibility(View.VISIBLE);
					}else{
						viewHolder.singerHot3.setVisibility(View.GONE);
					}
				} 

				// Text color is set on each bind so rows follow the current skin.
				viewHolder.singerT1.setTextColor(SkinMgr.getInstance().getContentColorForSingerActivity());
				viewHolder.singerT2.setTextColor(SkinMgr.getInstance().getContentColorForSingerActivity());
				viewHolder.singerT3.setTextColor(SkinMgr.getInstance().getContentColorForSingerActivity());
			}
			
			return convertView;
		}
		
		
		/**
		 * Loads the artist's small image into the tile with rounded-picture options.
		 */
		private void displayArtistPic(ImageView imageView, int pos) {
			ImageLoader.getInstance().displayImage(
					mArtistList.get(pos).getArtistSmallImageUrl(), imageView, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
		}

	}
	
	/**
	 * Safe to call before the adapter exists; it does nothing then.
	 */
	public void notifyDatachanged(){
		if (mOnlineArtistTabAdapter != null){
			mOnlineArtistTabAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Set by the header row; read by the retry click listener.
	 */
	private View mInfoView;
	
	private void requestArtists() {
		// Skips while a fetch is running, so only one page is in flight.
		if (isPullLoading || isDownloadingFlag) {
			LogUtil.e(TAG, "requestArtists loading, skip");
			return;
		}
		
		// After the first reply, later requests wait 500 ms; the first one posts at once.
		long delay = isFirstDownloadOver ? 500 : 0;
		
		// Removing any pending post first means calls that land within the delay collapse into a
		// single request.
		mHandler.removeCallbacks(mRequestArtistsTask);
		mHandler.postDelayed(mRequestArtistsTask, delay);
	}
	
	/**
	 * Only the first call does anything; once a reply has arrived, later calls return without
	 * requesting.
	 */
	public void startSearchHotOnlineArtistFirst() {
		if (isFirstDownloadOver) {
			return;
		}
		requestArtists();
	}

	/*
	 * 根据位置返回性别。 0 男歌手、1 女歌手、2 组合
	 */
    private String getGender(int i) {
		// Returns an empty string for any position other than 0, 1 or 2.
		String gender = "";
		switch (i) {
		case 0:
			gender = "Male";
			break;
		case 1:
			gender = "Female";
			break;
		case 2:
			gender = "Group";
			break;

		default:
			break;
		}
		return gender;
	}
	
    private int getTypeNum(int i){
    	// Positions other than 0, 1 or 2 fall back to the male count.
    	int typeNum = NUM_MALE;
    	switch (i) {
		case 0:
			typeNum = NUM_MALE;
			break;
		case 1:
			typeNum = NUM_FEMALE;
			break;
		case 2:
			typeNum = NUM_COMBINATION;
			break;

		default:
			break;
		}
		return typeNum;
    }
    
    private int getBeginNum(int i){
    	// Scales the loaded artist count by each share of NUM_TOTAL with integer division: 24
    	// artists give 10 for 0, 10 for 1 and 4 for 2; any other position returns -1.
    	int beginNum = -1;
    	switch (i) {
		case 0:
			beginNum = mArtistSize.get() * NUM_MALE / NUM_TOTAL;
			break;
		case 1:
			beginNum = mArtistSize.get() * NUM_FEMALE / NUM_TOTAL;
			break;
		case 2:
			beginNum = mArtistSize.get() * NUM_COMBINATION / NUM_TOTAL;
			break;

		default:
			break;
		}
		return beginNum;
    }
}
