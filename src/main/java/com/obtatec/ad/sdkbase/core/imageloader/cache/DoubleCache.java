/*
 * Two-level image cache that reads memory first and falls back to disk, copying any disk hit into
 * memory so the next read of that key skips the disk. Puts and clears go to both levels.
 */
package com.obtatec.ad.sdkbase.core.imageloader.cache;

public class DoubleCache implements ImageCache {

    private MemoryCache mMemoryCache = new MemoryCache(); // 缓存内存中
    private DiskCache mDiskCache = new DiskCache(); // 缓存磁盘中

    @Override
    public byte[] getCache(String key) {
        byte[] byteArray = mMemoryCache.getCache(key); // 优先考虑读取内存中的缓存图片
        if (byteArray != null) {
            return byteArray;
        }
        // 只有当内存中没有，才读取磁盘中的缓存图片
        byteArray = mDiskCache.getCache(key);
        if (byteArray != null) {
            // 将磁盘中的缓存图片放入到内存中
            mMemoryCache.putCache(key, byteArray);
        }
        // Null only when neither level holds the key.
        return byteArray;
    }

    @Override
    public void putCache(String key, byte[] value) {
        // 同时缓存内存和磁盘中
        mMemoryCache.putCache(key, value);
        mDiskCache.putCache(key, value);
    }

    @Override
    public void cleaer() {
        mMemoryCache.cleaer();
        mDiskCache.cleaer();
    }
}
