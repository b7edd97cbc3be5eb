/*
 * Drives the login and register screens through Launcher steps, filling fields and tapping
 * buttons. Each test then checks three things: the requests the ApiServer recorded, the app's last
 * log line under the GaltezaVPN tag, and ApiRequest's token state. The ApiServer and its accounts
 * are shared by every test, so each test uses its own email addresses and reads only the requests
 * made after an offset it notes.
 */
package com.galteza.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.galteza.vpn.host.ApiServer;
import com.galteza.vpn.host.Launcher;
import com.galteza.vpn.utils.ApiRequest;
import com.galteza.vpn.utils.Json;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Activity mActivity;
	private ApiServer mApi;

	@Before
	public void start() throws Exception {
		mActivity = Launcher.start();
		// api() creates the server once and reuses it, so received holds earlier tests' requests
		// too.
		mApi = Launcher.api();
	}

	/** The paths the stand-in received from the given request on. */
	private List<String> paths(int from) {
		List<String> paths = new ArrayList<>();
		// from is a size taken before the action, so the sublist holds just the requests that
		// action caused, in arrival order.
		for (ApiServer.Received received : mApi.received.subList(from, mApi.received.size())) {
			paths.add(received.path);
		}
		return paths;
	}

	private JSONObject lastBody() {
		// Throws if the server has received nothing yet.
		return mApi.received.get(mApi.received.size() - 1).body;
	}

	private String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GaltezaVPN");
		// Throws if the app has logged nothing under that tag.
		return logs.get(logs.size() - 1).msg;
	}

	/** Fills the form on screen and taps its button, a moment after the last tap. */
	private void submit(String... fields) {
		for (String field : fields) {
			Launcher.step("type:" + field);
		}
		// 700 ms is the gap after which AppTest's single-click test sees a second click counted.
		// Without it, the button tap could follow another too closely.
		Launcher.step("wait:700");
		// The register screen's submit button also has the login_button id, so one helper serves
		// both forms.
		Launcher.step("tap:login_button");
	}

	@Test
	public void twoUsersRegisterAndATakenEmailIsRefused() throws Exception {
		Launcher.step("tap:Register");
		// Fresh addresses matter because registered emails persist in the shared server for the
		// rest of the run.
		String[][] users = {{"Ann Lee", "ann@register.example", "secret1"}, {"Bob Ray", "bob@register.example", "secret2"}};
		for (String[] user : users) {
			submit("user_edit_text=" + user[0], "email_edit_text=" + user[1], "pass_edit_text=" + user[2]);
			JSONObject body = lastBody();
			assertEquals("register", mApi.received.get(mApi.received.size() - 1).path);
			assertFalse(body.getString("device_id").isEmpty());
			assertEquals(user[0], body.getString("full_name"));
			assertEquals(user[1], body.getString("email"));
			assertEquals(user[2], body.getString("password"));
			// The app logs the reply body, whose payload.token is read back here.
			assertFalse(Json.getString(new JSONObject(lastLog()), "payload", "token").isEmpty());
			assertTrue(ApiRequest.isTokenValid());
		}

		// Only the email is retyped, so Bob's name and password stay in the form and the request
		// differs only by an already registered email, which gets 409.
		submit("email_edit_text=ann@register.example");
		assertEquals("HTTP FALSE: 409 url: register", lastLog());
		// A failed register reply clears the token that the earlier success set.
		assertFalse(ApiRequest.isTokenValid());
	}

	@Test
	public void aRegisteredUserLogsInOnlyWithItsPassword() throws Exception {
		Launcher.step("tap:Register");
		submit("user_edit_text=Cai Moss", "email_edit_text=cai@login.example", "pass_edit_text=secret3");
		// On the register screen, register_button leads back to the login form.
		Launcher.step("tap:register_button");

		submit("email_edit_text=cai@login.example", "pass_edit_text=secret3");
		assertEquals("login", mApi.received.get(mApi.received.size() - 1).path);
		assertEquals("secret3", lastBody().getString("password"));
		assertTrue(ApiRequest.isTokenValid());

		// The email field keeps Cai's address from the previous submit, so only the password is
		// wrong and the reply is 401.
		submit("pass_edit_text=wrong");
		assertEquals("HTTP FALSE: 401 url: login", lastLog());
		assertFalse(ApiRequest.isTokenValid());
	}

	@Test
	public void theDeviceIdIsAskedForOnceAndOnlyAGoodOneIsKept() throws Exception {
		String url = mApi.url();
		// With the prefix, the server sees down/install and down/login, matches neither and
		// answers 404. So no device id is obtained, and login is still sent.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("api_url", url + "down/").commit();
		int from = mApi.received.size();
		submit("email_edit_text=dee@device.example", "pass_edit_text=pw");
		assertEquals(List.of("down/install", "down/login"), paths(from));

		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("api_url", url).commit();
		from = mApi.received.size();
		// No fields typed: the form still holds dee's email and password. With the right base URL
		// install now succeeds, then login follows.
		submit();
		assertEquals(List.of("install", "login"), paths(from));
		String deviceId = lastBody().getString("device_id");
		assertFalse(deviceId.isEmpty());

		from = mApi.received.size();
		submit();
		// A device id kept from the good install means install is not asked again, and login
		// reuses the same id.
		assertEquals(List.of("login"), paths(from));
		assertEquals(deviceId, lastBody().getString("device_id"));
	}

	@Test
	public void withNoNetworkNothingIsSent() {
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so it sends no request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		int from = mApi.received.size();
		submit("email_edit_text=eve@offline.example", "pass_edit_text=pw");
		assertEquals(Collections.emptyList(), paths(from));
	}

	private JSONObject post(String url, String param, JSONObject[] reply) {
		// Reset to an empty object, so a null afterwards proves the listener was called with null.
		// If the listener never runs, the result is this empty object.
		reply[0] = new JSONObject();
		new ApiRequest(mActivity).setUrl(url).setParams(Collections.singletonMap(param, "fay"))
				.setListener(json -> reply[0] = json).post();
		// Waits for the background request and runs its listener on the main thread.
		Launcher.settle();
		return reply[0];
	}

	@Test
	public void onlyLoginAndRegisterRepliesSetTheTokenAndAFailedReplyIsNull() throws Exception {
		JSONObject[] reply = {null};
		Launcher.step("tap:Register");
		submit("user_edit_text=Fay Oak", "email_edit_text=fay@rules.example", "pass_edit_text=pw");
		assertTrue(ApiRequest.isTokenValid());

		// Another endpoint's reply, good or failed, leaves the token alone.
		assertFalse(Json.getString(post("install", "system_id", reply), "payload", "device_id").isEmpty());
		// No such endpoint gives a 404, which reaches the listener as null.
		assertNull(post("nothing", "email", reply));
		assertTrue(ApiRequest.isTokenValid());

		// A non-200 login reply reaches the listener as null and clears the token.
		assertNull(post("/login", "email", reply));
		assertFalse(ApiRequest.isTokenValid());

		// So does a 200 reply that is not JSON.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<html>not json</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
					.putString("api_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
			// Status 200 with an HTML body still reaches the listener as null.
			assertNull(post("register", "email", reply));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void jsonGetFollowsKeysAndIndexesAndIsNullOnAnyMiss() throws Exception {
		JSONObject json = new JSONObject().put("payload", new JSONObject()
				.put("items", new JSONArray().put(new JSONObject().put("name", "first"))));
		// String steps are object keys and int steps are array indexes, mixed freely.
		assertEquals("first", Json.get(json, "payload", "items", 0, "name"));
		assertNull(Json.get(json, "payload", "missing"));
		assertNull(Json.get(json, "payload", "items", 1));
		// An index on an object, or a key on an array, gives null instead of throwing.
		assertNull(Json.get(json, "payload", 0));
		assertNull(Json.get(json, "payload", "items", "name"));
		assertNull(Json.get(null, "payload"));
	}
}
