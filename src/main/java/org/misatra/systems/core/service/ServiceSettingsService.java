/*
 * Contract for copying the configured connection settings into the Hik and middleware clients.
 */
package org.misatra.systems.core.service;

public interface ServiceSettingsService {

	/**
	 * Hands the Hik and middleware settings to the clients that use them.
	 */
	void initServiceSettings();

}
