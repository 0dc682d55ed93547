// Stand-in for the ad SDK's record of a web page download (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.downloadapp;

public class AppInfo {
    private final String mDownloadUrl;
    private final long mContentLength;
    private String mPackageName;

    public AppInfo(String downloadUrl, long contentLength) {
        mDownloadUrl = downloadUrl;
        mContentLength = contentLength;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
