/*
 * Disk-backed image cache that stores each entry in a DiskLruCache under the icon directory, keyed
 * by the MD5 of the given key. On construction it deletes files in that directory last modified
 * more than a week ago, then opens the cache with a 50 MB limit. Reads copy the single stored
 * value into a byte array; each put commits and flushes at once and aborts the edit if writing
 * fails. If the icon directory is empty or opening fails, the cache is never opened; every get
 * then returns null and every put stores nothing, because the exceptions are caught.
 */
package com.obtatec.ad.sdkbase.core.imageloader.cache;

import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.KeyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache implements ImageCache {

    public static final long DISK_CACHE_SIZE = 10 * 5 * 1024 * 1024; // 50M
    /**
     * 24*60*60*1000*7 = 604,800,000 ms, seven days, which still fits in an int before widening.
     */
    public static final long CACHE_EXCEED_TIME = 24 * 60 * 60 * 1000 * 7; // 一周
    private DiskLruCache mDiskLruCache;

    public DiskCache() {
        try {
            String iconDir = AdFileUtils.getIconDir();
            if (!TextUtils.isEmpty(iconDir)) {
                File dir = new File(iconDir);
                // Pruning runs before open, so stale files are gone before the cache reads its
                // directory.
                deleteCache(dir);
                // App version 1 and one value per entry; getCache and putCache both use index 0.
                mDiskLruCache = DiskLruCache.open(new File(iconDir), 1, 1, DISK_CACHE_SIZE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses into subdirectories and deletes only files older than CACHE_EXCEED_TIME;
     * directories themselves are kept.
     */
    private void deleteCache(File dir) {
        if (dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                deleteCache(item.getAbsoluteFile());
            }
        } else {
            long diff = System.currentTimeMillis() - dir.lastModified();
            if (diff > CACHE_EXCEED_TIME) {
                dir.delete();
            }
        }
    }

    @Override
    public byte[] getCache(String key) {
        FileInputStream in = null;
        try {
            // The key is hashed the same way as in putCache, so any string works as a key.
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getCacheKey(key));
            if (snapshot == null) {
                return null;
            }
            in = (FileInputStream) snapshot.getInputStream(0);
            return AdFileUtils.getByteFromStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AdFileUtils.close(in);
        }
        return null;
    }

    @Override
    public void putCache(String key, byte[] value) {
        OutputStream os = null;
        DiskLruCache.Editor edit = null;
        try {
            // When edit yields null, the put is skipped without error.
            edit = mDiskLruCache.edit(getCacheKey(key));
            if (edit != null) {
                os = edit.newOutputStream(0);
                os.write(value, 0, value.length);
                edit.commit();
                // Flushing after each commit writes the cache journal to disk right away.
                mDiskLruCache.flush();
            }
        } catch (Exception e) {
            try {
                if(edit != null) { // 取消编辑
                    edit.abort();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            AdFileUtils.close(os);
        }
    }

    private String getCacheKey(String key) {
        return KeyUtil.getMD5(key);
    }

    @Override
    public void cleaer() {

    }
}
