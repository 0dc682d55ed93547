/*
 * Queues song downloads and runs each one on its own worker thread, reporting results back to the
 * main thread. Requests arrive as intents, through onStartCommand or the bound download methods,
 * and become entries in the shared DownloadingList singleton. At most three DownloadThreads are
 * started from a request, and each is stored in threadMap under an "id;;type" key. Each thread
 * resolves the song's link from an online server, then resumes or starts a ".tmp" file over HTTP,
 * fetches lyrics and an artist picture, and renames the file into place. The thread then posts
 * progress and end-state messages to mHandler, which removes it from threadMap, updates the entry,
 * starts the next queued entry, and periodically saves the list and refreshes the adapter.
 */
package com.android.music.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.download.DownloadingList.DownloadingFileInfo;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MediaDBUtils;
import com.android.music.utils.Mp3FileUtils;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works both as a sticky started service and as a bound service; the binder hands out this
 * instance so activities can call download, cancel and setListAdapter directly.
 */
public class MusicDownloadService extends Service {

    /**
     * Intent extra read with a default of true; when false, the "already downloading" and "added"
     * toasts for that request are suppressed.
     */
    public static final String TOAST_SHOW_KEY = "toast";

    private static String TAG = "MusicDownloadService";

    int mServiceStartID = -1;

    /**
     * Adapter registered by setListAdapter and notified after queue changes and after handler
     * messages; null means no list is attached, and every use checks for that.
     */
    BaseAdapter mAdapter = null;

    /**
     * Connect and read timeout in milliseconds for each HTTP connection: 10000 means 10 seconds.
     */
    private final int DOWNLOAD_TIMEOUT = 10000;    

    /**
     * Decides whether the summary toast appears when the queue drains; autoDownloadNextFile sets
     * it back to true after each drain.
     */
    private boolean mIsShowToast = true;

    /**
     * True while a MSG_REFRESH_LIST loop is pending, so that a stream of progress messages starts
     * at most one loop.
     */
    private boolean mIsRefreshing = false;
    /**
     * Shared DownloadingList holding every queued entry and its state; it is assigned in onCreate,
     * and onDestroy and the handler rely on that.
     */
    DownloadingList util;

