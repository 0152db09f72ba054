/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * a job that the scheduler runs.
 */
package com.galvedor.iframe.commons.scheduler;

public interface IJob {

	void execute();
}
