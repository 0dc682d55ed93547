/*
 * Shows a list of local songs for the music app, read either from all media or from one playlist's
 * members, and lets the user play, shuffle, re-sort, bulk-select, delete, or add songs to
 * favourites or a named song list. setArguments supplies the where clause, sort order and playlist
 * id, and initTrackCursor then runs an async query whose TrackQueryHandler callback rebuilds
 * mTrackList and the alphabet indexer. Bulk mode keeps two parallel synchronized lists, one of
 * song ids and one of row positions; the dialogs and batch actions read from them. Deletes,
 * removals, sort changes and collect cancellations all end by calling initTrackCursor again so the
 * list reflects the database.
 */
package com.android.music.tracklist;

import amigo.app.AmigoAlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AsyncQueryForSectionHandler;
import com.android.music.DeleteItems;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.NewSelectionActivity;
import com.android.music.R;
import com.android.music.activity.WhiteBackgroundActivity;
import com.android.music.alphabetindexer.MusicSectionIndexer;
import com.android.music.diy.SettingUtils;
import com.android.music.download.DownloadListener;
import com.android.music.download.DownloadStatusChangeRefreshListener;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LocalMusicOperater;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("HandlerLeak") 
public abstract class NativeListFragment extends BaseListFragment {
	private static final String TAG = "NativeListFragment";

	/**
	 * Name of the playlist that backs the "ilike" favourites list; it is looked up by name and
	 * created on demand when absent.
	 */
	private static final String mFeaturedName = "my_featured";// 用于获取我喜欢的id
	
	/**
	 * Bundle keys read by setArguments; QUERY_WHERE must be present, because initTrackCursor calls
	 * toString() on the value it yields.
	 */
	public static final String QUERY_ORDERBY = "orderby";
	
	public static final String QUERY_WHERE = "where";
	
	public static final String QUERY_COLUMN = "column";
	
	public static final String SOURCE_LOCATION = "sourcelocation";
	
	public static final String BEST_COLLECTIONS_ID = "bestCollectionsId";
	
	public static final String SELECTED_NAME = "selectedName";
	
	/**查询 语句*/
	private String mWhere;
	/**排列方式*/
	private String mSortOrder = null;
	private MusicSectionIndexer mIndexer;
	private TrackQueryHandler mTrackQueryHandler;
	/**记录上次播放源*/
	private String mCurrentSourceLocation = null;
	/**
	 * Filled by initSortItemList: index 0 pairs TITLE_KEY with the alphabet label, and index 1
	 * pairs "_id desc" with the time label. The lookup helpers below depend on this order.
	 */
	private ArrayList<SortItem> mSortItemList = new ArrayList<SortItem>();
	private String mSortByAlphbet;
	private String mSortByTime;
	
	/**
	 * Pairs a MediaStore order clause with the label shown on the sort button.
	 */
	static class SortItem { 
        SortItem(String sortOrder, String sortWord) {
        	mSortOrder = sortOrder;
        	mSortWord = sortWord;
        } 
        String mSortOrder;
        String mSortWord;
	}
	
	//喜欢列表或者其他列表的id
	private String mBestCollectionsId;
	private String mSelectedName;//歌单名称
	/**
	 * Parallel to mListAllOp_pos: entry i holds the song id of the row at position i of that list.
	 * Both stay null until initBulkList first runs.
	 */
	private List<Long> mListAllOp ;// 需要批量操作的列表
	private List<Integer> mListAllOp_pos;// 需要批量操作的列表pos
	/**
	 * Hook for subclasses, called with the live id list after each checkbox change.
	 */
	public void doOnCheckBoxClick(List<Long> lis){
	}
	//true为不可点击CheckBox,false为可点击CheckBox
	public boolean isDisableClickCheckBox(){
		return true;
	}
	/**
	 * Hook for subclasses, run after a delete finishes, either through DeleteItems returning
	 * request code 10 or through deleteSuccessListener.
	 */
	public void doOnDeleComplete(){
	}
	public void doOnQueryComplete(){
		
	}

	public List<Long> getListAllOp() {
		return mListAllOp;
	}

	/**
	 * Sets the order for the next query and saves it in preferences, which initSortMode reads back
	 * when it builds the header.
	 */
	public void setSortOrder(String sortOrder) {
		mSortOrder = sortOrder;
		MusicPreference.setNativeSortOrder(getActivity(), sortOrder);
	}
	
	@Override
	protected String getSortOrderWord() {
		return convertOrderToWord();
	}
	
