/*
 * Runs submitted Job objects on one lazily created executor, whose waiting work sits in a priority
 * queue ordered by Job.compareTo. submit wraps each job in a Worker, which is both the Runnable
 * the executor runs and the Future handed back to the caller. A worker records its running thread
 * so cancel can tell queued work from running work. When run ends, the job reference is dropped.
 * getTaskid and getTaskList give callers a shared id counter and handle map.
 */
package com.android.music.online.communication;

import com.android.music.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    /**
     * The queue is unbounded, so the executor starts only these 4 threads and any further jobs
     * wait in the queue.
     */
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 10;
    public static int sPrioPolicy = Constant.FIFO;

    private static ThreadPool sPool = null;

    /**
     * Elements must be Comparable, which Worker is, and only waiting workers are ordered here.
     */
    PriorityBlockingQueue<Runnable> mTaskQueue = new PriorityBlockingQueue<Runnable>();

    private final AtomicInteger mNumber = new AtomicInteger();

    /** Submitted work by the id or name its caller cancels it with. */
    private final Map<Object, Future> mTaskList = new ConcurrentHashMap<Object, Future>();

    private ExecutorService mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, mTaskQueue,
            new PriorityThreadFactory("Gionee_Online", 1));

    private ThreadPool() {
        
    }

    /**
     * Synchronized so that concurrent first calls still create a single pool.
     */
    public static synchronized ThreadPool getInstance() {
        if (sPool == null) {
            sPool = new ThreadPool();
        }
        return sPool;
    }

    /**
     * Ids start at 1 and do not repeat until the int wraps.
     */
    public int getTaskid() {
        return mNumber.incrementAndGet();
    }

    public Map<Object, Future> getTaskList() {
        return mTaskList;
    }

    /**
     * The returned Worker is the handle a caller uses to cancel the job or poll its progress.
     */
    public Future submit(Job job) {
        Worker w = new Worker(job);
        mExecutor.execute(w);
        return w;
    }

    public interface Job {
        public void cancelTask();
        public int getProgress();
        public int compareTo(Job other);
        public void runTask();
    }

    private class Worker implements Runnable, Future, Comparable<Worker> {

        private static final String TAG = "Online_Worker";

        private Job mJob;

        private Thread mExecThread = null;

        public Worker(Job job) {
            mJob = job;
        }

        @Override
        public void run() {
            try {
                // Recorded first, so cancel treats the job as running from this point on.
                mExecThread = Thread.currentThread();
                mJob.runTask();
            } catch (Throwable ex) {
                LogUtil.w(TAG, "Exception in running a job", ex);
            } finally {
                LogUtil.w("memleak", "mJob = null");
                // Cleared under the worker's lock, so the synchronized getProcess and cancel see
                // either the live job or null. After this, getProcess returns -1.
                synchronized (this) { mJob = null; }
                if (mExecThread instanceof PriorityThreadFactory.CancelableThread) {
                    ((PriorityThreadFactory.CancelableThread) mExecThread).isThreadCancelled();
                }
                mExecThread = null;
            }
        }

        @Override
        public int compareTo(Worker object) {
            // A worker whose job has finished sorts first; otherwise the two jobs decide the
            // order.
            return mJob == null ? -1 : mJob.compareTo(object.mJob);
        }

        @Override
        public synchronized void cancel() {
            // No recorded thread means the worker is still queued, and removing it keeps it from
            // ever running. A running worker whose job is still set is asked to cancel through the
            // job, and a finished one is left alone.
            if (mExecThread == null) {
                mTaskQueue.remove(this);
                if (mExecThread != null)
                    ((PriorityThreadFactory.CancelableThread) mExecThread).cancelThread();
            } else if (mJob != null) {
                mJob.cancelTask();
            }
        }

        @Override
        public synchronized int getProcess() {
            return mJob == null ? -1 : mJob.getProgress();
        }
    }
}
