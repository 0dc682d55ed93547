/*
 * Adapts the DownloadManager SDK to IDownloadModel and mirrors its unfinished downloads in a map
 * keyed by song id and bitrate. addDownload records an entry and registers this object as the
 * SDK's listener; SDK status and progress callbacks then translate the SDK codes, update or remove
 * map entries and forward events to the DownloadListener. When no entry in the map is still below
 * 200, failures are counted and a worker reloads the map from the content provider and reports the
 * success and failure totals. init runs from the constructor, and destroySelf sets the manager to
 * null, so no other method should be called after it.
 */
package com.android.music.download;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.lyric.LrcLoader;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.ultimate.entity.UltimateTrackInfoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.music.download.DownloadEntry;
import com.ixderex.music.download.DownloadManager;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载引擎-ultimate版, 基于 DownloadManager.
 */

class UltimateDownloadModelImpl implements IDownloadModel, DownloadManager.DownloadProgressListener {
    private static final String TAG = "UltimateDownloadModelImpl";
    private DownloadManager downloadManager;
    private Context mContext;

    private DownloadListener mDownloadListener;
    /**
     * Unfinished downloads keyed by getDownloadKeyName. Insertion order is kept, so
     * getDownloadingInfos lists items in the order they were added; it is synchronized because SDK
     * callbacks, the UI and worker jobs all reach it.
     */
    private Map<String, DownloadFileInfo> downloadingFileInfoMap;

    /**
     * mSuccessCount grows by one for each SDK status 200; mFailCount is recomputed by isFinish.
     * Both are reported by onDownloadAllCompleted and reset by clearData.
     */
    private AtomicInteger mSuccessCount = new AtomicInteger(0);
    private AtomicInteger mFailCount = new AtomicInteger(0);

