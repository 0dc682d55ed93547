// Stand-in for the music SDK's download engine: fetches a song's file from the link the SDK's
// song service gives, into the save folder, keeping each download as a row of its table.
package com.ixderex.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.onlinedata.OnlineManagerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    /** Statuses as the download table keeps them. */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_NOT_ALLOWED = 403;
    public static final int STATUS_HTTP_ERROR = 494;

    private static DownloadManager sInstance;
    private final Context mContext;
    private final Map<Long, DownloadProgressListener> mListeners = new HashMap<Long, DownloadProgressListener>();
    private String mSavePath;
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);

    public interface DownloadProgressListener {
        void onDownloadStatusChanged(long songId, String bitrate, int status);

        void onDownloadProgressChanged(long songId, String bitrate, long progress, long total);

        void onScanCompleted(long songId, String bitrate);
    }

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void openDownloadDB(Context context) {
    }

    public void closeDownloadDB(Context context) {
    }

    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void setMaxDownloadingSize(int size) {
        mExecutor = Executors.newFixedThreadPool(Math.max(1, size));
    }

    public synchronized void addDownloadListener(long songId, DownloadProgressListener listener) {
        mListeners.put(songId, listener);
    }

    public synchronized void deleteDownloadListener(long songId) {
        mListeners.remove(songId);
    }

    private synchronized DownloadProgressListener listener(long songId) {
        return mListeners.get(songId);
    }

    /** Queues the download of a song in a format; way is "Download". A queued pair is not added twice. */
    public void addDownload(long songId, String bitrate, String way) {
        if (getDownloadEntryInfo(songId, bitrate) != null) {
            return;
        }
        Music music = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext).getMusicSync(songId, bitrate);
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("bitrate", bitrate);
        values.put("track_title", music.mTitle);
        values.put("artist", music.mArtist);
        values.put("album", music.mAlbumTitle);
        values.put("singer_img", music.mPicSmall);
        values.put("lyric_url", music.mLrcLink);
        values.put("save_path", mSavePath);
        values.put("status", STATUS_PENDING);
        values.put("total_bytes", 0);
        values.put("current_bytes", 0);
        values.put("added_time", System.currentTimeMillis());
        mContext.getContentResolver().insert(DBConfig.DownloadItemColumns.getContentUri(), values);
        start(songId, bitrate, way);
    }

    private void start(final long songId, final String bitrate, final String way) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(songId, bitrate, way);
            }
        });
    }

    private void download(long songId, String bitrate, String way) {
        DownloadEntry entry = getDownloadEntryInfo(songId, bitrate);
        if (entry == null || entry.mDownloadStatus == STATUS_PAUSED || entry.mDownloadStatus == STATUS_SUCCESS) {
            return;
        }
        setStatus(songId, bitrate, STATUS_RUNNING);
        Music music = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext).getMusicSync(songId, bitrate);
        MusicFile file = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext)
                .getMusicFileSync(music, way, bitrate);
        if (file.getErrorCode() != BaseObject.SUCCESS) {
            setStatus(songId, bitrate, STATUS_NOT_ALLOWED);
            return;
        }
        File target = new File(mSavePath, music.mArtist + " - " + music.mTitle + ".mp3");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(file.mFileLink).openConnection();
            long total = connection.getContentLengthLong();
            target.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    DownloadProgressListener listener = listener(songId);
                    if (listener != null) {
                        listener.onDownloadProgressChanged(songId, bitrate, done, total);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("_data", target.getPath());
            values.put("file_name", target.getName());
            values.put("total_bytes", done);
            values.put("current_bytes", done);
            values.put("last_mod", System.currentTimeMillis());
            update(songId, bitrate, values);
            setStatus(songId, bitrate, STATUS_SUCCESS);
            DownloadProgressListener listener = listener(songId);
            if (listener != null) {
                listener.onScanCompleted(songId, bitrate);
            }
        } catch (Exception e) {
            target.delete();
            setStatus(songId, bitrate, STATUS_HTTP_ERROR);
        }
    }

    private void setStatus(long songId, String bitrate, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(songId, bitrate, values);
        DownloadProgressListener listener = listener(songId);
        if (listener != null) {
            listener.onDownloadStatusChanged(songId, bitrate, status);
        }
    }

    private void update(long songId, String bitrate, ContentValues values) {
        mContext.getContentResolver().update(DBConfig.DownloadItemColumns.getContentUri(), values,
                "song_id=? AND bitrate=?", new String[] {String.valueOf(songId), bitrate});
    }

    public void deleteDownload(long songId, String bitrate) {
        DownloadEntry entry = getDownloadEntryInfo(songId, bitrate);
        if (entry != null && entry.mDownloadStatus != STATUS_SUCCESS && entry.mFullPath != null) {
            new File(entry.mFullPath).delete();
        }
        mContext.getContentResolver().delete(DBConfig.DownloadItemColumns.getContentUri(),
                "song_id=? AND bitrate=?", new String[] {String.valueOf(songId), bitrate});
    }

    public void pauseDownload(long songId, String bitrate) {
        DownloadEntry entry = getDownloadEntryInfo(songId, bitrate);
        if (entry != null && entry.mDownloadStatus != STATUS_SUCCESS) {
            setStatus(songId, bitrate, STATUS_PAUSED);
        }
    }

    public void resumeDownload(long songId, String bitrate) {
        DownloadEntry entry = getDownloadEntryInfo(songId, bitrate);
        if (entry != null && entry.mDownloadStatus != STATUS_SUCCESS) {
            setStatus(songId, bitrate, STATUS_PENDING);
            start(songId, bitrate, "Download");
        }
    }

    public void pauseAllDownload() {
        for (DownloadEntry entry : getAllDownloadEntryInfo()) {
            pauseDownload(entry.mMusicId, entry.mBitrate);
        }
    }

    public void resumeAllDownload() {
        for (DownloadEntry entry : getAllDownloadEntryInfo()) {
            resumeDownload(entry.mMusicId, entry.mBitrate);
        }
    }

    public DownloadEntry getDownloadEntryInfo(long songId, String bitrate) {
        List<DownloadEntry> entries = query("song_id=? AND bitrate=?",
                new String[] {String.valueOf(songId), bitrate});
        return entries.isEmpty() ? null : entries.get(0);
    }

    public List<DownloadEntry> getAllDownloadEntryInfo() {
        return query(null, null);
    }

    private List<DownloadEntry> query(String selection, String[] args) {
        List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
        Uri uri = DBConfig.DownloadItemColumns.getContentUri();
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, selection, args, "_id ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                DownloadEntry entry = new DownloadEntry();
                entry.mMusicId = cursor.getLong(cursor.getColumnIndexOrThrow("song_id"));
                entry.mBitrate = cursor.getString(cursor.getColumnIndexOrThrow("bitrate"));
                entry.mTrackTitle = cursor.getString(cursor.getColumnIndexOrThrow("track_title"));
                entry.mArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                entry.mArtistAvatar = cursor.getString(cursor.getColumnIndexOrThrow("singer_img"));
                entry.mFullPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                entry.mDownloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                entry.mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
                entry.mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
                entries.add(entry);
            }
        }
        return entries;
    }
}
