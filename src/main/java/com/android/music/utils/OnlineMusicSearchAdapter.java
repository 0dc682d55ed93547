/*
 * Feeds an ExpandableListView made only of groups, with no children, that shows one of three lists
 * picked by the mode: saved search history, hot words, or paged online search results.
 * setCurrentMode picks the mode and initialAdapter loads that mode's data. Result pages are
 * requested through QueryHander, whose completion callback appends each page, advances the page
 * counter, records the query in history and refreshes both the list and its footer. History is
 * kept in shared preferences as one "#"-joined string and is read back on every access. Clicking a
 * row either hands a history or hot word string to the SearchListener or starts playback of the
 * loaded results.
 */
package com.android.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.DownloadService;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackSimpleItem;
import com.android.music.statistics.StatisticsTypeData;
import com.android.music.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnlineMusicSearchAdapter extends ScrollAdapter implements ExpandableListView.OnGroupClickListener {
	private static final String TAG = "OnlineMusicSearchAdapter";
	/**
	 * Mode values for mCurrentMode; getSize, getListItem, getGroupView and onGroupClick each
	 * branch on them, and getSize reports an empty list for any other value.
	 */
	public static final int SEARCH_HISTORY = 1;
	public static final int SEARCH_RESULT = 2;
	public static final int SEARCH_HOTWORDS = 3;
	/**
	 * Stored in OnlineUtil.sCurrentAdapter when results are played; a later page only extends the
	 * online play list while that value ends with this flag.
	 */
	private final String mAdapterFlag = "com.android.music.utils.OnlineMusicSearchAdapter";
	
	private int mCurrentMode;
	private MusicInfoList mSearchList = new MusicInfoList();
    /**
     * Set from the server's isEnd flag; once true, loadTrackList sends nothing until
     * initialAdapter resets it for an empty result list.
     */
    private Boolean mNoNeedRequestList = false;
    /**
     * Next page number to request, starting at 1; it grows only when a page arrives, so a failed
     * load asks for the same page again.
     */
    private int mPage = 1;
    /**
     * False while a page request is pending, so getPagePlusEnable tells the caller not to start
     * another one; every completion sets it back, success or not.
     */
    private boolean mPagePlusEnable = true;
    private boolean mPageChange = false;
    private String mSearchString = null;
    
    private ArrayList<String> mHotWords = null;
    
    public HistoryList mHistoryList = new HistoryList();
    private SearchListener mSearchListener;
	private LayoutInflater mInflater;
	private RefreshListViewFoot mRefreshListViewFoot;
	private QueryHander mQueryHandler;
	
	/**
	 * Wraps one history string; equals compares the strings so that HistoryList.addOne can drop
	 * duplicates with contains.
	 */
	static class SearchHistory {
		private String mHistoryName;
		public void setHistoryName(String search) {
			mHistoryName = search;
		}
		public String getHistoryName() {
			return mHistoryName;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (this == o) {
				return true;
			}
			if (o instanceof SearchHistory) {
				SearchHistory history = (SearchHistory)o;
				return this.mHistoryName.equals(history.mHistoryName);
			}
			return false;
		}
	}
	
	/**
	 * Only the search contents are saved, joined with "#" in the preferences
	 */
	class HistoryList {
		/**
		 * Both methods refill this from preferences, so it only caches the last read.
		 */
		private ArrayList<SearchHistory> mHistory = null;
		
		public void addOne(SearchHistory search) {
			mHistory = getHistoryFromPref();
			if (mHistory == null) {
				return ;
			} else {
				// keep only the latest ten entries before adding a new one
				int deNum = mHistory.size() - 10;
				// Entries are appended, so the front is the oldest end: with 12 stored, deNum is 2
				// and entries 0 and 1 go, leaving 10, and the list holds 11 after the add.
				for (int i = 0; i < deNum; i++) {
					mHistory.remove(0);
				}
			}
			
			// A query containing "#" is not saved, since the stored string would split it into two
			// entries when getHistoryFromPref reads it back.
			if (mHistory.contains(search) || search.getHistoryName().contains("#")) {
				return ;
			}
			
			//now we should add this to the main list
			mHistory.add(search);
			
			// Every entry gets a trailing "#", so "a" and "b" become "a#b#"; split drops the
			// trailing empty piece when the string is read.
			String saveHistory = null;
			for (SearchHistory history : mHistory) {
				if (saveHistory == null) {
					saveHistory = history.getHistoryName() + "#";
				} else {
					saveHistory = saveHistory + history.getHistoryName() + "#";
				}
			}
			
			if (saveHistory == null) {
				return ;
			} else {
				SharedPreferences share = mContext.getSharedPreferences("Music", mContext.MODE_PRIVATE);
				// commit writes synchronously, so the next getHistoryFromPref already sees the new
				// string.
				share.edit().putString("search_history", saveHistory).commit();
			}
		}
		/**
		 * @return The History list
		 */
		public ArrayList<SearchHistory> getHistoryList() {
			mHistory = getHistoryFromPref();
			return mHistory;
		}
	}
	
	
	/**
	 * This class contains the search result list
	 */
	class MusicInfoList {
		/**
		 * Pages accumulate in arrival order, so a list index equals the row position used by
		 * getGroupView and by the download button tag.
		 */
		ArrayList<TrackSimpleItem> mInfoList = new ArrayList<TrackSimpleItem>();
		
		/**
		 * Add the specific list to the old list
		 * @param srcList
		 */
		public synchronized void add(ArrayList<TrackSimpleItem> srcList) {
			mInfoList.addAll(srcList);
		}
		
		/**
		 * Clear all the old list
		 */
		public void clearList() {
			mInfoList.clear();
		}
		
		/**
		 * @return The music list 
		 */
		public ArrayList<TrackSimpleItem> getArrayList() {
			return mInfoList;
		}
	}
	
	/**
	 * Receives the asynchronous results of startQuerySearchList and writes straight into the
	 * adapter's paging fields.
	 */
	class QueryHander extends AsyncOnlineQueryHandler {
		public QueryHander(Context context) {
			super(context);
		}

		@Override
		public void networkInfo(int taskId, int reason) {}

		@Override
        protected void onNetworkInfo(int token, int next_query_token) {
            super.onNetworkInfo(token, next_query_token);
            // Passes the network token to ScrollAdapter.requestNetList, which sets mHasNetWork,
            // the flag read below to choose the failure hint.
            requestNetList(next_query_token);
        }
		
		@Override
		protected void onQuerySearchListComplete(int token, boolean isEnd,
				List<TrackSimpleItem> list) {

			// isEnd is stored whether or not a page came back, so a final page also stops further
			// loading.
			mNoNeedRequestList = isEnd;
			
			if (null != list) {
				if (OnlineUtil.hasNetworkInfo(mContext)) {
					// A search statistic is saved only when a page arrived and network info is
					// available.
					StatisticsTypeData.Builder typeInfo = new StatisticsTypeData.Builder("Search",
							"gionee");
					typeInfo.setSearchText(mSearchString);
					StatisticsTypeData onlineCategoryClick = typeInfo.build();
					StatisticsUtils.saveStatisticsTypeData(mContext, "Search", onlineCategoryClick);

				}
				
				mSearchList.add((ArrayList<TrackSimpleItem>)list);

				// sAddPlaylistPage is compared before mPage grows: after playing with pages 1 and
				// 2 loaded it is 2, and when page 3 arrives with mPage 3 it becomes 3 and the page
				// joins the online list.
				if (OnlineUtil.sCurrentAdapter != null
						&& OnlineUtil.sCurrentAdapter
								.endsWith(mAdapterFlag)) {
					if (OnlineUtil.sAddPlaylistPage < mPage) {
						OnlineUtil.sAddPlaylistPage ++;
						MusicUtils.addToOnlineList(mContext, list);
					}
				}

				mPage++;
				mPageChange = true;
				mSearchListener.onSearchHintChange(2);
			} else {
				mPageChange = false;
				// When the network was up, the failure hint is shown only if no results are on
				// screen yet; rows that are already loaded stay.
				if (!isEnd && null == list) {
					if (mHasNetWork) {
						// Load failed.
						if( null == mSearchList || null == mSearchList.getArrayList()
								|| 0 == mSearchList.getArrayList().size()) {
							mSearchListener.onSearchHintChange(3);
						}
					} else {
						// No internet connection.
						mSearchListener.onSearchHintChange(5);
					}
				} 
			}
			// The query is added to history after every completion, failed ones included, as long
			// as it is not blank.
			if (mSearchString != null&&!mSearchString.trim().equals("")){
					SearchHistory history = new SearchHistory();
					history.setHistoryName(mSearchString);
					mHistoryList.addOne(history);
			}	
			
			// Paging is enabled again and both list and footer refresh after any completion, which
			// lets a failed page be requested again.
			mPagePlusEnable = true;
			notifyDataSetChanged();
			mRefreshListViewFoot.notifyChange();
		}
	}
	
	public OnlineMusicSearchAdapter(Context context, RefreshListViewFoot refresh, SearchListener searchListener) {
		super(context);
		mSearchListener = searchListener;
		mInflater = LayoutInflater.from(mContext);
		mRefreshListViewFoot = refresh;
		// The handler gets the application context, not the context passed in.
		mQueryHandler = new QueryHander(mContext.getApplicationContext());
	}

	@Override
	public boolean getPagePlusEnable() {
		return mPagePlusEnable;
	}

	@Override
	public boolean getNeedAutoRefresh() {
        // Only result mode is paged, so only it asks for loading more on its own.
        return (mCurrentMode == SEARCH_RESULT) ;
	}

	@Override
	public boolean getNoNeedRequestList() {
		return mNoNeedRequestList;
	}
	
	public void loadTrackList() {
		Log.i(TAG, " startQuery " + " , mPage =" + mPage);
		
		// Once the end was reported nothing is sent; otherwise paging is blocked until
		// onQuerySearchListComplete runs, and page mPage is requested for mSearchString.
		if (!mNoNeedRequestList) {
			mPagePlusEnable = false;
			mQueryHandler.startQuerySearchList(mPage, 10, mSearchString, 10004);
			Log.i(TAG, "mPage =" + mPage);
		}
	}

	@Override
	public void initialAdapter() {
		if (mCurrentMode == SEARCH_HISTORY) {
			loadSearchHistory();
		} else if (mCurrentMode == SEARCH_RESULT) {
			mSearchListener.onSearchHintChange(6);
			mSearchListener.onSearchHintChange(2);
        	//here,query the url of the specific string
            if (mSearchList.getArrayList().size() == 0&&mPagePlusEnable) {
                mPage = 1;
                mNoNeedRequestList = false;
				loadTrackList();
            }
		} else if (mCurrentMode == SEARCH_HOTWORDS) {
			long oldTime = MusicPreference.getHotWordsTimeFromPref(mContext);
			Date date = new Date(System.currentTimeMillis());
			// newTime is the day of the month from Date.getDate; hot words are fetched again when
			// it differs from the stored value, otherwise the saved words are used.
			long newTime = date.getDate();
			if (Math.abs(newTime-oldTime)>=1) {
				// In this mode the context must be an Activity, because the fetch posts its result
				// with runOnUiThread.
				asyncLoadHotWords((Activity) mContext);
			} else {
				mHotWords = MusicPreference.getHotWordsFromPref(mContext);
			}
		}
	}
	
	public int getCurrentMode() {
		return mCurrentMode;
	}
	
	/**
	 * @param refresh
	 */
	public void setRefreshListener(RefreshListViewFoot refresh) {
		mRefreshListViewFoot = refresh;
	}
	
	/**
	 * Must set the right mode before you call other methods
	 * @param what
	 */
	public void setCurrentMode(int what) {
		mCurrentMode = what;
	}
	
	public void setQuerySting(String search) {
		mSearchString = search;
	}
	
	public void clearSearchList() {
		mSearchList.clearList();
	}
	
	/**
	 * Load the search history
	 */
	public void loadSearchHistory() {
		// Nothing is notified when history is empty, so the list and the hint stay as they were.
		if (mHistoryList != null&&mHistoryList.getHistoryList().size()>0) {
			mSearchListener.onSearchHintChange(1);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Row count for the current mode; history is read again from preferences on every call, and
	 * hot words not loaded yet count as zero.
	 */
	private int getSize() {
		int size = 0;
		
		if (mCurrentMode == SEARCH_HISTORY) {
			size = mHistoryList.getHistoryList().size();
		} else if (mCurrentMode == SEARCH_HOTWORDS) {
			if (mHotWords != null) {
				size = mHotWords.size();
			}
		} else if (mCurrentMode == SEARCH_RESULT) {
			size = mSearchList.getArrayList().size();
		}
		
		return size;
	}
	
	private Object getListItem(int positon) {
		// A plain Object comes back for an unknown mode.
		Object object = new Object();
		
		if (mCurrentMode == SEARCH_HISTORY) {
			object = mHistoryList.getHistoryList().get(positon);
		} else if (mCurrentMode == SEARCH_HOTWORDS) {
			if (mHotWords != null) {
				object = mHotWords.get(positon);
			}
		} else if (mCurrentMode == SEARCH_RESULT) {
			object = mSearchList.getArrayList().get(positon);
		}
		
		return object;
	}
	
	/**
	 * Splits the stored string on "#", so "a#b#" gives entries a and b; with nothing stored the
	 * list is empty, not null.
	 */
	private ArrayList<SearchHistory> getHistoryFromPref(){
		SharedPreferences share = mContext.getSharedPreferences("Music", mContext.MODE_PRIVATE);
		String histroyString = share.getString("search_history", null);
		String[] histroyArray;
		ArrayList<SearchHistory> histroyList = new ArrayList<SearchHistory>();
		if (histroyString != null) {
			histroyArray = histroyString.split("#");
			SearchHistory history;
			for (String histroyName:histroyArray) {
				history = new SearchHistory();
				history.setHistoryName(histroyName);
				histroyList.add(history);
			}
		}
		return histroyList;
	}
	
	/**
	 * Groups never have children; every row is a group.
	 */
	public Object getChild(int groupPos, int childPos) {
		return null;
	}

	public long getChildId(int groupPos, int childPos) {
		return 0;
	}

	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	public int getChildrenCount(int groupPos) {
		return 0;
	}

	public Object getGroup(int groupPos) {
		return getListItem(groupPos);
	}

	public int getGroupCount() {
		return getSize();
	}

	public long getGroupId(int groupPos) {
		return groupPos;
	}

	/**
	 * Ids equal positions, see getGroupId.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}
	
	private class ViewHolder {
		TextView line1;
		TextView line2;
	    ImageView icon;
	    ImageView downloadIcon;
	}
	public View getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled view is used only if its holder fits the mode: result rows have line2 set,
		// history and hot word rows do not; otherwise a new row is inflated.
		if (convertView == null || (mCurrentMode == SEARCH_RESULT)
				!= (((ViewHolder)convertView.getTag()).line2 != null)) {
			holder = new ViewHolder();
			if (mCurrentMode == SEARCH_RESULT) {
				convertView = mInflater.inflate(R.layout.search_result_item, null);
				holder.line1 = (TextView)convertView.findViewById(R.id.online_line2);
				holder.line2 = (TextView)convertView.findViewById(R.id.online_line3);
				holder.icon = (ImageView)convertView.findViewById(R.id.online_icon1);
				holder.downloadIcon = (ImageView)convertView.findViewById(R.id.online_download);
			} else if (mCurrentMode == SEARCH_HISTORY) {
				convertView = mInflater.inflate(R.layout.search_histoy_item, null);
				holder.line1 = (TextView)convertView.findViewById(R.id.online_history);
			} else if (mCurrentMode == SEARCH_HOTWORDS) {
				convertView = mInflater.inflate(R.layout.search_histoy_item, null);
				holder.line1 = (TextView)convertView.findViewById(R.id.online_history);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (mCurrentMode == SEARCH_HISTORY) {
			SearchHistory history = mHistoryList.getHistoryList().get(groupPos);
			if (history != null) {
				holder.line1.setText(history.getHistoryName());
			}
		} else if (mCurrentMode == SEARCH_HOTWORDS) {
			String word = mHotWords.get(groupPos);
			if (word != null) {
				holder.line1.setText(word);
			}
		} else if (mCurrentMode == SEARCH_RESULT) {
			TrackSimpleItem item = mSearchList.getArrayList().get(groupPos);
			if(item != null) {
				holder.line1.setText(item.getTitle());
				holder.line2.setText(item.getArtist());
				holder.icon.setBackgroundResource(R.drawable.m_search_dark);
				// The row position goes on the download button so that mDownloadListener can find
				// the track in mSearchList.
				holder.downloadIcon.setTag(groupPos);
				holder.downloadIcon.setOnClickListener(mDownloadListener);
			}
		}
		return convertView;
	}
	
	/**
	 * Starts DownloadService with the title and song id of the tapped result row.
	 */
	private View.OnClickListener mDownloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			TrackSimpleItem simpleItem = mSearchList.getArrayList().get(pos);
			String title = simpleItem.getTitle();
			int songId = simpleItem.getSongId();
			Intent intent = new Intent();
			intent.putExtra("title",title).putExtra("songid",songId).putExtra("source", "onlineSearch").setClass(mContext, DownloadService.class);
			mContext.startService(intent);
	}
   };

	/**
	 * Always returns true, so the list never expands a group by itself.
	 */
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPos,
			long id) {
		if (mCurrentMode == SEARCH_HISTORY) {
			//performClick the new title
			ArrayList<SearchHistory> list = mHistoryList.getHistoryList();
			if (list != null) {
				if (list.size() > 0 && list.size() > groupPos) {
					mSearchListener.onSearchListenerClick(list.get(groupPos).getHistoryName());
				}
			}
		} else if (mCurrentMode == SEARCH_RESULT) {
			ArrayList<TrackSimpleItem> list = mSearchList.getArrayList();
			if (null != list) {
				if (list.size() > 0) {
					// Plays every loaded result, starting at the tapped row.
					MusicUtils.playOnlineListAll(mContext, list, groupPos,"onlieSearch");
					mSearchListener.onSearchHintChange(4);
					
					// Records how many loaded pages the playback queue already holds, so
					// onQuerySearchListComplete appends only pages loaded later. The list holds
					// pages 1 to mPage - 1 whether or not the last load added a page.
					OnlineUtil.sCurrentAdapter = mAdapterFlag;
					if (mPageChange) {
						OnlineUtil.sAddPlaylistPage = mPage - 1;
					} else {
						OnlineUtil.sAddPlaylistPage = mPage - 1;
					}
				}
			}
		} else if (mCurrentMode == SEARCH_HOTWORDS) {
			if (mHotWords != null) {
				if (mHotWords.size() > 0 && mHotWords.size() > groupPos) {
					mSearchListener.onSearchListenerClick(mHotWords.get(groupPos));
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Fetch the hotwords on a worker thread and pick up to ten of them at random
	 */
	private void asyncLoadHotWords(final Activity context) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> allList = OnlineUtil.getHotWords(context);
				// The list is built and assigned on the UI thread, so mHotWords is replaced only
				// there.
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (allList != null) {
							mHotWords = new ArrayList<String>();
							// Ten draws; null draws are skipped, so fewer than ten words may be
							// kept.
							for (int i = 0; i < 10; i++) {
								String str = (String) MusicUtils.removeObjectRandom(allList);
								if (str != null) {
									mHotWords.add(str);
								}
							}
							
							// Words and fetch time are saved only when at least one word was kept;
							// otherwise the saved ones stay as they were.
							if (mHotWords.size() > 0) {
								MusicPreference.saveHotWordsTimeToPref(mContext);
								MusicPreference.saveHotWordsToPref(mContext, mHotWords);
							}
				    		notifyDataSetChanged();
						}
					}
				});
			}
		});
		t.start();
	}
}
