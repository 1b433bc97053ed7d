/*
 * Contract for recording the MicroLan identifier that initializeLog later reads back.
 */
package org.misatra.systems.core.service;

public interface MicroLanService {

	/**
	 * Records this base server's MicroLan in micro_lan.json; a blank identifier is refused.
	 */
	void initMicroLan() throws Exception;

}
