/*
 * Caches splash images as "<md5 of URL>.pic" in the app's private "tad_cache/splash_img" folder
 * and measures free space on the data partition. loadResource queues a TadFodderFetcher for each
 * order's resourceUrl0 that is not already on disk. It tells the splash cache listener once at
 * least half of the URLs are accounted for. validateFileForReason compares a cached file with the
 * md5 carried in its URL, and the remaining methods read the cached file as bounds or as a Bitmap.
 */
package com.tencent.tads.fodder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.TadHttpService;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.utility.TadHttpUtils;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TadImageManager extends TadFodderManager {

    private static final String TAG = "TadImageManager";
    /**
     * Eager singleton; TadUtil.CONTEXT must be set before this class loads or path stays null.
     */
    private static final TadImageManager MGR = new TadImageManager();

    public static TadImageManager get() {
        return MGR;
    }

    private TadImageManager() {
        suffix = ".pic";
        maxSize = 50 * 1048576L;
        checkPath = Environment.getDataDirectory();
        // Days from config are converted to milliseconds; zero or negative uses MAX_CACHE_DURATION
        // (7 days).
        expiredTime = TadConfig.getInstance().getCacheExpiredTime();
        expiredTime = expiredTime * 24 * 60 * 60 * 1000;
        if (expiredTime <= 0) {
            expiredTime = TadFodderManager.MAX_CACHE_DURATION;
        }
        if (TadUtil.CONTEXT != null) {
            File mFile = TadUtil.CONTEXT.getFilesDir();
            if (mFile != null) {
                path = mFile.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_img" + PATH_DIV;
            }
        }
        SLog.d(TAG, "TadImageManager: " + path);
    }

    public BitmapFactory.Options decodeBitmapBounds(String url) {
        // With inJustDecodeBounds set, decodeFile fills only the size fields and the MIME type,
        // without allocating pixels; if the file is missing or decoding fails, the options come
        // back unfilled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        String fileName = getFileName(url);
        if (fileName != null && new java.io.File(fileName).exists()) {
            try {
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                options.inDither = false;
                BitmapFactory.decodeFile(fileName, options);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return options;
    }

    @Override
    public String getFileName(String url) {
        if (path == null) {
            return null;
        }
        // Unlike the H5 manager, this takes the raw URL and hashes it here, so callers pass the
        // URL itself.
        return path + TadUtil.toMd5(url) + suffix;
    }

    @Override
    public String getTmpFileName(String url) {
        String name = getFileName(url);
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
            String fileName = getFileName(url);
            if (fileName != null) {
                File destFile = new java.io.File(fileName);
                return destFile.exists();
            }
        }
        return false;
    }

    @Override
    public void loadResource(ArrayList<TadOrder> orderList) {
        // Unlike the H5 manager, this runs without a Wi-Fi check, without creating the folder and
        // without synchronization.
        if (TadUtil.isEmpty(orderList)) {
            SLog.d(TAG, "loadResource, Image, list is empty, return.");
            return;
        }
        final HashMap<String, TadOrder> urlMap = new HashMap<String, TadOrder>();
        ArrayList<String> urlList = new ArrayList<String>();
        SLog.d(TAG, "loadResource, Image, order list size: " + orderList.size());
        for (TadOrder order : orderList) {
            SLog.d(TAG, "loadResource, Image, resourceUrl0: " + order.resourceUrl0);
            if (!TadUtil.isHttpUrl(order.resourceUrl0)) {
                continue;
            }
            // Duplicate URLs are skipped; the first order with a given URL is the one mapped to
            // it.
            if (urlList.contains(order.resourceUrl0)) {
                continue;
            }
            urlList.add(order.resourceUrl0);
            urlMap.put(order.resourceUrl0, order);
        }
        if (TadUtil.isEmpty(urlList)) {
            SLog.d(TAG, "loadResource, Image, urlList is empty, return.");
            return;
        }
        // count starts at the number of URLs and th is half of it; URLs already cached are
        // subtracted with no callback check. Example: 4 URLs give th 2, and if 3 are cached, count
        // drops to 1. One fetch runs, and its finish brings count to 0 and fires the callback. If
        // all are cached, no fetch runs and the callback never fires.
        final int[] count = {urlList.size()};
        final int th = count[0] / 2;
        final boolean[] hasCallback = {false};
        SLog.d(TAG, "loadResource, Image, url list size: " + urlList.size());
        for (String url : urlList) {
            if (!Utils.isHttpUrl(url)) {
                continue;
            }
            String name = getFileName(url);
            String tmpName = getTmpFileName(url);
            if (TextUtils.isEmpty(name) || TadUtil.isFileExist(name) || TextUtils.isEmpty(tmpName)) {
                SLog.w(TAG, "loadResource, name or tmpName error or name file is exist, name: " +
                        "" + name + ", tmpName: " + tmpName);
                // Locked because fetchers queued on earlier iterations may already be decrementing
                // count on other threads.
                synchronized (count) {
                    count[0]--;
                }
                continue;
            }
            TadOrder tadOrder = urlMap.get(url);
            TadFodderFetcher fetcher = new TadFodderFetcher(tadOrder, url, name,
                    tmpName, TYPE_IMAGE, new TadFodderFetcher.OnTaskFinishListener() {
                @Override
                public void onTaskFinish(String vid) {
                    synchronized (count) {
                        count[0]--;
                        SLog.d(TAG, "Image cache rest: " + count[0]);
                        // hasCallback becomes true only once a listener is found, so each
                        // loadResource call sends the callback at most once.
                        if (count[0] <= th && !hasCallback[0]) {
                            SplashManager.OnOrderCacheUpdateListener
                                    l = SplashManager.getOnOrderCacheUpdateListener();
                            if (l != null) {
                                l.onCacheUpdate(1);
                                hasCallback[0] = true;
                            }
                        }
                    }
                }
            });
            TadHttpService.getInstance().addRunnableTask(fetcher);
            SLog.d(TAG, "loadResource, addRunnableTask Image, name: " + name + ", tmpName: "
                    + tmpName);
        }
    }

    @Override
    public boolean validateFile(String fileName) {
        return validateFileForReason(fileName) == 1;
    }

    /**
     * 比较本地文件的md5值与url中的md5值
     *
     * @param imageUrl
     * @return -1 不合法，1合法，0 文件不存在
     */
    @Override
    public int validateFileForReason(String imageUrl) {
        return validateFileForReason(imageUrl, null);
    }

    /**
     * Returns 0 for an empty URL or a missing file, and 1 without any check when the URL has no
     * md5 parameter. Returns 1 when the file's md5 matches, ignoring case; otherwise it deletes
     * the file and returns -1. An empty name means the default cache path for the URL.
     */
    public int validateFileForReason(String imageUrl, String name) {
        if (TextUtils.isEmpty(imageUrl)) {
            return 0;
        }
        if (TextUtils.isEmpty(name)) {
            name = getFileName(imageUrl);
        }
        File file = new File(name);
        if (!file.exists()) {
            SLog.d(TAG, "validate image return 0, file not exist.");
            return 0;
        }

        String md5s = getMd5FromUrl(imageUrl);
        if (md5s == null) {
            return 1;
        }
        String md5 = TadUtil.toMd5(file);
        if (md5s != null && md5 != null && md5s.equalsIgnoreCase(md5)) {
            SLog.d(TAG, "validate image succeed for img: " + imageUrl);
            // Touching the file keeps updateCache from treating a freshly validated image as
            // expired.
            file.setLastModified(System.currentTimeMillis());
            return 1;
        }
        file.delete();
        SLog.d(TAG, "validate image failed for img: " + imageUrl);
        return -1;
    }

    public Bitmap getCacheFile(String url) {
        // Null only when no cache path is set; otherwise the result is whatever
        // TadHttpUtils.fromFileToBitmap gives for that file.
        String fileName = getFileName(url);
        if (fileName != null) {
            return TadHttpUtils.fromFileToBitmap(fileName);
        }
        return null;
    }

}