    /** SElf implement binder for activity use */
    public class DownloadBinder extends Binder {
        public MusicDownloadService getService() {
            return MusicDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns the same binder for every bind, so all clients reach the one service instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Destroy cleaner to save the downloading list status
     */
    public void onDestroy() {
        super.onDestroy();
        // Persists the queue so that entries and their states outlive this service instance.
        util.saveDownloadingList();
    }

    private DownloadBinder mBinder = new DownloadBinder();

    /**
     * Running threads keyed by getThreadKey; its size is part of the three-thread check, and the
     * handler removes an entry when its thread reports an end state.
     */
    Map<String, DownloadThread> threadMap;

    @Override
    public void onCreate() {
        super.onCreate();
        threadMap = new HashMap<String, DownloadThread>();
        util = DownloadingList.getInstance();

        // Created here with the other maps, before any message can reach the handler that reads
        // it.
        mErrorNumMap = new HashMap<Integer, Long>();
    }

    /**
     * Songs that failed in the current round, keyed by insertion count (0, 1, 2, ...) with the
     * song id as value; its size goes into the summary toast, and it is cleared when the queue
     * drains.
     */
    private HashMap<Integer, Long> mErrorNumMap;

    /**
     * Only an intent with a nonzero song id starts a download; a null intent from a sticky restart
     * just keeps the service alive, and START_STICKY asks the system to restart the service after
     * it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mServiceStartID = startId;
            long songId = intent.getLongExtra(BUNDLE_KEY_SONGID, 0);
            if (songId != 0) {
                download(intent);
            }
        }

        return START_STICKY;
    }

    private static final String BUNDLE_KEY_NAME = "name";

    private static final String BUNDLE_KEY_TYPE = "type";

    private static final String BUNDLE_KEY_SONGID = "songid";

    private static final String BUNDLE_KEY_ARTIST = "artist";

    /** Download states kept in DownloadingFileInfo.miDownload */
    private static final int DOWNLOADING = 0;

    /**
     * Entry queued but not yet given a thread; it waits for autoDownloadNextFile to pick it.
     */
    private static final int DOWNLOAD_BEGIN = 1;

    /**
     * Entry that failed or was cancelled; a later download request for the same song reuses it
     * instead of rejecting it.
     */
    private static final int DOWNLOAD_FAIL = 2;

    /**
     * Only raises the thread's flag; the thread stops at its next check and posts
     * MSG_DOWNLOAD_CANCEL, and the handler then drops the map entry. A key with no running thread
     * is ignored.
     */
    public void cancel(long songid, String type) {
        String key = getThreadKey(songid, type);
        DownloadThread thread = threadMap.get(key);
        if (thread != null) {
            thread.cancel();
        }
    }

    public void downloadWithoutNotifyDataSetchanged(Intent intent) {
        if (intent == null) {
            LogUtil.i(TAG, "download: intent == null");
            return;
        }

        boolean isToast = intent.getBooleanExtra("toast", true);

        String songname = intent.getStringExtra(BUNDLE_KEY_NAME);
        String artist = intent.getStringExtra(BUNDLE_KEY_ARTIST);

        // A stored preference of 1 selects external storage; if that storage is gone, the handler
        // switches the preference and shows a toast, but this request still goes on.
        if (MusicPreference.getDownloadPath(this.getApplicationContext()) == 1) {
            if (!FilePathUtils.isExternalExist()) {
                LogUtil.i(TAG, "sdcard be ecjected badly");
                mHandler.sendEmptyMessage(DOWNLOAD_AUTO_CHANGE);
            } else {
                LogUtil.i(TAG, "sdcard still mounted");
            }
        }

        // Here -1 marks a missing id, whereas onStartCommand treats 0 as missing.
        long songId = intent.getLongExtra(BUNDLE_KEY_SONGID, -1);
        String sourceType = intent.getStringExtra("sourceType");

        if (songId == -1 || songname == null || artist == null
                || sourceType == null) {
            LogUtil.i(TAG, "download: songId = " + songId + ", songname = "
                    + songname + ", artist = " + artist + ", sourceType = "
                    + sourceType);
            return;
        }
        // An entry in any state other than failed means the song is already queued or running, so
        // the request is dropped with a toast.
        DownloadingList.DownloadingFileInfo info = util.getContainSongId(
                songId, sourceType);
        if (info != null && info.miDownload != DOWNLOAD_FAIL) {
            if (isToast) {
                Toast
                        .makeText(this,
                                getResources().getString(R.string.song_downloading),
                                Toast.LENGTH_SHORT).show();
            }
            LogUtil.i(TAG, "download: song downloading");
            return;
        }

        DownloadThread thread = null;

        // A failed entry is reset to queued and reused, so the same song does not get a second
        // entry object.
        if (info == null) {
            info = new DownloadingList.DownloadingFileInfo(
                    artist, songname, songId, sourceType, DOWNLOAD_BEGIN,
                    0);
        } else {
            info.miDownload = DOWNLOAD_BEGIN;
        }

        // Both the list's downloading count and the thread map must be below three; with three
        // threads already running, the entry stays DOWNLOAD_BEGIN and waits for
        // autoDownloadNextFile.
        if (util.getDownloadingSize() < 3
                && threadMap.size() < 3) {
            thread = new DownloadThread(mHandler, info, isToast);
        }

        if (thread != null) {
            info.miDownload = DOWNLOADING;
            String key = getThreadKey(info.miSongId, info.msSourceType);
            threadMap.put(key, thread);
            thread.start();
            // Debounced save of the list; see sendSaveMsg.
            sendSaveMsg();
            StatisticsUtils.postDownloadEvent(this, info.miSongId);
            LogUtil.i(TAG, "download: download begin");
        } else {
            LogUtil.i(TAG, "download: download wait");
        }
        if (isToast) {
            Toast.makeText(this,
                    getResources().getString(R.string.online_add_download),
                    Toast.LENGTH_SHORT).show();
        }

        // The entry is handed to the list last, in both the started and waiting cases.
        util.addDownloadingFileInfo(info);
    }

    /**
     * Same as downloadWithoutNotifyDataSetchanged, plus one adapter refresh so the attached list
     * shows the new entry.
     */
    public void download(Intent intent) {
        downloadWithoutNotifyDataSetchanged(intent);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds an intent from an existing entry so a retry goes through the same checks as a fresh
     * request.
     */
    public void download(DownloadingFileInfo info, boolean showKey) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_SONGID, info.miSongId);
        intent.putExtra(BUNDLE_KEY_NAME, info.msSongName);
        intent.putExtra(BUNDLE_KEY_ARTIST, info.msArtist);
        intent.putExtra("sourceType", info.msSourceType);
        intent.putExtra(TOAST_SHOW_KEY, showKey);
        download(intent);
    }

    /**
     * The cast requires a BaseAdapter, and any other Adapter type throws ClassCastException;
     * passing null detaches the list.
     */
    public void setListAdapter(Adapter adapter) {
        mAdapter = (BaseAdapter) adapter;

    }

