/*
 * Checked exception for input that fails a check: blank text, text that is not a JSON object, or a
 * time that will not parse.
 */
package org.misatra.systems.core.model.exceptions;

public class ValidationFailedException extends Exception {

	public ValidationFailedException(String message) {
		super(message);
	}

}
