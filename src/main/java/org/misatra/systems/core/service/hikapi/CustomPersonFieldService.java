/*
 * Contract for reading custom person field definitions, either all of them or one by field name;
 * both methods may throw.
 */
package org.misatra.systems.core.service.hikapi;

import java.util.List;

import org.misatra.systems.core.model.api.CustomPersonField;

public interface CustomPersonFieldService {

	List<CustomPersonField> getCustomPersonFields() throws Exception;

	CustomPersonField getCustomPersonFieldByName(String fieldName) throws Exception;

}
