/*
 * Checks which screen the launcher opens: login when no session is stored, and main or login
 * depending on the server's answer about a stored session.
 */
package com.qx.carlease.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void noStoredSessionOpensLogin() {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Read straight after setup without waiting, so this route needs no server reply.
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void currentTokenOpensMain() {
		Stand.reset();
		Stand.login();
		launch(MainActivity.class);
	}

	@Test
	public void outdatedTokenOpensLogin() {
		Stand.reset();
		Stand.login();
		// A second server login for the same user, made after Stand.login stored its token
		// locally.
		Stand.post("http://api.carlease.example/api/user/login.htm", "phone=" + Stand.PHONE + "&loginPassword=" + Stand.PASSWORD);
		launch(LoginActivity.class);
	}

	@Test
	public void failedTokenQueryOpensLogin() {
		Stand.reset();
		Stand.login();
		// Only the stored user id is changed, to one the token query is expected to fail for.
		RuntimeEnvironment.getApplication().getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE).edit()
				.putString("userId", "999").commit();
		launch(LoginActivity.class);
	}

	private void launch(Class<?> expected) {
		// Waits for the started activity, since these routes follow a server reply, then checks
		// that the launcher finishes itself.
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
