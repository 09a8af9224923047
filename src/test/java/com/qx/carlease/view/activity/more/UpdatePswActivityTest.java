/*
 * Checks the password change screen. enter fills the old password, the new one and its repeat,
 * then submits. A match changes the password, logs out and opens the login screen, where the new
 * password must reach the main screen. A differing repeat is refused on the screen. setUp resets
 * the stand, logs in and builds the screen.
 */
package com.qx.carlease.view.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.MainActivity;
import com.qx.carlease.view.activity.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePswActivityTest {

	private UpdatePswActivity a;

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
		a = Robolectric.buildActivity(UpdatePswActivity.class).setup().get();
	}

	private void enter(String old, String psw, String repeat) {
		((EditText) a.findViewById(R.id.EditText02)).setText(old);
		((EditText) a.findViewById(R.id.edit_login_user_pwd1)).setText(psw);
		((EditText) a.findViewById(R.id.EditText011)).setText(repeat);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void newPasswordLogsIn() {
		// The old password is the stand's login password.
		enter(Stand.PASSWORD, "abc_789", "abc_789");
		Intent[] next = new Intent[1];
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("密码修改成功,请重新登录!", ShadowToast.getTextOfLatestToast());
		// The login flag is cleared with the change; the default true catches a key that was never
		// written.
		assertFalse(a.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE).getBoolean("isLogin", true));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
		// The login screen comes prefilled with the stand's phone number, so only the password is
		// typed.
		assertEquals(Stand.PHONE, ((EditText) login.findViewById(R.id.phone)).getText().toString());
		((EditText) login.findViewById(R.id.pws)).setText("abc_789");
		login.findViewById(R.id.login).performClick();
		Stand.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Reaching MainActivity shows the server accepted the new password.
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void mismatchedRepeatToast() {
		enter(Stand.PASSWORD, "abc_789", "abc_788");
		// Read right after the click with no wait, so the mismatch is caught before any request,
		// and no screen is started.
		assertEquals("新密码两次输入不一致.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
