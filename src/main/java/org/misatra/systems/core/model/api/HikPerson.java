/*
 * Mutable record for one person: identifiers, organization code, name parts, gender as an int,
 * contact details, remark, the micro LAN identifier and a list of custom fields. Equality compares
 * every scalar field but not the custom field list. The hash uses only three of those compared
 * fields, so equal objects always hash alike.
 */
package org.misatra.systems.core.model.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

public class HikPerson {

	private String personCode;
	private String personId;
	private String orgIndexCode;
	private String personName;
	private String personFamilyName;
	private String personGivenName;
	private int gender;
	private String email;
	private String phoneNo;
	private String remark;
	private String microLanIdentifier;

	/**
	 * Jackson skips this list when serializing or deserializing, and equals and hashCode ignore it
	 * as well.
	 */
	@JsonIgnore
	private List<CustomPersonField> customPersonFields;

	/**
	 * The no-argument constructor creates an empty person that is then filled through the setters.
	 */
	public HikPerson() {
	}

	public String getPersonCode() {
		return personCode;
	}

	public String getPersonId() {
		return personId;
	}

	public String getOrgIndexCode() {
		return orgIndexCode;
	}

	public String getPersonName() {
		return personName;
	}

	public String getPersonFamilyName() {
		return personFamilyName;
	}

	public String getPersonGivenName() {
		return personGivenName;
	}

	public int getGender() {
		return gender;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setOrgIndexCode(String orgIndexCode) {
		this.orgIndexCode = orgIndexCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setPersonFamilyName(String personFamilyName) {
		this.personFamilyName = personFamilyName;
	}

	public void setPersonGivenName(String personGivenName) {
		this.personGivenName = personGivenName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMicroLanIdentifier() {
		return microLanIdentifier;
	}

	public void setMicroLanIdentifier(String microLanIdentifier) {
		this.microLanIdentifier = microLanIdentifier;
	}

	public List<CustomPersonField> getCustomPersonFields() {
		return customPersonFields;
	}

	public void setCustomPersonFields(List<CustomPersonField> customPersonFields) {
		this.customPersonFields = customPersonFields;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		HikPerson hikPerson = (HikPerson) o;
		// Objects.equals is null-safe, so two persons whose email is null on both sides still
		// match; customPersonFields is never compared.
		return gender == hikPerson.gender && Objects.equals(personCode, hikPerson.personCode) && Objects.equals(personId, hikPerson.personId) && Objects.equals(orgIndexCode, hikPerson.orgIndexCode)
				&& Objects.equals(personName, hikPerson.personName) && Objects.equals(personFamilyName, hikPerson.personFamilyName)
				&& Objects.equals(personGivenName, hikPerson.personGivenName) && Objects.equals(email, hikPerson.email) && Objects.equals(phoneNo, hikPerson.phoneNo)
				&& Objects.equals(remark, hikPerson.remark) && Objects.equals(microLanIdentifier, hikPerson.microLanIdentifier);
	}

	@Override
	public int hashCode() {
		// Persons that differ only in name, email or other unhashed fields share a hash value;
		// this stays consistent with equals because all three hashed fields are also compared
		// there.
		return Objects.hash(personCode, personId, microLanIdentifier);
	}

	@Override
	public String toString() {
		// An unset identifier prints as the text null, for example "Ana -> null".
		return personName + " -> " + microLanIdentifier;
	}

}
