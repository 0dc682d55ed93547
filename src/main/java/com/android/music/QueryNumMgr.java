/*
 * Counts songs, artists, albums, folders, download-folder tracks and members of the my_featured
 * playlist in the MusicStore provider, caching each count for getNum. startQuery posts a QUERY
 * message to DatabaseHandler, which runs on a private looper thread owned by HandlerRunnable and
 * issues each count through QueryHandler. QueryHandler's onQueryComplete stores the cursor's row
 * count in the field picked by the token and then calls the QueryReturn listener.
 * displaySdCardState is a separate check that shows or hides the database error on the hosting
 * activity. quitRunnable ends the private thread.
 */
package com.android.music;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.Log;

import com.android.music.provider.MusicStore;

/**
 * query music count in database
 */
public class QueryNumMgr {
    private final String TAG = "QueryNumMgr";
    private Context mContext;
    /**
     * Built on the constructing thread, so its onQueryComplete callbacks run on that thread's
     * looper, even though the worker thread issues the queries.
     */
    private QueryHandler mQueryHandler;
    /**
     * Runs on the worker looper and only issues queries; it never reads results.
     */
    private DatabaseHandler mDatabaseHandler;

    /**
     * QUERY is the message code for DatabaseHandler; the 101 to 107 values are AsyncQueryHandler
     * tokens that onQueryComplete switches on to choose which count to store.
     */
    private static final int QUERY = 0;
    private static final int QUERY_SDCARD_STATE = 101;
    private static final int QUERY_FEATURE = 102;
    private static final int QUERY_SONG = 103;
    private static final int QUERY_ARTIST = 104;
    private static final int QUERY_ALBUM = 105;
    private static final int QUERY_FOLDER = 106;
    private static final int QUERY_DOWNLOAD = 107;

    /**
     * Cached counts, each zero until its query completes; written in onQueryComplete (mFeaturedNum
     * also on the worker thread when no playlist exists) and read by getNum.
     */
    private int mFeaturedNum;
    private int mSongsNum;
    private int mArtistNum;
    private int mAlbumNum;
    private int mFolderNum;
    private int mDownloadNum;
    private HandlerRunnable mHandlerRunnable;

    /**
     * Called once per completed query, so one full refresh fires notifyChange up to six times.
     */
    private QueryReturn mQueryReturn;

    public interface QueryReturn {
        void notifyChange();
    }

    /**
     * Owns a dedicated thread with its own Looper so DatabaseHandler work stays off the caller's
     * thread.
     */
    private class HandlerRunnable implements Runnable {
        private Looper mLooper;
        private final Object mObject = new Object();

        /**
         * Blocks the caller until run() has published its Looper, so getLooper() is non-null once
         * the constructor returns.
         */
        HandlerRunnable(String name) {
            Thread th = new Thread(this, name);
            th.start();
            th.setPriority(Thread.NORM_PRIORITY);

            // wait until the worker thread has prepared its looper
            synchronized (mObject) {
                // Re-checking the field means a spurious wakeup, or an interrupt (only logged),
                // does not end the wait early; if run() already set the looper, no wait happens.
                while (mLooper == null) {
                    try {
                        mObject.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public Looper getLooper() {
            return mLooper;
        }

        @Override
        public void run() {
            // Prepares and publishes the looper under the lock the constructor waits on, then
            // loops outside it so the lock is released.
            synchronized (mObject) {
                Looper.prepare();
                mLooper = Looper.myLooper();
                mObject.notifyAll();
            }
            Looper.loop();
        }

        public void quit() {
            // Looper.quit() drops any QUERY messages still pending.
            mLooper.quit();
        }
    }

    /**
     * Must run on a thread that has a Looper, because QueryHandler binds its callbacks to the
     * current thread's looper.
     */
    public QueryNumMgr(Context context) {
        mHandlerRunnable = new HandlerRunnable("Database_query");
        mDatabaseHandler = new DatabaseHandler(mHandlerRunnable.getLooper());
        mContext = context;
        if (mQueryHandler == null) {
            mQueryHandler = new QueryHandler(mContext.getContentResolver());
        }
    }

    /**
     * Removing pending QUERY first coalesces bursts: calls at 0 ms and 300 ms with needDelay true
     * leave one message, handled about 800 ms after the first call.
     */
    public void startQuery(boolean needDelay) {
        Log.d(TAG, "startQuery()+++");
        mDatabaseHandler.removeMessages(QUERY);
        if (needDelay) {
            mDatabaseHandler.sendEmptyMessageDelayed(QUERY, 500);
        } else {
            mDatabaseHandler.sendEmptyMessage(QUERY);
        }
    }

    private class DatabaseHandler extends Handler {
        DatabaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each call only enqueues an asynchronous query, so this returns before any count has
            // changed.
            case QUERY:
                queryAlubumsNum();
                queryArtistsNum();
                queryFeaturedsNum();
                queryFoldersNum();
                queryDownloads();
                querySongsNum();
                break;
            }
        }
    }

    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null) {
                Log.d(TAG, "token=" + token + " size=" + cursor.getCount());
            }

