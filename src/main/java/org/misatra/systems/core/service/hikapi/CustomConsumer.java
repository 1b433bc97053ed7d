/*
 * Callback that receives a JSON array and an index and may throw any exception.
 */
package org.misatra.systems.core.service.hikapi;

import org.json.JSONArray;

public interface CustomConsumer {

	void accept(JSONArray list, int index) throws Exception;

}
