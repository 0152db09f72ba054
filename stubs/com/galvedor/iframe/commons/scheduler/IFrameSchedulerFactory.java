/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the scheduler, handing on to Quartz. A task's expression is a Quartz cron expression; each run
 * makes a new instance of the task's IJob class and calls execute().
 */
package com.galvedor.iframe.commons.scheduler;

import java.util.Date;
import java.util.Properties;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class IFrameSchedulerFactory {

	private static final String JOB_CLASS_NAME = "jobClassName";

	private static Scheduler quartz;

	public static IScheduler getNewScheduler() {
		return new QuartzTaskScheduler();
	}

	private static synchronized Scheduler getQuartz() throws SchedulerException {
		if (quartz == null) {
			Properties settings = new Properties();
			settings.setProperty("org.quartz.scheduler.instanceName", "IFrameScheduler");
			settings.setProperty("org.quartz.threadPool.threadCount", "1");
			settings.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			// Jobs find the project's settings through the class loader of the code that scheduled them.
			settings.setProperty("org.quartz.scheduler.threadsInheritContextClassLoaderOfInitializer", "true");
			quartz = new StdSchedulerFactory(settings).getScheduler();
			quartz.start();
		}
		return quartz;
	}

	static class Task implements ITask {
		String jobClassName;
		Date startTime;
		Date endTime;
		String expression;

		public void setJobClassName(String jobClassName) {
			this.jobClassName = jobClassName;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}

		public void setExpression(String expression) {
			this.expression = expression;
		}

		// Retries, time-out and trigger type: the cron trigger of Quartz decides every run.
		public void setNoOfRetries(int noOfRetries) {
		}

		public void setTimeOut(long timeOut) {
		}

		public void setTriggerType(String triggerType) {
		}
	}

	static class QuartzTaskScheduler implements IScheduler {

		public ITask createNewTask() {
			return new Task();
		}

		public void scheduleTask(ITask iTask) {
			Task task = (Task) iTask;
			TriggerBuilder trigger = TriggerBuilder.newTrigger()
					.withSchedule(CronScheduleBuilder.cronSchedule(task.expression));
			if (task.startTime != null) {
				trigger.startAt(task.startTime);
			}
			trigger.endAt(task.endTime);
			try {
				getQuartz().scheduleJob(JobBuilder.newJob(JobRunner.class)
						.usingJobData(JOB_CLASS_NAME, task.jobClassName).build(), trigger.build());
			} catch (SchedulerException e) {
				throw new IllegalStateException("Task " + task.jobClassName + " cannot be scheduled", e);
			}
		}
	}

	public static class JobRunner implements Job {

		public void execute(JobExecutionContext context) throws JobExecutionException {
			String jobClassName = context.getMergedJobDataMap().getString(JOB_CLASS_NAME);
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				((IJob) Class.forName(jobClassName, true, loader).getDeclaredConstructor().newInstance()).execute();
			} catch (ReflectiveOperationException e) {
				throw new JobExecutionException(e);
			}
		}
	}
}
