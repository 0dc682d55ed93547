package com.obtatec.ad.sdkbase.core.downloadapp.listener;

import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;

/**
 * 下载进度监听接口
 */

public interface DownloadStateListener {

	/**
	 * 下载出错
	 * @param errorCode
	 * @param msg
	 */
	void onDownloadError(DownloadItem item, int errorCode, String msg);

	/**
	 * 开始下载
	 */
	void onDownloadStart(DownloadItem item);

	/**
	 * 正在下载
	 */
	void onDownloading(DownloadItem item);

	/**
	 * 下载完成
	 */
	void onDownloaded(DownloadItem item);

	/**
	 * app安装完成
	 */
	void onInstalled(DownloadItem item);

	/**
	 * app打开后回调
	 */
	void onOpened(DownloadItem item);
	
	/**
	 * 暂停下载
	 */
	void onDownloadStop(DownloadItem item);
}
