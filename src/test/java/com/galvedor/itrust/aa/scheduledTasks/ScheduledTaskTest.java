/*
 * Builds a ScheduledTask, finds the Quartz scheduler and job that it registers, and checks the job
 * class and the every-minute cron. It then fires the job at once and waits until S3 turns inactive
 * while S1 stays active. The job is deleted in finally.
 */
package com.galvedor.itrust.aa.scheduledTasks;

import static org.junit.Assert.assertEquals;

import com.galvedor.itrust.aa.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.matchers.GroupMatcher;

/** The job that inactivates idle users, as the scheduler runs it. */
public class ScheduledTaskTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void theJobRunsEveryMinuteAndInactivatesOnlyIdleUsers() throws Exception {
		// Only the constructor's side effect is used: it registers the job with a scheduler.
		new ScheduledTask();
		Scheduler scheduler = SchedulerRepository.getInstance().lookupAll().iterator().next();
		JobKey job = scheduler.getJobKeys(GroupMatcher.anyJobGroup()).iterator().next();
		try {
			assertEquals(iTrustCheckUserInactiveStatusJob.class.getName(),
					scheduler.getJobDetail(job).getJobDataMap().getString("jobClassName"));
			assertEquals("0 0/1 * * * ?", ((CronTrigger) scheduler.getTriggersOfJob(job).get(0)).getCronExpression());

			scheduler.triggerJob(job);
			// triggerJob runs the job on a scheduler thread, so the status is polled up to 100
			// times at 100 ms, about 10 seconds.
			for (int i = 0; i < 100 && !"I".equals(status("S3")); i++) {
				Thread.sleep(100);
			}
			assertEquals("I", status("S3"));
			assertEquals("A", status("S1"));
		} finally {
			scheduler.deleteJob(job);
		}
	}

	private static String status(String subjectId) throws Exception {
		return TestSupport.query("SELECT STATUS FROM TBLAASUBJECT WHERE SUBJECT_ID = ?", subjectId);
	}
}
