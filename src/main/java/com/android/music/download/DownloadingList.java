/*
 * Keeps the music download queue in memory and mirrors it to a plain-text file, config.ini, under
 * DOWNLOADINGPATH, with one line per song. A lazily created singleton loads that file into a
 * synchronized list when it is first requested. Instance methods then query, add, reorder or
 * remove entries, and each one locks on the instance. Adding or moving an entry changes only
 * memory until saveDownloadingList or updateFileState rewrites the whole file. Deleting an entry
 * saves at once. addDownloadingFileInfoStatic works on the file alone: it appends one line and
 * never touches the in-memory list.
 */
package com.android.music.download;

import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class DownloadingList {
	private static final String TAG = "DownloadUtil";	

	public static final String MUSIC_DOWNLOAD_RECEIVER = "com.android.music.download";
	public static final String MUSIC_ORDER = "order";

	//MUSIC_ORDER
	//cancel
	public static final int MUSIC_ORDER_CANCEL = 0;
	//download
	public static final int MUSIC_DOWNLOADING = 0;
	public static final int MUSIC_WAIT = 1;
	public static final int MUSIC_PAUSE = 2;
	
	//msg.what
	public static final int MSG_DOWNLOAD_SCHEDULE = 0;
	public static final int MSG_DOWNLOAD_COMPLETE = 1;
	public static final int MSG_DOWNLOAD_CANCEL = 2;
	public static final int MSG_DOWNLOAD_ERROR_NULL = 3;
	public static final int MSG_DOWNLOAD_ERROR_IO = 4;
	public static final int MSG_DOWNLOAD_ERROR_NET = 5;
	public static final int MSG_DOWNLOAD_SAVEINFO = 6;
	
	public static final int MSG_DOWNLOAD_SCHEDULE_REFRESH_VIEW = 7;

	public static final int SUCCESS = 0;
	public static final int ERROR_FILEEXIST = -1;
	public static final int ERROR_NULL = -2;
	
	public static final int MSG_DOWNLOAD_ALREADY_DOWNLOAD_TOAST = 8;

	public static final int MSG_DOWNLOAD_LOCATION_CHANGED = 9;
	

	/**
	 * Entries are kept in queue order, and getPriorFileInfo relies on that order to pick the next
	 * song to wait on.
	 */
	private List<DownloadingFileInfo>	mInfoList;
	public static final String DOWNLOADINGPATH = FilePathUtils.MUSIC_PATH + "/.tmp/";
	public static final String CONFIG_NAME = "config.ini";
	public static final String CONFIG_SEPARATOR = "\r\n";
	public static final String CONFIG_SUBSEPARATOR = ";;";
	
	/**
	 * It is volatile so that the unlocked first check in getInstance sees a fully constructed
	 * object.
	 */
	private static volatile DownloadingList downloadUtil;
	
	/**
	 * One queued song, matching one line of the config file; the song is identified by the pair of
	 * miSongId and msSourceType.
	 */
	public static class DownloadingFileInfo {
		public String  	msArtist;
		public String 	msSongName;
		public long 	miSongId;
		public int		miPercent;
		/**
		 * The state is one of MUSIC_DOWNLOADING, MUSIC_WAIT or MUSIC_PAUSE.
		 */
		public int		miDownload;
		
		public String msSourceType;
		
		public DownloadingFileInfo() {
			miPercent = 0;
		}
		public DownloadingFileInfo(String msArtist,
								String msSongName,
								long miSongId,
								String msSourceType,
								int miDownload,
								int miPercent) {
			this.msArtist = msArtist;
			this.msSongName = msSongName;
			this.miSongId = miSongId;
			this.msSourceType = msSourceType;
			this.miPercent = miPercent;
			this.miDownload = miDownload;
		}
		
	}
	
	private DownloadingList() {
		mInfoList = Collections.synchronizedList(new ArrayList<DownloadingFileInfo>());
		initList();
	}
	
	private void initList() {
		analyseFileInfoStatic(DOWNLOADINGPATH + CONFIG_NAME, mInfoList);
	}
	/**
	 * Uses double-checked locking: the second null test inside the class lock stops two threads
	 * that both passed the first test from each building a list and reading the file twice.
	 */
	public static DownloadingList getInstance() {
		if(null == downloadUtil) {
			synchronized (DownloadingList.class) {
				if(null == downloadUtil)
					downloadUtil = new DownloadingList();
			}
		}
		return downloadUtil;
	}
	/**
	 * Counts only the entries whose state is MUSIC_DOWNLOADING; waiting and paused entries are not
	 * counted.
	 */
	public int getDownloadingSize() {
		synchronized (this) {
			if (null != mInfoList) {
				int size = 0;
				int len = mInfoList.size();
				for (int i = 0; i < len; i++) {
					if(mInfoList.get(i).miDownload == MUSIC_DOWNLOADING) {
						size++;
					}
				}
				return size;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the live shared list rather than a copy, so a caller's changes show up here and are
	 * saved by the next call that writes the file.
	 */
	public List<DownloadingFileInfo> getList() {
		synchronized (this) {
			if (null != mInfoList) {
				return mInfoList;
			}
		}
		return null;
	}
	
	/**
	 * The result is SUCCESS when the entry was appended, ERROR_FILEEXIST when the same id and
	 * source type are already queued, and ERROR_NULL for a null entry. Nothing is written to disk
	 * here.
	 */
	public int addDownloadingFileInfo(DownloadingFileInfo info) {
		synchronized (this) {
			if (null != mInfoList && null != info) {
				if (!isContainSongId(info.miSongId, info.msSourceType)) {
					mInfoList.add(info);
					return SUCCESS;
				} else {
					//Download Error! File has been added.
					return ERROR_FILEEXIST;
				}
			}
			return ERROR_NULL;
		}
	}
	/**
	 * Both the id and the source type must match, so the same id from two sources counts as two
	 * songs. A null source type never matches.
	 */
	public boolean isContainSongId(long songid, String sourceType) {
		if (null == sourceType) {
			return false;
		}
		synchronized (this) {
			int len = mInfoList.size();
			for(int i = 0; i < len; i++) {
				if(songid == mInfoList.get(i).miSongId
						&& sourceType.equals(mInfoList.get(i).msSourceType))
					return true;
			}
		}
		return false;
	}
	
	public DownloadingFileInfo getContainSongId(long songid, String sourceType) {
		if (null == sourceType) {
			return null;
		}
		synchronized (this) {
			int len = mInfoList.size();
			for(int i = 0; i < len; i++) {
				if(songid == mInfoList.get(i).miSongId
						&& sourceType.equals(mInfoList.get(i).msSourceType))
					return mInfoList.get(i);
			}
		}
		return null;
	}
	public void saveDownloadingList() {
		synchronized (this) {
			saveDownloadingListStatic(mInfoList);
		}
	}
	/**
	 * Returns the first entry in list order whose state is MUSIC_WAIT, or null when none is
	 * waiting. Entries loaded from the file are all paused, so they are never picked here until
	 * their state is changed.
	 */
	public DownloadingFileInfo getPriorFileInfo() {
		synchronized (this) {
			DownloadingFileInfo fileInfo = null;
			int len = mInfoList.size();
			for(int i = 0; i < len; i++) {
				if(MUSIC_WAIT == mInfoList.get(i).miDownload) {	
					fileInfo = mInfoList.get(i);
					break;
				}
			}
			return fileInfo;
		}	
		
	}
	public void deleFileInfoBySongID(long songID, String sourceType) {
		if (null == sourceType) {
			return;
		}
		synchronized (this) {
			// The loop stops at the first match, because removing an element shifts the later
			// indices while len stays fixed. The file is rewritten at once so that a restart does
			// not bring the entry back.
			for (int i = 0, len = mInfoList.size(); i < len; i++) {
				if (songID == mInfoList.get(i).miSongId
						&& sourceType
								.equals(mInfoList.get(i).msSourceType)) {
					mInfoList.remove(i);
					saveDownloadingListStatic(mInfoList);
					break;
				}
			}
		}
	}
	/**
	 * Moves the element at src so that it ends up at dest, rather than exchanging two entries. For
	 * example, [A,B,C,D] with src=3 and dest=1 becomes [A,D,B,C,D], then removing index 4 gives
	 * [A,D,B,C]; with src=0 and dest=2, inserting at 3 then removing 0 gives [B,C,A,D]. Indices
	 * outside the list make get or add throw.
	 */
	public void swapPosition(int src, int dest) {
		synchronized (this) {
			DownloadingFileInfo srcFileInfo = mInfoList.get(src);
			if (src > dest) {
				mInfoList.add(dest, srcFileInfo);
				mInfoList.remove(src + 1);
			} else {
				mInfoList.add(dest + 1, srcFileInfo);
				mInfoList.remove(src);
			}
		}
	}
	public void updateFileState() {
		synchronized (this) {
			saveDownloadingListStatic(mInfoList);
		}
	}

	/**
	 * Parses each line as artist, song name, id, percent, state and an optional source type. Lines
	 * with fewer than five fields are skipped, and so are lines whose numbers fail to parse. A
	 * missing file or an empty file leaves the list unchanged.
	 */
	private static void analyseFileInfoStatic(String sPath,
			List<DownloadingFileInfo> list) {
		String str = readFileStatic(sPath);
		if (null == str) {
			return;
		}
		DownloadingFileInfo fileInfo = null;
		try {
			// StringTokenizer treats each character of the delimiter string as a separator, so
			// lines split on CR or LF alone and blank lines are skipped. Fields likewise split on
			// every single ';', which is why artist and song names have ';' turned into ','
			// before saving.
			StringTokenizer token = new StringTokenizer(str, CONFIG_SEPARATOR);
			if (null == token || token.countTokens() == 0) {
				return;
			}
			StringTokenizer token2 = null;
			while (token.hasMoreTokens()) {
				String sLine = token.nextToken();
				token2 = new StringTokenizer(sLine, CONFIG_SUBSEPARATOR);
				if (null != token2 && token2.countTokens() >= 5) {
					fileInfo = new DownloadingList.DownloadingFileInfo();
					fileInfo.msArtist = token2.nextToken();
					fileInfo.msSongName = token2.nextToken();
					try {
						fileInfo.miSongId = Long.parseLong(token2.nextToken());
						LogUtil.i(TAG, "analyseFileInfoStatic fileInfo.miSongId="
								+ fileInfo.miSongId);
						fileInfo.miPercent = Integer.parseInt(token2.nextToken());
						fileInfo.miDownload = Integer.parseInt(token2.nextToken());
					} catch (NumberFormatException e) {
						LogUtil.i(TAG, "analyseFileInfoStatic e=" + e.toString());
						fileInfo = null;
						continue;
					}
					// Every restored entry is forced to paused, so nothing is counted as
					// downloading or picked as waiting right after loading.
					if(fileInfo.miDownload != MUSIC_PAUSE) {
						fileInfo.miDownload = MUSIC_PAUSE;
					}
					if(token2.hasMoreTokens()) {
						fileInfo.msSourceType = token2.nextToken();
					}
					// An empty string stands in for a missing source type, so the equals checks in
					// the lookups still work against loaded entries.
					if(null == fileInfo.msSourceType)
						fileInfo.msSourceType = "";
					list.add(fileInfo);
				}
				fileInfo = null;
			}
		} catch (NumberFormatException e) {
			LogUtil.i(TAG, "analyseFileInfoStatic e=" + e.toString());
		}
	}
	
	//替换特殊字符
	private static String replaceSpecialSymbol(String path) {
	    String target = path;
	    if(null == path || !path.contains(";"))
	        return target;
	    target = path.replaceAll(";", ",");
	    return target;
	}
	
	/**
	 * Overwrites the whole file with the list's current contents, for example
	 * "Artist;;Song;;42;;30;;2;;net" followed by CRLF for each entry. Errors are only logged, so
	 * callers cannot tell whether the save succeeded.
	 */
	private static void saveDownloadingListStatic(List<DownloadingFileInfo> list) {
		FileOutputStream fos = null;
		try {
			File file = getFileStatic(DOWNLOADINGPATH, CONFIG_NAME);
			fos = new FileOutputStream(file);
			StringBuilder str = new StringBuilder();
			DownloadingFileInfo downloadedInfo = null;
			for (int i = 0, len = list.size(); i < len; i++) {
				downloadedInfo = list.get(i);
				//replace the SEPERATOR in the artistName
				downloadedInfo.msArtist = replaceSpecialSymbol(downloadedInfo.msArtist);
				//write into file
				str.append(downloadedInfo.msArtist).append(CONFIG_SUBSEPARATOR);
				str.append(replaceSpecialSymbol(downloadedInfo.msSongName)).append(CONFIG_SUBSEPARATOR);
				str.append(downloadedInfo.miSongId).append(CONFIG_SUBSEPARATOR);
				str.append(downloadedInfo.miPercent).append(CONFIG_SUBSEPARATOR);
				str.append(downloadedInfo.miDownload).append(CONFIG_SUBSEPARATOR);
				str.append(downloadedInfo.msSourceType).append(CONFIG_SEPARATOR);
			}
			byte[] data = str.toString().getBytes("UTF-8");
			fos.write(data);
		} catch (FileNotFoundException e) {
			LogUtil.i(TAG, "saveDownloadingListStatic e=" + e.toString());
		} catch (IOException e) {
			LogUtil.i(TAG, "saveDownloadingListStatic e=" + e.toString());
		} catch (Exception e) {
			LogUtil.i(TAG, "saveDownloadingListStatic e=" + e.toString());
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends a single line to the end of the file without reading or changing mInfoList. The
	 * duplicate check reads the file back and compares the id only, ignoring the source type. It
	 * returns true only after the bytes are written.
	 */
	public boolean addDownloadingFileInfoStatic(DownloadingFileInfo downloadedInfo) {
		boolean result = false;
		if (null == downloadedInfo || isContainSongIdStatic(downloadedInfo.miSongId)) {
			return result;
		}
		RandomAccessFile rafile = null;
		try {
			File file = getFileStatic(DOWNLOADINGPATH, CONFIG_NAME);
			rafile = new RandomAccessFile(file, "rw");
			LogUtil.i(TAG, "addDownloadingFileInfoStatic info.miSongId="
					+ downloadedInfo.miSongId);
			// write into file
			String str = downloadedInfo.msArtist + CONFIG_SUBSEPARATOR
					+ replaceSpecialSymbol(downloadedInfo.msSongName) + CONFIG_SUBSEPARATOR
					+ downloadedInfo.miSongId + CONFIG_SUBSEPARATOR
					+ downloadedInfo.miPercent + CONFIG_SUBSEPARATOR
					+ downloadedInfo.miDownload + CONFIG_SUBSEPARATOR
					+ downloadedInfo.msSourceType
					+ CONFIG_SEPARATOR;
			rafile.seek(rafile.length());
			byte[] data = str.getBytes("UTF-8");
			rafile.write(data);
			result = true;
		} catch (Exception e) {
			LogUtil.i(TAG, "addDownloadingFileInfoStatic e=" + e.toString());
			result = false;
		} finally {
			if (rafile != null) {
				try {
					rafile.close();
				} catch (Exception e) {
					LogUtil.i(TAG, "addDownloadingFileInfoStatic e=" + e.toString());
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses the whole file again on every call instead of using the in-memory list.
	 */
	private static boolean isContainSongIdStatic(long songid) {
		List<DownloadingFileInfo> list = new ArrayList<DownloadingFileInfo>();
		analyseFileInfoStatic(DOWNLOADINGPATH
				+ CONFIG_NAME, list);
		for (int i = 0, len = list.size(); i < len; i++) {
			if (songid == list.get(i).miSongId)
				return true;
		}
		return false;
	}

	/**
	 * Creates the directory and an empty file when they are missing. Failures are only logged, and
	 * the File is returned either way.
	 */
	private static File getFileStatic(String path, String name) {
		File file = null;
		try {
			file = new File(path);
			if (!file.exists())
				if (!file.mkdirs()) {
					LogUtil.i(TAG, "getFileStatic");
				}
			file = new File(path + name);
			if (!file.exists())
				if (!file.createNewFile()) {
					LogUtil.i(TAG, "getFileStatic1");
				}
		} catch (IOException e) {

			e.printStackTrace();
		}
		return file;
	}
	/**
	 * Returns null when the file does not exist or reading fails. Otherwise it decodes the bytes
	 * as UTF-8, the same encoding both save methods use.
	 */
	private static String readFileStatic(String path) {		
		String str = null;
		File file = null;
		try {
			file = new File(path);
			if (!file.exists()) {
				return str;
			}
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call.
			int size = fis.available();
			byte[] data = new byte[size];
			fis.read(data);
			str = new String(data, "UTF-8");
			fis.close();
		} catch (FileNotFoundException e) {
			LogUtil.i(TAG, "readFileStatic e=" + e.toString());
			return null;
		} catch (IOException e) {
			LogUtil.i(TAG, "readFileStatic e=" + e.toString());
			return null;
		} catch (Exception e) {
			LogUtil.i(TAG, "readFileStatic e=" + e.toString());
			return null;
		}
		return str;
	}
}
