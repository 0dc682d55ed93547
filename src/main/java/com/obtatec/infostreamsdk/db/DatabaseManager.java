/*
 * Shares one writable SQLite database across callers by counting opens. The first openDatabase
 * gets the database from DBHelper, and the close that brings the count back to zero closes it, so
 * every open must be paired with exactly one close.
 */
package com.obtatec.infostreamsdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.obtatec.infostreamsdk.infostream.InfoStreamManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	
	private static class DatabaseManagerHolder {
		private static DatabaseManager sDatabaseManager = new DatabaseManager();
	}

	private DBHelper dbHelper = null;

	private SQLiteDatabase database = null;

	/**
	 * Example: two opens give 2, and one close leaves 1 with the database still open.
	 */
	private AtomicInteger openCounter = new AtomicInteger();

	private DatabaseManager() {
		dbHelper = new DBHelper(InfoStreamManager.getInstance().getApplicationContext());
	}

	public static DatabaseManager getInstance() {
		return DatabaseManagerHolder.sDatabaseManager;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (openCounter.incrementAndGet() == 1) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCounter.decrementAndGet() == 0 && database != null) {
			database.close();
		}
	}
}
