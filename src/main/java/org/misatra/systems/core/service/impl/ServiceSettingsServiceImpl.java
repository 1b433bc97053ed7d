/*
 * Copies the hik.* and middleware.url properties into three places: the Artemis SDK's static
 * config, the HikUtils bean's scheme and MiddlewareUtils' static base URL. It has to run before
 * any Hik or middleware call, which is why the tests call it in setUp.
 */
package org.misatra.systems.core.service.impl;

import com.hikvision.artemis.sdk.config.ArtemisConfig;

import org.misatra.systems.core.service.ServiceSettingsService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ServiceSettingsServiceImpl implements ServiceSettingsService {

	/**
	 * None of these has a default, so a missing property stops the context from starting.
	 */
	@Value("${hik.scheme}")
	private String hikScheme;
	@Value("${hik.host}")
	private String hikHost;
	@Value("${hik.app-key}")
	private String hikAppKey;
	@Value("${hik.app-secret}")
	private String hikAppSecret;
	@Value("${middleware.url}")
	private String middlewareUrl;

	@Autowired
	private HikUtils hikUtils;

	@Override
	public void initServiceSettings() {
		// These static fields are shared by every Artemis call in the JVM, so the last call to
		// this method wins.
		ArtemisConfig.host = hikHost;
		ArtemisConfig.appKey = hikAppKey;
		ArtemisConfig.appSecret = hikAppSecret;
		hikUtils.setScheme(hikScheme);
		MiddlewareUtils.setBaseUrl(middlewareUrl);
	}

}
