/*
 * Reads custom person field definitions from one fixed API path through
 * HikUtils.forEachHikContentInList, passing a callback that receives the JSON list and an index.
 * Each entry is mapped by HikPersonUtils.generateBasicCustomField. One method collects every
 * mapped field; the other keeps the one whose name matches.
 */
package org.misatra.systems.core.service.hikapi.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.service.hikapi.CustomConsumer;
import org.misatra.systems.core.service.hikapi.CustomPersonFieldService;
import org.misatra.systems.utils.HikPersonUtils;
import org.misatra.systems.utils.HikUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomPersonFieldServiceImpl implements CustomPersonFieldService {

	private final String CUSTOM_PERSON_FIELDS_API = "/artemis/api/resource/v1/person/customFields";

	@Autowired
	private HikUtils hikUtils;

	@Override
	public List<CustomPersonField> getCustomPersonFields() throws Exception {
		// The anonymous callback can capture this list because the reference never changes; if the
		// callback never runs, the method returns an empty list.
		List<CustomPersonField> customPersonFields = new ArrayList<>();
		hikUtils.forEachHikContentInList(CUSTOM_PERSON_FIELDS_API, new CustomConsumer() {

			@Override
			public void accept(JSONArray list, int i) throws Exception {
				JSONObject customFieldJson = list.getJSONObject(i);
				customPersonFields.add(HikPersonUtils.generateBasicCustomField(customFieldJson));
			}

		});
		return customPersonFields;
	}

	@Override
	public CustomPersonField getCustomPersonFieldByName(String fieldName) throws Exception {
		// A one-element array gives the callback a slot it can write to, since the anonymous class
		// can only capture effectively final locals.
		CustomPersonField[] customPersonField = new CustomPersonField[1];

		hikUtils.forEachHikContentInList(CUSTOM_PERSON_FIELDS_API, new CustomConsumer() {

			@Override
			public void accept(JSONArray list, int i) throws Exception {
				JSONObject customFieldJson = list.getJSONObject(i);
				CustomPersonField field = HikPersonUtils.generateBasicCustomField(customFieldJson);
				// Every entry is checked with no early exit, so if several names match, the last
				// one wins. If none match, or fieldName is null, the method returns null.
				if (field.getCustomFiledName().equals(fieldName)) {
					customPersonField[0] = field;
				}
			}

		});
		return customPersonField[0];
	}


}
