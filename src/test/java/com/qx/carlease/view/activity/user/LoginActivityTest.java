/*
 * Logs in through the screen's phone and password fields. A correct login must start the main
 * screen and store the session in shared preferences, with a token matching the server's. A wrong
 * password must show the server's message in a popup box and store nothing. Empty fields must be
 * refused with a toast.
 */
package com.qx.carlease.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity a;

	@Before
	public void setUp() {
		Stand.reset();
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and presses login; each caller waits for the outcome itself.
	 */
	private void enter(String phone, String password) {
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.pws)).setText(password);
		a.findViewById(R.id.login).performClick();
	}

	@Test
	public void seededUserLogsIn() throws Exception {
		enter(Stand.PHONE, Stand.PASSWORD);
		Intent[] next = new Intent[1];
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The preferences must hold the login flag, the phone, user id 1, the approval state and
		// the token.
		SharedPreferences s = a.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE);
		assertTrue(s.getBoolean("isLogin", false));
		assertEquals(Stand.PHONE, s.getString("userName", ""));
		assertEquals("1", s.getString("userId", ""));
		assertEquals("已通过", s.getString("applyType", ""));
		// The stored token is compared with the one the server holds for customer 1.
		JSONObject t = Stand.post("http://api.carlease.example/api/user/findUserToken.htm", "customerid=1");
		assertEquals(t.getString("userToken"), s.getString("userToken", ""));
	}

	@Test
	public void wrongPasswordShowsServerText() {
		enter(Stand.PHONE, "000000");
		// The popup counts as the error box only once its OK button is visible.
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).getVisibility() == View.VISIBLE);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("密码错误", ((TextView) d.findViewById(R.id.popbox_content)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed login leaves isLogin false.
		assertFalse(a.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void emptyFieldsToast() {
		enter("", Stand.PASSWORD);
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		enter(Stand.PHONE, "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		// No dialog was shown for either empty field.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
