/*
 * Turns raw download callbacks into four delayed refresh hooks that subclasses implement. The
 * Handler is made with the no-argument constructor, so it binds to the looper of the thread that
 * constructs the listener, and every refresh runs there. Start, pause-type status and all-complete
 * callbacks each remove any pending message of the same kind before posting a new one DELAY_TIME
 * later, so a burst turns into one refresh. Single-song completions are posted once per song.
 */
package com.android.music.download;

import android.os.Handler;
import android.os.Message;

import com.android.music.onlineserver.TrackInfoItem;

/**
 * 当下载状态改变时刷新监听，外部使用只需要重写四个方法就行，方法都在创建线程的Looper中执行。
 */

public abstract class DownloadStatusChangeRefreshListener implements DownloadListener {

    private static final int START_DOWNLOAD = 0;//开始下载
    private static final int PAUSE_DOWNLOAD = 1;//暂停下载
    private static final int DOWNLOAD_COMPLETE = 2;//单首下载完成
    private static final int ALL_SONGS_DOWNLOAD_COMPLETE = 3;//全部下载完成

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DOWNLOAD:
                    refreshForsStartDownload();
                    break;
                case PAUSE_DOWNLOAD:
                    refreshForPauseDownload();
                    break;
                case DOWNLOAD_COMPLETE:
                    // The object is the TrackInfoItem built in onDownloadCompleted; any other
                    // object is dropped.
                    if (msg.obj instanceof TrackInfoItem) {
                        TrackInfoItem item = (TrackInfoItem) msg.obj;
                        refreshForDownloadComplete(item);
                    }
                    break;
                case ALL_SONGS_DOWNLOAD_COMPLETE:
                    refreshForAllSongDownloadComplete();
                    break;
            }
        }
    };

    @Override
    public void onDownloadAllCompleted(int successCount, int failCount) {
        // Three batch completions within one second cause a single
        // refreshForAllSongDownloadComplete, one second after the last of them.
        mHandler.removeMessages(ALL_SONGS_DOWNLOAD_COMPLETE);
        mHandler.sendEmptyMessageDelayed(ALL_SONGS_DOWNLOAD_COMPLETE, DELAY_TIME);
    }

    private static final long DELAY_TIME = 1000;

    @Override
    public void onDwonloadStart(long songId, int downloadStatus, String url, String playUrl) {
        mHandler.removeMessages(START_DOWNLOAD);
        mHandler.sendEmptyMessageDelayed(START_DOWNLOAD, DELAY_TIME);
    }

    @Override
    public void onDownloadStatusChanged(long songId, int downloadStatus, String url, Object savePath) {
        // Pause, cancel and MUSIC_ERROR_NULL share the pause refresh; other statuses trigger
        // nothing here.
        if (downloadStatus == MusicDownloadManager.MUSIC_PAUSE ||
                downloadStatus == MusicDownloadManager.MUSIC_CANCLE ||
                downloadStatus == MusicDownloadManager.MUSIC_ERROR_NULL) {
            mHandler.removeMessages(PAUSE_DOWNLOAD);
            mHandler.sendEmptyMessageDelayed(PAUSE_DOWNLOAD, DELAY_TIME);
        }
    }

    /**
     * Progress updates cause no refresh.
     */
    @Override
    public void onDownloadProgressChanged(long songId, long total, long current, float percentage) {

    }

    @Override
    public void onDownloadCompleted(long songId, int downloadStatus, String bitrate, String savePath) {
        // Only successful completions refresh. The item carries just the id, the bitrate and the
        // save path, stored as its file link. These messages are not removed first, so each
        // success gets its own callback.
        if (downloadStatus == MusicDownloadManager.MUSIC_SUCCESS) {
            TrackInfoItem item = new TrackInfoItem();
            item.setSongId(songId);
            item.setBitrate(bitrate);
            item.setFileLink(savePath);

            Message message = mHandler.obtainMessage();
            message.what = DOWNLOAD_COMPLETE;
            message.obj = item;
            mHandler.sendMessageDelayed(message, DELAY_TIME);
        }
    }

    /**
     * 开始下载后调用
     */
    public abstract void refreshForsStartDownload();

    /**
     * 下载暂停或终止后调用
     */
    public abstract void refreshForPauseDownload();

    /**
     * 下载完成后调用
     */
    public abstract void refreshForDownloadComplete(TrackInfoItem item);

    /**
     * 所有下载完成后调用
     */
    public abstract void refreshForAllSongDownloadComplete();
}
