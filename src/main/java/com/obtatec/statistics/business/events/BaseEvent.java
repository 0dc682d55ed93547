/*
 * Common base whose subclasses each convert themselves into an Android ContentValues map.
 */
package com.obtatec.statistics.business.events;

import android.content.ContentValues;

public abstract  class BaseEvent {
	
	public abstract ContentValues toContentValues();
}
