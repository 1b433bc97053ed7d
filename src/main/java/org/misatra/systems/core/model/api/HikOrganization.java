/*
 * An organization node as Hik lists it: the parent's index code places it in the tree, and the
 * MicroLan identifier tells which base server owns it. Equality covers all four fields. In the
 * tests, org 3, whose fields all match the held copy, is not saved again, while org 2, whose name
 * changed, is.
 */
package org.misatra.systems.core.model.api;

import java.util.Objects;

public class HikOrganization {

	private String orgIndexCode;
	private String orgName;
	private String parentOrgIndexCode;
	private String microLanIdentifier;

	public String getOrgIndexCode() {
		return orgIndexCode;
	}

	public void setOrgIndexCode(String orgIndexCode) {
		this.orgIndexCode = orgIndexCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getParentOrgIndexCode() {
		return parentOrgIndexCode;
	}

	public void setParentOrgIndexCode(String parentOrgIndexCode) {
		this.parentOrgIndexCode = parentOrgIndexCode;
	}

	public String getMicroLanIdentifier() {
		return microLanIdentifier;
	}

	public void setMicroLanIdentifier(String microLanIdentifier) {
		this.microLanIdentifier = microLanIdentifier;
	}

	/**
	 * A rename alone makes two orgs unequal; for example, org 2 named Old Name differs from org 2
	 * named New Name.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		HikOrganization that = (HikOrganization) o;
		return Objects.equals(orgIndexCode, that.orgIndexCode)
				&& Objects.equals(orgName, that.orgName)
				&& Objects.equals(parentOrgIndexCode, that.parentOrgIndexCode)
				&& Objects.equals(microLanIdentifier, that.microLanIdentifier);
	}

	/**
	 * Hashes the same four fields that equals compares.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(orgIndexCode, orgName, parentOrgIndexCode, microLanIdentifier);
	}

}
