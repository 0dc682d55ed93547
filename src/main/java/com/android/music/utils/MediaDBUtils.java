package com.android.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.android.music.scanner.MusicInfo;

/**
 * Reads and writes the system media database.
 */
public class MediaDBUtils {
    private static final String TAG = "MediaDBUtils";

    /** The newest date_added of the audio files, null when there are none. */
    public static String getMaxDateAdded(Context context) {
        Cursor c = CursorUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATE_ADDED}, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            CursorUtils.closeCursor(c);
        }
    }

    /** The media database's facts about the file; fields stay empty when it has none. */
    public static MusicInfo getInfoFromAudioDatabase(Context context, String path) {
        MusicInfo info = new MusicInfo();
        info.filePath = path;
        Cursor c = CursorUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
        try {
            if (c != null && c.moveToFirst()) {
                info.id = c.getLong(0);
                info.title = c.getString(1);
                info.album = c.getString(2);
                info.artist = c.getString(3);
                info.duration = c.getInt(4);
                info.size = c.getLong(5);
            }
        } finally {
            CursorUtils.closeCursor(c);
        }
        return info;
    }

    /** Adds the file to the media database as music. */
    public static void addFileToMediaDB(Context context, MusicInfo info) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, info.filePath);
        values.put(MediaStore.Audio.Media.TITLE, info.title);
        values.put(MediaStore.Audio.Media.ARTIST, info.artist);
        values.put(MediaStore.Audio.Media.ALBUM, info.album);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        try {
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.e(TAG, "addFileToMediaDB " + e);
        }
    }

    /** Asks the media scanner to read the file into the media database. */
    public static void scanFileForMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}
