/*
 * Wraps the Universal Image Loader's shared instance in a lazily created singleton that holds
 * three fixed sets of display options. init(Context) configures the library's global instance with
 * memory and disk cache limits, so it should run before any display or load call. The display
 * methods then pass URIs through to that instance with either placeholder-showing options or
 * listener-driven options. onDestroy only drops the memory cache and leaves disk files in place.
 */
package com.obtatec.infostreamsdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obtatec.infostreamsdk.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GNImageLoader {
    /**
     * Prepended to local paths in loadCacheImage so the library reads them as file URIs.
     */
    private static final String FILEPRE = "file://";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the capacity of the LRU memory cache configured in init.
     */
    private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024; 
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the disk cache limit configured in init.
     */
    private static final int DISC_CACHE_SIZE = 50 * 1024 * 1024; 
    /**
     * Milliseconds to wait before loading; only mDefaultOptions uses it.
     */
    private static final int DELAY_IMAGE_LOADING = 100; 
    
    /**
     * RGB_565 uses 2 bytes per pixel instead of 4. The same placeholder shows for an empty URI,
     * while loading and on failure, and results are cached in memory and on disk.
     */
    private static final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageForEmptyUri(R.drawable.stream_default_img)
        .showImageOnLoading(R.drawable.stream_default_img)
        .showImageOnFail(R.drawable.stream_default_img)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .delayBeforeLoading(DELAY_IMAGE_LOADING)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    
    /**
     * Same as mDefaultOptions except that it has no loading delay, so icons start loading at once.
     */
    private static final DisplayImageOptions mLoadIconOptions = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageForEmptyUri(R.drawable.stream_default_img)
        .showImageOnLoading(R.drawable.stream_default_img)
        .showImageOnFail(R.drawable.stream_default_img)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    
    private static GNImageLoader mInstance;
    private ImageLoader mImageLoader;
    /**
     * No placeholders are set here, so with these options the caller's listener decides what to
     * show on start, failure or completion.
     */
    private static final DisplayImageOptions mLoadOptions = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    
    /**
     * Only captures the library singleton; its configuration happens separately in init.
     */
    private GNImageLoader() {
        mImageLoader = ImageLoader.getInstance();
    }
    
    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static GNImageLoader getInstance() {
        if (mInstance == null) {
            synchronized (GNImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new GNImageLoader();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Frees bitmaps held in memory; images cached on disk are kept.
     */
    public void onDestroy() {
        mImageLoader.clearMemoryCache();
    }
    
    /**
     * Thread priority NORM_PRIORITY - 2 is 3. LIFO makes the most recently requested images load
     * first. Only one size per image is kept in memory, and disk files are named by MD5 hash of
     * the URI.
     */
    public void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .memoryCache(new LruMemoryCache(MEMORY_CACHE_SIZE)) 
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .diskCacheSize(DISC_CACHE_SIZE)
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(mDefaultOptions)
            .writeDebugLogs()
            .build();
        // Configures the same shared instance that mImageLoader already references.
        ImageLoader.getInstance().init(config); 
    }

    public void displayImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mDefaultOptions);
    }
    
    public void displayIconImage(String uri, ImageView imageView) {
        mImageLoader.displayImage(uri, imageView, mLoadIconOptions);
    }
    
    /**
     * Uses mLoadOptions, so no placeholder is shown and the listener receives the loading events.
     */
    public void displayImage(String uri, ImageView imageView, GNImageLoadingListener listener) {
        mImageLoader.displayImage(uri, imageView, mLoadOptions, listener);
    }
    
    public void loadImage(String uri, GNImageLoadingListener listener) {
        // Loads a bitmap without a view; the result arrives only through the listener.
        mImageLoader.loadImage(uri, null, mLoadOptions, listener);
    }

    public void loadCacheImage(String picPath, ImageView imageView) {
        // A null or empty path does nothing, so the view keeps whatever it already shows.
        if(!TextUtils.isEmpty(picPath)) {
            Uri uri = Uri.parse(FILEPRE + picPath);
            displayImage(uri.toString(), imageView);
        }
    }
}
