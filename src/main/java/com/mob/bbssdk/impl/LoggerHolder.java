/*
 * Holds the process-wide logger that ApiRequester logs through; getLogger throws until setLogger
 * has stored one.
 */
package com.mob.bbssdk.impl;

public class LoggerHolder {
	protected static Logger logger;

	public static void setLogger(Logger logger) {
		LoggerHolder.logger = logger;
	}

	public static Logger getLogger() {
		if (logger != null) {
			return logger;
		}
		throw new RuntimeException("Please invoke init before");
	}
	
}
