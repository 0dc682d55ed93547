package com.obtatec.statistics.business.events;

import android.content.ContentValues;

/**
 * Activity row: one visit to a screen, with the screen shown before it (refer) in the same session.
 */
public class ActivityEvent extends BaseEvent {
	private String name;
	private long startTime;
	private int duration;
	private String sessionId;
	private String refer;
	private long realtime;

	public ActivityEvent(String name, long startTime, int duration, String sessionId, String refer, long realtime) {
		this.name = name;
		this.startTime = startTime;
		this.duration = duration;
		this.sessionId = sessionId;
		this.refer = refer;
		this.realtime = realtime;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("start_time", startTime);
		values.put("duration", duration);
		values.put("session_id", sessionId);
		values.put("refer", refer);
		values.put("realtime", realtime);
		return values;
	}

	@Override
	public String toString() {
		return " name:" + name + ",startTime:" + startTime + ",duration:" + duration + ",sessionId:" + sessionId
				+ ",refer:" + refer + ",realtime:" + realtime + " ";
	}
}
