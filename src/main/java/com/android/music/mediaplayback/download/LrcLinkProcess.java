/*
 * Downloads the lyric link carried in the request, if there is one, to the request's saved path.
 */
package com.android.music.mediaplayback.download;

import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

public class LrcLinkProcess extends AbsLrcChainProcess {
	
	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		String lrcurl = lrcRequest.getmLrcLink();
		String lrcPath = lrcRequest.getmSavedPath();
		
		// A null link returns false without touching the file. For a non-null link, success comes
		// from the download result alone, and a failure deletes the saved path.
		if (lrcurl != null) {
			LogUtil.i(LOG_TAG, "download lrc from lrclink == " + lrcurl);
			isSucceed = OnlineUtil.downloadSingleFile(lrcurl, lrcPath);
			if (isSucceed) {
				mCounter ++;
				LogUtil.i(LOG_TAG, "download lrc successful from lrc link, song name == " + lrcRequest.getmSongName());
			} else {
				LogUtil.i(LOG_TAG, "download lrc fail from lrc link, song name == " + lrcRequest.getmSongName());
				FileUtil.deleteFile(lrcPath);
			}
		} 
		
		return isSucceed;
	}
	
}
