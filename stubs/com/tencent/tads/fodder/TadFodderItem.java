// Stand-in for the Tencent ad SDK's material record (ad services are not rebuilt).
package com.tencent.tads.fodder;

import android.content.ContentValues;
import android.database.Cursor;

public class TadFodderItem {
    public String vid;
    public String md5;
    public String url;
    public int size;
    public int progress;

    public TadFodderItem(String vid, String md5, String url) {
        this.vid = vid;
        this.md5 = md5;
        this.url = url;
    }

    public static TadFodderItem getRecord(String vid) {
        Cursor cursor = TadDBHelper.query(null, TadDBHelper.COL_VID + " = ?", new String[] {vid}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TadFodderItem item = new TadFodderItem(vid,
                    cursor.getString(cursor.getColumnIndexOrThrow(TadDBHelper.COL_MD5)),
                    cursor.getString(cursor.getColumnIndexOrThrow(TadDBHelper.COL_URL)));
            item.size = cursor.getInt(cursor.getColumnIndexOrThrow(TadDBHelper.COL_SIZE));
            item.progress = cursor.getInt(cursor.getColumnIndexOrThrow(TadDBHelper.COL_PROGRESS));
            return item;
        } finally {
            cursor.close();
        }
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        cv.put(TadDBHelper.COL_VID, vid);
        cv.put(TadDBHelper.COL_MD5, md5);
        cv.put(TadDBHelper.COL_URL, url);
        cv.put(TadDBHelper.COL_SIZE, size);
        cv.put(TadDBHelper.COL_PROGRESS, progress);
        cv.put(TadDBHelper.COL_TIME, System.currentTimeMillis());
        return cv;
    }

    public void insert() {
        TadDBHelper.insert(values());
    }

    public void update() {
        TadDBHelper.update(values(), TadDBHelper.COL_VID + " = ?", new String[] {vid});
    }

    public void updateUrl() {
        ContentValues cv = new ContentValues();
        cv.put(TadDBHelper.COL_URL, url);
        TadDBHelper.update(cv, TadDBHelper.COL_VID + " = ?", new String[] {vid});
    }

    /** Finished when the whole file was fetched; with checkSize, only when its size is known. */
    public boolean isFinished(boolean checkSize) {
        return progress > 0 && (!checkSize || progress >= size);
    }
}
