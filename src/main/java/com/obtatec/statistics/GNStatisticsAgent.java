/*
 * Static entry points an app calls to record activity lifecycle, custom events and errors. Each
 * recording call puts the caller's runtime class name and the event data into an Intent whose
 * action comes from Constants.Intent, then passes it to
 * StatisticsService.getInstance(context).startService. init installs the crash handler and logs
 * the SDK version; onResume, onEvent and onError call it first, but onPause does not. Every public
 * method except setAssociateUserImprovementPlan catches Exception and only prints the stack trace,
 * so recording failures do not reach the host app.
 */
package com.obtatec.statistics;

import android.content.Context;
import android.content.Intent;

import com.obtatec.statistics.exception.CrashHandler;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class GNStatisticsAgent {

	public static final String TAG = GNStatisticsAgent.class.getName();

	/**
	 * It fetches CrashHandler.getInstance() and initialises it with the application context on
	 * every call, not just the first; any exception from either step is printed and swallowed.
	 */
	public static void init(Context context) {
		LogUtils.log(TAG, Utils.getFunctionName() + " SDK Version Name: "
				+ Constants.GN_VERSION_NAME);
		try {
			// 初始化crash
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resume counter is updated before init runs and the start intent is sent; onPause makes
	 * the same call with false. The activity name is context's runtime class name, so context
	 * should be the activity itself.
	 */
	public static void onResume(Context context) {
		try {
			StatisticsService.statisticsResumeActivityCount(true);
			init(context);
			Intent intent = new Intent(
					Constants.Intent.ACTION_ACTIVITY_START);
			intent.putExtra(Constants.ACTIVITY_NAME, context.getClass().getName());
			StatisticsService.getInstance(context)
					.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onPause(Context context) {
		try {
			StatisticsService.statisticsResumeActivityCount(false);
			Intent intent = new Intent(
					Constants.Intent.ACTION_ACTIVITY_QUIT);
			intent.putExtra(Constants.ACTIVITY_NAME, context.getClass().getName());
			StatisticsService.getInstance(context)
					.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An event with no label is sent with an empty string rather than null, and both short forms
	 * end in the four-argument form with a null map.
	 */
	public static void onEvent(Context context, String EVENT_ID) {
		onEvent(context, EVENT_ID, "");
	}

	public static void onEvent(Context context, String EVENT_ID,
			String EVENT_LABEL) {
		onEvent(context, EVENT_ID, EVENT_LABEL, null);
	}

	public static void onEvent(Context context, String EVENT_ID,
			String EVENT_LABEL, Map<String, Object> paramMap) {
		try {
			init(context);
			Intent intent = new Intent(
					Constants.Intent.ACTION_APP_EVENT);
			intent.putExtra(Constants.ACTIVITY_NAME, context.getClass().getName());
			intent.putExtra(Constants.EVENT_ID, EVENT_ID);
			intent.putExtra(Constants.EVENT_LABEL, EVENT_LABEL);
			// With a null map, no PARAM_MAP extra is added; otherwise the map is sent as a JSON
			// string, so {"count": 1} arrives as the String extra {"count":1}.
			if (paramMap != null) {
				intent.putExtra(Constants.PARAM_MAP, new JSONObject(paramMap).toString());
			}
			StatisticsService.getInstance(context)
					.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onError(Context context, Throwable throwable) {
		try {
			init(context);
			Intent intent = new Intent(
					Constants.Intent.ACTION_ERROR_EXCEPTION);
			// The Throwable goes in as a Serializable extra, and unlike the other intents, no
			// activity name is attached.
			intent.putExtra(Constants.ERROR_EXCEPTION, throwable);
			StatisticsService.getInstance(context)
					.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setReportUncaughtExceptions(boolean value) {
		try {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.setsIsReportUncaughtException(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method has no try/catch, so an exception from getInstance or the setter reaches the
	 * caller.
	 */
	public static void setAssociateUserImprovementPlan(Context context,
			boolean isAssociateUserImprovementPlan) {
		StatisticsService.getInstance(context)
				.setmAssociateUserImprovementPlan(isAssociateUserImprovementPlan);
	}

}
