/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * when and which job the scheduler runs.
 */
package com.galvedor.iframe.commons.scheduler;

import java.util.Date;

public interface ITask {

	void setJobClassName(String jobClassName);

	void setStartTime(Date startTime);

	void setEndTime(Date endTime);

	void setNoOfRetries(int noOfRetries);

	void setExpression(String expression);

	void setTimeOut(long timeOut);

	void setTriggerType(String triggerType);
}
