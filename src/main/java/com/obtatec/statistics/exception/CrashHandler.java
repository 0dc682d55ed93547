package com.obtatec.statistics.exception;

import android.content.Context;

import com.obtatec.statistics.StatisticsService;

/**
 * Records uncaught exceptions as error reports before handing them to the handler that was set
 * before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private boolean sIsReportUncaughtException = true;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setsIsReportUncaughtException(boolean value) {
		sIsReportUncaughtException = value;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (sIsReportUncaughtException && mContext != null) {
			try {
				StatisticsService.getInstance(mContext).handlerUncaughtException(mContext, ex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
