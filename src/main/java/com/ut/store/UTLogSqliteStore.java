/*
 * Persists UTLog records as rows of table "log" in usertrack.db. Each public operation gets the
 * database through LogDbHelper, which caches one SQLiteDatabase and adds a reference on each call,
 * and hands that reference back with closeWritableDatabase when done. insert and delete each run
 * their batch in one transaction. get reads rows newest first, ordered by time and then _id.
 * Failures are logged and returned as false, 0 or a short list rather than thrown.
 */
package com.ut.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ut.mini.log.UTMCLogger;

import java.util.ArrayList;
import java.util.List;

public class UTLogSqliteStore implements IUTLogStore {

    private static final String TAG = "UTSqliteLogStore";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "usertrack.db";
    private static final String TABLE_NAME = "log";
    /**
     * _id is the key used by delete and filled into UTLog.id by get. Every other column is TEXT,
     * including time.
     */
    private static final String CREATE_TABLE_IF_NO_EXIST_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT,priority TEXT, streamId TEXT, time TEXT, _index TEXT, content TEXT )";

    /**
     * Filled with table, primary sort column, secondary sort column and row limit. Because time is
     * TEXT, it is compared as a string, which matches numeric order only while the values have the
     * same number of digits.
     */
    String querySql = "SELECT * FROM %s ORDER BY %s DESC, %s DESC LIMIT %d";
    String countSql = "SELECT count(*) FROM %s";

    LogDbHelper mDbHelper;

    protected UTLogSqliteStore(Context context) {
        mDbHelper = new LogDbHelper(context);
    }

    @Override
    public synchronized void clear() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(db != null) {
            db.delete(TABLE_NAME,null, null);
            mDbHelper.closeWritableDatabase(db);
        }
    }

    @Override
    public synchronized int count() {
        int count = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            if(db == null) {
                UTMCLogger.d(1,TAG,"db is null");
            } else {
                Cursor cursor = db.rawQuery(String.format(countSql, TABLE_NAME), null);
                if(cursor != null) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            // the count read so far is returned
        } finally {
            mDbHelper.closeWritableDatabase(db);
        }
        return count;
    }

    @Override
    public synchronized boolean delete(List<UTLog> logs) {
        if(logs == null || logs.size() == 0){
            return true;
        }
        boolean isSuccess = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(db == null){
            UTMCLogger.d(1,TAG,"db is null");
        } else {
            // endTransaction runs only if beginTransaction succeeded, because calling it without
            // an open transaction would throw.
            boolean began = false;
            try {
                isSuccess = true;
                db.beginTransaction();
                began = true;
                boolean aborted = false;
                for(int i =0 ; i < logs.size(); i++){
                    long result;
                    try {
                        result = db.delete(TABLE_NAME, "_id=?", new String[]{""+logs.get(i).id});
                    } catch (Throwable e) {
                        // a failing delete stops the batch and marks it failed
                        UTMCLogger.w(1,TAG,"[delete] "+ e);
                        isSuccess = false;
                        aborted = true;
                        break;
                    }
                    if(result > 0){
                        continue;
                    } else {
                        UTMCLogger.d(1,TAG,"delete  "+logs.get(i) + " ret:"+result);
                        isSuccess = false;
                    }
                }
                if(!aborted){
                    db.setTransactionSuccessful();
                }
            } catch (Throwable e) {
                UTMCLogger.w(1,TAG,"[delete] "+ e);
                isSuccess = false;
            }finally {
                if(began){
                    db.endTransaction();
                }
                mDbHelper.closeWritableDatabase(db);
            }
        }
        UTMCLogger.d(1,TAG,"delete "+ logs.size() + " isSuccess:"+isSuccess);
        return isSuccess;
    }

    @Override
    public synchronized ArrayList<UTLog> get(int max) {
        if(max <= 0){
            return null;
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ArrayList<UTLog> logList = new ArrayList<UTLog>();
        if(db == null){
            UTMCLogger.e(1,TAG,"db is null");
        } else {
            Cursor cursor = db.rawQuery(String.format(querySql, TABLE_NAME,"time","_id",max),null);
            try {
                while(cursor.moveToNext()) {
                    UTLog log = new UTLog();
                    log.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    log.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
                    log.priority = cursor.getString(cursor.getColumnIndex("priority"));
                    log.setCipherContent(cursor.getString(cursor.getColumnIndex("content")));
                    log.time = cursor.getString(cursor.getColumnIndex("time"));
                    log.key = cursor.getString(cursor.getColumnIndex("_index"));
                    logList.add(log);
                }
            } catch (Exception e) {
                UTMCLogger.w(1,TAG,"[get] "+e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
                mDbHelper.closeWritableDatabase(db);
            }
        }
        return logList;
    }

    @Override
    public synchronized boolean insert(List<UTLog> logs) {
        if(logs == null || logs.size() == 0){
            return true;
        }
        boolean isSuccess = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean began = false;
        try {
            if(db == null){
                UTMCLogger.d(1,TAG,"db is null");
            } else {
                db.beginTransaction();
                began = true;
                // a failed row reports failure but the stored rows are kept; an exception rolls
                // the batch back
                isSuccess = true;
                for(int i =0 ; i < logs.size(); i++){
                    UTLog log = logs.get(i);
                    if(null != log){
                        ContentValues cv = new ContentValues();
                        cv.put("eventId", log.eventId);
                        cv.put("priority", log.priority);
                        cv.put("content", log.getCipherContent());
                        cv.put("time", log.time);
                        cv.put("_index", log.key);
                        if(db.insert(TABLE_NAME, "", cv) == -1){
                            isSuccess = false;
                        }
                    }
                    UTMCLogger.d(1,TAG,"insert log :"+log+" isSuccess:"+true);
                }
                db.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            UTMCLogger.w(1,TAG,"[insert] "+ e);
            isSuccess = false;
        } finally {
            if(began){
                db.endTransaction();
            }
            mDbHelper.closeWritableDatabase(db);
        }
        // count() takes this store's monitor again, which Java allows for the owning thread, and
        // opens its own reference after the batch's reference is released.
        UTMCLogger.d(1,TAG,"[insert] "+ logs.size() + " logsize:"+count());
        return isSuccess;
    }

    /**
     * Opens and immediately releases a reference, just to test that the database can be obtained.
     */
    public boolean isAvailable(){
        boolean isAvaliable = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if(db != null){
            mDbHelper.closeWritableDatabase(db);
            isAvaliable = true;
        }
        return isAvaliable;
    }

    /**
     * One cached connection is shared by all calls and kept open by reference counting instead of
     * being closed after each use.
     */
    class LogDbHelper extends SQLiteOpenHelper {
        private SQLiteDatabase mDatabase;

        LogDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Releases the reference on the cached connection. The argument is only checked for null,
         * so each successful getWritableDatabase call must be matched by exactly one call here.
         */
        public synchronized void closeWritableDatabase(SQLiteDatabase db){
            if(db != null){
                if(mDatabase != null){
                    mDatabase.releaseReference();
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            try {
                if(null == mDatabase){
                    mDatabase = super.getWritableDatabase();
                }
                if(mDatabase != null){
                    mDatabase.acquireReference();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mDatabase.enableWriteAheadLogging();
                    }
                }
            } catch (Throwable e) {
                UTMCLogger.w(1,TAG,"[get db] "+e);
            }

            return mDatabase;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_IF_NO_EXIST_SQL);
        }

        /**
         * The schema has only version 1, so there is nothing to migrate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
