/*
 * Base class for lyric chain steps that adds a shared check of a downloaded lyric file. Subclasses
 * download to a path and then call checkLrcIsAvailable, which judges the file and also removes it
 * when it is rejected. A false result therefore means the file is gone, unless the delete itself
 * failed.
 */
package com.android.music.mediaplayback.download;

import com.android.music.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AbsLrcChainProcess extends AbsNodeChainProcess{
	private static final int NODE_FROM_GIONEE_SERVER = 0;
	private static final int NODE_FROM_LRC_LINK = 1;
	private static final int NODE_FROM_CURRENT_SERVER = 2;
	private static final int NODE_FROM_ALL_AVAILABLE_THIRD_SERVERS = 3;
	private static final int NODE_FROM_DOWNLOADED_SONGID = 4;
	private static final int NODE_FROM_SEARCH_KEY_WORD = 5;
	private static final String LRC_NO_CONTENT = "本内容暂无歌词";
	protected static final String LOG_TAG = "AbsLrcChainProcess";
	
	/**
	 * Reads only the first line, as UTF-8. The file is rejected when that line contains the
	 * no-lyrics marker text or when the file is 25 bytes or shorter; for example, an empty file
	 * has no first line and length 0, so it fails on size. Any exception, such as a missing path,
	 * also returns false and deletes the file.
	 */
	protected boolean checkLrcIsAvailable(String path) {
		boolean isSucceed = true;
		File lrcFile = null;
		BufferedReader br = null;
		try {
			lrcFile = new File(path);
			FileInputStream fis = new FileInputStream(lrcFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			String firstLine = br.readLine();
			if ((firstLine != null && firstLine
					.contains(LRC_NO_CONTENT))
					|| lrcFile.length() <= 25) {
				isSucceed = false;
				if (!lrcFile.delete()) {
					LogUtil.i(LOG_TAG, "checkLrcIsAvailable delete fail.");
				}
			}
		} catch (Exception e) {
			isSucceed = false;
			if (lrcFile != null) {
				if (!lrcFile.delete()) {
					LogUtil.i(LOG_TAG, "checkLrcIsAvailable delete fail.");
				}
			}
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSucceed;
	}
	
}
