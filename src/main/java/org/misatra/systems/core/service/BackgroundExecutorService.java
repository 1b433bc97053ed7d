/*
 * Contract for one synchronization cycle; Application.main calls it in an endless loop.
 */
package org.misatra.systems.core.service;

public interface BackgroundExecutorService {

	/**
	 * Runs one synchronization cycle, pausing between its steps.
	 */
	void startBackground(int delayInSeconds);

}
