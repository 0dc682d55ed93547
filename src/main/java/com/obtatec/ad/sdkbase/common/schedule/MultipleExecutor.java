/*
 * Holds two shared static thread pools. The first is a fixed pool with one thread per CPU for
 * general tasks. The second is an I/O pool whose threads run at background priority and whose core
 * size is retuned on each executeIOTask call. The I/O pool's queue holds only two tasks, so extra
 * load quickly adds threads toward the maximum, and on rejection the handler raises that maximum
 * by ten and retries.
 */
package com.obtatec.ad.sdkbase.common.schedule;

import android.os.Process;

import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultipleExecutor {
    private static final String TAG = "MultipleExecutor";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int MAX_CORE_SIZE = CPU_COUNT * 2;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 5;

    /**
     * With a capacity of 2, ThreadPoolExecutor adds threads above the core size only once this
     * queue is full; for example, with 4 CPUs, the 7th concurrent task starts a 5th thread.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(2);
    
    private static final ThreadFactory sThreadFactory = new ProcessPriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
    private static final RejectedExecutionHandler sHandler = new RejectedExecutionHandler() {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (executor.isShutdown()) {
                throw new RejectedExecutionException("Executor has been shut down");
            }
            // Each rejection, which happens when every thread up to the maximum is busy and the
            // queue is full, lifts the maximum by 10 and resubmits the task, so the pool has no
            // fixed upper bound. THREAD_POOL_EXECUTOR is declared later but is read only when a
            // rejection happens.
            THREAD_POOL_EXECUTOR.setMaximumPoolSize(THREAD_POOL_EXECUTOR.getMaximumPoolSize() + 10);
            executor.execute(r);
        }
    };

    /**
     * A standard fixed pool with an unbounded queue and the default thread factory, so its threads
     * keep normal priority.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT);
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, sHandler);
            
    public static <T> Future<T> submitTask(Callable<T> task) {
        return EXECUTOR.submit(task);
    }
    
    /**
     * Unlike executeIOTask, this method skips the core-size adjustment.
     */
    public static <T> Future<T> submitIOTask(Callable<T> task) {
        return THREAD_POOL_EXECUTOR.submit(task);
    }

    public static void executeTask(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void executeIOTask(Runnable task) {
        THREAD_POOL_EXECUTOR.execute(task);
        int threadSize = THREAD_POOL_EXECUTOR.getCorePoolSize();
        int activeThreadSize = THREAD_POOL_EXECUTOR.getActiveCount();
        AdLogUtils.d("executeIOTask coreSize = " + threadSize + ", queueSize = " 
                + sPoolWorkQueue.size() + ", size = " + THREAD_POOL_EXECUTOR.getPoolSize()
                + ", " + activeThreadSize);
        // If tasks are waiting while at least CPU_COUNT threads are busy, the core size is raised
        // to twice the CPU count, which starts threads for the queued work; once fewer than
        // CPU_COUNT threads are busy, it drops back. For example, with 4 CPUs, 4 active tasks and
        // 1 queued task give a core size of 8.
        if (sPoolWorkQueue.size() > 0 && activeThreadSize >= CPU_COUNT) {
            if (MAX_CORE_SIZE != threadSize) {
                THREAD_POOL_EXECUTOR.setCorePoolSize(MAX_CORE_SIZE);
            }
        } else if (CPU_COUNT != threadSize && activeThreadSize < CPU_COUNT){
            THREAD_POOL_EXECUTOR.setCorePoolSize(CPU_COUNT);
        }
        AdLogUtils.d("executeIOTask coreSize = " + THREAD_POOL_EXECUTOR.getCorePoolSize() + ", queueSize = " 
                + sPoolWorkQueue.size() + ", size = " + THREAD_POOL_EXECUTOR.getPoolSize()
                + ", activesize = " + THREAD_POOL_EXECUTOR.getActiveCount());
    }

    public static void shutdown() {
        // Both pools stop taking new tasks but still run the ones already queued; after this, I/O
        // submissions that reach sHandler throw RejectedExecutionException.
        EXECUTOR.shutdown();
        THREAD_POOL_EXECUTOR.shutdown();
    }

    private static final class ProcessPriorityThreadFactory implements ThreadFactory {
        private final int threadPriority;
        private final AtomicInteger mCount = new AtomicInteger(1);

        public ProcessPriorityThreadFactory(int threadPriority) {
            this.threadPriority = threadPriority;
        }

        public Thread newThread(Runnable r) {
            // Thread names carry a counter that starts at 1.
            return new Thread(new PriorityRunnableWrapper(r, threadPriority), "gionee_ad Thread #"
                    + mCount.getAndIncrement());
        }

        private static final class PriorityRunnableWrapper implements Runnable {
            private final Runnable originalRunnable;
            private final int threadPriority;

            public PriorityRunnableWrapper(Runnable originalRunnable, int threadPriority) {
                this.originalRunnable = originalRunnable;
                this.threadPriority = threadPriority;
            }

            public void run() {
                // Process.setThreadPriority applies to the calling thread, so the priority is set
                // from inside the new thread before the task runs.
                Process.setThreadPriority(threadPriority);
                originalRunnable.run();
            }
        }
    }
}
