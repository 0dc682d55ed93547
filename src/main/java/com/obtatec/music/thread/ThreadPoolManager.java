package com.obtatec.music.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's threads: a pool for work the user waits on, a low-priority pool for background work,
 * an unbounded pool for long network and disk work, one looper thread for tasks that need a
 * Looper, and the main thread.
 */
public class ThreadPoolManager {
    private static final int FOREGROUND_THREADS = 4;
    private static final int BACKGROUND_THREADS = 2;

    private static volatile ThreadPoolManager sInstance;

    private final ExecutorService mForegroundPool =
            Executors.newFixedThreadPool(FOREGROUND_THREADS, new NamedFactory("fg", Process.THREAD_PRIORITY_DEFAULT));
    private final ExecutorService mBackgroundPool =
            Executors.newFixedThreadPool(BACKGROUND_THREADS, new NamedFactory("bg", Process.THREAD_PRIORITY_BACKGROUND));
    private final ExecutorService mTimeConsumingPool =
            Executors.newCachedThreadPool(new NamedFactory("long", Process.THREAD_PRIORITY_BACKGROUND));
    private final Handler mLooperHandler;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ThreadPoolManager() {
        HandlerThread looperThread = new HandlerThread("music-looper", Process.THREAD_PRIORITY_BACKGROUND);
        looperThread.start();
        mLooperHandler = new Handler(looperThread.getLooper());
    }

    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public void executeForegroundTask(Runnable task) {
        mForegroundPool.execute(task);
    }

    public void executeBackgroundTask(Runnable task) {
        mBackgroundPool.execute(task);
    }

    public void executeTimeConsumingTask(Runnable task) {
        mTimeConsumingPool.execute(task);
    }

    /** Runs the task on the looper thread, so it may create handlers and query handlers. */
    public void executeNeedLooperTask(Runnable task) {
        mLooperHandler.post(task);
    }

    public void executeUiThreadTask(Runnable task) {
        mUiHandler.post(task);
    }

    private static class NamedFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger();
        private final String mName;
        private final int mPriority;

        NamedFactory(String name, int priority) {
            mName = name;
            mPriority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(mPriority);
                    r.run();
                }
            }, "music-" + mName + "-" + mCount.incrementAndGet());
        }
    }
}