    public UltimateDownloadModelImpl(Context c, String path, int size) {
        // The map is built before init so it exists before the manager can send any callback.
        downloadingFileInfoMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadFileInfo>());
        init(c, path, size);
    }

    /**
     * Reads the value and writes back the sum; for example 3 with count 1 becomes 4.
     */
    public void addInteger(AtomicInteger ato, int count) {
        ato.set(ato.get() + count);
    }

    public void lessIntegar(AtomicInteger ato, int count) {
        ato.set(ato.get() - count);
    }

    /**
     * Gets the shared manager, opens its database, then applies the save path and the maximum
     * number of parallel downloads.
     */
    @Override
    public void init(Context c, String path, int size) {
        mContext = c;
        downloadManager = DownloadManager.getInstance(mContext);
        downloadManager.openDownloadDB(mContext);
        downloadManager.setSavePath(path);
        downloadManager.setMaxDownloadingSize(size);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    @Override
    public void setDownloadPath(String path) {
        downloadManager.setSavePath(path);
    }

    @Override
    public void addDownload(TrackInfoItem item, String bitrate) {
        if (item instanceof UltimateTrackInfoItem == false) {
            LogUtil.e("TrackInfoItem not instanceof UltimateTrackInfoItem");
        }

        long songid = item.getSDKSongId();
        if (songid == 0) {
            LogUtil.e("error , TrackInfoItem songid = 0 ");
            return;
        }

        String downloadKey = getDownloadKeyName(songid, bitrate);

        if (!downloadingFileInfoMap.containsKey(downloadKey)) {
            // The new entry starts with an empty save path, status 100, percent 0 and zero total
            // and current bytes.
            DownloadFileInfo infoo =
                    new DownloadFileInfo(songid, bitrate, item.getArtist(), item.getTitle(), item
                            .getSongSourceType(), "", 100, 0, 0, 0, item.getSmallPicPath());

            // The entry goes into the map before the SDK call, so callbacks for the key can
            // already find it.
            downloadingFileInfoMap.put(downloadKey, infoo);

            downloadManager.addDownload(songid, bitrate, "Download");
            // Listeners are registered per song id, so every bitrate of one song reports to this
            // same object.
            downloadManager.addDownloadListener(songid, this);
            LogUtil.d(TAG, "download songid = " + songid + ", bitrate " + bitrate + ", title " + item.getTitle());
        } else {
            LogUtil.d(TAG, "download exist " + songid);
        }
    }
    
    public void removeDownloadListener(long songid){
        downloadManager.deleteDownloadListener(songid);
    }

    @Override
    public void deleteDownload(long songId, String bitrate) {
        downloadManager.deleteDownload(songId, bitrate);
    }

    @Override
    public void pauseDownload(long songId, String bitrate) {
        downloadManager.pauseDownload(songId, bitrate);
    }

    @Override
    public void resumeDownload(long songId, String bitrate) {
        downloadManager.resumeDownload(songId, bitrate);
    }

    @Override
    public DownloadFileInfo getDownloadInfo(long songId, String bitrate) {

        DownloadFileInfo info = null;
        DownloadEntry entry = downloadManager.getDownloadEntryInfo(songId, bitrate);
        if (null != entry) {
			info = new DownloadFileInfo(entry.getMusicId(), entry.getBitrate(), entry.getArtist(), entry
                    .getTrackTitle(), entry.getBitrate(), entry.getFullPath(), changeStatus(entry.getDownloadStatus()),
                    entry.getTotalBytes() != 0 ? (int) (entry.getCurrentBytes() * 100 / entry.getTotalBytes()) : 0,
                    entry.getTotalBytes(), entry.getCurrentBytes(), entry.getArtistAvatar());

        } else {
            info = downloadingFileInfoMap.get(getDownloadKeyName(songId, bitrate));
        }
        return info;
    }
    
    @Override
    public boolean isNoCompleted(long songId, String bitrate) {
    	DownloadEntry entry = downloadManager.getDownloadEntryInfo(songId, bitrate);
        if (null != entry) {
            return isNoCompleted(entry.getDownloadStatus());
        }
        return false;
    }

    /**
     * Takes raw SDK codes; 200, 201 and 490 are the codes for which onDownloadStatusChanged
     * removes the map entry.
     */
    private boolean isNoCompleted(int status) {
    	return (status != 200 && status != 201 && status != 490);
    }

    @Override
    public void deleteAllDownload() {
        downloadManager.pauseAllDownload();
        List<DownloadEntry> list = downloadManager.getAllDownloadEntryInfo();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DownloadEntry entry = list.get(i);
                if (entry != null) {
                    downloadManager.deleteDownload(entry.getMusicId(), entry.getBitrate());
                }
            }
        }
        clearData();
    }

    @Override
    public void pauseAllDownload() {
        downloadManager.pauseAllDownload();
    }

    @Override
    public void resumeAllDownload() {

        downloadManager.resumeAllDownload();
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task() {

            @Override
            public Object executeTask() {
                List<DownloadFileInfo> fileInfos = getDownloadingInfos();
                List<DownloadEntry> sdk = downloadManager.getAllDownloadEntryInfo();
                // Every locally tracked item is compared against the SDK's list.
                if (fileInfos != null && sdk != null) {

                    for (int i = 0; i < fileInfos.size(); i++) {

                        DownloadFileInfo fileInfo = fileInfos.get(i);
                        boolean isExist = false;
                        // The inner loop stops at the first match.
                        for (int j = 0; j < sdk.size() && !isExist; j++) {
                            DownloadEntry entry = sdk.get(j);
                            if (fileInfo.getSongId() == entry.getMusicId()
                                    && fileInfo.getBitrate().equals(entry.getBitrate())) {
                                isExist = true;
                            }
                        }

                        if (!isExist) {
                            LogUtil.d(TAG, i + "sdk don't this, sdk add fileInfo = " + fileInfo);

                            downloadManager.addDownload(fileInfo.getSongId(), fileInfo.getBitrate(), "Download");
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public List<DownloadFileInfo> getDownloadingInfos() {
        List<DownloadFileInfo> infos = new ArrayList<DownloadFileInfo>();
        infos.clear();
        infos.addAll(downloadingFileInfoMap.values());
        LogUtil.d(TAG, "getDownloadingInfos.size = " + infos.size());
        return infos;

    }

    @Override
	public synchronized List<DownloadFileInfo> getAllDownloadInfoSync() {
		List<DownloadFileInfo> list = new ArrayList<DownloadFileInfo>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null, null, null,
					"_id ASC");
			if (cursor != null) {
				downloadingFileInfoMap.clear();
				while (cursor.moveToNext()) {
					DownloadFileInfo info = new DownloadFileInfo();
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					info.setDownloadStatus(changeStatus(status));
					long songSize = cursor.getLong(cursor.getColumnIndex("total_bytes"));
					// A total of 0 skips the division; otherwise 750 of 1000 bytes gives percent
					// 75.
					if (songSize == 0) {
						info.setPercent(0);
						info.setTotal_bytes(0);
						info.setCurrent_bytes(0);
					} else {
						long currentSize = cursor.getLong(cursor.getColumnIndex("current_bytes"));
						info.setPercent((int) ((currentSize * 100) / songSize));
						info.setTotal_bytes(songSize);
						info.setCurrent_bytes(currentSize);
					}
					long song_id = cursor.getLong(cursor.getColumnIndex("song_id"));
					info.setSongId(song_id);
					info.setBitrate(cursor.getString(cursor.getColumnIndex("bitrate")));
					info.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
					info.setSongName(cursor.getString(cursor.getColumnIndex("track_title")));
					info.setSavePath(cursor.getString(cursor.getColumnIndex("_data")));
					info.setSongImage(cursor.getString(cursor.getColumnIndex("singer_img")));
					// The source type is the bitrate, as in getDownloadInfo.
					info.setSourceType(info.getBitrate());
					list.add(info);
					downloadManager.addDownloadListener(song_id, this);
					// The raw code is tested, not the mapped one.
					if (isNoCompleted(status)) {
						LogUtil.d(TAG, "downloadingFileInfoMap sync = " + info.toString());
						downloadingFileInfoMap.put(getDownloadKeyName(info.getSongId(), info.getBitrate()), info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

    @Override
    public void destroySelf() {
        clearData();
        downloadManager.closeDownloadDB(mContext);
        downloadManager = null;
    }

    private void clearData() {
        downloadingFileInfoMap.clear();
        mFailCount.set(0);
        mSuccessCount.set(0);
    }

    @Override
    public void onDownloadStatusChanged(long songId, String bitrate, int status) {
        LogUtil.d(TAG, "Status : itemId = " + songId + ", bitrate = " + bitrate + ", status=" + status);
        if (mDownloadListener != null) {
            // Looked up before any removal, so the info stays usable for logging and for the path
            // passed to onDownloadCompleted.
            DownloadFileInfo info = getDownloadInfo(songId, bitrate);
            if (info != null) {
                int newStatus;
                switch (status) {
                case 189:
                    mDownloadListener.onDownloadStatusChanged(songId, -1, bitrate, null);
                    break;
                case 190:
                case 191:
                	//正在下載
                	mDownloadListener.onDownloadStatusChanged(songId, 100, bitrate, null);
                    mDownloadListener.onDwonloadStart(songId, 100, bitrate, null);
                    
                    // info may be a fresh object built from the SDK entry; updateDownloadInfo
                    // copies its fields into the map entry, if one exists.
                    info.setDownloadStatus(100);
                    updateDownloadInfo(info);
                    break;
                case 192:
                    mDownloadListener.onDownloadStatusChanged(songId, 101, bitrate, null);
                    info.setDownloadStatus(101);
                    updateDownloadInfo(info);
                    break;
                case 193:
                    mDownloadListener.onDownloadStatusChanged(songId, 102, bitrate, null);
                    info.setDownloadStatus(102);
                    updateDownloadInfo(info);
                    break;
                default:
                    // 200, 201 and 490 remove the entry; only 200 counts a success and fetches
                    // lyrics and pictures. Any other code becomes 202 and stays in the map, so
                    // isFinish can count it.
                    if (status == 200) {
                        newStatus = 200;
                        removeDownloadInfo(songId, bitrate);
                        //下載完成
                        addInteger(mSuccessCount, 1);
                        downloadLrcAndPic(songId);
                        DownloadLog.getInstance().putDownloadEvent(1, info);
                    } else if (status == 201) {
                        newStatus = 201;
                        removeDownloadInfo(songId, bitrate);
                    } else if (status == 490) {
                        newStatus = 103;
                        removeDownloadInfo(songId, bitrate);
                        DownloadLog.getInstance().putDownloadEvent(3, info);
                    } else {
                        //其余全失败
                        newStatus = 202;
                        info.setDownloadStatus(newStatus);
                        updateDownloadInfo(info);
                        DownloadLog.getInstance().putDownloadEvent(0, info);
                        YouJuUtils.postDownloadOtherStatus("songdownload_E", 0, String.valueOf(status), songId, bitrate);
                    }
                    // Taken after the removal, so the listener sees only what is left.
                    List<DownloadFileInfo> downloadingFileInfos = getDownloadingInfos();
                    mDownloadListener.onDownloadStatusChanged(songId, newStatus, bitrate, downloadingFileInfos);
                    mDownloadListener.onDownloadCompleted(songId, newStatus, bitrate, info!=null? info.getSavePath():null);
                    LogUtil.d(TAG, "completed = " + info.toString());
                    if (downloadManager.getAllDownloadEntryInfo() != null) {
                        LogUtil.d(TAG, "sdk.size = " + downloadManager.getAllDownloadEntryInfo().size());
                    }
                    LogUtil.d(TAG, "downloadingFileInfoMap.size() = " + downloadingFileInfoMap.size() + ", mCompletedCount.get() = " + mSuccessCount.get());

                    // When nothing is below 200, a job waits one second, reloads the map from the
                    // provider, then reports the totals.
                    if (isFinish(downloadingFileInfos)) {
                        
                        Job job = new Job() {
                            
                            @Override
							protected void run() {

								try {
									Thread.sleep(1000L);
									getAllDownloadInfoSync();
									mDownloadListener.onDownloadAllCompleted(mSuccessCount.get(), mFailCount.get());

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
                                
							}

                        };
                        DatabaseThreadPool.submit(job);
                    }
                    break;
                }

            }
        }
    }

    /**
     * Returns true for a null or empty list, or when every status is at least 200. It resets the
     * fail count and adds one for each 202 seen before stopping. For example, [202, 202] gives
     * true with 2 failures, and [202, 100, 202] gives false with 1, since the loop breaks at 100.
     */
    private boolean isFinish(List<DownloadFileInfo> downloadingFileInfos) {
        if (downloadingFileInfos != null) {
            boolean isFinished = true;
            mFailCount.set(0);
            int fail = 0;
            for (int i = 0; i < downloadingFileInfos.size(); i++) {
                if (downloadingFileInfos.get(i).getDownloadStatus() < 200) {
                    isFinished = false;
                    break;
                } else if (downloadingFileInfos.get(i).getDownloadStatus() == 202) {
                    fail++;
                }
            }
            addInteger(mFailCount, fail);
            return isFinished;
        } else {
            return true;
        }
    }

    @Override
    public void onDownloadProgressChanged(long songId, String bitrate, long progress, long total) {
        LogUtil.d(TAG, "Progress : itemId = " + songId + ", bitrate = " + bitrate + ", progress = " + progress
                + ", size = " + total);

        int percent = total == 0 ? 0 : (int) ((progress * 100) / total);
        if (0 != total) {
            percent = (int) ((progress * 100) / total);
        }

        if (mDownloadListener != null) {
            mDownloadListener.onDownloadProgressChanged(songId, progress, total, percent);
            updateDownloadInfo(songId, bitrate, progress, total, percent);
        }
    }

    @Override
    public void onScanCompleted(long songId, String bitrate) {
        LogUtil.d(TAG, "Completed : itemId = " + songId + ", bitrate = " + bitrate);
    }

    @Override
    public List<DownloadFileInfo> getDownloadeds(long songId) {
        List<DownloadFileInfo> downloadedInfos = new ArrayList<DownloadFileInfo>();
        final String[] arguments = new String[] {String.valueOf(songId)};
        Cursor cursor = null;
        try {
            cursor =
                    mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null,
                            "song_id=? and status=200", arguments, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DownloadFileInfo info = new DownloadFileInfo();
                    String path =
                            cursor.getString(cursor
                                    .getColumnIndex("_data"));
                    info.setSavePath(path);
                    if (!TextUtils.isEmpty(info.getSavePath())) {
                        File file = new File(info.getSavePath());
                        if (file.exists()) {

                            int status =
                                    cursor.getInt(cursor.getColumnIndex("status"));
                            long songSize =
                                    cursor.getLong(cursor
                                            .getColumnIndex("total_bytes"));
                            info.setDownloadStatus(changeStatus(status));
                            info.setTotal_bytes(songSize);
                            info.setSongId(songId);
                            info.setBitrate(cursor.getString(cursor
                                    .getColumnIndex("bitrate")));
                            info.setArtist(cursor.getString(cursor
                                    .getColumnIndex("artist")));
                            info.setSongName(cursor.getString(cursor
                                    .getColumnIndex("track_title")));
                            info.setSongImage(cursor.getString(cursor
                                    .getColumnIndex("singer_img")));
                            info.setSourceType(info.getBitrate());
                            downloadedInfos.add(info);
                        }

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadedInfos;
    }

    /**
     * On a worker, downloads the lyric for the song, then asks ImageLoader to load the small and
     * large pictures when they have URLs. Any Throwable is only printed.
     */
    private void downloadLrcAndPic(final long songid) {
        Job job = new Job() {

            @Override
            protected void run() {
                try {
                    boolean isSuccess = LrcLoader.getInstance(GnMusicApp.getInstance()).downloadLrcFileBySongId(songid);
                    Music music = UltimateMusic.getInstance().getMusicById(songid);
                    LogUtil.d("Job", "downloadLrcAndPic = " + isSuccess);
                    String PicSmallUrl = music.mPicSmall;
                    if (!TextUtils.isEmpty(PicSmallUrl)) {
                        ImageLoader.getInstance().loadImage(PicSmallUrl, null);
                    }
                    
                    String PicBig = music.mPicBig;
                    if (!TextUtils.isEmpty(PicBig)) {
                        ImageLoader.getInstance().loadImage(PicBig, null);
                    }
                    
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        DatabaseThreadPool.submit(job);
    }

    /**
     * The same mapping used by onDownloadStatusChanged; any code not listed becomes 202.
     */
    private int changeStatus(int download_status) {
        int status;
        switch (download_status) {
        case 189:
            status = -1;
            break;
        case 190:
        case 191:
            status = 100;
            break;
        case 192:
            status = 101;
            break;
        case 193:
            status = 102;
            break;
        case 200:
            status = 200;
            break;
        case 201:
            status = 201;
            break;
        case 490:
            status = 103;
            break;
        default:
            status = 202;
            break;
        }
        return status;
    }

    /**
     * Song 12345 with bitrate "320" gives "12345-320".
     */
    private String getDownloadKeyName(long songid, String bitrate) {
        return songid + "-" + bitrate;
    }

    /**
     * Stores progress on the map entry and ignores keys no longer present, such as removed
     * downloads.
     */
    private void updateDownloadInfo(long songid, String bitrate, long progress, long total, int percent) {
        String key = getDownloadKeyName(songid, bitrate);
        DownloadFileInfo downloadFileInfo = downloadingFileInfoMap.get(key);
        if (downloadFileInfo != null) {
            downloadFileInfo.setPercent(percent);
            downloadFileInfo.setCurrent_bytes(progress);
            downloadFileInfo.setTotal_bytes(total);
        }
    }

    /**
     * Copies every field of info onto the existing entry for its key; a missing entry is not
     * created.
     */
    private void updateDownloadInfo(DownloadFileInfo info) {
        if (info != null) {

            String key = getDownloadKeyName(info.getSongId(), info.getBitrate());

            DownloadFileInfo downloadFileInfo = downloadingFileInfoMap.get(key);
            if (downloadFileInfo != null) {

                downloadFileInfo.setSavePath(info.getSavePath());
                downloadFileInfo.setDownloadStatus(info.getDownloadStatus());
                downloadFileInfo.setSourceType(info.getSourceType());
                downloadFileInfo.setSongName(info.getSongName());
                downloadFileInfo.setArtist(info.getArtist());
                downloadFileInfo.setBitrate(info.getBitrate());
                downloadFileInfo.setSongId(info.getSongId());

                downloadFileInfo.setPercent(info.getPercent());
                downloadFileInfo.setCurrent_bytes(info.getCurrent_bytes());
                downloadFileInfo.setTotal_bytes(info.getTotal_bytes());
                downloadFileInfo.setSongImage(info.getSongImage());

            }
        }
    }

    /**
     * Removes the entry only if it is present; a missing key is ignored.
     */
    private void removeDownloadInfo(long songid, String bitrate) {
        String key = getDownloadKeyName(songid, bitrate);
        DownloadFileInfo downloadFileInfo = downloadingFileInfoMap.get(key);
        if (downloadFileInfo != null) {
            downloadingFileInfoMap.remove(key);
        }
    }

}
