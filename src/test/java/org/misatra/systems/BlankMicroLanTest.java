/*
 * Starts the application against the loopback fake servers with a blank micro-LAN identifier, runs
 * one background cycle and checks that it wrote no micro-LAN JSON file and sent no request.
 */
package org.misatra.systems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.misatra.systems.core.service.BackgroundExecutorService;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(properties = "microlan.identifier= ")
class BlankMicroLanTest {

	/**
	 * Static because the static property source must reach it before the context starts.
	 */
	static final FakeServers servers = new FakeServers();

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		servers.register(registry);
	}

	@Autowired
	BackgroundExecutorService backgroundExecutorService;

	@Test
	void aBlankMicroLanIdentifierStopsTheCycleBeforeAnythingIsPushed() {
		// Deleting the file first means its absence afterwards proves this cycle did not write it.
		new File(LanUtils.MICRO_LAN_JSON).delete();

		backgroundExecutorService.startBackground(0);

		assertFalse(new File(LanUtils.MICRO_LAN_JSON).exists());
		assertEquals(0, servers.requestCount());
	}

}
