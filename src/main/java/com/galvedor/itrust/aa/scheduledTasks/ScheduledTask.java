/*
 * Creating an instance schedules a cron task that runs iTrustCheckUserInactiveStatusJob, so each
 * new instance registers another task with a new scheduler.
 */
package com.galvedor.itrust.aa.scheduledTasks;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.scheduler.IFrameSchedulerFactory;
import com.galvedor.iframe.commons.scheduler.IScheduler;
import com.galvedor.iframe.commons.scheduler.ITask;

import java.util.Date;

public class ScheduledTask {

	
	private transient Logger log = Logger.getLogger(this.getClass());
	
	public ScheduledTask() {
		createCheckUserInactiveStatusJob();
	}
	
	public void createCheckUserInactiveStatusJob(){
	
		IScheduler scheduler 		= IFrameSchedulerFactory.getNewScheduler();
		long startTime 	= System.currentTimeMillis();
		long endTime 	= System.currentTimeMillis() +100000L ;
		ITask task 		= scheduler.createNewTask();

		task.setJobClassName(iTrustCheckUserInactiveStatusJob.class.getName());
	    
		task.setStartTime(new Date(startTime)); 
		// With no end time, the cron trigger keeps firing until the task is removed.
		task.setEndTime(null);

		//all job related parameters
		task.setNoOfRetries(5);
		// Cron fields start with seconds, so this fires at second 0 of every minute.
		task.setExpression("0 0/1 * * * ?");
		task.setTimeOut(1L);
		task.setTriggerType("CronTrigger");
		scheduler.scheduleTask(task);	
		  
		// The check is on the info level, but the message is written through audit.
		if(log.isInfoEnabled()){
			log.audit("iTrust Task scheduled");
		}				
	}
}
