/*
 * Searches for artist and album pictures on a background thread, lets the user pick one from a
 * scroll view, and installs it as the song's picture. SearchPicThread empties the pic folder and
 * downloads up to four numbered images unless the search is in the saved config. It then decodes
 * each file into a scaled BitmapDrawable in mPicList, behind a "none" entry at index 0.
 * handleSureClick copies the chosen file to the album or singer picture path. When the song is
 * offline and the searched artist differs from its artist, SongInfoThread moves the song, its
 * pictures and its lyrics to the new artist, then posts to mPicHandler so the activity refreshes.
 */
package com.android.music.mediaplayback.search;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.MediaPlaybackActivity;
import com.android.music.R;
import com.android.music.mediaplayback.songinfo.SongInfoModify;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.search.MusicSearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pic Search and Refresh
 * 
 * 
 */
public class PicSearch extends AbsSearch {

	private final static String TAG = "PicSearch";
	/**
	 * Folder the thread empties and refills; downloadPic names its files 0 to 3.
	 */
	private String PIC_SAVE_PATH = SEARCH_SAVE_PATH + "/pic";

	/**
	 * Width in pixels of the blank spacer placed before the first item.
	 */
	private final static int DIALOG_MARGIN_LEFT = 48;

	/**
	 * Size passed to ImageUtil.getScaledPic for every picture listed.
	 */
	private final static int PIC_SCALE_WIDTH = 300;

	private final static int PIC_SCALE_HEIGHT = 300;

	private final static int SONG_INFO_MODIFIED = 1;

	/**
	 * Pic Search Thread Handle
	 */
	private SearchPicThread mPicThread;

	/**
	 * Index 0 holds a PicRes whose drawable and path are null; later entries own their bitmaps,
	 * which clearList recycles.
	 */
	private List<PicRes> mPicList;
	private int mPicSelect;
	private SongInfoThread mSongInfoThread;
	/**
	 * Saved with the config; it stays the string "null" unless the album cover download succeeds,
	 * in which case it holds mAlbum.
	 */
	private String mAlbum_Search = "null";

