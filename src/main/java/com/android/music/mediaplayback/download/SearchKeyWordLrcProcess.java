/*
 * Looks up lyrics for a song by keyword search on the online music server and saves each usable
 * lyric file it finds. The first page of up to five search results is filtered to titles equal to
 * the requested song name with a nonzero song id. Each kept id is then resolved to its lyric link,
 * downloaded to LRC_SAVE_PATH under the current mCounter value, and checked with
 * checkLrcIsAvailable. A file that passes stays and advances mCounter, while one that fails is
 * deleted. process returns true when at least one download passed.
 */
package com.android.music.mediaplayback.download;

import com.android.music.mediaplayback.search.LrcSearch;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyWordLrcProcess extends AbsLrcChainProcess{
    private static final int SEARCH_PAGE_INDEX = 1;
    private static final int SEARCH_PAGE_SIZE = 5;
    @Override
    public boolean process(LrcRequest request){
        String songName = request.mSongName;
        String filePath = request.mSavedPath;
        List<Long> songIdList = new ArrayList<Long>();
        boolean result = false;
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        //get song id from search
        List<TrackInfoItem> trackInfoItemlist = server.getTrackListFromSearch(SearchKeyWordLrcProcess.SEARCH_PAGE_INDEX, SearchKeyWordLrcProcess.SEARCH_PAGE_SIZE, songName);
        if(trackInfoItemlist != null && trackInfoItemlist.size() != 0){
            final int searchedNum = trackInfoItemlist.size();
            for(int i=0;i<searchedNum ;i++){
                TrackInfoItem searchedItem = trackInfoItemlist.get(i);
                String searchedSongName = searchedItem.getTitle();
                // Exact, case-sensitive title match, so a result titled "song" or "Song " is
                // dropped when the request is "Song".
                if(songName.equals(searchedSongName)){
                    long searchSongId = searchedItem.getSongId();
                    // An id of 0 is treated as no id and skipped.
                    if(searchSongId != 0) songIdList.add(Long.valueOf(searchSongId));
                }
            }
            
            if(songIdList.size() == 0 ){
                result = false;
            }else{
                // The loop does not stop at the first success, so several matching ids can each
                // leave a saved file, each under its own counter value.
                for(int i = 0; i< songIdList.size() ;i++){
                    long searchId = songIdList.get(i).longValue();
                    //get lyc link
                    String lrcLink = server.getTrackInfoFromId(searchId).getLrcLink();
                    if(lrcLink != null && !lrcLink.equals("")){
                        //save lyc content
                        String path = LrcSearch.LRC_SAVE_PATH + "/" + mCounter;
                        // A failed check deletes this file and leaves mCounter as it was, so the
                        // next attempt reuses the same path.
                        OnlineUtil.downloadSingleFile(lrcLink, path);
                        //check lyc content
                        boolean isSucceed = checkLrcIsAvailable(path);
                        if(isSucceed){
                            //update status
                            mCounter ++;
                            result = true;
                            LogUtil.i("AbsLrcChainProcess","download lrc successful from search keyword, song name == " + songName);
                        }else{
                            FileUtil.deleteFile(path);
                        }
                    }
                }
            }
        }else{
            result = false;
        }
        return result;
    }
}
