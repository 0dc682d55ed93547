/*
 * Process-wide singleton that maps song ids to temporary download file paths so the files can be
 * deleted later in one pass. Adding an id that is already present replaces its path.
 * deleteAllTempDownloadFile deletes each mapped file that still exists and leaves the map entries
 * in place.
 */
package com.android.music;

import com.android.music.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DownLoadController {
	
	private static  DownLoadController instance = new DownLoadController();
	private HashMap<Long, String> downloadMap = new HashMap<Long, String>();
	
	private static final String LOG_TAG = "DownLoadController";

	private DownLoadController(){
		
	}
	
	public synchronized static DownLoadController getInstance(){
		return instance;
	}
	
	public void addDownloadSongIntoDownloadMap(long songId, String filePath){
			LogUtil.d(LOG_TAG, "songId ==" + songId + "  path ==" + filePath);
			downloadMap.put(songId, filePath);
	}
	
	
	public void removeDownloadSongById(long songId){
		downloadMap.remove(songId);
		LogUtil.d(LOG_TAG, "downloadMap.size ==" +  downloadMap.size());
	}
	
	public void deleteAllTempDownloadFile(){
		Set<Long> keySet = downloadMap.keySet();
		int tempFileSize = keySet.size();
		LogUtil.d(LOG_TAG, "tempFileSize ==" + tempFileSize );
		Iterator<Long> iterator = keySet.iterator();
		while(iterator.hasNext()){
			// Each call advances the shared iterator by exactly one key, so the hasNext check must
			// come before every call.
			deleteTempFileById(iterator);
		}
	}
		
		//delete the temp file
	private void deleteTempFileById(Iterator<Long> iterator){
			long songId = iterator.next();
			String path = downloadMap.get(songId);
			// A path stored as null is skipped instead of being passed to File.
			if(path != null){
				File file = new File(path);
				if(file.exists()){
					boolean isDeleteSucceed = file.delete();
					LogUtil.d(LOG_TAG, "delete temp file succeed ==" + isDeleteSucceed);
				}
			}
	}

}
