/*
 * Shows a search page with two parts: recent search words, and a two-page pager of hot songs and
 * hot singers. In onResume a pool task reads the saved history and the cached hot-word JSON from
 * preferences, then posts lists to the handler, because only it touches views. When the cache is
 * stale or any hot list is empty, the task fetches new JSON, stores it and posts the lists again.
 * Taps on any of the three lists reach OnSearchItemListener with a source code. onDestroy nulls
 * the handler, and every sender reads it into a local and checks for null, so late results are
 * dropped.
 */
package com.obtatec.music.search;

import amigo.widget.AmigoListView;
import amigo.widget.AmigoTextView;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SearchHistory;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "SearchFragment";

	private static final String HOT_SEARCH = "hot_search";
	/**
	 * Message codes read by the handler. The three refresh codes carry a List<String> in obj; the
	 * singer refresh also carries image paths in the "other" bundle entry.
	 */
	private static final int WHAT_FEFRESH_HISTORY = 1;
	private static final int WHAT_FEFRESH_HOTSONG = 2;
	private static final int WHAT_FEFRESH_HOTSONGER = 3;
	private static final int WHAT_HOTHIDE = 4;
	private static final int WHAT_HOTSHOW = 5;
	private static final int WHAT_NOTNET = 6;

	/**
	 * Page count that both sync listeners require. SearchHotPagerAdapter always holds the two
	 * grids passed to its constructor, so getCount() is always 2 here.
	 */
	private static final int MAX_PAGER_SIZE = 2;

	private View mMainView;
	private LinearLayout mSearchHistory;
	private LinearLayout mSearchHot;
	private AmigoListView mHistoryListview;
	private RadioGroup mHotRadioGroup;
	private ViewPager mHotViewpager;
	private ScrollView searchScrollview;
	private AbsListView.OnScrollListener onScrollListener;

	private SearchTextViewAdapter mSearchHistoryAdapter;
	private SearchTextViewAdapter mSearchSongAdapter;
	private SearchTextViewAdapter mSearchSongerAdapter;
	private SearchHotPagerAdapter mHotPagerAdapter;

	private GridView mHotSongGridView;
	private GridView mHotSongerGridView;
	private OnSearchItemListener onSearchItemListener;

	public void setScrollChangeListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		// The views must be found before the init calls below, since each of them uses these
		// fields.
		mMainView = inflater.inflate(R.layout.search_activity_layout2, container, false);
		searchScrollview = (ScrollView) mMainView.findViewById(R.id.search_scrollview);
		mSearchHistory = (LinearLayout) mMainView.findViewById(R.id.search_his_zone);
		mSearchHot = (LinearLayout) mMainView.findViewById(R.id.search_hot);
		mHistoryListview = (AmigoListView) mMainView.findViewById(R.id.listview_history);
		mHotRadioGroup = (RadioGroup) mMainView.findViewById(R.id.search_radiogroup);
		mHotViewpager = (ViewPager) mMainView.findViewById(R.id.search_viewpager);
		initView();
		initColor();
		initHotView();
		initHistoryView();
		return mMainView;
	}

	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		startShowViews();
	}

	private void initHotView() {
		// Both grids are inflated with no parent because they are added to the pager by
		// SearchHotPagerAdapter.instantiateItem, not to this layout.
		mHotSongGridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.search_hotsong_gridview , null);
		mHotSongerGridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.search_hotsonger_gridview , null);
		mSearchSongAdapter = new SearchTextViewAdapter(getActivity(), R.layout.search_hotsong_item, R.id.search_history_item_tv, new ArrayList<String>()) {
			
			@Override
			protected void dealwithView(View view , int position, String searchText) {
				ImageView tvIcon = (ImageView) view.findViewById(R.id.search_history_item_tv_icon);
				AmigoTextView tvIconTv = (AmigoTextView) view.findViewById(R.id.search_history_item_tv_icon_tv);
				tvIconTv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
				// The first three ranks show an image and hide the number. From position 3 on, the
				// number text shows position+1, so position 3 reads "4".
				switch(position){
				case 0:
					tvIconTv.setVisibility(View.GONE);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setImageResource(R.drawable.search_hot_item_tv_icon1);
					break;
				case 1:
					tvIconTv.setVisibility(View.GONE);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setImageResource(R.drawable.search_hot_item_tv_icon2);
					break;
				case 2:
					tvIconTv.setVisibility(View.GONE);
					tvIcon.setVisibility(View.VISIBLE);
					tvIcon.setImageResource(R.drawable.search_hot_item_tv_icon3);
					break;
				default:
					tvIconTv.setVisibility(View.VISIBLE);
					tvIcon.setVisibility(View.GONE);
					tvIconTv.setText(position+1+"");
				}

                AmigoTextView tv = (AmigoTextView) view.findViewById(R.id.search_history_item_tv);
                tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                tv.setText(searchText);
			}
		};

		mSearchSongerAdapter = new SearchTextViewAdapter(getActivity(),R.layout.search_hotsonger_item, R.id.search_history_item_tv, new ArrayList<String>()) {
			
			@Override
			protected void dealwithView(View view, int position, String searchText) {
				AmigoTextView tv = (AmigoTextView) view
						.findViewById(R.id.search_history_item_tv);
				tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(getResources().getColor(R.color.second_textview_color_skin_white)));
                
                ImageView songerCircle=(ImageView)view.findViewById(R.id.songer_circle);
                songerCircle.setImageResource(R.drawable.songer);
                ImageView songerPic = (ImageView) view.findViewById(R.id.songer_pic);
                
                // Image paths are set by the WHAT_FEFRESH_HOTSONGER case with setOtherDatas. They
                // line up with the names by index because parserHotALLList adds the name and the
                // path in the same loop step.
                String iconPath =(String)mSearchSongerAdapter.getOtherData(position);
                ImageLoader.getInstance().displayImage(iconPath, 
						songerPic, ImageLoaderOptions.getInstance().getCircleImageLoaderOptions());
				
			}
		};
		 mSearchSongAdapter.setMaxCount(8);
		 mSearchSongerAdapter.setMaxCount(8);
		 mHotSongGridView.setAdapter(mSearchSongAdapter);
		 mHotSongerGridView.setAdapter(mSearchSongerAdapter);
		 
		 mHotPagerAdapter= new SearchHotPagerAdapter(mHotSongGridView,mHotSongerGridView) ;
		 mHotViewpager.setAdapter(mHotPagerAdapter);
		 mHotViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
					@Override
					public void onPageSelected(int position) {
						// Keeps the radio group in step with a swiped page: page 0 checks the
						// songs radio, and any other page checks the singers radio.
						if(mHotPagerAdapter.getCount()==MAX_PAGER_SIZE){
							if(position==0){
								mHotRadioGroup.check(R.id.search_songs_radio);
							}else{
								mHotRadioGroup.check(R.id.search_singers_radio);
							}
						}
					}
		
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
		
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
		
				mHotRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The reverse sync, from radio to page. Selecting the page that is already
						// current leaves the pager unchanged.
						if(mHotPagerAdapter.getCount()==MAX_PAGER_SIZE){
							if(checkedId==R.id.search_songs_radio){
								mHotViewpager.setCurrentItem(0);
							}else if(checkedId==R.id.search_singers_radio){
								mHotViewpager.setCurrentItem(1);
							}
						}
					}
				});
				mHotSongGridView.setOnItemClickListener(this);
				mHotSongerGridView.setOnItemClickListener(this);
			}

	private void initHistoryView() {
		mSearchHistoryAdapter = new SearchTextViewAdapter(getActivity(), R.layout.search_history_item, R.id.search_history_item_tv, new ArrayList<String>()) {
			
			@Override
			protected void dealwithView(View view, final int position, final String text) {
				final AmigoTextView tv = (AmigoTextView) view
						.findViewById(R.id.search_history_item_tv);
				tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(getResources().getColor(R.color.second_textview_color_skin_white)));
			    view.findViewById(R.id.search_history_item_seprator).setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
				// The delete icon first removes the word from the SearchHistory store, then drops
				// row position from the adapter, so the list changes without a reload.
				view.findViewById(R.id.search_history_item_iv).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						SearchHistory.getInstance().deleteHistoryWord(text);
						mSearchHistoryAdapter.deleteDatas(position);
					}
				});
			}
		};
		mSearchHistoryAdapter.setMaxCount(10);
		mHistoryListview.setAdapter(mSearchHistoryAdapter);
		mHistoryListview.setOnItemClickListener(this);

		mMainView.findViewById(R.id.clear_history).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Clearing runs on a background task. It then re-reads the now-cleared
						// words and posts them, and the handler hides the history zone when the
						// list is empty.
						ThreadPoolManager.getInstance()
								.executeBackgroundTask(new Task() {

									@Override
									public Object executeTask() {
										SearchHistory.getInstance()
												.clearHistory();
										refreshUI(
												WHAT_FEFRESH_HISTORY,
												SearchHistory.getInstance()
														.getHistoryWords(), null);
										return null;
									}
								});
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void initView() {
		// View.setOnScrollChangeListener exists only from API 23, so older devices never pass
		// scroll events to onScrollListener.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			searchScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// The field is read at scroll time, so setScrollChangeListener can be called
					// before or after the view is built. Each scroll change is reported as
					// SCROLL_STATE_IDLE with a null list view.
					if(onScrollListener!=null){
						onScrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					}
				}
			});
		}
    }

	private void initColor() {
		mMainView.findViewById(R.id.history_seprator_0).setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
		mMainView.findViewById(R.id.history_seprator_1).setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
		// The third separator is recolored only for non-white themes. The two above always take
		// the skin's divider color.
		if (SkinMgr.getInstance().getThemeType() != SkinMgr.THEME_TYPE_WHITE) {
			mMainView.findViewById(R.id.history_seprator).setBackgroundColor(getResources().getColor(R.color.divider));
		}
	}

	private void startShowViews() {
		ThreadPoolManager.getInstance().executeForegroundTask(new Task() {
			
			@Override
			public Object executeTask() {
				// History and cached hot words are read here, off the main thread, and only posted
				// messages change views.
				List<String> historyList = SearchHistory.getInstance().getHistoryWords();
				List<String> hotSongList = new ArrayList<String>();
				List<String> hisSongerList = new ArrayList<String>();
				List<String> hisSongerPicList = new ArrayList<String>();
				parserHotALLList(MusicPreference.getSearchHotFromPref(HOT_SEARCH), hotSongList, hisSongerList, hisSongerPicList);
				refreshUI(WHAT_FEFRESH_HISTORY, historyList, null);
				// The hot section is hidden, with a no-network toast, only when there is no
				// network and the cache gave neither songs nor singers. With a network, or with
				// any cached data, the section is shown.
				if (!NetworkUtil.isNetworkConnected(GnMusicApp.getInstance())
						&& hotSongList.isEmpty() && hisSongerList.isEmpty()) {
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(WHAT_HOTHIDE);
						h.sendEmptyMessage(WHAT_NOTNET);
					}
				} else {
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(WHAT_HOTSHOW);
					}
					// Cached lists are shown right away. The network fetch below reposts them once
					// new data arrives.
					refreshUI(WHAT_FEFRESH_HOTSONG, hotSongList, null);
					refreshUI(WHAT_FEFRESH_HOTSONGER, hisSongerList, hisSongerPicList);
					// Fetches when the day check says so, or when any of the three cached lists is
					// empty. For example, a cache with songs but no singer entries still triggers
					// a fetch.
					if (shouldDownloadHotSingerInfo() || hotSongList.isEmpty() || hisSongerList.isEmpty() || hisSongerPicList.isEmpty()) {
						try {
							String responseStr = OnlineUtil.getHotWordsNew();
							if (responseStr != null) {
								MusicPreference.saveSearchHotToPref(HOT_SEARCH, responseStr);
								// The lists are cleared before reparsing because parserHotALLList
								// only appends. The new data is read back from preferences, so
								// what is shown matches what was saved.
								hotSongList.clear();
								hisSongerList.clear();
								hisSongerPicList.clear();
								parserHotALLList(MusicPreference.getSearchHotFromPref(HOT_SEARCH), hotSongList, hisSongerList, hisSongerPicList);
								refreshUI(WHAT_FEFRESH_HOTSONG, hotSongList, null);
								refreshUI(WHAT_FEFRESH_HOTSONGER, hisSongerList, hisSongerPicList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
	}
     /**
      * Created with no Looper argument, so it is bound to the looper of the thread that builds the
      * fragment. The views are changed only here.
      */
     Handler handler = new Handler(){
    	 @Override
    	public void handleMessage(Message msg) {
    		 super.handleMessage(msg);
    		 switch (msg.what) {
			case WHAT_FEFRESH_HISTORY:
				List<String> strings = (List<String>) msg.obj ; 
				mSearchHistoryAdapter.setDatas(strings);
			    // Called after setDatas so that it works from the new rows. The zone is then
			    // hidden for a null or empty list.
			    MusicUtils.setListViewHeight(mHistoryListview);
				if(strings==null || strings.isEmpty()){
					mSearchHistory.setVisibility(View.GONE);
				}else{
					mSearchHistory.setVisibility(View.VISIBLE);
				}
				break;
			case WHAT_FEFRESH_HOTSONG:
				List<String> hotSongs = (List<String>) msg.obj ; 
				mSearchSongAdapter.setDatas(hotSongs);
				MusicUtils.setGridViewHeight(mHotSongGridView);
				break;
			case WHAT_FEFRESH_HOTSONGER:
				List<String> hotSingers = (List<String>) msg.obj ; 
				mSearchSongerAdapter.setDatas(hotSingers);
				//将图片放入到other数据中
				List<String> hotSingerPics = (List<String>)msg.getData().getStringArrayList("other");
				mSearchSongerAdapter.setOtherDatas(hotSingerPics);
				MusicUtils.setGridViewHeight(mHotSongerGridView);
				break;
			case WHAT_HOTHIDE:
				mSearchHot.setVisibility(View.GONE);
				break;
			case WHAT_HOTSHOW:
				mSearchHot.setVisibility(View.VISIBLE);
				break;
			case WHAT_NOTNET:
				ToastUtils.showNoNetworkToast();
				break;
			default:
				break;
			}
    	};
     };

	/**
	 * Packs list into obj and, when objects is non-null, copies it into a Bundle under "other".
	 * The cast needs an ArrayList, which is what startShowViews passes. If the handler is already
	 * null, nothing is sent.
	 */
	private void refreshUI(int whatstr, List<String> list, List<String> objects) {
		Handler h = handler;
		if (h != null) {
			Message message = Message.obtain();
			message.what = whatstr;
			message.obj = list;
			if(objects!=null){
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("other", (ArrayList<String>) objects);
				message.setData(bundle);
			}
			h.sendMessage(message);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		 if(handler!=null){
			 // Pending messages are removed and the field is nulled. Tasks still running then find
			 // no handler and skip their UI posts.
			 handler.removeCallbacksAndMessages(null);
			 handler = null;
		 }
	}
	/**
	 * 判断是否需要下载搜索的热刺和热点歌手
	 */
	private boolean shouldDownloadHotSingerInfo() {
		// Runs on a pool thread, so the fragment may already be detached. A null Activity returns
		// false, and no fetch is triggered by staleness alone.
		Context context = getActivity();
		if (context == null) {
			LogUtil.e(TAG,
					"shouldDownloadHotSingerInfo failed because null Activity");
			return false;
		}
		long lastDownloadTime = MusicPreference
				.getHotWordsTimeFromPref(context);
		// Date.getDate() gives the day of the month, 1 to 31. Any difference of at least 1 from
		// the stored hot-words time value counts as stale. For example, a stored 14 and today 15
		// gives 1, which returns true.
		long current = new Date(System.currentTimeMillis()).getDate();

		if (Math.abs(current - lastDownloadTime) >= 1) {
			LogUtil.i(TAG, "shouldDownloadHotSingerInfo true ");
			return true;
		} else {
			LogUtil.i(TAG, "shouldDownloadHotSingerInfo false ");
			return false;
		}
	}

	/**
	 * 解析热词和热点歌手信息
	 */
	private void parserHotALLList(String responseStr,
			List<String> songlist, List<String> songerlist,List<String> songerpiclist) {
		LogUtil.i(TAG, "parserHotALLList:" + responseStr);
		// A null string leaves all three lists unchanged. A JSONException stops parsing where it
		// happens, so entries added before it stay. If "shw" parses but "ahw" is missing, songs
		// are filled and both singer lists stay empty.
		if (responseStr != null) {
			try {
				JSONObject jsonObjet = new JSONObject(responseStr);
				JSONArray jsonArray = jsonObjet.getJSONArray("shw");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					songlist.add(jsonArray.getString(i));
				}

				LogUtil.i(TAG, "getHotWords songlist = " + songlist);
				jsonArray = jsonObjet.getJSONArray("ahw");
				size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					// Each "ahw" element is an object. Its "an" goes to songerlist and its "ap"
					// goes to songerpiclist at the same index.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					songerlist.add(jsonObject.getString("an"));
					songerpiclist.add(jsonObject.getString("ap"));
				}

				LogUtil.i(TAG, "getHotWords songerlist = " + songerlist);
				LogUtil.i(TAG, "getHotWords songerpiclist = " + songerpiclist);
			} catch (JSONException e) {
				LogUtil.i(TAG, "getHotWords error = " + e);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code is picked by which list was tapped: history gives 5, hot songs 3, hot singers
		// 4. Any other parent leaves 0.
		int sourceType = 0;
		if (parent == mHistoryListview) {
			sourceType = 5;
		} else if (parent == mHotSongGridView) {
			sourceType = 3;
		} else if (parent == mHotSongerGridView) {
			sourceType = 4;
		}
		if (onSearchItemListener != null) {
			// The tapped row's text comes from the adapter through getItemAtPosition and is cast
			// to String. With no listener set, the tap is ignored.
			onSearchItemListener.onSearchClick((String) parent.getItemAtPosition(position), sourceType);
		}
	}

	public static class SearchHotPagerAdapter extends PagerAdapter {

		/**
		 * Holds the pre-built page views, songs at index 0 and singers at index 1. The views are
		 * reused across instantiate and destroy calls rather than rebuilt.
		 */
		private List<View> views = new ArrayList<>();

		public SearchHotPagerAdapter(View songView, View songerView) {
			views.add(songView);
			views.add(songerView);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the view itself as the page key, so identity is enough here.
			return view == o;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			View view = views.get(position);
			if (view != null) {
				// Only detaches the view from the pager. It stays in views, so the same view is
				// added again the next time the page is instantiated.
				container.removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			View view = views.get(position);
			Object result;
			if (view == null) {
				result = super.instantiateItem(container, position);
			} else {
				// The stored view is added to the container and returned as its own key, which
				// isViewFromObject matches.
				container.addView(view);
				result = view;
			}
			return result;
		}
	}


	public interface OnSearchItemListener{
		/**
		 * text is the tapped row's string, and type is the source code chosen in onItemClick.
		 */
		void onSearchClick(String text,int type);
	}
	public OnSearchItemListener getOnSearchItemListener() {
		return onSearchItemListener;
	}
	public void setOnSearchItemListener(OnSearchItemListener onSearchItemListener) {
		this.onSearchItemListener = onSearchItemListener;
	}
}
