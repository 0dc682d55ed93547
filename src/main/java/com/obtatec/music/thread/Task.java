/*
 * Runs executeTask and, when a reply Message was given, stores the result in its obj and sends it
 * to its target.
 */
package com.obtatec.music.thread;

import android.os.Message;

public abstract class Task<T> implements Runnable {

	private final Message response;

	public Task() {
		this.response = null;
	}

	public Task(Message response) {
		this.response = response;
	}

	@Override
	public void run() {
		Object result = executeTask();
		if (response != null) {
			response.obj = result;
			response.sendToTarget();
		}
	}

	public abstract T executeTask();
}
