/*
 * Holds one session's id, start time, duration, launch and connection values and interval, all
 * supplied through the constructor. It maps them to ContentValues under session_id, start_time,
 * duration, is_launch, interval and is_connected, each keeping its Java type.
 */
package com.obtatec.statistics.business.events;

import android.content.ContentValues;

public class SessionEvent extends BaseEvent {
	private String sessionId;
	private long startTime;
	private int duration;
	private int isLaunch;
	private long interval;
	private int isConnected;

	/**
	 * Unlike the other events, nothing is normalised here, so a null sessionId is kept and later
	 * put into ContentValues as null.
	 */
	public SessionEvent(String sessionId,long startTime,  int duration, int isLaunch, long interval,int isConnected) {
		this.sessionId = sessionId;
		this.startTime = startTime;
		this.duration = duration;
		this.isLaunch = isLaunch;
		this.interval = interval;
		this.isConnected=isConnected;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getIsLaunch() {
		return isLaunch;
	}

	public void setIsLaunch(int isLaunch) {
		this.isLaunch = isLaunch;
	}

	public int getIsConnected() {
		return isConnected;
	}

	public void setIsConnected(int isConnected) {
		this.isConnected = isConnected;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("session_id", sessionId);
		values.put("start_time", startTime);
		// duration goes in as an int, while start_time and interval go in as longs.
		values.put("duration", duration);
		values.put("is_launch", isLaunch);
		values.put("interval", interval);
		values.put("is_connected", isConnected);
		return values;
	}

	@Override
	public String toString() {
		// The output follows the same space-wrapped form as the other events, e.g. ("
		// s1",10,3,1,0,1) with id "s1" gives "
		// sessionId:s1,startTime:10,duration:3,isLaunch:1,interval:0,isConnected:1 ".
		StringBuffer sbf = new StringBuffer();
		sbf.append(" ");
		sbf.append("sessionId:" + sessionId);
		sbf.append(",startTime:" + startTime);
		sbf.append(",duration:" + duration);
		sbf.append(",isLaunch:" + isLaunch);
		sbf.append(",interval:" + interval);
		sbf.append(",isConnected:" + isConnected);

		sbf.append(" ");
		return sbf.toString();
	}

}
