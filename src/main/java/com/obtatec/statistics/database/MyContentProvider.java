/*
 * Exposes the four statistics tables through a content provider under one authority, mapping each
 * table URI and its "/#" row form to a match code. Every CRUD method first resolves the table name
 * from the URI and then opens the database from DatabaseHelper. For row URIs it also puts an _id
 * condition in front of the caller's selection. Delete and update notify observers of the URI
 * after the change, and insert notifies the new row's URI; queries return the cursor directly.
 * onCreate must have built the helper before any other call, because every method uses mDbHelper.
 */
package com.obtatec.statistics.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.Utils;

public class MyContentProvider extends ContentProvider {
	
	private static final String TAG = "MyContentProvider";
	
	private static final String AUTHORITY = "com.obtatec.statistics";
	private static final String DATABASE_NAME = "statistics.db";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Match codes come in pairs, so each table has a whole-table code and a single-row code;
	 * getTableNameFromUri and getType rely on these pairs.
	 */
	private static final int TABLE_SESSION = 5;
	private static final int TABLE_SESSION_ID = 6;
	private static final int TABLE_ACTIVITY = 7;
	private static final int TABLE_ACTIVITY_ID = 8;
	private static final int TABLE_APP_EVENT = 9;
	private static final int TABLE_APP_EVENT_ID = 10;
	private static final int TABLE_EXCEPTION_REPORT = 11;
	private static final int TABLE_EXCEPTION_REPORT_ID = 12;
	
	public static final Uri CONTENT_URI_SESSION = Uri.parse("content://" + AUTHORITY + "/session");
	public static final Uri CONTENT_URI_ACTIVITY = Uri.parse("content://" + AUTHORITY + "/activity");
	public static final Uri CONTENT_URI_APP_EVENT = Uri.parse("content://" + AUTHORITY + "/app_event");
	public static final Uri CONTENT_URI_ERROR_REPORT = Uri.parse("content://" + AUTHORITY + "/error_report");
	
	/*
	 * CONTENT_TYPE对应多条记录，CONTENT_ITEM_TYPE对应单条记录。
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gionee.statistics";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gionee.statistics";
	
	/**
	 * The matcher is static and filled once at class load; a URI outside the eight registered
	 * patterns gets NO_MATCH and ends in IllegalArgumentException.
	 */
	private static UriMatcher sUriMatcher;
	static{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);		
		
		sUriMatcher.addURI(AUTHORITY, "session", TABLE_SESSION);
		sUriMatcher.addURI(AUTHORITY, "session" + "/#", TABLE_SESSION_ID);
		
		sUriMatcher.addURI(AUTHORITY, "activity", TABLE_ACTIVITY);
		sUriMatcher.addURI(AUTHORITY, "activity" + "/#", TABLE_ACTIVITY_ID);
		
		sUriMatcher.addURI(AUTHORITY, "app_event", TABLE_APP_EVENT);
		sUriMatcher.addURI(AUTHORITY, "app_event" + "/#", TABLE_APP_EVENT_ID);
		
