/*
 * Static checks that throw ValidationFailedException with the given or a built message.
 */
package org.misatra.systems.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

public class Validate {

	public static void isValidJsonObject(String text) throws ValidationFailedException {
		// Null or whitespace-only text such as " " fails here before any parsing. Text such as
		// "[1]" is valid JSON but an array, not an object, so it also fails.
		hasText(text, "A JSON object is required, but the text is empty");
		try {
			new JSONObject(text);
		} catch (JSONException e) {
			throw new ValidationFailedException("Not a JSON object: " + text);
		}
	}

	public static void hasText(String text, String message) throws ValidationFailedException {
		// isBlank treats text made only of whitespace as having no text.
		if (text == null || text.isBlank()) {
			throw new ValidationFailedException(message);
		}
	}

}
