package com.obtatec.statistics.util;

import android.util.Log;

public class LogUtils {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logv(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void loge(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static String getThreadName() {
		return "[" + Thread.currentThread().getName() + "] ";
	}
}
