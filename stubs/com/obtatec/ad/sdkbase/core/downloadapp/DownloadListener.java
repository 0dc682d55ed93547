// Stand-in for the ad SDK's download progress callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.downloadapp;

public interface DownloadListener {
    void onStart(DownloadItem item);

    void onProcessing(DownloadItem item);

    void onFinish(DownloadItem item);

    void onStop(DownloadItem item);

    void onError(DownloadItem item, int errorType, String msg);
}
