/*
 * Callback contract through which a download engine reports per-song start, status changes, byte
 * progress and completion, plus a final count of successes and failures. Each per-song call
 * carries the song id it concerns.
 */
package com.android.music.download;

public interface DownloadListener {
    /**
     * 开始询问下载具体信息
     */
    void onDwonloadStart(long songId, int downloadStatus, String url, String playUrl);

    /**
     * 下载状态改变
     */
    void onDownloadStatusChanged(long songId, int downloadStatus, String url, Object savePath);

    /**
     * 下载百分比改变
     */
    void onDownloadProgressChanged(long songId, long total, long current, float percentage);

    /**
     * 单个下载完成
     */
    void onDownloadCompleted(long songId, int downloadStatus, String bitrate, String savePath);

    /**
     * 所有下载完成
     *
     * @param successCount 成功数目
     * @param failCount    失败数目
     */
    void onDownloadAllCompleted(int successCount, int failCount);
}
