package com.qx.carlease;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Test helpers: the backend stand-in, waiting for replies, sessions.
 */
public final class Stand {

	/**
	 * Credentials of the seeded user, which login() and several tests rely on.
	 */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	private Stand() {
	}

	/** Starts the backend stand-in once per JVM. */
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Starts the backend stand-in and brings its state back to the seed (tokens are dropped too). */
	public static void reset() {
		// The server must be running before the reset request is sent.
		server();
		get("http://api.carlease.example/stub/reset");
	}

	/** Idles the main looper until the condition holds (replies come from the managers' thread). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs work posted to the main looper each round, so replies delivered there execute
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				// The short sleep lets background threads progress between idles; the whole wait
				// is capped at 15 seconds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Reads a stand-in path (for example the SMS outbox) over HTTP. */
	public static String get(String url) {
		// Any failure, including an HTTP error status, becomes a RuntimeException so the test
		// fails at the call.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts a form to the backend stand-in and returns its JSON reply. */
	public static JSONObject post(String url, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// The form is sent as given, so values must already be URL-encoded.
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the seeded user in on the server and stores the session as LoginActivity does. */
	public static JSONObject login() {
		server();
		try {
			JSONObject user = post("http://api.carlease.example/api/user/login.htm",
					"phone=" + PHONE + "&loginPassword=" + PASSWORD).getJSONObject("user");
			// LoadingActivityTest edits userId in this same file, so the launcher reads these
			// keys.
			SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
					.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE).edit();
			e.putBoolean("isLogin", true);
			e.putString("userName", PHONE);
			e.putString("userPwd", PASSWORD);
			e.putString("userToken", user.getString("userToken"));
			e.putString("userId", user.getString("id"));
			e.putString("applyType", user.optString("status"));
			// commit writes synchronously, so the values are stored before the test starts an
			// activity.
			e.commit();
			// The in-memory session is filled too, because tests and activities read userData
			// directly.
			SApplication app = (SApplication) RuntimeEnvironment.getApplication();
			app.userData.userName = PHONE;
			app.userData.userToken = user.getString("userToken");
			app.userData.userId = user.getString("id");
			app.userData.applyType = user.optString("status");
			return user;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
