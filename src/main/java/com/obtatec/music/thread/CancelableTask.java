/*
 * Wraps a task with a cancel flag that is checked once just before running; canceling after
 * execution starts does not stop it.
 */
package com.obtatec.music.thread;

import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancelableTask extends Task {

	/**
	 * Atomic so a cancel from another thread is seen by the worker.
	 */
	private AtomicBoolean canceled = new AtomicBoolean(false);

	public CancelableTask() {

	}

	public CancelableTask(Message response) {
		super(response);
	}

	public void cancelTask() {
		canceled.set(true);
	}

	protected boolean isCanceled() {
		return canceled.get();
	}

	@Override
	public void run() {
		if (!canceled.get()) {
			super.run();
		}
	}
}
