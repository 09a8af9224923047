/*
 * Checks the driving licence screen, first for a newly registered user and then for an approved
 * one. setUp logs in the plain user on the server and copies its id, token and status into the
 * application's user data. The main test picks a picture, submits name and number, and checks the
 * server's status, name and stored picture. Another walks through the missing-input checks. The
 * last opens the screen from settings for the approved user.
 */
package com.qx.carlease.view.activity.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.qx.carlease.R;
import com.qx.carlease.SApplication;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.MainActivity;
import com.qx.carlease.view.activity.user.LoginActivity;
import com.qx.carlease.view.activity.user.RegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Licence picture uploaded, name and number submitted → the user is 审核中. */
@RunWith(RobolectricTestRunner.class)
public class UploadDrivingActivityTest {

	/**
	 * The plain user's object from the login reply; queryUser uses its id and token.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		// the plain user (注册中) as RegisterActivity stores a new session
		user = Stand.post("http://api.carlease.example/api/user/login.htm", "phone=13900000000&loginPassword=123456")
				.getJSONObject("user");
		SApplication app = (SApplication) RuntimeEnvironment.getApplication();
		app.userData.userId = user.getString("id");
		app.userData.userToken = user.getString("userToken");
		app.userData.applyType = user.getString("status");
	}

	/**
	 * Opens the screen as the register flow does, with isFrom "register", and waits for its
	 * loading dialog to close.
	 */
	private UploadDrivingActivity open() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UploadDrivingActivity.class);
		it.putExtra("isFrom", "register");
		UploadDrivingActivity a = Robolectric.buildActivity(UploadDrivingActivity.class, it).setup().get();
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private JSONObject queryUser() throws Exception {
		return Stand.post("http://api.carlease.example/api/user/queryUser.htm",
				"customerid=" + user.getString("id") + "&token=" + user.getString("userToken"));
	}

	@Test
	public void pickedPictureUploadedAndSubmitted() throws Exception {
		// The login and register screens are built first so the test can check that a successful
		// submit finishes both.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		UploadDrivingActivity a = open();
		// textView4 asks for a picture through ACTION_PICK for a result and names the output file
		// in EXTRA_OUTPUT.
		a.findViewById(R.id.textView4).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// the gallery writes the cropped picture to the output the screen asked for
		File out = new File(Environment.getExternalStorageDirectory(), "eakay/image/temp_driver.jpg");
		assertEquals(out.getPath(), ((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 64x48 JPEG is written to that file; the result intent itself is empty, so the screen
		// must read the file.
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The screen uploads the file once the result arrives; the wait ends on the toast text
		// given here in escapes.
		Stand.waitUntil(() -> "\u7167\u7247\u4e0a\u4f20\u6210\u529f".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.editText1)).setText("李四");
		((EditText) a.findViewById(R.id.editText2)).setText("340202199001011234");
		// button3 submits the typed name and licence number.
		a.findViewById(R.id.button3).performClick();
		Intent[] next = new Intent[1];
		// the picker's intent may still stand first in the started list
		Stand.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(register.isFinishing());

		JSONObject q = queryUser();
		// The server now holds status 审核中 and the new name, and its driverCard URL serves exactly
		// the bytes written above.
		assertEquals("审核中", q.getJSONObject("user").getString("applyType"));
		assertEquals("李四", q.getJSONObject("user").getString("name"));
		try (InputStream in = new URL(q.getString("driverCard")).openStream()) {
			assertArrayEquals(Files.readAllBytes(out.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void submitChecksNameNumberAndPicture() throws Exception {
		// Each submit leaves one input missing, first the name, then the number, then the picture,
		// and each gets its own toast, read without waiting.
		UploadDrivingActivity a = open();
		EditText name = (EditText) a.findViewById(R.id.editText1), number = (EditText) a.findViewById(R.id.editText2);
		View submit = a.findViewById(R.id.button3);
		number.setText("340202199001011234");
		submit.performClick();
		assertEquals("\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d", ShadowToast.getTextOfLatestToast());
		name.setText("李四");
		number.setText("");
		submit.performClick();
		assertEquals("\u8bf7\u8f93\u5165\u9a7e\u9a76\u8bc1\u53f7", ShadowToast.getTextOfLatestToast());
		number.setText("340202199001011234");
		submit.performClick();
		assertEquals("\u8bf7\u5148\u4e0a\u4f20\u7167\u7247", ShadowToast.getTextOfLatestToast());
		// None of the refused submits changed the server's status from 注册中.
		assertEquals("注册中", queryUser().getJSONObject("user").getString("applyType"));
	}

	@Test
	public void approvedUserFromSettingSeesStoredLicenceReadOnly() {
		// Logs in the approved user, replacing the plain user from setUp.
		Stand.login();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// RelativeLayout01 of settings opens the licence screen; its intent is used as is.
		s.findViewById(R.id.RelativeLayout01).performClick();
		Intent it = shadowOf(s).getNextStartedActivity();
		UploadDrivingActivity a = Robolectric.buildActivity(UploadDrivingActivity.class, it).setup().get();
		EditText name = (EditText) a.findViewById(R.id.editText1);
		// The stored name and number arrive from the server; the name field is then disabled, and
		// the submit and pick controls are hidden.
		Stand.waitUntil(() -> name.getText().toString().equals("张明"));
		assertEquals("340202198805061234", ((EditText) a.findViewById(R.id.editText2)).getText().toString());
		assertFalse(name.isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.button3).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textView4).getVisibility());
	}
}
