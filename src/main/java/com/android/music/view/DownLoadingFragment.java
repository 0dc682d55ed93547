package com.android.music.view;

/**
 * The list of running downloads, as com.android.music.download.DownLoadingFragment shows it, with
 * the operation a downloading list hands its row deletes to.
 */
public class DownLoadingFragment extends com.android.music.download.DownLoadingFragment {

	/** Deletes the download in a row of the list. */
	public interface DownloadOp {
		void delSong(int position);
	}
}