		sUriMatcher.addURI(AUTHORITY, "error_report", TABLE_EXCEPTION_REPORT);
		sUriMatcher.addURI(AUTHORITY, "error_report" + "/#", TABLE_EXCEPTION_REPORT_ID);
		
	}
	
	private DatabaseHelper mDbHelper;
	/**
	 * Reassigned from the helper on every call rather than opened once, so each method works with
	 * whatever database the helper returns at that moment.
	 */
	private SQLiteDatabase mDb;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {		
		log(LogUtils.getThreadName());
		// Resolving the table first means an unknown URI throws before the database is opened.
		String tableStr = getTableNameFromUri(uri);
		mDb = mDbHelper.getWritableDatabase();		
		int count = 0;
		// 这里使用switch的原因是为了处理基于ID的操作而作
		switch (sUriMatcher.match(uri)) {
		
		case TABLE_SESSION:
		case TABLE_ACTIVITY:
		case TABLE_APP_EVENT:
		case TABLE_EXCEPTION_REPORT:
			// 不处理基于ID的操作
			count = mDb.delete(tableStr, selection, selectionArgs);
			break;
		case TABLE_SESSION_ID:
		case TABLE_ACTIVITY_ID:
		case TABLE_APP_EVENT_ID:
		case TABLE_EXCEPTION_REPORT_ID:
			// 处理基于ID的操作
			long idToDelete = ContentUris.parseId(uri);
			// The row id is ANDed in front of any parenthesised caller selection, so an id URI only
			// narrows that one row. For example, ".../activity/7" with "duration>0" becomes "_id=7 AND
			// (duration>0)", and selectionArgs still bind to the caller's placeholders.
			String where = "_id" + "=" + idToDelete;
			if (selection != null && !selection.equals("")) {
				where = where + " AND (" + selection + ")";
			}
			count = mDb.delete(tableStr, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		// 通知Observer数据更改
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		log(LogUtils.getThreadName());
		switch (sUriMatcher.match(uri)) {
		case TABLE_SESSION:
		case TABLE_ACTIVITY:
		case TABLE_APP_EVENT:
		case TABLE_EXCEPTION_REPORT:
			return CONTENT_TYPE;
		case TABLE_SESSION_ID:
		case TABLE_ACTIVITY_ID:
		case TABLE_APP_EVENT_ID:
		case TABLE_EXCEPTION_REPORT_ID:	
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		log(LogUtils.getThreadName());
		// Only the table name is taken from the URI, so a row URI such as .../session/3 inserts
		// into session just like the plain one, and the new id is appended to whatever URI was
		// passed.
		String tableStr = getTableNameFromUri(uri);
		mDb = mDbHelper.getWritableDatabase();	
		Uri resultUri = null;
		long rowId = mDb.insert(tableStr, null, initialValues);
		// SQLiteDatabase.insert returns -1 on failure; in that case no notification is sent and
		// the caller gets null.
		if (rowId > 0) {
			resultUri = ContentUris.withAppendedId(uri, rowId);
			// 通知Observer数据更改
			getContext().getContentResolver().notifyChange(resultUri, null);			
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		log(LogUtils.getThreadName());
		try {
			mDbHelper = new DatabaseHelper(getContext(), DATABASE_NAME, null,
					DATABASE_VERSION);
		} catch (Exception e) {
			log("Can not create DatabaseHelper" + ":" + e);
			return false;
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		log(LogUtils.getThreadName());
		String tableStr = getTableNameFromUri(uri);
		// A readable database is enough here; the cursor goes back to the caller, who must close
		// it.
		mDb = mDbHelper.getReadableDatabase();
		Cursor cursor;
		// 这里使用switch的原因是为了处理基于ID的查询而作
		switch (sUriMatcher.match(uri)) {
		case TABLE_SESSION:
		case TABLE_ACTIVITY:
		case TABLE_APP_EVENT:
		case TABLE_EXCEPTION_REPORT:	
			// 不处理基于ID的获取 
			cursor = mDb.query(tableStr, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case TABLE_SESSION_ID:
		case TABLE_ACTIVITY_ID:
		case TABLE_APP_EVENT_ID:
		case TABLE_EXCEPTION_REPORT_ID:
			// 处理基于ID的获取
			long idQuery = ContentUris.parseId(uri);
			// Same composition as in delete: the row id is ANDed in front of the parenthesised
			// caller selection.
			String where = "_id" + "=" + idQuery;
			if (selection != null && !selection.equals("")) {
				where = where + " AND (" + selection + ")";
			}			
			cursor = mDb.query(tableStr, projection, where,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		log(LogUtils.getThreadName());
		String tableStr = getTableNameFromUri(uri);
		mDb = mDbHelper.getWritableDatabase();
		int count = 0;
		// 这里使用switch的原因是为了处理基于ID的更新而作
		switch (sUriMatcher.match(uri)) {
		case TABLE_SESSION:
		case TABLE_ACTIVITY:
		case TABLE_APP_EVENT:
		case TABLE_EXCEPTION_REPORT:
			// 不处理基于ID的操作
			count = mDb.update(tableStr, values, selection, selectionArgs);
			break;
		case TABLE_SESSION_ID:
		case TABLE_ACTIVITY_ID:
		case TABLE_APP_EVENT_ID:	
		case TABLE_EXCEPTION_REPORT_ID:	
			// 处理基于ID的操作
			long idUpdate = ContentUris.parseId(uri);
			String where = "_id" + "=" + idUpdate;
			// Uses Utils.isNotNull, rather than the inline null and empty check in delete and
			// query, to decide whether to append the caller selection.
			if (Utils.isNotNull(selection)) {
				where = where + " AND (" + selection + ")";
			}
			count = mDb.update(tableStr, values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);
		}
		// 通知Observer数据更改
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/*
	 * 由content://auth@/tablename构成的URI获取相应
	 * 的table name。 
	 */
	private String getTableNameFromUri(Uri uri) {
		String tableStr = null;
		// Row codes map to the same table as their whole-table code, and anything else throws;
		// this is what keeps the CRUD methods from opening the database for foreign URIs.
		switch (sUriMatcher.match(uri)) {
		case TABLE_SESSION:
		case TABLE_SESSION_ID:		
			tableStr = "session";
			break;
		case TABLE_ACTIVITY:
		case TABLE_ACTIVITY_ID:	
			tableStr = "activity";
			break;
		case TABLE_APP_EVENT:
		case TABLE_APP_EVENT_ID:	
			tableStr = "app_event";
			break;
		case TABLE_EXCEPTION_REPORT:
		case TABLE_EXCEPTION_REPORT_ID:	
			tableStr = "error_report";		
			break;
		default:
			throw new IllegalArgumentException("未知Uri:" + uri);	
		}
		log(LogUtils.getThreadName() + "tableStr:" + tableStr);
		return tableStr;
	}
	
	/**
	 * 仅供单元测试使用，返回Database的Helper对象
	 */
	public DatabaseHelper getOpenHelperForTest() {
		return mDbHelper;
	}
	
	private static void log(String logMessage) {
		LogUtils.log(TAG, logMessage);
	}
	
}
