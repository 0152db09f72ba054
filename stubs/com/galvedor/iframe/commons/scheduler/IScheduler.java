/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the scheduler of tasks.
 */
package com.galvedor.iframe.commons.scheduler;

public interface IScheduler {

	ITask createNewTask();

	void scheduleTask(ITask task);
}
