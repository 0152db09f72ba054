/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the framework's logger, handing on to java.util.logging.
 */
package com.galvedor.iframe.commons.logging;

import java.util.logging.Level;

public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(Class clazz) {
		logger = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static Logger getLogger(Class clazz) {
		return new Logger(clazz);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	// Audit records are kept with the informational ones.
	public void audit(String message) {
		logger.info(message);
	}
}
