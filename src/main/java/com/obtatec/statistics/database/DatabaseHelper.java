/*
 * Defines the SQLite schema behind the statistics content provider: four tables for sessions,
 * activity visits, custom app events and error reports. Each table is keyed by an autoincrement
 * _id, which the provider's row URIs address. The framework calls onCreate when the database file
 * is first created and onUpgrade when the version passed to the constructor rises.
 */
package com.obtatec.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Each statement uses IF NOT EXISTS, so onUpgrade can call this after dropping the tables, and
	 * an existing table is never an error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 创建Session表
		String sql = "CREATE TABLE IF NOT EXISTS " + "session" + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "session_id" + " TEXT NOT NULL,"
				+ "start_time" + " LONG," 
				+ "duration" + " INTEGER,"
				+ "is_launch" + " INTEGER," 
				+ "interval" + " LONG," 
				+ "is_connected" + " INTEGER" + ");";
		db.execSQL(sql);			
		// 创建Activity记录表
		sql = "CREATE TABLE IF NOT EXISTS " + "activity" + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name" + " TEXT NOT NULL,"
				+ "start_time" + " LONG,"
				+ "duration" + " INTEGER,"
				+ "session_id" + " TEXT NOT NULL,"
				+ "refer" + " TEXT NOT NULL,"
				+ "realtime" + " LONG" + ");";		
		db.execSQL(sql);		
		// 创建自定义事件统计
		sql = "CREATE TABLE IF NOT EXISTS " + "app_event" + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "event_id" + " TEXT NOT NULL,"
				+ "event_label" + " TEXT NOT NULL,"
				+ "session_id" + " TEXT NOT NULL,"
				+ "occur_time" + " LONG,"				
				+ "para_map" + " TEXT NOT NULL" + ");";
		db.execSQL(sql);
		
		// 错误报告
		sql = "CREATE TABLE IF NOT EXISTS " + "error_report" + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "error_time" + " LONG,"
				+ "message" + " TEXT NOT NULL,"
				+ "repeat" + " INTERGER,"
				+ "short_hash_code" + " TEXT NOT NULL" + ");";
		db.execSQL(sql);
		
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no rows: all four tables are dropped and rebuilt from the current
		// schema, so stored statistics are lost whatever the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + "session");
		db.execSQL("DROP TABLE IF EXISTS " + "activity");	
		db.execSQL("DROP TABLE IF EXISTS " + "app_event");	
		db.execSQL("DROP TABLE IF EXISTS " + "error_report");	
		onCreate(db);
	}

}
