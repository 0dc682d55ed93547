package com.android.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.music.alphabetindexer.MusicSectionIndexer;
import com.android.music.utils.LogUtil;

/**
 * Runs a content query on a shared background thread and hands the cursor back on the thread
 * that created this handler, together with a MusicSectionIndexer built from its TITLE column.
 * initHandler() must be called before the first startQuery().
 */
public abstract class AsyncQueryForSectionHandler extends Handler {
    private static final String TAG = "AsyncQueryForSectionHandler";

    private static Looper sLooper = null;

    private final ContentResolver mResolver;
    private Handler mWorkerThreadHandler;

    protected static final class WorkerArgs {
        Uri uri;
        Handler handler;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String orderBy;
        Object cookie;
        Cursor cursor;
        MusicSectionIndexer indexer;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;
            try {
                Cursor cursor = mResolver.query(args.uri, args.projection, args.selection,
                        args.selectionArgs, args.orderBy);
                if (cursor != null) {
                    cursor.getCount();
                    args.indexer = new MusicSectionIndexer(cursor);
                    cursor.moveToPosition(-1);
                }
                args.cursor = cursor;
            } catch (Exception e) {
                LogUtil.e(TAG, "query failed " + e);
                args.cursor = null;
            }
            Message reply = args.handler.obtainMessage(msg.what);
            reply.obj = args;
            reply.sendToTarget();
        }
    }

    public AsyncQueryForSectionHandler(ContentResolver cr) {
        mResolver = cr;
    }

    public void initHandler() {
        synchronized (AsyncQueryForSectionHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryForSectionWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = new WorkerHandler(sLooper);
    }

    public void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        args.orderBy = orderBy;
        args.cookie = cookie;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    protected abstract void onQueryComplete(int token, Object cookie, Cursor cursor,
            MusicSectionIndexer sectionIndexer);

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        onQueryComplete(msg.what, args.cookie, args.cursor, args.indexer);
    }
}
