/*
 * Caches splash ad videos on local storage through a single shared instance of this fodder
 * manager. loadResource takes ad orders and keeps each distinct playVid that lacks a finished,
 * present file. It asks TadVidInfo for download records, reconciles them with the stored
 * TadFodderItem records, and queues one TadFodderFetcher per video on TadHttpService. Finished
 * fetchers count down a shared counter and notify the SplashManager cache listener once about half
 * are done. The naming rules in getFileName and getTmpFileName are shared by the download,
 * existence and md5 validation paths.
 */
package com.tencent.tads.fodder;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.view.AdRequest;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.TadHttpService;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.utility.SplashSharedPreferencesUtil;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.VcSystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TadVideoManager extends TadFodderManager
{
    /**
     * Built eagerly when the class loads, so the constructor reads TadUtil.CONTEXT at that moment.
     */
    private static final TadVideoManager INSTANCE = new TadVideoManager();

    private TadVideoManager()
    {
        suffix = ".mp4";
        // 50 * 1024 * 1024 = 52,428,800 bytes; the trailing l makes the last multiplication a long
        // one.
        maxSize = 50 * 1024 * 1024l;
        expiredTime = TadConfig.getInstance().getCacheExpiredTime();
        checkPath = Environment.getExternalStorageDirectory();

        // 转换成毫秒
        expiredTime *= 24 * 60 * 60 * 1000;

        // The config value is treated as days, so 3 becomes 259,200,000 ms. A zero or negative
        // setting falls back to 7 days, which is 604,800,000 ms.
        if (expiredTime <= 0)
            expiredTime = 7 * 24 * 60 * 60 * 1000;

        // path is assigned here only when both the context and its files directory exist. If path
        // stays null, getFileName returns null and loadResource stops early.
        Context context = TadUtil.CONTEXT;
        if (context != null) {
            File file = context.getFilesDir();

            // Videos are cached in the sub folder "tad_cache/splash_video/".
            if (file != null)
                path = file.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_video" + PATH_DIV;
        }

        SLog.d(TAG, "TadVideoManager: " + path);
    }

    private static final String TAG = "TadVideoManager";

    public static TadVideoManager get()
    {
        return INSTANCE;
    }

    /**
     * Removes, in place, every vid whose stored record is finished and whose final .mp4 file is on
     * disk, leaving only videos that still need a download. Vids with no record, an unfinished
     * record or a missing file are kept.
     */
    private void filterDownloadedItem(ArrayList<String> list)
    {
        if (!TadUtil.isEmpty(list)) {
            Iterator<String> iterator = list.iterator();

            while (iterator.hasNext()) {
                String vid = iterator.next();
                TadFodderItem video = TadFodderItem.getRecord(vid);

                if (video != null && video.isFinished(true)) {
                    String name = getFileName(video.vid);

                    if (name != null && new File(name).exists())
                        iterator.remove();
                }
            }
        }
    }

    /**
     * The level is computed once through VcSystemInfo and stored in shared preferences. A stored 0
     * means not yet computed, so later calls read the saved value instead of probing again.
     */
    private int getSystemDeviceLevel()
    {
        int result = SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).getSystemDeviceLevel();

        SLog.d(TAG, "getSystemDeviceLevel: " + result);

        if (result == 0) {
            result = VcSystemInfo.getPlayerLevel();
            SLog.d(TAG, "putSystemDeviceLevel: " + result);
            SplashSharedPreferencesUtil.getInstance(TadUtil.CONTEXT).putSystemDeviceLevel(result);
        }

        return result;
    }

    /**
     * Sends the already '|'-joined vids as one AdRequest with the format from TadConfig and
     * returns TadVidInfo's list unchanged; loadResource filters it afterwards.
     */
    private ArrayList<TadFodderItem> getvMind(String vids)
    {
        ArrayList<TadFodderItem> items;

        SLog.d(TAG, "getvMind: " + vids);

        AdRequest adRequest = new AdRequest(vids, null, 0);

        adRequest.setFmt(TadConfig.getInstance().getDefn());

        TadVidInfo tadVidInfo = new TadVidInfo(adRequest, vids);
        items = tadVidInfo.getVideos();

        SLog.d(TAG, "items: " + items);
        return items;
    }

    /**
     * True when the cached device level is at least the minimum from TadConfig; when false,
     * loadResource queues nothing.
     */
    public boolean canPlayVideo()
    {
        int level = getSystemDeviceLevel();

        return level >= TadConfig.getInstance().getDeviceLevel();
    }

    /**
     * Example: with path ending in 'tad_cache/splash_video/' and vid 'abc', this returns
     * '.../splash_video/abc.mp4'.
     */
    @Override
    public String getFileName(String vid)
    {
        if (path == null)
            return null;

        return path + vid + suffix;
    }

    /**
     * Download target used before completion, for example 'abc.mp4.tmp'; it is null whenever
     * getFileName is null.
     */
    @Override
    public String getTmpFileName(String vid)
    {
        String name = getFileName(vid);

        if (name == null)
            return null;

        return name + ".tmp";
    }

    /**
     * False for an empty vid or an unset path. Unlike validateFileForReason, it checks neither the
     * stored record nor the md5.
     */
    public boolean isFileExists(String vid)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(vid)) {
            File file;
            String name = getFileName(vid);

            file = name != null ? new File(name) : null;
            if (file != null)
                result = file.exists();
        }

        return result;
    }

    /**
     * Being synchronized, concurrent calls on the singleton run one at a time. It needs video
     * capability, a non-empty list, Wi-Fi and a usable path. A missing condition, no vids, a
     * failed mkdirs or an empty result from getvMind ends the call without queuing anything.
     */
    @Override
    public synchronized void loadResource(ArrayList<TadOrder> dataList)
    {
        if (canPlayVideo() && !TadUtil.isEmpty(dataList)) {
            if (TadUtil.isWifi() && path != null) {
                HashMap<String, TadOrder> orderMap = new HashMap<String, TadOrder>();
                ArrayList<String> vids = new ArrayList();
                ArrayList<TadFodderItem> videos;

                SLog.d(TAG, "loadResource, Video, order list size: " + dataList.size());

                // Orders without a playVid are skipped. For a repeated vid only the first order is
                // kept in orderMap, and that order is later handed to its fetcher.
                for (TadOrder order : dataList) {
                    SLog.d(TAG, "loadResource, Video, playVid: " + order.playVid);
                    if (TextUtils.isEmpty(order.playVid))
                        continue;

                    if (!vids.contains(order.playVid)) {
                        vids.add(order.playVid);
                        orderMap.put(order.playVid, order);
                    }
                }

                if (TadUtil.isEmpty(vids)) {
                    SLog.d(TAG, "loadResource, vids is empty, return.");
                    return;
                }

                File directory = new File(path);

                if (!directory.exists() && !directory.mkdirs()) {
                    SLog.d(TAG, "loadResource, mkdirs failed, return.");
                    return;
                }

                // vids already holds no duplicates, so the HashSet round trip mainly changes the
                // order. vidSet keeps every unique vid even after filterDownloadedItem shrinks
                // vids.
                HashSet<String> vidSet = new HashSet();

                vidSet.addAll(vids);
                vids.clear();
                vids.addAll(vidSet);

                filterDownloadedItem(vids);

                if (TadUtil.isEmpty(vids)) {
                    SLog.d(TAG, "loadResource, after filterDownloadedItem, vids is empty, return.");
                    return;
                }

                // Queries info for every unique vid in vidSet, including ones filtered out above;
                // the loop below drops records whose vid is no longer in vids.
                videos = getvMind(TextUtils.join("|", vidSet));

                if (!TadUtil.isEmpty(videos)) {
                    Iterator<TadFodderItem> iterator = videos.iterator();

                    while (iterator.hasNext()) {
                        TadFodderItem video = iterator.next();

                        if (!vids.contains(video.vid))
                            iterator.remove();
                    }
                }

                if (TadUtil.isEmpty(videos)) {
                    SLog.d(TAG, "loadResource, videos is empty, return.");
                    return;
                }

                // One-element arrays let the anonymous listener change values that must be
                // effectively final. threshold is half the count rounded down: with 5 videos it is
                // 2, so the notification fires on the third finish; with 1 video it is 0, so it
                // fires when that one finishes.
                final int[] rest = {videos.size()};
                final int threshold = rest[0] / 2;
                final boolean[] isInvoked = {false};

                SLog.d(TAG, "loadResource, Video, video list size: " + videos.size());

                for (TadFodderItem record : videos) {
                    TadOrder order = orderMap.get(record.vid);
                    TadFodderItem db = TadFodderItem.getRecord(record.vid);
                    String name = getFileName(record.vid);
                    String tmpName = getTmpFileName(record.vid);

                    // When a stored record has progress but neither the .mp4 nor the .tmp file
                    // exists, it is overwritten with the fresh record. A changed md5 also
                    // overwrites it. A changed url alone only updates the url. Otherwise the
                    // stored record, with its progress, goes to the fetcher.
                    if (db != null) {
                        // name != null is tested first, so new File(tmpName) is never reached with
                        // a null tmpName.
                        if (name != null && db.progress > 0 && !new File(name).exists() && !new File(tmpName).exists()) {
                            record.update();
                            db = record;
                        } else if (!TadUtil.isSameIgnoreCase(db.md5, record.md5)) {
                            record.update();
                            db = record;
                        } else if (!TadUtil.isSameIgnoreCase(db.url, record.url)) {
                            db.url = record.url;
                            db.updateUrl();
                        }
                    } else {
                        // No stored record exists, so the fresh one is inserted and fetched.
                        record.insert();
                        db = record;
                    }

                    TadFodderFetcher fetcher = new TadFodderFetcher(order, db, name, tmpName, 1, new TadFodderFetcher.OnTaskFinishListener(){
                        @Override
                        public void onTaskFinish(String id)
                        {
                            // The count and the flag change only under the lock on rest, so
                            // concurrent finishes cannot lose a decrement or notify twice.
                            synchronized (rest) {
                                rest[0]--;
                                SLog.d(TAG, "Video cache rest: " + rest[0]);
                                // notify once, when at least half of the videos have finished
                                if (rest[0] <= threshold && !isInvoked[0]) {
                                    SplashManager.OnOrderCacheUpdateListener listener = SplashManager.getOnOrderCacheUpdateListener();

                                    // isInvoked is set only when a listener exists, so if none is
                                    // registered when the threshold is reached, a later finish can
                                    // still notify.
                                    if (listener != null) {
                                        listener.onCacheUpdate(2);
                                        isInvoked[0] = true;
                                    }
                                }
                            }
                        }
                    });

                    // Queued on the service executor; this method returns without waiting for any
                    // download.
                    TadHttpService.getInstance().addRunnableTask(fetcher);

                    SLog.d(TAG, "loadResource, addRunnableTask Video, name: " + name + ", tmpName: " + tmpName);
                }
            } else {
                SLog.d(TAG, "loadResource, not wifi or path == null, return.");
                return;
            }
        } else
            SLog.d(TAG, "loadResource, can not play video or list is empty, return.");
    }

    /**
     * True only for result 1; a missing, unfinished or md5-mismatched file gives false.
     */
    @Override
    public boolean validateFile(String vid)
    {
        return validateFileForReason(vid) == 1;
    }

    /**
     * Passes no name, so the default path from getFileName is checked.
     */
    @Override
    public int validateFileForReason(String vid)
    {
        return validateFileForReason(vid, null);
    }

    // Returns 1 if the file is valid, -1 if its md5 did not match (the file is deleted), otherwise 0.
    public int validateFileForReason(String vid, String name)
    {
        int result = 0;
        TadFodderItem video = TadFodderItem.getRecord(vid);

        SLog.d(TAG, "validateFileForReason, video: " + video);

        File file;

        // The stored record must be finished; with no record or an unfinished one, this returns 0
        // without touching the disk.
        if (video != null && video.isFinished(true)) {
            if (TextUtils.isEmpty(name))
                name = getFileName(vid);

            if (name == null) {
                SLog.d(TAG, "validate file name error, name: " + name);
                return result;
            }

            file = new File(name);
            if (file.exists()) {
                // On a match the modification time is set to now. On a mismatch the file is
                // deleted, so the next loadResource finds it missing and keeps that vid for
                // download.
                if (TadUtil.isSameIgnoreCase(TadUtil.toMd5(file), video.md5)) {
                    file.setLastModified(System.currentTimeMillis());
                    SLog.d(TAG, "validate file md5 success.");
                    result = 1;
                } else {
                    SLog.d(TAG, "validate file md5 error, md5 not equals.");
                    file.delete();
                    result = -1;
                }
            } else {
                SLog.d(TAG, "validate file md5 error, file not found.");
            }
        } else {
            SLog.d(TAG, "video not finished.");
        }

        return result;
    }
}
