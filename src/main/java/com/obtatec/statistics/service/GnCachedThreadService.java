/*
 * Lazily created process-wide service that runs added commands on a cached thread pool, so
 * commands may run in parallel.
 */
package com.obtatec.statistics.service;

import com.obtatec.statistics.util.LogUtils;

import java.util.concurrent.Executors;

public class GnCachedThreadService extends GnBaseService {
	public static final String TAG = GnCachedThreadService.class.getSimpleName();
	private static GnCachedThreadService mGetMessageService = null;

	private GnCachedThreadService() {
		mExecutorService = Executors.newCachedThreadPool();
	}

	public synchronized static GnCachedThreadService getInStance() {
		if (mGetMessageService == null) {
			mGetMessageService = new GnCachedThreadService();
		}
		return mGetMessageService;
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones. The singleton is then cleared,
	 * so the next getInStance builds a fresh pool instead of reusing the shut-down one.
	 */
	@Override
	public void shutdown() {
		mExecutorService.shutdownNow();
		mGetMessageService = null;
		removeAll();
		LogUtils.logv(TAG, "=============mTaskSet=" + mTaskSet);
	}
	
	
}
