/*
 * Records lyrics and picture error reports in a local SQLite table and answers whether a matching
 * report already exists. The constructor opens one writable database through the nested helper,
 * which creates the table the first time the file is made, and closeErrorReportDatabase closes it.
 * insertData calls isRecordExist before writing; isRecordExist loads every row of one type through
 * queryErrorReportInfo and compares names in memory rather than in SQL. Lyrics rows store song,
 * artist and type, picture rows store only artist and type, and the "both" type writes one row of
 * each inside a single transaction.
 */
package com.android.music.errorreport;

import com.android.music.mediaplayback.errorreport.ErrorReportInfo;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ErrorReportManage {

    private static final String LOG_TAG = "ErrorReportManage";

    /**
     * These strings are compared with equals, so case matters; "both" is never stored itself,
     * since insertData turns it into one lrc row and one pic row.
     */
    public static final String LRC_ERROR_TYPE = "lrc";
    public static final String PIC_ERROR_TYPE = "pic";
    public static final String BOTH_ERROR_TYPE = "both";

    private static final String KEY_ID = "_id";
    private static final String KEY_SONG_NAME = "songname";
    private static final String KEY_ARTIST_NAME = "artistname";
    private static final String KEY_ERROR_TYPE = "errortype";
    private static final String ERROR_DATABASE_NAME = "error_report.db";
    private static final String ERROR_REPORT_TABLE_NAME = "error_report";
    private static final int ERROR_DATABASE_VERSION = 1;

    /**
     * The _id column is an autoincrement key; picture rows leave songname NULL because their
     * insert does not name that column.
     */
    private static final String ERROR_REPORT_TABLE_CREATE =
        "create table " +  ERROR_REPORT_TABLE_NAME + "(" +
        KEY_ID + " integer " + "primary key " + "autoincrement," +
        KEY_SONG_NAME + " varchar(20)," + KEY_ARTIST_NAME + " varchar(20)," +
        KEY_ERROR_TYPE + " varchar(20)" + ")";

    private Context mContext;

    /**
     * Opened once in the constructor and used by every read and write, so no method here can be
     * used after closeErrorReportDatabase.
     */
    private SQLiteDatabase mErrorReportDatabase;

    private ErrorReportDatabaseHelper mErrorReportDatabaseHelper;

    /**
     * SQLiteOpenHelper runs onCreate only when the database file does not yet exist, on the first
     * getWritableDatabase call.
     */
    private static class ErrorReportDatabaseHelper extends SQLiteOpenHelper {
        ErrorReportDatabaseHelper(Context context) {
            super(context, ERROR_DATABASE_NAME, null, ERROR_DATABASE_VERSION);
            Log.d(LOG_TAG, "ERROR_REPORT_TABLE_CREATE == " + ERROR_REPORT_TABLE_CREATE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ERROR_REPORT_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
        }
    }

    public ErrorReportManage(Context context) {
        mContext = context;

        mErrorReportDatabaseHelper = new ErrorReportDatabaseHelper(mContext);

        // Opening here means the file and table are created on first construction and every later
        // call shares this handle instead of reopening it.
        mErrorReportDatabase = mErrorReportDatabaseHelper.getWritableDatabase();
    }

    public void closeErrorReportDatabase() {
        mErrorReportDatabaseHelper.close();
    }

    /**
     * Null info is ignored, but getErrorType must not return null since equals is called on it;
     * any type other than the three constants writes nothing.
     */
    public void insertData(ErrorReportInfo errorInfo) {
        if (errorInfo != null) {
            String type = errorInfo.getErrorType();
            String songname = errorInfo.getSongName();
            String artistname = errorInfo.getArtistName();
            String sql;
            if (type.equals(LRC_ERROR_TYPE)) {
                // A request that isRecordExist already matches, by its trimmed containment rule,
                // is dropped, so repeated reports for one song add no rows.
                if (!isRecordExist(type, songname, artistname)) {
                    sql = "insert into " + ERROR_REPORT_TABLE_NAME +
                            "(" +
                            KEY_SONG_NAME + "," + KEY_ARTIST_NAME + "," +
                            KEY_ERROR_TYPE +
                            ") values (?,?,?)";
                    Log.d(LOG_TAG, "insert sql == " + sql);
                    // The constant type is bound rather than the request's own value, and all
                    // values go in as bind arguments instead of being joined into the SQL.
                    mErrorReportDatabase.execSQL(sql, new String[]{songname, artistname, LRC_ERROR_TYPE});
                }
            } else if (type.equals(PIC_ERROR_TYPE)) {
                    if (!isRecordExist(type, songname, artistname)) {
                    sql = "insert into " + ERROR_REPORT_TABLE_NAME +
                            "(" +
                            KEY_ARTIST_NAME + "," +
                            KEY_ERROR_TYPE +
                            ") values (?,?)";
                    Log.d(LOG_TAG, "insert sql == " + sql);
                    // Only the artist is stored, so a picture report stands for the artist as a
                    // whole; deleteData and isRecordExist also match picture rows by artist alone.
                    mErrorReportDatabase.execSQL(sql, new String[]{artistname, PIC_ERROR_TYPE});
                    }
            } else if (type.equals(BOTH_ERROR_TYPE)) {
                // Both rows are written only when neither kind exists yet; if either one is
                // already stored, nothing is inserted for "both".
                if (!isRecordExist(LRC_ERROR_TYPE, songname, artistname) && !isRecordExist(PIC_ERROR_TYPE, songname, artistname)) {
                    String sql1 = "insert into " + ERROR_REPORT_TABLE_NAME +
                            "(" +
                            KEY_SONG_NAME + "," + KEY_ARTIST_NAME + "," +
                            KEY_ERROR_TYPE +
                            ") values (?,?,?)";
                    Log.d(LOG_TAG, "insert sql1 == " + sql1);
                    String sql2 = "insert into " + ERROR_REPORT_TABLE_NAME +
                            "(" +
                            KEY_ARTIST_NAME + "," +
                            KEY_ERROR_TYPE +
                            ") values (?,?)";
                    Log.d(LOG_TAG, "insert sql2 == " + sql2);
                    // If either insert throws, setTransactionSuccessful is skipped and
                    // endTransaction rolls back both rows, so the pair is kept or lost together.
                    mErrorReportDatabase.beginTransaction();
                    try {
                        mErrorReportDatabase.execSQL(sql1, new String[]{songname, artistname, LRC_ERROR_TYPE});
                        mErrorReportDatabase.execSQL(sql2, new String[]{artistname, PIC_ERROR_TYPE});
                        mErrorReportDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.d(LOG_TAG, e.toString());
                    } finally {
                        mErrorReportDatabase.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Lyrics rows are deleted only on exact song and artist equality, unlike the containment match
     * in isRecordExist; pic removes every picture row for the artist, and "both" or other types
     * delete nothing.
     */
    public void deleteData(ErrorReportInfo errorInfo) {

        if(errorInfo != null){
            String type = errorInfo.getErrorType();
            String sql;
            if (type.equals(LRC_ERROR_TYPE)) {
                sql = "delete from " + ERROR_REPORT_TABLE_NAME + " where " +
                        KEY_SONG_NAME + "=? and " + KEY_ARTIST_NAME + "=? and " +
                        KEY_ERROR_TYPE + "=?";
                Log.d(LOG_TAG, "delete sql == " + sql);
                mErrorReportDatabase.execSQL(sql,
                        new String[]{errorInfo.getSongName(), errorInfo.getArtistName(),
                            LRC_ERROR_TYPE});
            } else if (type.equals(PIC_ERROR_TYPE)) {
                sql = "delete from " + ERROR_REPORT_TABLE_NAME + " where " +
                        KEY_ARTIST_NAME + "=? and " +
                        KEY_ERROR_TYPE + "=?";
                Log.d(LOG_TAG, "delete sql == " + sql);
                mErrorReportDatabase.execSQL(sql,
                        new String[]{errorInfo.getArtistName(), PIC_ERROR_TYPE});
            }
        }
    }

    /**
     * Returns null, not an empty list, when no rows match, so callers must check for null. The
     * list is created only after moveToFirst succeeds; if an exception comes after that, the rows
     * read so far are returned.
     */
    private List<ErrorReportInfo> queryErrorReportInfo(String errorType) {
        List<ErrorReportInfo> errorReportInfoList = null;
        ErrorReportInfo errorReportInfo;
        Cursor cursor = null;
        String sql = "select * from " + ERROR_REPORT_TABLE_NAME + " where " +
                KEY_ERROR_TYPE + "=?";
        try {
            cursor = mErrorReportDatabase.rawQuery(sql, new String[]{errorType});
            if (cursor.moveToFirst()) {
                errorReportInfoList = new ArrayList<ErrorReportInfo>();
                while (!cursor.isAfterLast()) {
                    errorReportInfo = new ErrorReportInfo();
                    errorReportInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
                    errorReportInfo.setSongName(
                            cursor.getString(cursor.getColumnIndexOrThrow(KEY_SONG_NAME)));
                    errorReportInfo.setArtistName(
                            cursor.getString(cursor.getColumnIndexOrThrow(KEY_ARTIST_NAME)));
                    errorReportInfo.setErrorType(
                            cursor.getString(cursor.getColumnIndexOrThrow(KEY_ERROR_TYPE)));
                    errorReportInfoList.add(errorReportInfo);
                    Log.d(LOG_TAG, "queryLrcTypeErrorReport id == " + errorReportInfo.getId() +
                            "songname == " + errorReportInfo.getSongName() +
                            "artistname == " + errorReportInfo.getArtistName() +
                            "errortype == " + errorReportInfo.getErrorType());
                    cursor.moveToNext();
                }
            }
        } catch (CursorWindowAllocationException e) {
           // A cursor window that cannot be allocated is handled by requesting garbage collection
           // and returning what was built, which may be null.
           System.gc();
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
           // The cursor is closed on every path, including after either caught exception.
           if(cursor != null){
               cursor.close();
           }
        }
        return errorReportInfoList;
    }

    /**
     * The requested value must be non-null and is trimmed, but the stored value is not. For
     * example, "  Best Hits  " trims to "Best Hits", which contains a stored "Hits", so it
     * matches; a null stored value never matches.
     */
    private static boolean matchesStored(String requested, String stored) {
        String trimmed = requested.trim();
        return stored != null && (stored.isEmpty() ? trimmed.isEmpty() : trimmed.contains(stored));
    }

    /**
     * Returns false without querying when the type or artist is null or empty; a null song name is
     * allowed but can never match a lyrics row. Any type other than lrc or pic is still queried
     * but always gives false.
     */
    public boolean isRecordExist(String errorType, String songName, String artistName) {
        boolean isExist = false;
        if(errorType == null || artistName == null){
            return isExist;
        }
        if (errorType.equals("") || artistName.equals("")) {
            return isExist;
        }

        List<ErrorReportInfo> errorReportInfoList = queryErrorReportInfo(errorType);
        if (errorType.equals(LRC_ERROR_TYPE)) {
            if (null != errorReportInfoList) {
                // Every row is scanned even after a match, and any single matching row makes the
                // result true.
                for (int i = 0; i < errorReportInfoList.size(); i++) {
                    if (null != songName && null != errorReportInfoList.get(i).getSongName()) {
                        // Lyrics rows match by containment after trimming. For example, "Song
                        // (Live)" by "A & B" matches a stored "Song" by "A". A null song name
                        // never matches; an empty stored value matches only an empty request.
                        if (matchesStored(songName, errorReportInfoList.get(i).getSongName()) &&
                                matchesStored(artistName, errorReportInfoList.get(i).getArtistName())) {
                            isExist = true;
                        }
                    }
                }
            }
        } else if (errorType.equals(PIC_ERROR_TYPE)) {
            if (null != errorReportInfoList) {
                for (int i = 0; i < errorReportInfoList.size(); i++) {
                    // The trimmed request must equal the stored artist exactly: " A " matches a
                    // stored "A", but "A & B" does not, unlike the containment rule for lyrics.
                    if (artistName.trim().equals(errorReportInfoList.get(i).getArtistName())) {
                        isExist = true;
                    }
                }
            }
        }
        return isExist;
    }
}
