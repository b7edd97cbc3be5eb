/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP server on a free loopback
 * port, memory only, answering the POST requests that ApiRequest sends (install, register, login)
 * with the JSON replies the app reads. The launcher starts it and points the api_url setting at it.
 */
package com.galteza.vpn.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

	/** One request as the stand-in received it. */
	public static class Received {
		public final String path;
		public final JSONObject body;

		Received(String path, JSONObject body) {
			this.path = path;
			this.body = body;
		}
	}

	public final List<Received> received = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer mServer;
	private final Map<String, String> mDeviceIds = new HashMap<>();
	private final Map<String, String> mPasswords = new HashMap<>();

	public ApiServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The base address to give the app's api_url setting. */
	public String url() {
		return "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		JSONObject body;
		try {
			body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply(exchange, 400, error("body is not JSON"));
			return;
		}
		received.add(new Received(path, body));
		System.out.println("API stand-in received POST /" + path + " " + body);
		switch (path) {
			case "install":
				install(exchange, body);
				break;
			case "register":
				register(exchange, body);
				break;
			case "login":
				login(exchange, body);
				break;
			default:
				reply(exchange, 404, error("no such endpoint"));
		}
	}

	private void install(HttpExchange exchange, JSONObject body) throws IOException {
		String systemId = body.optString("system_id");
		if (systemId.isEmpty()) {
			reply(exchange, 400, error("system_id is empty"));
			return;
		}
		String deviceId = mDeviceIds.get(systemId);
		if (null == deviceId) {
			deviceId = UUID.randomUUID().toString();
			mDeviceIds.put(systemId, deviceId);
		}
		reply(exchange, 200, payload("device_id", deviceId));
	}

	private void register(HttpExchange exchange, JSONObject body) throws IOException {
		for (String field : new String[]{"device_id", "full_name", "email", "password"}) {
			if (body.optString(field).isEmpty()) {
				reply(exchange, 400, error(field + " is empty"));
				return;
			}
		}
		String email = body.optString("email");
		if (mPasswords.containsKey(email)) {
			reply(exchange, 409, error("email is taken"));
			return;
		}
		mPasswords.put(email, body.optString("password"));
		reply(exchange, 200, payload("token", UUID.randomUUID().toString()));
	}

	private void login(HttpExchange exchange, JSONObject body) throws IOException {
		String password = mPasswords.get(body.optString("email"));
		if (body.optString("device_id").isEmpty() || null == password || !password.equals(body.optString("password"))) {
			reply(exchange, 401, error("wrong email or password"));
			return;
		}
		reply(exchange, 200, payload("token", UUID.randomUUID().toString()));
	}

	private static JSONObject payload(String name, String value) {
		try {
			return new JSONObject().put("payload", new JSONObject().put(name, value));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
