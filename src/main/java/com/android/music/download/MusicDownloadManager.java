/*
 * Coordinates song downloads as a process-wide singleton that sits between the UI and an
 * IDownloadModel. Requests pass through NetworkGuard and a quality dialog, and are then added to
 * the model on a looper worker thread. The model's callbacks are relayed to registered listeners.
 * Connectivity broadcasts pause every download when the active network is not Wi-Fi and resume
 * them on Wi-Fi. A successful completion triggers a background pass that keeps only the
 * higher-bitrate copy of a song, then registers the file with the music database and the media
 * scanner. The model is built asynchronously in the constructor, so most accessors check for a
 * null model first.
 */
package com.android.music.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MediaDBUtils;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.vip.DownloadStartCallBack;
import com.obtatec.music.vip.DownloadVipDialog;
import com.obtatec.music.vip.SongQualityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the model's only DownloadListener and forwards each callback to every listener in
 * mDownloadListeners.
 */
public class MusicDownloadManager implements DownloadListener {
	private static final String TAG = "MusicMownloadManager";
	/**
	 * Cap on in-progress entries. downloads() checks it once per item, so a batch stops adding
	 * songs once the model reports 500 entries.
	 */
	private static final int MAX_DOWNLOAD_SIZE = 500;
	private static final int MAX_DOWNLOAD_THEAD_SIZE = 3;

	/**
	 * Codes in the 100 range are in-progress states and codes in the 200 range are outcomes.
	 * alreadyDownloaded() treats both MUSIC_SUCCESS and MUSIC_FILEEXIST as finished.
	 */
	public static final int MUSIC_WAIT = 100;
	public static final int MUSIC_DOWNLOADING = 101;
	public static final int MUSIC_PAUSE = 102;
	public static final int MUSIC_CANCLE = 103;
	public static final int MUSIC_SUCCESS = 200;
	public static final int MUSIC_FILEEXIST = 201;
	public static final int MUSIC_ERROR_NULL = 202;

	/**
	 * Callbacks walk this list by index, so listeners are notified in registration order.
	 */
	private List<DownloadListener> mDownloadListeners = new ArrayList<DownloadListener>();

	private IDownloadModel downloadModel;
	private String downloadPath;
	private Context mContext;
	/**
	 * Set whenever a download is added or resumed and cleared in onDownloadAllCompleted. The
	 * summary toast and listener relay only happen after a run this class started.
	 */
	private volatile boolean isRunDownload;

	/**
	 * Caches the TrackInfoItem of each requested download under getKey(songid, bitrate), so
	 * onSuccessScanner can rebuild the database entry without querying the server. It is written
	 * on the download worker and read on a background task, hence the synchronized map.
	 */
	private Map<String, TrackInfoItem> downloadTrackInfos = Collections
			.synchronizedMap(new HashMap<String, TrackInfoItem>());

	/**
	 * Runs on the main looper so worker threads can show toasts through sendToast. What-code 1000
	 * carries the toast text, and an empty or null text is dropped.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1000) {
				String toastMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(toastMsg)) {
					ToastUtils.showToast(toastMsg);
				}
			}

		}
	};

	/**
	 * Any connectivity change re-evaluates the active network. Wi-Fi resumes everything through
	 * NetworkGuard. Anything else pauses everything and posts a pause reason: 1 when there is no
	 * active network, 0 for a non-Wi-Fi network.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive");
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					LogUtil.d(TAG, "resumeDownload");
					resumeDownload(0, null, true);
				} else {
					LogUtil.d(TAG, "pauseDownload");
					pauseDownload(0, null, true);
					if (activeNetInfo == null) {
						YouJuUtils.postDownloadPauseReason(1);
					} else {
						YouJuUtils.postDownloadPauseReason(0);
					}
				}
			}
		}
	};

	private static MusicDownloadManager instance;

	/**
	 * The receiver is registered at once, but the model is created later on a pool thread. Until
	 * that task runs, calls see a null model: queries return null or false, and actions do
	 * nothing.
	 */
	private MusicDownloadManager(Context context) {
		this.mContext = context;
		mContext.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		ThreadPoolManager.getInstance().executeNeedLooperTask(new Task() {
			@Override
			public Object executeTask() {
				initFilePath();
				if (downloadModel == null) {
					// Only the first creation loads the persisted download records from the model.
					downloadModel = new UltimateDownloadModelImpl(context, downloadPath, MAX_DOWNLOAD_THEAD_SIZE);
					syncAllDownloadInfos();
				}

				downloadModel.setDownloadListener(MusicDownloadManager.this);
				return null;
			}
		});
	}

