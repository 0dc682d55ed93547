/*
 * Marks a Runnable as a command that the task services accept.
 */
package com.obtatec.statistics.service;

public interface GnCommand extends Runnable {

	public void run();
	
}
