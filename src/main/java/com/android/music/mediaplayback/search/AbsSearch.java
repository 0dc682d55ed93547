/*
 * Runs a two-dialog search about the current song and leaves the search itself to subclasses.
 * start stores the song details and shows an input dialog prefilled with title and artist.
 * Confirming with a non-blank title opens a result dialog with a spinner, prepares the save folder
 * and config file, and calls startThread. Subclass workers report back through SearchHandler on
 * the main looper, which calls handleSearchDone and takes the result dialog out of its searching
 * state. destroy tears down the dialogs, the thread, the handler and the list.
 */
package com.android.music.mediaplayback.search;

import amigo.app.AmigoAlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Subclasses supply the dialog texts, the result list, the worker thread and the match test used
 * by ConfigUtil.isInConfig.
 */
public abstract class AbsSearch {
	private final static String LOG_TAG = "AbsSearch"; 

	/**
	 * handler的message
	 */
	protected static final int MSG_PIC_DONE = 1;
	/**
	 * Message codes handled by SearchHandler: both DONE codes end the result dialog's searching
	 * state, and both CANCEL codes delete the saved config file.
	 */
	protected static final int MSG_LRC_DONE = 2;
	protected static final int MSG_PIC_CANCEL = 3;
	protected static final int MSG_LRC_CANCEL = 4;
	private static final String BLANK_SPACE = "";
	/**
	 * Folder for search output and for config.ini; initFirstEnvironment creates it on each search
	 * if it is absent.
	 */
	protected static final String SEARCH_SAVE_PATH = FilePathUtils.MUSIC_PATH
			+ "/.search";

	/**
	 * dialog的间距
	 */
	protected static final int DIALOG_MARGIN_LEFT = 48;

	protected ConfigUtil mConfig;
	protected SearchHandler mHandler;
	protected MediaPlaybackActivity mActivity;

	protected long mSongId;

	/**
	 * Joins the four config.ini fields: saveConfig writes with it and isInConfig splits on it.
	 */
	protected String CONFIG_SEPARATOR = "\r\n";
	protected String mFilePath;
	protected String mTitle;
	protected String mArtist;
	protected String mAlbum;
	/**
	 * Localized unknown-artist name; getInputDialog does not prefill an artist equal to it.
	 */
	private String mUnkownArtist;
	protected String mType;

	/**
	 * Values the user confirmed in the input dialog; they may differ from mTitle and mArtist, and
	 * they form the result dialog's title.
	 */
	protected String mTitle_Search;
	protected String mArtist_Search;
	protected String mType_Search;

	private MyDialog mInputDlg;
	private AmigoAlertDialog mShowDlg;
	protected HorizontalScrollView mScrollView;
	private TextView mMatchedRemindTv;
	private TextView mSlText;
	private ProgressBar mPBar;
	private RelativeLayout mRlShowView;

	private EditText mEtLrcTitle;
	private EditText mEtLrcArtist;
	private Button mBtWrong;

	/**
	 * The handler is bound to the main looper, so messages posted from a worker thread update the
	 * dialogs on the UI thread.
	 */
	public AbsSearch(MediaPlaybackActivity activity) {
		mActivity = activity;
		mUnkownArtist = mActivity.getString(R.string.unknown_artist_name);
		mConfig = new ConfigUtil();
		mHandler = new SearchHandler(mActivity.getMainLooper());
	}

	/**
	 * Each start clears earlier results before showing a fresh input dialog; mAlbum keeps whatever
	 * an earlier six-argument call set.
	 */
	public void start(long songId, String type, String title, String artist,
			String filePath) {
		LogUtil.i(LOG_TAG, "AbsSearch start.....");
		mType = type;
		mSongId = songId;
		mFilePath = filePath;
		mTitle = title;
		mArtist = artist;
		LogUtil.i(LOG_TAG, "search songId == " + songId + ", type == " + type
				+ ", title == " + title + ", artist == " + artist
				+ ", filepath == " + filePath);
		clearList();
		beginInputDialog();
	}

