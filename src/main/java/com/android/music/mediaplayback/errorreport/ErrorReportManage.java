/*
 * Keeps a SQLite table of error reports already sent, one row per song, artist and type, so
 * callers can check whether a report was made before. Each public operation opens the database on
 * first use through the helper and caches the handle in mErrorReportDatabase. Lyric types are
 * stored per song and artist, while picture records carry only the artist, so one row covers every
 * song by that artist. A "both" report is split into one lyric row and one picture row written in
 * a single transaction. isRecordExist reads all rows of a type through queryErrorReportInfo and
 * compares them in Java. Database errors are caught and printed, so a failure shows up only as no
 * change or a false result.
 */
package com.android.music.mediaplayback.errorreport;

import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.music.GnMusicApp;

import java.util.ArrayList;
import java.util.List;

public class ErrorReportManage {
    private static final String LOG_TAG = "ErrorReportManage";
    private ErrorReportDatabaseHelper mErrorReportDatabaseHelper;
    private SQLiteDatabase mErrorReportDatabase;
    private static final String ERROR_DATABASE_NAME = "error_report.db";
    private static final int ERROR_DATABASE_VERSION = 1;
    private static final String ERROR_REPORT_TABLE_NAME = "error_report";
    private static final String KEY_ID = "_id";
    private static final String KEY_SONG_NAME = "songname";
    private static final String KEY_ARTIST_NAME = "artistname";
    private static final String KEY_ERROR_TYPE = "errortype";
    /**
     * SQLite does not enforce the varchar(20) lengths, so longer names are stored whole.
     */
    private static final String ERROR_REPORT_TABLE_CREATE = 
        "create table " + ERROR_REPORT_TABLE_NAME + "(" + KEY_ID + " integer primary key autoincrement," + KEY_SONG_NAME 
        + " varchar(20)," + KEY_ARTIST_NAME + " varchar(20)," + KEY_ERROR_TYPE + " varchar(20))";
    /**
     * These names are what the errortype column holds; ErrorReportHelper maps its numeric server
     * codes onto them.
     */
    public static final String LRC_ERROR_TYPE = "lrc";
    public static final String PIC_ERROR_TYPE = "pic";
    public static final String BOTH_ERROR_TYPE = "both";
    public static final String LRC_NULL_TYPE = "lrcnull";

    public ErrorReportManage(){
        mErrorReportDatabaseHelper = new ErrorReportDatabaseHelper();
    }

    private static class ErrorReportDatabaseHelper  extends SQLiteOpenHelper {
        /**
         * Only describes the database; the file is created or opened on the first
         * getWritableDatabase call, which runs onCreate when the file is new.
         */
        ErrorReportDatabaseHelper() {
            super(GnMusicApp.getInstance().getApplicationContext(), ERROR_DATABASE_NAME, null, ERROR_DATABASE_VERSION);
            Log.d(LOG_TAG, "ERROR_REPORT_TABLE_CREATE == " + ERROR_REPORT_TABLE_CREATE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ERROR_REPORT_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // With only version 1 there is nothing to migrate; a schema change needs a new version
            // number and upgrade steps here.
            return;
        }
    }

    public void closeErrorReportDatabase(){
        mErrorReportDatabaseHelper.close();
    }

