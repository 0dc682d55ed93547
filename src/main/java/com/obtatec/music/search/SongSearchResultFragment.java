/*
 * Shows song search results for the query typed in the hosting SearchResultActivity, combining
 * local library matches with paged online results. A search at page 1 first runs an asynchronous
 * content-provider query for local tracks; TrackQueryHandler turns its completion into
 * MSG_SEARCH_LOCAL_END or MSG_NO_LOCAL_DATA on mHandler, which then starts the online search
 * through NetworkGuard and a pooled task. The online answer returns as
 * SONG_SEARCH_RESULT_COMPLETE: mHandler fills mSearchSongResultList, advances mCurPage and copies
 * the list into the adapter, falling back to the local matches when page 1 brings no songs.
 * Scrolling to the end asks for the next page, and the download listener keeps each row's download
 * state current.
 */
package com.obtatec.music.search;

import amigo.app.AmigoActivity;
import amigo.widget.AmigoListView;
import amigo.widget.AmigoProgressBar;
import amigo.widget.AmigoTextView;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.AsyncQueryForSectionHandler;
import com.android.music.GnMusicApp;
import com.android.music.MusicJumpWebView;
import com.android.music.MusicUtils;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.SettingActivity;
import com.android.music.alphabetindexer.MusicSectionIndexer;
import com.android.music.download.DownloadListener;
import com.android.music.download.DownloadStatusChangeRefreshListener;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LocalMusicOperater;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetMusicOperater;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;
import com.obtatec.music.vip.MusicVipDataHelper;
import com.obtatec.music.vip.MusicVipDialogHelper;
import com.obtatec.music.vip.SongQualityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SongSearchResultFragment extends Fragment {
	private static final String TAG = SongSearchResultFragment.class.getSimpleName();
	private View mContentView = null;
	/**
	 * Stays true until mHandler handles the first online result that contains songs.
	 */
	public boolean getIsFirstRefreshFlag() {
		return mIsFirstRefresh;
	}

	/**
	 * Set only while mHandler handles a local-query message; the finally block in handleMessage
	 * closes and nulls it after every message, so the cursor must be fully read inside the case
	 * that receives it.
	 */
	public Cursor mTrackCursor = null;
	/**
	 * Next online page to request, starting at 1. Page 1 also triggers the local query first. It
	 * is read from the pooled search task as well as the main thread, and it is advanced only when
	 * a result brings songs.
	 */
	private AtomicInteger mCurPage = new AtomicInteger(1);
	/**
	 * Snapshot of the ids now downloading, replaced by the download listener; isSongDownloading
	 * tests rows against it.
	 */
	private List<Long> mDownloadingSongIds;
	/**
	 * True while the download manager reports any download; cleared when all downloads complete,
	 * which hides every row's progress bar.
	 */
	private boolean sHasSongDownloading;
	/**
	 * Artist matches from online results. They are appended on every result and emptied only when
	 * initData creates a new list; the first entry feeds the header view and the artist page.
	 */
	List<TrackInfoItem> mResultSingerList = new ArrayList<TrackInfoItem>();
	
	/**
	 * Message codes for mHandler: the local query reports MSG_SEARCH_LOCAL_END or
	 * MSG_NO_LOCAL_DATA, the online search reports SONG_SEARCH_RESULT_COMPLETE, and ITEM_ONCLICK
	 * and DOWNLOAD_STATUS_CHANGE only redraw the list.
	 */
	private static final int MSG_SEARCH_LOCAL_END = 2;

	private static final int SONG_SEARCH_RESULT_COMPLETE = 0;

	private static final int MSG_NO_LOCAL_DATA = 1;
	private static final int ITEM_ONCLICK = 3;
	private static final int DOWNLOAD_STATUS_CHANGE = 4;
	/**
	 * @note : 
	 * 1).歌曲搜索结果列表，既显示网络搜索得到的歌曲，也显示本地搜索得到的歌曲
	 */
	private AmigoListView mSongSearchResultListView;
	/**
	 * Rows shown in the list. The adapter keeps its own copy, so changes here appear only after
	 * refreshData.
	 */
	private List<TrackInfoItem> mSearchSongResultList;
	/**
	 * Local matches from the latest query. They are shown only as the page 1 fallback when no
	 * online songs arrive.
	 */
	private List<TrackInfoItem> mLocalTrackInfoItems;
	private SongSearchResultAdapter mSongSearchResultAdapter;
	private TrackQueryHandler mTrackQueryHandler;
	private LoadDataLayout mLoadDataLayout;
	private LinearLayout mFootView;
	private View mHeadView;
	private RelativeLayout mNetworkDeniedLayout;
	private String mSearchStr;
	/**
	 * Footer texts, filled from resources by initString before any search runs.
	 */
	private String mSNoMoreContent = "";
	private String mSRefurbish = "";
	private String mSLoading = "";

	/**
	 * Set when the user taps the network-disabled banner to open system settings; onResume then
	 * restarts from page 1, and the next result with songs clears the old list before adding.
	 */
	private boolean isHasSetNetwork = false;
	private boolean mIsFirstRefresh = true;
	/**
	 * Blocks scroll-triggered loads while a request is pending; mHandler clears it after each
	 * online result.
	 */
	private boolean isLoadingSearchData = false;
	/**
	 * ARGB text colors for rows that are not playing: black with alpha 0x66 for the singer and
	 * 0xCC for the title.
	 */
	private static final int SINGER_COLOR_WHITE_BACKGROUND = 0x66000000;
	private static final int BM_DEFAULT_PRI_COLOR_ONMAINBG = 0xCC000000;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The query handler must exist before any search, because page 1 always goes through the
		// local query.
		mTrackQueryHandler = new TrackQueryHandler(getActivity()
				.getContentResolver());
		mTrackQueryHandler.initHandler();
		// Initial download state; the download listener keeps these two fields current afterward.
		sHasSongDownloading = MusicDownloadManager.getInstance().hasSongBeenDownloading();
		mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
		// Registered for the fragment's whole life and unregistered in onDestroy.
		MusicDownloadManager.getInstance().registerDownloadListener(downloadListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-searches only after the user left for system settings from the network-disabled
		// banner.
		if (isHasSetNetwork) {
			onFirstSearchData();
		}
	}

	/**
	 * Resetting to page 1 makes obtainSearchData run the local query again before the online
	 * search.
	 */
	public void onFirstSearchData() {
		this.mCurPage.set(1);
		obtainSearchData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: strings are loaded before the footer uses them, initView finds the
		// layouts that initData and obtainSearchData use, and initData binds the adapter before
		// the first search fills it.
		mContentView = inflater.inflate(R.layout.song_search_result_layout, container,
				false);
		initString();
		initView(inflater);
		initData();
		obtainSearchData();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
	}

	private void initString() {
		this.mSNoMoreContent = getResources().getString(
				R.string.remind_nomorecontent);
		this.mSRefurbish = getResources().getString(
				R.string.remind_upglide_refurbish);
		this.mSLoading = getResources().getString(
				R.string.online_downloading);

	}
	
	/**
	 * Page 1 starts with the local query, whose completion chains into search through mHandler;
	 * later pages go straight to the online search.
	 */
	public void obtainSearchData() {
		Log.d(TAG, "obtainSearchData");
		// Skips work when the fragment is detached, because getResources and the activity cast
		// below need an attached fragment.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// Only page 1 shows the full-screen loading state; later pages show progress in the
		// footer.
		if (this.mCurPage.get() == 1) {
			this.mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
		}
		this.mNetworkDeniedLayout.setVisibility(View.GONE);
		SearchResultActivity activity = ((SearchResultActivity) getActivity());
		if (activity != null) {
			// The query text is copied only when non-empty, so an empty box reuses the previous
			// mSearchStr.
			if (!"".equals(activity.mQueryText.getText().toString())) {
				this.mSearchStr = activity.mQueryText.getText().toString();
			}
			if (this.mCurPage.get() == 1) {
				startGetLocalSongs(mSearchStr);
			} else {
				search(this.mSearchStr);
			}
		}
	}

	/**
	 * Starts an online search for mCurPage. The prepared message goes to the pooled Task; in
	 * mHandler, SONG_SEARCH_RESULT_COMPLETE reads msg.obj as a MusicSearchResult and treats a null
	 * obj as having no online result.
	 */
	private void search(String keyword) {
		Log.d(TAG, "search : " + keyword + "mSearchSongResultList.size=" + this.mSearchSongResultList.size());
		this.isLoadingSearchData = true;
		Message message = mHandler.obtainMessage(SONG_SEARCH_RESULT_COMPLETE);
		
		// The footer spinner only makes sense when rows are already on screen, which means a later
		// page.
		if (mSearchSongResultList.size() > 0)
		{
			setFootViewState(true, mSLoading);
			Log.d(TAG, "setFootViewState : true");
		}
			final String searchWord = keyword;
		final Message msg = message;
		// Runs when NetworkGuard permits network use; each request asks for 30 songs of page
		// mCurPage.
		Runnable onlyWlanRunnable = new Runnable() {

			@Override
			public void run() {
				ThreadPoolManager.getInstance().executeNeedLooperTask(
						new Task(msg) {
							@Override
							public Object executeTask() {
								final OnlineMusicServer server = AppConfig
										.getMusicSdk();
								Log.d(TAG, "mCurPage.get() ;; " + mCurPage.get());
								MusicSearchResult searchResult = new MusicSearchResult();
								// Without a music server the empty MusicSearchResult is returned,
								// and mHandler treats its empty or null lists as no songs.
								if (server != null) {
									searchResult = server
											.searchMusicForSearchAty(
													searchWord,
													mCurPage.get(),
													30);
									// On page 1 with network enabled, the synthetic web-search row
									// is added. Building it makes a blocking HTTPS request, which
									// is why it happens on the pooled thread.
									if (mCurPage.get() == 1
											&& AppConfig.getInstance()
											.isNetworkEnabled()) {
										Log.d(TAG, " start");
										searchResult.setMusicList(getAddedNetworkSearchResult(
												searchResult.getMusicList()));
									} 
								}
								return searchResult;
							}
						});
			}
		};
		// Chooses what the user sees when the network cannot be used. obtainMessage(int) leaves
		// msg.obj null, so sending msg directly takes mHandler's local-fallback branch.
		OnCloseOnlyWlanCallback callback = new OnCloseOnlyWlanCallback(false, true, onlyWlanRunnable){

			@Override
			public void onNetworkDisabled() {
				try{
					if (getActivity() != null && isAdded()) {
						if (mCurPage.get() == 1) {
							AmigoTextView NetworkDenied_tv = ((AmigoTextView) mNetworkDeniedLayout.findViewById(R.id.network_denied_tv1));
							NetworkDenied_tv.setText(getResources().getString(R.string.network_disabled_title));
							mNetworkDeniedLayout.setVisibility(View.VISIBLE);
							mNetworkDeniedLayout.setOnClickListener(mNetworkDisabledListener);
							// The removeMessages call drops any pending
							// SONG_SEARCH_RESULT_COMPLETE first, so local results are delivered
							// once.
							if (mLocalTrackInfoItems.size() > 0) {
								mHandler.removeMessages(SONG_SEARCH_RESULT_COMPLETE);
								mHandler.sendMessage(msg);
							} else {
								mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
							}
						} else {
							setFootViewState(false,getResources().getString(
									R.string.rllistview_footer_net_disable));
							isLoadingSearchData = false;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			
			@Override
			public void onMobileNetworkForbidden() {
				try{
					AmigoTextView NetworkDenied_tv = ((AmigoTextView) mNetworkDeniedLayout
							.findViewById(R.id.network_denied_tv1));
					NetworkDenied_tv.setText(getResources().getString(
							R.string.network_danied_title));
					mNetworkDeniedLayout.setVisibility(View.VISIBLE);
					mNetworkDeniedLayout
					.setOnClickListener(mNetworkDeniedListener);
					mHandler.removeMessages(SONG_SEARCH_RESULT_COMPLETE);
					mHandler.sendMessage(msg);
				} catch (Exception e){
					e.printStackTrace();
				}
			}};
			// NetworkGuard decides whether onlyWlanRunnable runs or one of the two callbacks
			// fires.
			NetworkGuard.getInstance().enqueueNetworkAction(callback);
	}

	/**
	 * Opens SettingActivity for a result; onActivityResult restarts from page 1 when the returned
	 * result code is 10010.
	 */
	private View.OnClickListener mNetworkDeniedListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent mWlan = new Intent(getActivity(), SettingActivity.class);
			startActivityForResult(mWlan, 10010);
		}
	};

	/**
	 * Builds the synthetic web-search row. The title is URL-encoded as UTF-8 (on an encoding error
	 * the key stays empty), a blocking HTTPS GET is sent, and the link is read from field su of
	 * the first element of array l. A null response, a JSON error or a missing su leaves the link
	 * empty. The artist is set to the from_network string, which the adapter and the click handler
	 * use to recognize this row.
	 */
	private TrackInfoItem getNetworkdItem(String title) {
		String keyString = "";
		if (title != null) {
			try {
				keyString = URLEncoder.encode(title, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String responseJson = OnlineUtil
				.getResponseStringByHttpsURLConnection(OnlineUtil
						.getTestOrProductAps()
						+ "/music/api/searchGet.do?t=" + keyString + "&v=" + DeviceUtil.getVersionName() +
						"&na=1&mt=" + DeviceUtil.getModelTpye(),
						"GET");
		String searchUrl = "";
		Log.d(TAG, " responseJson : " + responseJson);
		if (responseJson != null) {
			try {
				JSONObject jsonObject1 = (JSONObject) new JSONObject(responseJson)
						.getJSONArray("l").get(0);
				if (jsonObject1.has("su")) {
					searchUrl = jsonObject1.getString("su");
				}
			} catch (JSONException e1) {
				LogUtil.i(TAG, "getAddedNetworkSearchResult e="+e1.toString());
			}
		}

		TrackInfoItem item = new TrackInfoItem();
		item.setTitle(title);
		item.setArtist(GnMusicApp.getInstance().getString(R.string.from_network));
		item.setFileLink(searchUrl);
		item.setArtistId(0L);
		return item;
	}

	/**
	 * Returns the first space-separated word of the query, for example "hello world" gives
	 * "hello". An empty query or one starting with a space gives "", because split returns an
	 * empty first element.
	 */
	private String getSearchTitle() {
		SearchResultActivity activity = ((SearchResultActivity) getActivity());
		String songTitle = "";
		if (activity != null)
		{
			String searchString = activity.mQueryText.getText().toString();
			if (searchString != null) 
			{
				String[] searchStrings = searchString.split(" ");
				if (searchStrings.length != 0) 
				{
					songTitle = searchStrings[0];
				}
			}
		}
		return songTitle;
	}

	/**
	 * Inserts the web-search row after the leading run of results whose titles contain the first
	 * query word, capped at position 5. Titles match, match, miss, match give a count of 2, so the
	 * row goes at index 2; seven leading matches put it at index 5; a miss first or a null list
	 * puts it first. An empty first word matches every title, so the row lands at min(size, 5).
	 */
	private List<TrackInfoItem> getAddedNetworkSearchResult(
			List<TrackInfoItem> res) {
		List<TrackInfoItem> resultEx = new ArrayList<TrackInfoItem>();
		String songTitle = getSearchTitle();
		Log.d(TAG, "songTitle : "+songTitle);
		TrackInfoItem item = getNetworkdItem(songTitle);


		//get complete matchs' num
		int completeMatchNum = 0 ;
		if (res != null && res.size() > 0) 
		{
			for (int i = 0; i < res.size(); i ++) 
			{
				if (res.get(i).getTitle().contains(songTitle)) 
				{
					completeMatchNum ++ ;
				} 
				else 
				{
					break;
				}
			}
		}

		if (completeMatchNum == 0) 
		{
			resultEx.add(item);

			if (res != null && res.size() > 0) 
			{
				resultEx.addAll(res);
			}
		} 
		else if (completeMatchNum < 5) 
		{
			resultEx.addAll(res.subList(0, completeMatchNum));

			resultEx.add(item);

			resultEx.addAll(res.subList(completeMatchNum, res.size()));
		} 

		else 
		{
			resultEx.addAll(res.subList(0, 5));

			resultEx.add(item);

			resultEx.addAll(res.subList(5, res.size()));
		}

		return resultEx;
	}
	/**
	 * Projection for the local query; cursorTransFormTrackInfoItemList reads these columns by name
	 * with getColumnIndexOrThrow, which throws if one is missing.
	 */
	private String[] mCursorCols = new String[] { "_id",
			"title", "_data", "album",
			"artist", "artist_id",
			"album_id", "duration",
			"_size", "mime_type",
			"date_added", "bit_rate",
			"_play_count", "song_id",
			"bitrate_list_string"
	};

	/**
	 * Queues the local query from a pooled task, sorted by title with token 0 and no cookie. The
	 * result arrives in TrackQueryHandler.onQueryComplete. The loading flag is cleared once the
	 * query is queued, and search sets it again when mHandler receives the local result.
	 */
	private void startGetLocalSongs(String inputWords) {
		this.isLoadingSearchData = true;
		try {
			final String searchWord = inputWords;
			ThreadPoolManager.getInstance().executeNeedLooperTask(
					new Task() {

						@Override
						public Object executeTask() {
							Uri uri = Uri.parse("content://gnmusic/external/audio/media");
							mTrackQueryHandler.startQuery(
									0,
									null,
									uri,
									mCursorCols,
									getWhereStr(searchWord).toString(),
									null,
									"title");
							isLoadingSearchData = false;
							return null;
						}

					});
		} catch (Exception e) {
			this.isLoadingSearchData =false;
			e.printStackTrace();
		}
	}

	/**
	 * Builds the selection for the local query. Single quotes are doubled so the word fits inside
	 * an SQL literal: rock'n becomes title != '' AND (title LIKE '%rock''n%' OR artist LIKE
	 * '%rock''n%'). A null or blank word gives the condition _id=-1 instead of matching every
	 * title.
	 */
	public static StringBuilder getWhereStr(String searchStr) {
		StringBuilder where = new StringBuilder();
		final String word = searchStr;
		String query = word;
		if (query != null) {
			query = query.replaceAll("'", "''");
		}
		if ((query != null) && (!query.trim().equals(""))) {
			where.append("title != ''");
			where.append(" AND (");
			where.append("title LIKE '%" + query
					+ "%'");
			where.append(" OR ");
			where.append("artist LIKE '%" + query
					+ "%')");
		} else {
			where.append("_id=-1");
		}
		return where;
	}

	/**
	 * Nulls the field after closing so the finally block in mHandler can run after every message
	 * without closing twice.
	 */
	private void closeCursor() {
		if ((mTrackCursor != null) && (!mTrackCursor.isClosed())) {
			mTrackCursor.close();
			mTrackCursor = null;
		}
	}

	/**
	 * Converts every cursor row into a TrackInfoItem marked as downloaded with source type "5".
	 * The SDK id comes from song_id, and the adapter shows the phone icon when it is 0. An empty
	 * cursor gives an empty list.
	 */
	private List<TrackInfoItem> cursorTransFormTrackInfoItemList(Cursor cursor) {
		List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
		if (cursor.moveToFirst()) 
		{
			do {

				final TrackInfoItem item = new TrackInfoItem();
				item.setSongSourceType(String
						.valueOf(5));
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow("_id"));
				item.setSongId(id);
				long songid = cursor.getLong(cursor
						.getColumnIndexOrThrow("song_id"));
				item.setSDKSongId(songid);
				
				item.setArtistIdStr(cursor.getString(cursor
						.getColumnIndexOrThrow("artist_id")));

				item.setAlbumIdStr(cursor.getString(cursor
						.getColumnIndexOrThrow("album_id")));

				item.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow("title")));

				item.setArtist(cursor.getString(cursor
						.getColumnIndexOrThrow("artist")));
				item.setDurationStr(cursor.getString(cursor
						.getColumnIndexOrThrow("duration")));
				item.setSongMimeType(cursor.getString(cursor
						.getColumnIndexOrThrow("mime_type")));
				item.setFileLink(cursor.getString(cursor
						.getColumnIndexOrThrow("_data")));
				String bitrateListString = cursor.getString(cursor.getColumnIndexOrThrow("bitrate_list_string"));
				// The stored bitrate string becomes the list that getHighestBitrate later uses to
				// pick the HQ or SQ badge.
				item.setBitRates(SongQualityUtil.transeBitrateStringToList(bitrateListString));
				item.setHasBeeanDownloaded(true);
				list.add(item);
			} while (cursor.moveToNext());
		}
		return list;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so every list and view
	 * change in the cases below happens there. The finally block closes mTrackCursor after every
	 * message, whatever the case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// Replaces the local matches with the new query's rows and then starts the online
				// search for the same word.
				case MSG_SEARCH_LOCAL_END: {
					mTrackCursor = (Cursor) msg.obj;
					mLocalTrackInfoItems.clear();
					mLocalTrackInfoItems.addAll(cursorTransFormTrackInfoItemList(mTrackCursor));
					search(mSearchStr);
				}
				break;

				// Handles one online page or a network-blocked notice. Page 1 with songs replaces
				// the list, later pages append, and mCurPage advances only when songs arrive; for
				// example, page 1 with 30 songs plus the web row leaves 31 rows and mCurPage at 2.
				case SONG_SEARCH_RESULT_COMPLETE: {
					List<TrackInfoItem> resultMusicList = new ArrayList<TrackInfoItem>();
					if (msg.obj != null) 
					{
						MusicSearchResult searchResult = (MusicSearchResult)msg.obj;
						if (searchResult.getMusicList() != null) 
						{
							resultMusicList.addAll(searchResult.getMusicList());
							Log.d(TAG, "SONG_SEARCH_RESULT_COMPLETE MusicList : " + resultMusicList.size());
						}
						if (searchResult.getArtistList() != null) 
						{
							mResultSingerList.addAll(searchResult.getArtistList());
							Log.d(TAG, "SONG_SEARCH_RESULT_COMPLETE ArtistList: " + mResultSingerList.size() );
						}

						
						// The artist header is shown only for page 1 results.
						if (mCurPage.get() == 1 && mResultSingerList != null &&  mResultSingerList.size() > 0)
						{
							showHeadView(mResultSingerList);
						}

						if (resultMusicList != null && resultMusicList.size() > 0) {
							mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
							mIsFirstRefresh = false;
							// Page 1, or the first result after returning from settings, clears
							// the list so the later pages append to fresh results.
							if (isHasSetNetwork || mCurPage.get() == 1) {
								isHasSetNetwork = false;
								mSearchSongResultList.clear();
							}
							mCurPage.set(mCurPage.get()+1);
							mSearchSongResultList.addAll(resultMusicList);
							setFootViewState(false, mSLoading);
							refreshData();
						}

						else 
						{
							// No online songs: page 1 falls back to the local matches or the empty
							// state, and every page's footer says there is no more content.
							if (mCurPage.get() == 1) 
							{
								if (mLocalTrackInfoItems.size() > 0) 
								{
									mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
									mCurPage.set(mCurPage.get()+1);
									mSearchSongResultList.clear();
									mSearchSongResultList.addAll(mLocalTrackInfoItems);
									refreshData();
								}
								else
								{
									mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
								}
							}
							setFootViewState(false, mSNoMoreContent);
						}

						SearchResultActivity activity = (SearchResultActivity) getActivity();
						// The statistics event reports result "0" when songs were found and "1"
						// otherwise, along with the WLAN-only setting and whether artists and
						// local songs matched.
						String result = "1";
						if (resultMusicList != null && resultMusicList.size() > 0) 
						{
							result = "0";
						}
						YouJuUtils.reportSearchResultClick(
								GnMusicApp.getInstance(), "sp_searchAction", "", "result", result, "onlywifi", (MusicPreference.isOnlyWlanOpened(GnMusicApp.getInstance()) ? "1" : "0"), "from",//搜索网络结果，网络开关状态
								activity.mSourceType,
								"onlineArtistMatch",
								String.valueOf(mResultSingerList.size() > 0 ? 1 : 0),
								"localSongMatch",
								String.valueOf(mLocalTrackInfoItems.size() > 0 ? 1 : 0),
								"keyWord", mSearchStr);
					}
					else
					{
						// Reached when a network callback sent the message without a result; page
						// 1 falls back to local matches, and the footer is hidden.
						Log.d(TAG, "SONG_SEARCH_RESULT_COMPLETE:msg.obj != null " + mLocalTrackInfoItems.size());
						if (mLocalTrackInfoItems.size() > 0 &&  mCurPage.get() == 1) 
						{
							mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
							mCurPage.set(mCurPage.get()+1);
							mSearchSongResultList.clear();
							mSearchSongResultList.addAll(mLocalTrackInfoItems);
							refreshData();
						}
						else if (mCurPage.get() == 1)
						{
							mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
						}
						dismissFootView();
					}
					// Cleared in both branches so the next scroll to the end can load another
					// page.
					isLoadingSearchData = false;
				}
				break;

				case MSG_NO_LOCAL_DATA: {
					// Stored only so the finally block closes it; the online search then runs with
					// the local list unchanged by this message.
					mTrackCursor = (Cursor) msg.obj;
					search(mSearchStr);
				}
				break;

				case ITEM_ONCLICK:
				case DOWNLOAD_STATUS_CHANGE: 
				{
					refreshData();
				}
				break;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.d(TAG, "mHandler Exception : " + e);
			} 
			finally 
			{
				closeCursor();
			}
		}
	};

	/**
	 * Opens system settings and sets isHasSetNetwork so onResume searches again when the user
	 * returns.
	 */
	private View.OnClickListener mNetworkDisabledListener = new View.OnClickListener() {
		@Override
		public void onClick(View vv) {
			isHasSetNetwork = true;
			Intent mNetIntent = new Intent("android.settings.SETTINGS");
			startActivity(mNetIntent);
		}
	};

	/**
	 * Copies mSearchSongResultList into the adapter's own list and redraws.
	 */
	private void refreshData() {
		if (mSongSearchResultAdapter != null) {
			mSongSearchResultAdapter.notifyDataSetChanged(mSearchSongResultList);
		}
	}

	/**
	 * The lists are created here rather than in field initializers, so nothing may touch them
	 * before onCreateView runs.
	 */
	private void initData() 
	{
		mSearchSongResultList = new ArrayList<TrackInfoItem>();
		mLocalTrackInfoItems = new ArrayList<TrackInfoItem>();
		mResultSingerList = new ArrayList<TrackInfoItem>();
		mSongSearchResultAdapter = new SongSearchResultAdapter(getActivity());
		mSongSearchResultListView.setAdapter(mSongSearchResultAdapter);
		mSongSearchResultListView.setOnItemClickListener(onItemClickListener);
		mSongSearchResultListView.setOnScrollListener(onScrollListener);
	}

	/**
	 * The footer is added here, before initData sets the adapter; on older Android releases
	 * addFooterView after setAdapter throws.
	 */
	private void initView(LayoutInflater inflater) {
		mSongSearchResultListView = (AmigoListView) mContentView.findViewById(R.id.song_search_result_listview);
		mNetworkDeniedLayout = (RelativeLayout) mContentView.findViewById(R.id.network_denied_layout);
		TextView network_denied_tv1 = (TextView)mNetworkDeniedLayout.findViewById(R.id.network_denied_tv1);
		network_denied_tv1.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
		initFootView(inflater);
		initHeadView(inflater);
		initLoadDataLayout();
	}

	/**
	 * Requires the view to have RelativeLayout.LayoutParams; it sets the top margin from resources
	 * and zeroes the other three margins.
	 */
	protected void adjustInfoPlace(View view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int marginTop = (int) getResources().getDimension(
				R.dimen.info_margintop_no_slide);
		params.setMargins(0, marginTop, 0, 0);
		view.setLayoutParams(params);
	}

	private void initFootView(LayoutInflater inflater) {
		mFootView = (LinearLayout) inflater.inflate(R.layout.list_foot, null);
		TextView headerText = (TextView) mFootView.findViewById(R.id.downloading);
		headerText.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		mSongSearchResultListView.addFooterView(mFootView);
	}

	/**
	 * Matches on the result code 10010 and restarts from page 1 with the loading state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10010) {
			mCurPage.set(1);
			mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
			obtainSearchData();
		}
	}

	/**
	 * Inflated once; showHeadView attaches it to the list the first time an artist match arrives.
	 */
	private void initHeadView(LayoutInflater inflater) {
		mHeadView = (LinearLayout)inflater.inflate(R.layout.search_singer_item, null);
	}

	/**
	 * Fills the header from the first artist match and adds the header only once. The list is
	 * moved up by the header's current height. The image loads with the people icon as fallback,
	 * cached in memory and on disk as RGB_565, and tapping the artist layout opens that artist's
	 * page.
	 */
	private void showHeadView(List<TrackInfoItem> list) 
	{
		if (list.size() > 0 && list.get(0).getArtist() != null) {

			mHeadView.setVisibility(View.VISIBLE);
			if (mSongSearchResultListView.getHeaderViewsCount() == 0) {
				mSongSearchResultListView.addHeaderView(mHeadView);
			}
			mSongSearchResultListView.setY(-mHeadView.getHeight());
			DisplayImageOptions defaultOwnOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_people)
			.showImageOnFail(R.drawable.icon_people).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageView artisImageView = (ImageView)mHeadView.findViewById(R.id.search_song_like_singer_img);
			ImageLoader.getInstance().displayImage(list.get(0).getArtistSmallImageUrl(),
					artisImageView, defaultOwnOptions);

			TextView textView = (TextView)mHeadView.findViewById(R.id.search_song_like_singer_tv);
			RelativeLayout likeSingerLayout = (RelativeLayout)mHeadView.findViewById(R.id.search_song_like_singer);
			TextView textView1 = (TextView)mHeadView.findViewById(R.id.search_like_singer);

			textView1.setOnClickListener(null);
			likeSingerLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterArtistMainActivity();
				}
			});
			textView.setText(list.get(0).getArtist());
			textView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());

		}
	}

	/**
	 * Shows or hides the footer spinner and sets its text; any exception is only logged, so a
	 * failed footer update never stops the search flow.
	 */
	public void setFootViewState(boolean isShowPb, String text) {

		try 
		{
			if (mFootView != null) {
				ProgressBar pBar = (ProgressBar) mFootView.findViewById(R.id.progress);
				TextView tView = (TextView) mFootView.findViewById(R.id.downloading);
				tView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
				pBar.setVisibility(isShowPb ? View.VISIBLE : View.GONE);
				tView.setText(text);
			}
		} catch (Exception e) {
			Log.i(TAG, "setFootViewState : " + e.toString());
		}
	}

	public void dismissFootView() {
		if (mFootView != null) {
			mFootView.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the completion of the local query into a message for mHandler. A cursor with rows
	 * gives MSG_SEARCH_LOCAL_END and a null or empty one gives MSG_NO_LOCAL_DATA; both carry the
	 * cursor so mHandler closes it.
	 */
	class TrackQueryHandler extends AsyncQueryForSectionHandler
	{
		public TrackQueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor,
				MusicSectionIndexer indexer) 
		{
			Message msg = mHandler.obtainMessage();
			msg.obj = cursor;

			if (null != cursor && cursor.getCount() > 0) 
			{
				Log.d(TAG, "cursor.getCount() = " + cursor.getCount());
				msg.what = MSG_SEARCH_LOCAL_END;
				Log.d(TAG, "MSG_SEARCH_LOCAL_END : " );
			} 
			else
			{
				msg.what = MSG_NO_LOCAL_DATA;
				Log.d(TAG, "MSG_NO_LOCAL_DATA : " );
			}
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Keeps its own list, filled only by notifyDataSetChanged(List). getItem returns null, so the
	 * click handlers index mSearchSongResultList or mTrackInfoItems directly.
	 */
	class SongSearchResultAdapter extends BaseAdapter
	{
		class SongSearchHolder
		{
			private RelativeLayout mListItemOperate;
			private ImageView mSearchFileType;
			private AmigoTextView mSearchSongTitle;
			private AmigoTextView mSearchSongSinger;
			private ImageView mPlayAnimationView;
			private ImageView mListIcon;
			private ImageView highestQualityIcon;
			private ImageView isVipIcon;
			private AmigoProgressBar downloadingProgressBar;
		}
		private final LayoutInflater mInflater;
		List<TrackInfoItem> mTrackInfoItems;

		public SongSearchResultAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
			mTrackInfoItems = new ArrayList<TrackInfoItem>();
		}

		@Override
		public int getCount() 
		{
			return (mTrackInfoItems.size() <= 0) ? 0 : mTrackInfoItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses row views through the holder in the view tag; every branch below sets visibility
		 * explicitly, because a recycled view keeps the state of its previous row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) 
		{
			final TrackInfoItem song = mTrackInfoItems.get(position);
			SongSearchHolder holder;
			if (convertView == null) 
			{
				holder = new SongSearchHolder();
				convertView = mInflater.inflate(R.layout.song_search_result_item, null);
				holder.mListItemOperate = (RelativeLayout) convertView.findViewById(R.id.list_operate);
				holder.mSearchFileType = (ImageView) convertView.findViewById(R.id.search_file_type);
				holder.mSearchSongTitle = (AmigoTextView) convertView.findViewById(R.id.search_song_title);
				holder.mSearchSongSinger = (AmigoTextView) convertView.findViewById(R.id.search_song_singer);
				holder.mPlayAnimationView = (ImageView) convertView.findViewById(R.id.iv_music_note);
				holder.mListIcon = (ImageView) convertView.findViewById(R.id.list_icon);
				holder.highestQualityIcon = (ImageView) convertView.findViewById(R.id.highest_bit_rate_icon);
				holder.isVipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
				holder.downloadingProgressBar = (AmigoProgressBar) convertView.findViewById(R.id.downloading_progressbar);
				convertView.setTag(holder);
			} else {
				holder = (SongSearchHolder) convertView.getTag();
			}

			// A highest bitrate of 0 hides the quality badge, 1 shows the HQ badge, and any other
			// value shows the SQ badge.
			if (song.getHighestBitrate() == 0) {
				holder.highestQualityIcon.setVisibility(View.GONE);
			} else {
				holder.highestQualityIcon.setVisibility(View.VISIBLE);
				if (song.getHighestBitrate() == 1){
					holder.mSearchFileType.setImageBitmap(null);
					holder.highestQualityIcon.setImageResource(R.drawable.hq_list_item);
				} else {
					holder.highestQualityIcon.setImageResource(R.drawable.sq_list_item);
				}
			}
			
			if (song.isVipPlay()){
				LogUtil.i("songlist", "song.isVipPlay()");
				LogUtil.i("songlist", "position  = " + position);
				
				holder.isVipIcon.setVisibility(View.VISIBLE);
			}else{
				holder.isVipIcon.setVisibility(View.GONE);
			}
			// A downloading row shows the progress bar in place of the file-type icon.
			if(isSongDownloading(song))
			{
				holder.mSearchFileType.setVisibility(View.GONE);
				holder.downloadingProgressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.downloadingProgressBar.setVisibility(View.GONE);
				if (song.isHasBeeanDownloaded()) 
				{
					holder.mSearchFileType.setVisibility(View.VISIBLE);
					// Local rows from the cursor carry the song_id column as their SDK id; 0 shows
					// the phone icon and any other value shows the other downloaded icon.
					if (song.getSDKSongId() == 0) 
					{
						holder.mSearchFileType.setImageResource(R.drawable.phone_icon);
					} 
					else 
					{
						holder.mSearchFileType.setImageResource(R.drawable.music_nike);
					}
					holder.mListIcon.setImageResource(R.drawable.more_native_list_skin_white);
					holder.mListItemOperate.setOnClickListener(moreOperClickListener);
					holder.mListItemOperate.setTag(position);
				} 
				else 
				{
					// The synthetic web-search row is recognized by its artist text; its operate
					// button is disabled because it has no song to operate on.
					if (getResources().getString(R.string.from_network).equals(song.getArtist())) 
					{
						holder.mListIcon.setImageResource(R.drawable.more_12_skin_white);
						holder.mSearchFileType.setVisibility(View.VISIBLE);
						holder.mSearchFileType.setImageResource(R.drawable.search_network_skin_white);
						holder.mListItemOperate.setOnClickListener(null);
						holder.mListItemOperate.setClickable(false);
					} 
					else 
					{
						holder.mSearchFileType.setVisibility(View.GONE);
						holder.mListIcon.setImageResource(R.drawable.more_native_list_skin_white);
						holder.mListItemOperate
						.setOnClickListener(moreOperClickListener);
						holder.mListItemOperate.setTag(position);
					}
				}
			}
			// Also sets the title and singer texts, so every row's text is written here.
			setPlayerAnimation(holder, mTrackInfoItems.get(position));
			return convertView;
		}

		public void notifyDataSetChanged(List<TrackInfoItem> list) {
			mTrackInfoItems.clear();
			mTrackInfoItems.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * True only while some download runs and this row's song id is in the latest snapshot of
		 * downloading ids.
		 */
		private boolean isSongDownloading(TrackInfoItem song)
		{
			return sHasSongDownloading && mDownloadingSongIds != null
					&& mDownloadingSongIds.contains(song.getSongId());
		}

		/**
		 * Without the playback service, it sets plain texts only. The current song gets the
		 * playing colors, and its note animation runs or stops with the playback state. Other rows
		 * get the matches of mSearchStr highlighted with the two skin colors.
		 */
		private void setPlayerAnimation(SongSearchHolder holder, TrackInfoItem res) 
		{
			try 
			{
				if (MusicUtils.getIMediaPlaybackService() != null) 
				{
					if (res.getSongId() >= 0
							&& res.getSongId() == PlayQueue.getInstance().getCurSongId()) {
						holder.mSearchSongTitle.setText(res.getTitle());
						holder.mSearchSongSinger.setText(res.getArtist());
						holder.mSearchSongTitle.setTextColor(getActivity().getResources().getColor(R.color.song_playing_color));
						holder.mSearchSongSinger.setTextColor(getActivity().getResources().getColor(R.color.singer_playing_color));
						AnimationDrawable mAnimationAnim = ((AnimationDrawable) holder.mPlayAnimationView.getBackground());
						holder.mPlayAnimationView.setVisibility(View.VISIBLE);
						if (MusicUtils.getIMediaPlaybackService().isPlaying()) {
							mAnimationAnim.start();
						} else {
							mAnimationAnim.stop();
						}
					} 
					else 
					{
						holder.mSearchSongTitle.setText(
								StringUtil.matcherSearchText(
										SkinMgr.getInstance().getContentColorSecondaryOnBackgroud(),
										SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(),
										res.getTitle(),
										mSearchStr));
						holder.mSearchSongSinger.setText(
								StringUtil.matcherSearchText(
										SkinMgr.getInstance().getContentColorSecondaryOnBackgroud(),
										SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(),
										res.getArtist(),
										mSearchStr));
						holder.mSearchSongTitle.setTextColor(BM_DEFAULT_PRI_COLOR_ONMAINBG);
						holder.mSearchSongSinger.setTextColor(SINGER_COLOR_WHITE_BACKGROUND);
						holder.mPlayAnimationView.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.mSearchSongTitle.setText(res.getTitle());
					holder.mSearchSongSinger.setText(res.getArtist());
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}

		private View.OnClickListener moreOperClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// When ClickUtils.isFastDoubleClick(300) reports true, the click is only logged.
				if(ClickUtils.isFastDoubleClick(300)){ 
					LogUtil.i(TAG, "click quick");
				} else {
					// The position comes from the tag set in getView and indexes the adapter's
					// copy. Downloaded songs get the local operation menu with the delete
					// listener; the others get the online menu. Both receive the current page
					// number.
					int position = ((Integer) view.getTag()).intValue();
					if (mTrackInfoItems.get(position).isHasBeeanDownloaded()) 
					{
						new LocalMusicOperater()
						.operate(
								(AmigoActivity) getActivity(),
								mTrackInfoItems.get(position),
								deleteSuccessListener, null, "sp_ResultSong", mCurPage.get());
					} 
					else 
					{
						new NetMusicOperater()
						.operate(
								SongSearchResultFragment.this.getActivity(),
								mTrackInfoItems.get(position), "sp_ResultSong", mCurPage.get());
					}
				}
			}
		};

		/**
		 * Removes the deleted song from the shown list by equals, redraws, and skips to the next
		 * track when the deleted song is the one playing; a RemoteException from the service is
		 * logged.
		 */
		private LocalMusicOperater.DeleteSuccessListener deleteSuccessListener = new LocalMusicOperater.DeleteSuccessListener()
		{
			@Override
			public void deleteSuccess(TrackInfoItem song) 
			{
				try 
				{
					if (null != song ) 
					{
						mSearchSongResultList.remove(song);
					}
					mSongSearchResultAdapter.notifyDataSetChanged(mSearchSongResultList);
					if (MusicUtils.getIMediaPlaybackService() != null &&
							MusicUtils.getIMediaPlaybackService().isPlaying() &&
							song.getSongId() == MusicUtils.getIMediaPlaybackService().getAudioId()) {
						MusicUtils.next(getActivity(), MusicUtils.getIMediaPlaybackService());
					}
				} catch (RemoteException e) {
					LogUtil.i(TAG, "deleteSuccessListener:RemoteException:"+e);
				}
			}
		};
	}

	/**
	 * Loads the next page once scrolling stops at the end. The minus one accounts for the footer
	 * row; with 30 rows and no header, the footer is position 30, so a last visible position of 30
	 * gives 29 >= 29 and triggers.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (view.getLastVisiblePosition()-1) >= mSearchSongResultList
					.size() - 1) 
			{
				if(!isLoadingSearchData) {
					obtainSearchData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView listview, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// The footer is shown only when the list has more items than fit on screen.
			if ((totalItemCount > visibleItemCount) )
			{
				showFootView();
			} 
			else 
			{
				dismissFootView();
			}
		}

	};
	private void showFootView() {
		if (mFootView != null) {
			mFootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the header is visible it occupies position 0, which is ignored, and the other positions
	 * shift down by one to index mSearchSongResultList. A song that needs VIP for a user whose VIP
	 * icon value is 0 opens the membership popup instead of playing.
	 */
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {

				if (null != mSearchSongResultList
						&& mSearchSongResultList.size() > 0) {
					if (mHeadView.getVisibility() == View.VISIBLE) {
						if (position == 0) {
							return;
						} else {
							position = position - 1;
						}
					}
					//添加用户是否需要开通会员的处理逻辑
					if (mSearchSongResultList.get(position).isVipPlay() && 
							(MusicVipDataHelper.getInstance().getUserVipIcon() == 0)){
						LogUtil.i(TAG, "isVipPlay() && MusicVipDataHelper.getInstance().getUserVipIcon()");
						MusicVipDialogHelper.openVipPopWindow(getActivity(), false, getResources().getString(R.string.vip_audition_open_member));
					} else {
						onSearchResultFragmentClick(position);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "onItemClickListener e : " + e);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the web page when the clicked row is the first from-network row. Otherwise it plays
	 * the whole list without that row, shifting the index when the row came earlier: with the web
	 * row at 2, a click at 4 plays trackList index 3. Both paths send a statistics event with the
	 * keyword.
	 */
	private void onSearchResultFragmentClick(int Position) {
		final int groupPosition = Position;
		int fromNetworkPos = -1;
		if (mSearchSongResultList != null && groupPosition < mSearchSongResultList.size()) 
		{
			for (int i = 0; i < mSearchSongResultList.size(); i++) 
			{
				if (mSearchSongResultList.get(i).getArtist() != null && mSearchSongResultList.get(i).getArtist().equals(getResources().getString(R.string.from_network))) 
				{
					fromNetworkPos = i;
					break;
				}
			}

			if (fromNetworkPos == groupPosition) 
			{
				try 
				{
					Intent i = new Intent();
					i.setClass(getActivity(), MusicJumpWebView.class);
					i.putExtra("link_url", mSearchSongResultList.get(fromNetworkPos).getFileLink());
					getActivity().startActivity(i);
					YouJuUtils.reportSearchResultClick(
							GnMusicApp.getInstance(), "sp_ResultSong", "", "click", "3", 
							"keyWord",
							mSearchStr);
				} 
				catch (Exception e1) 
				{
					LogUtil.i(TAG, "onGroupClickListener e=" + e1.toString());
				}
				return;
			} 
			int jumpPos = groupPosition;
			List<TrackInfoItem> trackList = new ArrayList<TrackInfoItem>();
			trackList.addAll(mSearchSongResultList);

			if (fromNetworkPos != -1) 
			{
				trackList.remove(fromNetworkPos);
			}

			if (fromNetworkPos != -1 && fromNetworkPos <= jumpPos)
			{
				jumpPos = jumpPos - 1;
				MusicUtils.playOnlineListAll(getActivity(), trackList, jumpPos, "search", "10");
			}
			else
			{
				MusicUtils.playOnlineListAll(getActivity(), trackList, jumpPos, "search", "10");
			}
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("click", "1");
			map.put("keyWord", mSearchStr);
			map.put("pageNumber", String.valueOf(mCurPage.get()));
			// jumpPos indexes trackList, which has the network item removed
			YouJuUtils.reportSearchResultPlaySongClick("sp_ResultSong", map, trackList.get(jumpPos));
		}
	}

	/**
	 * Opens the page of the first artist match and reports the click with its id and name.
	 */
	private void enterArtistMainActivity(){
		Intent i = new Intent();
		final TrackInfoItem song = mResultSingerList.get(0);
		startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(getActivity(), 
				song.getArtist(), String.valueOf(song.getArtistId()), false, song.getBigPicPath(), null));

		YouJuUtils.reportSearchResultClick(
				GnMusicApp.getInstance(), "sp_ResultSong", "", "click", "0", 
				"keyWord", mSearchStr, 
				"artistID",String.valueOf(mResultSingerList.get(0).getArtistId()),
				"artistName", mResultSingerList.get(0).getArtist());
	}


	/**
	 * Keeps row download indicators current. A start sets the flag and reloads the ids, a pause
	 * reloads the ids, and all-complete clears the flag. A single completion re-runs the local
	 * query (which also triggers search for the current page) and marks the matching rows
	 * downloaded, copying bitrate and file link.
	 */
	public DownloadListener downloadListener = new DownloadStatusChangeRefreshListener(){

		@Override
		public void refreshForsStartDownload() {
			sHasSongDownloading = true;
			mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
			notifyDataSetChanged();
		}

		@Override
		public void refreshForPauseDownload() {
			mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
			notifyDataSetChanged();
		}

		@Override
		public void refreshForDownloadComplete(TrackInfoItem songItem) {
			startGetLocalSongs(mSearchStr);
			mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
			if (mSongSearchResultAdapter.mTrackInfoItems != null)
			{
				// Matches by song id on the adapter's copy; those TrackInfoItem objects are shared
				// with mSearchSongResultList, since addAll copies references.
				for (TrackInfoItem song : mSongSearchResultAdapter.mTrackInfoItems)
				{
					if (song.getSongId() == songItem.getSongId())
					{
						song.setHasBeeanDownloaded(true);
						song.setBitrate(songItem.getBitrate());
						song.setFileLink(songItem.getFileLink());
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void refreshForAllSongDownloadComplete() {
			sHasSongDownloading = false;
			notifyDataSetChanged();
		}

	};

	/**
	 * Redraws the adapter's current list without recopying mSearchSongResultList, so changes made
	 * to the shared item objects appear at once.
	 */
	public void notifyDataSetChanged()
	{
		if (mSongSearchResultAdapter != null)
		{
			mSongSearchResultAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Starts in the loading state. Reload calls search directly for the current page, which skips
	 * the local query.
	 */
	private void initLoadDataLayout() 
	{
		mLoadDataLayout = (LoadDataLayout)mContentView.findViewById(R.id.loadDataLayout);
		mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
		mLoadDataLayout.setEmptyText(getString(R.string.search_return_empty));
		mLoadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

					@Override
					public void onReload(View v, int status) {
						search(mSearchStr);
					}
				});
		mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
	}
}
