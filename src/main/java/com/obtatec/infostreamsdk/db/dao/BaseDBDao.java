/*
 * Runs insert, batch insert, query, delete and update against one table for a bean type.
 * Subclasses supply the table name, the bean-to-ContentValues mapping and the row-to-bean mapping.
 * Every operation locks on BaseDBDao.class, so work from all subclasses runs one call at a time.
 * Each call borrows the shared database from DatabaseManager and returns it in finally. Exceptions
 * are logged and swallowed, so callers see no failure: writes simply don't happen, and query
 * returns whatever it read so far.
 */
package com.obtatec.infostreamsdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obtatec.infostreamsdk.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDBDao<T> {

    private static final String TAG = "BaseDBDao";

    public abstract String getTabName();

    public abstract ContentValues getValues(T item);

    public abstract T createBean(Cursor cursor);

    public void insert(T item) {
        synchronized (BaseDBDao.class) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                db.insert(getTabName(), null, getValues(item));
            } catch (Exception e) {
                Log.d(TAG, "insert e --> " + e);
                e.printStackTrace();
            } finally {
                // closeDatabase runs only when openDatabase returned a database, which keeps it
                // paired with that open in DatabaseManager's count.
                if (db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
    }

    /**
     * Writes the whole list in one transaction; a null or empty list does nothing.
     */
    public void insert(List<T> data) {
        if (data != null && data.size() != 0) {
            synchronized (BaseDBDao.class) {
                SQLiteDatabase db = null;
                try {
                    db = DatabaseManager.getInstance().openDatabase();
                    db.beginTransaction();
                    for (T item : data) {
                        db.insert(getTabName(), null, getValues(item));
                    }
                    // Reached only if every insert ran without throwing; otherwise endTransaction
                    // below rolls back every row of the batch.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d(TAG, "insert e --> " + e);
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        // inTransaction is false when openDatabase or beginTransaction threw, and
                        // then there is no transaction to end.
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }
            }
        }
    }

    /**
     * Arguments go straight to SQLiteDatabase.query with no grouping. Null columns selects every
     * column, and a null orderBy or limit applies none. The result is never null: no match or an
     * early error gives an empty list, and a later error gives the rows read before it.
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs,
            String orderBy, String limit) {
        synchronized (BaseDBDao.class) {
            List<T> data = new ArrayList<T>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                cursor = db.query(getTabName(), columns, selection, selectionArgs, null, null,
                        orderBy, limit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        T item = createBean(cursor);
                        data.add(item);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "query e --> " + e);
                e.printStackTrace();
            } finally {
                // The cursor is closed before the shared database is released.
                closeCursor(cursor);
                if (db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
            return data;
        }
    }

    public void delete(String whereClause, String[] whereArgs) {
        synchronized (BaseDBDao.class) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                db.delete(getTabName(), whereClause, whereArgs);
            } catch (Exception e) {
                Log.d(TAG, "delete e --> " + e);
                e.printStackTrace();
            } finally {
                if (db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
    }

    public void update(T item, String whereClause, String[] whereArgs) {
        synchronized (BaseDBDao.class) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                db.update(getTabName(), getValues(item), whereClause, whereArgs);
            } catch (Exception e) {
                Log.d(TAG, "update e --> " + e);
                e.printStackTrace();
            } finally {
                if (db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
