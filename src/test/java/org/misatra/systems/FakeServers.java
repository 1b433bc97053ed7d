/*
 * Starts one JDK HTTP server on a free loopback port when constructed, and register points both
 * the hik and middleware properties at it. Both kinds of client therefore reach the same server.
 * Each request's path and body are kept in arrival order, and sent reads them back per path. Tests
 * call reset between cases to drop routes and history.
 */
package org.misatra.systems;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * Plays HikCentral and the middleware over loopback for the tests: answers each path with its route
 * (no route or a null reply: an empty body; an Integer reply: that HTTP status) and records every
 * body it was sent.
 */
class FakeServers {

	/**
	 * Package-visible so tests add routes directly; concurrent because handler threads read it
	 * while the test thread writes.
	 */
	final Map<String, Function<JSONObject, Object>> routes = new ConcurrentHashMap<>();
	private final List<String[]> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	FakeServers() {
		try {
			// Port 0 lets the OS pick a free port; backlog 0 uses the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", exchange -> {
			try (exchange) {
				String path = exchange.getRequestURI().getPath();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(new String[] { path, body });
				Function<JSONObject, Object> route = routes.get(path);
				// The body is parsed as a JSON object before the route runs, so a routed path that
				// receives a non-object body throws.
				Object reply = route == null ? null : route.apply(new JSONObject(body));
				int status = reply instanceof Integer code ? code : 200;
				byte[] text = reply == null || status != 200 ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
				// A length of -1 sends no body, while 0 would mean a chunked response.
				exchange.sendResponseHeaders(status, text.length == 0 ? -1 : text.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(text);
				}
			} catch (RuntimeException e) {
				// Printed before rethrowing so handler failures appear in test output.
				e.printStackTrace();
				throw e;
			}
		});
		server.start();
	}

	void register(DynamicPropertyRegistry registry) {
		String address = "127.0.0.1:" + server.getAddress().getPort();
		registry.add("hik.scheme", () -> "http://");
		registry.add("hik.host", () -> address);
		registry.add("hik.app-key", () -> "test-key");
		registry.add("hik.app-secret", () -> "test-secret");
		registry.add("middleware.url", () -> "http://" + address);
	}

	void reset() {
		routes.clear();
		requests.clear();
	}

	int requestCount() {
		return requests.size();
	}

	List<JSONObject> sent(String path) {
		// Bodies are parsed again on every call, so a path that received a non-JSON body makes
		// this throw.
		return requests.stream().filter(r -> r[0].equals(path)).map(r -> new JSONObject(r[1])).toList();
	}

	/**
	 * A Hik reply holding one page; with no items the page has no "list".
	 */
	static JSONObject hikPage(Object... items) {
		JSONObject data = new JSONObject();
		if (items.length > 0) {
			data.put("list", new JSONArray(items));
		}
		return hikReply(data);
	}

	static JSONObject hikReply(Object data) {
		return new JSONObject().put("code", "0").put("msg", "Success").put("data", data);
	}

}
