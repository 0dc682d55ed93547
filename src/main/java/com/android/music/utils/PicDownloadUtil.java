/*
 * Runs two background download queues, one for board pictures and one for artist pictures. A
 * caller enqueues work with an optional Handler. If no worker for that queue is running, a flag is
 * set under the queue's lock and a new Thread is started. The worker downloads the head entry,
 * posts PIC_DOWNLOAD_COMPLETED to its handlers, removes the entry, and stops when the queue is
 * empty or AppConfig reports the network as disabled. Board pictures are downloaded into a temp
 * directory and renamed into the final board directory only when the download succeeds.
 */
package com.android.music.utils;

import android.os.Handler;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.BoardItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载工具
 */
public class PicDownloadUtil {

    public static final int PIC_DOWNLOAD_COMPLETED = 0;

    private static final String LOG_TAG = "PicDownloadUtil";

    private List<DownloadInfo> mBoardPicList = new ArrayList<DownloadInfo>();
    /**
     * This lock guards mBoardPicList, each entry's handler list and mIsBoardPicDownloading.
     */
    private Object object = new Object();

    private List<ArtistDownloadInfo> mArtistList = new ArrayList<ArtistDownloadInfo>();
    /**
     * This lock guards mArtistList and mIsArtistPicDownloading.
     */
    private Object artistObj = new Object();

    private Runnable mDownloadBoardPicRunnable = new Runnable() {

        @Override
        public void run() {
            // downloadAllLostPics checks the queue size without the lock. The size is checked
            // again here under the lock before the flag is cleared, so an item added after
            // draining is picked up by this worker instead of being left in the queue with no
            // worker.
            while (true) {
                downloadAllLostPics();
                synchronized (object) {
                    if (mBoardPicList.size() == 0 || !AppConfig.getInstance().isEnableNetwork()) {
                        mIsBoardPicDownloading =false;
                        return;
                    }
                }
            }
        }
    };

    private Runnable mDownloadArtistPicRunnable = new Runnable() {
        @Override
        public void run() {
            downloadArtistPics();
        }
    };

    /**
     * Each flag allows at most one worker per queue. It is set by the add methods and cleared by
     * the worker, both under the queue's lock.
     */
    private boolean mIsBoardPicDownloading = false;
    private boolean mIsArtistPicDownloading = false;

    private volatile static PicDownloadUtil mPicDownload;

    private PicDownloadUtil() {

    }

    /**
     * Lazy creation with no lock; the volatile field alone does not stop two threads from each
     * creating an instance.
     */
    public static PicDownloadUtil getInstance() {
        if (mPicDownload == null) {
            mPicDownload = new PicDownloadUtil();
        }
        return mPicDownload;
    }

    public void addItemToDownloadList(BoardItem item, Handler handler) {
        if (item == null) {
            return;
        }
        if (mBoardPicList == null) {
            mBoardPicList = new ArrayList<PicDownloadUtil.DownloadInfo>();
        }
        synchronized (object) {
            // A BoardItem already queued, equal by equals, gets no second entry. The new handler
            // is attached to the existing entry, and it still gets the completion message if that
            // entry is being downloaded now, because the list is read only after the download.
            if (!isContainsBoardItem(item)) {
                List<Handler> list = new ArrayList<Handler>();
                if (handler != null) {
                    list.add(handler);
                }
                DownloadInfo info = new DownloadInfo(item, list);
                mBoardPicList.add(info);
            } else {
                if (handler != null) {
                    for (int i = 0; i < mBoardPicList.size(); i++) {
                        DownloadInfo info = mBoardPicList.get(i);
                        if (info != null && item.equals(info.mItem)) {
                            info.mHandlerlist.add(handler);
                        }
                    }
                }
            }
            // A new worker is started only when none is running.
            if (!mIsBoardPicDownloading && mBoardPicList.size() != 0) {
                mIsBoardPicDownloading = true;
                new Thread(mDownloadBoardPicRunnable).start();
            }
       }
    }

