/*
 * Takes microlan.identifier from configuration and writes it to micro_lan.json in the working
 * directory as a MicroLan.
 */
package org.misatra.systems.core.service.impl;

import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MicroLanServiceImpl implements MicroLanService {

	/**
	 * The empty default lets the context start without the property; initMicroLan then rejects the
	 * blank value.
	 */
	@Value("${microlan.identifier:}")
	private String microLanIdentifier;

	@Override
	public void initMicroLan() throws Exception {
		// Validation comes before the write, so a blank value never replaces an existing file.
		Validate.hasText(microLanIdentifier, "microlan.identifier is not set");
		MicroLan microLan = new MicroLan();
		microLan.setUniqueIdentifier(microLanIdentifier);
		LanUtils.writeToJsonFile(microLan, LanUtils.MICRO_LAN_JSON);
	}

}
