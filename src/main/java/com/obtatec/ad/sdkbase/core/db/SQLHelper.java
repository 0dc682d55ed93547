/*
 * Creates and versions the local SQLite database, which has two tables: trackers, holding a url
 * and a last request time per row, and eroChache, holding one error message per row. onCreate and
 * onUpgrade use the same create statements.
 */
package com.obtatec.ad.sdkbase.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "gionee_ad.db";
    private static final int DATABASE_VERSION = 2;

    private static final String CREAT_TRACKERS_TABLE = "create table if not exists trackers( _id integer primary key autoincrement, url text not null , last_reque_time text not null );";
    private static final String CREAT_ERO_CHACHE_TABLE = "create table if not exists eroChache( _id integer primary key autoincrement, ero_msg text not null);";

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREAT_TRACKERS_TABLE);
        db.execSQL(CREAT_ERO_CHACHE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS trackers");
        db.execSQL("DROP TABLE IF EXISTS eroChache");
        db.execSQL(CREAT_TRACKERS_TABLE);
        db.execSQL(CREAT_ERO_CHACHE_TABLE);
    }
}
