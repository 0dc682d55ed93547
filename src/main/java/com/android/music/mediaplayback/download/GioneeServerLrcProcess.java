/*
 * The first automatic lyric step. It makes sure the lyrics folder from FilePathUtils exists, then
 * fetches lyrics by song and artist name into the request's saved path through a dedicated
 * OnlineUtil call.
 */
package com.android.music.mediaplayback.download;

import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

public class GioneeServerLrcProcess extends AbsLrcChainProcess {
	
	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		String songName = lrcRequest.getmSongName();
		String artistName = lrcRequest.getmArtistName();
		String lrcPath = lrcRequest.getmSavedPath();
		String lrcFolderPath = FilePathUtils.getLrcPath();
		if (!FileUtil.isExist(lrcFolderPath)) {
			FileUtil.createNewDirectory(lrcFolderPath);
		}
		isSucceed = OnlineUtil.downloadLrcFileFromGioneeServer(songName, artistName, lrcPath);
		// Success is accepted without checkLrcIsAvailable; a failure deletes the saved path so the
		// next step starts with no file there.
		if (isSucceed) {
			mCounter ++;
			LogUtil.i(LOG_TAG, "download lrc successful from gionee server, song name == " + songName);
		} else {
			LogUtil.i(LOG_TAG, "download lrc fail from gionee server, song name == " + songName);
			FileUtil.deleteFile(lrcPath);
		}
		
		return isSucceed;
	}
	
}
