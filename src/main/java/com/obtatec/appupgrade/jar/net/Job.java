package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtatec.appupgrade.jar.logic.AppUpgrade;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * One step of an upgrade (check, download, install) run on a worker thread. Messages go to
 * handleJobMessage on the main thread; sync messages are handled at once on the calling thread.
 */
public abstract class Job implements Runnable {
    protected final Context mContext;
    protected final String mPackageName;
    protected final AppUpgrade mAppUpgrade;
    private volatile boolean mCanceled;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleJobMessage(msg);
        }
    };

    protected Job(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        mAppUpgrade = AppUpgrade.get(packageName);
    }

    abstract void handleJobMessage(Message msg);

    protected void handleJobSyncMessage(Message msg) {
    }

    protected Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    protected void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    protected void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected Message obtainSyncMessage(int what) {
        return Message.obtain(null, what);
    }

    protected void sendSyncMessage(Message msg) {
        handleJobSyncMessage(msg);
    }

    public boolean cancel() {
        mCanceled = true;
        return true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    protected void consume(HttpEntity entity) {
        try {
            EntityUtils.consume(entity);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
