/*
 * Custom field attached to a Hik person. HikPersonUtils builds it from Hik's JSON, and equals and
 * hashCode compare it field by field, so an unchanged field can be told apart from one whose value
 * or owner differs.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class CustomPersonField {

	private String customId;
	/**
	 * The spelling customFiledName matches the key HikPersonUtils reads from Hik, and the same key
	 * appears in the JSON sent on.
	 */
	private String customFiledName;
	/**
	 * Read with optInt, so a missing or non-numeric type becomes 0.
	 */
	private int customFieldType;
	private String customFieldValue;
	private String personId;
	/**
	 * HikPersonUtils never sets this, yet it takes part in equality.
	 */
	private String personMicroLanIdentifier;

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getCustomFiledName() {
		return customFiledName;
	}

	public void setCustomFiledName(String customFiledName) {
		this.customFiledName = customFiledName;
	}

	public int getCustomFieldType() {
		return customFieldType;
	}

	public void setCustomFieldType(int customFieldType) {
		this.customFieldType = customFieldType;
	}

	public String getCustomFieldValue() {
		return customFieldValue;
	}

	public void setCustomFieldValue(String customFieldValue) {
		this.customFieldValue = customFieldValue;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonMicroLanIdentifier() {
		return personMicroLanIdentifier;
	}

	public void setPersonMicroLanIdentifier(String personMicroLanIdentifier) {
		this.personMicroLanIdentifier = personMicroLanIdentifier;
	}

	/**
	 * All six fields must match, with null matching only null. Two fields that differ only in
	 * value or in owning MicroLan are therefore unequal. Because getClass is used, a subclass
	 * instance never equals one of this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		CustomPersonField that = (CustomPersonField) o;
		return customFieldType == that.customFieldType
				&& Objects.equals(customId, that.customId)
				&& Objects.equals(customFiledName, that.customFiledName)
				&& Objects.equals(customFieldValue, that.customFieldValue)
				&& Objects.equals(personId, that.personId)
				&& Objects.equals(personMicroLanIdentifier, that.personMicroLanIdentifier);
	}

	/**
	 * Hashes the same six fields that equals compares, so equal objects always get equal hashes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(customId, customFiledName, customFieldType, customFieldValue, personId, personMicroLanIdentifier);
	}

}
