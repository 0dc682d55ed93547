/*
 * Stores download records in one SQLite table named "download" and serves them through content
 * URIs of the form "download" (the whole table) or "download/<digits>" (one row). A single shared
 * helper comes from getInstance, and its constructor opens a writable database at once. query,
 * insert, update and delete each match the URI, return null or 0 when the database is missing or
 * closed, run the SQL and then notify observers of the change. A schema upgrade keeps existing
 * rows by renaming the table, creating it anew, copying the shared columns back and dropping the
 * old copy.
 */
package com.ixderex.music.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixderex.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	public final static String TABLE_DOWNLOAD = "download";

	public final static int DOWNLOAD_ITEMS = 4;
	public final static int DOWNLOAD_ITEM_ID = 5;
	private final static String TAG = "DownloadDatabaseHelper";
	private static DBHelper instance = null;
	/**
	 * Shared by every instance and filled once in the static block, so URI codes are the same for
	 * all callers.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private final static int DATABASE_VERSION = 3;
	private final static String DATABASE_NAME = "TingMp3DB.db";

	private SQLiteDatabase mDatabase;
	private Context mContext;

	static {
		// "#" matches only a run of digits, so "download/12" gives DOWNLOAD_ITEM_ID while
		// "download/abc" gives NO_MATCH.
		URI_MATCHER.addURI("Ultimate.Music.Download",
				DBHelper.TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
		URI_MATCHER.addURI("Ultimate.Music.Download",
				DBHelper.TABLE_DOWNLOAD + "/#", DOWNLOAD_ITEM_ID);
	}

	/**
	 * If getWritableDatabase fails, mDatabase stays null, every CRUD method then returns null or
	 * 0, and getInstance builds a new helper on its next call.
	 */
	DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mDatabase = null;
		openDataBase();
	}

	// *********************************************************
	// 表操作
	// *********************************************************
	/**
	 * 創建表
	 */
	private void createTable(final SQLiteDatabase db) {
		LogUtil.d(TAG, "++++" + "create table in " + "downloads" + " database");
		try {
			StringBuilder builder = new StringBuilder();
			// IF NOT EXISTS turns this into a no-op when the table is already there, which is why
			// onUpgrade renames the old table first.
			builder.append("CREATE TABLE IF NOT EXISTS ")
					.append(DBHelper.TABLE_DOWNLOAD).append(" (");
			// INTEGER PRIMARY KEY makes _id the SQLite rowid, so the id that insert returns is
			// this column's value.
			builder.append("_id")
					.append(" INTEGER PRIMARY KEY,");
			builder.append("_data").append(
					" TEXT,");
			builder.append("url").append(
					" TEXT,");
			builder.append("url_md").append(
					" TEXT,");
			builder.append("singer_img")
					.append(" TEXT,");
			builder.append("lyric_url")
					.append(" TEXT,");
			builder.append("track_title")
					.append(" TEXT,");
			builder.append("artist").append(
					" TEXT,");
			builder.append("album").append(
					" TEXT,");
			builder.append("file_type")
					.append(" INTEGER,");
			builder.append("postfix")
					.append(" TEXT,");
			// LONG does not contain "INT", so by SQLite's affinity rules these columns get NUMERIC
			// affinity rather than INTEGER.
			builder.append("total_bytes")
					.append(" LONG,");
			builder.append("current_bytes")
					.append(" LONG,");
			builder.append("save_path")
					.append(" TEXT,");
			builder.append("save_name")
					.append(" TEXT,");
			builder.append("file_name")
					.append(" TEXT,");
			builder.append("visibility")
					.append(" INTEGER,");
			builder.append("control").append(
					" INTEGER,");
			builder.append("status").append(
					" INTEGER,");
			builder.append("added_time")
					.append(" LONG,");
			builder.append("last_mod")
					.append(" LONG,");
			builder.append("scanned").append(
					" INTEGER,");
			builder.append("bitrate")
					.append(" TEXT,");
			builder.append("song_id")
					.append(" LONG");
			builder.append(");");
			db.execSQL(builder.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++" + "couldn't create table in " + "downloads"
					+ " database");
			// Rethrown after logging so that onUpgrade's catch sees the failure and skips the
			// remaining steps.
			throw e;
		}
	}

	/**
	 * 刪除表
	 */
	private void dropTable(final SQLiteDatabase db) {
		LogUtil.d(TAG, "++++" + "drop table in " + "downloads" + " database");
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DBHelper.TABLE_DOWNLOAD + ";");
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++" + "couldn't drop table in " + "downloads"
					+ " database");
			throw e;
		}
	}

	private void dropTemp(final SQLiteDatabase db) {
		LogUtil.d(TAG, "++++" + "drop table in " + "downloads" + " database");
		try {
			db.execSQL("DROP TABLE IF EXISTS " + "temp_table"
					+ ";");
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++" + "couldn't drop table in " + "downloads"
					+ " database");
			throw e;
		}
	}

	/**
	 * Reuses the cached helper only while its database opened; a null instance (after
	 * closeDataBase) or a failed open builds a fresh helper under the class lock.
	 */
	protected static DBHelper getInstance(Context context) {
		LogUtil.d(TAG, "+++DatabaseHelper getInstance");
		DBHelper temp;
		synchronized (DBHelper.class) {
			if (instance != null && instance.mDatabase != null) {
				temp = instance;
			} else {
				instance = new DBHelper(context);
				temp = instance;
			}
		}
		return temp;
	}

	/**
	 * Only the collection URI accepts inserts; any other match returns null without touching the
	 * table. SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds a
	 * result; row 7 gives the content URI plus "/7", and that item URI is notified. Any exception
	 * is printed and turns into a null result.
	 */
	private Uri insertInternal(Uri uri, ContentValues values) {
		Uri insertUri = null;
		try {
			int match = URI_MATCHER.match(uri);
			String tablename = "none";
			LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + match);
			if (mDatabase == null) {
				LogUtil.d(TAG, "+++insertInternal, Database is null");
			} else if (!mDatabase.isOpen()) {
				LogUtil.d(TAG, "+++insertInternal, Database is not open");
			} else {
				switch (match) {
				case DOWNLOAD_ITEMS:
					tablename = DBHelper.TABLE_DOWNLOAD;
					break;
				default:
					// only the item collection accepts inserts
					return null;
				}

				long rowID = mDatabase.insert(tablename, "", values);
				LogUtil.d(TAG, "+++insertInternal, rowId=" + rowID);
				if (rowID > 0) {
					switch (match) {
					case DOWNLOAD_ITEMS:
						insertUri = Uri
								.parse(DBConfig.DownloadItemColumns
										.getContentUri() + "/" + rowID);
						mContext.getContentResolver().notifyChange(insertUri,
								null);
						LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:"
								+ insertUri);
						break;

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertUri;
	}

	/**
	 * The same column list serves as both target and source, so every name listed must exist in
	 * temp_table; otherwise execSQL throws and the error goes up to onUpgrade. Columns missing
	 * from this list are not copied.
	 */
	private void insertTabel(final SQLiteDatabase db) {
		LogUtil.d(TAG, "++++" + "insert table in " + "downloads" + " database");
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("_id").append(",");
			sb.append("_data").append(",");
			sb.append("url").append(",");
			sb.append("url_md").append(",");
			sb.append("singer_img").append(
					",");
			sb.append("lyric_url")
					.append(",");
			sb.append("track_title").append(
					",");
			sb.append("artist").append(",");
			sb.append("album").append(",");
			sb.append("file_type").append(
					",");
			sb.append("postfix")
					.append(",");
			sb.append("total_bytes").append(
					",");
			sb.append("current_bytes")
					.append(",");
			sb.append("save_path").append(
					",");
			sb.append("save_name").append(
					",");
			sb.append("file_name").append(
					",");
			sb.append("visibility").append(
					",");
			sb.append("control").append(",");
			sb.append("status").append(",");
			sb.append("added_time").append(
					",");
			sb.append("last_mod")
					.append(",");
			sb.append("scanned").append(",");
			sb.append("bitrate").append(",");
			sb.append("song_id");
			db.execSQL("INSERT INTO " + TABLE_DOWNLOAD + " (" + sb.toString()
					+ ") SELECT " + sb.toString() + " FROM "
					+ "temp_table" + ";");
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++" + "couldn't insert table in " + "downloads"
					+ " database");
			throw e;
		}
	}

	/**
	 * Keeps the old rows under another name so createTable can build the current schema beside
	 * them.
	 */
	private void renameTemp(final SQLiteDatabase db) {

		LogUtil.d(TAG, "++++" + "rename table in " + "downloads" + " database");
		try {
			db.execSQL("ALTER TABLE " + DBHelper.TABLE_DOWNLOAD + " RENAME TO "
					+ "temp_table" + ";");
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++" + "couldn't rename table in " + "downloads"
					+ " database");
			throw e;
		}
	}

	// *********************************************************
	// 数据库操作
	// *********************************************************

	protected void closeDataBase() {
		if (mDatabase != null) {
			try {
				mDatabase.close();
				// Clearing the singleton makes the next getInstance open a new helper instead of
				// handing back a closed one.
				instance = null;
				LogUtil.e(TAG, "closeDataBase");
			} catch (Exception e) {
				mDatabase.close();
				LogUtil.e(TAG, "closeDataBase error");
				e.printStackTrace();
			}
		}
	}

	// *********************************************************
	// 内部方法
	// *********************************************************

	protected int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri + ", where:" + where);
		if ((mDatabase == null) || (mDatabase.isOpen() != true)) {
			return count;
		}
		switch (match) {
		case DOWNLOAD_ITEMS:
			count = mDatabase.delete(DBHelper.TABLE_DOWNLOAD, where, whereArgs);
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeDataBase();
	}

	/**
	 * A successful insert notifies twice, first the new item URI inside insertInternal and then
	 * the collection URI passed in here.
	 */
	protected Uri insert(Uri uri, ContentValues values) {
		Uri result = insertInternal(uri, values);
		if (result != null) {
			mContext.getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldVersion
				+ ",toVersion:" + newVersion);
		try {
			renameTemp(db);
			createTable(db);
			insertTabel(db);
			dropTemp(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打開数据库
	 */
	protected void openDataBase() {
		// Opens at most once; a failure leaves mDatabase null so callers can see that the database
		// is unavailable.
		if (mDatabase == null) {
			try {
				mDatabase = getWritableDatabase();
				LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
			} catch (Exception e) {
				e.printStackTrace();
				mDatabase = null;
			}
		}
	}

	/**
	 * Only the collection URI is queried; an item URI or an unmatched URI returns null. A null or
	 * empty sort falls back to newest first by added_time, and a non-null cursor is wrapped before
	 * it is returned.
	 */
	protected Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		Cursor result = null;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + match);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if ((mDatabase == null) || (mDatabase.isOpen() != true)) {
			return result;
		}
		switch (match) {
		case DOWNLOAD_ITEMS:
			String orderBy;
			if (sort != null) {
				if (sort.length() != 0) {
					orderBy = sort;
				} else
					orderBy = "added_time DESC";
			} else
				orderBy = "added_time DESC";
			qb.setTables(TABLE_DOWNLOAD);

			if (selectionArgs != null) {
				int j = selectionArgs.length;
				for (int i = 0; i < j; i++) {
					LogUtil.d(TAG, "query string selectionArgs: "
							+ selectionArgs[i]);
				}
			}

			Cursor c = qb.query(mDatabase, projection, selection, selectionArgs,
					null, null, orderBy, null);
			result = (c != null) ? new ReadOnlyCursorWrapper(c) : c;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * For the collection URI the caller's where clause is used, and an empty ContentValues skips
	 * the write but still notifies. For an item URI the id comes from path segment 1:
	 * "download/12" splits into ["download","12"] and becomes "_id = 12", and the caller's where
	 * is ignored.
	 */
	protected int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
		if ((mDatabase == null) || (mDatabase.isOpen() != true)) {
			return count;
		}

		switch (match) {
		case DOWNLOAD_ITEMS:
			if (values.size() > 0) {
				try {
					count = mDatabase.update(DBHelper.TABLE_DOWNLOAD, values,
							where, whereArgs);

				} catch (Exception e) {
					e.printStackTrace();
					count = 0;
				}
			}
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		case DOWNLOAD_ITEM_ID:
			String myWhere;
			myWhere = "_id" + " = "
					+ Long.parseLong(uri.getPathSegments().get(1));
			if (values.size() > 0) {
				LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + myWhere);
				count = mDatabase.update(DBHelper.TABLE_DOWNLOAD, values,
						myWhere, null);
			}
			mContext.getContentResolver().notifyChange(uri, null);
			break;
		default:
			LogUtil.d(TAG, "++unknown uri!");
			break;
		}
		return count;
	}

	/**
	 * Forwards the cross-process window calls to the wrapped cursor so the result can be handed
	 * across a provider boundary. The constructor cast only works when the cursor implements
	 * CrossProcessCursor, as SQLite cursors do; any other cursor throws ClassCastException.
	 */
	private class ReadOnlyCursorWrapper extends CursorWrapper implements
			CrossProcessCursor {
		private CrossProcessCursor mCursor;

		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			mCursor = (CrossProcessCursor) cursor;
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}
	}

}