    private void downloadAllLostPics() {
        while (mBoardPicList.size() > 0 && AppConfig.getInstance().isEnableNetwork()) {
            DownloadInfo info;
            synchronized (object) {
                // The head stays in the queue during its download, so a duplicate add attaches its
                // handler to this entry instead of queuing the item again.
                info = mBoardPicList.get(0);
            }
            if (info != null) {
                BoardItem item = info.mItem;
                // downloadEveryLostPic reports no result, so handlers get PIC_DOWNLOAD_COMPLETED
                // whether the picture was saved, skipped or failed.
                downloadEveryLostPic(item);

                synchronized (object) {
                    List<Handler> list = info.mHandlerlist;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).obtainMessage(PIC_DOWNLOAD_COMPLETED, item).sendToTarget();
                        }
                    }
                }
            }
            synchronized (object) {
                // The head is removed only after its handlers are notified; a null head is removed
                // as well.
                mBoardPicList.remove(0);
            }
        }
    }

    private void downloadEveryLostPic(BoardItem item) {
        // With no SD card or too little space, the item is skipped silently and still counts as
        // completed.
        if (!FileUtil.isSDCardAvailable() || !FilePathUtils.isEnoughSpace()) {
            return;
        }
        // Both the song-board and top-board directories are created for every item, whatever its
        // type.
        initSongBoardFileEnv();
        initTopBoardFileEnv();
        String backgroundUrl = getPicDownloadUrl(item);
        String boardType = item.getBoardType();
        Log.d(LOG_TAG, "downloadEveryLostPic  boardType ==" + boardType);
        // Returns null for a board type other than "0" or "1", or for a type "0" URL with no
        // "id=".
        String path = getPicTempPath(item, backgroundUrl, boardType);
        if (path == null) {
            return;
        }

        boolean downloadSucceed = OnlineUtil.downloadSingleFile(backgroundUrl, path);
        Log.d(LOG_TAG, "downloadSucceed ==" + downloadSucceed + "   ，backgroundUrl ==" + backgroundUrl);
        if (downloadSucceed) {
            // Only a successful download is moved out of the temp directory.
            movePicAndDeleteTempPic(path, boardType);
        }
    }
    private void initSongBoardFileEnv() {
        File tempDir = new File(FilePathUtils.getTmpSongBoardPicPath());
        if (!tempDir.exists()) {
            boolean res = tempDir.mkdirs();
            LogUtil.i(LOG_TAG, "songList temp dir init " + ((res) ? "success" : "fail"));
        }
        File pictureDir = new File(FilePathUtils.getSongBoardPicPath());
        if (!pictureDir.exists()) {
            boolean res = pictureDir.mkdirs();
            LogUtil.i(LOG_TAG, "songList pic dir init " + ((res) ? "success" : "fail"));
        }
    }

    private void initTopBoardFileEnv() {
        File tempDir = new File(FilePathUtils.getTmpBillBoardPicPath());
        if (!tempDir.exists()) {
            boolean res = tempDir.mkdirs();
            LogUtil.i(LOG_TAG, "topList temp dir init " + ((res) ? "success" : "fail"));
        }
        File pictureDir = new File(FilePathUtils.getBillBoardPicPath());
        if (!pictureDir.exists()) {
            boolean res = pictureDir.mkdirs();
            LogUtil.i(LOG_TAG, "topList pic dir init " + ((res) ? "success" : "fail"));
        }
    }

    /**
     * Type "0" uses the small picture URL, or the background URL when the small one is null or
     * empty. Type "1" uses the background URL. Any other type gets "".
     */
    private String getPicDownloadUrl(BoardItem item) {
        String path = "";
        if (item == null){
            return path;
        }
        if ("0".equals(item.getBoardType())) {
            path = item.getBoardSmallPicUrl();
            if (path == null || path.length() == 0) {
                path = item.getBackgroundUrl();
            }
        } else if ("1".equals(item.getBoardType())) {
            path = item.getBackgroundUrl();
        }
        return path;
    }

    private void movePicAndDeleteTempPic(String path, String boardType) {
        File file = new File(path);
        if ("0".equals(boardType)) {
            // renameTo moves the temp file into the final directory under the same name.
            if (!file.renameTo(new File(FilePathUtils.getSongBoardPicPath(), file.getName()))){
                LogUtil.i(LOG_TAG, "movePicAndDeleteTempPic");
            }
        } else if ("1".equals(boardType)) {
            if (!file.renameTo(new File(FilePathUtils.getBillBoardPicPath(), file.getName()))){
                LogUtil.i(LOG_TAG, "movePicAndDeleteTempPic1");
            }
        }
        // After a successful rename the temp path no longer exists, so delete returns false and
        // logs; after a failed rename, delete removes the temp file.
        if (!file.delete()) {
            LogUtil.i(LOG_TAG, "movePicAndDeleteTempPic2");
        }
    }

    private String getPicTempPath(BoardItem item, String backgroundUrl, String boardType) {
        String path = null;
        if ("0".equals(boardType)) {
            path = getTempSongBoardPicPath(backgroundUrl);
        } else if ("1".equals(boardType)) {
            path = getTempBillBoardPicPath(item);
        }
        return path;
    }

    private String getTempSongBoardPicPath(String smallBackgroundPictureUrl) {
        // A URL without "id=" yields null; otherwise everything from "id=" onward, including it,
        // becomes the file name suffix.
        if (smallBackgroundPictureUrl == null) {
            return null;
        }
        int indexOfId = smallBackgroundPictureUrl.indexOf("id=");
        if (indexOfId < 0) {
            return null;
        }
        String identificatePictureSuffix = smallBackgroundPictureUrl.substring(indexOfId);
        // The directory string is joined with no separator added here; for example, a URL ending
        // "pic?id=42" gives the temp dir plus "song_list_bg_small_id=42".
        String tempPath = FilePathUtils.getTmpSongBoardPicPath() + "song_list_bg_small_" + identificatePictureSuffix;
        return tempPath;
    }
    
    private String getTempBillBoardPicPath(BoardItem item) {
        // Board id 7 with picture version 3 gives "top_list_bg_new_7_3"; version 0 or below gives
        // "top_list_bg_new_7".
        String childPath = "top_list_bg_new_" + item.getBoardId();
        if (item.getBoardPicVersion() > 0) {
            childPath += "_" + item.getBoardPicVersion();
        }
        String path = FilePathUtils.getTmpBillBoardPicPath() + childPath;
        return path;
    }

    /**
     * Called only under the board lock from addItemToDownloadList. It compares with
     * BoardItem.equals, so the meaning of a duplicate depends on that method.
     */
    private boolean isContainsBoardItem(BoardItem item) {
        if (item == null || mBoardPicList == null) {
            return false;
        }
        for (int i = 0; i < mBoardPicList.size(); i++) {
            BoardItem tmp = mBoardPicList.get(i).mItem;
            if (item.equals(tmp)) {
                return true;
            }
        }
        return false;

    }

    private static class DownloadInfo {
        public BoardItem mItem;
        public List<Handler> mHandlerlist;

        public DownloadInfo(BoardItem item, List<Handler> handlers) {
            mItem = item;
            mHandlerlist = handlers;
        }
    }

    public void addArtistToDownloadList(String artist, Handler handler) {
        if (artist == null || artist.trim().length() == 0) {
            return;
        }
        synchronized (artistObj) {
            try {
                // Single adds are capped at 10 queued entries, and any beyond that are dropped
                // without notice. The bulk add below has no cap.
                if (mArtistList.size() < 10) {
                    mArtistList.add(new ArtistDownloadInfo(artist, handler));
                }
            } catch (OutOfMemoryError e) {
                LogUtil.i(LOG_TAG, "addArtistToDownloadList e=" + e.toString());
            }
            if (mIsArtistPicDownloading || mArtistList.size() == 0) {
                return;
            }
            mIsArtistPicDownloading = true;
        }
        // The thread is started outside the lock; the flag set inside it already keeps later adds
        // from starting a second worker.
        new Thread(mDownloadArtistPicRunnable).start();
    }
    
    public void addArtistListToDownloadList(ArrayList<String> artistList, Handler handler) {
        if (artistList == null || artistList.size() == 0) {
            return;
        }

        synchronized (artistObj) {
            try {
                for (int i = 0; i < artistList.size(); i++) {
                    // No cap, no duplicate check and no blank-name filter; every name shares the
                    // one handler, so it gets one message per name.
                    mArtistList.add(new ArtistDownloadInfo(artistList.get(i), handler));
                }
            } catch (OutOfMemoryError e) {
                // Names added before the error stay queued.
                LogUtil.i(LOG_TAG, "addArtistToDownloadList e=" + e.toString());
            }
            if (mIsArtistPicDownloading || mArtistList.size() == 0) {
                return;
            }
            mIsArtistPicDownloading = true;
        }
        new Thread(mDownloadArtistPicRunnable).start();
    }

    private void downloadArtistPics() {
        while (true) {
            ArtistDownloadInfo info;
            synchronized (artistObj) {
                // The flag is cleared under the lock, so an add either is seen here or starts a
                // new worker.
                if (mArtistList.size() == 0 || !AppConfig.getInstance().isEnableNetwork()) {
                    mIsArtistPicDownloading = false;
                    return;
                }
                // The head stays queued during its download and is removed only after its handler
                // is notified.
                info = mArtistList.get(0);
            }
            downloadArtistPic(info.mArtist);

            // Each artist entry has at most one handler; with a null handler, no message is sent.
            if (info.mHandler != null) {
                info.mHandler.obtainMessage(PIC_DOWNLOAD_COMPLETED, info.mArtist).sendToTarget();
            }

            synchronized (artistObj) {
                mArtistList.remove(0);
            }
        }
    }

    private void downloadArtistPic(String artist) {

        // With no SD card or too little space, the artist is skipped, yet the worker still sends
        // the completion message.
        if (!FileUtil.isSDCardAvailable() || !FilePathUtils.isEnoughSpace()) {
            return;
        }
        OnlineUtil.downloadArtistPic(artist);
    }

    private static class ArtistDownloadInfo {

        public String mArtist;
        public Handler mHandler;

        public ArtistDownloadInfo(String artist, Handler handler) {
            this.mArtist = artist;
            this.mHandler = handler;
        }

    }
}