	/**
	 * Recomputes the download root from the current preference and pushes it to the model. This
	 * dereferences downloadModel directly, so it needs the constructor's task to have finished.
	 */
	public void refreshDownloadPath() {
		initFilePath();
		downloadModel.setDownloadPath(downloadPath);
	}

	/**
	 * Lazily creates the singleton with the application context, so the receiver registration
	 * outlives any activity.
	 */
	public static synchronized MusicDownloadManager getInstance() {
		if (instance == null) {
			instance = new MusicDownloadManager(GnMusicApp.getInstance());
		}
		return instance;
	}

	public void registerDownloadListener(DownloadListener downloadListener) {
		if (downloadListener != null) {
			mDownloadListeners.add(downloadListener);
		}
	}

	public void unRegisterDownloadListener(DownloadListener downloadListener) {
		if (downloadListener != null) {
			mDownloadListeners.remove(downloadListener);
		}
	}

	/**
	 * A null track is ignored. Otherwise it takes the same path as a one-item batch.
	 */
	public void startDownload(final Activity activity, final TrackInfoItem trackInfoItem) {
		if (trackInfoItem != null) {
			List<TrackInfoItem> trackInfoItems = new ArrayList<TrackInfoItem>();
			trackInfoItems.add(trackInfoItem);
			startDownloads(activity, trackInfoItems);
		}
	}

	/**
	 * The chain is NetworkGuard, then the quality dialog, then downloads() with the chosen quality
	 * type. A null or empty list does nothing.
	 */
	public void startDownloads(final Activity activity, final List<TrackInfoItem> trackInfoItems) {
		if (trackInfoItems != null && !trackInfoItems.isEmpty()) {
			
			OnDownLoadCallback onDownLoadCallback = new OnDownLoadCallback(new Runnable() {
				
				@Override
				public void run() {
					DownloadVipDialog.generateDownloadVipDialog(activity, trackInfoItems, new DownloadStartCallBack() {
						
						@Override
						public void downloadStart(final List<TrackInfoItem> trackInfoItems , int qualityType) {
							LogUtil.i(TAG, "current qualityType is " + qualityType );
							downloads(trackInfoItems , qualityType);
						}

					});
				}
			});
			
			NetworkGuard.getInstance().enqueueNetworkAction(onDownLoadCallback);
		}
	}

