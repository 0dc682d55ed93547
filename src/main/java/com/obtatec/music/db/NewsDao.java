/*
 * Keeps headline news entities in the SQLite table "news" through a single shared instance that
 * owns one OperationCardNewsDBHelper. Inserts first query by news_id and write the row only when
 * no match exists. Reads return at most 100 rows, walking the query result backwards from its last
 * row. deleteOldNews trims the table back to 100 rows by removing the rows with the smallest _id
 * values.
 */
package com.obtatec.music.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.music.facade.infostream.HeadlineNewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO layer for NewsEntity.
 */
public class NewsDao {
    private static final int MAX_NEWS_COUNT = 100;
    private static final String TAG = "InfoStream_Db";
    private static volatile NewsDao sInstance = null;
    private OperationCardNewsDBHelper mNewsDbHelper;

	 /**
	  * Uses double-checked locking on the volatile sInstance. The context matters only on the
	  * first call; later calls ignore their argument.
	  */
	 public static NewsDao getInstance(Context ctx) {
	        if (sInstance == null) {
	            synchronized (NewsDao.class) {
	                if (sInstance == null) {
	                    sInstance = new NewsDao(ctx);
	                }
	            }
	        }
	        return sInstance;
	 }

    private NewsDao(Context ctx) {
    	mNewsDbHelper = new OperationCardNewsDBHelper(ctx);
    }

    /**
     * Grabs the newest news entities, at most MAX_NEWS_COUNT of them.
     * <p>
     * Notice: if an error occurs while querying, the entities read so far are returned.
     * </p>
     * @return news entity list which might be empty
     */
    public List<HeadlineNewsEntity> queryAllNewsEntities() {
        List<HeadlineNewsEntity> newsList = new ArrayList<HeadlineNewsEntity>();
        SQLiteDatabase database = mNewsDbHelper.getReadableDatabase();
        if (database == null) {
            return newsList;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM news", null);
            // Rows are collected in reverse cursor order, stopping after 100 rows or at the first
            // row. With 150 rows, positions 150 down to 51 are returned.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    HeadlineNewsEntity entity = HeadlineNewsEntity.createFromCursor(cursor);
                    newsList.add(entity);
				} while (newsList.size() < MAX_NEWS_COUNT && cursor.moveToPrevious());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newsList;
    }

    /**
     * Returns the new row id. It returns -1 for a null entity, for an existing news_id, for a
     * failed existence check, and when insert itself fails.
     */
    public long insertNewsEntityIfNotExited(HeadlineNewsEntity newsEntity) {
        if (newsEntity == null) {
		    return -1L;
        }
        if (isNewsNotExisted(newsEntity)) {
            return insertNewsEntity(newsEntity);
        }
        return -1L;
    }

    /**
     * Delete news rows from database by their row ids.
     */
    private void deleteNewsEntityById (long[] ids) {
        // Issues one delete per id and reuses the single-element argument array on each pass.
        if (ids != null && ids.length != 0) {
            SQLiteDatabase database = mNewsDbHelper.getWritableDatabase();
            String table = "news";
            String whereClause = "_id=?";
            String[] whereArgs = new String[1];

            for (long id : ids) {
                whereArgs[0] = String.valueOf(id);
                database.delete(table, whereClause, whereArgs);
            }
        }
    }

	public void
	deleteOldNews() {
		SQLiteDatabase database = mNewsDbHelper.getWritableDatabase();
		if(database == null) {
			return;
		}
		final String keyId = "_id";
		final String tableName = "news";
		final String[] columns = new String[] {keyId};
		// Sorting by _id in ascending order puts the rows to delete at the front of the cursor.
		Cursor cursor = database.query(tableName, columns, null, null, null ,null, keyId + " ASC");
		// Does nothing when the table holds 100 rows or fewer. With 130 rows, len is 30, and the
		// 30 smallest _id values are deleted.
		if(cursor != null && cursor.moveToFirst() && cursor.getCount() > MAX_NEWS_COUNT) {
			final int index = cursor.getColumnIndex(keyId);
			final int len = cursor.getCount() - MAX_NEWS_COUNT;
			final long[] ids = new long[len];
			// Reads the current row and then advances. Because len is less than the row count, the
			// cursor never moves past its last row.
			for(int i=0; i<len; ++i) {
				final long id = cursor.getLong(index);
				ids[i] = id;
				cursor.moveToNext();
			}
			deleteNewsEntityById(ids);
		}
		if (cursor != null) {
			cursor.close();
		}
	}


    private long insertNewsEntity(HeadlineNewsEntity newsEntity) {
        if (newsEntity == null) {
		    return -1L;
        }
        long result = -1L;
        SQLiteDatabase database = mNewsDbHelper.getWritableDatabase();
        if (database != null) {
            ContentValues values = transformNewsEntity(newsEntity);
            result = database.insert("news", null, values);
        }
        return result;
    }

    /**
     * Returns true only when the query succeeds and finds no match. A null entity, an unavailable
     * database or any exception returns false, which stops the insert.
     */
    private boolean isNewsNotExisted(HeadlineNewsEntity newsEntity) {
        if (newsEntity == null) {
			return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = mNewsDbHelper.getReadableDatabase();
            if (database != null) {
                String[] columns = new String[] {
                    "news_id"
                };
                String selection = "news_id=?";
                String[] selectionArgs = new String[] {
                    newsEntity.getNewsId()
                };
                cursor = database.query("news", columns, selection, selectionArgs, null, null,
                        null);
                result = (cursor.getCount() == 0 ? true : false);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The keys must match the column names of the "news" table.
     */
    private ContentValues transformNewsEntity(HeadlineNewsEntity newsEntity) {
        if (newsEntity == null) {
		    return null;
        }
        ContentValues contentValues = new ContentValues();
		contentValues.put("news_id", newsEntity.getNewsId());
		contentValues.put("title", newsEntity.getTitle());
		contentValues.put("template", newsEntity.getTemplate());
		contentValues.put("tag", newsEntity.getTag());
		contentValues.put("source", newsEntity.getSource());
		contentValues.put("picUrl1", newsEntity.getPicUrl1());
		contentValues.put("picUrl2", newsEntity.getPicUrl2());
		contentValues.put("picUrl3", newsEntity.getPicUrl3());
		contentValues.put("linkUrl", newsEntity.getLinkUrl());
		contentValues.put("hasVedio", newsEntity.getHasVedio());
		contentValues.put("isTopNews", newsEntity.getIsTopNews());
		contentValues.put("adId", newsEntity.getAdId());
		contentValues.put("logExtra", newsEntity.getLogExtra());
		contentValues.put("groupId", newsEntity.getGroupId());
		// arrival_ts takes getArrivalTimestamp, while arrival_tt takes getTimestamp.
		contentValues.put("arrival_ts", newsEntity.getArrivalTimestamp());
		contentValues.put("arrival_tt", newsEntity.getTimestamp());
        return contentValues;
    }
}