	/**
	 * Returns the label of the other order, the one a tap on the sort button would switch to.
	 * TITLE_KEY gives the time label at index 1 and "_id desc" gives the alphabet label at index
	 * 0. Any other order, including null, yields null, and initSortMode then leaves the header
	 * text untouched.
	 */
	private String convertOrderToWord() {
		String sortWord = null;
		if (mSortOrder != null) {
			if (mSortOrder.equals (MediaStore.Audio.Media.TITLE_KEY)) {
				sortWord = mSortItemList.get(1).mSortWord;
			} else if (mSortOrder.equals ("_id desc")) {
				sortWord = mSortItemList.get(0).mSortWord;
			}
		}
		return sortWord;
	}

	/**
	 * Copies every argument into fields; it must run before onCreateView, because that is where
	 * the first query uses them.
	 */
	public void setArguments(Bundle extras) {

		mWhere = extras.getString(QUERY_WHERE);
		mSortOrder = extras.getString(QUERY_ORDERBY);
		mCurrentSourceLocation = extras.getString(SOURCE_LOCATION);
		mBestCollectionsId = extras.getString(BEST_COLLECTIONS_ID);
		mSelectedName = extras.getString(SELECTED_NAME);
	}
	
	public void delAllMusic() {
		long [] list = getSelectedSongsIds();
		if (null != list) {
			delMusic(list);
		}
	}
	
	public void showRemoveSongsDialog() {
		long [] list = getSelectedSongsIds();
		if (null != list) {
			showRemoveSongsByDialog(list);
		}
	}
	
	/**
	 * Copies the bulk id list into an array; returns null when bulk mode was never entered or
	 * nothing is selected, and callers treat null as "do nothing".
	 */
	private long[] getSelectedSongsIds() {
		long[] list = null;
		int num = 0 ;
		if(mListAllOp != null){
			num = mListAllOp.size();
		}
		if(num <= 0){
			return null;
		}
		list = new long[num];
		for (int i = 0; i < num; i++) {
			list[i] = (long) mListAllOp.get(i);
		}
		return list;
	}
	
	/**
	 * For the favourites list, selected by comparing mSelectedName with the "ilike" string, the
	 * playlist id is looked up by name and the playlist is inserted first if the lookup gives a
	 * negative id. Any other list removes the songs from mBestCollectionsId.
	 */
	private void removeSongsFromSelection(long [] list) {
		if(getActivity().getResources().getString(R.string.ilike).equals(mSelectedName)){
			long id = MusicDBUtils.idForplaylist(getActivity(), mFeaturedName);
	        if (id >= 0) {
	        	MusicUtils.removeTracksFromFeaturedWithOutToast(getActivity(), Long.toString(id), list);
	        } else {
	        	ContentValues values = new ContentValues(1);
				values.put(Playlists.NAME, mFeaturedName);
				ContentResolver resolver = getActivity().getContentResolver();
				Uri uri = resolver.insert(
						Uri.parse("content://gnmusic/external/audio/playlists"), values);
	            MusicUtils.removeTracksFromFeaturedWithOutToast(getActivity(), Long.toString(Integer.parseInt(uri.getLastPathSegment())), list );
	        }
		}else{
			MusicUtils.removeTracksFromFeaturedWithOutToast(getActivity(), mBestCollectionsId, list);
		}
	}
	