	/**
	 * Runs on a looper pool thread. A single track that already has an unfinished record at the
	 * chosen bitrate is resumed if paused, or reported as in progress. Every other request is
	 * added item by item.
	 */
	private void downloads(final List<TrackInfoItem> trackInfoItems , final int qualityType) {
		ThreadPoolManager.getInstance().executeNeedLooperTask(new Runnable() {
			
			@Override
			public void run() {								
                // A preference of 1 selects external storage. If that storage is gone, the
                // preference falls back to 0 and the user is told before any download is added.
                if ((MusicPreference.getDownloadPath(GnMusicApp.getInstance()) == 1)
                        && (!FilePathUtils.isExternalExist())) {
                    LogUtil.i(TAG, "sdcard still mounted");
                    MusicPreference.setDownloadPath(GnMusicApp.getInstance(), 0);
                    sendToast(GnMusicApp.getInstance().getString(
                            R.string.downloadlocation_autochange));
                }
				
				// The bitrate comes from the first item only, because it is needed only for the
				// single-track check below.
				String bitrate = SongQualityUtil.transformQualityTypeToBitrate(trackInfoItems.get(0) , qualityType);
				// getInstance() returns this same object.
				if ((trackInfoItems.size() == 1) && (getInstance().isNoCompleted(trackInfoItems.get(0).getSDKSongId() , bitrate))) {
					TrackInfoItem trackInfo = trackInfoItems.get(0);
					DownloadFileInfo downloadFileInfo = getDownloadInfo(trackInfo.getSDKSongId(), bitrate);
					if ((downloadFileInfo != null) && (downloadFileInfo.getDownloadStatus() == MUSIC_PAUSE)) {
						resumeDownload(downloadFileInfo.getSongId(), downloadFileInfo.getBitrate(), false);
					} else {
						sendToast(GnMusicApp.getInstance().getResources()
								.getString(R.string.song_downloading));
					}
					LogUtil.i(TAG, "download: song downloading");
				} else {
					int count = 0;
					boolean isMax = false;
					boolean isSectionPlay = false;
					// Statistics type: "0" for a single-song request, "1" for a batch.
					String typeTemp = "1";
					if (trackInfoItems.size() == 1) {
						typeTemp = "0";
					}
					for (int i = 0; i < trackInfoItems.size(); i++) {
						// Queried again on every iteration, so songs added earlier in the same
						// batch count toward the cap. Once the cap is hit, the loop keeps running
						// but skips every remaining item and sets isMax.
						List<DownloadFileInfo> fileInfos = getDownloadingInfos();
						if (fileInfos != null && fileInfos.size() >= MAX_DOWNLOAD_SIZE) {
							LogUtil.i(TAG, "download: over max count");
							isMax = true;
						} else {
							TrackInfoItem trackInfo = trackInfoItems.get(i);
							if (trackInfo != null) {
								String bituto = "";
								// A song id of 0 is counted as section play and never added. It
								// only changes which toast is shown.
								if (trackInfo.getSDKSongId() == 0) {
									isSectionPlay = true;
								} else {
									bituto = SongQualityUtil.transformQualityTypeToBitrate(trackInfo , qualityType);
									// An empty bitrate for this quality skips the item without a
									// toast or a statistics event.
									if (!TextUtils.isEmpty(bituto)) {
										// Cached even when addDownload() returns false, so a later
										// completion at this bitrate can still find the track
										// info.
										downloadTrackInfos.put(
												getKey(trackInfo.getSDKSongId(),
														bituto), trackInfo);
										if (addDownload(trackInfo, bituto)) {
											++count;
										} 
                                        // The download event and the statistics post happen for
                                        // songs that were already downloaded too, not only for
                                        // newly added ones.
                                        DownloadLog.getInstance().putDownloadEvent(
                                                2, trackInfo, qualityType);
										YouJuUtils.postDownloadStart(typeTemp, trackInfo , qualityType , bituto);
										LogUtil.d(TAG, i + ",addDownload = "+ trackInfo.getSDKSongId() + ", bitrate " + bituto);
									}
								}
							}
						}
					}

					// Example: a batch of 3 with 2 added shows the "added" toast, or the section
					// variant if any id was 0. A single song with nothing added and no cap hit
					// shows "already downloaded", or the section error for id 0. A batch with
					// nothing added shows no toast.
					if (count > 0) {
						if (isSectionPlay) {
							sendToast(GnMusicApp.getInstance().getResources().getString(R.string.online_add_download_section));
						} else {
							sendToast(GnMusicApp.getInstance().getResources().getString(R.string.online_add_download));
						}
					} else {
						if ((trackInfoItems.size() == 1) && !isMax) {
							if (isSectionPlay) {
								sendToast(GnMusicApp.getInstance().getResources().getString(R.string.song_downloaded_error));
							} else{
								sendToast(GnMusicApp.getInstance().getResources().getString(R.string.song_downloaded));
							}
						}
					}
				}			
			}
		});
		// Logged as soon as the task is scheduled, before any item has been processed.
		LogUtil.i(TAG, "download: download begin");
	}

