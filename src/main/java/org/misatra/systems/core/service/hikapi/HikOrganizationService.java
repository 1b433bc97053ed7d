/*
 * Contract for pushing organizations to the middleware and for building the full organization
 * list.
 */
package org.misatra.systems.core.service.hikapi;

import java.util.List;

import org.misatra.systems.core.model.api.HikOrganization;

public interface HikOrganizationService {

	void pushHikOrgsToMiddleware();

	List<HikOrganization> generateAllOrganizations() throws Exception;

}