	/**
	 * On confirm, removes the songs and then requeries so the removed rows disappear; the dialog
	 * is kept in a field so onDestroy can dismiss it.
	 */
	private void showRemoveSongsByDialog(final long [] list) {
		class DialogButtonListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					removeSongsFromSelection(list);
					initTrackCursor();
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		}
		DialogButtonListener dialogButtonListener = new DialogButtonListener();
		dialog = AlertDlgFac.createDlg(getActivity());
		dialog.setTitle(R.string.remove_from_selection);
		dialog.setMessage(getResources().getString(R.string.remove_selection_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.delete_confirm_button_text), dialogButtonListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				dialogButtonListener);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void addToSelectionMusicStartIntent(long[] list) {
		Bundle b = new Bundle();
		b.putLongArray("items", list);
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewSelectionActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * Inserts a playlist row and takes its new id from the last path segment of the returned URI,
	 * for example ".../playlists/57" gives 57.
	 */
	private long createPlaylistInDatabase(String newSonglistName) {
		ContentValues values = new ContentValues(1);
		values.put(Playlists.NAME, newSonglistName);
		
		ContentResolver resolver = getActivity().getContentResolver();
		Uri uri = resolver.insert(
				Uri.parse("content://gnmusic/external/audio/playlists"), values);

		return Long.parseLong(uri.getLastPathSegment());
	}
	
	/**
	 * Writes the new database id into the first cached selection whose name matches, and returns
	 * the whole list so the caller can save it.
	 */
	private ArrayList<MusicUtils.Selection> setSelectionPlaylistId(String newSonglistName, long playlistId) {
		ArrayList<MusicUtils.Selection> selectionList = MusicUtils.getSelectionList();
		for (int i=0; i<selectionList.size(); i++) {
			if (selectionList.get(i).playlistName != null
					&& selectionList.get(i).playlistName.equals(newSonglistName)) {
				selectionList.get(i).playlistId = playlistId;
				break;
			}
		}
		
		return selectionList;
	}
	
	/**
	 * When the name has no cached selection (id -2), the playlist is created and the cached list
	 * is saved with the new id. Songs already in the playlist are filtered out first. isCollecting
	 * is checked only after that filtering, so a caller that clears it meanwhile stops both the
	 * insert and the toast. Toasts go through runOnUiThread whenever this runs off the main
	 * thread.
	 */
	private void createNewSelectionList(final String newSonglistName, final long [] list, boolean isMainThread, AtomicBoolean isCollecting) {
		long playlistId = getPlaylistIdByPlaylistName(newSonglistName);
		Activity activity = null;
		
		// -2 表示歌单尚不存在
		if (playlistId == -2L) {
			playlistId = createPlaylistInDatabase(newSonglistName);
			MusicUtils.saveSelectionList(setSelectionPlaylistId(newSonglistName, playlistId));
		}
		
		activity = getActivity();
		// The activity may have gone away while the playlist was being created, especially when
		// running on a background thread.
		if (activity == null || activity.isFinishing()) return;
		final long[] noDuplicateList = MusicUtils.getDiffSongList(activity, list, playlistId);
		
		if(isCollecting.get()){
			if (null != noDuplicateList && noDuplicateList.length > 0) {
				MusicUtils.addToPlaylistWithoutToast(activity, noDuplicateList, playlistId);
				if (isMainThread) {
					showSelectionAddSuccessfullyToast(noDuplicateList.length, newSonglistName);
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showSelectionAddSuccessfullyToast(noDuplicateList.length, newSonglistName);
						}
					});
				}
	        } else {
	        	if (isMainThread) {
	        		showSongsExistInSelectionToast(newSonglistName);
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showSongsExistInSelectionToast(newSonglistName);
						}
					});
				}
	        }
		}
	}
	
	/**
	 * Returns -2 when no cached selection has this name; callers use that value as "not created
	 * yet".
	 */
	private long getPlaylistIdByPlaylistName(String newSonglistName) {
		long playlistId = -2L;
		ArrayList<MusicUtils.Selection> selectionList = MusicUtils.getSelectionList();
		for (int i=0; i<selectionList.size(); i++) {
			if (selectionList.get(i).playlistName != null
					&& selectionList.get(i).playlistName.equals(newSonglistName)) {
				playlistId = selectionList.get(i).playlistId;
				break;
			}
		}
		
		return playlistId;
	}
	
	/**
	 * Chooses the singular string for exactly one song and the plural one otherwise; both take the
	 * count and the list name.
	 */
	private void showSelectionAddSuccessfullyToast(int listLength, String newSonglistName) {
		String msg;
		if (listLength == 1) {
			msg = getResources().getString(R.string.add_song_to_selection_toast, listLength, newSonglistName);
		} else {
			msg = getResources().getString(R.string.add_songs_to_selection_toast, listLength, newSonglistName);
		}
		// Uses the application context so the toast does not hold on to the fragment's activity.
		Toast.makeText(GnMusicApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
	
	private void showSongsExistInSelectionToast(String newSonglistName) {
		Toast.makeText(GnMusicApp.getInstance(), getResources().getString(R.string.songs_exists_in_selection, newSonglistName), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A lookup result of -1 means the favourites playlist does not exist yet, so it is created.
	 * Any remaining negative id skips the whole add. The activity and isCollecting are checked
	 * after the duplicate filter, before anything is written.
	 */
	private void addSongsToFeature(final long [] list, boolean isMainThread, AtomicBoolean isCollecting) {
		long id = MusicDBUtils.idForplaylist(getActivity(), mFeaturedName);
		final String msg;
        if (id == -1) {
            id = createPlaylistInDatabase(mFeaturedName);
        }
        if (id >= 0) {
        	final long[] noDuplicateList = MusicUtils.getDiffSongList(getActivity(), list, id);
        	msg = GnMusicApp.getInstance().getResources().getString(R.string.ilike);
        	if(getActivity()==null||!isCollecting.get()){
				return;
			}
        	if (null != noDuplicateList && noDuplicateList.length > 0) {
				MusicUtils.addToPlaylistWithoutToast(getActivity(), noDuplicateList, id);
				if (isMainThread) {
					showSelectionAddSuccessfullyToast(noDuplicateList.length, msg);
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							showSelectionAddSuccessfullyToast(noDuplicateList.length, msg);
						}
					});
				}
			} else {
				if (isMainThread) {
					showSongsExistInSelectionToast(msg);
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							showSongsExistInSelectionToast(msg);
						}
					});
				}
			}
        }
	}
	
	/**
	 * Opens the song-list picker screen with the selected ids instead of adding to a named list
	 * directly.
	 */
	public void addSelectionMusic() {
		long [] list = getSelectedSongsIds();
		if (null != list) {
			addToSelectionMusicStartIntent(list);
		}
	}
	
	/**
	 * mSelectedName must be non-null here. When this list is the favourites list, the songs go to
	 * favourites and newSonglistName is ignored.
	 */
	public void addSelectionMusic(String newSonglistName, boolean isMainThread, AtomicBoolean isCollecting) {
		long [] list = getSelectedSongsIds();
		if (null != list) {
        	if (mSelectedName.equals(getResources().getString(R.string.ilike))) {
        		addSongsToFeature(list, isMainThread, isCollecting);
        	} else {
        		createNewSelectionList(newSonglistName, list, isMainThread, isCollecting);
        	}
		}
	}
	
	/**
	 * Entering and leaving bulk mode both clear the selection, and then the list is relaid, since
	 * the alphabet indexer is hidden while bulk mode is on.
	 */
	public void enterBulkOperate() {
		setIsBulkOperate(true);
		initBulkList();// 初始化列表
		adjustBaseList(getIsShowIndexer());
	}

	public void leaveBulkOperate() {
		LogUtil.i(TAG, "---------------离开批量操作");
		setIsBulkOperate(false);
		initBulkList();// 初始化列表
		adjustBaseList(getIsShowIndexer());
	}

	public boolean isBulking() {
		return mbIsBulk;
	}

	/**
	 * note: 添加一首歌
	 * 
	 * @param nowDelPos
	 */
	public void addSingleSongToBulk(int nowDelPos) {
		try {
			// Positions outside the current track list are ignored.
			if (nowDelPos < 0 || nowDelPos >= mTrackList.size()) {
				return;
			}
			modifyBulkList(true, nowDelPos);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the selection before adding every row, so ids are not duplicated when "select all" is
	 * pressed twice.
	 */
	public void addAllSongToBulk() {
		initBulkList();
		if (mTrackList != null) {
			int num = mTrackList.size();
			Log.i(TAG, "num = " + num);
			for (int i = 0; i < num; i++) {
				modifyBulkList(true,i);
			}
		}
	}
	public void removeAllSongFromBulk(){
		initBulkList();
		notifyDataSetChanged();
	}

	/**
	 * 初始化数据 初始化mListAllOp和mListAllOp_pos列表
	 */
	private void initBulkList() {
		// The lists are created lazily as synchronized lists, since add and select calls may come
		// from different threads, and are emptied on every call.
		if (mListAllOp == null) {
			mListAllOp = Collections.synchronizedList(new ArrayList<Long>());
		}
		if (mListAllOp_pos == null) {
			mListAllOp_pos = Collections
					.synchronizedList(new ArrayList<Integer>());
		}
		mListAllOp.clear();
		mListAllOp_pos.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the one delMusic uses for DeleteItems. Any other result still
		// triggers a requery.
		if (requestCode == 10) {
			doOnDeleComplete();
		}
		initTrackCursor();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The query handler must exist before onCreateView calls initTrackCursor, which is why it
		// is built in onCreate.
		mTrackQueryHandler = new TrackQueryHandler(getActivity().getContentResolver());
		mTrackQueryHandler.initHandler();
		initSortItemList();
		// Registered here and unregistered in onDestroy so completed downloads update rows in this
		// list.
		MusicDownloadManager.getInstance().registerDownloadListener(downloadListener);
	}
	
	private void initSortItemList() {
		mSortByAlphbet = getResources().getString(R.string.sort_by_alphbet);
		mSortByTime = getResources().getString(R.string.sort_by_time);
		SortItem sortItem1 = new SortItem(MediaStore.Audio.Media.TITLE_KEY, mSortByAlphbet);
		SortItem sortItem2 = new SortItem("_id desc", mSortByTime);
		mSortItemList.add(sortItem1);
		mSortItemList.add(sortItem2);
	}
	
	/**
	 * Toggles between the two orders: TITLE_KEY moves to "_id desc", and anything else, including
	 * null, moves to TITLE_KEY.
	 */
	private SortItem getNextSortItem(String currentSortOrder) {
		SortItem sortItem = null;
		if(null != currentSortOrder && currentSortOrder.equals(MediaStore.Audio.Media.TITLE_KEY)) {
			sortItem = mSortItemList.get(1);
		} else {
			sortItem = mSortItemList.get(0);
		}
		return sortItem;
	}
	
	/**
	 * Maps TITLE_KEY to the alphabet item; any other order, including null, counts as time order.
	 */
	private SortItem getCurrentSortItem(String currentSortOrder) {
		SortItem sortItem = null;
		if(null != currentSortOrder && currentSortOrder.equals(MediaStore.Audio.Media.TITLE_KEY)) {
			sortItem = mSortItemList.get(0);
		} else {
			sortItem = mSortItemList.get(1);
		}
		return sortItem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initTrackCursor();

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private AmigoAlertDialog dialog = null;

	@Override
	public void onDestroy() {
		// The remove dialog is dismissed here so it does not outlive its activity.
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
		if (null != mIndexViewHandler) {
			// Drops any pending delayed indexer update, so its handler does not touch the activity
			// after the fragment is destroyed.
			mIndexViewHandler.removeCallbacksAndMessages(null);
			mIndexViewHandler = null;
		}
		MusicDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
	}

	/**
	 * Turns each finished query into mTrackList, together with the section indexer that
	 * AsyncQueryForSectionHandler builds alongside the cursor.
	 */
	class TrackQueryHandler extends AsyncQueryForSectionHandler{
		/**
		 * Tells getSongsFromCursor whether the cursor uses the playlist-members projection (true)
		 * or the all-media projection (false).
		 */
		private boolean isQueryLocalSongList = false;
		public TrackQueryHandler(ContentResolver res) {
			super(res);
		}
		
		public void setIsQueryLocalSongList(boolean isLocalSongList){
			isQueryLocalSongList = isLocalSongList;
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor, MusicSectionIndexer musicSectionIndexer) {
			if (mIndexer != null) {
				mIndexer = null;
			}
			if(mTrackList != null){
				mTrackList.clear();
			}
			// Integer.MAX_VALUE is passed as the count limit, so every row is read. The cursor is
			// closed right after and is not kept.
			mTrackList = MusicDBUtils.getSongsFromCursor(cursor, Integer.MAX_VALUE, isQueryLocalSongList);
			if(cursor!=null){
				cursor.close();	
			}				
				
			boolean bShowIndexer = getIsShowIndexer();
			// Relays out the list before the indexer is installed, because whether the indexer
			// shows depends on the sort order and on bulk mode.
			adjustBaseList(bShowIndexer);
			
			if (null != mTrackList && mTrackList.size() != 0) {
				hideStateInfo();
				notifyDataSetChanged();
			} else {
				showStateInfo();
			}
			if (null != mTrackList && bShowIndexer && musicSectionIndexer!=null) {
				mIndexer = musicSectionIndexer;
				if (mIndexViewHandler != null) {
					// The indexer is pushed to the index view after a 100 ms delay through
					// mIndexViewHandler rather than at once.
					mIndexViewHandler.sendMessageDelayed(mIndexViewHandler.obtainMessage(), 100);
				}
			}
			doOnQueryComplete();
		}
	}
	
	/**
	 * Playlist ids "-1" and "-2" are placeholders. "-1" resolves to the favourites playlist id and
	 * "-2" to the cached selection id for mSelectedName. The resolved value overwrites the field,
	 * so later requeries skip the lookup. Only queries with token 0 are started. Failures,
	 * including a null where clause, are logged and leave the current list as it is.
	 */
	protected void initTrackCursor() {
		try {
			if (mBestCollectionsId != null) {
				if(mBestCollectionsId.equals("-1")){
					mBestCollectionsId = "" + MusicDBUtils.idForplaylist(mContext, "my_featured");
				}else if(mBestCollectionsId.equals("-2")){
					mBestCollectionsId = "" + getPlaylistIdByPlaylistName(mSelectedName);
				}
				Uri localSongListQueryUri = Uri.parse("content://gnmusic/external/audio/playlists/" + mBestCollectionsId
						+ "/members");
				mTrackQueryHandler.setIsQueryLocalSongList(true);
				LogUtil.d(TAG, "initTrackCursor queryUri=" + localSongListQueryUri);
				mTrackQueryHandler.startQuery(0, null, localSongListQueryUri,
						MusicDBUtils.LOCAL_SONG_LIST_PROJECTION, mWhere.toString(), null, mSortOrder);
			} else {
				Uri aMediaUri = Uri.parse("content://gnmusic/external/audio/media");
				mTrackQueryHandler.setIsQueryLocalSongList(false);
				mTrackQueryHandler.startQuery(0, null, aMediaUri,
						MusicDBUtils.ALL_SONG_PROJECTION, mWhere.toString(), null, mSortOrder);
			}
		} catch (Exception aException) {
			aException.printStackTrace();
			Log.i(TAG, "mCurrentSourceLocation = " + mCurrentSourceLocation);
			Log.i(TAG, aException.toString());
		}
	}
	/**
	 * The alphabet indexer shows only when the list view exists, the list is non-empty with
	 * sorting enabled, the order is TITLE_KEY, and bulk mode is off.
	 */
	private boolean getIsShowIndexer() {
		boolean bisShowIndexer = false;
		if(getListView() != null && isNeedSortMode() && mSortOrder != null && mSortOrder.equals(MediaStore.Audio.Media.TITLE_KEY) && !getIsBulk()){
			bisShowIndexer = true;
		}
		return bisShowIndexer;
	}
	
	@Override
	public boolean isNeedSortMode() {
		if(mTrackList == null)
			return false;
		else if (mTrackList.size() < 1)
			return false;
		else
			return bShowSortView;
	}

	/**
	 * Offers phone call and message as ringtone targets. The chosen label is mapped to a ringtone
	 * type, which is then applied to data.
	 */
	private void showSettingDialog(final String data) {		
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
		final String[] mRingSettingList = {getString(R.string.dialog_radiobtn_phone_call), getString(R.string.dialog_radiobtn_mms)};
		
		builder.setTitle( R.string.dialog_title_setting )
		.setItems(mRingSettingList, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				int type = SettingUtils.getRingType(mContext, mRingSettingList[which]);
			    MusicUtils.setRingtone(mContext, data, type);
			}
		});
		
		
		builder.create().show();
	}

	@Override
	protected AdapterView.OnItemClickListener getGroupClickListener() {
		return onGroupClickListener;
	}

	private AdapterView.OnItemClickListener onGroupClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				if (mListView != null && !MusicUtils.isListEmpty(mTrackList)) {
					// The header view added in initSongListOperateItem counts as a list position,
					// so it is subtracted to get the track index. For example, a tap on position 3
					// with one header plays track 2.
					MusicUtils.playAll(mTrackList, position - mListView.getHeaderViewsCount(), false);
					MusicPreference.setCurrentLocalSource(getActivity(), mCurrentSourceLocation);
					// ITEM_ONCLICK is posted with a 100 ms delay to mFHandler rather than handled
					// at once.
					mFHandler.sendEmptyMessageDelayed(ITEM_ONCLICK, 100);
				}else{
					LogUtil.e(TAG, "onGroupClickListener empty list");
				}
			}
	};
	
	/**
	 * Deletion is handed to the DeleteItems screen; request code 10 routes its result to
	 * doOnDeleComplete in onActivityResult.
	 */
	private void delMusic( long [] list) {
		String desc = getActivity().getString(R.string.delete_song_desc);
		Bundle b = new Bundle();
		b.putString("description", desc);
		b.putLongArray("items", list);
		Intent intent = new Intent();
		intent.setClass(getActivity(), DeleteItems.class);
		intent.putExtras(b);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * 在批量操作列表中添加或移除一首歌曲
	 * @param bCheck
	 * @param nowDelPos
	 */
	private void modifyBulkList(boolean bCheck, Integer nowDelPos){
		try{
			if(mListAllOp==null || mListAllOp_pos==null || mTrackList == null){
				return;
			}
			if(bCheck){
				mListAllOp.add(mTrackList.get(nowDelPos).getSongId());
				mListAllOp_pos.add(nowDelPos);
			}else{
				mListAllOp.remove(mTrackList.get(nowDelPos).getSongId());
				mListAllOp_pos.remove(nowDelPos);
			}
			Log.i(TAG, "modifyBulkList " + mListAllOp.toString());
		}catch(Exception e){
			Log.i(TAG, "modifyBulkList " + e.toString());
			e.printStackTrace();
		}
	}

	public List<TrackInfoItem> getSongs() {
		return mTrackList;
	}
	@Override
	protected boolean isOnlineList(){
		return false;
	}
	@Override
	protected AbsListView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}
	private AbsListView.OnScrollListener onScrollListener= new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Redraws the highlighted letter on scroll, but only while the index view is not GONE.
			if (mAmigoAlphabetIndexView != null && mAmigoAlphabetIndexView.getVisibility() != View.GONE) {
				mAmigoAlphabetIndexView.invalidateShowingLetterIndex();
			}
		}
	};
	
	/**
	 * Redraws the index view; the indexer is swapped in only when a query has produced one.
	 */
	public void refreshAlphabetIndexView() {
			if(!getActivity().isFinishing() && mAmigoAlphabetIndexView != null){
				if (mIndexer != null) {
					mAmigoAlphabetIndexView.updateIndexer(mIndexer);
				}
				mAmigoAlphabetIndexView.invalidateShowingLetterIndex();
			}
	}

	/**
	 * Receives the delayed message from onQueryComplete and installs mIndexer into the index view,
	 * unless the activity is finishing.
	 */
	Handler mIndexViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!getActivity().isFinishing()) {
				mAmigoAlphabetIndexView.updateIndexer(mIndexer);
			}
		};
	};

	protected android.view.View.OnClickListener getSortModeClickListener() {
		return sortModeOnClickListener;
	}
	/**
	 * The label is set from the current order before that order changes, so the button shows the
	 * alternative order. For example, from TITLE_KEY it gets the alphabet label, and the list is
	 * then requeried by "_id desc".
	 */
	private View.OnClickListener sortModeOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SortItem nextSortItem = getNextSortItem(mSortOrder);
			updateSortByWhich(getCurrentSortItem(mSortOrder).mSortWord);
			setSortOrder(nextSortItem.mSortOrder);
			initTrackCursor();
		}
	};
	
	protected android.view.View.OnClickListener getRandomClickListener() {
		return randomOnClickListener;
	}
	
	private View.OnClickListener randomOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (MusicUtils.isListEmpty(mTrackList)) {
				LogUtil.e(TAG, "randomOnClickListener empty track list");
				return;
			}
			// nextInt returns a value from 0 to size-1, so every track can be picked; the
			// isListEmpty check above protects it from a size of 0.
			int sPosition = new Random().nextInt(mTrackList.size());
			MusicUtils.playAll(mTrackList, sPosition, false);
			MusicPreference.setCurrentLocalSource(getActivity(), mCurrentSourceLocation);
		}
	};
	
	/**
	 * The theme is read once, when the fragment is constructed. Indexes match mTextViewText:
	 * ringtone, collect, share, delete.
	 */
	protected final int [] mButtonImage = {
			SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE?R.drawable.icon_ringtone_state_skin_white:R.drawable.icon_ringtone,
			SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE?R.drawable.icon_songlist_favorate_white_skin_white:R.drawable.icon_favorate_list,
			SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE?R.drawable.icon_share_skin_white:R.drawable.icon_share,
			SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE?R.drawable.icon_delete_white_skin_white:R.drawable.icon_delete_list};

	protected final int [] mTextViewText = {
			R.string.ringtone,
			R.string.collect,
			R.string.native_share,
			R.string.delete_item};
	
	protected View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// When checkboxes are disabled, the toggle the click already applied is reversed,
			// leaving the selection unchanged.
			if(isDisableClickCheckBox()){
				CheckBox checkBox = (CheckBox)view;
				checkBox.setChecked(!checkBox.isChecked());
				return;
			}
			boolean isChecked = view instanceof CheckBox && ((CheckBox)view).isChecked();
			try{
				// Each checkbox carries its row position as an Integer tag. A view that is not a
				// CheckBox counts as unchecked and removes the row.
				modifyBulkList(isChecked, (Integer)view.getTag());
				Log.i("qinl", mListAllOp.toString());
				doOnCheckBoxClick(mListAllOp);
			}catch(Exception e){
				e.printStackTrace();
				Log.i("qinl", e.toString());
			}
		}
	};
	
	@Override
	public View.OnClickListener getCheckBoxClickListener() {
		return checkBoxOnClickListener;
	}
	
	@Override
	protected boolean isCheckedByPos(int pos) {
		// A row counts as checked when its position is in the bulk position list; false before
		// bulk mode starts.
		return mListAllOp_pos != null && (mListAllOp_pos.indexOf(pos) == -1 ? false:true);
	}
	
	private boolean bShowSortView = true;
	public void setSortViewVisible(boolean visible){
		bShowSortView = visible;
	}
	protected boolean isHeadViewSortShow(){
		return true;
	}
	
	private LocalMusicOperater.DeleteSuccessListener deleteSuccessListener = new LocalMusicOperater.DeleteSuccessListener() {
		
		@Override
		public void deleteSuccess(TrackInfoItem song) {
			try {
				// If the deleted song is the one now playing, playback moves on to the next track.
				// The finally block updates the list even when the service call fails.
				if (MusicUtils.getIMediaPlaybackService() != null
						&& MusicUtils.getIMediaPlaybackService().isPlaying()
						&& song.getSongId() == MusicUtils.getIMediaPlaybackService().getAudioId()) {
					MusicUtils.next(NativeListFragment.this.getActivity(), MusicUtils.getIMediaPlaybackService());
				}
			} catch (RemoteException ex) {
				LogUtil.i(TAG, "deleteSuccessListener:RemoteException:" + ex);
			} finally {
				doOnDeleComplete();
				initTrackCursor();
			}
		}
	};

	@Override
	protected LocalMusicOperater.DeleteSuccessListener getDeleteSuccessListener() {
		return deleteSuccessListener;
	}
	
	@Override
	protected MusicUtils.Selection getSongList(){
		MusicUtils.Selection item = new MusicUtils.Selection();
		// -4 stands for "not a playlist" when no playlist id was given. Otherwise the id string
		// must parse as a long.
		if(mBestCollectionsId == null){
			item.playlistId = -4L;
		}else {
			item.playlistId = Long.parseLong(mBestCollectionsId);
		}
		item.playlistName = mSelectedName;
		return item;
	}
	
	private LocalMusicOperater.CancelCollectSuccessListener cancelCollectSuccessListener = new LocalMusicOperater.CancelCollectSuccessListener() {
		
		@Override
		public void cancelCollectSuccess() {
			initTrackCursor();
		}
	};

	@Override
	protected LocalMusicOperater.CancelCollectSuccessListener getCancelCollectSuccessListener() {
		return cancelCollectSuccessListener;
	}
	
	
	@Override
	protected void initSongListOperateItem(View view) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The white header layout is used for the white theme or for a WhiteBackgroundActivity
		// host. Clicks on the header's listview_all area are cleared.
		if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE || getActivity() instanceof WhiteBackgroundActivity ){
			mHeadView = (RelativeLayout) inflater.inflate(R.layout.listview_headview_skin_white, null);
		}else{
			mHeadView = (RelativeLayout) inflater.inflate(R.layout.listview_headview, null);
		}
		RelativeLayout listview_all = (RelativeLayout) mHeadView.findViewById(R.id.listview_all);
		listview_all.setOnClickListener(null);
		list_lay = (RelativeLayout)mHeadView.findViewById(R.id.listhead_random);
		mRandomText = (TextView) mHeadView.findViewById(R.id.listhead_text);
		initSortMode(mHeadView);
		// 随机播放全部歌曲
		mRandomText.setOnClickListener(getRandomClickListener());
		// The header becomes list position 0, which is why onGroupClickListener subtracts the
		// header count.
		mListView.addHeaderView(mHeadView);
	}
	
	private void initSortMode(View view) {
		mSortContent = (RelativeLayout) view.findViewById(R.id.sort_content);
		mSortByWhich = (TextView) view.findViewById(R.id.sort_by_which);
		mSortByImage = (ImageView) view.findViewById(R.id.sort_by_image);
		mPlayByImage = (ImageView) view.findViewById(R.id.listhead_icon);
		mRandomlayout = (LinearLayout) view.findViewById(R.id.random_layout);
		LinearLayout sortModeLayout = (LinearLayout) view.findViewById(R.id.sort_mode);
		if (!isHeadViewSortShow()) {
			sortModeLayout.setVisibility(View.GONE);
		}
		// The saved order replaces the argument order only when the argument order has a label.
		// The header icon shows the time image when the label is the time label, and the spelling
		// image otherwise.
		if(getSortOrderWord() != null){
			mSortOrder = MusicPreference.getNativeSortOrder(GnMusicApp.getInstance());
			mSortByWhich.setText(getSortOrderWord());
			if(mSortByWhich.getText().equals(getString(R.string.sort_by_time))){
				if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE || getActivity() instanceof WhiteBackgroundActivity ){
					mSortByImage.setImageResource(R.drawable.sort_time_skin_white);
				}else{
					mSortByImage.setImageResource(R.drawable.sort_time);
				}
			}else{
				if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE || getActivity() instanceof WhiteBackgroundActivity ){
					mSortByImage.setImageResource(R.drawable.sort_spell_skin_white);
				}else{
					mSortByImage.setImageResource(R.drawable.sort_spell);
				}
			}
		}
		sortModeLayout.setOnClickListener(getSortModeClickListener());
		mRandomlayout.setOnClickListener(getRandomClickListener());
	}
	
	public DownloadListener downloadListener = new DownloadStatusChangeRefreshListener() {
		
		@Override
		public void refreshForsStartDownload() {
		}
		
		@Override
		public void refreshForPauseDownload() {
		}
		
		@Override
		public void refreshForDownloadComplete(TrackInfoItem trackInfoItem) {
			// Rows are matched on the SDK song id against the finished item's song id. Each match
			// is marked downloaded and gets the new bitrate and file link, and the list is then
			// redrawn.
			mDownloadingSongIds = MusicDownloadManager.getInstance().getNowDownloadingSongIds();
			if (mTrackList != null) {
				for (TrackInfoItem song : mTrackList) {
					if (song.getSDKSongId() == trackInfoItem.getSongId()) {
						song.setHasBeeanDownloaded(true);
						song.setBitrate(trackInfoItem.getBitrate());
						song.setFileLink(trackInfoItem.getFileLink());
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void refreshForAllSongDownloadComplete() {
		}
	};
	
}
