/*
 * Fetches image bytes by URL through a shared cache, falling back to an HTTP download on an IO
 * worker thread, and hands the result either to a view or to a listener on the main thread. Each
 * successful download is put into the cache, so a later load of the same URL is served from it. A
 * view is tagged with its URL before loading, and a result is dropped if the view's tag has since
 * changed. Data starting with the GIF signature is not decoded for GifView targets, and listeners
 * receive null for it.
 */
package com.obtatec.ad.sdkbase.core.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obtatec.ad.sdkbase.common.gifView.GifView;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.KeyUtil;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.imageloader.cache.DoubleCache;
import com.obtatec.ad.sdkbase.core.imageloader.cache.ImageCache;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;

import java.io.InputStream;

public class ImageLoader {

    /**
     * Shared decode options for every decode that passes sOptions; the static block sets their
     * flags once, before any load can run.
     */
    private static BitmapFactory.Options sOptions = new BitmapFactory.Options();
    /**
     * Defaults to the memory-plus-disk cache; setImageCache replaces it for every later lookup and
     * store.
     */
    private static ImageCache sImageCache = new DoubleCache(); // 缓存

    static {
        sOptions.inDither = false;
        sOptions.inPurgeable = true;
        sOptions.inInputShareable = true;
    }

    /**
     * Background loads read this field when they store their result, so loads already running use
     * whichever cache is set at that moment.
     */
    public static void setImageCache(ImageCache imageCache) {
        sImageCache = imageCache;
    }

    public static void load(View view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The tag is what setImageSafe compares against, so a view reused for another URL ignores
        // late results for the old one.
        view.setTag(url); // 设置标记

        // Even on a cache hit the view is updated through a post to the main thread, so the image
        // never appears synchronously inside this call.
        byte[] data = sImageCache.getCache(url);
        if (data != null) {
            setImageSafe(view, url, data); // 一定在主线程中完成 UI 设置
        } else {
            asyncLoad(view, url); // 去网络请求，异步
        }
    }

    public static void load(String url, LoadListener loadListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        byte[] data = sImageCache.getCache(url);
        if (data != null) {
            setLoadComplete(url, data, loadListener); // 一定在主线程中完成 UI 设置
        } else {
            asyncLoad(url, loadListener); // 去网络请求，异步
        }
    }

