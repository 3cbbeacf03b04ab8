/*
 * Stand-in for the platform runtime's trace logger: writes to java.util.logging, one line a call.
 */
package com.ibm.soa.common.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TraceLogger {

	private final Logger logger;

	private TraceLogger(Class owner) {
		logger = Logger.getLogger(owner.getName());
	}

	public static TraceLogger getLogger(Class owner) {
		return new TraceLogger(owner);
	}

	/**
	 * @param level 1 is an error, 2 a warning, 3 and above trace
	 */
	public void trace(int level, String method, String message) {
		Level julLevel = level <= 1 ? Level.SEVERE : level == 2 ? Level.WARNING : Level.FINER;
		logger.logp(julLevel, logger.getName(), method, message);
	}
}
