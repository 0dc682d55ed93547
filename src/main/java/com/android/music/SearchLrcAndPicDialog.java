/*
 * Runs a two-step dialog that lets the user pick an artist picture and a lyric file for the
 * playing song from candidates fetched online. The input dialog collects the search terms.
 * Confirming it opens a result dialog with a progress bar and starts one picture thread and one
 * lyric thread, which download candidates into a cache folder and build mPicList and mLrcList.
 * Each thread posts a done or cancel message to a main-looper handler, which counts down from two
 * and fills the scroll strips once both have reported. Confirming the result dialog copies the
 * chosen files, or writes empty files for slot 0, to the player's cache paths and asks the
 * activity to reload them.
 */
package com.android.music;

import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.onlineserver.implementor.CUCCMusic;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.OnlineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One shared instance is kept in mDialog. The lists, selections, threads and counters all live on
 * that instance and are reset by start, clearList and destroyInstance.
 */
public class SearchLrcAndPicDialog {

	// Placeholder text found in downloaded lyric files that carry no lyrics
	private static final String LRC_NO_CONTENT = "本内容暂无歌词";
	private static String TAG = "SearchLrcAndPicDialog";
	/**
	 * Created lazily by getInstance and cleared by destroyInstance, so the next getInstance builds
	 * a fresh object bound to the current activity.
	 */
	private static SearchLrcAndPicDialog mDialog = null;
	/**
	 * Bound to the main looper, so handleMessage and the view updates it makes run on the UI
	 * thread. Worker threads check it for null before posting, because destroyInstance sets it to
	 * null.
	 */
	private MyHandler mHandler;
	private MediaPlaybackActivity mActivity;
	private String PIC_SAVE_PATH;
	private String LRC_SAVE_PATH;
	private String CONFIG_PATH;
	/**
	 * Separates artist from title in the config file, and also joins lyric lines for display in
	 * getLrcStringFromFile.
	 */
	private String CONFIG_SEPARATOR = "\r\n";
	private static String SEARCH_SAVE_PATH = OnlineUtil.MUSIC_PATH + "/" + ".search";
	private EditText mEtLrcTitle;
	private EditText mEtLrcArtist;
	/**
	 * mTitle and mArtist are the song's own values and pick the destination paths in
	 * handleSureClick. The _Search pair holds the edited terms used for the queries and the config
	 * file.
	 */
	private String mTitle;
	private String mArtist;
	private String mTitle_Search;
	private String mArtist_Search;
	private Button mBtWrong;
	private HorizontalScrollView mPicScrollView;
	private HorizontalScrollView mLrcScrollView;
	private RelativeLayout mRlShowView;
	private ProgressBar mPBar;
	private AmigoAlertDialog mShowDlg;
	private List<PicRes> mPicList;
	private List<LrcRes> mLrcList;
	/**
	 * Values for mSearchType, set by parseConfig. ALL downloads both pictures and lyrics, ONLY_LRC
	 * keeps cached pictures but downloads lyrics again, and NONE reuses both caches.
	 */
	private int TYPE_SEARCH_ALL = 0;
	private int TYPE_SEARCH_ONLY_LRC = 1;
	private int TYPE_SEARCH_NONE = 2;
	private int mSearchType;
	/**
	 * Index into mPicList or mLrcList. The value -1 means nothing is chosen and 0 means the first,
	 * fixed entry; start resets both to -1.
	 */
	private int mPicSelect;
	private int mLrcSelect;
	private int PIC_SCALE_WIDTH = 300;
	private int PIC_SCALE_HEIGHT = 300;
	private SearchPicThread mPicThread;
	private SearchLrcThread mLrcThread;
	/**
	 * Width in pixels of the empty spacer view placed before the items in each strip.
	 */
	private int DIALOG_MARGIN_LEFT = 48;
	/**
	 * mCount is set to this before the threads start, and the handler decrements it once per
	 * accepted message.
	 */
	private int COUNT_THREAD = 2;
	private int mCount;
	private static final int MSG_PIC_DONE = 1;
	private static final int MSG_LRC_DONE = 2;
	private static final int MSG_PIC_CANCEL = 3;
	private static final int MSG_LRC_CANCEL = 4;

