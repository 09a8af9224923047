/*
 * Checks what the main screen takes from the server: the unread dot, the controller URLs and help
 * phone in AppHelper, and the update dialog. The dialog's download button starts AppUpdateService,
 * which is then run by hand and must leave an install intent for the downloaded package. A second
 * test checks the server's text shown for an outdated token.
 */
package com.qx.carlease.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.SApplication;
import com.qx.carlease.Stand;
import com.qx.carlease.util.AppHelper;
import com.qx.carlease.view.service.AppUpdateService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Unread dot, controller URLs and the update of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

	private JSONObject user;

	@Before
	public void setUp() {
		Stand.reset();
		user = Stand.login();
	}

	@Test
	public void serverStateShownAndUpdateStoresPackage() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog and the red dot together show that both the version check and the message
		// counts have been handled.
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
				a.findViewById(R.id.message_tip).getBackground()).getCreatedFromResId() == R.drawable.red_point);
		// Sends the app's counts request directly, to compare its URLs and first help phone with
		// what AppHelper now holds.
		JSONObject counts = Stand.post("http://api.carrental.example/api/Message/findMessageCountByCustomerid.htm",
				"customerid=1&userToken=" + user.getString("userToken"));
		assertEquals(counts.getString("carServerPath"), AppHelper.CONTROL_URL);
		assertEquals(counts.getString("chargeServerPath"), AppHelper.CHARGE_CONTROL_URL);
		assertEquals(counts.getJSONArray("phoneList").getJSONObject(0).getString("value"), AppHelper.HELP_PHONE[0]);

		JSONObject version = Stand.post("http://api.carlease.example/api/version/checkVersion.htm",
				"customerid=1&userToken=" + user.getString("userToken")).getJSONObject("map");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本V" + version.getString("version") + "已发布.", shadowOf(d).getMessage().toString());
		// Here the negative button downloads: it starts the update service with the download
		// address.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		// Robolectric records started services rather than running them, so the intent is
		// collected and the service is driven below.
		Stand.waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		Intent service = started[0];
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(version.getString("downAddress"), service.getStringExtra("downurl"));

		// create, then startCommand with flags 0 and start id 1, runs the download.
		Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		Stand.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The package is expected in the app's external files directory, named from the appname
		// extra.
		File apk = new File(app.getExternalFilesDir(null), service.getStringExtra("appname") + ".apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The saved file must equal the bytes served at the download address.
		try (InputStream in = new URL(version.getString("downAddress")).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void outdatedTokenShowsServersText() {
		((SApplication) RuntimeEnvironment.getApplication()).userData.userToken = "outdated";
		// The token was replaced after login, so the popbox dialog is expected to show the
		// server's text for a rejected session.
		Robolectric.buildActivity(MainActivity.class).setup();
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		assertEquals("登录已失效,请重新登录",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popbox_content)).getText().toString());
	}
}
