/*
 * Starts the Spring context, then runs synchronization cycles forever on the main thread, passing
 * the background.delay property to each one. getRequiredProperty throws if the property is
 * missing, so startup stops before any cycle runs.
 */
package org.misatra.systems;

import org.misatra.systems.core.service.BackgroundExecutorService;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class Application {

	public static void main(String[] args) {
		ConfigurableApplicationContext context = SpringApplication.run(Application.class, args);
		BackgroundExecutorService backgroundExecutorService = context.getBean(BackgroundExecutorService.class);
		int delay = context.getEnvironment().getRequiredProperty("background.delay", Integer.class);
		// There is no pause here; any wait between cycles comes from the delay the service applies
		// between its steps.
		while (true) {
			backgroundExecutorService.startBackground(delay);
		}
	}

}
