// Stand-in for the ad SDK's shared database opener (ad services are not rebuilt): counts users of one SQLHelper.
package com.obtatec.ad.sdkbase.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.obtatec.ad.sdkbase.common.utils.UIUtils;

public class DatabaseManager {
    private static DatabaseManager sInstance;
    private final SQLHelper mHelper = new SQLHelper(UIUtils.getContext());
    private int mOpenCount;
    private SQLiteDatabase mDatabase;

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCount++ == 0) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCount > 0 && --mOpenCount == 0) {
            mDatabase.close();
        }
    }
}
