package com.android.music.online.communication;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the online pool's threads: named name-1, name-2, ..., running at the given Android thread
 * priority, and cancelable: a cancelled thread is interrupted and reports it once.
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final String mName;
    private final int mPriority;
    private final AtomicInteger mNumber = new AtomicInteger();

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new CancelableThread(r, mName + '-' + mNumber.incrementAndGet());
    }

    public class CancelableThread extends Thread {
        private volatile boolean mCancelled;

        CancelableThread(Runnable r, String name) {
            super(r, name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(mPriority);
            super.run();
        }

        public void cancelThread() {
            mCancelled = true;
            interrupt();
        }

        /** Whether the thread was cancelled since the last call; clears the mark and the interrupt. */
        public boolean isThreadCancelled() {
            boolean cancelled = mCancelled;
            mCancelled = false;
            Thread.interrupted();
            return cancelled;
        }
    }
}
