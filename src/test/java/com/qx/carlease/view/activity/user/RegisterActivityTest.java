/*
 * Registers a new phone through the code, password and confirm fields, reading the verification
 * code from the SMS stub. Success must start UploadDrivingActivity marked as coming from register,
 * and must store a new session. A ten-digit phone must be refused by both the send-code and
 * register buttons.
 */
package com.qx.carlease.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.more.UploadDrivingActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * A number other than the seeded user's, so registering creates a new customer.
	 */
	private static final String NEW_PHONE = "13700000001";

	private RegisterActivity a;

	@Before
	public void setUp() {
		Stand.reset();
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void text(int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void newPhoneRegisters() throws Exception {
		text(R.id.phone, NEW_PHONE);
		a.findViewById(R.id.send_code).performClick();
		Stand.waitUntil(() -> "验证码短信已发送.".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray sms = new JSONArray(Stand.get("http://api.carlease.example/stub/sms?phone=" + NEW_PHONE));
		// The first six-digit run in the newest message is used as the code.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms.getString(sms.length() - 1));
		assertTrue(m.find());
		text(R.id.code, m.group());
		text(R.id.pws, "abc123");
		text(R.id.repws, "abc123");
		a.findViewById(R.id.register).performClick();
		Intent[] next = new Intent[1];
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(UploadDrivingActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("register", next[0].getStringExtra("isFrom"));
		SharedPreferences s = a.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE);
		assertTrue(s.getBoolean("isLogin", false));
		assertEquals(NEW_PHONE, s.getString("userName", ""));
		// A newly registered user's applyType is 注册中, unlike the seeded user's 已通过.
		assertEquals("注册中", s.getString("applyType", ""));
		String id = s.getString("userId", "");
		// A new account, so its id must differ from the seeded user's 1.
		assertNotEquals("1", id);
		// The stored token must match the one the server holds for the new id.
		JSONObject t = Stand.post("http://api.carlease.example/api/user/findUserToken.htm", "customerid=" + id);
		assertEquals(t.getString("userToken"), s.getString("userToken", ""));
	}

	@Test
	public void tenDigitPhoneToast() {
		text(R.id.phone, "1370000000");
		a.findViewById(R.id.send_code).performClick();
		assertEquals("手机号必须是11位数字", ShadowToast.getTextOfLatestToast());
		// Exactly one toast so far, so the phone check stops the send before any request.
		assertEquals(1, ShadowToast.shownToastCount());
		text(R.id.code, "123456");
		text(R.id.pws, "abc123");
		text(R.id.repws, "abc123");
		a.findViewById(R.id.register).performClick();
		// Register repeats the phone check, shows a second toast with the same text and starts
		// nothing.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("手机号必须是11位数字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
