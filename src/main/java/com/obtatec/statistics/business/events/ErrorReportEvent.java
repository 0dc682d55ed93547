/*
 * Holds one error report (time, message, repeat count and short hash) and maps it to ContentValues
 * under error_time, message, repeat and short_hash_code. Only the constructor normalises input;
 * the setters store what they are given.
 */
package com.obtatec.statistics.business.events;

import android.content.ContentValues;

import com.obtatec.statistics.util.Utils;

public class ErrorReportEvent extends BaseEvent {
	private long errorTime;
	private String message;
	private int repeat;
	private String shorthashcode;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getShorthashcode() {
		return shorthashcode;
	}

	public void setShorthashcode(String shorthashcode) {
		this.shorthashcode = shorthashcode;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * A message or hash flagged by Utils.isNull becomes an empty string here, but a later
	 * setMessage(null) or setShorthashcode(null) still stores null.
	 */
	public ErrorReportEvent(long error_time, String message, int repeat, String shorthashcode) {
		String shorthashcodeTemp = Utils.isNull(shorthashcode) ? "" : shorthashcode;
		String messageTemp = Utils.isNull(message) ? "" : message;
		this.errorTime = error_time;
		this.message = messageTemp;
		this.repeat = repeat;
		this.shorthashcode = shorthashcodeTemp;
	}

	public long getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(long errorTime) {
		this.errorTime = errorTime;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("error_time", errorTime);
		values.put("message", message);
		values.put("repeat", repeat);
		values.put("short_hash_code", shorthashcode);
		return values;
	}

	@Override
	public String toString() {
		// The fields are wrapped in single spaces, e.g. (5, "boom", 2, "ab") gives "
		// errorTime:5,message:boom,repeat:2,shorthashcode:ab ".
		StringBuffer sbf = new StringBuffer();
		sbf.append(" ");
		sbf.append("errorTime:" + errorTime);
		sbf.append(",message:" + message);
		sbf.append(",repeat:" + repeat);
		sbf.append(",shorthashcode:" + shorthashcode);

		sbf.append(" ");
		return sbf.toString();
	}

}
