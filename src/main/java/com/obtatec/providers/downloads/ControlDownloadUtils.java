/*
 * Controls downloads by writing directly to rows of the system downloads provider, each addressed
 * by appending the download id to the all-downloads URI. Pausing sets the control column.
 * Continuing sets control to run and status to pending. Restarting first checks through
 * DownloadManager that the download has ended, then resets progress, total size, file path, status
 * and failure count. Continuing and restarting also clear the custom network-type prompt column
 * when needPromptNetworkType finds an unfinished download on mobile data with that flag set.
 */
package com.obtatec.providers.downloads;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Downloads;
import android.util.Log;

/**
 * Manipulating download task.
 */
public class ControlDownloadUtils {

    public static final String TAG = "DownloadManagerTools";

    /**
     * Pause the status of downloading task by setting the "control" field in database to
     * "CONTROL_PAUSED"
     * 
     * @param context
     * @param downloadId
     */
    public static final void pauseDownload(Context context, long downloadId) {
        Log.i(TAG, "pauseDownload---> getPackageName : " + context.getPackageName() + " ; downloadId : " + downloadId);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
        Uri contentUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, downloadId);
        // No selection is passed because the id in the URI picks the row; if no row has that id,
        // update changes nothing.
        cr.update(contentUri, values, null, null);
    }

    /**
     * Resume the status of pausing task by setting "control" state to "CONTROL_RUN" and "status" state to
     * "STATUS_PENDING" in database.
     * 
     * @param context
     * @param downloadId
     */
    public static final void continueDownload(Context context, long downloadId) {
        Log.i(TAG, "continueDownload---> getPackageName : " + context.getPackageName() + " ; downloadId : " + downloadId);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        // reset the network type prompt field
        if (needPromptNetworkType(context, downloadId))
            values.put(COLUMN_NETWORK_TYPE_PROMPT, 0);

        // For example, a paused row with prompt value 1 while the active network is mobile makes
        // the check true, so this update also writes 0 to the prompt column; on Wi-Fi the flag is
        // left unchanged.
        Uri contentUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, downloadId);
        cr.update(contentUri, values, null, null);
    }

    /**
     * Re-download the task that fail to download. The field of "control" and "status" in database will be
     * reset to initial value.
     * 
     * @param context
     * @param downloadId
     */
    public static final void restartDownload(Context context, long downloadId) {
        // get the download information that is going to restart.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id filter returns at most one row; for an unknown id the cursor is empty,
        // isAfterLast is true at once, and the reset below still runs.
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                final int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Only failed or successful downloads pass; running, pending or paused ones throw
                // IllegalArgumentException, and the finally block still closes the cursor.
                if (status == DownloadManager.STATUS_FAILED
                        || status == DownloadManager.STATUS_SUCCESSFUL) {
                    // finished downloads can be restarted
                } else {
                    throw new IllegalArgumentException(
                            "Cannot restart incomplete download: "
                                    + cursor.getLong(cursor
                                            .getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        } finally {
            cursor.close();
        }

        Log.i(TAG, "restartDownload---> getPackageName : " + context.getPackageName() + " ; downloadId : " + downloadId);
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Progress goes back to 0, the total is set to -1 to mark its size as not yet known, and
        // the stored file path is cleared so the download starts over.
        values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, -1);
        values.putNull(Downloads.Impl._DATA);
        values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        // Uses a literal column name so that the restarted download begins with zero recorded
        // failures.
        values.put("numfailed", 0);
        // reset the network type prompt field
        if (needPromptNetworkType(context, downloadId))
            values.put(COLUMN_NETWORK_TYPE_PROMPT, 0);

        Uri contentUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, downloadId);
        cr.update(contentUri, values, null, null);
    }

    // judge if need prompt network type (on mobile network)
    public static boolean needPromptNetworkType(Context mContext, long downloadId) {
        // Stays false when an exception is thrown or when no row meets the conditions.
        boolean isNeed = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = mContext.getContentResolver();

            // Queries only the row for downloadId, reading its id, its status and the custom
            // prompt column.
            cursor = cr.query(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, downloadId), new String[] {
                    Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS,
                    COLUMN_NETWORK_TYPE_PROMPT
            }, null, null, null);
            int idIndex = 0;
            int promptIndex = 0;
            int statusIndex = 0;
            // If the query returns null, the indexes stay 0 and moveToFirst below throws, which
            // the catch turns into a false result.
            if (cursor != null) {
                promptIndex = cursor.getColumnIndex(COLUMN_NETWORK_TYPE_PROMPT);
                idIndex = cursor.getColumnIndex(Downloads.Impl._ID);
                statusIndex = cursor.getColumnIndex(Downloads.Impl.COLUMN_STATUS);
            }

            int id;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(idIndex);
                // A successful download never needs the prompt; any other status needs it only
                // when the active network is mobile and the prompt column holds 1.
                if (cursor.getInt(statusIndex) != Downloads.Impl.STATUS_SUCCESS) {
                    NetworkInfo activeInfo = getActiveNetworkInfo(mContext);
                    if (activeInfo != null
                            && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE
                            && cursor.getInt(promptIndex) == 1) {
                        isNeed = true;
                        Log.i(TAG, "Need Prompt Network Type  id = " + id);
                        // The first matching row decides the result, and no later rows are
                        // checked.
                        break;
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.i(TAG, "isNeed = " + isNeed);
        return isNeed;
    }

    /**
     * Returns null when the connectivity service is unavailable or no network is active, and
     * callers then treat the device as not being on mobile data.
     */
    private static NetworkInfo getActiveNetworkInfo(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w(TAG, "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            Log.v(TAG, "network is not available");
        }
        return activeInfo;
    }

    /**
     * Extra column in the downloads table: needPromptNetworkType treats the value 1 as set, and
     * continueDownload and restartDownload write 0 to clear it.
     */
    public static final String COLUMN_NETWORK_TYPE_PROMPT = "network_type_prompt";

}
