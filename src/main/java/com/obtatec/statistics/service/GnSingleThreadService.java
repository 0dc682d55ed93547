/*
 * Lazily created process-wide service that runs added commands one at a time, in submission order,
 * on a single worker thread.
 */
package com.obtatec.statistics.service;

import com.obtatec.statistics.util.LogUtils;

import java.util.concurrent.Executors;

public class GnSingleThreadService extends GnBaseService {
	public static final String TAG = GnSingleThreadService.class.getSimpleName();
	private static GnSingleThreadService mGetMessageService = null;

	private GnSingleThreadService() {
	    	mExecutorService = Executors.newSingleThreadExecutor();
	}

	public synchronized static GnSingleThreadService getInStance() {
		if (mGetMessageService == null) {
			mGetMessageService = new GnSingleThreadService();
		}
		return mGetMessageService;
	}
	
	/**
	 * After shutdownNow this executor rejects new work. Clearing the singleton lets the next
	 * getInStance create a working replacement.
	 */
	@Override
	public void shutdown() {
		mExecutorService.shutdownNow();
		mGetMessageService = null;
		removeAll();
		LogUtils.logv(TAG, "=============mTaskSet=" + mTaskSet);
	}
	
	
}
