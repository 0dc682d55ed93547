/*
 * Keeps the queue of songs waiting to be downloaded and mirrors it to config.ini in the hidden
 * .tmp folder under the music path, so the queue survives a restart. The singleton's constructor
 * loads that file into a synchronized list. Instance methods read and change the list while
 * holding the instance lock. Add, delete and state updates then write the change back, either by
 * appending one line or by rewriting the whole file through the static helpers. Each file line
 * holds artist, song name, song id, percent, state and source type, and entries are matched by
 * song id together with source type.
 */
package com.android.music.utils;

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

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    /** 下载状态广播 */
    public static final String MUSIC_DOWNLOAD_RECEIVER = "com.android.music.download";
    
    /**
     * Ends in a slash because getFileStatic and the readers join this directory and the file name
     * by plain concatenation.
     */
    public static final String DOWNLOADINGPATH = OnlineUtil.MUSIC_PATH + "/.tmp/";

    /** 下载错误的消息
     * 文件已存在*/
    public static final int ERROR_FILEEXIST = -1;
    /** 错误为空*/
    public static final int ERROR_NULL = -2;
    /** success */
    public static final int SUCCESS = 0;


    public static final String CONFIG_NAME = "config.ini";
    /**
     * StringTokenizer treats every character of a separator as a delimiter, so a line ends at
     * either '\r' or '\n' and a field ends at any single ';'. Song names are saved with ';' turned
     * into ','; otherwise artist and song names must not contain these characters or the fields
     * shift.
     */
    public static final String CONFIG_SEPARATOR = "\r\n";
    /**
     * StringTokenizer skips consecutive delimiters, so the doubled ';' yields no empty tokens; for
     * the same reason an empty artist or song name produces no token and that line is read with
     * one field fewer.
     */
    public static final String CONFIG_SUBSEPARATOR = ";;";
    /**
     * Created lazily by getInstance, which also loads the saved queue from disk on first use.
     */
    private volatile static DownloadUtil downloadUtil;

    /**
     * List order is download priority: getPriorFileInfo takes the first waiting entry and
     * swapPosition reorders it; multi-step operations also lock the instance, since the
     * synchronized wrapper guards only single calls.
     */
    private List<DownloadingFileInfo> mInfoList = Collections
            .synchronizedList(new ArrayList<DownloadingFileInfo>());

    /**
     * 音乐下载顺序
     * */
    public static final int MUSIC_ORDER_CANCEL = 0;
    /**
     * 音乐下载状态
     * */
    /** 正在下载*/
    public static final int MUSIC_DOWNLOADING = 0;
    /**等待下载*/
    public static final int MUSIC_WAIT = 1;
    /**暂停下载*/
    public static final int MUSIC_PAUSE = 2;

    /**
     * 结果传递码
     * */
    /** 下载进度消息 */
    public static final int MSG_DOWNLOAD_SCHEDULE = 0;
    /** 下载完成消息 */
    public static final int MSG_DOWNLOAD_COMPLETE = 1;
    /** 下载取消消息 */
    public static final int MSG_DOWNLOAD_CANCEL = 2;
    /** 下载错误消息
     * 响应数据为空
     * */
    public static final int MSG_DOWNLOAD_ERROR_NULL = 3;
    /** 下载错误消息
     * 文件操作错误
     * */
    public static final int MSG_DOWNLOAD_ERROR_IO = 4;
    /** 下载错误消息
     * 网络错误
     * */
    public static final int MSG_DOWNLOAD_ERROR_NET = 5;
    /** 存储当前停止下载时文件信息 */
    public static final int MSG_DOWNLOAD_SAVEINFO = 6;

    /**
     * 歌曲名,歌手,优先等级,音乐编号,
     * */
    /** 歌曲名  */
    public static final String MUSIC_NAME = "name";
    /** 歌手 */
    public static final String MUSIC_ARTIST = "artist";
    /** 下载顺序 */
    public static final String MUSIC_ORDER = "order";
    /** 歌曲id */
    public static final String MUSIC_ID = "songid";
    /** 歌曲来源类型 */
    public static final String MUSIC_SOURCE_TYPE = "sourceType";
    
    /**
     * Synchronized on the class, so concurrent first calls still build and load only one instance.
     */
    public static synchronized DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Fields are public and changed in place by callers; such changes reach the file only when
     * updateFileState or saveDownloadingList rewrites it.
     */
    public static class DownloadingFileInfo {
        public String msSourceType;
        public String msArtist;
        public String msSongName;
        public long miSongId;
        /** 文件完成的百分比 */
        public int miPercent = 0;
        /** 当前下载状态  */
        public int miDownload;

        public DownloadingFileInfo() {
        }

        /**
         * Takes the state before the percent, the reverse of the order in which the two are
         * written to the file.
         */
        public DownloadingFileInfo(String artist, String songName, long songId,
                String sourceType, int download, int percent) {
            this.msArtist = artist;
            this.msSongName = songName;
            this.miSongId = songId;
            this.msSourceType = sourceType;
            this.miPercent = percent;
            this.miDownload = download;
        }
    }

    /**
     * A missing or unreadable config file leaves the queue empty.
     */
    private DownloadUtil() {
        initList();
    }
    
    private void initList(){
        analyseFileInfoStatic(DOWNLOADINGPATH + CONFIG_NAME, mInfoList);
    }

    /**
     * 获得当前正在下载的歌曲个数
     * */
    public int getDownloadingSize() {
        // Counts only state 0 (downloading); entries loaded from disk are all paused, so this is 0
        // until a caller changes a state.
        synchronized (this) {
            if (mInfoList == null) {
                return 0;
            }

            int size = 0;
            int length = mInfoList.size();
            for (int i = 0; i < length; i++) {
                if (mInfoList.get(i).miDownload == MUSIC_DOWNLOADING) {
                    size++;
                }
            }
            return size;
        }
    }

    /**获得当前下载链表*/
    public List<DownloadingFileInfo> getList() {
        synchronized (this) {
            if (mInfoList == null) {
                return null;
            }
            // Hands out the shared list itself, so edits made through it are seen here but are not
            // saved until the file is rewritten.
            return mInfoList;
        }
    }

    /**
     * 添加歌曲信息
     * */
    public int addDownloadingFileInfo(DownloadingFileInfo fileInfo) {
        synchronized (this) {
            if (null == mInfoList || null == fileInfo) {
                return ERROR_NULL;
            }

            // A duplicate id with the same source type returns -1 and leaves both the list and the
            // file unchanged.
            if (isContainSongId(fileInfo.miSongId, fileInfo.msSourceType)) {
                return ERROR_FILEEXIST;
            }

            mInfoList.add(fileInfo);
            // Appends one line rather than rewriting the file; the helper rereads the file and
            // skips the append when that song id is already stored there, whatever its source
            // type.
            addDownloadingFileInfoStatic(fileInfo);
            return SUCCESS;
        }
    }

    /**
     * 判断列表中是否已有此歌曲
     * */
    public boolean isContainSongId(long id, String sourceType) {
        // A null source type never matches, so addDownloadingFileInfo accepts such an entry and
        // the file stores the text null in its last field.
        if (sourceType == null) {
            return false;
        }

        synchronized (this) {
            int size = mInfoList.size();
            for (int i = 0; i < size; i++) {
                if (id == mInfoList.get(i).miSongId && sourceType.equals(mInfoList.get(i).msSourceType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Get current file info from list by the long song ID
     * @param id
     * The long song ID for search
     * @return
     * The specified file info
     */
    public DownloadingFileInfo getContainSongId(long id, String sourceType) {
        if(sourceType == null) {
            return null;
        }
        
        synchronized (this) {
            int size = mInfoList.size();
            for (int i = 0; i < size; i++) {
                if (id == mInfoList.get(i).miSongId && sourceType.equals(mInfoList.get(i).msSourceType)) {
                    return mInfoList.get(i);
                }
            }
            return null;
        }
    }

    public void saveDownloadingList() {
        synchronized (this) {
            saveDownloadingListStatic(mInfoList);
        }
    }

    /**
     * 获得第一个等待下载的文件信息
     * */
    public DownloadingFileInfo getPriorFileInfo() {
        // Returns the earliest MUSIC_WAIT entry in list order, or null when nothing is waiting.
        synchronized (this) {
            int length = mInfoList.size();
            DownloadingFileInfo fileInfo = null;
            for (int i = 0; i < length; i++) {
                if (MUSIC_WAIT == mInfoList.get(i).miDownload) {
                    fileInfo = mInfoList.get(i);
                    break;
                }
            }

            return fileInfo;
        }
    }

    /**
     * 删除下载列表中的文件信息
     * */
    public void deleFileInfoBySongID(long songId, String sourceType) {
        if (sourceType == null) {
            return;
        }

        synchronized (this) {
            int size = mInfoList.size();
            for (int i = 0; i < size; i++) {
                // Removes only the first match, then rewrites the whole file; returning at once
                // keeps the loop from indexing past the shortened list.
                if (songId == mInfoList.get(i).miSongId && sourceType.equals(mInfoList.get(i).msSourceType)) {
                    mInfoList.remove(i);
                    saveDownloadingListStatic(mInfoList);
                    return;
                }
            }
        }
    }

    /**
     * 交换列表中的任务
     * 移动列表中的jobid的任务到toPos的位置
     * */
    public void swapPosition(int jobId, int toPos) {
        // Moves the entry at jobId to toPos; for [a,b,c,d,e], jobId 1 and toPos 3 add b at 4
        // giving [a,b,c,d,b,e], then remove index 1 giving [a,c,d,b,e]; when jobId > toPos the
        // insert shifts the original one place right, hence jobId + 1; indexes out of range throw,
        // and the new order is not saved here.
        synchronized (this) {
            DownloadingFileInfo fileInfo = mInfoList.get(jobId);
            if (jobId > toPos) {
                mInfoList.add(toPos, fileInfo);
                mInfoList.remove(jobId + 1);
            } else {
                mInfoList.add(toPos + 1, fileInfo);
                mInfoList.remove(jobId);
            }
        }
    }

    /** 修改文件状态 */
    public void updateFileState() {
        synchronized (this) {
            // Rewrites the whole file from the current list, so callers first change entry fields
            // in place and then call this.
            saveDownloadingListStatic(mInfoList);
        }
    }

    /**
     * Returns the file's whole content, or null when it is missing or reading fails.
     */
    private static String readFileStatic(String file) {
        try {
            File f = new File(file);
            if (!f.exists()) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(f);
            // Sizes the buffer from available() and fills it with a single read.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            // Decodes with the platform default charset, the same one used by getBytes() in the
            // two writers.
            String result = new String(buffer);
            try {
                inputStream.close();
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 解析缓存文件
     * */
    private static void analyseFileInfoStatic(String fileName, List<DownloadingFileInfo> list) {
        String downloadFiles = readFileStatic(fileName);
        if (downloadFiles == null) {
            return;
        }

        try {
            StringTokenizer lineTokenizer = new StringTokenizer(downloadFiles, CONFIG_SEPARATOR);
            if (lineTokenizer == null || lineTokenizer.countTokens() == 0) {
                return;
            }
            while (lineTokenizer.hasMoreTokens()) {
                String fileInfo = lineTokenizer.nextToken();
                StringTokenizer valueTokenizer = new StringTokenizer(fileInfo, CONFIG_SUBSEPARATOR);
                // Lines with fewer than five fields are skipped rather than read with shifted
                // values.
                if (valueTokenizer == null || valueTokenizer.countTokens() < 5) {
                    continue;
                }
                DownloadingFileInfo downloadingFileInfo = new DownloadingFileInfo();
                downloadingFileInfo.msArtist = valueTokenizer.nextToken();
                downloadingFileInfo.msSongName = valueTokenizer.nextToken();
                try {
                    // A non-numeric id, percent or state skips only that line; the rest of the
                    // file is still loaded.
                    downloadingFileInfo.miSongId = Long.parseLong(valueTokenizer.nextToken());
                    downloadingFileInfo.miPercent = Integer.parseInt(valueTokenizer.nextToken());
                    downloadingFileInfo.miDownload = Integer.parseInt(valueTokenizer.nextToken());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
                // Every loaded entry becomes paused, so after a restart no download resumes until
                // a caller changes its state.
                if (downloadingFileInfo.miDownload != MUSIC_PAUSE) {
                    // 所有未下载的任务，默认为暂停
                    downloadingFileInfo.miDownload = MUSIC_PAUSE;
                }
                if (valueTokenizer.hasMoreTokens()) {
                    downloadingFileInfo.msSourceType = valueTokenizer.nextToken();
                }
                // Five-field lines get an empty source type, so the equals comparisons in the
                // lookups always have a non-null value to compare.
                if (downloadingFileInfo.msSourceType == null) {
                    downloadingFileInfo.msSourceType = "";
                }

                list.add(downloadingFileInfo);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储正在下载列表
     * */
    private static void saveDownloadingListStatic(List<DownloadingFileInfo> list) {
        FileOutputStream out = null;
        try {
            // FileOutputStream opened without append truncates the file, so afterwards it holds
            // exactly the given list.
            File file = getFileStatic(DOWNLOADINGPATH, CONFIG_NAME);
            out = new FileOutputStream(file);
            StringBuilder stringBuilder = new StringBuilder();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                DownloadingFileInfo fileInfo = list.get(i);
                stringBuilder.append(fileInfo.msArtist + CONFIG_SUBSEPARATOR);
                // String.valueOf writes a null name as the text null, and ';' becomes ',' so the
                // name cannot split fields; "A;B" is saved as "A,B"; the artist is written
                // unchanged.
                stringBuilder.append(String.valueOf(fileInfo.msSongName).replace(";", ",") + CONFIG_SUBSEPARATOR);
                stringBuilder.append(fileInfo.miSongId + CONFIG_SUBSEPARATOR);
                stringBuilder.append(fileInfo.miPercent + CONFIG_SUBSEPARATOR);
                stringBuilder.append(fileInfo.miDownload + CONFIG_SUBSEPARATOR);
                stringBuilder.append(fileInfo.msSourceType + CONFIG_SEPARATOR);

            }
            byte[] buffer = stringBuilder.toString().getBytes();
            out.write(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean addDownloadingFileInfoStatic(DownloadingFileInfo fileInfo) {
        boolean result = false;
        // Reparses the whole file and compares song ids only, so an entry whose id is already on
        // disk under another source type is not appended and reaches the file only at the next
        // full rewrite.
        if (fileInfo == null || isContainSongIdStatic(fileInfo.miSongId)) {
            return result;
        }
        RandomAccessFile file = null;

        try {

            File configfile = getFileStatic(DOWNLOADINGPATH, CONFIG_NAME);
            file = new RandomAccessFile(configfile, "rw");
            String content = fileInfo.msArtist + CONFIG_SUBSEPARATOR
                    + String.valueOf(fileInfo.msSongName).replace(";", ",") + CONFIG_SUBSEPARATOR
                    + fileInfo.miSongId + CONFIG_SUBSEPARATOR + fileInfo.miPercent + CONFIG_SUBSEPARATOR
                    + fileInfo.miDownload + CONFIG_SUBSEPARATOR + fileInfo.msSourceType + CONFIG_SEPARATOR;
            // Seeking to the current length makes the write an append after the existing lines.
            file.seek(file.length());
            file.write(content.getBytes());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 判断列表中是否已有此歌曲
     * */
    private static boolean isContainSongIdStatic(long id) {
        // Builds a temporary list from the file on each call, independent of the in-memory queue.
        boolean result = false;
        List<DownloadingFileInfo> list = new ArrayList<DownloadingFileInfo>();
        analyseFileInfoStatic(DOWNLOADINGPATH + DownloadUtil.CONFIG_NAME, list);
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            if (id == list.get(i).miSongId) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Creates the directory and an empty file when missing; failures are only logged and the File
     * is returned anyway, so the caller's open then throws and is caught there.
     */
    static private File getFileStatic(String dir, String name) {
        File f = null;
        try {
            f = new File(dir);
            if (!(f.exists())) {
                if (!f.mkdirs()) {
                    LogUtil.i(TAG, "getFileStatic");
                }
            }
            f = new File(dir + name);
            if (!(f.exists())) {
                if (!f.createNewFile()) {
                    LogUtil.i(TAG, "getFileStatic1");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }
}