    public void insertData(ErrorReportInfo info){
        // A null info is ignored; a null error type throws on equals below and is caught by the
        // outer handler.
        if (info == null) return;

        String errortype = info.getErrorType();
        String songname = info.getSongName();
        String artistname = info.getArtistName();
        try {
            // Opened on first use and reused by every later call on this instance.
            if (mErrorReportDatabase == null)
                mErrorReportDatabase = mErrorReportDatabaseHelper.getWritableDatabase();

            /*
             * insert into error_report(songname,artistname,errortype) values (?,?,?)
             */
            if (errortype.equals(ErrorReportManage.LRC_ERROR_TYPE) ||
                errortype.equals(ErrorReportManage.LRC_NULL_TYPE)) {
                // ensure that the same record is not exist
                if (!isRecordExist(errortype, songname, artistname)) {
                    String sql = "insert into " + ERROR_REPORT_TABLE_NAME + "(" + KEY_SONG_NAME + "," + 
                        KEY_ARTIST_NAME + "," + KEY_ERROR_TYPE + ") values (?,?,?)";
                    Log.d(LOG_TAG, "insert sql == " + sql);
                    // Skipped when isRecordExist already finds a matching row, so repeated reports
                    // add no duplicates.
                    mErrorReportDatabase.execSQL(sql, new String[]{songname, artistname, errortype});
                }
            }else if (errortype.equals(ErrorReportManage.PIC_ERROR_TYPE)) {
                // ensure that the same record is not exist
                if (!isRecordExist(errortype, songname, artistname)) {
                    // Picture rows leave songname null, so the record applies to the artist as a
                    // whole.
                    String sql = "insert into " + ERROR_REPORT_TABLE_NAME + "(" + KEY_ARTIST_NAME + "," + 
                    KEY_ERROR_TYPE + ") values (?,?)";
                    Log.d(LOG_TAG, "insert sql == " + sql);
                    mErrorReportDatabase.execSQL(sql, new String[]{artistname, errortype});
                }
            }else if (errortype.equals(ErrorReportManage.BOTH_ERROR_TYPE)) {
                // Rows are added only when neither kind exists; for example, if a lyric row for
                // this song is already stored, no picture row is added either.
                if (! isRecordExist(ErrorReportManage.LRC_ERROR_TYPE, songname, artistname) &&
                   !isRecordExist(ErrorReportManage.PIC_ERROR_TYPE, songname, artistname)) {
                    String sql1 = "insert into " + ERROR_REPORT_TABLE_NAME + "(" + KEY_SONG_NAME + "," + 
                    KEY_ARTIST_NAME + "," + KEY_ERROR_TYPE + ") values (?,?,?)";
                    Log.d(LOG_TAG, "insert sql1 == " + sql1);
                    String sql2 = "insert into " + ERROR_REPORT_TABLE_NAME + "(" + KEY_ARTIST_NAME + "," + 
                    KEY_ERROR_TYPE + ") values (?,?)";
                    Log.d(LOG_TAG, "insert sql2 == " + sql2);
                    
                    // The transaction keeps the pair together: if either insert throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls both back.
                    mErrorReportDatabase.beginTransaction();
                    try {
                        mErrorReportDatabase.execSQL(sql1, new String[]{songname, artistname, ErrorReportManage.LRC_ERROR_TYPE});
                        mErrorReportDatabase.execSQL(sql2, new String[]{artistname, ErrorReportManage.PIC_ERROR_TYPE});
                        mErrorReportDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.toString());
                    }finally{
                        mErrorReportDatabase.endTransaction();
                    }
              }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    } 

    /**
     * Removes the records matching info; its error type decides which rows go.
     */
    public void deleteData(ErrorReportInfo info){
        if (info == null) return;

        try {
            String errortype = info.getErrorType();

            if (mErrorReportDatabase == null)
                mErrorReportDatabase = mErrorReportDatabaseHelper.getWritableDatabase();
            /*
             * delete from error_report where songname=? and artistname=? and errortype=?
             */
            if (errortype.equals(ErrorReportManage.LRC_ERROR_TYPE) ||
                errortype.equals(ErrorReportManage.LRC_NULL_TYPE)) {
                // Lyric types delete only the row with this exact song, artist and type, unlike
                // the substring matching in isRecordExist.
                String sql = "delete from " + ERROR_REPORT_TABLE_NAME + " where " + KEY_SONG_NAME + 
                    "=? and " + KEY_ARTIST_NAME + "=? and " + KEY_ERROR_TYPE + "=?";
                Log.d(LOG_TAG, "delete sql == " + sql);
                mErrorReportDatabase.execSQL(sql, new String[]{info.getSongName(), info.getArtistName(), errortype});
            }
            else if (errortype.equals(ErrorReportManage.PIC_ERROR_TYPE)) {
                // delete all pic records of this artist
                String sql = "delete from " + ERROR_REPORT_TABLE_NAME + " where " + KEY_ARTIST_NAME + 
                    "=? and " + KEY_ERROR_TYPE + "=?";
                
                Log.d(LOG_TAG, "delete sql == " + sql);
                // Any other type, including "both", falls through both branches and deletes
                // nothing.
                mErrorReportDatabase.execSQL(sql, new String[]{info.getArtistName(), errortype});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row of the given type, or null when none exist or the query fails, so callers
     * must check for null.
     */
    private List<ErrorReportInfo> queryErrorReportInfo(String errortype){
        List<ErrorReportInfo> infoList = null;
        Cursor cursor = null;
        /*
         * select * from error_report where errortype=?
         */
        String selectIdsQuery = "select * from " + ERROR_REPORT_TABLE_NAME + " where " + KEY_ERROR_TYPE + "=?";

        try {
            
            if (mErrorReportDatabase == null)
                mErrorReportDatabase = mErrorReportDatabaseHelper.getWritableDatabase();
            cursor = mErrorReportDatabase.rawQuery(selectIdsQuery, new String[]{errortype});

            // moveToFirst is false on an empty result, leaving infoList null rather than empty.
            if (cursor.moveToFirst()) {
                infoList = new ArrayList<ErrorReportInfo>();
                while(!cursor.isAfterLast()) {
                    ErrorReportInfo info = new ErrorReportInfo();

                    // id
                    info.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
                    // songname
                    info.setSongName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SONG_NAME)));
                    // artistname
                    info.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ARTIST_NAME)));
                    // errortype
                    info.setErrorType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ERROR_TYPE)));

