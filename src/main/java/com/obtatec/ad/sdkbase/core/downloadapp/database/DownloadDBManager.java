/*
 * Wraps the download table in a process-wide singleton that saves, lists, updates and removes
 * download records, matching each by its download URL. Every operation goes through openDatabase
 * and closeDatabase, which share one writable connection counted by mOpenCounter, so the first
 * user opens it and the last user closes it. Most operations run in a transaction whose exceptions
 * are caught and printed, while add lets them reach the caller. query prunes expired rows before
 * reading, and delete also removes the saved file from disk.
 */
package com.obtatec.ad.sdkbase.core.downloadapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p> Description : 数据库操作类</p>
 */
public class DownloadDBManager {
    private static final String TAG = "DownloadDBManager";

    private static DownloadDBManager sInstance;
    private SQLiteOpenHelper mDatabaseHelper;
    /**
     * This is the shared connection. It is fetched anew whenever the counter rises from 0 to 1 and
     * closed when the counter falls back to 0.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Counter used to count how many threads are using the database.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Get the instance of DownloadDBManager.
     *
     * @param context Context
     * @return instance of DownloadDBManager
     */
    public synchronized static DownloadDBManager getInstance(Context context) {
        // The method is synchronized on the class, so concurrent first calls create only one
        // instance. Later calls ignore their context and return that first instance.
        if (sInstance == null) {
            sInstance = new DownloadDBManager(context);
        }

        return sInstance;
    }

    /**
     * Only builds the helper; no database is opened until openDatabase runs.
     */
    private DownloadDBManager(Context context) {
        mDatabaseHelper = new DownloadDBHelper(context);
    }


    /**
     * Inserts or overwrites the row for the item's URL. start_time is set to the current time, so
     * re-adding an item restarts its expiry window. Exceptions from execSQL reach the caller.
     */
    public synchronized void add(final DownloadItem downloadInfo) throws Exception {
        SQLiteDatabase database = openDatabase();
        // The array order must match the column list of ADD_SQL position by position; a shift
        // would store values under the wrong columns.
        database.execSQL(DownloadDBHelper.ADD_SQL, new Object[]{downloadInfo.getName(),
                downloadInfo.getCurrentFileSize(), downloadInfo.getDescription(),
                downloadInfo.getDownLoadUrl(), downloadInfo.getStartDownloadTracker(),
                downloadInfo.getStart4gDownloadTracker(), downloadInfo.getStartOrderDownloadTracker(),
                downloadInfo.getDownloadedTracker(), downloadInfo.getDownloaded4gTracker(),
                downloadInfo.getDownloadedOrderTracker(), downloadInfo.getStartDownloadType(),

                downloadInfo.getInstalledTracker(),
                downloadInfo.getOpenTracker(),
                downloadInfo.getClickTracker(),
                downloadInfo.getLaunchTrackers(),
                downloadInfo.getSavePath(),
                downloadInfo.getDeeplink(),
                downloadInfo.getCurrentState(),
                downloadInfo.getExpirationTime(),
                System.currentTimeMillis(),
                downloadInfo.getNetType(),
                downloadInfo.geteTag()});
        closeDatabase();
    }

