/*
 * Provides one process-wide ThreadPoolExecutor through a lazily created singleton.
 * getCachedThreadPool hands out the pool and rebuilds it once it has been shut down, shutdown
 * stops and drops it, and setExecutor installs a caller's pool that shutdown then leaves running.
 */
package com.tencent.tads.utility;

import android.os.Build;

import com.tencent.adcore.utility.SLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 管理线程池
 */
public class WorkThreadManager {

	private static final String TAG = "WorkThreadManager";

	private WorkThreadManager() {
		newThreadPool();
	}

	/**
	 * Holder idiom: INSTANCE, and with it the first pool, is built on the first getInstance call.
	 */
	private static class WorkThreadManagerHolder {
		private static final WorkThreadManager INSTANCE = new WorkThreadManager();
	}

	public static final WorkThreadManager getInstance() {
		return WorkThreadManagerHolder.INSTANCE;
	}

	private ThreadPoolExecutor cachedThreadPool;
	private boolean canThreadPoolBeTerminated = true;

	/**
	 * With a 50-slot queue, a third thread starts only when two threads are busy and 50 tasks
	 * already wait; after that the oldest queued task is dropped.
	 */
	private void newThreadPool() {
		// 核心线程2个，最多3个，队列满时丢弃最旧的任务
		cachedThreadPool = new ThreadPoolExecutor(2, 3, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(50),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		// Core threads may time out, so one idle second empties the pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			cachedThreadPool.allowCoreThreadTimeOut(true);
		}
	}

	public synchronized ExecutorService getCachedThreadPool() {
		if (cachedThreadPool == null || cachedThreadPool.isShutdown()
				|| cachedThreadPool.isTerminated()) {
			newThreadPool();
		}
		return cachedThreadPool;
	}

	public void setExecutor(ThreadPoolExecutor executor) {
		this.cachedThreadPool = executor;
		// Marks the pool as the caller's so shutdown() will not stop it.
		canThreadPoolBeTerminated = false;
	}

	public synchronized void shutdown() {
		SLog.d(TAG, "shutdown, canThreadPoolBeTerminated: "
				+ canThreadPoolBeTerminated);
		if (cachedThreadPool != null && canThreadPoolBeTerminated) {
			cachedThreadPool.shutdown();
			cachedThreadPool = null;
		}
	}

}
