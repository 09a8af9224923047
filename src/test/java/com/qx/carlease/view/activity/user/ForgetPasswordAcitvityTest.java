/*
 * Requests a new password for the seeded phone and reads the SMS that the server stub recorded. It
 * then logs in with the six digits found there to show the new password works. A second test
 * checks that an empty phone is refused with a toast.
 */
package com.qx.carlease.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is replaced and sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordAcitvityTest {

	private ForgetPasswordAcitvity a;

	@Before
	public void setUp() {
		Stand.reset();
		a = Robolectric.buildActivity(ForgetPasswordAcitvity.class).setup().get();
	}

	@Test
	public void newPasswordBySmsLogsIn() throws Exception {
		((EditText) a.findViewById(R.id.edit_login_user_name)).setText(Stand.PHONE);
		a.findViewById(R.id.btn_login1).performClick();
		Stand.waitUntil(() -> "密码已通过短信发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		// The newest message is taken from the end of the array the stub returns.
		JSONArray sms = new JSONArray(Stand.get("http://api.carlease.example/stub/sms?phone=" + Stand.PHONE));
		// The first run of six digits in that message is used as the new password.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms.getString(sms.length() - 1));
		assertTrue(m.find());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(Stand.PHONE);
		((EditText) login.findViewById(R.id.pws)).setText(m.group());
		login.findViewById(R.id.login).performClick();
		Intent[] next = new Intent[1];
		// The intent found is kept through a one-element array, since the lambda can only capture
		// effectively final locals.
		Stand.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void emptyPhoneToast() {
		a.findViewById(R.id.btn_login1).performClick();
		// The toast is read without waiting, so the empty phone is refused before any request.
		assertEquals("手机号不能为空.", ShadowToast.getTextOfLatestToast());
	}
}
