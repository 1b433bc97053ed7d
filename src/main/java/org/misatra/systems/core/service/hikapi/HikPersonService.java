/*
 * Contract for person operations: adding persons, getting the response text for a request body,
 * pushing persons to the middleware, building a request body from a card swiping event, and
 * listing all persons. Only the listing method declares a plain Exception; the push and response
 * methods declare IO, validation and operation failures.
 */
package org.misatra.systems.core.service.hikapi;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.api.HikPerson;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

public interface HikPersonService {

	void addPersonsToHik();

	/**
	 * Returns the raw Hik response text for the request body given.
	 */
	String getHikPersonResponse(String body) throws IOException, ValidationFailedException, OperationFailedException;

	void pushHikPersonsToMiddleware() throws IOException, ValidationFailedException, OperationFailedException;

	String generateBody(CardSwipingEvent event) throws JSONException;

	List<HikPerson> generateAllHikPersons() throws Exception;

}
