/*
 * Downloads a single online track and adds it to a playlist named my_featured, with a progress
 * notification that follows the download. A download starts either directly or from
 * onQueryTrackInfoFromIdComplete once track details arrive; a positive task id from the base class
 * posts the notification and sets sAddFeatured. Progress, completion, receive and network
 * callbacks update or cancel the notification and clear the static sIsDownloading and sAddFeatured
 * flags. addToFeaturedFromOnlineList looks up the expected local file in the media store and adds
 * it to the featured playlist, creating that playlist first when it does not exist.
 */
package com.android.music.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.provider.MusicStore;

import java.io.File;

public class DownloadHandler extends AsyncOnlineQueryHandler{

    /**
     * Notification id of the current download; each new download overwrites it, so every cancel
     * call targets the most recently started task's notification.
     */
    private int mTaskId = 0;
 
    /**
     * Public static, so the value is shared by all instances; it is set when a download starts and
     * cleared on each failure path.
     */
    public static boolean sAddFeatured = false;
    
    /**
     * Title of the last started download; onDownloadSingleFileComplete cancels the notification
     * only when the finished path contains it.
     */
    private String mSongName = null;
    /**
     * Created once and reused; its content view is rebuilt on every update.
     */
    private Notification mNotification;
    private Context mContext;
    private final String mFeaturedName = "my_featured";
    public static boolean sIsDownloading = false;
    public static String sDownloadFilePath = null;
    
    private NotificationManager mNotifyManager;

    public DownloadHandler(Context context) {
        super(context);
        mContext = context;
    }