	/**
	 * Returns true only when the song is not already downloaded at this bitrate.
	 * alreadyDownloaded() may first delete a stale record whose file is missing, so that song gets
	 * downloaded again.
	 */
	private boolean addDownload(TrackInfoItem trackInfoItem, String bitrate) {
		boolean isOk = false;
		if (!alreadyDownloaded(trackInfoItem.getSDKSongId(), bitrate)) {
			isOk = true;
			isRunDownload = true;
			downloadModel.addDownload(trackInfoItem, bitrate);
		}

		return isOk;
	}



	/**
	 * When isdeleteAll is true, songid and bitrate are ignored.
	 */
	public void deleteDownload(long songid, String bitrate, boolean isdeleteAll) {
		if (downloadModel != null) {
			if (!isdeleteAll) {
				downloadModel.deleteDownload(songid, bitrate);
			} else {
				downloadModel.deleteAllDownload();
			}
		}
	}

	/**
	 * Pausing goes to the model immediately, unlike resumeDownload, which waits on NetworkGuard.
	 */
	public void pauseDownload(final long songid, final String bitrate,
			final boolean ispauseAll) {
		if (downloadModel != null) {
			if (!ispauseAll) {
				downloadModel.pauseDownload(songid, bitrate);
			} else {
				downloadModel.pauseAllDownload();
			}
		}
	}

	/**
	 * The resume is queued through NetworkGuard. It sets isRunDownload so the later all-completed
	 * callback produces a summary.
	 */
	public void resumeDownload(final long songid, final String bitrate,
			final boolean isresumeAll) {

		OnDownLoadCallback onDownLoadCallback = new OnDownLoadCallback(new Runnable() {

			@Override
			public void run() {
				if (downloadModel != null) {
					isRunDownload = true;
					if (!isresumeAll) {
						downloadModel.resumeDownload(songid, bitrate);
					} else {
						downloadModel.resumeAllDownload();
					}
				}
			}
		});
		
		NetworkGuard.getInstance().enqueueNetworkAction(onDownLoadCallback);
	}

	/**
	 * Returns null until the model exists or when it has no record for this song and bitrate.
	 */
	public DownloadFileInfo getDownloadInfo(long songid, String bitrate) {
		return (downloadModel != null) ? (DownloadFileInfo) downloadModel.getDownloadInfo(songid, bitrate) : null;
	}

	/**
	 * Returns null, not an empty list, before the model is created.
	 */
	public List<DownloadFileInfo> getDownloadingInfos() {
		return (downloadModel != null) ? (List<DownloadFileInfo>) downloadModel.getDownloadingInfos() : null;
	}

	public void syncAllDownloadInfos() {
		if (downloadModel != null) {
			downloadModel.getAllDownloadInfoSync();
		}
	}

	/**
	 * Tears down the model, handler, receiver and listeners, then clears the singleton so the next
	 * getInstance() builds a fresh manager. After this, sendToast does nothing because mHandler is
	 * null.
	 */
	public void destroySelf() {
		if (downloadModel != null) {
			downloadModel.destroySelf();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mContext != null) {
			mContext.unregisterReceiver(broadcastReceiver);
			mContext = null;
		}
		mDownloadListeners.clear();
		instance = null;
	}

	/**
	 * Logged, then relayed unchanged to every listener.
	 */
	@Override
	public void onDwonloadStart(long songid, int status, String url,
			String fileName) {
		LogUtil.d(TAG, "onDwonloadStart : songid = " + songid + ", status = "
				+ status + ", type =" + url + ", other = " + fileName);
		for (int i = 0; i < mDownloadListeners.size(); i++) {
			mDownloadListeners.get(i).onDwonloadStart(songid, status, url,
					fileName);
		}
	}

