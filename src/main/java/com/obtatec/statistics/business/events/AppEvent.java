/*
 * Holds one app event and maps its fields to ContentValues under the column keys event_id,
 * event_label, session_id, occur_time and para_map. The label and session id start as empty
 * strings and their setters keep them that way for null input, while eventId and paramap are
 * stored as given.
 */
package com.obtatec.statistics.business.events;

import android.content.ContentValues;

import com.obtatec.statistics.util.Utils;

public class AppEvent extends BaseEvent {
	private String eventId;
	private String eventLabel = "";
	private String sessionId = "";
	private long occurtime;
	private String paramap;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public void setEventLabel(String eventLabel) {
		// When Utils.isNull reports the input, an empty string is stored instead, so
		// toContentValues never puts a null label.
		this.eventLabel = Utils.isNull(eventLabel) ? "" : eventLabel;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = Utils.isNull(sessionId) ? "" : sessionId;
	}

	public long getOccurtime() {
		return occurtime;
	}

	public void setOccurtime(long occurtime) {
		this.occurtime = occurtime;
	}

	public String getParamap() {
		return paramap;
	}

	public void setParamap(String paramap) {
		this.paramap = paramap;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		values.put("event_label", eventLabel);
		values.put("session_id", sessionId);
		values.put("occur_time", occurtime);
		values.put("para_map", paramap);
		return values;
	}

	@Override
	public String toString() {
		// The fields are wrapped in single spaces, e.g. a fresh event with only eventId "a" set
		// gives " eventId:a,eventLabel:,sessionId:,occurtime:0,paramap:null ".
		StringBuffer sbf = new StringBuffer();
		sbf.append(" ");
		sbf.append("eventId:" + eventId);
		sbf.append(",eventLabel:" + eventLabel);
		sbf.append(",sessionId:" + sessionId);
		sbf.append(",occurtime:" + occurtime);
		sbf.append(",paramap:" + paramap);
		sbf.append(" ");
		return sbf.toString();
	}
}