	private SearchLrcAndPicDialog(MediaPlaybackActivity ac) {
		this.mActivity = ac;
		mHandler = new MyHandler(ac.getMainLooper());
		PIC_SAVE_PATH = SEARCH_SAVE_PATH + "/" + "pic";
		LRC_SAVE_PATH = SEARCH_SAVE_PATH + "/" + "lrc";
		CONFIG_PATH = SEARCH_SAVE_PATH + "/" + "config.ini";
	}

	/**
	 * Returns null for any activity that is not a MediaPlaybackActivity. Once an instance exists,
	 * later calls return it unchanged and ignore the activity passed in.
	 */
	public static SearchLrcAndPicDialog getInstance(Activity ac) {
		if (ac instanceof MediaPlaybackActivity) {
			if (mDialog == null)
				mDialog = new SearchLrcAndPicDialog((MediaPlaybackActivity) ac);
			return mDialog;
		} else {
			return null;
		}
	}

	/**
	 * cancel only sets a flag, so running threads finish their current step. With mHandler already
	 * null they post no message afterwards.
	 */
	public void destroyInstance() {
		try {
			mDialog = null;
			if (mPicThread != null && mPicThread.isAlive()) {
				mPicThread.cancel();
				mPicThread = null;
			}
			if (mLrcThread != null && mLrcThread.isAlive()) {
				mLrcThread.cancel();
				mLrcThread = null;
			}
			mHandler = null;
			clearList();
			Log.i(TAG, "destroyInstance");
		} catch (Exception e) {
			Log.i(TAG, "destroyInstance : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Clears the old selections and candidates before showing the input dialog, so results from a
	 * previous song cannot be applied to this one.
	 */
	public void start(String title, String artist) {
		mTitle = title;
		mArtist = artist;
		mPicSelect = -1;
		mLrcSelect = -1;
		clearList();
		beginInputDialog();
	}

	/**
	 * Recycles each candidate bitmap before the list is dropped; slot 0 may carry no drawable and
	 * is skipped. mPicList becomes null while mLrcList is only emptied.
	 */
	private void clearList() {
		try {
			if (null != mPicList) {
				for (int i = 0; i < mPicList.size(); i++) {
					if (mPicList.get(i).bd == null)
						continue;
					mPicList.get(i).bd.setCallback(null);
					mPicList.get(i).bd.getBitmap().recycle();
				}
				mPicList.clear();
			}
			mPicList = null;
			if (mLrcList != null)
				mLrcList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void beginInputDialog() {
		View view = getInputDialog();
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
		builder.setTitle(R.string.search_pic_lrc);
		builder.setView(view);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getLrcAndPicList();
			}

		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}

	private void beginShowDialog() {
		View view = getShowDialog();
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
		builder.setTitle(R.string.search_pic_lrc);
		builder.setView(view);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleSureClick();
			}

		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		mShowDlg = builder.create();
		mShowDlg.show();
	}

	/**
	 * setSelection puts the cursor at the end of the prefilled text. A null title or artist throws
	 * inside the try, leaving later fields unset.
	 */
	private View getInputDialog() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.search_lrc_input_dialog, null);
		mEtLrcTitle = (EditText) view.findViewById(R.id.searchlrc_songname_et);
		mEtLrcArtist = (EditText) view.findViewById(R.id.searchlrc_artist_et);

		try {
			mEtLrcTitle.setText(mTitle);
			mEtLrcTitle.setSelection(mTitle.length());
			mEtLrcArtist.setText(mArtist);
			mEtLrcArtist.setSelection(mArtist.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * The result area starts hidden, so only the progress bar shows until the handler makes it
	 * visible.
	 */
	private View getShowDialog() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.search_lrc_show_dialog, null);
		mBtWrong = (Button) view.findViewById(R.id.sl_wrongbt);
		mBtWrong.setOnClickListener(wrong_OnClickListener);
		mPicScrollView = (HorizontalScrollView) view.findViewById(R.id.sl_pic_scroll);
		mLrcScrollView = (HorizontalScrollView) view.findViewById(R.id.sl_lrc_scroll);
		mRlShowView = (RelativeLayout) view.findViewById(R.id.sl_show);
		mPBar = (ProgressBar) view.findViewById(R.id.sl_pb);
		mRlShowView.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * The spacer becomes child 0 of the strip's LinearLayout. setScrollViewIcon therefore starts
	 * at child 1 and subtracts 1 to get the list index.
	 */
	private void initPicScrollView() {
		if (mPicList != null) {
			LinearLayout ll = (LinearLayout) mPicScrollView.getChildAt(0);
			TextView head = new TextView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DIALOG_MARGIN_LEFT, 0);
			head.setLayoutParams(params);
			ll.addView(head);
			for (int i = 0; i < mPicList.size(); i++) {
				View view = getPicShowView(i);
				if (view != null)
					ll.addView(view);
			}
		}
	}

	/**
	 * Position 0 keeps its text label and gets the overlay image. Every other position hides the
	 * label. The tag holds the list index that pic_OnClickListener reads.
	 */
	private View getPicShowView(int pos) {
		View view = null;
		if (mPicList != null && mPicList.size() > pos) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.artistpic_search_item, null);
			TextView tv = (TextView) view.findViewById(R.id.asi_text);
			ImageView iv = (ImageView) view.findViewById(R.id.asi_pic);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.asi_select);
			if (pos != 0)
				tv.setVisibility(View.GONE);
			else
				iv.setImageResource(R.drawable.search_close_bg);
			iv.setBackground(mPicList.get(pos).bd);
			iv_icon.setVisibility(View.GONE);
			view.setTag(pos);
			view.setOnClickListener(pic_OnClickListener);
		}
		return view;
	}

	private void initLrcScrollView() {
		if (mLrcList != null) {
			LinearLayout ll = (LinearLayout) mLrcScrollView.getChildAt(0);
			TextView head = new TextView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DIALOG_MARGIN_LEFT, 0);
			head.setLayoutParams(params);
			ll.addView(head);
			for (int i = 0; i < mLrcList.size(); i++) {
				View view = getLrcShowView(i);
				if (view != null)
					ll.addView(view);
			}
		}
	}

	/**
	 * The tag and click listener go on the text view, not the item root, because a scrolling
	 * TextView takes the touches itself.
	 */
	private View getLrcShowView(int pos) {
		View view = null;
		if (mLrcList != null && mLrcList.size() > pos) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.lrc_search_item, null);
			TextView tv = (TextView) view.findViewById(R.id.lsi_text);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.lsi_select);
			tv.setText(mLrcList.get(pos).lrc);
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			tv.setTag(pos);
			tv.setOnClickListener(lrc_OnClickListener);
			iv_icon.setVisibility(View.GONE);
		}
		return view;
	}

	private View.OnClickListener lrc_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLrcSelect = (Integer) v.getTag();
			setScrollViewIcon(mLrcScrollView, R.id.lsi_select, mLrcSelect);
		}
	};

	private View.OnClickListener pic_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPicSelect = (Integer) v.getTag();
			setScrollViewIcon(mPicScrollView, R.id.asi_select, mPicSelect);
		}
	};

	/**
	 * If reading the fields fails, the previous search terms stay in place and are used for this
	 * search.
	 */
	private void getLrcAndPicList() {
		try {
			mTitle_Search = mEtLrcTitle.getText().toString();
			mArtist_Search = mEtLrcArtist.getText().toString();
		} catch (Exception e) {
			Log.i(TAG, "getLrcAndPicList: " + e.toString());
		}
		beginShowDialog();
		searchPicAndLrc();
	}

	/**
	 * initFileEnvironment runs parseConfig on the UI thread before any worker starts, so both
	 * threads read a settled mSearchType. Each new thread stores the thread it replaces in
	 * previous and joins it first in run, so the old and new searches never fill the same folder
	 * at once. Each replaced thread is cancelled, and the handler ignores its late message because
	 * the message object is no longer the current thread.
	 */
	private void searchPicAndLrc() {
		initFileEnvironment();
		mCount = COUNT_THREAD;
		SearchPicThread oldPic = mPicThread;
		SearchLrcThread oldLrc = mLrcThread;
		mPicThread = new SearchPicThread(mActivity, mTitle_Search, mArtist_Search);
		if (oldPic != null) {
			oldPic.cancel();
			mPicThread.previous = oldPic;
		}
		mPicThread.start();
		mLrcThread = new SearchLrcThread(mActivity, mTitle_Search, mArtist_Search);
		if (oldLrc != null) {
			oldLrc.cancel();
			mLrcThread.previous = oldLrc;
		}
		mLrcThread.start();
	}

	/**
	 * Blocks until t ends. An interrupt is only logged, and the caller then carries on without
	 * waiting further.
	 */
	private static void waitFor(Thread t) {
		if (t == null)
			return;
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the search root, config file and lyric folder. The picture folder is created by
	 * SearchPicThread.
	 */
	private void initFileEnvironment() {
		File file = new File(SEARCH_SAVE_PATH);
		if (!file.exists())
			file.mkdirs();
		File config_file = new File(CONFIG_PATH);
		if (!config_file.exists()) {
			try {
				config_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		parseConfig(config_file);
		Log.i("aaa", "type = " + mSearchType);
		File lrc_file = new File(LRC_SAVE_PATH);
		if (!lrc_file.exists())
			lrc_file.mkdirs();
	}

	/**
	 * Reads the whole file in one read and splits it on CONFIG_SEPARATOR. With a saved text of
	 * "A\r\nT", searching artist A and title T gives NONE, artist A with another title gives
	 * ONLY_LRC, and any other artist gives ALL. An empty file splits into one element and gives
	 * ALL, and so does any exception.
	 */
	private void parseConfig(File configfile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configfile);
			byte[] b = new byte[(int) configfile.length()];
			fis.read(b);
			String context = new String(b);
			String[] ss = context.split(CONFIG_SEPARATOR);
			if (ss != null && ss.length >= 2) {
				if (!ss[0].equals(mArtist_Search))
					mSearchType = TYPE_SEARCH_ALL;
				else {
					mSearchType = TYPE_SEARCH_ONLY_LRC;
					if (ss[1].equals(mTitle_Search))
						mSearchType = TYPE_SEARCH_NONE;
				}
			} else
				mSearchType = TYPE_SEARCH_ALL;
		}

		catch (Exception e) {
			mSearchType = TYPE_SEARCH_ALL;
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Stores the search artist and title so the next identical search can reuse the cached
	 * downloads. Called only when both lists hold candidates beyond slot 0.
	 */
	private void saveConfig() {
		FileOutputStream fos = null;
		try {
			File file = new File(CONFIG_PATH);
			fos = new FileOutputStream(file);
			String save = mArtist_Search + CONFIG_SEPARATOR + mTitle_Search;
			byte[] bs = save.getBytes();
			fos.write(bs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removing the file makes the next parseConfig choose ALL, so cancelled or empty searches are
	 * always downloaded again.
	 */
	private void deleConfig() {
		File file = new File(CONFIG_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Shows the icon on the item whose index equals pos and hides it on every other item. Errors,
	 * such as a missing icon view, are swallowed.
	 */
	private void setScrollViewIcon(HorizontalScrollView sv, int id, int pos) {
		try {
			LinearLayout ll = (LinearLayout) sv.getChildAt(0);
			int len = ll.getChildCount();
			for (int i = 1; i < len; i++) {
				View view = ll.getChildAt(i);
				ImageView iv_icon = (ImageView) view.findViewById(id);
				if ((i - 1) == pos)
					iv_icon.setVisibility(View.VISIBLE);
				else
					iv_icon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A choice above 0 copies that candidate's file to the song's path. A choice of 0 writes an
	 * empty file there. A choice of -1 leaves the current file untouched. Each branch then asks
	 * the activity to reload. The destination uses mArtist and mTitle, not the edited search
	 * terms.
	 */
	private void handleSureClick() {
		if (mPicSelect > 0) {
			copyFile(mPicList.get(mPicSelect).path, CacheDirUtils.getSingerPicPath(mArtist));
			mActivity.refreshSingerPicFromFile();
		} else if (mPicSelect == 0) {
			createNullFile(CacheDirUtils.getSingerPicPath(mArtist));
			mActivity.refreshSingerPicFromFile();
		}
		if (mLrcSelect > 0) {
			copyFile(mLrcList.get(mLrcSelect).path, LrcUtil.getLrcFilePath(mArtist, mTitle));
			mActivity.refreshLrcFromFile();
		} else if (mLrcSelect == 0) {
			createNullFile(LrcUtil.getLrcFilePath(mArtist, mTitle));
			mActivity.refreshLrcFromFile();
		}

	}

	/**
	 * Closes the result dialog before handing over to the activity's error report.
	 */
	private View.OnClickListener wrong_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				mShowDlg.dismiss();
				mActivity.handleErrorReport();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Deletes any existing destination file, then copies the whole source through channels. It is
	 * called from the UI thread in handleSureClick and from the lyric thread in downloadLrc.
	 */
	private void copyFile(String oldPath, String newPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);
			if (newfile.exists()) {
				newfile.delete();
			}
			fis = new FileInputStream(oldfile);
			fos = new FileOutputStream(newfile);
			in = fis.getChannel();
			out = fos.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (Exception e) {
			Log.i(TAG, "copyFile: " + e.toString());
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fos.close();
					in.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Leaves a zero-length file at path, replacing any file already there.
	 */
	private void createNullFile(String path) {
		try {
			File newfile = new File(path);
			if (newfile.exists()) {
				newfile.delete();
			}
			newfile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads picture candidates into PIC_SAVE_PATH, but only when mSearchType is ALL. It then
	 * rebuilds mPicList from whatever files the folder holds.
	 */
	private class SearchPicThread extends Thread {
		private Context context;
		private String title;
		private String artist;
		/**
		 * Checked between steps only; a download already in progress runs to its end.
		 */
		private boolean isCancel;
		private Thread previous;

		public SearchPicThread(Context ctx, String title, String artist) {
			super();
			this.context = ctx;
			this.title = title;
			this.artist = artist;
			this.isCancel = false;
		}

		@Override
		public void run() {
			// Waits for the superseded thread, then drops the reference so it can be collected.
			waitFor(previous);
			previous = null;
			initPicFolder();
			initPicList();
			// The message carries this thread so the handler can tell current results from stale
			// ones.
			if (!isCancel && mHandler != null)
				mHandler.obtainMessage(MSG_PIC_DONE, this).sendToTarget();
			else if (isCancel && mHandler != null)
				mHandler.obtainMessage(MSG_PIC_CANCEL, this).sendToTarget();
		}

		public void cancel() {
			isCancel = true;
		}

		/**
		 * Under ALL, old files are deleted before downloading. Otherwise the cached pictures are
		 * kept as they are.
		 */
		private void initPicFolder() {
			if (isCancel)
				return;
			File file = new File(PIC_SAVE_PATH);
			if (!file.exists())
				file.mkdirs();
			File[] files = file.listFiles();
			if (mSearchType == TYPE_SEARCH_ALL) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
				downloadPic();
			}
		}

		/**
		 * Scaling to a size different from the source makes createScaledBitmap return a new bitmap
		 * rather than the source, so clearList can recycle it without touching the background
		 * bitmap. For example, a 300x200 source is scaled to 299x300. The folder files follow in
		 * listFiles order.
		 */
		private void initPicList() {
			if (isCancel)
				return;
			try {
				File pic_file = new File(PIC_SAVE_PATH);
				File[] fs = pic_file.listFiles();
				mPicList = new ArrayList<PicRes>();
				// Slot 0 is always filled with the current background, or an entry without a
				// drawable when there is none.
				// This keeps list positions aligned with the view tags and with handleSureClick.
				GnMusicApp app = (GnMusicApp) mActivity.getApplication();
				Bitmap bp = app.getBgService().getBgDrawable().getBitmap();
				if (bp != null) {
					Bitmap scaleDest_bp = Bitmap.createScaledBitmap(bp,
							(bp.getWidth() == PIC_SCALE_WIDTH) ? (PIC_SCALE_WIDTH - 1) : (PIC_SCALE_WIDTH),
							(bp.getHeight() == PIC_SCALE_HEIGHT) ? (PIC_SCALE_HEIGHT - 1) : (PIC_SCALE_HEIGHT), true);
					PicRes res = new PicRes(new BitmapDrawable(mActivity.getResources(), scaleDest_bp), null);
					mPicList.add(res);
				} else
					mPicList.add(new PicRes(null, null));
				if (fs != null) {
					for (int i = 0; i < fs.length; i++) {
						Bitmap bitmap = MusicUtils.getScaledPic(fs[i].getAbsolutePath(), PIC_SCALE_WIDTH,
								PIC_SCALE_HEIGHT);
						BitmapDrawable bd = new BitmapDrawable(mActivity.getResources(), bitmap);
						PicRes res = new PicRes(bd, fs[i].getAbsolutePath());
						mPicList.add(res);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Files are numbered by the running counter no. When the preference check returns true,
		 * the middle download is skipped and the last file is named 1 instead of 2.
		 */
		private void downloadPic() {
			if (isCancel)
				return;
			int no = 0;
			String filePath = PIC_SAVE_PATH + "/" + no;
			OnlineUtil.downloadSingerPicFromGioneeServer(artist, filePath);
			if (!CUCCMusic.isTrafficPkgOrderByPref(context)) {
				if (isCancel)
					return;
				no++;
				filePath = PIC_SAVE_PATH + "/" + no;
				if (AppConfig.getInstance().isUseXiaMiInsteadOfBaidu()) {
					OnlineMusicServer bdServer = RealServerFactory.getOnlineMusicServer(4);
					bdServer.downloadArtistPicToFilePath(mActivity, artist, filePath, null);
				} else {
					OnlineMusicServer bdServer = RealServerFactory.getOnlineMusicServer(1);
					bdServer.downloadArtistPicToFilePath(mActivity, artist, filePath, null);
				}
			}
			if (isCancel)
				return;
			no++;
			filePath = PIC_SAVE_PATH + "/" + no;
			OnlineMusicServer cuServer = RealServerFactory.getOnlineMusicServer(3);
			cuServer.downloadArtistPicToFilePath(mActivity, artist, filePath, null);
		}
	}

	/**
	 * Fills LRC_SAVE_PATH with lyric candidates unless mSearchType is NONE, then rebuilds mLrcList
	 * from the folder.
	 */
	private class SearchLrcThread extends Thread {
		private Context context;
		private String title;
		private String artist;
		private boolean isCancel;
		private Thread previous;

		public SearchLrcThread(Context ctx, String title, String artist) {
			super();
			this.context = ctx;
			this.title = title;
			this.artist = artist;
			this.isCancel = false;
		}

		@Override
		public void run() {
			waitFor(previous);
			previous = null;
			initLrcFolder();
			initLrcList();
			if (!isCancel && mHandler != null)
				mHandler.obtainMessage(MSG_LRC_DONE, this).sendToTarget();
			else if (isCancel && mHandler != null)
				mHandler.obtainMessage(MSG_LRC_CANCEL, this).sendToTarget();
		}

		public void cancel() {
			isCancel = true;
		}

		private void initLrcFolder() {
			if (isCancel)
				return;

			File file = new File(LRC_SAVE_PATH);
			if (!file.exists())
				file.mkdirs();
			File[] files = file.listFiles();
			if (mSearchType != TYPE_SEARCH_NONE) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
				downloadLrc();
			}
		}

		/**
		 * URLs from the server chosen by AppConfig come first, and only when the preference check
		 * returns false. URLs from server 3 always follow.
		 */
		private List<String> getLrcUrlList() {
			List<String> urllist = new ArrayList<String>();
			if (!CUCCMusic.isTrafficPkgOrderByPref(context)) {
				OnlineMusicServer bdServer;
				if (AppConfig.getInstance().isUseXiaMiInsteadOfBaidu()) {
					bdServer = RealServerFactory.getOnlineMusicServer(4);
				} else {
					bdServer = RealServerFactory.getOnlineMusicServer(1);
				}

				List<String> urllist_bd = bdServer.getLrcFileList(context, artist, title);
				if (urllist_bd != null)
					urllist.addAll(urllist_bd);
			}
			OnlineMusicServer cuServer = RealServerFactory.getOnlineMusicServer(3);
			List<String> urllist_cu = cuServer.getLrcFileList(context, artist, title);
			if (urllist_cu != null)
				urllist.addAll(urllist_cu);
			return urllist;
		}

		/**
		 * File 0 comes from the first download, and each URL then yields the next number. A
		 * "lrcfileloadsuccess" entry copies the song's existing lyric file instead of downloading.
		 * After each numbered file, a first line containing LRC_NO_CONTENT gets the file deleted;
		 * file 0 is not checked. A missing file is only logged.
		 */
		private void downloadLrc() {
			if (isCancel)
				return;
			int no = 0;
			String path = LRC_SAVE_PATH + "/" + no;
			OnlineUtil.downloadLrcFileFromGioneeServer(title, artist, path);
			List<String> urllist = getLrcUrlList();
			for (int i = 0; i < urllist.size(); i++) {
				if (isCancel)
					return;
				no++;
				path = LRC_SAVE_PATH + "/" + no;
				if ("lrcfileloadsuccess".equals(urllist.get(i))) {
					copyFile(LrcUtil.getLrcFilePath(artist, title), path);
				} else
					OnlineUtil.downloadSingleFile(urllist.get(i), path);

				try {
					File file = new File(path);
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String text;
					try {
						text = reader.readLine();
					} finally {
						reader.close();
					}
					if (text != null) {
						if (text.contains(LRC_NO_CONTENT))
							file.delete();
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "downloadLrc e=" + e.toString());
				}
			}

		}

		/**
		 * Slot 0 is the close label with a null path, which keeps indexes aligned with
		 * handleSureClick. If cancelled partway, the list is left partly filled.
		 */
		private void initLrcList() {
			if (isCancel)
				return;
			try {
				File lrc_file = new File(LRC_SAVE_PATH);
				File[] fs = lrc_file.listFiles();
				mLrcList = new ArrayList<LrcRes>();
				LrcRes res = new LrcRes(mActivity.getResources().getString(R.string.search_close_lrc), null);
				mLrcList.add(res);
				for (int i = 0; i < fs.length; i++) {
					if (isCancel)
						return;
					getLrcStringFromFile(fs[i].getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		/**
		 * Sorts the parsed lines by position and joins their text with CONFIG_SEPARATOR. A file
		 * that yields no lines still adds an entry with an empty string.
		 */
		private void getLrcStringFromFile(String path) {
			List<LrcLine> list = new ArrayList<LrcLine>();
			LrcUtil.getLinesFromFile(path, list);
			ComparatorLrcLine cpt = new ComparatorLrcLine();
			Collections.sort(list, cpt);
			String str = "";
			for (int i = 0; i < list.size(); i++) {
				str = str + list.get(i).getLrcStr() + CONFIG_SEPARATOR;
			}
			LrcRes res = new LrcRes(str, path);
			mLrcList.add(res);
		}

	}

	/**
	 * Orders lines by ascending getPos. Equal positions compare as 0, and Collections.sort is
	 * stable, so such lines keep their file order.
	 */
	private class ComparatorLrcLine implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			LrcLine l1 = (LrcLine) o1;
			LrcLine l2 = (LrcLine) o2;
			if (l1.getPos() < l2.getPos())
				return -1;
			else if (l1.getPos() == l2.getPos())
				return 0;
			else
				return 1;
		}
	}

	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what " + msg.what);
			// Messages from replaced threads return here without touching mCount.
			if (msg.obj != mPicThread && msg.obj != mLrcThread)
				return;
			mCount--;
			// Only the second counted message acts, and its own kind picks the branch even if the
			// other thread was cancelled.
			if (mCount == 0) {
				try {
					switch (msg.what) {
					case MSG_PIC_DONE:
					case MSG_LRC_DONE:
						initPicScrollView();
						initLrcScrollView();
						// The config is kept only when both searches found something beyond slot
						// 0, so an empty result is retried on the next search.
						if (mPicList != null && mPicList.size() > 1 && mLrcList != null && mLrcList.size() > 1)
							saveConfig();
						else
							deleConfig();
						mRlShowView.setVisibility(View.VISIBLE);
						mPBar.setVisibility(View.INVISIBLE);
						break;
					case MSG_PIC_CANCEL:
					case MSG_LRC_CANCEL:
						deleConfig();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * A picture candidate. Slot 0 has a null path, and its drawable is null when no background
	 * bitmap exists.
	 */
	private class PicRes {
		BitmapDrawable bd;
		String path;

		public PicRes(BitmapDrawable b, String p) {
			bd = b;
			path = p;
		}
	}

	/**
	 * A lyric candidate holding its display text and source file. Slot 0 has a null path.
	 */
	private class LrcRes {
		public String lrc;
		public String path;

		public LrcRes(String l, String p) {
			lrc = l;
			path = p;
		}
	}
}
