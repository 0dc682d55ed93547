package com.android.music.provider;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.music.MusicScanActivity;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.obtatec.music.facade.LocalMusicPresenter;

import java.io.File;
import java.util.Locale;
import java.util.Set;

/**
 * Scans the storage folders for audio files into the app's database (MusicProvider). Started with
 * "volume" = "external" it walks the external storage, with "filepath" it adds that one file. A
 * scan reports each file and the song count to MusicScanActivity's progress handler and ends
 * with MSG_SCAN_FINISH, and the home's local card reloads; songs whose files are gone or that lie
 * under a filtered folder are removed.
 */
public class MediaScannerService extends Service {
    private static final String TAG = "MediaScannerService";
    private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".m4a", ".aac", ".wav", ".ogg",
            ".flac", ".amr", ".ape", ".wma", ".mid", ".awb", ".3gpp", ".opus" };

    private static final Uri FILE_URI = Uri.parse(MusicStore.CONTENT_AUTHORITY_SLASH
            + "external/file");

    private static volatile boolean sScanning = false;
    private static volatile boolean sCancelScan = false;

    public static boolean isScanning() {
        return sScanning;
    }

    public static boolean getCancelScanFlag() {
        return sCancelScan;
    }

    public static void setCancelScanFlag(boolean cancel) {
        sCancelScan = cancel;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String filePath = intent == null ? null : intent.getStringExtra("filepath");
        final String volume = intent == null ? null : intent.getStringExtra("volume");
        new Thread(new Runnable() {
            public void run() {
                if (filePath != null) {
                    scanFile(new File(filePath));
                } else if ("external".equals(volume)) {
                    scanVolume(Environment.getExternalStorageDirectory());
                }
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /** Scans the folder tree under root (its added folders too); returns the song count. */
    int scanVolume(File root) {
        synchronized (MediaScannerService.class) {
            sScanning = true;
            int count = 0;
            try {
                removeMissing();
                count = scanTree(root, 0);
                Set<String> added = MusicPreference.getAddedFolders(this);
                if (added != null) {
                    for (String folder : added) {
                        if (!folder.startsWith(root.getPath())) {
                            count = scanTree(new File(folder), count);
                        }
                    }
                }
                MusicPreference.setMediaFileCnt(this, count);
            } finally {
                sScanning = false;
            }
            Handler handler = MusicScanActivity.getScanProgressHandler();
            if (handler != null) {
                handler.obtainMessage(MusicScanActivity.MSG_SCAN_FINISH, count, 0).sendToTarget();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    LocalMusicPresenter.getInstance().bindUi(null);
                }
            });
            return count;
        }
    }

    private int scanTree(File dir, int count) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return count;
        }
        Set<String> filtered = MusicPreference.getFilteredFolders(this);
        for (File f : files) {
            if (sCancelScan) {
                return count;
            }
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")
                        && (filtered == null || !filtered.contains(f.getPath()))) {
                    count = scanTree(f, count);
                }
            } else if (isAudio(f) && scanFile(f)) {
                count++;
                Handler handler = MusicScanActivity.getScanProgressHandler();
                if (handler != null) {
                    handler.obtainMessage(MusicScanActivity.MSG_SCANING_FILE, count, 0,
                            f.getName()).sendToTarget();
                }
            }
        }
        return count;
    }

    private static boolean isAudio(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        for (String ext : AUDIO_EXTENSIONS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts one audio file into the database with the tags it carries. Files outside the size
     * limits of the scan settings are left out.
     */
    boolean scanFile(File f) {
        long size = f.length();
        if (!f.isFile() || size < MusicPreference.getMinFilterSize(this)
                || (MusicPreference.getUpperLimitCheck(this)
                        && size > MusicPreference.getMaxFilterSize(this))) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("_data", f.getPath());
        values.put("_size", size);
        values.put("date_modified", f.lastModified() / 1000);
        values.put("is_music", 1);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(f.getPath());
            putTag(values, "title", retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
            putTag(values, "artist", retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            putTag(values, "album", retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
            putTag(values, "mime_type", retriever, MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            putNumber(values, "duration", retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            putNumber(values, "bit_rate", retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
            putNumber(values, "year", retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
            putNumber(values, "track", retriever,
                    MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "no tags in " + f + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "release " + e);
            }
        }
        getContentResolver().insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues file = new ContentValues();
        file.put("_data", f.getPath());
        file.put("_size", size);
        file.put("date_modified", f.lastModified() / 1000);
        getContentResolver().insert(FILE_URI, file);
        return true;
    }

    private static void putTag(ContentValues values, String column, MediaMetadataRetriever r,
            int key) {
        String value = r.extractMetadata(key);
        if (!TextUtils.isEmpty(value)) {
            values.put(column, value);
        }
    }

    private static void putNumber(ContentValues values, String column, MediaMetadataRetriever r,
            int key) {
        String value = r.extractMetadata(key);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            values.put(column, Long.parseLong(value.split("/")[0].trim()));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "bad number " + value);
        }
    }

    /** Drops the songs whose files are no longer there or lie under a filtered folder. */
    private void removeMissing() {
        Set<String> filtered = MusicPreference.getFilteredFolders(this);
        android.database.Cursor c = getContentResolver().query(
                MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data" },
                null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path == null || !new File(path).exists() || isFiltered(new File(path), filtered)) {
                    getContentResolver().delete(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            "_id=?", new String[] { c.getString(0) });
                }
            }
        } finally {
            c.close();
        }
    }

    private static boolean isFiltered(File f, Set<String> filtered) {
        for (File dir = f.getParentFile(); filtered != null && dir != null; dir = dir.getParentFile()) {
            if (filtered.contains(dir.getPath())) {
                return true;
            }
        }
        return false;
    }
}
