/*
 * Bean that Jackson reads from and writes to user_prompts.json. Because the fields start true, a
 * new instance, or a file that lacks a key, asks for that re-sync.
 */
package org.misatra.systems.core.model;

/**
 * Re-sync requests kept in user_prompts.json. A new one asks for both.
 */
public class UserPrompts {

	private boolean updateOrgs = true;
	private boolean updatePersons = true;

	public boolean isUpdateOrgs() {
		return updateOrgs;
	}

	public void setUpdateOrgs(boolean updateOrgs) {
		this.updateOrgs = updateOrgs;
	}

	public boolean isUpdatePersons() {
		return updatePersons;
	}

	public void setUpdatePersons(boolean updatePersons) {
		this.updatePersons = updatePersons;
	}

}
