/*
 * Holds the MicroLan identifier that is written to micro_lan.json and read back when a push log is
 * started.
 */
package org.misatra.systems.core.model;

public class MicroLan {

	private String uniqueIdentifier;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

}
