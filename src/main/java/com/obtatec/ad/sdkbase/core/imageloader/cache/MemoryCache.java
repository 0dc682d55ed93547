/*
 * In-memory LRU cache of image bytes whose capacity is counted in bytes, one eighth of the maximum
 * heap. Keys are MD5-hashed before use, the same hashing DiskCache applies. Clearing evicts every
 * entry.
 */
package com.obtatec.ad.sdkbase.core.imageloader.cache;

import android.util.LruCache;

import com.obtatec.ad.sdkbase.common.utils.KeyUtil;

public class MemoryCache implements ImageCache {

    private LruCache<String, byte[]> mMemoryCache;

    public MemoryCache() {

 		// Example: a 268,435,456-byte (256 MB) heap limit gives 33,554,432 bytes of cache.
 		int maxMemory = (int) Runtime.getRuntime().maxMemory();
 		int mCacheSize = maxMemory / 8; 
 		
        mMemoryCache = new LruCache<String, byte[]>(mCacheSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Measuring entries by array length keeps the limit in bytes, matching the byte
                // budget above.
                return value.length;
            }
        };
    }

    @Override
    public byte[] getCache(String key) {
        key = getCacheKey(key);
        return mMemoryCache.get(key);
    }

    @Override
    public void putCache(String key, byte[] value) {
        key = getCacheKey(key);
        mMemoryCache.put(key, value);
    }

    private String getCacheKey(String key) {
        key = KeyUtil.getMD5(key);
        return key;
    }

    @Override
    public void cleaer() {
        mMemoryCache.evictAll();
    }
}
