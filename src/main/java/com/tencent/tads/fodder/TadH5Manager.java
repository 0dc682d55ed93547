/*
 * Caches zipped H5 splash resources in the app's private "tad_cache/splash_h5" folder, keyed by
 * the md5 of each resource URL. On Wi-Fi only, loadResource collects the orders' resourceUrl1
 * links and drops those whose download record is finished and whose zip exists. It then reconciles
 * each remaining URL with its stored TadFodderItem record and queues a TadFodderFetcher on
 * TadHttpService. The fetchers share a counter, and once at least half of them have finished, the
 * splash cache listener is told at most once. validateFileForReason later checks a finished
 * record's zip against the md5 from its URL.
 */
package com.tencent.tads.fodder;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.TadHttpService;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TadH5Manager extends TadFodderManager {

    private static final String TAG = "TadH5Manager";
    /**
     * Built eagerly when the class loads, so TadUtil.CONTEXT must already be set or path stays
     * null.
     */
    private static final TadH5Manager MGR = new TadH5Manager();

    public static TadH5Manager get() {
        return MGR;
    }

    private TadH5Manager() {
        suffix = ".zip";
        maxSize = 50 * 1048576L;
        // The config value is in days and is converted to milliseconds below; for example, 3 gives
        // 259200000. Zero or negative falls back to 7 days.
        expiredTime = TadConfig.getInstance().getCacheExpiredTime();
        try {
            // If reading external storage throws, checkPath stays null and the error is dropped.
            checkPath = Environment.getExternalStorageDirectory();
        } catch (Throwable e) {

        }
        expiredTime = expiredTime * 24 * 60 * 60 * 1000;
        if (expiredTime <= 0) {
            expiredTime = 7 * 24 * 3600 * 1000L;
        }
        if (TadUtil.CONTEXT != null) {
            File mFile = TadUtil.CONTEXT.getFilesDir();
            if (mFile != null) {
                path = mFile.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_h5" +
                        PATH_DIV;
            }
        }
        SLog.d(TAG, "TadH5Manager: " + path);
    }

    /**
     * 系统版本是否支持H5播放
     */
    public boolean canPlayH5() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }


    @Override
    public String getFileName(String resUrl) {
        // The argument here is already a key (the md5 of a URL, which is what isFileExists and
        // loadResource pass), not the URL itself; the result is path + key + ".zip".
        if (path == null) {
            return null;
        }
        return path + resUrl + suffix;
    }

    @Override
    public String getTmpFileName(String resUrl) {
        String name = getFileName(resUrl);
        if (name == null) {
            return null;
        }
        return name + TMP_SUFFIX;
    }

    /**
     * 文件是否存在
     */
    public boolean isFileExists(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Hashes the URL first because getFileName expects the key.
            String fileName = getFileName(TadUtil.toMd5(url));
            if (fileName != null) {
                File destFile = new File(fileName);
                return destFile.exists();
            }
        }
        return false;
    }

    @Override
    public synchronized void loadResource(ArrayList<TadOrder> orderList) {
        // Runs only when H5 is supported, the device is on Wi-Fi and a cache path exists; the
        // method is synchronized, so calls on this manager run one at a time.
        if (!canPlayH5() || TadUtil.isEmpty(orderList)) {
            SLog.d(TAG, "loadResource, can not play H5 or list is empty, return.");
            return;
        }
        if (!TadUtil.isWifi() || path == null) {
            SLog.d(TAG, "loadResource, not wifi or path == null, return.");
            return;
        }
        final HashMap<String, TadOrder> urlMap = new HashMap<String, TadOrder>();
        ArrayList<String> urlList = new ArrayList<String>();
        SLog.d(TAG, "loadResource, H5, order list size: " + orderList.size());
        for (TadOrder order : orderList) {
            SLog.d(TAG, "loadResource, H5, resourceUrl1: " + order.resourceUrl1);
            if (!TadUtil.isHttpUrl(order.resourceUrl1)) {
                continue;
            }
            // Keeps the first order seen for each URL; that order is the one handed to the
            // fetcher.
            if (urlList.contains(order.resourceUrl1)) {
                continue;
            }
            urlList.add(order.resourceUrl1);
            urlMap.put(order.resourceUrl1, order);
        }
        if (TadUtil.isEmpty(urlList)) {
            SLog.d(TAG, "loadResource, urls is empty, return.");
            return;
        }
        File mFile = new File(path);
        if (!mFile.exists()) {
            // Nothing is queued if the cache folder cannot be created.
            if (!mFile.mkdirs()) {
                return;
            }
        }
        // The list already has no duplicates, so this round trip through a HashSet only changes
        // the order to the set's iteration order.
        HashSet<String> urlSet = new HashSet<String>();
        urlSet.addAll(urlList);
        urlList.clear();
        urlList.addAll(urlSet);
        filterDownloadedItem(urlList);
        final boolean[] hasCallback = {false};
        // count holds the fetches still outstanding and threshold holds half the starting number.
        // For example, 5 URLs give threshold 2, so the callback fires on the third finish; with
        // one URL, threshold is 0 and it fires when that one finishes.
        final int[] count = {urlList.size()};
        final int threshold = count[0] / 2;
        SLog.d(TAG, "loadResource, H5, url list size: " + urlList.size());
        Iterator<String> urlIt = urlList.iterator();
        while (urlIt.hasNext()) {
            String url = urlIt.next();
            TadFodderItem item = new TadFodderItem(TadUtil.toMd5(url), getMd5FromUrl(url), url);
            TadFodderItem rec = TadFodderItem.getRecord(item.vid);
            final String fileName = getFileName(item.vid);
            final String tmpName = getTmpFileName(item.vid);
            // When a record exists and shows progress but neither the zip nor the .tmp file
            // exists, or when its md5 differs from the URL's, update() is called on the new item.
            // Otherwise the saved record is reused along with its progress. A URL seen for the
            // first time is inserted.
            if (rec != null) {
                if (fileName != null && rec.progress > 0
                        && !new File(fileName).exists()
                        && !new File(tmpName).exists()) {
                    item.update();
                } else if (!TadUtil.isSameIgnoreCase(rec.md5, item.md5)) {
                    item.update();
                } else
                    item = rec;
            } else {
                item.insert();
            }
            TadOrder tadOrder = urlMap.get(url);
            TadFodderFetcher fetcher = new TadFodderFetcher(tadOrder, item, fileName,
                    tmpName, 2, new TadFodderFetcher.OnTaskFinishListener() {

                @Override
                public void onTaskFinish(String vid) {
                    // Fetchers finish on other threads, so the counter and the flag are guarded by
                    // the shared count array.
                    synchronized (count) {
                        count[0]--;
                        SLog.d(TAG, "H5 cache rest: " + count[0]);
                        if (count[0] <= threshold && !hasCallback[0]) {
                            SplashManager.OnOrderCacheUpdateListener
                                    l = SplashManager.getOnOrderCacheUpdateListener();
                            if (l != null) {
                                l.onCacheUpdate(3);
                                // The flag is set only when a listener was found; with none
                                // registered, later finishes below the threshold look it up again.
                                hasCallback[0] = true;
                            }
                        }
                    }

                }
            });
            TadHttpService.getInstance().addRunnableTask(fetcher);
            SLog.d(TAG, "loadResource, addRunnableTask H5, name: " + fileName + ", tmpName: " +
                    "" + tmpName);
        }
    }

    /**
     * 过滤已经下载完的H5
     *
     * @param urlList
     */
    private void filterDownloadedItem(ArrayList<String> urlList) {
        if (!TadUtil.isEmpty(urlList)) {
            Iterator<String> urlIt = urlList.iterator();
            while (urlIt.hasNext()) {
                TadFodderItem fodderItem = TadFodderItem.getRecord(TadUtil.toMd5(urlIt.next()));
                // A URL stays in the list unless its record is finished and its zip is on disk, so
                // a finished record with no file is fetched again.
                if (fodderItem == null || !fodderItem.isFinished(false)) {
                    continue;
                }
                String name = getFileName(fodderItem.vid);
                if (name != null && new File(name).exists()) {
                    urlIt.remove();
                }
            }
        }
    }

    @Override
    public boolean validateFile(String fileName) {
        // The argument is used as the vid, as in the one-argument validateFileForReason.
        return validateFileForReason(fileName) == 1;
    }

    /**
     * 检查关联文件是否合法
     *
     * @param vid
     * @return -1 关联文件不合法，1合法，0 文件未结束或不存在
     */
    @Override
    public int validateFileForReason(String vid) {
        return validateFileForReason(vid, null);
    }

    /**
     * 检查关联文件是否合法
     *
     * @param vid
     * @param fileName
     * @return -1 关联文件不合法，1合法，0 文件未结束或不存在
     */
    public int validateFileForReason(String vid, String fileName) {
        // Returns 0 for no record, an unfinished record, no file name or a missing file. Returns 1
        // when the record has no md5 or the file's md5 matches it, ignoring case. Otherwise it
        // deletes the zip and returns -1. An empty fileName means the default path for the vid.
        TadFodderItem h5Res = TadFodderItem.getRecord(vid);
        if (h5Res == null) {
            SLog.d(TAG, "validateFileForReason, h5Res == null, return 0.");
            return 0;
        }
        if (!h5Res.isFinished(false)) {
            SLog.d(TAG, "validateFileForReason, file is not finished, return 0.");
            return 0;
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileName(vid);
        }
        if (fileName == null) {
            SLog.d(TAG, "validateFileForReason, file name == null, return 0.");
            return 0;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            SLog.d(TAG, "validateFileForReason, file not exist, return 0.");
            return 0;
        }
        if (TextUtils.isEmpty(h5Res.md5)) {
            SLog.d(TAG, "validateFileForReason, md5 is empty, return 1.");
            return 1;
        }
        if (TadUtil.isSameIgnoreCase(TadUtil.toMd5(file), h5Res.md5)) {
            // 更新文件修改时间
            file.setLastModified(System.currentTimeMillis());
            SLog.d(TAG, "validateFileForReason, md5 is right, return 1.");
            return 1;
        }
        SLog.d(TAG, "validateFileForReason, md5 check error, return -1.");
        file.delete();
        return -1;
    }
}