	private SongInfoModify mInfoModifyer;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this object; SongInfoThread uses it to get back there before the refresh.
	 */
	private Handler mPicHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SONG_INFO_MODIFIED:
				// Refreshes with the searched artist, which SongInfoThread has just written to the
				// song.
				mActivity.refreshSongInfo(mTitle, mArtist_Search);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener pic_OnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// getPicShowView sets this tag on the whole item view.
			mPicSelect = (Integer) v.getTag();
			setScrollViewIcon(mScrollView, R.id.asi_select, mPicSelect);
		}
	};

	public PicSearch(MediaPlaybackActivity activity) {
		super(activity);
		mInfoModifyer = new SongInfoModify(activity);
	}

	protected String getInputDialogTitle() {
		return mActivity.getString(R.string.media_search_pic);
	}

	protected void clearList() {
		mPicSelect = -1;
		if (mPicList != null) {
			for (int i = 0; i < mPicList.size(); i++) {
				// the default "none" entry has no drawable
				if (mPicList.get(i).bd != null) {
					// Each bitmap is detached and recycled before the list is emptied, so views
					// built from these drawables can't draw them afterwards.
					mPicList.get(i).bd.setCallback(null);
					if (mPicList.get(i).bd.getBitmap() != null) {
						mPicList.get(i).bd.getBitmap().recycle();
					}
				}
			}
			mPicList.clear();
		}
	}

	protected int getListSize() {
		return mPicList != null ? mPicList.size() : 0;

	}

	/**
	 * copy selected pic file to the album or singer pic path; refresh ui;
	 */
	protected void handleSureClick() {
		// Does nothing if the song changed since the search began, if there are no results, or if
		// nothing was picked (-1).
		if ((mSongId == mActivity.getSongId()) && mPicList != null && mPicSelect != -1) {
			// get song related name
			String sourcePath = mPicList.get(mPicSelect).path;
			String desPath;
			String destArtist = CacheDirUtils.getSingerPicPath(mArtist);
			String destAlbum = CacheDirUtils.getAlbumFilePath(mArtist, mAlbum);
			// An album path is used when getAlbumFilePath returns one; otherwise the singer
			// picture path is used.
			if (destAlbum != null) {
				desPath = destAlbum;
			} else {
				desPath = destArtist;
			}
			// create directory if non exists
			try {
				File file = new File(FileUtil.getDirectory(desPath));
				if (!file.exists()) {
					// mkdir is tried first and mkdirs only if it fails, so missing parent folders
					// are created as well.
					if(!file.mkdir() && !file.mkdirs()) {
						LogUtil.i(TAG, "pic search create des dir fail.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// copy selected pic file(exclude none option) to the destination path
			if (mPicSelect > 0) {
				FileUtil.copyFile(sourcePath, desPath);
			} else if ((mPicSelect == 0)) {
				FileUtil.createNullFile(desPath);
			}

			// if search artist not equal to current artist,we need to check song info related
			// file;
			if ((mArtist != null && mArtist.equals(mArtist_Search)) || mActivity.getIsOnline()) {
				mActivity.refreshBg(mActivity.getSongId(),
						mActivity.getRealAlbumName(), mActivity.getArtistName());
			} else {
				mSongInfoThread = new SongInfoThread();
				mSongInfoThread.start();
			}
		}
	}

	protected void startThread() {
		// Only the artist is passed in; the song id and album are read from the fields while the
		// thread runs.
		mPicThread = new SearchPicThread(mArtist_Search);
		mPicThread.start();
	}

	protected boolean isInSpecificConfig(String searchType, String title, String artist, String album) {
		if (mType_Search.equals(searchType)) {
			LogUtil.i(TAG, "isInSpecificConfig mAlbum=" + mAlbum);
			LogUtil.i(TAG, "isInSpecificConfig album=" + album);
			LogUtil.i(TAG, "isInSpecificConfig isonline=" + mActivity.getIsOnline());
			// Cases in order: a real saved album with no current album fails; online mode with a
			// current album but no saved album fails; a saved album that differs from the current
			// one fails; anything else matches on the artist alone. E.g. mAlbum "A", saved "null",
			// offline: the artist decides.
			if ((mAlbum != null && !"".equals(mAlbum)) || album == null || "null".equals(album)) {
				if (mAlbum != null && !"".equals(mAlbum) && (album == null || "null".equals(album))
						&& mActivity.getIsOnline()) {
					LogUtil.i(TAG, "isInSpecificConfig2");
					return false;
				} else if (album != null && !"null".equals(album) && mAlbum != null && !mAlbum.equals(album)) {
					LogUtil.i(TAG, "isInSpecificConfig3");
					return false;
				} else {
					return mArtist_Search.equals(artist);
				}
			} else {
				LogUtil.i(TAG, "isInSpecificConfig1");
				return false;
			}
		}
		return false;
	}

	protected void initSecondEnvironment() {
		File file = new File(PIC_SAVE_PATH);
		if (!file.exists()) {
			if(!file.mkdirs()) {
				LogUtil.i(TAG, "initSecondEnvironment");
			}
		}
	}

	protected void destroyThread() {
		// A finished thread is left alone; a running one is only flagged, and it still posts
		// MSG_PIC_CANCEL when it ends.
		if (mPicThread != null && mPicThread.isAlive()) {
			// cancel search thread
			mPicThread.cancel();
			mPicThread = null;
		}
	}

	protected void handleSearchDone() {
		initPicScrollView();
		// A size above 1 means at least one picture besides the none entry; mAlbum_Search is saved
		// with the search, so an album cover found online is recorded.
		if (mPicList != null && mPicList.size() > 1) {
			mConfig.saveConfig(mType_Search, mTitle_Search, mArtist_Search,
					mAlbum_Search);
		} else {
			mConfig.deleteConfig();
		}
	}

	private void initPicScrollView() {
		if (mPicList != null) {
			LinearLayout layout = (LinearLayout) mScrollView.getChildAt(0);
			// A blank TextView DIALOG_MARGIN_LEFT pixels wide and zero high goes in before the
			// items as a spacer.
			TextView tv = new TextView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DIALOG_MARGIN_LEFT, 0);
			tv.setLayoutParams(params);
			layout.addView(tv);

			for (int i = 0; i < mPicList.size(); i++) {
				View view = getPicShowView(i);
				if (view != null) {
					layout.addView(view);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private View getPicShowView(int pos) {
		View view = null;
		if (mPicList != null && mPicList.size() > pos) {
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.artistpic_search_item, null);
			TextView textView = (TextView) view.findViewById(R.id.asi_text);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.asi_pic);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.asi_select);

			// Entry 0 shows its label and a fixed close image; picture entries hide the label and
			// show their bitmap as the background. Entry 0's drawable is null, so it gets no
			// background.
			if (pos != 0) {
				textView.setVisibility(View.GONE);
			} else {
				iv_pic.setImageResource(R.drawable.search_close_bg);
			}
			iv_pic.setBackground(mPicList.get(pos).bd);
			iv_icon.setVisibility(View.GONE);

			// The whole item is tagged and clickable, unlike the lyrics list, where only the text
			// is.
			view.setTag(Integer.valueOf(pos));
			view.setOnClickListener(pic_OnClickListener);
		}
		return view;
	}

	/**
	 * get the show remind string when have matched contents; 1.for different
	 * pics; 2.for different lrcs;
	 */
	protected String getMatchedRemind() {
		return mActivity.getResources().getString(R.string.matched_pic_remind);
	}

	/**
	 * get the show remind string when have no matched contents; 1.for different
	 * pics; 2.for different lrcs;
	 */
	protected String getNoContentRemind() {
		return mActivity.getResources().getString(R.string.nomatched_pic_remind);
	}

	/**
	 * Scaled preview drawable and source file path; both are null for the none entry.
	 */
	private static class PicRes {
		BitmapDrawable bd;
		String path;

		public PicRes(BitmapDrawable b, String p) {
			bd = b;
			path = p;
		}
	}

	/**
	 * Pic Search
	 * 
	 */
	private class SearchPicThread extends Thread {

		/**
		 * Set by cancel from another thread and checked between steps and in the download and
		 * decode loops.
		 */
		private boolean isCancel;
		private String artist;

		public SearchPicThread(String a) {
			artist = a;
			isCancel = false;
		}

		@Override
		public void run() {
			initPicFolder();
			initPicList();
			// When mHandler is set, exactly one message is posted: done if never cancelled, cancel
			// otherwise.
			if (!isCancel && mHandler != null) {
				// search done
				mHandler.obtainMessage(MSG_PIC_DONE)
						.sendToTarget();
			} else if (isCancel && mHandler != null) {
				// search cancelled
				mHandler.obtainMessage(MSG_PIC_CANCEL)
						.sendToTarget();
			}
		}

		public void cancel() {
			isCancel = true;
		}

		private void initPicFolder() {
			if (!isCancel) {
				try {
					File folder = new File(PIC_SAVE_PATH);
					if (!folder.exists()) {
						if (!folder.mkdirs()) {
							LogUtil.i(TAG, "initPicFolder");
						}
					}
					File[] files = folder.listFiles();
					// Files from a saved search are reused; otherwise plain files are deleted and
					// downloadPic fills the folder again.
					if (!mConfig.isInConfig()) {
						// delete old files
						for (int i = 0; i < files.length; i++) {
							if (files[i].isFile()) {
								if (!files[i].delete()) {
									LogUtil.i(TAG, "initPicFolder1");
								}
							}
						}
						downloadPic();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		private void initPicList() {
			if (!isCancel) {
				try {
					File folder = new File(PIC_SAVE_PATH);
					File[] files = folder.listFiles();

					// Built in a local list so that mPicList is replaced only when the scan ends
					// without a cancel; a cancelled scan recycles its own bitmaps instead.
					List<PicRes> tmps = new ArrayList<PicRes>();
					PicRes defaultRes = new PicRes(null, null);
					tmps.add(defaultRes);
					if (files != null) {
						for (int i = 0; i < files.length && !isCancel; i++) {
							Bitmap bitmap = ImageUtil.getScaledPic(
									files[i].getAbsolutePath(),
									PIC_SCALE_WIDTH, PIC_SCALE_HEIGHT);

							BitmapDrawable bd = new BitmapDrawable(
									mActivity.getResources(), bitmap);
							PicRes res = new PicRes(bd, files[i].getAbsolutePath());
							tmps.add(res);
						}
					}

					if (isCancel) {
						for (PicRes tmp : tmps) {
							if (tmp.bd != null && tmp.bd.getBitmap() != null) {
								tmp.bd.getBitmap().recycle();
							}
						}
					} else {
						// assign temp to the list;
						mPicList = tmps;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void downloadPic() {
			if (!isCancel) {
				// artist pic from search result to file
				int no = 0;
				// Slot 0 first gets the large image of the first artist that searchMusic returns.
				String path = PIC_SAVE_PATH + "/" + no;
				
				MusicSearchResult result = RealServerFactory.getOnlineMusicServer().searchMusic(artist, 1, 5);
				if (result != null && result.getArtistList() != null && result.getArtistList().size() != 0) {
					String pathartist = (result.getArtistList().get(0)).getArtistLargeImageUrl();
					OnlineUtil.downloadSingleFile(pathartist, path);
					LogUtil.i(TAG, "pathartist  =  " + pathartist);
				}
				

				// online mode: album cover by song id to the same file
				if (mActivity.getIsOnline()) {
					LogUtil.i(TAG, "downloadPic album");
					// In online mode the song's big cover is written to the same slot 0 path; if
					// that succeeds, mAlbum_Search records the album so the saved config carries
					// it.
					if (downloadAlbumPicBySongId(mSongId, path)) {
						mAlbum_Search = mAlbum;
					}
				}

				// singer to file
				++no;
				// Slot 1 gets the singer picture downloaded through OnlineUtil.
				path = PIC_SAVE_PATH + "/" + no;
				OnlineUtil.downloadSingerPicFromGioneeServer(artist, path);

				if (!isCancel) {
					++no;
					path = PIC_SAVE_PATH + "/" + no;
					// Slot 2 comes from the server for the configured music library type, and slot
					// 3 from getOnlineMusicServer(3); each is skipped if the search was cancelled
					// or the factory returns null.
					OnlineMusicServer server = RealServerFactory.getOnlineMusicServer(AppConfig.getInstance().getMusicLibType());
					if (server != null) {
						server.downloadArtistPicToFilePath(artist, path);
					}
					if (!isCancel) {
						++no;
						path = PIC_SAVE_PATH + "/" + no;
						OnlineMusicServer cuccServer = RealServerFactory.getOnlineMusicServer(3);
						if (cuccServer != null) {
							cuccServer.downloadArtistPicToFilePath(artist, path);
						}
					}
				}
			}
		}

		private boolean downloadAlbumPicBySongId(long songId, String path) {
			// Any error, including a null server, is caught and reported as false.
			boolean isLoadSuccess = false;
			try {
				OnlineMusicServer musicServer = RealServerFactory
						.getOnlineMusicServer();
				String urlString = musicServer
						.getBigCoverPicUrlFromSongId(songId);
				isLoadSuccess = OnlineUtil.downloadSingleFile(urlString, path);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return isLoadSuccess;
		}
	}

	/**
	 * Moves the song to mArtist_Search: database, file tags, picture files and lyrics file, in
	 * that order, then signals mPicHandler. It has no cancel flag.
	 */
	private class SongInfoThread extends Thread {

		@Override
		public void run() {
			// 1.modify database info
			mInfoModifyer.modifyDatabaseInfo(mSongId, mArtist_Search);

			// 2.modify file info
			mInfoModifyer.modifyFileInfo(mArtist_Search, mTitle, mAlbum, mFilePath);

			// 3.notify all users
			mInfoModifyer.notifyAllUsers();

			// 4. rename pic files
			String desPath = null;
			String srcAlbumPath = CacheDirUtils.getAlbumFilePath(mArtist, mAlbum);
			// The album picture is moved when one exists for the old artist, otherwise the singer
			// picture; either way it goes from mArtist to mArtist_Search.
			if (srcAlbumPath != null) {
				desPath = CacheDirUtils.getAlbumFilePath(mArtist_Search, mAlbum);
				mInfoModifyer.modifyRelatedPicFile(desPath, srcAlbumPath);
			} else {
				desPath = CacheDirUtils.getSingerPicPath(mArtist_Search);
				mInfoModifyer.modifyRelatedPicFile(desPath,
						CacheDirUtils.getSingerPicPath(mArtist));
			}

			// 5. rename lrc files
			String srcLrcPath = LrcUtil.getLrcFilePath(mArtist, mTitle);
			// The lyrics file is found by the old artist and title and handed over with the new
			// artist.
			mInfoModifyer.modifyRelatedLrcFile(mTitle, mArtist_Search, srcLrcPath);

			// 6.notify ui to refresh song info
			Message message = mPicHandler.obtainMessage();
			// Posts to mPicHandler so that the refresh runs on its looper rather than on this
			// thread.
			message.what = SONG_INFO_MODIFIED;
			mPicHandler.sendMessage(message);
		}

	}
}