                    infoList.add(info);
                    Log.d(LOG_TAG, "queryLrcTypeErrorReport id == " + info.getId() + 
                            "songname == " + info.getSongName() + "artistname == " + info.getArtistName() +
                            "errortype == " + info.getErrorType());
                    cursor.moveToNext();
                }
            }
        } catch (CursorWindowAllocationException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return infoList;
    }

    /**
     * requested must be non-null, as trim would throw; callers check songname and artistname
     * first. Only requested is trimmed, not the stored value.
     */
    private static boolean matchesStored(String requested, String stored) {
        String trimmed = requested.trim();
        return stored != null && (stored.isEmpty() ? trimmed.isEmpty() : trimmed.contains(stored));
    }

    public boolean isRecordExist(String errortype, String songname, String artistname){
        // A null or empty type or artist always gives false without a query.
        if (errortype == null || artistname == null || errortype.equals("") || artistname.equals("")) {
            return false;
        }

        // Loads every row of this type and scans them in memory, so the cost grows with the table.
        List<ErrorReportInfo> list = queryErrorReportInfo(errortype);
        boolean isExist = false;
        if (errortype.equals(ErrorReportManage.LRC_ERROR_TYPE) ||
            errortype.equals(ErrorReportManage.LRC_NULL_TYPE)) {
            //ensure that the same record is not exist
            if (list != null) {
                // The loop keeps going after a match; the result is whether any row matched.
                for(int i=0;i<list.size();i++){
                    // Matching is by substring against the trimmed request. For example, a stored
                    // song "Love" matches a requested "Love Song (Live)". A null requested song
                    // never matches, nor does a null stored value. An empty stored value matches
                    // only an empty request.
                    if (songname != null && matchesStored(songname, list.get(i).getSongName()) && 
                        matchesStored(artistname, list.get(i).getArtistName())) 
                        isExist = true;
                }
            }
        }else if (errortype.equals(ErrorReportManage.PIC_ERROR_TYPE)) {
            //ensure that the same record is not exist
            if (list != null) {
                for(int i=0;i<list.size();i++){
                    // Picture checks need the trimmed artist to equal the stored one exactly, e.g.
                    // stored "Band" matches " Band " but not "Band Live".
                    if (artistname.trim().equals(list.get(i).getArtistName())) isExist = true;
                }
            }
        }

        // Types other than the lyric and picture ones, such as "both", always give false;
        // insertData checks "both" as its two parts.
        return isExist;
    }
}
