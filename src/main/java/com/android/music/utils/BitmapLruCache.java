/*
 * Process-wide in-memory bitmap cache keyed by file path, sized to an eighth of the VM's maximum
 * heap and measured in kilobytes. getBitmapFromMemCache returns a live cached bitmap. On a miss or
 * a recycled entry, it decodes the key as a file through ImageUtil and caches the result. The
 * cache recycles the bitmaps it evicts or replaces.
 */
package com.android.music.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class BitmapLruCache{
    
    private static final String LOG_TAG = "BitmapLruCache";

    private LruCache<String,Bitmap> mMemoryCache = initLrcCache();

    private static final BitmapLruCache sInstatnce = new BitmapLruCache();

    public static BitmapLruCache getInstance(){
        return sInstatnce;
    }
    
    protected LruCache<String,Bitmap> initLrcCache() {
        // Example: a 256 MB maximum heap gives 262144 KB, so the cache holds 32768 KB; sizeOf
        // reports in the same KB unit, so the two compare directly.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        Log.d(LOG_TAG, "cacheSize ==" + cacheSize);
        LruCache<String,Bitmap> lruCache = new LruCache<String,Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key,Bitmap value){
                // Integer division means a bitmap smaller than 1 KB counts as zero against the
                // limit.
                return (value.getByteCount()) / 1024;
            }
            @Override
            protected void entryRemoved(boolean evicted,String key,
                    Bitmap oldValue,Bitmap newValue) {
                super.entryRemoved(evicted,key,oldValue,newValue);
                Log.d(LOG_TAG, "entryRemoved ");
                // Eviction, removal and replacement by a different bitmap recycle the old bitmap.
                // Callers must not keep drawing a bitmap that may have left the cache.
                if (oldValue != null && oldValue != newValue && !oldValue.isRecycled()) {
                    Log.d(LOG_TAG, "entryRemoved oldValue.recycle()");
                    oldValue.recycle();
                }
            }
        };
        return lruCache;
    }

    public void addBitmapToMemoryCache(String key,Bitmap bitmap) {
        // Empty keys and null bitmaps are ignored. A put with an existing key replaces the entry
        // and, through entryRemoved, recycles the old bitmap unless it is the same object.
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            Log.d(LOG_TAG, "addBitmapToMemoryCache key ==" + key + "   bitmap==" + bitmap);
            mMemoryCache.put(key,bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Log.d(LOG_TAG, "getBitmapFromMemCache key ==" + key);
        Bitmap bitmap = mMemoryCache.get(key);
        Log.d(LOG_TAG, "getBitmapFromMemCache bitmap1 ==" + bitmap);
        if (bitmap!=null && !bitmap.isRecycled()) {
            return bitmap;
        }
        File f = new File(key);
        Log.d(LOG_TAG, "file exsit ==" + f.exists());
        bitmap = ImageUtil.decodeFile(key);
        Log.d(LOG_TAG, "getBitmapFromMemCache bitmap2 ==" + bitmap);
        if(bitmap != null){
            addBitmapToMemoryCache(key,bitmap);
            return bitmap;
        }
        return null;
    }
}
