/*
 * Serves the download-record URIs to other components by forwarding each ContentProvider call
 * unchanged to the shared DBHelper. onCreate fetches that helper, so it must run before any other
 * call. getType gives no MIME type for any URI.
 */
package com.ixderex.music.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Keep
public class DownloadContentProvider extends ContentProvider {
    /**
     * Set only in onCreate; it is the same object that DBHelper.getInstance returns to every other
     * caller in the process.
     */
    DBHelper dbHelper;

    @Override
    public int delete(@NonNull Uri uri,  @Nullable String selection, @Nullable String[] selectionArgs) {
        return dbHelper.delete(uri, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable  ContentValues values) {
        return dbHelper.insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        // getInstance opens the database right away, so a failed open leaves a helper whose
        // methods return null or 0.
        dbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,  @Nullable String selection, @Nullable String[] selectionArgs,  @Nullable String sortOrder) {
        return dbHelper.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri,  @Nullable ContentValues values,  @Nullable String selection,  @Nullable String[] selectionArgs) {
        return dbHelper.update(uri, values, selection, selectionArgs);
    }
}
