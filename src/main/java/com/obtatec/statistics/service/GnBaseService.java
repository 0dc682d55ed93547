/*
 * Base for executor-backed task services. add records a name and runs the command on
 * mExecutorService, which starts null, so a subclass must create it. The name set is bookkeeping
 * only: removing a name does not cancel its task. All set access locks on the instance.
 */
package com.obtatec.statistics.service;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public abstract class GnBaseService {
	protected ExecutorService mExecutorService = null;
	protected Set<String> mTaskSet = new HashSet<String>();
	
	public void add(GnCommand globalCmd, String name) {
		synchronized (this) {
			mTaskSet.add(name);
			mExecutorService.execute(globalCmd);
		}
	}

	public void remove(String name) {
		synchronized (this) {
			mTaskSet.remove(name);
		}
	}

	public void removeAll() {
		synchronized (this) {
			mTaskSet.clear();
		}

	}
	
	public boolean isExist(String name) {
		synchronized (this) {
			return mTaskSet.contains(name);
		}

	}
	
	public void shutdown() {
	}
}
