/*
 * Creates and upgrades the SQLite database that holds cached news items and the channel list. On a
 * fresh install onCreate builds both tables. On an upgrade, onUpgrade reruns the create statements
 * and then adds the version-2 columns to an older news table. DatabaseManager creates one instance
 * and shares its writable database.
 */
package com.obtatec.infostreamsdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtatec.infostreamsdk.util.log.LLog;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
     * on the next open. Version 2 is the one that brings in the five columns added by
     * addNewsStreamColumn.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "gninfostreamsdk.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createNewsStreamTable(db);
        createNewsChannelTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both create statements use IF NOT EXISTS, so this leaves existing tables and their rows
        // untouched and only adds a table that is missing. Example: going from 1 to 2 with both
        // tables present creates nothing here, and the column step below does the work.
        if (newVersion > oldVersion) {
            onCreate(db);
        }

        // Each ALTER needs the news table to exist, which the step above ensures. If the table was
        // only just created here, it already has these columns, so the first ALTER throws and
        // addNewsStreamColumn catches it.
        if (oldVersion < 2) {
            addNewsStreamColumn(db);
        }
    }

    private void createNewsChannelTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS channels ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "tab_id TEXT,"
                + "status INTEGER,"
                + "position INTEGER"
                + ");";
        db.execSQL(sql);
        LLog.d(TAG, "createTable news channels succeed");
    }

    private void createNewsStreamTable(SQLiteDatabase db) {
        // The columns from admsgionee through other_id_new match the ones addNewsStreamColumn
        // adds, so fresh and upgraded databases both have them.
        String sql = "CREATE TABLE IF NOT EXISTS news ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "click_url TEXT,"
                + "comment_num INTEGER,"
                + "doc_id INTEGER,"
                + "elapse_time TEXT,"
                + "exposure_url TEXT,"
                + "supplier TEXT,"
                + "images TEXT,"
                + "label TEXT,"
                + "org_url TEXT,"
                + "post_time INTEGER,"
                + "pv INTEGER,"
                + "tab_id TEXT,"
                + "tag_id TEXT,"
                + "title TEXT,"
                + "type INTEGER,"
                + "url TEXT,"
                + "width INTEGER,"
                + "height INTEGER,"
                + "play_count INTEGER,"
                + "runtime INTEGER,"
                + "tab_type TEXT,"
                + "update_time INTEGER,"
                + "readed_state INTEGER,"
                + "parts TEXT,"
                + "stamp_time INTEGER,"
                + "format_time TEXT,"
                + "other_id INTEGER,"
                + "item_form TEXT,"
                + "ad_type INTEGER,"
                + "style_type INTEGER,"
                + "video TEXT,"
                + "other_ad_id INTEGER,"
                + "other_show TEXT,"
                + "other_click TEXT,"
                + "self_show TEXT,"
                + "self_click TEXT,"
                + "position INTEGER,"
                + "hide_line INTEGER,"
                + "source_type TEXT,"
                + "other_tab_id TEXT,"
                + "refresh_type TEXT,"
                + "admsgionee TEXT,"
                + "origin_type INTEGER,"
                + "admsindex INTEGER,"
                + "set_top INTEGER,"
                + "other_id_new TEXT,"
                + "partner INTEGER"
                + ");";
        db.execSQL(sql);
        LLog.d(TAG, "createTable news succeed");
    }

    private void addNewsStreamColumn(SQLiteDatabase db) {
        Log.d(TAG,"addNewsStreamColumn------");
        // All five statements share one try, so a failure on one, such as a column that already
        // exists, is logged and skips the statements after it.
        try {
            db.execSQL("ALTER TABLE news ADD COLUMN admsgionee TEXT;");
            db.execSQL("ALTER TABLE news ADD COLUMN origin_type INTEGER;");
            db.execSQL("ALTER TABLE news ADD COLUMN admsindex INTEGER;");
            db.execSQL("ALTER TABLE news ADD COLUMN set_top INTEGER;");
            db.execSQL("ALTER TABLE news ADD COLUMN other_id_new TEXT;");
        }catch (SQLException e){
            Log.d(TAG,"addNewsStreamColumn E : "+e);
        }
    }
}
