/*
 * Mutable record for one app download, passed through DownloadTask and DownloadProcessor. It holds
 * the download URL, the save path, a tracker URL for each stage, retry counters, a notification
 * builder and the live progress state. DownloadProcessor writes the byte counts, the ETag and the
 * current state as data arrives, and DownloadTask reads the local size to build its Range header.
 * The package name is read lazily from the downloaded archive the first time it is asked for.
 * equals compares the download URL alone.
 */
package com.obtatec.ad.sdkbase.core.downloadapp;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obtatec.ad.sdkbase.core.downloadapp.listener.BaseDownloadStateListener;

public class DownloadItem {
    /**
     * Values for mCurrentState. DownloadProcessor copies data only while the state is
     * STATE_DOWNLOADING. After the copy, STATE_INTERRUPT, STATE_CANCEL and STATE_PUSE lead to
     * onStop, and any other state goes on to the size check.
     */
    public static final int STATE_NOTHING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_PUSE = 3;
    public static final int STATE_INTERRUPT = 4;
    public static final int STATE_FINISH = 5;
    public static final int STATE_INSTALLED = 6;
    public static final int STATE_CANCEL = 7;
    public static final int STATE_INSTALLING = 8;
    private BaseDownloadStateListener mDownloadStateListener;
    private int mNetType = 2;

    /**
     * Stored in milliseconds: 86400000 = 24 × 60 × 60 × 1000.
     */
    private long mExpirationTime = 86400000L;//下载链接的过期时间,默认1天.

    private int mStartDownloadType;
    private String mDeeplink;

    public String getDeeplink() {
        return mDeeplink;
    }

    public void setDeeplink(String mDeeplink) {
        this.mDeeplink = mDeeplink;
    }

    public int getStartDownloadType() {
        return mStartDownloadType;
    }

    public void setStartDownloadType(int startDownloadType) {
        mStartDownloadType = startDownloadType;
    }

    public String getFileMd5() {
        return mFileMd5;
    }

    public void setFileMd5(String mFileMd5) {
        this.mFileMd5 = mFileMd5;
    }

    private String mFileMd5;


    public BaseDownloadStateListener getListener() {
        return mDownloadStateListener;
    }

    public void setListener(BaseDownloadStateListener listener) {
        mDownloadStateListener = listener;
    }

    public int getNetType() {
        return mNetType;
    }

    public void setNetType(int netType) {
        mNetType = netType;
    }

    private String mPackageName;

