/*
 * Checks the settings screen: the profile it loads, logging out, the about and guide pages and the
 * version check. open builds the screen and waits for its loading dialog to close before checking
 * the name. Each test compares the screen's output with what the server returns for the same
 * token. setUp resets the stand and logs in, keeping the token.
 */
package com.qx.carlease.view.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.user.LoginActivity;
import com.qx.carlease.view.service.AppUpdateService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, log out, about/guide pages and the version check of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private String token;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
	}

	/**
	 * Returns only after the profile request ends, so callers can read the filled fields.
	 */
	private static SettingActivity open() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// an earlier login may have left the name in UserDataUtil's static fields: wait for the reply
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("姓名: 张明", text(a, R.id.textView2));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server for the user with this token; used for the page paths and, after logout, to
	 * show the token no longer works.
	 */
	private JSONObject queryUser() {
		return Stand.post("http://api.carlease.example/api/user/queryUser.htm", "customerid=1&token=" + token);
	}

	@Test
	public void profileFromServerAndLogout() throws Exception {
		SettingActivity a = open();
		assertEquals("帐号: 13800000000", text(a, R.id.textView3));
		assertEquals("已通过", text(a, R.id.TextView01));
		// button1 logs out; the next started screen is stored in a one-slot array because the
		// lambda may only capture effectively final locals.
		a.findViewById(R.id.button1).performClick();
		Intent[] next = new Intent[1];
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("退出登录成功.", ShadowToast.getTextOfLatestToast());
		// The default true makes the assert fail if the isLogin flag was never written.
		assertFalse(a.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE).getBoolean("isLogin", true));
		// The server refuses the old token after logout.
		assertFalse(queryUser().getJSONObject("msg").getBoolean("success"));
	}

	@Test
	public void aboutAndGuideShowServersPages() throws Exception {
		SettingActivity a = open();
		JSONObject q = queryUser();
		// RelativeLayout02 opens the about page and RelativeLayout04 the guide; each must load the
		// URL the server lists for it.
		a.findViewById(R.id.RelativeLayout02).performClick();
		assertEquals(q.getString("aboutUsPath"), page(a, AboutActivity.class));
		a.findViewById(R.id.RelativeLayout04).performClick();
		assertEquals(q.getString("handlePath"), page(a, OperatorActivity.class));
	}

	/**
	 * Takes the screen the last click started, builds it from that intent and returns the last URL
	 * its web_content view loaded.
	 */
	private static String page(SettingActivity a, Class<? extends Activity> screen) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(screen, it).setup().get();
		return shadowOf((WebView) p.findViewById(R.id.web_content)).getLastLoadedUrl();
	}

	@Test
	public void versionCheckOffersUpdateUnlessCurrent() throws Exception {
		SettingActivity a = open();
		// The server's version map is read first so the dialog text and the download address can
		// be compared with it.
		JSONObject v = Stand.post("http://api.carlease.example/api/version/checkVersion.htm",
				"customerid=1&userToken=" + token).getJSONObject("map");
		a.findViewById(R.id.RelativeLayout03).performClick();
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本V" + v.getString("version") + "已发布.", shadowOf(d).getMessage().toString());
		// The negative button here starts the update service, passing the server's download
		// address as downurl.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] service = new Intent[1];
		Stand.waitUntil(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		assertEquals(AppUpdateService.class.getName(), service[0].getComponent().getClassName());
		assertEquals(v.getString("downAddress"), service[0].getStringExtra("downurl"));

		// the installed version is the server's one
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = v.getString("version");
		// With the installed and server versions equal, the same click ends in the up-to-date
		// toast.
		a.findViewById(R.id.RelativeLayout03).performClick();
		Stand.waitUntil(() -> "您当前安装的是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