    /**
     * Runs after a thread ends. When no prior entry is left and no thread runs, it shows the
     * summary and resets the error state; otherwise it starts one thread for the prior entry, so
     * each ending thread is replaced by at most one new one.
     */
    private void autoDownloadNextFile() {
        DownloadingList.DownloadingFileInfo info = util.getPriorFileInfo();

        if (info == null && (null == threadMap || threadMap.size() == 0)) {
            String message = getResources().getString(
                    R.string.online_over_download);
            // With two failed songs, for example, the message becomes the finished text, then ",
            // 2", then the error text.
            if (mErrorNumMap.size() > 0) {
                message += ", " + mErrorNumMap.size()
                        + getResources().getString(R.string.online_error_download);
            } else {
				// With no errors and a nonempty list, only this one summary toast is suppressed,
				// because mIsShowToast is set back to true just below.
				List<DownloadingFileInfo> Infos = DownloadingList.getInstance()
						.getList();
				if (Infos == null || Infos.size() <= 0) {

				} else {
					mIsShowToast = false;
				}

            }
            if (mIsShowToast) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            mIsShowToast = true;
            mErrorNumMap.clear();
            return;
        }

        // There is nothing queued, but threads are still running; their own end messages will call
        // this method again.
        if (info == null) {
            return;
        }

        // With no network the entry is marked failed and no thread starts, so the chain stops
        // until a new download call.
        if (!NetworkUtil.isNetworkConnected(MusicDownloadService.this)) {
            info.miDownload = DOWNLOAD_FAIL;
            LogUtil.i(TAG,
                    "autoDownloadNextFile: disable network isNetworkConnected == false");
            return;
        }

        if (!AppConfig.getInstance().isEnableNetwork()) {
            info.miDownload = DOWNLOAD_FAIL;
            LogUtil.i(TAG,
                    "autoDownloadNextFile: disable network isEnableNetwork == false");
            return;
        }

        // A thread started here has isToast false, so storage problems during auto-continue show
        // no toast.
        DownloadThread thread = new DownloadThread(mHandler, info);

        if (thread != null) {
            String key = getThreadKey(info.miSongId, info.msSourceType);
            threadMap.put(key, thread);
            info.miDownload = DOWNLOADING;
            thread.start();
        }

    }

    protected void onNetworkInfo(int taskId, int reason) {
        if (reason == 100) {
                return;
        }
    }

