/*
 * Base type for a unit of work; onExecute runs the work and may return a result.
 */
package com.android.music.task;

public abstract class Task{
	public abstract Object onExecute();
}