    private static void asyncLoad(final View view, final String url) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                byte[] data = loadFromNet(url); // 在异步线程中完成 IO 操作
                // A failed download yields a zero-length array, which is skipped, so the view
                // keeps whatever it showed before.
                if (data != null && data.length != 0) {
                    setImageSafe(view, url, data); // 一定在主线程中完成 UI 设置
                }
            }
        };
        MultipleExecutor.executeIOTask(runnable); // 子线程运行
    }

    private static void asyncLoad(final String url, final LoadListener loadListener) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                byte[] data = loadFromNet(url); // 在异步线程中完成 IO 操作
                if (data != null && data.length != 0) {
                    setLoadComplete(url, data, loadListener); // 一定在主线程中完成 UI 设置
                }
            }
        };
        MultipleExecutor.executeIOTask(runnable); // 子线程运行
    }

    /**
     * Blocking: on a cache miss this downloads on the calling thread. It returns null when no
     * bytes are obtained.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        byte[] array = getByteArray(url);
        if (array != null && array.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
        }
        return bitmap;
    }

    /**
     * Returns an empty array for an empty URL. An OutOfMemoryError while reading or downloading
     * clears the whole cache before the array is returned.
     */
    public static byte[] getByteArray(String url) {
        byte[] array = new byte[0];
        try {
            if (!TextUtils.isEmpty(url)) {
                array = sImageCache.getCache(url);
                if (array == null || array.length <= 0) {
                    array = loadFromNet(url);
                }
            }
        } catch (OutOfMemoryError e) {
            sImageCache.cleaer();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Blocks on the network and returns a zero-length array when the request gives no result; only
     * non-empty data is cached.
     */
    private static byte[] loadFromNet(String url) {
        byte[] data = new byte[0];
        long curTime = System.currentTimeMillis();
        HttpHelper.HttpResult httpResult = HttpHelper.download(url);
        AdLogUtils.i("connet cast " + (System.currentTimeMillis() - curTime));
        if (httpResult != null) {
            try {
                InputStream stream = httpResult.getInputStream();
                if (stream != null) {
                    curTime = System.currentTimeMillis();
                    data = AdFileUtils.getByteFromStream(stream);
                    AdLogUtils.i("loadImagDate cast " + (System.currentTimeMillis() - curTime));
                    if (data != null && data.length > 0) {
                        sImageCache.putCache(url, data);
                    }
                }
            } finally {
                // The connection is closed once reading has finished or failed.
                httpResult.close();
            }
        }
        return data;
    }

    /**
     * Returns null both for GIF data shown in a GifView and when decoding fails; setImageSafe
     * treats null as the GIF case.
     */
    public static Bitmap adapterData(View view, byte[] data) {
        Bitmap bitmap = null;

        // 判断图片格式并适配
        byte[] tmpData = new byte[4];
        // Data shorter than four bytes is compared with zero padding.
        System.arraycopy(data, 0, tmpData, 0, Math.min(data.length, 4));
        String imageType = KeyUtil.bytesToHexString(tmpData);

        // The first four bytes as hex are compared with the value the code treats as the GIF
        // signature.
        if (imageType.equalsIgnoreCase("47494638")) { // gif格式的图片
            if (view.getClass() != GifView.class) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, sOptions);
            }

        } else { // 其它格式的图片
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, sOptions);
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    private static void setImageSafe(final View view, final String url, final byte[] data) {
        // A view whose tag was cleared after load started gets nothing.
        if (view == null || view.getTag() == null || TextUtils.isEmpty(url) || data == null || data.length == 0) {
            return;
        }
        // Decoding happens on the calling thread, which is the IO worker for downloads, so the
        // main thread only sets the result.
        final Bitmap bitmap = adapterData(view, data);
        
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Object vTag = view.getTag();
                if (vTag != null && vTag instanceof String) {
                    String viewUrl = (String) vTag;
                    // Example: a view tagged with URL A is reused and tagged with URL B; when A's
                    // bytes arrive the tag is B, so they are discarded.
                    if (TextUtils.equals(viewUrl, url)) {
                        if (bitmap != null) { // bitmap类型
                            if (view instanceof ImageView) { // UI 设置
                                ((ImageView) view).setImageBitmap(bitmap);                               
                                
                            } else { // UI 设置
                                // Below API 16 only setBackgroundDrawable exists.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 兼容 API 16 之前的版本
                                    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                } else {
                                    view.setBackground(new BitmapDrawable(bitmap));
                                }
                            }
                            
                        } else { // GIF 类型
                            if (view instanceof GifView) { // UI 设置
                                GifView gifView = (GifView)view;
                                // The GIF is sized to the view's current measured size before its
                                // bytes are set.
                                gifView.setShowDimension(gifView.getMeasuredWidth(), gifView.getMeasuredHeight());
                                gifView.setGifImage(data);
                            } 
                        }
                    }
                }
            }
        };
        UIUtils.runInMainThread(runnable);
    }

    @SuppressLint("NewApi")
    private static void setLoadComplete(final String url, final byte[] data, final LoadListener loadListener) {
        // The listener is not called at all for an empty URL or empty data.
        if ((TextUtils.isEmpty(url) || data == null || data.length == 0)) {
            return;
        }

        Bitmap newBitmapTmp = null;
        byte[] tmpData = new byte[4];

        // Same zero padding of short data as adapterData.
        System.arraycopy(data, 0, tmpData, 0, Math.min(data.length, 4));

        String imageType = KeyUtil.bytesToHexString(tmpData);
        // GIF data is not decoded here, so the listener receives null for it.
        if (imageType.equalsIgnoreCase("47494638")) {
            newBitmapTmp = null;
        } else {
            newBitmapTmp = BitmapFactory.decodeByteArray(data, 0, data.length, sOptions);
        }

        final Bitmap newBitmap = newBitmapTmp;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, whether the bytes came from the cache or from a
                // download.
                loadListener.onLoadComplete(newBitmap);
            }
        };
        UIUtils.runInMainThread(runnable);
    }

    /**
     * Receives the decoded bitmap, or null for GIF data or a failed decode.
     */
    public interface LoadListener {
        void onLoadComplete(Bitmap newBitmap);
    }
}
