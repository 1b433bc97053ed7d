/*
 * Checked exception for a remote call that gives no usable result, such as a null Hik reply or a
 * middleware status outside 2xx.
 */
package org.misatra.systems.core.model.exceptions;

public class OperationFailedException extends Exception {

	public OperationFailedException(String message) {
		super(message);
	}

}
