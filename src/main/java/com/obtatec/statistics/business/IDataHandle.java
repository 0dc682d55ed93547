/*
 * Declares four no-argument insert operations; three of them return an int.
 */
package com.obtatec.statistics.business;

public interface IDataHandle {
	int insertOneSession();

	int insertOneActivity();

	void insertOneMessage();

	int insertOneAppEvent();
}
