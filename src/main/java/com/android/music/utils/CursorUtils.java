package com.android.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content queries that give null instead of throwing.
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogUtil.e(TAG, "query " + uri + " failed: " + e);
            return null;
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
