/*
 * Keeps tracking URLs that could not be reported in the SQLite table "trackers", each row holding
 * the URL and the time in milliseconds at which it was stored. addTracker inserts rows.
 * getTrackerCaches purges rows older than Config.sExpirationTime and returns the rest keyed by row
 * id. removeTrackerCaches deletes rows by those ids. Every method locks on DatabaseManager.class
 * and closes the database in a finally block after opening it, so calls made through this DAO from
 * different threads run one at a time.
 */
package com.obtatec.ad.sdkbase.core.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.db.DatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackerDao {

    public static final String TABLE = "trackers";
    public static final String COLUMN_TRACK_URL = "url";
    /**
     * Holds System.currentTimeMillis() taken at insertion; both expiry and the query ordering
     * compare against this value.
     */
    public static final String COLUMN_TRACK_TIME = "last_reque_time";
    /**
     * DatabaseManager singleton; every method here calls openDatabase and later closeDatabase on
     * it.
     */
    private DatabaseManager mTrackerDaoManager = DatabaseManager.getInstance();

    /**
     * 首先清理过期的数据，然后返回正常的本地缓存，如果没有本地缓存则返回空的Map
     *
     * @return id到上报链接的映射
     */
    public Map<String, String> getTrackerCaches() {
        // All three methods lock the same class object, so a purge cannot interleave with an
        // insert or delete made through this DAO.
        synchronized (DatabaseManager.class) {
            Map<String, String> eroMsgs = new HashMap<String, String>();
            Cursor cursor = null;
            // Rows stored at or after this instant are kept. For example, with an expiration of
            // 3,600,000 ms, a row inserted two hours ago is older than the cutoff and is dropped.
            long expTime = System.currentTimeMillis() - Config.sExpirationTime;
            try {
                SQLiteDatabase db = mTrackerDaoManager.openDatabase();
                // Expired rows are deleted before the query, so they are removed from disk and not
                // only filtered out of the result.
                db.delete(TABLE, COLUMN_TRACK_TIME + " < ?", new String[]{"" + (System.currentTimeMillis() -
                        Config.sExpirationTime)});
                // Selects only the row id and URL of the surviving rows; the id is what
                // removeTrackerCaches later needs.
                cursor = db.query(TABLE, new String[]{"_id", COLUMN_TRACK_URL}, COLUMN_TRACK_TIME + " >= ?", new
                        String[]{"" + expTime}, null, null, COLUMN_TRACK_TIME);

                // On an empty table the empty map is returned, and the finally block still closes
                // the cursor and the database.
                if (!cursor.moveToFirst()) {
                    return eroMsgs;
                }

                eroMsgs = new HashMap<String, String>();

                while (!cursor.isAfterLast()) {
                    // Column 0 is the _id as text and column 1 the URL, matching the projection
                    // above.
                    eroMsgs.put(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                mTrackerDaoManager.closeDatabase();
            }
            return eroMsgs;
        }

    }

    /**
     * 删除缓存
     *
     * @param keys 需要删除的缓存数据的id
     */
    public void removeTrackerCaches(Set<String> keys) {
        synchronized (DatabaseManager.class) {
            // A null or empty set returns before the database is opened, so no open/close pair
            // happens.
            if (keys == null || keys.isEmpty()) {
                return;
            }

            SQLiteDatabase db = null;

            try {
                db = mTrackerDaoManager.openDatabase();
                // All deletes share one transaction, so if any delete throws, none of them take
                // effect.
                db.beginTransaction();

                for (String key : keys) {
                    db.delete(TABLE, "_id = ? ", new String[]{key});
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // The inTransaction check covers the case where beginTransaction itself failed
                    // after the database opened.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    // closeDatabase runs only when openDatabase returned, keeping opens and closes
                    // paired.
                    mTrackerDaoManager.closeDatabase();
                }
            }
        }
    }

    /**
     * 添加缓存上报信息
     *
     * @param trackersInfo List
     */
    public void addTracker(List<String> trackersInfo) {
        synchronized (DatabaseManager.class) {
            // Null or empty input returns without opening the database.
            if (trackersInfo == null || trackersInfo.isEmpty()) {
                return;
            }

            SQLiteDatabase db = null;

            try {
                db = mTrackerDaoManager.openDatabase();
                db.beginTransaction();

                for (String trackerInfo : trackersInfo) {
                    AdLogUtils.d("track  : ");
                    AdLogUtils.d(trackerInfo);
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TRACK_URL, trackerInfo);
                    // Each row is stamped with the current time, which starts its expiration
                    // window for getTrackerCaches.
                    values.put(COLUMN_TRACK_TIME, System.currentTimeMillis());
                    // Each URL becomes its own row with a new _id, so a repeated URL is stored
                    // once per occurrence.
                    db.insert(TABLE, null, values);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    mTrackerDaoManager.closeDatabase();
                }
            }
        }
    }
}
