/*
 * Static HTTP client for the middleware. send performs the request over HttpURLConnection with a
 * UTF-8 body. makeMiddlewareApiCall wraps send and maps the reply with Jackson, while
 * postToMiddleware returns the raw text. initializeLog seeds a push log from micro_lan.json. The
 * base URL is static state that the service settings set, and it must be in place before any call.
 */
package org.misatra.systems.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;

/**
 * Calls to the middleware server at the base URL that the service settings hand over.
 */
public class MiddlewareUtils {

	/**
	 * Unknown keys in replies are skipped instead of failing the read, so the middleware may send
	 * more fields than the beans hold.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Shared by every call and thread; it holds whatever setBaseUrl stored last.
	 */
	private static String baseUrl;

	public static void setBaseUrl(String middlewareUrl) {
		baseUrl = middlewareUrl;
	}

	/**
	 * Returns the reply read as the given type, or null when the reply is empty or the call fails.
	 */
	public static <T> T makeMiddlewareApiCall(String method, String api, String body, Class<T> type, String accept, String contentType) {
		try {
			String reply = send(method, api, body, accept, contentType);
			// An empty body, such as a 2xx reply with no content, maps to null before Jackson sees
			// it.
			if (reply.isEmpty()) {
				return null;
			}
			// Callers asking for String get the raw text. Other types go through Jackson, so a
			// JSON reply of null also gives null.
			return type == String.class ? type.cast(reply) : MAPPER.readValue(reply, type);
		} catch (Exception e) {
			CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In makeMiddlewareApiCall(%s): %s", api, LanUtils.getFormattedMessage(e)));
			return null;
		}
	}

	/**
	 * Unlike makeMiddlewareApiCall, this lets failures surface as exceptions and returns the raw
	 * reply text.
	 */
	public static String postToMiddleware(String api, String json) throws IOException, OperationFailedException {
		return send("POST", api, json, "application/json", "application/json");
	}

	/**
	 * A new log for this MicroLan, from page 1, not marked as the current one.
	 */
	public static SuccessfulPushLog initializeLog() throws IOException {
		// When the file is missing this returns null, and the log then has no MicroLan identifier.
		MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
		SuccessfulPushLog log = new SuccessfulPushLog();
		log.setMicroLanIdentifier(microLan == null ? null : microLan.getUniqueIdentifier());
		log.setPageNo(1);
		return log;
	}

	private static String send(String method, String api, String body, String accept, String contentType) throws IOException, OperationFailedException {
		// The URL is the base URL followed directly by the api path, so api must start with the
		// separator, as /api/hik/getCurrentLog does.
		HttpURLConnection connection = (HttpURLConnection) URI.create(baseUrl + api).toURL().openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", accept);
		connection.setRequestProperty("Content-Type", contentType);
		// A body is always written, even for other methods; a null body throws
		// NullPointerException at getBytes.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode completes the request and waits for the status line.
		int status = connection.getResponseCode();
		// Any status outside 200 to 299, such as the 500 used in the tests, becomes
		// OperationFailedException and the reply body is not read.
		if (status < 200 || status > 299) {
			throw new OperationFailedException(String.format("The middleware answered %d to %s", status, api));
		}
		// The reply is always decoded as UTF-8.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
