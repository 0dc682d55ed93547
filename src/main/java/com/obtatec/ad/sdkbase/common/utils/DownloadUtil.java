package com.obtatec.ad.sdkbase.common.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;

import java.util.Arrays;

public class DownloadUtil {
    /**
     * Posting to the view's queue makes setText run on the UI thread, so this can be called from
     * any thread. A null button is ignored.
     */
    public static void refreshButtonText(final TextView button, final String text) {
        if (button != null) {
            button.post(new Runnable() {
                @Override
                public void run() {
                    button.setText(text);
                }
            });
        }
    }

    /**
     * URL choice: mDownloadUrl if it is a web URL, otherwise the trimmed mClickUrl. A null
     * mClickUrl in that case throws. The name falls back to the file name taken from the chosen
     * URL.
     */
    public static DownloadItem createDownloadItem(AbsAd.Ad mAd) {
        DownloadItem item = new DownloadItem();
        String downUrl = UIUtils.isWebUrl(mAd.mDownloadUrl) ? mAd.mDownloadUrl : "";
        downUrl = UIUtils.isWebUrl(downUrl) ? downUrl : mAd.mClickUrl.trim();
        item.setName(TextUtils.isEmpty(mAd.mAppName) ? AdFileUtils.getFileNameByUrl(downUrl) : mAd.mAppName);
        item.setFileMd5(mAd.mGameStoreExtra == null ? "" : mAd.mGameStoreExtra.md5);
        item.setDownLoadUrl(downUrl);
        item.setDeeplink(mAd.mDeepLink);
        setTrackerData(mAd, item);

        return item;
    }

    /**
     * Each tracker list is stored as Arrays.toString text, e.g. {"a","b"} becomes "[a, b]" and a
     * null array becomes "null". Each index maps to the setter beside it.
     */
    private static void setTrackerData(AbsAd.Ad mAd, DownloadItem item) {
        item.setDownloadedTracker(Arrays.toString(mAd.mTrackerGroup.get(3)));
        item.setDownloaded4gTracker(Arrays.toString(mAd.mTrackerGroup.get(16)));
        item.setDownloadedOrderTracker(Arrays.toString(mAd.mTrackerGroup.get(17)));
        item.setStartDownloadTracker(Arrays.toString(mAd.mTrackerGroup.get(2)));
        item.setStart4gDownloadTracker(Arrays.toString(mAd.mTrackerGroup.get(8)));
        item.setStartOrderDownloadTracker(Arrays.toString(mAd.mTrackerGroup.get(9)));
        item.setInstalledTracker(Arrays.toString(mAd.mTrackerGroup.get(4)));
        item.setOpenTracker(Arrays.toString(mAd.mTrackerGroup.get(5)));
        item.setLaunchTrackers(Arrays.toString(mAd.mTrackerGroup.get(7)));
        item.setClickTracker(Arrays.toString(mAd.mTrackerGroup.get(1)));
    }
}
