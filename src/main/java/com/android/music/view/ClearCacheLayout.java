/*
 * Shows the combined size of several cache directories under the SD root and, on tap, asks for
 * confirmation and then deletes them. After inflation it registers the directory list, applies
 * skin colours to the two labels and starts a background thread. That thread sums the sizes and
 * posts the formatted total back through the hosting Activity's UI thread. Any visibility change
 * dismisses an open dialog.
 */
package com.android.music.view;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheLayout extends LinearLayout{
	private Context mContext;
	private String LOG_TAG = "ClearCacheLayout";
	private List<String> pathes = new ArrayList<String>();
	private TextView cache_data;
	private AmigoAlertDialog dialog;
	/**
	 * Running total in bytes. getDirFileSize only adds to it and never resets it.
	 */
	private long dirSize = 0;

	public ClearCacheLayout(Context context) {
		super(context);
		mContext = context;
	}

	public ClearCacheLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
	}

	public ClearCacheLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public ClearCacheLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View view = findViewById(R.id.cache_layout);

		// Each entry is relative to SDROOTPATH. They are appended on every onFinishInflate run.
		pathes.add(FilePathUtils.PIC_PATH);
		pathes.add(FilePathUtils.SEARCH_SONGER_PATH);
		pathes.add(FilePathUtils.SONG_BOARD_PIC_PATH);
		pathes.add(FilePathUtils.BILL_BOARD_PIC_PATH);
		pathes.add(FilePathUtils.BANNER_PATH);
		pathes.add(FilePathUtils.SORT_PATH);
		pathes.add(FilePathUtils.SINGER_PHOTO_PIC_TEMP_PATH);
		pathes.add(FilePathUtils.SINGER_PHOTO_PIC_SAVE_PATH);

		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showClearCacheDialog();
			}
		});
		TextView clearTitle = (TextView) findViewById(R.id.clear_cache_title);
		cache_data = (TextView) findViewById(R.id.cache_data);
		clearTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		cache_data.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		// The layout sits in an activity, which posts the size back to its UI thread.
		getCacheSize((Activity)mContext);
	}


	private long getDirFileSize() {
		for (int i = 0; i < pathes.size(); i++) {
			String path = FilePathUtils.SDROOTPATH + pathes.get(i);
			File dirFile = new File(path);
			// Directories that do not exist add nothing to the total.
			if (dirFile.exists()) {
				dirSize = dirSize + FileUtil.getFileSizes(dirFile);
			}
		}
		return dirSize;
	}

	public void showClearCacheDialog() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext, 6);
		builder.setTitle(mContext.getString(R.string.cache_title));
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The deletion runs in the click callback, on the UI thread. It goes
						// through the same list that was measured.
						for (int i = 0; i < pathes.size(); i++) {
							FileUtil.deleteFolderFile(FilePathUtils.SDROOTPATH
									+ pathes.get(i), true);
						}
						// The label is set to a fixed zero text rather than measured again after
						// deleting.
						cache_data.setText("0.0M");
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(true);
		builder.setMessage(mContext.getString(R.string.clear_cache_message));
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Only the measuring runs off the UI thread. Any Throwable is logged and the label is left
	 * unchanged.
	 */
	public void getCacheSize(final Activity context) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					getDirFileSize();
					// This reads the shared field that getDirFileSize has just updated, not its
					// return value. Both hold the same total.
					final String size = FileUtil.formetFileSize(dirSize);
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d(LOG_TAG, "size =" + size);
							if (cache_data != null) {
								cache_data.setText(size);
							}
						}
					});
				} catch (Throwable e) {
					Log.d(LOG_TAG, "getCacheSize error=" + e.toString());
				}
			}
		});
		thread.start();
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// This fires on any visibility change, including becoming visible.
		closeDialog();
	}
}
