/*
 * Runs a lyrics search for the current song on a background thread and shows the results as
 * entries the user can pick. SearchLrcThread empties the lrc folder and downloads new lyrics
 * unless the search is already in the saved config. It then reads every file in that folder into
 * mLrcList, behind a fixed close entry at index 0 that has no path, and posts a done or cancel
 * message to mHandler. handleSearchDone builds the scroll view from that list. handleSureClick
 * copies the chosen file to the song's lyrics path, or writes an empty one for entry 0, and asks
 * the activity to refresh.
 */
package com.android.music.mediaplayback.search;

import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.MediaPlaybackActivity;
import com.android.music.R;
import com.android.music.mediaplayback.download.LrcDownloadInvoke;
import com.android.music.mediaplayback.download.LrcRequest;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lrc Search and Refresh
 * 
 */
public class LrcSearch extends AbsSearch {

	private static final String TAG = "LrcSearch";

	/**
	 * Shared folder that the search thread empties, fills and then lists; every file found here
	 * becomes one choice.
	 */
	public static final String LRC_SAVE_PATH = SEARCH_SAVE_PATH + "/lrc";
	
	private static final String LRC_NO_CONTENT = "本内容暂无歌词";
	
	/**
	 * Lrc Search Thread Handle
	 */
	private SearchLrcThread mLrcThread;
	
	/**
	 * Index 0 is the default close entry; each later entry comes from one file, in listFiles
	 * order.
	 */
	private List<LrcRes> mLrcList;
	/**
	 * Index into mLrcList picked by a click, or -1 when nothing is picked; clearList resets it.
	 */
	private int mLrcSelect;
	
	public LrcSearch(MediaPlaybackActivity activity) {
		super(activity);
	}
	
	protected void clearList() {
		mLrcSelect = -1;
		if(mLrcList != null){
			mLrcList.clear();
		}
	}
	
	protected int getListSize() {
		return mLrcList != null ? mLrcList.size() : 0;
	}
	
	protected String getInputDialogTitle() {
		return mActivity.getString(R.string.media_search_lrc);
	}
	
	/**
	 *  copy seleced lrc file to one place;
	 *  if none is select,create one file with no content;
	 */
	protected void handleSureClick() {
		// Entries above 0 have a file path, so the chosen file replaces the song's lyrics file; -1
		// (nothing picked) matches neither branch and changes nothing.
		if (mLrcSelect > 0) {
			FileUtil.copyFile(mLrcList.get(mLrcSelect).path,
					LrcUtil.getLrcFilePath(mArtist, mTitle));
			mActivity.refreshLrc(mActivity.getSongName(), mActivity.getRealArtistName(),
								mActivity.getLrcLink(), mActivity.getTrackFilePathName());
		} else if (mLrcSelect == 0) {
			// Entry 0 has no path, so an empty file is written at the song's lyrics path instead
			// of copying.
			FileUtil.createNullFile(LrcUtil
					.getLrcFilePath(mArtist, mTitle));
			mActivity.refreshLrc(mActivity.getSongName(), mActivity.getRealArtistName(),
					mActivity.getLrcLink(),mActivity.getTrackFilePathName());
		}
	}
	
	protected void startThread() {
		// The thread takes the search title and artist now, so later changes to these fields don't
		// reach a running search.
		mLrcThread = new SearchLrcThread(mTitle_Search, mArtist_Search);
		mLrcThread.start();
	}
	
	protected boolean isInSpecificConfig(String searchType, String title, String artist, String album) {
		// Matches only when type, title and artist all equal the current search; the album
		// argument plays no part for lyrics.
		return mType_Search.equals(searchType) && mTitle_Search.equals(title) && mArtist_Search.equals(artist);
	}
	
	protected void initSecondEnvironment() {
		File file = new File(LRC_SAVE_PATH);
		if (!file.exists()) {
			if(!file.mkdirs()) {
				LogUtil.i(TAG, "initSecondEnvironment");
			}
		}
	}
	
	protected void destroyThread(){
		// A finished thread is left alone; a running one is only flagged, and it still posts
		// MSG_LRC_CANCEL when it ends.
		if (mLrcThread != null && mLrcThread.isAlive()) {
			// cancel search thread
			mLrcThread.cancel();
			mLrcThread = null;
		}
	}
	
	protected void handleSearchDone() {
		initLrcScrollView();
		// A size above 1 means at least one file besides the default entry (e.g. size 3 = close +
		// 2 files); only then is the search saved, so a repeat search keeps the folder instead of
		// downloading.
		if (mLrcList != null && mLrcList.size() > 1) {
			mConfig.saveConfig(mType_Search, mTitle_Search, mArtist_Search);
		} else {
			mConfig.deleteConfig();
		}
	}

