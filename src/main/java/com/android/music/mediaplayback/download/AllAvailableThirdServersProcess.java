/*
 * A manual lyric step that gathers candidate lyric URLs from two servers chosen through
 * RealServerFactory and downloads every one, keeping each file that passes checkLrcIsAvailable.
 * Unlike the other steps, it writes under LrcSearch.LRC_SAVE_PATH rather than to the request's
 * saved path, and it names the files by mCounter.
 */
package com.android.music.mediaplayback.download;

import com.android.music.mediaplayback.search.LrcSearch;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.List;

public class AllAvailableThirdServersProcess extends AbsLrcChainProcess {
	
	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		String songName = lrcRequest.getmSongName();
		String artistName = lrcRequest.getmArtistName();
		List<String> lrcurllist = new ArrayList<String>();
		List<String> tmplrcurl = null;
		// A null server is skipped and a null or empty list adds nothing, so either source may be
		// missing.
		OnlineMusicServer onlineMusicServer = RealServerFactory.getOnlineMusicServer(4);
		if (onlineMusicServer != null) {
			tmplrcurl = onlineMusicServer.getLrcFileList(
					artistName, songName);
			if (tmplrcurl != null && tmplrcurl.size() > 0) {
				lrcurllist.addAll(tmplrcurl);
			}
		} 
		
		onlineMusicServer = RealServerFactory.getOnlineMusicServer(3);
		if (onlineMusicServer != null) {
			tmplrcurl = onlineMusicServer.getLrcFileList(
					artistName, songName);
			if (tmplrcurl != null && tmplrcurl.size() > 0) {
				lrcurllist.addAll(tmplrcurl);
			}
		}
		
		if (lrcurllist == null || lrcurllist.size() == 0) {
			isSucceed = false;
		} else {
			
			for (int i = 0; i < lrcurllist.size(); i++) {
				// mCounter grows only when a file is accepted, so a rejected download is
				// overwritten at the same name. For URLs a, b and c where b fails: a is saved as
				// 0, b is tried at 1 and removed, then c is saved at 1.
				String lrcSavePath = LrcSearch.LRC_SAVE_PATH + "/" + mCounter;
				String lrcurl = lrcurllist.get(i);
				OnlineUtil.downloadSingleFile(lrcurl,
						lrcSavePath);
				boolean flag = checkLrcIsAvailable(lrcSavePath);
				if (flag) {
					mCounter ++;
					// The step succeeds if at least one candidate was accepted, and later failures
					// do not clear that.
					isSucceed = true;
					LogUtil.i(LOG_TAG, "download lrc successful from all available third server, song name == " + songName);
				} else {
					FileUtil.deleteFile(lrcSavePath);
				}
			}
		}
		
		return isSucceed;
	}
	
}