    private void showDownloadProgress(String notify_message, String from ,int percent ,int taskid) {
        Log.i("AsyncOnlineQueryHandler", "showDownloadProgress");
        mTaskId = taskid;
        mSongName = from;
        // A percent outside 1 to 100 is shown as 0, so for example 150 or -5 both draw an empty
        // bar.
        int progress_data = (percent > 0 && percent <= 100) ? percent : 0;
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mNotification == null) {
            mNotification = new Notification(R.drawable.stat_sys_download_anim0,"",
                    System.currentTimeMillis());
            // FLAG_NO_CLEAR keeps the user from clearing the notification; only the cancel calls
            // in the callbacks remove it.
            mNotification.flags = Notification.FLAG_NO_CLEAR;
        }
        mNotification.icon = R.drawable.stat_sys_download_anim0;
        // A new RemoteViews replaces the whole layout, so the bar, title and message are all set
        // again.
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notifypb);
        mNotification.contentView.setProgressBar(R.id.notificationProgress, 100,
                progress_data, false);
        mNotification.contentView.setTextViewText(
                R.id.notificationTitle, from);
        mNotification.contentView.setTextViewText(R.id.notificationPercent,
                notify_message);
        mNotifyManager.notify(mTaskId,mNotification);

    }

    private void updateNotification(String notify_message, int percent) {
        // Does nothing until showDownloadProgress has created both the manager and the
        // notification.
        if (mNotifyManager != null && mNotification != null) {
            int progress_data = (percent > 0 && percent <= 100) ? percent : 0;
            mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notifypb);
            mNotification.contentView.setProgressBar(R.id.notificationProgress, 100,
                    progress_data, false);
            mNotification.contentView.setTextViewText(R.id.notificationPercent,
                    notify_message);
            mNotifyManager.notify(mTaskId,mNotification);
        }
    }

    private  boolean isTrackInFeatured(long songId, long playListId) {
        // A songId of -1 means no track and is rejected before any query runs.
        if (songId == -1){
          return false;
        }
        // Queries the playlist's members table for a row whose audio_id equals the song id.
        Cursor cursor = MusicUtils.query(mContext,
                Uri.parse("content://gnmusic/external/audio/playlists/" + playListId + "/members"), new String[] {
                        "_id"
                },"audio_id=?", new String[] {
                    Long.valueOf(songId).toString()
                }, null);

        long id = -1 ;
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it past the last row, so isAfterLast detects
            // no match and id stays -1.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getLong(0);
            }
            cursor.close();
            cursor = null;
        }
        return id >= 0;
    }
    
    private  void addFeatured(long addedId, Context c , long playListId){
        // A negative playlist id means the featured playlist does not exist: it is inserted under
        // mFeaturedName and its new id is taken from the returned URI.
        if (addedId == -1 ) return;
        long [] list = new long[1];
        list[0] = addedId;
        
        try {
            Log.i("AsyncOnlineQueryHandler","playListId = " + playListId);
            if (playListId < 0) {
                ContentValues values = new ContentValues(1);
                values.put("name", mFeaturedName);
  
                Uri uri = c.getContentResolver().insert(
                        MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                // The id is the last path segment of the inserted URI, for example a URI ending in
                // /playlists/7 gives 7; a null URI or a non-numeric segment throws and is caught
                // below, so the track is not added.
                int playlist = Integer.valueOf(uri.getLastPathSegment());
                MusicUtils.addToPlaylist(c, list, playlist);
            }else{
                MusicUtils.addToPlaylist(c, list, playListId);
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal and no toast is shown.
            e.getCause();
            e.printStackTrace();
        }
    }
    
    
    //add to featured from online list
    public void addToFeaturedFromOnlineList(String title,long mSongId){
        // The local path is built from the song id and title joined with $$ under file type 11;
        // the lookup below finds the track only if a media store row has exactly this path.
        String filePath = OnlineUtil.getFilePath(11, mSongId+"$$"+title, ".mp3");
        long audioId = getAudioIdFromPath(filePath);
        if (audioId != -1){//the file is in the media library
            long playListId = MusicUtils.idForplaylist(mContext, mFeaturedName);
            
            if (playListId < 0) {//featured playlist does not exist yet
                addFeatured(audioId, mContext, playListId);
            }else{
                boolean exist = isTrackInFeatured(audioId, playListId);
                if (exist) {
                    MusicUtils.showToast(mContext, R.string.add_featured_tip);//already exist in featured
                } else {
                    addFeatured(audioId, mContext, playListId);//should add the file to featured
                }
            }
        } else {
            MusicUtils.showToast(mContext, R.string.online_add_tip);//show downloading or doing it later
        }
    }

    /**
     * Returns the media store _id of the row whose _data column equals the path, or -1 when no row
     * matches or the query fails.
     */
    private long getAudioIdFromPath(String filePath){
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        String[] projection = new String[]{
                "_id"
        };
        long audioid = -1;
        try {
            cursor = MusicUtils.query(mContext, uri, projection, "_data = ?", new String[] {
                    filePath
            }, null);
            if (cursor == null) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                return -1;
            }
            audioid = cursor.getLong(0);
        } catch (Exception e) {
            e.getCause();
            e.printStackTrace();
        }finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return audioid;
    }

    @Override
    protected void onQueryTrackInfoFromIdComplete(int token, TrackInfoItem item) {
          if (item != null) {
              String fileLink = item.getFileLink();
              long songId =item.getSongId();
              String title = item.getTitle();
              long size = item.getSize();

              Log.d("AsyncOnlineQueryHandler", "onQueryTrackInfoFromIdComplete path =" + fileLink);
              // A missing link or title, or a zero song id or size, counts as failure: the flag is
              // cleared and a toast shown instead of starting a download.
              if( fileLink == null || title == null || songId == 0 || size == 0){
                  sIsDownloading = false;
                  MusicUtils.showToast(mContext, R.string.online_download_fail);
                  return;
              }
              downloadSingleFileAddFeatured(fileLink,title,OnlineConstant.FILE_TYPE_MUSIC,size,songId);
          } else {
              sIsDownloading = false;
              MusicUtils.showToast(mContext, R.string.online_download_fail);
        }
    }
    
    @Override
    public int downloadSingleFileAddFeatured(String mDownloadSingleFileUrlString,
    		String mFileName, int fileType, long mFileSize, long mSongId) {
        // The base class starts the download and returns a task id; only a positive id counts as
        // started and gets a notification.
        int taskId = super.downloadSingleFileAddFeatured(mDownloadSingleFileUrlString,
               mFileName,fileType,mFileSize,mSongId);
        if(taskId > 0){
          MusicUtils.showToast(mContext, R.string.online_add_to_featured);
          showDownloadProgress(mContext.getString(R.string.notify_downloading), mFileName, 0, taskId);
          sAddFeatured = true;
        }
        return taskId;
    }
    
  
        @Override
        protected void onDownloadSingleFileComplete(int token, String path) {
             super.onDownloadSingleFileComplete(token, path);
             // The notification is cancelled here only for an existing, non-empty file whose path
             // contains the current song name; sIsDownloading is cleared either way.
             if (path != null && path.contains(mSongName)) {
                 File file = new File(path);
                 if (mNotifyManager!=null && file.exists() && file.length() > 0) {
                        mNotifyManager.cancel(mTaskId);
                 }
             }
             sIsDownloading = false;
        }

        @Override
        public void onProgressUpdate(int taskId, int progress) {
            super.onProgressUpdate(taskId,progress);
            // -100 is handled as failure, any other value below 100 refreshes the bar, and 100 or
            // more shows the downloaded text and then cancels; for example 42 updates the bar to
            // 42 percent.
            if (progress == -100) {
                MusicUtils.showToast(mContext, R.string.online_download_fail);
                
                if (mNotifyManager!=null) {
                    mNotifyManager.cancel(mTaskId);
                }
                sIsDownloading = false;
                sAddFeatured = false;
            } else if (progress < 100) {
                updateNotification(mContext.getString(R.string.notify_downloading), progress);
            } else {
                updateNotification(mContext.getString(R.string.notify_downloaded), progress);
                sIsDownloading = false;
                if (mNotifyManager!=null) {
                    mNotifyManager.cancel(mTaskId);
                }
            }
        }

        @Override
        public void onReceive(int taskId, String path) {
            super.onReceive(taskId,path);
            Log.i("AsyncOnlineQueryHandler", "filePath");
            // Task id -4 takes a separate branch: the path is stored and both flags cleared
            // without checking the file.
            if (taskId == -4) {
                sDownloadFilePath = path;
                sIsDownloading = false;
                sAddFeatured = false;
                if (mNotifyManager!=null) {
                    mNotifyManager.cancel(mTaskId);
                }
            } else {
                if (path == null) {
                    MusicUtils.showToast(mContext, R.string.online_download_fail);
                    if (mNotifyManager!=null) {
                        mNotifyManager.cancel(mTaskId);
                    }
                    sIsDownloading = false;
                    sAddFeatured = false;
                } else {
                    File file = new File(path);
                    // A missing or zero-length file counts as failure, and a zero-length file is
                    // deleted.
                    if (!file.exists() || file.length() == 0) {
                        MusicUtils.showToast(mContext, R.string.online_download_fail);
                        if (mNotifyManager!=null) {
                            mNotifyManager.cancel(mTaskId);
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        sIsDownloading = false;
                        sAddFeatured = false;
                    } else {
                        // On success sAddFeatured stays set, unlike every failure branch, and the
                        // path is published in sDownloadFilePath.
                        MusicUtils.showToast(mContext, R.string.download_add_to_featured);
                        sDownloadFilePath = path;
                        if (mNotifyManager!=null) {
                            mNotifyManager.cancel(mTaskId);
                        }
                        sIsDownloading = false;
                    }
                }
            }
        }

    
        @Override
        public void networkInfo(int taskId, int isNetworkWorking){
        }

		@Override
		protected void onNetworkInfo(int taskId, int reason) {
            super.onNetworkInfo(taskId, reason);
            // 102: no network, 103: task failed, 100: SD card unavailable or full
            if (reason == 102) {
                // The toast and cancel happen only once a notification manager exists, which
                // showDownloadProgress creates; the flags are cleared regardless.
                if (mNotifyManager!=null){
                    MusicUtils.showToast(mContext, R.string.no_network);
                    mNotifyManager.cancel(mTaskId);
                }
                sIsDownloading = false;
                sAddFeatured = false;
            } else if (reason == 103) {
                if (mNotifyManager!=null){
                    MusicUtils.showToast(mContext, R.string.online_download_fail);
                    mNotifyManager.cancel(mTaskId);
                }
                sIsDownloading = false;
                sAddFeatured = false;
            }else if (reason == 100) {
                if (mNotifyManager!=null){
                  // Reason 100 picks its message by whether the SD card is mounted: unmounted
                  // shows the busy message, mounted the not-enough-space message.
                  if (!OnlineUtil.isSDCardMounted()) {
                      MusicUtils.showToast(mContext, R.string.sdcard_busy_title);
                  }else {
                      MusicUtils.showToast(mContext, R.string.sdcard_no_enough_space);
                  }
                  mNotifyManager.cancel(mTaskId);
                }
                sIsDownloading = false;
                // Any reason other than 100, 102 or 103 changes nothing here beyond the base
                // handling.
                sAddFeatured = false;
            }
		}
		
}
