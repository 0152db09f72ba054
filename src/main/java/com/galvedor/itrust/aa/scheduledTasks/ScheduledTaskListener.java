package com.galvedor.itrust.aa.scheduledTasks;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the scheduled tasks of the AA when the web application starts; register it in the
 * application's web.xml.
 */
public class ScheduledTaskListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		new ScheduledTask();
	}
}