	@Override
	public void onDownloadStatusChanged(long songid, int status, String bitrate, Object callback) {
		LogUtil.d(TAG, "onDownloadStatusChanged : songid = " + songid
				+ ", status = " + status + ", type =" + bitrate + ", other = "
				+ callback);
		for (int i = 0; i < mDownloadListeners.size(); i++) {
			mDownloadListeners.get(i).onDownloadStatusChanged(songid, status,bitrate, callback);
		}
	}

	@Override
	public void onDownloadProgressChanged(long songid, long completeSize, long length, float percent) {
		LogUtil.d(TAG, "onDownloadProgressChanged : songid = " + songid
				+ ", progress = " + completeSize + ", size =" + length
				+ ", percentage = " + percent);
		for (int i = 0; i < mDownloadListeners.size(); i++) {
			mDownloadListeners.get(i).onDownloadProgressChanged(songid, completeSize, length, percent);
		}
	}

	@Override
	public void onDownloadCompleted(long songid, int status, String type,
			String absPath) {
		LogUtil.d(TAG, "onDownloadCompleted : songid = " + songid + ", status = " + status + 
				         ", type =" + type + ", other = " + absPath);

		// Only successful downloads are scanned and reported to statistics.
		if (status == MUSIC_SUCCESS) {
			onSuccessScanner(songid, status, type, absPath);
			YouJuUtils.postDownloadOtherStatus("songdownload_C", 0, null, songid, type);
		}
		// Listeners are told as soon as the scanner task is submitted, possibly before the file
		// has been scanned.
		for (int i = 0; i < mDownloadListeners.size(); i++) {
			mDownloadListeners.get(i).onDownloadCompleted(songid, status, type,absPath);
		}
	}

