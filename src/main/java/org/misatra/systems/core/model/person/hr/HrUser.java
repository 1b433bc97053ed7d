/*
 * Staff record from the HR list the middleware serves at /api/hik/hr/users. The tests show an HR
 * user matched to an existing Hik person by email, a user with no match added with firstName as
 * personGivenName, and hrStaffId stored in a Hik custom field.
 */
package org.misatra.systems.core.model.person.hr;

public class HrUser {

	/**
	 * This value goes into the custom field whose id is returned when the field is created (7 in
	 * the tests).
	 */
	private String hrStaffId;
	private String firstName;
	private String lastName;
	private String email;
	private String phoneNumber;
	private String staffStatus;

	public String getHrStaffId() {
		return hrStaffId;
	}

	public void setHrStaffId(String hrStaffId) {
		this.hrStaffId = hrStaffId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(String staffStatus) {
		this.staffStatus = staffStatus;
	}

}
