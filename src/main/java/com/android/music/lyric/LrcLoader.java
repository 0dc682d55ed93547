/*
 * Loads lyrics for a song and reports them through a callback. A local lyric file is tried first
 * and parsed on a background thread. If no file exists and online use and the network allow it, a
 * time-consuming task downloads by song id, then by name, then from a fallback server, and parses
 * the result. A synchronized set of song#artist keys marks downloads in flight so that repeated
 * requests for the same song are skipped until the task's finally block clears the key.
 */
package com.android.music.lyric;

import java.io.File;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.android.music.AppConfig;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LrcLoader {
    public static final String TAG = "LrcLoader";
    
    private Context mContext;
    private Map<String,SongLyric> mLyricCache = new ConcurrentHashMap<String, SongLyric>();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile LrcLoader sInstance;
    public static final int RES_LRC_EXIST = 0X57;
    public static final int RES_LRC_DOWNLOADING = 0X58;
    public static final int RES_LRC_DOWNLOAD_OK = 0X59;
    public static final int RES_LRC_DOWNLOAD_ERROR = 0X5A;
    /**
     * Holds keys from makeLrcDownloadingKey. An entry is added before the download task is queued
     * and removed in its finally block.
     */
    private Set<String> mLrcDownloadingKeys = Collections.synchronizedSet(new HashSet<String>()); 
    
    private LrcLoader(Context context) {
        mContext = context;
    }
    
    /**
     * The context from the first call is kept. Later calls return the same instance and ignore
     * their argument.
     */
    public static LrcLoader getInstance(Context context){
        if(sInstance == null){
            synchronized (LrcLoader.class) {
                if(sInstance == null){
                    sInstance = new LrcLoader(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The callback fires only on some paths. A found file calls it later from a background thread.
     * A non-online product calls it at once with null. With no network, or with the same song
     * already downloading, this returns without calling it.
     */
    public void loadLrc(SongLyric songLyric,boolean isOnline, LrcTaskCallback callback) {
        if(songLyric == null || callback == null)
            return;
        if(!loadLyricFromFile(songLyric.songId,songLyric.artist, songLyric.song, callback)){
            if(AppConfig.isNotOnlineProduct()){
                LogUtil.d(TAG,"disable online, skip");
                callback.doWhenLrcLoaded(null);
                return;
            }
            if(!AppConfig.getInstance().isNetworkEnabled()){
                LogUtil.d(TAG,"skip lrc download, no network");
                return;
            }
            if(isLrcDownloading(songLyric.song, songLyric.artist)){
                LogUtil.d(TAG,"lrc is downloading, skip");
                return;
            }
            loadLyricFromNetwork(songLyric.songId, isOnline, songLyric.artist, songLyric.song, callback);
        }
    }
    
    private boolean isLrcDownloading(String songName, String artist){
        return mLrcDownloadingKeys.contains(makeLrcDownloadingKey(songName, artist));
    }

    /**
     * Wraps the arguments in a SongLyric and takes the same path as the other overload.
     */
    public void loadLrc(long songId,boolean isOnline, String artist, String songName, LrcTaskCallback callback) {
        loadLrc(SongLyric.makeSongLyric(songId, songName, artist),isOnline,callback);
    }
    
    /**
     * Runs the download chain synchronously on the caller's thread with song id -1 and discards
     * the result.
     */
    public void downloadLrcToLocalByName(String songName, String artistName, String lrcFolderPath){
        getSongLrcFromNetwork( -1, false, songName, artistName, lrcFolderPath);
    }
    
    private SongLyric getLyricFromCache(String key) {
        return mLyricCache.get(key);
    }
    
    /**
     * Concatenates the two strings with no separator.
     */
    private String generateKey(String name, String artist) {
        return name + artist;
    }
    
    /**
     * Returns true and passes the entry to the callback only when mLyricCache holds one for the
     * key.
     */
    private boolean loadLyricFromCache(String artist, String name, final LrcTaskCallback callback) {
        SongLyric lyric = getLyricFromCache(generateKey(artist, name));
        boolean isLoadLrc = lyric == null ? false : true;
        if (isLoadLrc) {
            if(null != callback){
                callback.doWhenLrcLoaded(lyric);
            }
        }
        return isLoadLrc;
    }
    
    /**
     * Returns true as soon as a file exists, before parsing finishes. The parsed lyric then
     * reaches the callback from the background task with resultCode set to OK.
     */
    private boolean loadLyricFromFile(final long songId,final String artist,final String name, final LrcTaskCallback callback) {
        String filePath = LrcUtil.getLrcFilePath(artist,name);
        boolean arrive = LrcUtil.isExistLrcFile(filePath); // 新格式歌词文件
        // When the new-format file is missing, the old-version path replaces it, so the next check
        // tests whichever path will be parsed.
        if(!arrive){
                 filePath = FilePathUtils.getOldVersionLrcFilePath(artist, name);
        }
        arrive = LrcUtil.isExistLrcFile(filePath);
        if(arrive){
            final String finalLrcFilePath = filePath;
            ThreadPoolManager.getInstance().executeBackgroundTask(new Task((Message) null) {
                public Object executeTask() {
                    SongLyric lrc = SongLyric.makeSongLyric(songId, name, artist);
                    fillLrcLines(finalLrcFilePath,lrc);
                    lrc.resultCode = RES_LRC_DOWNLOAD_OK;
                    if (callback != null) {
                        callback.doWhenLrcLoaded(lrc);
                    }
                    return null;
                }
            });
        }
        return arrive;
    }
    
    
    private void loadLyricFromNetwork(final long songId, final boolean isOnline, final String artist, final String songName, final LrcTaskCallback callback) {
        final String lrcDownloadingKey = makeLrcDownloadingKey(songName,artist);
        // The key is added here, before queuing, so a second loadLrc call made while the task
        // waits already sees the download in flight.
        mLrcDownloadingKeys.add(lrcDownloadingKey);
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task() {    
            @Override
            public Object executeTask() {
                boolean notified = false;
                try{
                    FilePathUtils.makeLrcDirIfNeed();
                    String lrcFilePath = LrcUtil.getLrcFilePath(artist,songName);
                    // If a file appeared since loadLrc checked, the task returns without calling
                    // the callback.
                    if(FileUtil.isExist(lrcFilePath)){
                        LogUtil.d(TAG, "skip lrc downloading - file already existed");
                        return null;
                    }
                    String lrcFolderPath = LrcUtil.getLrcFolderPath();
                    LogUtil.d(TAG, "loadLyricFromNetwork songId=" + songId);
                    SongLyric songLyric = getSongLrcFromNetwork(songId, isOnline, songName, artist, lrcFolderPath);
                    // Parsing runs even when every download failed. The resultCode from
                    // downloadLrc, which is ERROR in that case, tells the caller the outcome.
                    fillLrcLines(lrcFilePath, songLyric);
                    if (callback != null) {
                        // Set before the call, so an exception thrown inside the callback does not
                        // trigger a second, error-only notification from the catch block.
                        notified = true;
                        callback.doWhenLrcLoaded(songLyric);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if (callback != null && !notified) {
                        SongLyric errorLyric = SongLyric.makeSongLyric(songId, songName, artist);
                        errorLyric.resultCode = RES_LRC_DOWNLOAD_ERROR;
                        callback.doWhenLrcLoaded(errorLyric);
                    }
                }finally{
                    mLrcDownloadingKeys.remove(lrcDownloadingKey);
                }
                return null;
            }      
        });
    }
    
    private SongLyric getSongLrcFromNetwork(final long songId, final boolean isOnline, final String songName, final String artist, String lrcFolderPath){
        return downloadLrc(SongLyric.makeSongLyric(songId, songName, artist),isOnline,lrcFolderPath);
    }
    
    /**
     * The attempts go in order: song id, then name, then the fallback server. The || short-circuit
     * skips the fallback once the name lookup succeeds.
     */
    private SongLyric downloadLrc(SongLyric songLyric, boolean isOnline, String lrcFolderPath) {
        if (songLyric == null) {
            return null;
        }
        // try by song id first, then by name, then the fallback server
        boolean isLyricLoaded = downloadLrcBySongId(songLyric.songId, lrcFolderPath);
        if(!isLyricLoaded){
            isLyricLoaded = downloadLrcByName(songLyric.song,songLyric.artist,lrcFolderPath)
                    || downloadLrcFromGnServer(songLyric.song,songLyric.artist,lrcFolderPath);
        }
        songLyric.resultCode = isLyricLoaded ? RES_LRC_DOWNLOAD_OK : RES_LRC_DOWNLOAD_ERROR;
        return songLyric;
    }
    
    private boolean downloadLrcFromGnServer(String song, String artist, String lrcFolderPath){
        // Saves into the lyric folder as song-artist.lrc, for example "Hello-Adele.lrc".
        boolean ret = OnlineUtil.downloadLrcFileFromGioneeServer(song, artist,
                new File(lrcFolderPath, song + "-" + artist + ".lrc").getPath());
        LogUtil.d(TAG, "download lrc from gn server " + ret);
        return ret;
    }
    
    private boolean downloadLrcByName(String song, String artist, String lrcFolderPath){ 
        OnlineMusicServer onLineSdk = RealServerFactory.getOnlineMusicServer();
        String filePath = onLineSdk.requestLrcFileByName(song, artist, lrcFolderPath);
        // Counts as a success only when the server returns a non-empty file path.
        boolean requestDone = !TextUtils.isEmpty(filePath);
        LogUtil.d(TAG, "downloadLrcByName requestDone? " + requestDone);
        return requestDone;
    }
    
    private boolean downloadLrcBySongId(long songId, String lrcFolderPath){
        OnlineMusicServer onLineSdk = RealServerFactory.getOnlineMusicServer();
        String filePath = onLineSdk.requestLrcFileBySongId(songId, lrcFolderPath);
        boolean requestDone = !TextUtils.isEmpty(filePath);
        LogUtil.d(TAG, "downloadLrcBySongId requestDone? " + requestDone);
        return requestDone;
    }
    
    private void fillLrcLines(String lrcFilePath,SongLyric songLyric){
        LrcUtil.parseSongLrc(lrcFilePath, songLyric);
    }
    
    /**
     * The "#" separator keeps different splits of the same text apart, for example "Hello#Adele".
     */
    private String makeLrcDownloadingKey(String songName,String artist){
        return songName + "#" + artist;
    }

    public interface LrcTaskCallback{
        void doWhenLrcLoaded(SongLyric lyric);
    }

    /**
     * Runs synchronously into the standard lyric folder and returns whether a non-empty path came
     * back.
     */
    public boolean downloadLrcFileBySongId(long songId) {
        return downloadLrcBySongId(songId,LrcUtil.getLrcFolderPath());
    }
    
}
