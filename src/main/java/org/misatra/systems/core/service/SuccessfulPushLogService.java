/*
 * Contract for exchanging the push log with the middleware. The implementation here throws
 * OperationFailedException instead of returning null.
 */
package org.misatra.systems.core.service;

import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.exceptions.OperationFailedException;

public interface SuccessfulPushLogService {

	/**
	 * Sends the log to the middleware, which stores it when it is marked current, and returns the
	 * middleware's current log.
	 */
	SuccessfulPushLog getCurrentLogByAPI(SuccessfulPushLog log) throws OperationFailedException;

}
