/*
 * Formats and parses dates through three per-thread SimpleDateFormat instances, because
 * SimpleDateFormat holds mutable state and is not thread-safe. Millisecond constants let the class
 * tell whether the calendar day changed between two instants and reduce a duration to one coarse
 * unit.
 */
package com.android.music.utils;

import android.text.TextUtils;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {
	public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
	public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
	public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
	public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
	/**
	 * A month is taken as exactly 30 days. The product stays a long because ONE_DAY_MILLIS is a
	 * long.
	 */
	public static final long ONE_MONTH_MILLIS = 30 * ONE_DAY_MILLIS;

	private static ThreadLocal<SimpleDateFormat> sWholeDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
		}
	};

	private static ThreadLocal<SimpleDateFormat> sDateTimeWithMillisFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		}
	};

	private static ThreadLocal<SimpleDateFormat> sDateTimeSimpleFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		}
	};

	public static String parseDateToString(Date date) {
		if (date == null)
			return "";
		else
			return sDateTimeSimpleFormat.get().format(date);
	}

	/**
	 * Expects the pattern yyyy-MM-dd HH:mm:ss.SSS. Null, empty or unparseable input returns null,
	 * and a parse failure's stack trace is printed.
	 */
	public static Date parseTimestampToDate(String timestamp) {
		Date parsedDate = null;
		if (TextUtils.isEmpty(timestamp)) {
			parsedDate = null;
		} else {
			try {
				parsedDate = sDateTimeWithMillisFormat.get().parse(timestamp);
			} catch (Exception e) {
				e.printStackTrace();
				parsedDate = null;
			}
		}

		return parsedDate;
	}

	/**
	 * Puts a dash rather than a space between date and time, and uses the default time zone.
	 */
	public static String formatDateTimeByWholeFormat(long millis) {
		return sWholeDateTimeFormat.get().format(new Date(millis));
	}

	/**
	 * 判断日期是否已经改变 只用来判断时间差在24小时内的两个时间戳
	 */
	public static boolean isDateChanged(long prevTimeMillis, long currTimeMillis) {
		// A gap over 24 hours counts as changed without reading the calendar. Otherwise both
		// instants are read in the default time zone. For example, prev at 23:50 and curr at 00:10
		// the next day give a larger day of year, so the result is true. A curr earlier than prev
		// gives false.
		if (currTimeMillis - prevTimeMillis > ONE_DAY_MILLIS) {
			return true;
		}

		Calendar prevCalender = Calendar.getInstance();
		prevCalender.setTimeInMillis(prevTimeMillis);
		int prevYear = prevCalender.get(Calendar.YEAR);
		int prevDayOfYear = prevCalender.get(Calendar.DAY_OF_YEAR);

		Calendar currCalender = Calendar.getInstance();
		currCalender.setTimeInMillis(currTimeMillis);
		int currYear = currCalender.get(Calendar.YEAR);
		int currDayOfYear = currCalender.get(Calendar.DAY_OF_YEAR);

		// compare year first so that month and year rollovers count as a change
		return currYear > prevYear
				|| (currYear == prevYear && currDayOfYear > prevDayOfYear);
	}

	public static Pair<Long, TimeUnit> convertMillisDifference(long diffMillis) {
		Pair<Long, TimeUnit> diap = Pair.create(diffMillis, TimeUnit.SECONDS);
		// Below one minute the result is (0, SECONDS), including for negative input. Larger gaps
		// are truncated to whole units, so 90 minutes gives (1, HOURS) and 36 hours gives (1,
		// DAYS). The initial pair is replaced in every branch.
		if (diffMillis < ONE_MINUTE_MILLIS) {
			diap = Pair.create(0L, TimeUnit.SECONDS);
		} else if (diffMillis < ONE_HOUR_MILLIS) {
			diap = Pair.create(diffMillis / ONE_MINUTE_MILLIS,
					TimeUnit.MINUTES);
		} else if (diffMillis < ONE_DAY_MILLIS) {
			diap = Pair.create(diffMillis / ONE_HOUR_MILLIS, TimeUnit.HOURS);
		} else {
			diap = Pair.create(diffMillis / ONE_DAY_MILLIS, TimeUnit.DAYS);
		}

		return diap;
	}

}