    /**
     * Example: a song has 128 and 320 copies. If 320 just finished, the 128 tracks are removed
     * through MusicUtils, the 128 record is deleted and the new file is scanned. If 128 finished
     * while 320 exists, the new 128 file and its record are deleted, the loop stops and nothing is
     * scanned. Copies with the same size are left alone.
     */
    private void onSuccessScanner(final long songid, final int status, final String type,
            final String absPath) {
		ThreadPoolManager.getInstance().executeBackgroundTask(new Task() {

			@Override
			public Object executeTask() {
				boolean isScanner = true;
				if (downloadModel != null) {
					DownloadFileInfo downloadFileInfo = getDownloadInfo(songid,type);
					try {
						if (downloadFileInfo != null) {
							// Fetches every downloaded record for this song id, one per bitrate.
							// With fewer than two there is nothing to compare, so the new file is
							// simply scanned.
							List<DownloadFileInfo> down2Info = (List<DownloadFileInfo>) downloadModel.getDownloadeds(downloadFileInfo.getSongId());
							LogUtil.d(TAG, "onCompletedScanner getDownloadeds " + down2Info.size());
							if (down2Info != null) {
								if (down2Info.size() < 2) {
									isScanner = true;
								} else {
									LogUtil.d(TAG,"curbit " + downloadFileInfo.getBitrate());
									int curbit = SongQualityUtil.getBytesSizeFromBitrateString(downloadFileInfo.getBitrate());
									// Keeps looping after removing a lower copy, so several lower
									// copies can be removed. It breaks at the first higher copy,
									// because the new file itself is then discarded.
									for (int i = 0; i < down2Info.size(); i++) {
										int dbBit = SongQualityUtil.getBytesSizeFromBitrateString(down2Info.get(i).getBitrate());
										if (curbit != dbBit) {
											DownloadFileInfo del = downloadFileInfo;
											if (curbit > dbBit) {
												del = down2Info.get(i);
												isScanner = true;
												MusicUtils.deleteTracksBySongid(GnMusicApp.getInstance(), del.getSongId(), del.getBitrate(), downloadFileInfo.getSavePath(), downloadFileInfo.getBitrate());
												LogUtil.d(TAG, "curbit del dbBit");
											} else {
												del = downloadFileInfo;
												isScanner = false;
												File file = new File(del.getSavePath());
												if (file.exists()) {
													file.delete();
												}
												LogUtil.d(TAG, "curbit del curbit");
											}
				                            deleteDownload(del.getSongId(), del.getBitrate(), false);
											if (!isScanner) {
												break;
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure while comparing copies is only printed. The finally block
						// still scans according to the current isScanner value.
						e.printStackTrace();
					} finally {
						LogUtil.d(TAG, "isScanner " + isScanner);
						// Adds the file to the app's music database, using the cached track info
						// or a server lookup, then asks the media scanner to index it.
						if (isScanner) {
							if (downloadFileInfo != null) {
								MusicDBUtils.addFileToDB(GnMusicApp.getInstance(), getDownloadedTrackInfo(downloadFileInfo.getSongId(), downloadFileInfo.getBitrate()), downloadFileInfo.getBitrate(), absPath);
							}
							MediaDBUtils.scanFileForMediaScanner(GnMusicApp.getInstance(), absPath);
						}
						// If the song now playing is the one just downloaded, a metachanged
						// broadcast tells the player UI to refresh.
						TrackInfoItem trackInfoItem = PlayQueue.getInstance().getCurTrackInfoItem();
						if ((trackInfoItem != null) && (trackInfoItem.getSDKSongId() == songid)) {
							LogUtil.d(TAG,"this cur song downloded , send META_CHANGED");
							mContext.sendBroadcast(new Intent("com.android.music.metachanged"));
						}
					}
				}
				return null;
			}
		});

	}
	@Override
	public void onDownloadAllCompleted(int successCount, int failedCount) {
		LogUtil.d(TAG, "onDownloadAllCompleted : downCount = " + successCount + ", failCount = " + failedCount);
		// Only a run started through addDownload or resumeDownload produces a relay and a toast.
		// The flag is then cleared so a repeat callback stays silent.
		if (isRunDownload) {
			for (int i = 0; i < mDownloadListeners.size(); i++) {
				mDownloadListeners.get(i).onDownloadAllCompleted(successCount, failedCount);
			}
			String toastMsg = "";
			if (failedCount > 0) {
				// Example: failedCount 3 builds the text "3" followed by the failure string.
				toastMsg = failedCount + GnMusicApp.getInstance().getResources().getString(R.string.online_error_download);
			} else {
				toastMsg = GnMusicApp.getInstance().getResources().getString(R.string.online_over_download);
			}
			ConnectivityManager cm = (ConnectivityManager) GnMusicApp
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				// The toast is skipped when there is no connected network, such as after the Wi-Fi
				// loss that paused downloads.
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					sendToast(toastMsg);
				}
			}
			isRunDownload = false;
		}
	}

	/**
	 * True only for a record marked success or file-exists whose saved file is still on disk. A
	 * record like that with a missing file has its listener and record removed and returns false,
	 * so it can be added again. Any other status returns false without changes.
	 */
	public boolean alreadyDownloaded(long songid, String bitrate) {
		DownloadFileInfo downloadFileInfo = getDownloadInfo(songid, bitrate);
		if (downloadFileInfo == null) {
			return false;
		}
		if (((downloadFileInfo.getDownloadStatus() == MUSIC_SUCCESS) || (downloadFileInfo
				.getDownloadStatus() == MUSIC_FILEEXIST))
				&& (!TextUtils.isEmpty(downloadFileInfo.getSavePath()))) {
			File file = new File(downloadFileInfo.getSavePath());
			if (file.exists()) {
				return true;
			}
			
			//下载记录还在但文件已不存在,移除这首歌的下载监听器并删除下载记录
			if (downloadModel instanceof UltimateDownloadModelImpl) {
				((UltimateDownloadModelImpl) downloadModel).removeDownloadListener(songid);
			}
			
			deleteDownload(songid, bitrate, false);
		}

		return false;
	}

	/**
	 * Builds the cache key, for example song 123 at "320" gives "123-320".
	 */
	private String getKey(long songid, String bitrate) {
		StringBuffer sb = new StringBuffer();
		sb.append(songid);
		sb.append("-");
		sb.append(bitrate);
		return sb.toString();
	}

	/**
	 * The server lookup is the fallback when the song was not requested in this process, for
	 * example a download resumed after a restart.
	 */
	private TrackInfoItem getDownloadedTrackInfo(long songid, String bitrate) {
		TrackInfoItem trackInfoItem = downloadTrackInfos.get(getKey(songid,bitrate));
		if (trackInfoItem == null) {
			trackInfoItem = RealServerFactory.getOnlineMusicServer().getTrackInfoFromId(songid);
		}
		return trackInfoItem;
	}

	/**
	 * Reports false while the model does not exist, which sends downloads() down the add path.
	 */
	private boolean isNoCompleted(long songid, String bitrate) {
		return (downloadModel != null) ? downloadModel.isNoCompleted(songid , bitrate) : false;
	}

	/**
	 * Routes through the main-looper handler so callers on worker threads can show toasts.
	 */
	private void sendToast(String msg) {
		if (mHandler != null) {
			Message message = Message.obtain();
			message.obj = msg;
			message.what = 1000;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Creates the lyric and picture folders when their paths are known. It then chooses the root:
	 * the SD path when the preference is 1 and external storage exists, otherwise the correct
	 * volume path. The download folder goes under that root.
	 */
	private void initFilePath() {
		String lrcPath = FilePathUtils.getLrcPath();
		File lrcFile = null;
		if (lrcPath != null) { 
			lrcFile = new File(lrcPath);
			if (!lrcFile.exists()) {
				if (!lrcFile.mkdirs()) {
					LogUtil.i(TAG, "initFilePath1");
				}
			}
		}

		String imagePath = FilePathUtils.getPicPath();
		File imageFile = null;
		if (imagePath != null) {
			imageFile = new File(imagePath);
			if (!imageFile.exists()) {
				if (!imageFile.mkdirs()) {
					LogUtil.i(TAG, "initFilePath2");
				}
			}
		}

		String root = ((MusicPreference.getDownloadPath(GnMusicApp.getInstance()) == 1) && FilePathUtils.isExternalExist())
                ? FilePathUtils.getSdPath()
                : FilePathUtils.getCorrectVolumePath();
		File dowload = new File(root, FilePathUtils.MUSIC_DOWNLOADS_DIR);
		downloadPath = dowload.getAbsolutePath();
		File file = new File(downloadPath); 
		if (!file.exists()) {
			file.mkdirs(); 
		}
		// file and dowload name the same directory, so this block only retries creation and logs
		// when the directory is still missing.
		if (!dowload.exists()) {
			if (!dowload.mkdirs()) {
				LogUtil.i(TAG, "initFilePath3");
			}
		}
	}

	/**
	 * True when the model reports any in-progress entry, including paused ones.
	 */
	public boolean hasSongBeenDownloading() {
		List<DownloadFileInfo> downloadFileInfos = getDownloadingInfos();
		return ((downloadFileInfos != null) && (downloadFileInfos.size() > 0));
	}

	/**
	 * Only waiting and downloading entries are included, so paused songs are left out. The result
	 * is an empty list, never null, when the model is not ready.
	 */
	public List<Long> getNowDownloadingSongIds() {
		List<DownloadFileInfo> downloadFileInfos = getDownloadingInfos();
		List<Long> downloadSongIds = new ArrayList<Long>();
		if (downloadFileInfos != null && downloadFileInfos.size() > 0) {
			for (DownloadFileInfo downloadFileInfo : downloadFileInfos) {
				if(downloadFileInfo.getDownloadStatus() == MUSIC_DOWNLOADING || 
						downloadFileInfo.getDownloadStatus() == MUSIC_WAIT){
					downloadSongIds.add(downloadFileInfo.getSongId());
				}
			}
		}
		return downloadSongIds;
	}

}