    /**
     * Resolved lazily: while the stored name is null or empty, the archive at mSavePath is parsed
     * and the result stored. A failed parse stores "", so every later call tries again, for
     * example once the file is complete.
     */
    public String getPackageName(Context context) {
        if (TextUtils.isEmpty(mPackageName))
            setPackageName(getPackageName4File(context, mSavePath));
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    private String mName;

    public void setName(String name) {
        mName = name;
    }

    private String mStartDownloadTracker;

    public String getStartDownloadTracker() {
        return mStartDownloadTracker;
    }

    public void setStartDownloadTracker(String mStartDownloadTracker) {
        this.mStartDownloadTracker = mStartDownloadTracker;
    }


    private String mStart4gDownloadTracker;
    private String mStartOrderDownloadTracker;

    public String getStart4gDownloadTracker() {
        return mStart4gDownloadTracker;
    }

    public String getStartOrderDownloadTracker() {
        return mStartOrderDownloadTracker;
    }

    public void setStart4gDownloadTracker(String mStart4gDownloadTracker) {
        this.mStart4gDownloadTracker = mStart4gDownloadTracker;
    }

    public void setStartOrderDownloadTracker(String startOrderDownloadTracker) {
        this.mStartOrderDownloadTracker = startOrderDownloadTracker;
    }

    private String mLaunchTrackers;
    private String mDownloadedTracker;
    private String mDownLoadUrl;
    private String mDescription;
    private String mSavePath;
    private String mDownloaded4gTracker;
    private String mDownloadedOrderTracker;
    private String mInstalledTracker;
    private String mOpenTracker;
    private String mClickTracker;
    private Notification.Builder mBuilder;
    private int mReTryTime;
    /**
     * Bytes already written to mSavePath. DownloadProcessor adds each chunk to it and seeks to it
     * before writing, and DownloadTask uses it as the start of the Range header.
     */
    private long mLocalFileSize;
    /**
     * Expected total size of the file. It comes from the response length, on the first response or
     * on any full (non-206) response. 0 means nothing has been recorded yet, and in that case
     * DownloadTask skips re-reading the file length.
     */
    private long mCurrentFileSize;
    private int mHasReTryTime;
    /**
     * Holds one of the STATE_ constants. Moving it away from STATE_DOWNLOADING during a transfer
     * ends DownloadProcessor's copy loop at its next check.
     */
    private int mCurrentState;
    /**
     * Tag of the remote file, recorded on the first response. When a later response brings a
     * different tag, the download restarts from zero. If the server sends no ETag, the download
     * URL is stored here instead.
     */
    private String mETag;


    public void setDownloadedTracker(String downloadedTracker) {
        mDownloadedTracker = downloadedTracker;
    }

    public void setDownloaded4gTracker(String downloaded4gTracker) {
        mDownloaded4gTracker = downloaded4gTracker;
    }

    public void setDownloadedOrderTracker(String downloadedOrderTracker) {
        mDownloadedOrderTracker = downloadedOrderTracker;
    }

    public void setInstalledTracker(String installedTracker) {
        mInstalledTracker = installedTracker;
    }

    public void setExpirationTime(long expirationTime) {
        mExpirationTime = expirationTime;
    }

    public long getExpirationTime() {
        return mExpirationTime;
    }

    public void setOpenTracker(String openTracker) {
        mOpenTracker = openTracker;
    }

    public void setClickTracker(String clickTracker) {
        mClickTracker = clickTracker;
    }

    public void setBuilder(Notification.Builder builder) {
        this.mBuilder = builder;
    }


    public String getDownloadedTracker() {
        return mDownloadedTracker;
    }

    public String getDownloaded4gTracker() {
        return mDownloaded4gTracker;
    }

    public String getDownloadedOrderTracker() {
        return mDownloadedOrderTracker;
    }

    public String getInstalledTracker() {
        return mInstalledTracker;
    }

    public String getOpenTracker() {
        return mOpenTracker;
    }

    public String getClickTracker() {
        return mClickTracker;
    }

    public String getName() {
        return mName;
    }

    public Notification.Builder getBuilder() {
        return mBuilder;
    }

    public String getDownLoadUrl() {
        return mDownLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.mDownLoadUrl = downLoadUrl;
    }

    public String getLaunchTrackers() {
        return mLaunchTrackers;
    }

    public void setLaunchTrackers(String launchTrackers) {
        this.mLaunchTrackers = launchTrackers;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    public int getReTryTime() {
        return mReTryTime;
    }

    public void setReTryTime(int reTryTime) {
        this.mReTryTime = reTryTime;
    }

    public long getLocalFileSize() {
        return mLocalFileSize;
    }

    public void setLocalFileSize(long localFileSize) {
        this.mLocalFileSize = localFileSize;
    }

    public int getHasReTryTime() {
        return mHasReTryTime;
    }

    public void setHasReTryTime(int hasReTryTime) {
        this.mHasReTryTime = hasReTryTime;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        this.mCurrentState = currentState;
    }

    public long getCurrentFileSize() {
        return mCurrentFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.mCurrentFileSize = currentFileSize;
    }

    public String geteTag() {
        return mETag;
    }

    public void seteTag(String eTag) {
        this.mETag = eTag;
    }

    /**
     * Parses the APK at filePath with GET_ACTIVITIES and returns its package name. It returns ""
     * when the package manager cannot read the archive, for example because it is missing, partial
     * or not an APK.
     */
    public String getPackageName4File(Context context, String filePath) {
        String packageName;
        PackageInfo mPackageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (mPackageInfo != null) {
            ApplicationInfo appInfo = mPackageInfo.applicationInfo;
            packageName = appInfo.packageName;
        } else {
            packageName = "";
        }
        return packageName;
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "downLoadUrl='" + mDownLoadUrl + '\'' +
                ", description='" + mDescription + '\'' +
                ", savePath='" + mSavePath + '\'' +
                ", downloadedTracker='" + mDownloadedTracker + '\'' +
                ", mDownloaded4gTracker='" + mDownloaded4gTracker + '\'' +
                ", mDownloadedOrderTracker='" + mDownloadedOrderTracker + '\'' +
                ", installedTracker='" + mInstalledTracker + '\'' +
                ", openTracker='" + mOpenTracker + '\'' +
                ", name='" + mName + '\'' +
                ", clickTracker='" + mClickTracker + '\'' +
                ", expirationTime=" + mExpirationTime +
                ", packageName='" + mPackageName + '\'' +
                ", builder=" + mBuilder +
                ", reTryTime=" + mReTryTime +
                ", localFileSize=" + mLocalFileSize +
                ", currentFileSize=" + mCurrentFileSize +
                ", hasReTryTime=" + mHasReTryTime +
                ", currentState=" + mCurrentState +
                ", eTag='" + mETag + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the download URL alone, so collection methods that rely on equals
        // treat two items with the same URL as one download. The argument is cast without a type
        // check.
        DownloadItem item = (DownloadItem) o;
        return this.getDownLoadUrl().equals(item.getDownLoadUrl());
    }
}
