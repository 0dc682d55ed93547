/*
 * Keeps a local SQLite history of recognized tracks in one table whose columns mirror a
 * DoresoMusicTrack plus the time it was stored. A single shared helper comes from getInstance.
 * insert first removes any row with the same md5, so each md5 appears at most once, and queryAll
 * returns rows newest first. The write methods open and close the database themselves, while the
 * query methods hand back an open Cursor for the caller to read.
 */
package com.android.music.identifysong;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.doreso.sdk.utils.DoresoMusicTrack;

/**
 * sqlite helper
 */
public class IdentifyOpenHelper extends SQLiteOpenHelper {
    /**
     * Lazily created shared helper; getInstance is synchronized so concurrent first calls build
     * only one.
     */
    private static IdentifyOpenHelper mInstance = null;
    // database file name
    private static final String DATABASE_NAME = "identify.db";
    // database version
    private static final int DATABASE_VERSION = 1;
    // table name
    private static final String TABLE_NAME = "identify";

    // field id
    private static final String ID = "_id";
    // field music md5
    private static final String MD5 = "md5";
    // field music rate
    private static final String MATCH_RATE = "rate";
    // field song name
    private static final String SONG_NAME = "song_name";
    // field singer name
    private static final String SINGER_NAME = "singer_name";
    // field album name
    private static final String ALBUM_NAME = "album";
    // field offset
    private static final String SONG_OFFSET = "offset";
    // field duration
    private static final String DURATION = "duration";
    // insert date
    private static final String DATE = "date";

    /**
     * Returns the same helper on every call after the first, so only the context given on the
     * first call reaches the SQLiteOpenHelper constructor.
     */
    public static synchronized IdentifyOpenHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new IdentifyOpenHelper(ctx);
        }
        return mInstance;
    }

    private IdentifyOpenHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // A version increase drops the table and recreates it empty, so every stored record is
            // discarded rather than migrated.
            db.execSQL("DROP TABLE " + TABLE_NAME);
            onCreate(db);
        }
    }

    // sql to create database table
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MD5
            + " TEXT, " + MATCH_RATE + " TEXT, " + SONG_NAME + " TEXT, "
            + SINGER_NAME + " TEXT, " + ALBUM_NAME + " TEXT, " + SONG_OFFSET
            + " TEXT, " + DURATION + " TEXT, " + DATE + " TEXT);";

    /**
     * insert or replace a result to sqlite database
     * 
     * @param result
     *            music recognition result
     */
    public void insert(DoresoMusicTrack result) {
        // Deleting by md5 before inserting gives replace semantics: identifying the same track
        // twice leaves one row, with a new _id and date, so it moves to the top of queryAll.
        delete(result.getMd5());
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MD5, result.getMd5());
        values.put(MATCH_RATE, result.getRating());
        values.put(SONG_NAME, result.getName());
        values.put(SINGER_NAME, result.getArtist());
        values.put(ALBUM_NAME, result.getAlbum());
        values.put(SONG_OFFSET, result.getOffset());
        values.put(DURATION, result.getDuration());
        // Records the insert time as milliseconds since the epoch.
        values.put(DATE, System.currentTimeMillis());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * query all records from database, newest first
     */
    public Cursor queryAll() {
        SQLiteDatabase db = getReadableDatabase();
        // Sorting on the autoincrement id descending lists the most recently inserted row first,
        // which, given the delete-then-insert in insert, is also the most recently identified
        // track.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, ID
                + " desc");
        return c;
    }

    /**
     * query result by MD5
     * 
     * @param md5
     *            music md5
     */
    public Cursor query(String md5) {
        SQLiteDatabase db = getReadableDatabase();
        // The md5 is bound as a selection argument rather than concatenated into the SQL; no
        // matching row yields an empty Cursor.
        Cursor c = db.query(TABLE_NAME, null, MD5 + "=?",
                new String[] { md5 }, null, null, null);
        return c;
    }

    /**
     * delete touple by MD5
     * 
     * @param md5
     *            music md5
     */
    public void delete(String md5) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this md5; a value that matches no row simply deletes nothing.
        db.delete(TABLE_NAME, MD5 + "=?", new String[] { md5 });
        db.close();
    }

}
