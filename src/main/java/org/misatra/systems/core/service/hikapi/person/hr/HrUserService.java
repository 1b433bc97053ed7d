/*
 * Contract for pushing HR users into HIK, driven by a push-log entry.
 */
package org.misatra.systems.core.service.hikapi.person.hr;

import org.misatra.systems.core.model.SuccessfulPushLog;

public interface HrUserService {
    void saveHrUsers(SuccessfulPushLog logDetails) throws Exception;
}
