/*
 * Holds the splash order chosen for one display and the playback settings derived from it.
 * setOrder validates the requested type against cached files: 1 uses a video file and 2 an H5
 * file, and either falls back to 0 when its file is missing. Type 0 becomes -1 when the image
 * bounds cannot be decoded. loadRTAdvert asks TadManager for a real-time ad and schedules a
 * runnable, which onLviewFinished can run early and onPageShown discards. getSplashImageBitmap
 * caches the decoded image until recycleImageBitmap drops it.
 */
package com.tencent.tads.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.fodder.TadH5Manager;
import com.tencent.tads.fodder.TadImageManager;
import com.tencent.tads.fodder.TadVideoManager;
import com.tencent.tads.manager.TadManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SplashAdLoader extends TadLoader {

    private static final String TAG = "SplashAdLoader";
    /**
     * Display time in milliseconds; setOrder replaces the 5000 default only when the order's
     * timelife in seconds is positive, e.g. 3 becomes 3000.
     */
    private int timelife = 5000;
    private int videoTimelife;
    private int h5TimeLife;
    private int volume;
    private String title;
    private String desc;
    private String url;
    private int openSchemeType;
    private String linkToVid;
    private String icon;
    private String videoPath;
    private String h5Path;
    /**
     * Stays -1 until setOrder resolves 0, 1 or 2, and returns to -1 when a type 0 image has
     * unusable bounds.
     */
    public int type = -1;
    private int height;
    private int width;
    /**
     * Replaced by the order's logoHeight only when that value is positive.
     */
    private int splashMargin = 288;
    public static final int SPLASH_TIME_SKIP = 5000;
    public TadEmptyItem emptyItem;
    public boolean isWaiting = true;
    public boolean isLviewSuccess;
    /**
     * Runnable scheduled by loadRTAdvert, kept so onLviewFinished can run it directly; onPageShown
     * sets it back to null.
     */
    private Runnable mPostRunnable;
    private TadOrder order;
    private Bitmap imageBitmap;

    public String getDesc() {
        return this.desc;
    }

    public String getH5Path() {
        return this.h5Path;
    }

    public int getH5Timelife() {
        return this.h5TimeLife;
    }

    public int getHeight() {
        return this.height;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getLinkToVid() {
        return this.linkToVid;
    }

    public int getOpenSchemeType() {
        return this.openSchemeType;
    }

    public TadOrder getOrder() {
        return this.order;
    }

    /**
     * Synchronized lazy load from the image cache; the CostAnalysis timestamps bracket each
     * lookup. A null result is not cached, so the next call tries again; with no order or an empty
     * resourceUrl0 the result stays null.
     */
    public synchronized Bitmap getSplashImageBitmap() {
        if (this.imageBitmap == null) {
            CostAnalysis.preBitmapDecodeStartTime = System.currentTimeMillis();
            TadOrder order = getOrder();
            if (order != null) {
                String imageUrl = order.resourceUrl0;
                if (!TextUtils.isEmpty(imageUrl)) {
                    this.imageBitmap = TadImageManager.get().getCacheFile(imageUrl);
                }
            }
            CostAnalysis.preBitmapDecodeEndTime = System.currentTimeMillis();
        }
        return this.imageBitmap;
    }

    public int getSplashMargin() {
        return this.splashMargin;
    }

    public int getTimelife() {
        return this.timelife;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public int getVideoTimelife() {
        return this.videoTimelife;
    }

    public int getVolume() {
        return this.volume;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * True only after setOrder read positive bounds from the order's image.
     */
    public boolean isValidImageAd() {
        return this.height > 0 && this.width > 0;
    }

    /**
     * The order can be set while type is -1 (image bounds failed in setOrder), so both checks are
     * needed.
     */
    public boolean isValidSplash() {
        if (this.order == null) {
            SLog.d("SplashAdLoader", "isValidSplash = false, order == null.");
            return false;
        }
        SLog.d("SplashAdLoader", "isValidSplash, type: " + this.type);
        if (this.type == 0 || this.type == 1 || this.type == 2) {
            return true;
        }
        return false;
    }

    /**
     * Schedules run once after delayTime ms on a one-thread executor. shutdown right after
     * schedule stops new tasks but still lets the delayed task run, after which the thread ends.
     */
    public void loadRTAdvert(Runnable run, long delayTime) {
        TadManager.getInstance().getRealTimeSplashAd(this);
        if (run != null) {
            this.mPostRunnable = run;
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(run, delayTime, TimeUnit.MILLISECONDS);
            executor.shutdown();
        }
    }

    /**
     * Runs the stored runnable on the caller's thread if onPageShown has not cleared it yet.
     */
    public void onLviewFinished() {
        if (this.mPostRunnable != null) {
            this.mPostRunnable.run();
        }
    }

    @Override
    public void onPageShown() {
        pingEmpty();
        if (this.order == null) {
            TadManager.getInstance().addPlayRound();
            SplashReporter.getInstance().reportNow();
        } else if (!this.order.isFirstPlaySplash) {
            TadManager.getInstance().addPlayRound();
        } else {
            SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).putFirstPlayDate(TadUtil.getTodayDate());
        }
        this.mPostRunnable = null;
    }

    /**
     * Sends exposure pings with both flag values, then the fill and custom fill pings, only while
     * the empty item is not marked exposured; this method does not set that mark.
     */
    public void pingEmpty() {
        if (this.emptyItem != null && !this.emptyItem.isExposured) {
            SLog.d("SplashAdLoader", "pingEmpty, ping empty.");
            SplashReporter.getInstance().pingExp(this.emptyItem, true);
            SplashReporter.getInstance().pingExp(this.emptyItem, false);
            SplashReporter.getInstance().fillPing(this.emptyItem);
            SplashReporter.getInstance().fillCustomPing(this.emptyItem);
        }
    }

    /**
     * Same exposure sequence for the current order, without the custom fill ping.
     */
    public void pingExposure() {
        if (this.order != null && !this.order.isExposured) {
            SLog.d("SplashAdLoader", "pingExposure, ping exposure.");
            SplashReporter.getInstance().pingExp(this.order, true);
            SplashReporter.getInstance().pingExp(this.order, false);
            SplashReporter.getInstance().fillPing(this.order);
        }
    }

    public void recycleImageBitmap() {
        this.imageBitmap = null;
    }

    /**
     * A null order changes nothing, and an unknown type returns before any field is touched. For
     * type 1 a videoTimeLife of 0 gives the 5000 ms default. A volume outside 0..100 keeps the
     * previous volume. A missing video file downgrades the type to 0 while the order is still
     * stored.
     */
    public void setOrder(TadOrder order, int type) {
        int i = 0;
        SLog.d("SplashAdLoader", "setOrder, type: " + type);
        if (order != null) {
            switch (type) {
                case 0:
                    if (order.timelife > 0) {
                        this.timelife = order.timelife * 1000;
                    }
                    i = type;
                    break;
                case 1:
                    this.videoTimelife = order.videoTimeLife * 1000;
                    if (this.videoTimelife <= 0) {
                        this.videoTimelife = 5000;
                    }
                    if (order.volume >= 0 && order.volume <= 100) {
                        this.volume = order.volume;
                    }
                    this.videoPath = TadVideoManager.get().getFileName(order.playVid);
                    if (TextUtils.isEmpty(this.videoPath)) {
                        i = 0;
                        break;
                    }
                    i = type;
                    break;
                case 2:
                    this.h5TimeLife = order.h5TimeLife * 1000;
                    if (this.h5TimeLife <= 0) {
                        this.h5TimeLife = 5000;
                    }
                    // The H5 cache is keyed by the MD5 of resourceUrl1; an empty lookup result
                    // downgrades the type to 0.
                    String url = TadUtil.toMd5(order.resourceUrl1);
                    this.h5Path = TadH5Manager.get().getFileName(url);
                    if (TextUtils.isEmpty(this.h5Path)) {
                        i = 0;
                        break;
                    }
                    i = type;
                    break;
                default:
                    return;
            }
            this.type = i;
            this.order = order;
            // Writes the resolved type back onto the order, so a downgrade from 1 or 2 to 0 is
            // visible there too.
            this.order.realPlayType = this.type;
            this.title = order.title;
            this.desc = order.abstractStr;
            this.url = order.url;
            this.openSchemeType = order.openSchemeType;
            this.linkToVid = order.videoVid;
            this.icon = order.icon;
            // Replaces the icon text only when it equals that exact string; any other value, or an
            // empty one, is kept.
            if (!(TextUtils.isEmpty(this.icon) || !this.icon.equals("跳过广告"))) {
                this.icon = "跳过";
            }
            if (this.order.logoHeight > 0) {
                this.splashMargin = this.order.logoHeight;
            }
            // Bounds are read for every type, but only type 0 rejects a non-positive size. For
            // example, width 0 sets type to -1 while order stays set, so isValidSplash then
            // returns false.
            BitmapFactory.Options options = TadImageManager.get().decodeBitmapBounds(this.order.resourceUrl0);
            this.height = options.outHeight;
            this.width = options.outWidth;
            if (!(this.type != 0 || this.height > 0 && this.width > 0)) {
                SLog.d("SplashAdLoader", "SplahImage decode error, width: " + this.width + ", height: " + this.height);
                this.type = -1;
                return;
            }
            return;
        }
        return;
    }

    @Override
    public String toString() {
        // Type and order are concatenated with no separator.
        return this.channel + "@SPLASH:" + this.type + this.order;
    }
}
