/*
 * Asks the default online server from RealServerFactory for lyric URLs by artist and song name,
 * then downloads them in order into the request's saved path. It stops at the first download that
 * OnlineUtil reports as successful.
 */
package com.android.music.mediaplayback.download;

import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.util.List;

public class CurrentServerLrcProcess extends AbsLrcChainProcess {

	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		String songName = lrcRequest.getmSongName();
		String artistName = lrcRequest.getmArtistName();
		String lrcPath = lrcRequest.getmSavedPath();
		OnlineMusicServer onlineMusicServer = RealServerFactory.getOnlineMusicServer();
		List<String> lrcurllist = onlineMusicServer.getLrcFileList(
				artistName, songName);
		
		LogUtil.i(LOG_TAG, "download lrc from current server, lrcurllist == " + lrcurllist);
		
		if (lrcurllist == null || lrcurllist.size() == 0) {
			isSucceed = false;
		} else {
			for (int i = 0; i < lrcurllist.size(); i++) {
				String lrcurl = lrcurllist.get(i);
				// Each attempt overwrites the same path. Success here comes from the download
				// result alone, without checkLrcIsAvailable, and a failure deletes the file before
				// the next URL is tried. If every URL fails, false is returned.
				isSucceed = OnlineUtil.downloadSingleFile(lrcurl, lrcPath);
				if (isSucceed) {
					mCounter ++;
					LogUtil.i(LOG_TAG, "download lrc successful from current server, song name == " + songName);
					break;
				} else {
					LogUtil.i(LOG_TAG, "download lrc fail from current server, song name == " + songName);
					FileUtil.deleteFile(lrcPath);
				}
			}
		}
		
		return isSucceed;
	}
	
}
