/*
 * Maps Hik's person and custom-field JSON into beans. generateCustomField builds on
 * generateBasicCustomField and then links the field to its person.
 */
package org.misatra.systems.utils;

import org.json.JSONObject;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.model.api.HikPerson;

/**
 * Builds persons and custom fields from Hik's JSON; an absent value reads as "" or 0.
 */
public class HikPersonUtils {

	/**
	 * Only the listed keys are read; customFieldList and every other key in the person JSON are
	 * ignored here.
	 */
	public static HikPerson generateHikPerson(JSONObject json) {
		HikPerson person = new HikPerson();
		person.setPersonId(json.optString("personId"));
		person.setPersonCode(json.optString("personCode"));
		person.setOrgIndexCode(json.optString("orgIndexCode"));
		person.setPersonName(json.optString("personName"));
		person.setPersonFamilyName(json.optString("personFamilyName"));
		person.setPersonGivenName(json.optString("personGivenName"));
		// A missing or non-numeric gender becomes 0.
		person.setGender(json.optInt("gender"));
		person.setEmail(json.optString("email"));
		person.setPhoneNo(json.optString("phoneNo"));
		person.setRemark(json.optString("remark"));
		return person;
	}

	public static CustomPersonField generateBasicCustomField(JSONObject json) {
		CustomPersonField field = new CustomPersonField();
		// Hik's id key becomes customId, while the name key keeps Hik's spelling, customFiledName.
		field.setCustomId(json.optString("id"));
		field.setCustomFiledName(json.optString("customFiledName"));
		field.setCustomFieldType(json.optInt("customFieldType"));
		return field;
	}

	/**
	 * Adds the value and the person's id to the three basic fields; personMicroLanIdentifier stays
	 * unset.
	 */
	public static CustomPersonField generateCustomField(JSONObject json, HikPerson person) {
		CustomPersonField field = generateBasicCustomField(json);
		// For example, id 1, customFiledName Dept and customFieldValue Ops for person 1 give
		// customId 1, value Ops and personId 1.
		field.setCustomFieldValue(json.optString("customFieldValue"));
		field.setPersonId(person.getPersonId());
		return field;
	}

}