    /**
     * Download threads call this instead of Toast directly, because the toast must be created on
     * the handler's main-thread looper.
     */
    private void showToastOnMain(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MusicDownloadService.this, getString(resId),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks whether storage is available and then whether there is enough space; the first
     * failing check decides the toast and the false result.
     */
    private boolean getSDCardState(boolean isToast) {
        if (!FileUtil.isSDCardAvailable()) {
            if (isToast) {
                showToastOnMain(R.string.sdcard_busy_title);
            }
            LogUtil.i(TAG, "getSDCardState : isSDCardAvailable");
            return false;
        }
        if (!FilePathUtils.isEnoughSpace()) {
            if (isToast) {
                showToastOnMain(R.string.sdcard_no_enough_space);
            }
            LogUtil.i(TAG, "getSDCardState : isSDCardSpaceEnough");
            return false;
        }
        return true;
    }

    /**
     * Creates the lyrics, picture, download and downloading-list directories if they are missing;
     * a failed mkdirs is only logged, and the download continues.
     */
    private void initFilePath() {
        String fullpath = FilePathUtils.getLrcPath();
        if (null != fullpath) {
            File file = new File(fullpath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtil.i(TAG, "initFilePath1");
                }
            }
        }
        fullpath = FilePathUtils.getPicPath();
        if (null != fullpath) {
            File file = new File(fullpath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtil.i(TAG, "initFilePath2");
                }
            }
        }
        fullpath = FilePathUtils.getDownloadPath(getApplicationContext());
        if (null != fullpath) {
            File file = new File(fullpath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtil.i(TAG, "initFilePath3");
                }
            }
        }
        File f = new File(DownloadingList.DOWNLOADINGPATH);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                LogUtil.i(TAG, "initFilePath4");
            }
        }
    }

    /**
     * Returns true when the final file already exists. The repeat toast is debounced: any pending
     * message is removed and a new one is sent after 400 ms, so several duplicates in a row give
     * one toast.
     */
    private boolean checkFileExist(String songname, String artist) {

        String realSavePath = getRealFilePath(songname, artist);
        File file = new File(realSavePath);
        if (file.exists()) {
            mHandler.removeMessages(MSG_REPEAT_DOWNLOAD);
            mHandler.sendEmptyMessageDelayed(MSG_REPEAT_DOWNLOAD, 400);
            return true;
        }
        return false;
    }

    private String getRealFilePath(String songname, String artist) {
        return FilePathUtils.getNativeSongFilePath(songname,
                artist);
    }

    /**
     * Data is written to the final path plus ".tmp" and renamed only once complete, so the final
     * path never holds a partial file; the tmp file's length is also the resume offset.
     */
    public String getTmpFilePath(String songname, String artist) {
        String realSavePath = getRealFilePath(songname, artist);
        return realSavePath + ".tmp";
    }

    /**
     * Every end-state message carries this bundle in msg.obj; the handler rebuilds the thread key
     * from its id and type.
     */
    private Bundle createBundle(long id, String type, String name, String artist) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_NAME, name);
        b.putString(BUNDLE_KEY_TYPE, type);
        b.putLong(BUNDLE_KEY_SONGID, id);
        b.putString(BUNDLE_KEY_ARTIST, artist);
        return b;
    }

    /**
     * Message codes that downloadMusicFile also returns; run forwards any code above
     * MSG_DOWNLOAD_CANCEL (2) straight to the handler as an end state.
     */
    private static final int MSG_DOWNLOAD_CANCEL = 0x02;

    private static final int MSG_DOWNLOAD_COMPLETE = 0x01;

    private static final int MSG_DOWNLOAD_ERROR_NET = 0x03;

    private static final int MSG_DOWNLOAD_ERROR_IO = 0x04;

    private static final int MSG_DOWNLOAD_TIMEOUT = 0x05;

    private static final int MSG_SAVE_LIST = 0x06;

    private static final int MSG_REFRESH_LIST = 0x07;

    private static final int MSG_ON_SCHEDULE = 0x00;

    private static final int MSG_REPEAT_DOWNLOAD = 0x08;

    private static final int DOWNLOAD_AUTO_CHANGE = 0x09;

    /**
     * For example, id 42 with type "1" gives "42;;1"; thread creation and handler removal must
     * build the key from the same type string to hit the same entry.
     */
    private String getThreadKey(long id, String type) {
        return (id + ";;" + type);
    }

    /**
     * Performs one song's download off the main thread; outcomes reach the service as messages to
     * the given handler.
     */
    private class DownloadThread extends Thread {

        DownloadingFileInfo songInfo = null;

        Handler handler;

        long songid;

        String type;

        /**
         * Set by cancel on the caller's thread and by the read loop when network use is disabled;
         * volatile so that the worker sees the change at its next check.
         */
        volatile boolean bCancel;

        /**
         * First taken from the server's track info, then replaced by content length plus resume
         * offset in downloadMusicFile.
         */
        long filesize;

        String name;

        String artist;

        String filelink;

        String lrclink;

        String alumbTitle;

        boolean isToast = false;

        public DownloadThread(Handler handler,
                DownloadingFileInfo songInfo) {
            this.songInfo = songInfo;
            this.handler = handler;
            songid = songInfo.miSongId;
            type = songInfo.msSourceType;
            bCancel = false;
            filesize = 0;
            name = songInfo.msSongName;
            artist = songInfo.msArtist;
            filelink = null;
            lrclink = null;
            alumbTitle = null;
        }

        public DownloadThread(Handler handler,
                DownloadingFileInfo songInfo, boolean isToast) {
            this(handler, songInfo);
            this.isToast = isToast;
        }

        /**
         * Runs in this order: storage check, duplicate check, directories, link lookup, file
         * download, lyrics, picture, then rename and the final message.
         */
        public void run() {
            if (!getSDCardState(isToast)) {
                handler.obtainMessage(MSG_DOWNLOAD_CANCEL,
                        createBundle(songid, type, name, artist)).sendToTarget();
                return;
            }

            // An already downloaded song removes its queue entry and ends as a cancel, so the
            // handler moves on to the next file.
            if (checkFileExist(name, artist)) {
                LogUtil.i(TAG, "download: checkFileExist true");
                if (util != null) {
                    util.deleFileInfoBySongID(songid, type);
                }
                handler.obtainMessage(MSG_DOWNLOAD_CANCEL,
                        createBundle(songid, type, name, artist)).sendToTarget();
                return;
            }

            initFilePath();

            if (type == null) {
                return;
            }

            boolean bres;
            // get song file url
            bres = getFileLink();

            Bundle bundle = createBundle(songid, type, name, artist);

            if (!bres) {
                LogUtil.i(TAG, "thread run: bres = false");
                handler.obtainMessage(MSG_DOWNLOAD_ERROR_NET, bundle)
                        .sendToTarget();
                return;
            }

            int downloadres;
            String path = getRealFilePath(name, artist);
            String tmppath = getTmpFilePath(name, artist);

            LogUtil.i(TAG, "path=" + path);
            LogUtil.i(TAG, "tmppath=" + tmppath);

            // Codes 3 to 5 (net, IO, timeout) end the run here; complete (1) and cancel (2) fall
            // through, and the lyrics and picture helpers return at once when cancelled.
            downloadres = downloadMusicFile(filelink, tmppath);
            if (downloadres > MSG_DOWNLOAD_CANCEL) {
                handler.obtainMessage(downloadres, bundle).sendToTarget();
                return;
            }

            // download lrc file
            downloadMusicLRC(lrclink, artist, name);

            downloadArtistPic(artist);

            if (downloadres == MSG_DOWNLOAD_COMPLETE) {
                try {
                    if (bCancel == false) {
                        File file = new File(tmppath);
                        File fileNew = new File(path);
                        // renameTo can fail, for example across file systems; a copy is then
                        // tried, and if the copy fails the partial destination is deleted and an
                        // IO error is reported.
                        if (!file.renameTo(fileNew)) {
                            if (!FileUtils.copyFile(file, fileNew)) {
                                fileNew.delete();
                                handler.obtainMessage(MSG_DOWNLOAD_ERROR_IO, bundle)
                                        .sendToTarget();
                                return;
                            }
                            if (!file.delete()) {
                                LogUtil.i(TAG, "DownloadThread");
                            }
                        }
                        // The read loop only reports up to 98 percent, so 100 is sent here, once
                        // the file is in place.
                        handler.sendMessage(createScheduleMsg(100));
                    } else {
                        // A cancel that arrives after the data is complete keeps the tmp file and
                        // is reported as a cancel.
                        downloadres = MSG_DOWNLOAD_CANCEL;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                downloadres = MSG_DOWNLOAD_CANCEL;
            }

            if (downloadres == MSG_DOWNLOAD_CANCEL) {
                handler.obtainMessage(MSG_DOWNLOAD_CANCEL, bundle)
                        .sendToTarget();
                LogUtil.i(TAG, "thread run : download cancel");
                return;
            }
            handler.obtainMessage(MSG_DOWNLOAD_COMPLETE, bundle).sendToTarget();

            util.addDownloadingFileInfoStatic(songInfo);
            LogUtil.i(TAG, "thread run : download end");
        }

        public void cancel() {
            bCancel = true;
        }

        /**
         * A non-empty type is parsed as the server type number; an empty type falls back to the
         * library type configured in AppConfig.
         */
        private boolean getFileLink() {
            boolean bRes = false;

            LogUtil.i(TAG, "getFileLink type=" + type);
            if ((!type.equals(""))) {
                int typeint = Integer.valueOf(type);
                bRes = getFileLinkFromSongID(typeint, songid);
            } else {
                int musicLibType = AppConfig.getInstance().getMusicLibType();
                bRes = getFileLinkFromSongID(musicLibType, songid);
            }

            return bRes;
        }

        /**
         * On success it fills filelink, lrclink, filesize and alumbTitle for later steps; a
         * missing server, missing info or any Throwable returns false.
         */
        private boolean getFileLinkFromSongID(int type, long songid) {
            try {
                OnlineMusicServer musicServer = RealServerFactory
                        .getOnlineMusicServer(type);
                if (musicServer == null) {
                    return false;
                }
                TrackInfoItem info = musicServer.getTrackInfoFromId(songid);
                if (info == null) {
                    LogUtil.i(TAG, "getFileLinkFromSongID : info == null"
                            + songid);
                    return false;
                } else {
                    filelink = info.getFileLink();
                    lrclink = info.getLrcLink();
                    filesize = info.getSize();
                    alumbTitle = info.getAlbumTitle();
                    LogUtil.i(TAG, "getFileLinkFromSongID : " + filelink + ", "
                            + lrclink + ", " + filesize);
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        private String getMusicDetailBySongID(long songid) {
            return null;
        }

        /**
         * Skipped when cancelled, when any input is null, or when a lyrics file already exists;
         * the download result is not checked.
         */
        private void downloadMusicLRC(String lrc, String artist, String name) {
            if (bCancel) {
                return;
            }
            if (lrc == null || artist == null || name == null) {
                return;
            }

            if (!LrcUtil.isExistLrcFile(artist, name))
            {
                String filepath = LrcUtil.getLrcFilePath(
                        artist, name);
                OnlineUtil.downloadSingleFile(lrc, filepath);
            }
            return;
        }

        /**
         * Returns one of the message codes. It appends to an existing tmp file and asks the server
         * only for the missing byte range.
         */
        private int downloadMusicFile(String filelink, String path) {
            if (filelink == null || filelink.length() == 0 || path == null
                    || path.length() == 0) {
                LogUtil.i(TAG, "downloadMusicFile : filelink = " + filelink
                        + ", path = " + path);
                return MSG_DOWNLOAD_ERROR_NET;
            }

            if (bCancel) {
                LogUtil.i(TAG, "downloadMusicFile : bCancel == true");
                return MSG_DOWNLOAD_CANCEL;
            } else {
                RandomAccessFile out = null;
                InputStream in = null;
                HttpURLConnection httpUrlConnect = null;
                int percent = -1;

                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            LogUtil.i(TAG, "downloadMusicFile");
                        }
                    }

                    // Opened for read and write and positioned at the end, so new bytes are
                    // appended after the ones saved earlier.
                    out = new RandomAccessFile(file, "rw");

                    long curLen = out.length();
                    out.seek(curLen);
                    LogUtil.i(TAG,
                            "downloadMusicFile tmp file len = " + curLen);

                    // A null connection from an invalid URL makes getResponseCode throw, and the
                    // catch below turns that into MSG_DOWNLOAD_TIMEOUT.
                    httpUrlConnect = createHttpURLConnect(filelink, curLen);

                    int responseCode = httpUrlConnect.getResponseCode();

                    String mimeType = httpUrlConnect.getContentType();

                    // A full 200 answer to a range request restarts the file from the beginning;
                    // an HTML page instead keeps the bytes already on disk.
                    if (curLen > 0 && responseCode == HttpURLConnection.HTTP_OK
                            && isHttpResponseOK(responseCode, mimeType)) {
                        out.setLength(0);
                        out.seek(0);
                        curLen = 0;
                    }

                    // diff is the number of bytes the server will send. If it is zero or unknown
                    // and nothing is on disk, the empty file is deleted and the call fails; if
                    // bytes are already on disk, the file counts as complete.
                    int diff = httpUrlConnect.getContentLength();
                    if (diff <= 0) {
                        if (curLen == 0) {
                            if (file.exists()) {
                                file.delete();
                            }
                            return MSG_DOWNLOAD_TIMEOUT;
                        } else {
                            // XIAMI ID3 CODE
                            modifyXIAMI_ID3(path);
                            return MSG_DOWNLOAD_COMPLETE;
                        }
                    }
                    // For example, 3,000,000 bytes on disk and a content length of 2,000,000 give
                    // a filesize of 5,000,000, so percent starts at 60.
                    filesize = (diff + curLen);
                    LogUtil.i(TAG,
                            "file length = "
                                    + httpUrlConnect.getContentLength());

                    if (!isHttpResponseOK(responseCode, mimeType)) {
                        LogUtil.i(TAG,
                                "downloadMusicFile : MSG_DOWNLOAD_ERROR_NET");
                        return MSG_DOWNLOAD_TIMEOUT;
                    }

                    in = httpUrlConnect.getInputStream();

                    percent = (int) (100 * curLen / filesize);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int temp = 0;
                    Message msg = null;
                    int floor = 0;
                    // The loop ends on cancel, at 100 percent, when network use is disabled, or at
                    // the end of the stream.
                    while ((!bCancel) && (percent != 100)) {

                        if (!AppConfig.getInstance().isEnableNetwork()) {
                            bCancel = true;
                            break;
                        }

                        len = in.read(buffer);

                        if (len <= 0) {
                            break;
                        }

                        out.write(buffer, 0, len);
                        curLen += len;
                        // For example, 2,510,000 of 5,000,000 bytes gives 50; a message goes out
                        // only when the whole-number percent rises, and 99 and 100 are never sent
                        // from here.
                        floor = (int) Math.floor((double) (100 * curLen)
                                / filesize);
                        temp = floor;
                        if ((temp) - percent >= 1) {
                            percent = temp;
                            msg = createScheduleMsg(percent);
                            if (percent <= 98) {
                                handler.sendMessage(msg);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.i(TAG,
                            "downloadMusicFile : MSG_DOWNLOAD_ERROR_NET, exception = "
                                    + e.toString());
                    // Any exception counts as a timeout, and the partial tmp file stays in place
                    // so a later attempt resumes from it.
                    return MSG_DOWNLOAD_TIMEOUT;
                } finally {
                    // A close failure returns MSG_DOWNLOAD_ERROR_IO from this finally block, which
                    // overrides any code the try block returned.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (httpUrlConnect != null) {
                            httpUrlConnect.disconnect();
                        }
                    } catch (Exception e) {
                        LogUtil.i(TAG,
                                "downloadMusicFile : MSG_DOWNLOAD_ERROR_IO, exception = "
                                        + e.toString());
                        return MSG_DOWNLOAD_ERROR_IO;
                    }
                }

                // A cancel before 100 percent reports a cancel, and a stream that ends short
                // reports a timeout with the tmp file kept; reaching 100 writes tags and reports
                // complete.
                if ((bCancel) && (percent != 100)) {
                    LogUtil.i(TAG,
                            "downloadMusicFile : MSG_DOWNLOAD_CANCEL");
                    return MSG_DOWNLOAD_CANCEL;
                } else if ((!bCancel) && (percent != 100)) {
                    return MSG_DOWNLOAD_TIMEOUT;
                } else {
                    LogUtil.i(TAG,
                            "downloadMusicFile : MSG_DOWNLOAD_COMPLETE");
                    // XIAMI ID3 CODE
                    modifyXIAMI_ID3(path);
                    return MSG_DOWNLOAD_COMPLETE;
                }
            }
        }

        /**
         * Acts only when the type string is "4"; it writes the artist, title and album title into
         * the downloaded file.
         */
        private void modifyXIAMI_ID3(String path) {
            if (Integer.toString(4).equals(type)) {
                TrackInfoItem item = new TrackInfoItem();
                item.setArtist(artist);
                item.setTitle(name);
                item.setAlbumTitle(alumbTitle);
                Mp3FileUtils.writeId3InfoToMp3(item, path);
            }
        }

        /**
         * Accepts 200, 302 and 206, and rejects anything else; any HTML content type is rejected
         * whatever the code.
         */
        private boolean isHttpResponseOK(int responseCode, String mimeType) {
            boolean bHttpOK = true;

            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                bHttpOK = true;
            } else {
                bHttpOK = false;
            }

            if (mimeType != null && mimeType.contains("text/html")) {
                bHttpOK = false;
            }

            LogUtil.i(TAG, "isHttpResponseOK : res = " + bHttpOK);

            return bHttpOK;
        }

        /**
         * Sets both timeouts and GET, and adds a Range header from the offset, so 3000 bytes on
         * disk gives "bytes=3000-". Returns null if the URL or connection setup throws.
         */
        private HttpURLConnection createHttpURLConnect(String filelink,
                long curLen) {
            HttpURLConnection httpUrlConnect = null;
            URL url = null;

            try {
                url = new URL(filelink);
                httpUrlConnect = (HttpURLConnection) url.openConnection();
                httpUrlConnect.setReadTimeout(DOWNLOAD_TIMEOUT);
                httpUrlConnect.setRequestMethod("GET");
                httpUrlConnect.setConnectTimeout(DOWNLOAD_TIMEOUT);
                if (curLen > 0) {
                    httpUrlConnect.setRequestProperty("RANGE", "bytes="
                            + curLen + "-");
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "createHttpURLConnect : exception = "
                        + e.toString());
                e.printStackTrace();
            }

            return httpUrlConnect;
        }

        /**
         * Skipped when cancelled or when the cached picture file already exists; it uses the
         * default server, and any error is only printed.
         */
        private void downloadArtistPic(String artistname) {
            if (bCancel) {
                return;
            }
            String fullpath = CacheDirUtils.getSingerPicPath(artistname);
            File file = new File(fullpath);
            if (file.exists()) {
                return;
            }

            try {
                OnlineMusicServer musicServer = RealServerFactory
                        .getOnlineMusicServer();
                if (musicServer != null) {
                    musicServer
                            .downloadBigCoverPicUrlFromArtist(artistname);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Progress travels in setData, while end-state messages use msg.obj; the handler reads
         * each from the matching place.
         */
        private Message createScheduleMsg(int percent) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_ON_SCHEDULE;
            Bundle b = new Bundle();
            b.putLong(BUNDLE_KEY_SONGID, songid);
            b.putInt("percent", percent);
            b.putString(BUNDLE_KEY_TYPE, type);
            msg.setData(b);
            return msg;
        }
    }

    /**
     * Debounces saving: any pending save is removed and one is scheduled 1500 ms later. The
     * MSG_SAVE_LIST case reschedules while threads run, so the list is saved about every 1.5 s
     * during downloads.
     */
    private void sendSaveMsg() {
        Message msg = mHandler.obtainMessage(MSG_SAVE_LIST);
        mHandler.removeMessages(MSG_SAVE_LIST);
        mHandler.sendMessageDelayed(msg, 1500);

    }

    /**
     * Queues each intent without refreshing the adapter, so the caller is left to refresh the
     * list.
     */
    public void download(List<Intent> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            downloadWithoutNotifyDataSetchanged(list.get(i));
        }
    }

    public void setIsShowToast(boolean isshow) {
        mIsShowToast = isshow;
    }

    /**
     * Created when the service is constructed and bound to that thread's looper; all threadMap and
     * entry bookkeeping after a thread ends happens here. Every case that does not return falls
     * through to the adapter refresh at the end.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Stores the percent on the entry and returns early, skipping the final
                    // refresh; repainting is left to the 400 ms refresh loop, which throttles
                    // redraws.
                    case MSG_ON_SCHEDULE: {
                        Bundle b = msg.getData();
                        long songid = b.getLong(BUNDLE_KEY_SONGID);
                        String type = b.getString(BUNDLE_KEY_TYPE);
                        DownloadingList.DownloadingFileInfo info = util
                                .getContainSongId(songid, type);
                        int percent = b.getInt("percent");
                        info.miPercent = percent;

                        if (!mIsRefreshing) {
                            mIsRefreshing = true;
                            mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                        }

                        // the list is refreshed by MSG_REFRESH_LIST
                        return;
                    }

                    // Frees the slot and removes the entry, asks both media databases to scan the
                    // new file, starts the next queued file, posts statistics, and broadcasts a
                    // list refresh after 1.5 s.
                    case MSG_DOWNLOAD_COMPLETE: {
                        Bundle b = (Bundle) msg.obj;
                        long songid = b.getLong(BUNDLE_KEY_SONGID);
                        String name = b.getString(BUNDLE_KEY_NAME);
                        String type = b.getString(BUNDLE_KEY_TYPE);
                        String key = getThreadKey(songid, type);
                        String artist = b.getString(BUNDLE_KEY_ARTIST);
                        threadMap.remove(key);
                        util.deleFileInfoBySongID(songid, type);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        MusicDBUtils.scanFile(MusicDownloadService.this,
                                getRealFilePath(name, artist));
                        MediaDBUtils.scanFileForMediaScanner(
                                MusicDownloadService.this,
                                getRealFilePath(name, artist));
                        autoDownloadNextFile();
                        StatisticsUtils
                                .postDownloadFinishEvent(MusicDownloadService.this);
                        StatisticsUtils
                                .postXiamiTrackDownloadEvent(String
                                        .valueOf(songid));

                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                sendBroadcast(new Intent(
                                        "download_list_refresh"));
                            }
                        }, 1500);

                    }
                        break;
                    case MSG_DOWNLOAD_ERROR_NET:
                    case MSG_DOWNLOAD_ERROR_IO:
                    case MSG_DOWNLOAD_TIMEOUT:
                    // Unknown codes also land here together with the three error codes: the entry
                    // is marked failed and the song id is recorded once, so map {0:42} plus a
                    // failure of 57 becomes {0:42, 1:57}, and a repeat failure of 42 changes
                    // nothing.
                    default: {
                        Bundle b = (Bundle) msg.obj;
                        long songid = b.getLong(BUNDLE_KEY_SONGID);
                        String name = b.getString(BUNDLE_KEY_NAME);
                        String type = b.getString(BUNDLE_KEY_TYPE);
                        String key = getThreadKey(songid, type);
                        threadMap.remove(key);
                        DownloadingList.DownloadingFileInfo info = util
                                .getContainSongId(songid, type);
                        if (info != null) {
                            info.miDownload = DOWNLOAD_FAIL;
                            util.updateFileState();
                        }

                        int size = mErrorNumMap.size();
                        if (!mErrorNumMap.containsValue(songid)) {
                            mErrorNumMap.put(size, songid);
                        }
                        autoDownloadNextFile();
                        break;
                    }

                    // Handled like an error except that the song is not counted in mErrorNumMap,
                    // so cancels do not appear in the summary.
                    case MSG_DOWNLOAD_CANCEL: {

                        Bundle b = (Bundle) msg.obj;
                        long songid = b.getLong(BUNDLE_KEY_SONGID);
                        String name = b.getString(BUNDLE_KEY_NAME);
                        String type = b.getString(BUNDLE_KEY_TYPE);
                        String key = getThreadKey(songid, type);
                        threadMap.remove(key);
                        DownloadingList.DownloadingFileInfo info = util
                                .getContainSongId(songid, type);
                        if (info != null) {
                            info.miDownload = DOWNLOAD_FAIL;
                            util.updateFileState();
                        }
                        autoDownloadNextFile();
                        break;
                    }

                    // Keeps rescheduling itself while any thread runs; after the last one ends,
                    // one more save happens on the next message.
                    case MSG_SAVE_LIST: {

                        util.saveDownloadingList();
                        if (threadMap != null && threadMap.size() != 0) {
                            sendSaveMsg();
                        }
                        break;
                    }

                    // Repaints the list every 400 ms while threads run, then clears mIsRefreshing
                    // so the next progress message can start a new loop.
                    case MSG_REFRESH_LIST: {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // keep refreshing while downloads are running
                        if (threadMap != null && threadMap.size() > 0
                                && mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 400);
                        } else {
                            mIsRefreshing = false;
                        }
                        return;
                    }

                    // Switches the stored download path from 1 to 0 after external storage is
                    // found missing.
                    case DOWNLOAD_AUTO_CHANGE:
                        MusicPreference.setDownloadPath(
                                getApplicationContext(), 0);
                        Toast.makeText(
                                GnMusicApp.getInstance(),
                                getResources().getString(
                                        R.string.downloadlocation_autochange),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_REPEAT_DOWNLOAD:
                        Toast
                                .makeText(
                                        GnMusicApp.getInstance(),
                                        getResources()
                                                .getString(R.string.song_downloaded),
                                        Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every case that breaks, and also after a caught exception, so the list
            // reflects any state changed above.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

}