	public void start(long songId, String type, String title, String artist,
			String filePath, String album) {
		LogUtil.i(LOG_TAG, "AbsSearch start.....");
		mType = type;
		mSongId = songId;
		mFilePath = filePath;
		mTitle = title;
		mArtist = artist;
		mAlbum = album;
		LogUtil.i(LOG_TAG, "search songId == " + songId + ", type == " + type
				+ ", title == " + title + ", artist == " + artist
				+ ", filepath == " + filePath + ", album == " + album);
		clearList();
		beginInputDialog();
	}

	/**
	 * Input dialog that remembers the DialogInterface from a rejected confirm, so a back press can
	 * set its mShowing field back to true before the normal back handling runs.
	 */
	class MyDialog extends AmigoAlertDialog {
		private DialogInterface dialogIn = null;

		public MyDialog(Context context) {
			super(context);
		}

		public void onBackPressed() {
			if (dialogIn != null)
				setDialogAlive(dialogIn, true);
			super.onBackPressed();
		}

		private void setDialog(DialogInterface d) {
			dialogIn = d;
		}
	}

	/**
	 * Writes the private mShowing field found two superclass levels above the dialog's runtime
	 * class. beginSearch writes false when it rejects the input and true otherwise; the cancel
	 * button and back press write true. Any reflection failure is only printed.
	 */
	private void setDialogAlive(DialogInterface dialog, boolean isAlive) {
		try {
			Field mShowing = dialog.getClass().getSuperclass().getSuperclass()
					.getDeclaredField("mShowing");
			mShowing.setAccessible(true);
			mShowing.set(dialog, isAlive);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new MyDialog on each call; getInputDialog must run first because it binds
	 * mEtLrcTitle and mEtLrcArtist, which beginSearch reads.
	 */
	private void beginInputDialog() {
		final View view = getInputDialog();
		mInputDlg = new MyDialog(mActivity);
		mInputDlg.setTitle(getInputDialogTitle());
		mInputDlg.setView(view);
		mInputDlg.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						beginSearch(dialog);
					}
				});
		mInputDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				mActivity.getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setDialogAlive(dialog, true);
					}
				});
		mInputDlg.show();

	}

	/**
	 * A title that is blank after trimming rejects the confirm: the dialog is recorded for
	 * MyDialog's back handling and a toast is shown. A blank artist is allowed. Otherwise the
	 * result dialog opens before searchList, so its progress views exist when the worker reports
	 * back.
	 */
	private void beginSearch(DialogInterface dialog) {
		mType_Search = mType;
		mTitle_Search = mEtLrcTitle.getText().toString();
		mArtist_Search = mEtLrcArtist.getText().toString();
		if (mTitle_Search.trim().equals("")) {
			setDialogAlive(dialog, false);
			mInputDlg.setDialog(dialog);
			MusicUtils.showToast(mActivity,
					R.string.search_title_artist_remind);
		} else {
			setDialogAlive(dialog, true);
			beginShowDialog();
			searchList();
		}
	}

	private void searchList() {
		// The folder, the subclass setup and the config file must be ready before the worker
		// thread starts.
		initEnvironment();
		startThread();
	}

	private void initEnvironment() {
		// The folder is created first because the config file lives inside it.
		initFirstEnvironment();
		initSecondEnvironment();
		initConfigEnvironment();
	}

	private void initFirstEnvironment() {
		File tempFile = new File(SEARCH_SAVE_PATH);
		if (!tempFile.exists()) {
			// A failed mkdirs is only logged; creating config.ini in that folder would then fail
			// and be printed by ConfigUtil.
			if (!tempFile.mkdirs()) { // ==Failed
				LogUtil.i(LOG_TAG, "initFirstEnvironment");
			}
		}
	}

	private void initConfigEnvironment() {
		mConfig.initConfigEnvironment();
	}

	private void beginShowDialog() {
		final View view = getShowDialog();
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mActivity);
		builder.setTitle(getShowDialogTitle());
		builder.setView(view);
		// OK hands over to the subclass through handleSureClick; cancel has no listener and only
		// closes the dialog.
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						handleSureClick();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		mShowDlg = builder.create();
		mShowDlg.show();
	}

	/**
	 * Closes the result dialog and asks the activity to report an error for the current search
	 * type; any exception, including one from a null dialog, is printed.
	 */
	private View.OnClickListener wrong_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				mShowDlg.dismiss();
				mActivity.handleErrorReport(mType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private String getShowDialogTitle() {
		// For example, title Song A and artist Artist B give "Song A Artist B"; a blank artist
		// leaves a trailing space.
		return mTitle_Search + " " + mArtist_Search;
	}

	/**
	 * Binds the result views into the fields that setDialogState and subclasses (mScrollView) use,
	 * then starts in the searching state.
	 */
	private View getShowDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View view = factory.inflate(R.layout.search_lrc_show_dialog, null);
		mBtWrong = (Button) view.findViewById(R.id.sl_wrongbt);
		mBtWrong.setOnClickListener(wrong_OnClickListener);
		mScrollView = (HorizontalScrollView) view
				.findViewById(R.id.sl_pic_scroll);
		mMatchedRemindTv = (TextView) view.findViewById(R.id.sl_pictext);
		mMatchedRemindTv.setText(getMatchedRemind());
		mRlShowView = (RelativeLayout) view.findViewById(R.id.sl_show);
		mPBar = (ProgressBar) view.findViewById(R.id.sl_pb);
		mSlText = (TextView) view.findViewById(R.id.sl_text);
		setDialogState(true);

		return view;
	}

	/**
	 * While searching, only the progress bar shows. Afterwards a list with fewer than two entries
	 * counts as empty: size 1 hides the results and shows getNoContentRemind, while size 2 shows
	 * them. The progress bar hides in both cases.
	 */
	private void setDialogState(boolean isSearching) {
		if (isSearching) {
			mRlShowView.setVisibility(View.INVISIBLE);
			mPBar.setVisibility(View.VISIBLE);
		} else {
			if (getListSize() < 2) {
				mRlShowView.setVisibility(View.INVISIBLE);
				mSlText.setText(getNoContentRemind());
				mSlText.setVisibility(View.VISIBLE);
			} else {
				mRlShowView.setVisibility(View.VISIBLE);
			}
			mPBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Prefills both fields and puts the cursor at the end of each. A null artist, the localized
	 * unknown-artist name or the literal unknown is replaced by BLANK_SPACE. Any exception while
	 * filling is printed, and the view is still returned.
	 */
	protected View getInputDialog() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View view = factory.inflate(R.layout.search_lrc_input_dialog, null);
		mEtLrcTitle = (EditText) view.findViewById(R.id.searchlrc_songname_et);
		mEtLrcArtist = (EditText) view.findViewById(R.id.searchlrc_artist_et);
		mEtLrcTitle.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud_WhiteBg());
		mEtLrcArtist.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud_WhiteBg());
		String artist = mArtist;
		if (null == artist || artist.equals(mUnkownArtist)
				|| artist.equals("unknown")) {
			artist = BLANK_SPACE;
		}
		try {
			mEtLrcTitle.setText(mTitle);
			mEtLrcTitle.setSelection((mTitle).length());
			mEtLrcArtist.setText(artist);
			mEtLrcArtist.setSelection((artist).length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	protected abstract String getInputDialogTitle();

	protected abstract String getMatchedRemind();

	protected abstract String getNoContentRemind();

	protected abstract int getListSize();

	protected abstract void initSecondEnvironment();

	protected abstract void clearList();

	protected abstract void startThread();

	protected abstract void handleSearchDone();

	protected abstract void handleSureClick();

	protected abstract void destroyThread();

	/**
	 * Shows the icon with id resid only in the entry at pos. Entries start at the second child of
	 * the scroll view's LinearLayout, so pos 0 maps to child 1; pos 2 shows child 3's icon and
	 * hides it in children 1, 2 and 4. A pos with no matching child hides every icon. Failures are
	 * printed.
	 */
	protected void setScrollViewIcon(HorizontalScrollView scrollView, int resid,
			int pos) {
		try {
			LinearLayout linear = (LinearLayout) scrollView.getChildAt(0);
			int count = linear.getChildCount();
			for (int i = 1; i < count; i++) {
				final View child = linear.getChildAt(i);
				ImageView iv_icon = (ImageView) child.findViewById(resid);
				if (i - 1 == pos) {
					iv_icon.setVisibility(View.VISIBLE);
				} else {
					iv_icon.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclass test of whether a saved record (type, title, artist, album) matches the current
	 * search.
	 */
	protected abstract boolean isInSpecificConfig(String configType,
			String configTitle, String configArtist, String configAlbum);

	/**
	 * Keeps a single search record in config.ini as four separated fields; each save overwrites
	 * the whole file.
	 */
	class ConfigUtil {
		private String CONFIG_PATH = SEARCH_SAVE_PATH + "/config.ini";
		private File mConfigFile;
		private String mConfigType;
		private String mConfigTitle;
		private String mConfigArtist;

		public ConfigUtil() {

		}

		/**
		 * Must run before isInConfig, which reads mConfigFile; a failed creation is printed and
		 * the file is still kept.
		 */
		public void initConfigEnvironment() {
			File file = new File(CONFIG_PATH);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mConfigFile = file;
		}

		/**
		 * Reads the whole file, splits it and passes the four fields to isInSpecificConfig. A new
		 * empty file, or one with fewer than four fields, throws on indexing; that failure and any
		 * other, including a null mConfigFile, yields false.
		 */
		public boolean isInConfig() { // 存储格式 4段
			boolean isInConfig = false;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(mConfigFile);
				byte[] buffer = new byte[(int) mConfigFile.length()];
				fis.read(buffer);
				String content = new String(buffer, "UTF-8");
				String[] spString = content.split(CONFIG_SEPARATOR);
				mConfigType = spString[0];
				mConfigTitle = spString[1];
				mConfigArtist = spString[2];
				String mConfigAlbum = spString[3];
				isInConfig = isInSpecificConfig(mConfigType, mConfigTitle,
						mConfigArtist, mConfigAlbum);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return isInConfig;
		}

		public void saveConfig(String type, String title, String artist) {
			// The three-field form stores the literal text null as the album.
			saveConfig(type, title, artist, "null");
		}

		public void saveConfig(String type, String title, String artist,
				String album) {
			FileOutputStream fos = null;
			try {
				File file = new File(CONFIG_PATH);
				fos = new FileOutputStream(file);
				// For example, type t, title A, artist B and album C are joined by
				// CONFIG_SEPARATOR and written as UTF-8, replacing any earlier content.
				String content = type + CONFIG_SEPARATOR + title
						+ CONFIG_SEPARATOR + artist;
				content += (CONFIG_SEPARATOR + album);
				byte[] buffer = content.getBytes("UTF-8");
				fos.write(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Called for both CANCEL messages; a failed delete is only logged.
		 */
		public void deleteConfig() {
			File file = new File(CONFIG_PATH);
			if (file.exists()) {
				if (!file.delete()) { // ==Failed
					LogUtil.i(LOG_TAG, "deleteConfig");
				}
			}
		}
	}

	/**
	 * Dialogs close before the thread stops, then the handler reference is dropped and the results
	 * cleared; any exception is logged and printed, not thrown.
	 */
	public void destroy() {
		try {
			destroyDialog();
			destroyThread();
			mHandler = null;
			clearList();
			LogUtil.i(LOG_TAG, "destroyInstance");
		} catch (Exception e) {
			LogUtil.i(LOG_TAG, "destroyInstance : " + e.toString());
			e.printStackTrace();
		}
	}

	private void destroyDialog() {
		if (mInputDlg != null) {
			mInputDlg.dismiss();
			mInputDlg = null;
		}
		if (mShowDlg != null) {
			mShowDlg.dismiss();
			mShowDlg = null;
		}
	}

	class SearchHandler extends Handler {
		SearchHandler(Looper looper) {
			super(looper);
		}

		/**
		 * The DONE cases let the subclass handle the results before setDialogState reads
		 * getListSize, so the empty check sees the finished list.
		 */
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_PIC_DONE:
					handleSearchDone();
					setDialogState(false);
					break;
				case MSG_LRC_DONE:
					handleSearchDone();
					setDialogState(false);
					break;
				case MSG_PIC_CANCEL:
				case MSG_LRC_CANCEL:
					mConfig.deleteConfig();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
