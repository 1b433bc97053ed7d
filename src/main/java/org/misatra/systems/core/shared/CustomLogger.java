/*
 * Static wrapper around one SLF4J logger that sends the two severities to error and info.
 */
package org.misatra.systems.core.shared;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomLogger {

	public enum LogSeverity {
		LEVEL_INFO, LEVEL_ERROR
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomLogger.class);

	public static void log(LogSeverity severity, String message) {
		// Any other severity, null included, is logged at info.
		if (severity == LogSeverity.LEVEL_ERROR) {
			LOGGER.error(message);
		} else {
			LOGGER.info(message);
		}
	}

}
