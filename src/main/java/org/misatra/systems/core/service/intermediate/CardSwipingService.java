/*
 * Contract for one run that pushes new door events from Hik to the middleware.
 */
package org.misatra.systems.core.service.intermediate;

public interface CardSwipingService {

	void pushToMiddleWare();

}