	private void initLrcScrollView() {
		if (mLrcList != null) {
			LinearLayout layout = (LinearLayout) mScrollView.getChildAt(0);
			// Items go into the first child of the scroll view, after a 48-pixel-wide, zero-height
			// TextView that acts as a left spacer.
			TextView tv = new TextView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					48, 0);
			tv.setLayoutParams(params);
			layout.addView(tv);

			for (int i = 0; i < mLrcList.size(); i++) {
				View view = getLrcShowView(i);
				if (view != null) {
					layout.addView(view);
				}
			}
		}
	}
	
	private View getLrcShowView(int pos) {
		View view = null;
		// A position past the end of the list returns null, which the caller skips.
		if (mLrcList != null && mLrcList.size() > pos) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.lrc_search_item,
					null);
			TextView textView = (TextView) view.findViewById(R.id.lsi_text);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.lsi_select);

			textView.setText(mLrcList.get(pos).lrc);
			// Lets long lyrics text scroll inside its item.
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			// The tag carries the list index that lrc_OnClickListener reads back; only the text
			// view is clickable here.
			textView.setTag(Integer.valueOf(pos));
			textView.setOnClickListener(lrc_OnClickListener);
			iv_icon.setVisibility(View.GONE);
		}
		return view;
	}
	
	
	private View.OnClickListener lrc_OnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Stores the clicked index and passes it to setScrollViewIcon to mark that item.
			mLrcSelect = (Integer) v.getTag();
			setScrollViewIcon(mScrollView, R.id.lsi_select, mLrcSelect);
		}
	};
	
	/**
	 * get the show remind string when have matched contents;
	 * 1.for different pics;
	 * 2.for different lrcs;
	 */
	protected String getMatchedRemind() {
		return mActivity.getResources().getString(R.string.matched_lrc_remind);
	}
	
	/**
	 * get the show remind string when have no matched contents;
	 * 1.for different pics;
	 * 2.for different lrcs;
	 */
	protected String getNoContentRemind() {
		return mActivity.getResources().getString(R.string.nomatched_lrc_remind);
	}
	
	/**
	 * Lrc Search
	 * 
	 */
	private class SearchLrcThread extends Thread {

		/**
		 * Set by cancel from another thread and checked between steps and in the file loops; work
		 * already running is not interrupted.
		 */
		private boolean isCancel;
		private String artist;
		private String title;

		public SearchLrcThread(String t, String a) {
			title = t;
			artist = a;
			isCancel = false;
		}

		@Override
		public void run() {
			initLrcFolder();
			initLrcList();
			// When mHandler is set, exactly one message is posted: done if the thread was never
			// cancelled, cancel otherwise.
			if (!isCancel && mHandler != null) {
				// search done
				mHandler.obtainMessage(MSG_LRC_DONE)
						.sendToTarget();
			} else if (isCancel && mHandler != null) {
				// search cancelled
				mHandler.obtainMessage(MSG_LRC_CANCEL)
						.sendToTarget();
			}
		}

		public void cancel() {
			isCancel = true;
		}

		private void initLrcFolder() {
			if (!isCancel) {
				File folder = new File(LRC_SAVE_PATH);
				if (!folder.exists()) {
					if(!folder.mkdirs()){
						LogUtil.i(TAG, "initLrcFolder");
					}
				}
				// if not in config,then we need to delete files in
				// folder and download new lrcs.
				File[] files = folder.listFiles();
				try {
					// When the search is already in the saved config, the cached files are kept
					// and nothing is downloaded; otherwise plain files are deleted first so that
					// old results don't mix with new ones.
					if (!mConfig.isInConfig()) {
						for (int i = 0; i < files.length; i++) {
							if (files[i].isFile()) {
								if (!files[i].delete()) {
									LogUtil.i(TAG, "initLrcFolder");
								}
							}
						}
						downloadLrc();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		private void downloadLrc() {
			if (!isCancel) {
				// hit song id not necessary in searching lrc;
				LrcRequest request = new LrcRequest(-1L, null, title, artist, null);
				// Song id -1 and null fields leave only the title and artist to drive the request.
				LrcDownloadInvoke.getInstance().manualLoadLrc(request);
			}
		}
		
		private void initLrcList() {
			if (!isCancel) {
				try {
					File folder = new File(LRC_SAVE_PATH);
					File[] files = folder.listFiles();
					// Each run replaces the list with a new one, and the close entry is always at
					// index 0.
					mLrcList = new ArrayList<LrcRes>();
					
					// add default lrc
					LrcRes res = new LrcRes(mActivity.getResources().getString(R.string.search_close_lrc), null);
					mLrcList.add(res);
					
					if (files != null) {
						// add scaned lrc files
						for (int i = 0; i < files.length && !isCancel; i++) {
							getLrcStringFromFile(files[i].getAbsolutePath());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void getLrcStringFromFile(String path) {
			List<LrcLine> list = new ArrayList<LrcLine>();
			// get lrc lines;
			LrcUtil.getLinesFromFile(path,list);
			
			// sort by time ASC
			ComparatorLrcLine cpt = new ComparatorLrcLine();
			// Lines are put in ascending getPos order before joining, e.g. positions 3000 "b" and
			// 1000 "a" give "a" + separator + "b" + separator.
			Collections.sort(list, cpt);
			
			// get lrc contents;
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < list.size(); i++){
				builder.append(list.get(i).getLrcStr() + CONFIG_SEPARATOR);
			}
			
			LrcRes res = new LrcRes(builder.toString(), path);
			// A file that yields no lines still adds an entry, with an empty lyrics string.
			mLrcList.add(res);
		}
	}
	
	/**
	 * Lyrics text to show, plus its source file path; the path is null only for the close entry.
	 */
	private static class LrcRes{
		public String lrc;
		public String path;
		
		public LrcRes(String l,String p){
			lrc = l;
			path = p;
		}
	}
	
	/**
	 * Raw Comparator that orders LrcLine by getPos; equal positions return 0, so the stable
	 * Collections.sort keeps their read order.
	 */
	private static class ComparatorLrcLine implements Comparator,Serializable{

		private static final long serialVersionUID = 1L;

		public int compare(Object arg0, Object arg1) {
			int res;
			LrcLine l1 = (LrcLine)arg0;
			LrcLine l2 = (LrcLine)arg1;
			if(l1.getPos() < l2.getPos()){
				res = -1;
			}else if(l1.getPos() == l2.getPos()){
				res = 0;
			}else{
				res = 1;
			}
			return res;
		}

	}
}
