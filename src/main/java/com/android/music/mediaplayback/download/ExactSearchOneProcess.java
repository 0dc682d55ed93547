/*
 * Searches the default online server with the song and artist names joined as one keyword and
 * picks the first result whose title matches the song title. It then downloads that track's lyric
 * link to the request's saved path and keeps the file only if checkLrcIsAvailable accepts it.
 * getLrcLink does the search and the title matching, while process handles the single retry and
 * the download.
 */
package com.android.music.mediaplayback.download;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.util.List;

public class ExactSearchOneProcess extends AbsLrcChainProcess {
	private static final String STRING_SPACE = " ";
	/**
	 * The search asks for page 1 with at most five results, so only those results can match.
	 */
	private static final int SEARCH_PAGE_SIZE = 5;
	private static final int SEARCH_PAGE_INDEX = 1;
	
	@Override
	public boolean process(LrcRequest lrcRequest) {
		boolean isSucceed = false;
		
		String songName = lrcRequest.getmSongName();
		String artistName = lrcRequest.getmArtistName();
		String lrcPath = lrcRequest.getmSavedPath();
		String keyWord = songName	+ STRING_SPACE + artistName;
		String lrcurl = getLrcLink(keyWord, songName);
		LogUtil.i(LOG_TAG, "download lrc from exact word, lrclink == " + lrcurl);
		if (lrcurl == null || lrcurl.equals("")) {
			// retry with the song name alone when the artist is unknown
			if (artistName != null && artistName.equals("unknown")) {
				keyWord = songName;
				lrcurl = getLrcLink(keyWord, songName);
				if (lrcurl != null && !lrcurl.equals("")) {
					LogUtil.i(LOG_TAG, "download lrc from exact word, lrclink1 == " + lrcurl);
				} else {
					isSucceed = false;
					return isSucceed;
				}
			} else {
				isSucceed = false;
				return isSucceed;
			}
		}
		// The download result is ignored here; checkLrcIsAvailable alone decides, and it also
		// deletes a rejected file.
		OnlineUtil.downloadSingleFile(lrcurl, lrcPath);
		isSucceed = checkLrcIsAvailable(lrcPath);
		
		if (isSucceed) {
			mCounter ++;
			LogUtil.i(LOG_TAG, "download lrc successful from search exact keyword, song name == " + songName);
		} else {
			LogUtil.i(LOG_TAG, "download lrc fail from search exact keyword, song name == " + songName);
			FileUtil.deleteFile(lrcPath);
		}
		return isSucceed;
	}
	
	private String getLrcLink(String keyWord, String songName) {
		String lrcurl = null;
		
		String songTitle = songName;

		OnlineMusicServer onlineMusicServer = RealServerFactory.getOnlineMusicServer();
		List<TrackInfoItem> trackInfoItemlist = onlineMusicServer.getTrackListFromSearch(SEARCH_PAGE_INDEX,
				SEARCH_PAGE_SIZE, keyWord);
		
		if (trackInfoItemlist == null || trackInfoItemlist.size() == 0) {
			return lrcurl;
		}

		// The title is lowercased and split on hyphens. Each piece is cut at its first "(" unless
		// that is the first character, so bracketed extras are dropped. For example, "Hello
		// (Live)" becomes one piece, "hello " with a trailing space.
		songTitle = songTitle.toLowerCase();
		
		String[] songTitleSplit = songTitle.split("-");
		
		int length = songTitleSplit.length;
		if (length == 1) {
			int endSongTitle = songTitle.indexOf("(");
			if (endSongTitle > 0) {
				songTitle = songTitle.substring(0, endSongTitle);
			}
		} else if (length == 2) {
			int endSongTitle1 = songTitleSplit[0].indexOf("(");
			if (endSongTitle1 > 0) {
				songTitleSplit[0] = songTitleSplit[0].substring(0,
						endSongTitle1);
			}

			int endSongTitle2 = songTitleSplit[1].indexOf("(");
			if (endSongTitle2 > 0) {
				songTitleSplit[1] = songTitleSplit[1].substring(0,
						endSongTitle2);
			}
		} 
		
		for (int i = 0; i < trackInfoItemlist.size(); i++) {
			TrackInfoItem trackInfoItem = trackInfoItemlist.get(i);
			
			LogUtil.i(LOG_TAG, "download lrc from exact word, i=" + i +", lrclink =" + trackInfoItem.getLrcLink());
			
			String tmptitle = trackInfoItem.getTitle();
			tmptitle = tmptitle.toLowerCase();
			long id = trackInfoItem.getSongId();

			// A single piece matches when either title contains the other. A result titled "Hello"
			// matches, because "hello " contains "hello".
			if (length == 1) {
				if (tmptitle.contains(songTitle)
						|| songTitle.contains(tmptitle)) {
					// A matched result is fetched again by song id to get its lyric link, and a
					// null lookup skips that result. A null or empty link keeps the loop going to
					// the next result.
					trackInfoItem = onlineMusicServer.getTrackInfoFromId(id);
					if (trackInfoItem == null)
						continue;
					lrcurl = trackInfoItem.getLrcLink();
				}
			} else if (length == 2) {
				// Two pieces match when the result title contains either trimmed piece, or when
				// the whole lowercased title, which is not cut, contains the result title.
				if (tmptitle.contains(songTitleSplit[0].trim())
						|| tmptitle.contains(songTitleSplit[1].trim())
						|| songTitle.contains(tmptitle)) {
					trackInfoItem = onlineMusicServer.getTrackInfoFromId(id);
					if (trackInfoItem == null)
						continue;
					lrcurl = trackInfoItem.getLrcLink();
				}
			} else if (length == 3) {
				trackInfoItem = onlineMusicServer.getTrackInfoFromId(id);
				if (trackInfoItem == null)
					continue;
				lrcurl = trackInfoItem.getLrcLink();
			}
			if (lrcurl != null && !lrcurl.equals("")) {
				break;
			}
		}
		
		return lrcurl;
	}
}