            switch (token) {
            // Any music row means the store is readable, so the error is hidden and now-playing
            // refreshed; a null or empty cursor shows the error and returns before notifyChange.
            // Both casts require mContext to be a MusicCenterActivity.
            case QUERY_SDCARD_STATE:
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.close();
                    MusicUtils.hideDatabaseError((MusicCenterActivity) mContext);
                    MusicUtils.updateNowPlaying((MusicCenterActivity) mContext);
                } else {
                    MusicUtils.displayCenterLayoutDatabaseError((MusicCenterActivity) mContext);
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                break;
            // Each count case stores zero for a null cursor, otherwise the row count, and closes
            // the cursor after reading it.
            case QUERY_FEATURE:
                if (cursor == null) {
                    mFeaturedNum = 0;
                } else {
                    mFeaturedNum = cursor.getCount();
                    cursor.close();
                }
                break;
            case QUERY_SONG:
                if (cursor == null) {
                    mSongsNum = 0;
                } else {
                    mSongsNum = cursor.getCount();
                    cursor.close();
                }
                break;
            case QUERY_ARTIST:
                if (cursor == null) {
                    mArtistNum = 0;
                } else {
                    mArtistNum = cursor.getCount();
                    cursor.close();
                }
                break;
            case QUERY_ALBUM:
                if (cursor == null) {
                    mAlbumNum = 0;
                } else {
                    mAlbumNum = cursor.getCount();
                    cursor.close();
                }
                break;
            case QUERY_FOLDER:
                if (cursor == null) {
                    mFolderNum = 0;
                } else {
                    mFolderNum = cursor.getCount();
                    cursor.close();
                }
                break;
            case QUERY_DOWNLOAD:
                if (cursor == null) {
                    mDownloadNum = 0;
                } else {
                    mDownloadNum = cursor.getCount();
                    cursor.close();
                }
                break;
            }
            // Reached for every token that did not return early, including a successful storage
            // check.
            if (mQueryReturn != null) {
                mQueryReturn.notifyChange();
            } else {
                Log.d(TAG, "mQueryReturn = null");
            }
        }
    }


    /**
     * For playlist id 7 the URI is the playlists base followed by /7/members. An id of 0 or less
     * sets the count to 0 directly, with no query and so no notifyChange.
     */
    private void queryFeaturedsNum() {
        long playlistId = MusicUtils.idForplaylist(mContext, "my_featured");
        if (playlistId > 0) {
            String[] selectionArgs = null;
            String playlist = String.valueOf(playlistId);
            Uri uri = Uri.parse(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + playlist + "/" + "members");
            String[] projection = new String[] {
                    "_id"
            };
            mQueryHandler.startQuery(QUERY_FEATURE, null, uri, projection, null, selectionArgs,
                    null);
        } else {
            mFeaturedNum = 0;
        }

    }

    /**
     * Uses the same selection as querySongsNum, but its result only toggles the error layout
     * instead of storing a count.
     */
    public void displaySdCardState() {
        Log.d(TAG, "displaySdCardState");
        String selection = "title != ''";
        selection = selection + " AND is_music=1";
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        mQueryHandler.startQuery(QUERY_SDCARD_STATE, null, uri, new String[] {
                "_id"
        }, selection, null, null);
    }

    /**
     * Counts rows with a non-empty title that are flagged as music.
     */
    private void querySongsNum() {
        String selection = "title != ''";
        selection = selection + " AND is_music=1";
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {
                "_id"
        };
        mQueryHandler.startQuery(QUERY_SONG, null, uri, columns, selection, null, null);
    }

    /**
     * Requires getVolumePaths() to return at least one path, since paths[0] is read
     * unconditionally. Only rows whose _folder equals a Music directory exactly are counted, not
     * rows in its subfolders.
     */
    private void queryDownloads() {
        StorageManager storageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);

        // Uses the first one or two volume paths. With volumes <a> and <b>, the selection reads
        // _folder='<a>/Music' OR _folder='<b>/Music'.
        String[] paths = storageManager.getVolumePaths();

        StringBuilder where = new StringBuilder();

        String path1 = "_folder='" + paths[0] + "/Music" + "'";
        String path2 = paths.length > 1 ? " OR _folder='" + paths[1] + "/Music" + "'" : "";
        where.append(path1 + path2);
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {
                "_id"
        };
        mQueryHandler.startQuery(QUERY_DOWNLOAD, null, uri, columns, where.toString(), null, null);
    }

    private void queryArtistsNum() {
        Uri uri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {
                "_id"
        };
        mQueryHandler.startQuery(QUERY_ARTIST, null, uri, columns, null, null, null);
    }

    /**
     * The cursor holds one row per distinct non-null album, so its row count is the album count:
     * tracks on albums A, A and B give 2.
     */
    private void queryAlubumsNum() {
        Uri uri = MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String where = null;
        String[] columns = new String[] {
                "_id"
        };
        // the closing/opening parentheses turn the selection into a GROUP BY clause
        where = "album is not null";
        where += ") group by (album";

        mQueryHandler.startQuery(QUERY_ALBUM, null, uri, columns, where, null, null);
    }

    /**
     * Same grouping approach as queryAlubumsNum: one row per distinct non-null _folder among music
     * rows, so ten tracks spread over two folders count as 2.
     */
    private void queryFoldersNum() {
        Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {
                "_id"
        };
        StringBuilder where = new StringBuilder();
        where.append("_folder is not null and is_music =1) group by (_folder");

        mQueryHandler.startQuery(QUERY_FOLDER, null, uri, columns, where.toString(), null, null);
    }

    /**
     * Unknown ids, and categories whose query has not completed yet, give 0.
     */
    public int getNum(int rid) {
        int numbers = 0;
        switch (rid) {
        case R.id.shelf_featured:
            numbers = mFeaturedNum;
            break;
        case R.id.shelf_album:
            numbers = mAlbumNum;
            break;
        case R.id.shelf_artist:
            numbers = mArtistNum;
            break;
        case R.id.shelf_folder:
            numbers = mFolderNum;
            break;
        case R.id.shelf_songs:
            numbers = mSongsNum;
            break;
        case R.id.shelf_download:
            numbers = mDownloadNum;
            break;
        default:
            break;

        }
        return numbers;
    }

    /**
     * A null listener is allowed; completed queries are then only logged.
     */
    public void setQueryReturn(QueryReturn qr) {
        mQueryReturn = qr;
    }

    /**
     * After this the worker looper has stopped, so QUERY messages from startQuery are no longer
     * handled.
     */
    public void quitRunnable() {
        mHandlerRunnable.quit();
        mHandlerRunnable = null;
    }

}
