/*
 * Sends JSON POSTs to Hik through the Artemis SDK and pages through list endpoints for callers. It
 * uses the host and keys that ServiceSettingsServiceImpl puts in ArtemisConfig, plus the scheme it
 * sets on this bean. getHikApiResponse turns a null reply into OperationFailedException, and
 * forEachHikContentInList builds on it and checks the shape of each page.
 */
package org.misatra.systems.utils;

import com.hikvision.artemis.sdk.ArtemisHttpUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.hikapi.CustomConsumer;
import org.springframework.stereotype.Component;

/**
 * Calls to Hik's OpenAPI through the Artemis client, with the host and keys in ArtemisConfig.
 */
@Component
public class HikUtils {

	/**
	 * Number of elements asked for per page. A page that returns exactly this many is taken to be
	 * possibly not the last one.
	 */
	public static final int PAGE_SIZE = 500;

	/**
	 * Null until setScheme runs. The path map is keyed by this value, and Map.of rejects a null
	 * key with NullPointerException.
	 */
	private String scheme;

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getHikApiResponse(String api, String body) throws IOException, OperationFailedException {
		// The SDK takes the path as a map from scheme to API path; the query and header maps are
		// passed as null.
		String response = ArtemisHttpUtil.doPostStringArtemis(Map.of(scheme, api), body, null, null, "application/json");
		if (response == null) {
			throw new OperationFailedException("Hik returned no response to " + api);
		}
		return response;
	}

	/**
	 * Walks every page of a Hik listing, handing each element to the consumer. It stops at a page
	 * without "list" or with fewer than a full page of elements.
	 */
	public void forEachHikContentInList(String api, CustomConsumer consumer) throws Exception {
		// The loop ends only through one of the returns or an exception; the bound just caps
		// pageNo at Integer.MAX_VALUE.
		for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
			JSONObject body = new JSONObject();
			body.put("pageNo", pageNo);
			body.put("pageSize", PAGE_SIZE);
			String response = getHikApiResponse(api, body.toString());
			// A blank or non-object reply throws ValidationFailedException before any paging
			// decision is made.
			Validate.isValidJsonObject(response);
			JSONObject responseJson = new JSONObject(response);
			if (!responseJson.has("data")) {
				throw new ValidationFailedException(String.format("Hik response to %s does not contain any data", api));
			}
			Validate.isValidJsonObject(responseJson.get("data").toString());
			JSONObject data = responseJson.getJSONObject("data");
			// A page that has data but no list ends the walk quietly, unlike a reply with no data
			// key, which throws.
			if (!data.has("list")) {
				return;
			}
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				// The consumer receives the whole array and an index rather than the element, and
				// it is called in list order.
				consumer.accept(list, i);
			}
			// For example, 500 elements on page 1 lead to a request for page 2, and 1 element
			// there stops the walk: 501 calls in two requests.
			if (list.length() < PAGE_SIZE) {
				return;
			}
		}
	}

}
