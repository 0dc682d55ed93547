/*
 * Owns the SQLite database "ad.db" with a single table, "splash", holding one row per unique vid
 * along with its url, size, time, md5 and progress. The static methods all route to one instance
 * that is built when the class first loads. Each of them catches every Throwable instead of
 * throwing: insert and delete return -1, query returns null, and update reports nothing to its
 * caller. Callers must therefore check those sentinel results, and they must close any cursor they
 * get back.
 */
package com.tencent.tads.fodder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.utility.AppInfo;
import com.tencent.tads.utility.TadUtil;

public class TadDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "TadDBHelper";

    private static final String DBNAME = "ad.db";

    private static final int VERSION = 10;

    private static final String TABLE_NAME = "splash";

    private static final String COL_ID = "_id";

    public static final String COL_URL = "url";
    public static final String COL_VID = "vid";
    public static final String COL_MD5 = "md_abs";
    public static final String COL_SIZE = "size";
    public static final String COL_TIME = "time";
    public static final String COL_PROGRESS = "progress";

    /**
     * The context is read only once, at class initialization; TadUtil.CONTEXT is preferred and the
     * application context is the fallback.
     */
    private static TadDBHelper INSTANCE = new TadDBHelper(
            TadUtil.CONTEXT != null ? TadUtil.CONTEXT : AppInfo.getApplicationContext());

    /**
     * Because vid is UNIQUE, inserting a second row with the same vid fails and insert reports -1.
     */
    private String SQL_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COL_ID + " integer primary key autoincrement, "
                    + COL_URL + " varchar(256),"
                    + COL_VID + " varchar(64) NOT NULL UNIQUE,"
                    + COL_SIZE + " integer,"
                    + COL_TIME + " long,"
                    + COL_MD5 + " varchar(32),"
                    + COL_PROGRESS + " integer)";

    private TadDBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            // A failed create is retried once; if the retry also fails, only the first exception
            // is logged.
            db.execSQL(SQL_CREATE_TABLE_IF_NOT_EXISTS);
        } catch (Throwable throwable) {
            try {
                db.execSQL(SQL_CREATE_TABLE_IF_NOT_EXISTS);
            } catch (Throwable th) {
                SLog.e(TAG, "create db error.", throwable);
            }
        }
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SLog.d(TAG, "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        try {
            // On any version bump the table is dropped and recreated, so every stored row is lost.
            db.execSQL("DROP TABLE " + TABLE_NAME);

            SLog.d(TAG, "onUpgrade, drop old table, tableName: " + TABLE_NAME);

            db.execSQL(SQL_CREATE_TABLE_IF_NOT_EXISTS);

            SLog.d(TAG, "onUpgrade, create new table, tableName: " + TABLE_NAME);
        } catch (Throwable throwable) {
            SLog.e(TAG, "upgrade db error.", throwable);
        }
    }

    public static TadDBHelper get() {
        return INSTANCE;
    }

    /**
     * Returns the new row id, or -1 on any failure, including a duplicate vid.
     */
    public static long insert(ContentValues cv) {
        long result = -1;
        try {
            SQLiteDatabase db = INSTANCE.getWritableDatabase();
            result =  db.insert(TABLE_NAME, null, cv);
        } catch (Throwable throwable) {
            SLog.e(TAG, "insert error.", throwable);
        }
        return result;
    }

    /**
     * Returns the number of deleted rows; any exception yields -1 without logging.
     */
    public static int delete(String whereClause, String[] whereArgs) {
        int result = -1;
        try {
            SQLiteDatabase db = INSTANCE.getWritableDatabase();
            return db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Throwable t) { }
        return result;
    }

    /**
     * Failures are only logged; callers cannot tell whether any row changed.
     */
    public static void update(ContentValues values,
                              String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = INSTANCE.getWritableDatabase();
            db.update(TABLE_NAME, values, whereClause, whereArgs);
        } catch (Throwable t) {
            SLog.e(TAG, "update error.", t);
        }
    }

    /**
     * Returns null on failure, so callers must null-check; a returned cursor must be closed by the
     * caller.
     */
    public static Cursor query(String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having,
                               String orderBy) {
        Cursor result = null;
        try {
            SQLiteDatabase db = INSTANCE.getReadableDatabase();
            result = db.query(TABLE_NAME, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
        } catch (Throwable t) { }
        return result;
    }
}
