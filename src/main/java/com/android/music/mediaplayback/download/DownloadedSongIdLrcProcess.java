/*
 * Looks up the request's downloaded song id on the default online server and downloads the lyric
 * link from the returned track info to the request's saved path.
 */
package com.android.music.mediaplayback.download;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

public class DownloadedSongIdLrcProcess extends AbsLrcChainProcess {
	
	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		long songId = lrcRequest.getmDownloadedSongId();
		// -1 marks a song without a downloaded id
		if (songId != -1L) {
			String lrcPath = lrcRequest.getmSavedPath();
			OnlineMusicServer onlineMusicServer = RealServerFactory
					.getOnlineMusicServer();
			// A missing track or a null lyric link leaves isSucceed false without touching the
			// file, so the chain moves on to the next step.
			TrackInfoItem trackInfoItem = onlineMusicServer
					.getTrackInfoFromId(songId);
			if (trackInfoItem != null) {
				String lrclinkforsongid = trackInfoItem.getLrcLink();
				LogUtil.i(LOG_TAG, "download lrc from downloaded songid, lrclink == " + lrclinkforsongid);
				if (lrclinkforsongid != null) {
					// Success is taken from the download result alone; on failure, whatever is at
					// the saved path is deleted.
					isSucceed = OnlineUtil.downloadSingleFile(lrclinkforsongid,
							lrcPath);
					if (isSucceed) {
						mCounter ++;
						LogUtil.i(LOG_TAG, "download lrc successful from downloaded songid, song name == " + lrcRequest.getmSongName());
					} else {
						LogUtil.i(LOG_TAG, "download lrc fail from downloaded songid, song name == " + lrcRequest.getmSongName());
						FileUtil.deleteFile(lrcPath);
					}
				}
			}
		} 
		
		return isSucceed;
	}
	
}
