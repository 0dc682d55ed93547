/*
 * Base for the splash ad material caches. A subclass sets the directory, file suffix, size limit,
 * expiry age and the storage path whose free space is measured, and it supplies naming, download
 * and validation. The shared part reads the md5 carried in a resource URL. It also trims the cache
 * directory, first by file age and then by total size and free space, using getCacheSize and
 * getCacheFiles on the same path.
 */
package com.tencent.tads.fodder;

import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.utility.Sort;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class TadFodderManager {

    /**
     * 604800000 ms is 7 days (7 * 24 * 3600 * 1000); the image manager uses it as the default
     * expiry when config gives none.
     */
    protected static final long MAX_CACHE_DURATION = 604800000L;
    private static final String TAG = "TadFodderManager";
    public static final String PATH_DIV = File.separator;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Cache directory with a trailing separator; it stays null when the subclass could not resolve
     * it, and then updateCache does nothing.
     */
    protected String path;
    protected String suffix;
    protected final String TMP_SUFFIX = ".tmp";
    /**
     * maxSize is in bytes and expiredTime in milliseconds; both are set by the subclass
     * constructor.
     */
    protected long maxSize;
    protected long expiredTime;
    /**
     * 系统存储检测路径（图片使用数据存储，H5使用SD卡）
     */
    protected File checkPath;

    /**
     * 获得文件路径。
     *
     * @param fileName
     * @return 文件路径
     */
    public abstract String getFileName(String fileName);

    /**
     * 获得临时文件路径。
     *
     * @param fileName
     * @return 临时文件路径
     */
    public abstract String getTmpFileName(String fileName);

    /**
     * 加载订单资源
     */
    public abstract void loadResource(ArrayList<TadOrder> orderList);

    /**
     * 返回资源是否可用
     */
    public abstract boolean validateFile(String fileName);


    /**
     * validateFile(String fileName) 重载方法
     */
    public abstract int validateFileForReason(String fileName);

    /**
     * 从url中取出相应md5
     *
     * @param url
     * @return MD5
     */
    public final String getMd5FromUrl(String url) {
        String md5 = null;
        if (!TextUtils.isEmpty(url)) {
            String sp = "?md5=";
            int id = url.indexOf(sp);
            if (id < 0) {
                sp = "&md5=";
                id = url.indexOf(sp);
            }
            if (id > 0) {
                md5 = url.substring(sp.length() + id);
            }
        }
        return md5;
    }

    /**
     * 清理过期文件，并在缓存超限或空间不足时删除缓存文件
     */
    public final void updateCache() {
        SLog.d(TAG, "updateCache, path: " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File parentFile = new File(path);
        if (parentFile.exists() && parentFile.isDirectory()) {
            File[] toDeleteCacheFiles = parentFile.listFiles();
            long currentTime = System.currentTimeMillis();
            long deltaTime;
            if (toDeleteCacheFiles != null) {
                for (File toDeleteCacheFile : toDeleteCacheFiles) {
                    if (toDeleteCacheFile == null) {
                        continue;
                    }
                    // Age is measured from the last modification time; both subclasses touch a
                    // file when it passes validateFileForReason, so a recently validated file is
                    // not removed here.
                    deltaTime = currentTime - toDeleteCacheFile.lastModified();
                    if (deltaTime > expiredTime) {
                        toDeleteCacheFile.delete();
                        SLog.d(TAG, "updateCache, file expired, fileName: " + toDeleteCacheFile
                                .getName());
                    }
                }
            }

            // 获得checkPath所在存储的可用空间
            long sysAvailableSize = TadUtil.getAvailableSize(checkPath);

            // A negative free-space result is treated as unlimited, so only the cache size can
            // start the second pass.
            if (sysAvailableSize < 0) {
                sysAvailableSize = Long.MAX_VALUE;
            }

            // 缓存目录已占用大小
            long cacheSize = getCacheSize();

            /* 缓存超过上限或可用空间不足时，按排序顺序删除缓存文件 */
            SLog.d(TAG, "sysAvailableSize: " + sysAvailableSize + " splashUsedCacheSize:" + " " +
                    "" + cacheSize + ", maxSize: " + maxSize);
            // Example: with maxSize 50 MiB, cacheSize 60 MiB and ample free space, files are
            // deleted in getCacheFiles order until the running total is at most 50 MiB.
            if (cacheSize > maxSize || sysAvailableSize < maxSize) {
                File[] toDeleteCacheFiles2 = getCacheFiles();

                if (toDeleteCacheFiles2 != null) {
                    for (File toDeleteCacheFile : toDeleteCacheFiles2) {
                        if (toDeleteCacheFile != null) {
                            SLog.d(TAG, "file deleted: " + toDeleteCacheFile.getName());
                            // Length must be read before delete(), because a deleted file reports
                            // a length of 0.
                            cacheSize -= toDeleteCacheFile.length();
                            toDeleteCacheFile.delete();
                        }

                        // sysAvailableSize is not re-read inside the loop; the stop test compares
                        // the running cacheSize and the free space taken before the loop.
                        if (cacheSize <= maxSize && sysAvailableSize >= maxSize) {
                            break;
                        }
                    }
                }
            }
        } else {
            SLog.d(TAG, "updateCache, dir not exist, return.");
        }
    }

    /**
     * 缓存目录下所有文件按修改时间排序
     *
     * @return File[]
     */
    protected final File[] getCacheFiles() {
        // Sorted by modification time through Sort; null when the directory is missing or cannot
        // be listed.
        File mFile = new File(path);
        File[] splashOrderList = null;
        if (mFile.exists()) {
            splashOrderList = mFile.listFiles();
            if (splashOrderList != null) {
                Sort.sortFileByModifyTime(splashOrderList);
            }
        }
        return splashOrderList;
    }

    /**
     * 已经占用缓存大小
     *
     * @return 单位是byte
     */
    protected final long getCacheSize() {
        // Sums the lengths of the directory's direct entries; returns 0 when the directory does
        // not exist.
        long cachesize = 0;
        File mFile = new File(path);
        if (mFile.exists()) {
            File[] splashOrderList = mFile.listFiles();
            if (splashOrderList != null) {
                for (File aSplashOrderList : splashOrderList) {
                    cachesize += aSplashOrderList.length();
                }
            }
        }
        return cachesize;
    }
}
