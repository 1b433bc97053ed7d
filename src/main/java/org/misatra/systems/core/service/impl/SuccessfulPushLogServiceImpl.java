/*
 * Posts the push log to the middleware's getCurrentLog endpoint as JSON and reads the current log
 * from the reply.
 */
package org.misatra.systems.core.service.impl;

import org.json.JSONObject;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.stereotype.Service;

@Service
public class SuccessfulPushLogServiceImpl implements SuccessfulPushLogService {

	private final String MIDDLEWARE_CURRENT_LOG_API = "/api/hik/getCurrentLog";

	@Override
	public SuccessfulPushLog getCurrentLogByAPI(SuccessfulPushLog log) throws OperationFailedException {
		// new JSONObject(log) builds the body from the bean's getters, so the keys follow getter
		// names such as currentLog and syncHrUsers.
		SuccessfulPushLog currentLog = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_CURRENT_LOG_API, new JSONObject(log).toString(),
				SuccessfulPushLog.class, "application/json", "application/json");
		// makeMiddlewareApiCall returns null both for an empty reply and for any failure it has
		// logged; both cases end up as this exception.
		if (currentLog == null) {
			throw new OperationFailedException("The middleware returned no current push log");
		}
		return currentLog;
	}

}
