/*
 * Contract for a download backend. It is set up with a context, a storage path and a number, then
 * adds, pauses, resumes and deletes downloads keyed by song id and bitrate, and returns them as
 * untyped lists or objects. Callers get progress through the DownloadListener given to
 * setDownloadListener, and destroySelf releases the backend.
 */
package com.android.music.download;

import android.content.Context;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.List;

public interface IDownloadModel {
    /**
     * 初始化
     */
    void init(Context context, String path, int number);

    /**
     * 设置下载路径
     */
    void setDownloadPath(String path);

    /**
     * 设置下载监听
     */
    void setDownloadListener(DownloadListener listener);

    /**
     * 获取当前所有下载信息
     */
    List<?> getAllDownloadInfoSync();

    /**
     * 获取当前正在下载的下载信息
     */
    List<?> getDownloadingInfos();

    /**
     * 获取当前下载成功的下载信息
     */
    List<?> getDownloadeds(long songId);

    /**
     * 根据songId来获取对应的下载信息
     */
    Object getDownloadInfo(long songId, String bitrate);

    /**
     * 根据歌曲信息来添加下载
     */
    void addDownload(TrackInfoItem item, String bitrate);

    /**
     * 根据songId来删除下载
     */
    void deleteDownload(long songId, String bitrate);

    /**
     * 删除当前所有下载
     */
    void deleteAllDownload();

    /**
     * 根据bitrate来暂停正在下载的文件
     */
    void pauseDownload(long songId, String bitrate);

    /**
     * 暂停所有正在下载的任务
     */
    void pauseAllDownload();

    /**
     * 根据bitrate来恢复已暂停的文件
     */
    void resumeDownload(long songId, String bitrate);

    /**
     * 恢复所有已经暂停的任务
     */
    void resumeAllDownload();

    /**
     * 释放下载模块
     */
    void destroySelf();

    /**
     * Takes the same song id and bitrate key as the pause, resume and delete methods.
     */
    boolean isNoCompleted(long songId, String bitrate);

}