    /**
     * Returns every unexpired record, or the items read so far if reading fails. It works in two
     * phases, each pairing one open with one close, so the expiry delete is committed before the
     * rows are read.
     */
    public synchronized ArrayList<DownloadItem> query() {
        //先删除过期 apk
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            // The delete below removes rows where now minus start_time exceeds expiration_time.
            // For example, with start_time 1000 and expiration_time 500, now 1600 gives 600 > 500
            // and the row goes, while now 1400 gives 400 and the row stays. The time is bound as a
            // string, which SQLite converts to a number for the subtraction.
            database.beginTransaction();

            //删除超过有效期的记录
            database.delete(DownloadDBHelper.TABLE_NAME, " ? - " + DownloadDBHelper.START_TIME + " > " + DownloadDBHelper.EXPIRATION_TIME, new String[]{System.currentTimeMillis() + ""});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                // endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
                // back. The inTransaction check skips it when beginTransaction itself failed.
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeDatabase();
            }
        }

        ArrayList<DownloadItem> downloadInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The counter dropped back to 0 after the first phase, so this open fetches a fresh
            // writable connection.
            database = openDatabase();
            // start_time, app_icon, app_version and the reserve columns are not requested, so the
            // returned items never get those fields from storage.
            cursor = database.query(DownloadDBHelper.TABLE_NAME, new String[]{
                            DownloadDBHelper.FILE_DESC, DownloadDBHelper.FILE_SIZE,
                            DownloadDBHelper.FILE_DOWN_PATH, DownloadDBHelper.FILE_DOWN_URL,
                            DownloadDBHelper.E_TAG, DownloadDBHelper.FILE_STATE,
                            DownloadDBHelper.EXPIRATION_TIME, DownloadDBHelper.FILE_NAME,

                            DownloadDBHelper.START_DOWNLOAD_TRACKER, DownloadDBHelper.START_4G_DOWNLOAD_TRACKER,
                            DownloadDBHelper.START_ORDER_DOWNLOAD_TRACKER,
                            DownloadDBHelper.DOWNLOADED_TRACKER, DownloadDBHelper.DOWNLOADED_4G_TRACKER,
                            DownloadDBHelper.DOWNLOADED_ORDER_TRACKER, DownloadDBHelper.START_DOWNLOAD_TYPE,

                            DownloadDBHelper.OPEN_TRACKER, DownloadDBHelper.INSTALLED_TRACKER,
                            DownloadDBHelper.CLICK_TRACKER, DownloadDBHelper.LAUNCH_TRACKER,
                            DownloadDBHelper.NET_TYPE, DownloadDBHelper.DEEP_LINK
                    },
                    null, null,
                    null, null, null);
            // moveToFirst is false on an empty table, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    createDownloadItemList(cursor, downloadInfos);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return downloadInfos;
    }

    /**
     * Copies one cursor row into a new item and appends it to the list. Columns are looked up by
     * name, so each one must be in the projection of query. A missing column gives index -1, and
     * the read then throws, which query catches.
     */
    private void createDownloadItemList(Cursor cursor, ArrayList<DownloadItem> downloadInfos) {
        DownloadItem info = new DownloadItem();
        info.setDescription(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DESC)));
        info.setCurrentFileSize(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.FILE_SIZE)));
        info.setSavePath(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DOWN_PATH)));
        info.setDownLoadUrl(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_DOWN_URL)));
        info.seteTag(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.E_TAG)));
        info.setCurrentState(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.FILE_STATE)));
        info.setExpirationTime(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.EXPIRATION_TIME)));
        info.setName(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.FILE_NAME)));
        info.setNetType(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.NET_TYPE)));
        info.setDeeplink(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DEEP_LINK)));
        setTrackerData(cursor, info);
        downloadInfos.add(info);
    }

    /**
     * Reads the start, downloaded, open, installed, click and launch trackers, plus the download
     * type, from the current row.
     */
    private void setTrackerData(Cursor cursor, DownloadItem info) {
        info.setStartDownloadTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.START_DOWNLOAD_TRACKER)));
        info.setStart4gDownloadTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.START_4G_DOWNLOAD_TRACKER)));
        info.setStartOrderDownloadTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.START_ORDER_DOWNLOAD_TRACKER)));
        info.setStartDownloadType(cursor.getInt(cursor.getColumnIndex(DownloadDBHelper.START_DOWNLOAD_TYPE)));
        info.setDownloadedTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DOWNLOADED_TRACKER)));
        info.setDownloaded4gTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DOWNLOADED_4G_TRACKER)));
        info.setDownloadedOrderTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.DOWNLOADED_ORDER_TRACKER)));

        info.setOpenTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.OPEN_TRACKER)));
        info.setInstalledTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.INSTALLED_TRACKER)));
        info.setClickTracker(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.CLICK_TRACKER)));
        info.setLaunchTrackers(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.LAUNCH_TRACKER)));
    }

    /**
     * Null input is ignored.
     */
    public synchronized void delete(final DownloadItem info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();

            // Matches on the download URL, so at most one row is removed.
            database.delete(DownloadDBHelper.TABLE_NAME, DownloadDBHelper.FILE_DOWN_URL + " = ? ",
                    new String[]{info.getDownLoadUrl()});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeDatabase();
            }
        }

        // This step runs after the finally block, so the saved file is removed even if the
        // database delete failed. A null or empty path skips it, and the result of file.delete is
        // ignored.
        if (!TextUtils.isEmpty(info.getSavePath())) {
            File file = new File(info.getSavePath());
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Writes back the trackers, download type, ETag, size and net type. Name, description, paths,
     * deep link and expiration stay as stored. A URL with no row updates nothing.
     */
    public synchronized void update(final DownloadItem info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(DownloadDBHelper.START_DOWNLOAD_TRACKER, info.getStartDownloadTracker());
            values.put(DownloadDBHelper.START_4G_DOWNLOAD_TRACKER, info.getStart4gDownloadTracker());
            values.put(DownloadDBHelper.START_ORDER_DOWNLOAD_TRACKER, info.getStartOrderDownloadTracker());
            values.put(DownloadDBHelper.START_DOWNLOAD_TYPE, info.getStartDownloadType());

            values.put(DownloadDBHelper.DOWNLOADED_TRACKER, info.getDownloadedTracker());
            values.put(DownloadDBHelper.DOWNLOADED_4G_TRACKER, info.getDownloaded4gTracker());
            values.put(DownloadDBHelper.DOWNLOADED_ORDER_TRACKER, info.getDownloadedOrderTracker());

            values.put(DownloadDBHelper.INSTALLED_TRACKER, info.getInstalledTracker());
            values.put(DownloadDBHelper.OPEN_TRACKER, info.getOpenTracker());
            values.put(DownloadDBHelper.CLICK_TRACKER, info.getClickTracker());
            values.put(DownloadDBHelper.LAUNCH_TRACKER, info.getLaunchTrackers());

            // The stored state changes only for installed or finished items; any other state
            // leaves the previous value in the row.
            if (info.getCurrentState() == DownloadItem.STATE_INSTALLED || info.getCurrentState() == DownloadItem.STATE_FINISH) {
                values.put(DownloadDBHelper.FILE_STATE, info.getCurrentState());
            }
            values.put(DownloadDBHelper.E_TAG, info.geteTag());
            values.put(DownloadDBHelper.FILE_SIZE, info.getCurrentFileSize());
            values.put(DownloadDBHelper.NET_TYPE, info.getNetType());

            database.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? ",
                    new String[]{info.getDownLoadUrl()});

            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeDatabase();
            }
        }
    }


    /**
     * Open the database connection.
     *
     * @return connection for accessing the database
     */
    public synchronized SQLiteDatabase openDatabase() {
        // incrementAndGet returns 1 only for the first user after the count was 0, so only that
        // user calls getWritableDatabase and later users share the object. Each call must be
        // matched by exactly one closeDatabase.
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        return mDatabase;
    }

    /**
     * Close database connection if not used anymore
     */
    public synchronized void closeDatabase() {
        // The connection is closed only when the count returns to 0. Extra calls push the count
        // negative, and after that openDatabase no longer reaches 1.
        if (mOpenCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }

        }
    }

    /**
     * Blanks one tracker, named by its column constant, first on the item and then in its stored
     * row. A null name throws from the switch before any database work. A name with no matching
     * case leaves the item unchanged, but the update is still tried with that name as the column.
     */
    public void deleteTracker(DownloadItem info, String trackerField) {
        if (info == null) {
            return;
        }

        clearItemTrackerByType(info, trackerField);

        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            // An empty string, not null, is stored, which matches what clearItemTrackerByType sets
            // on the item.
            values.put(trackerField, "");

            database.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.FILE_DOWN_URL + " = ? ",
                    new String[]{info.getDownLoadUrl()});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                closeDatabase();
            }
        }
    }

    /**
     * Maps a tracker column constant to its setter. The download type and the non-tracker columns
     * have no case and are left untouched.
     */
    private void clearItemTrackerByType(DownloadItem info, String trackerField) {
        switch (trackerField) {
            case DownloadDBHelper.CLICK_TRACKER:
                info.setClickTracker("");
                break;
            case DownloadDBHelper.DOWNLOADED_TRACKER:
                info.setDownloadedTracker("");
                break;
            case DownloadDBHelper.DOWNLOADED_4G_TRACKER:
                info.setDownloaded4gTracker("");
                break;
            case DownloadDBHelper.DOWNLOADED_ORDER_TRACKER:
                info.setDownloadedOrderTracker("");
                break;
            case DownloadDBHelper.INSTALLED_TRACKER:
                info.setInstalledTracker("");
                break;
            case DownloadDBHelper.OPEN_TRACKER:
                info.setOpenTracker("");
                break;
            case DownloadDBHelper.LAUNCH_TRACKER:
                info.setLaunchTrackers("");
                break;
            case DownloadDBHelper.START_DOWNLOAD_TRACKER:
                info.setStartDownloadTracker("");
                break;
            case DownloadDBHelper.START_4G_DOWNLOAD_TRACKER:
                info.setStart4gDownloadTracker("");
                break;
            case DownloadDBHelper.START_ORDER_DOWNLOAD_TRACKER:
                info.setStartOrderDownloadTracker("");
                break;
        }
    }
}
