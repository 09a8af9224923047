/*
 * Drives the main screen's car controls against the stub server, which is reset and logged into
 * before each test. Each control click shows a dialog of the user's cars. The test picks the first
 * car, presses a button, waits for the exact toast, and reads changed orders back from the server.
 * A user without cars gets one toast per control instead.
 */
package com.qx.carlease.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.qx.carlease.R;
import com.qx.carlease.SApplication;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.lease.GetCarCheckActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Car control from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityControlTest {

	/**
	 * The seeded user's token, used to query orders directly from the server.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
	}

	/** Starts the main screen and waits for its update dialog (closed with 取消) and the controller URLs. */
	private MainActivity open() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The red_point background is set once the message counts arrive, and that reply also
		// carries the controller URLs.
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
				a.findViewById(R.id.message_tip).getBackground()).getCreatedFromResId() == R.drawable.red_point);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		return a;
	}

	/** Clicks a control and returns the car dialog that follows. */
	private AlertDialog cars(MainActivity a, int viewId) {
		// The previous dialog is kept so the wait ends only when a different dialog object becomes
		// the latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(viewId).performClick();
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Selects the first car before any button is pressed.
		shadowOf(d).clickOnItem(0);
		return d;
	}

	private void press(AlertDialog d, int button, String toast) {
		d.getButton(button).performClick();
		Stand.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject order(String id) throws Exception {
		// Searches the first two pages of customer 1's orders; an id beyond them fails the test.
		for (int page = 1; page <= 2; page++) {
			JSONArray l = Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
					"customerid=1&currentPage=" + page + "&userToken=" + token).getJSONArray("list");
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getString("id").equals(id))
					return l.getJSONObject(i);
		}
		throw new AssertionError("no order " + id);
	}

	@Test
	public void pickUpDueBooking() throws Exception {
		MainActivity a = open();
		// The success toast is awaited before the order and the started screen are checked, so
		// both reflect the finished request.
		AlertDialog d = cars(a, R.id.return_car);
		assertEquals("皖B10001", shadowOf(d).getItems()[0].toString());
		press(d, DialogInterface.BUTTON_POSITIVE, "取车成功.");
		assertEquals("已取车", order("7").getString("orderStatus"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GetCarCheckActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("carId"));
		assertEquals("7", next.getStringExtra("orderId"));
	}

	@Test
	public void controlsOfHeldCarAndReturn() throws Exception {
		MainActivity a = open();
		// The presses run in order on the same car; the door control opens with its positive
		// button and closes with its neutral one.
		press(cars(a, R.id.LinearLayout03), DialogInterface.BUTTON_POSITIVE, "点火成功.");
		press(cars(a, R.id.LinearLayout02), DialogInterface.BUTTON_POSITIVE, "熄火成功.");
		press(cars(a, R.id.get_car), DialogInterface.BUTTON_POSITIVE, "鸣笛成功.");
		press(cars(a, R.id.car_info), DialogInterface.BUTTON_POSITIVE, "车门已开.");
		press(cars(a, R.id.car_info), DialogInterface.BUTTON_NEUTRAL, "车门已关.");
		AlertDialog d = cars(a, R.id.LinearLayout01);
		assertEquals("皖B10006", shadowOf(d).getItems()[0].toString());
		press(d, DialogInterface.BUTTON_POSITIVE, "还车成功.");
		JSONObject o = order("5");
		assertEquals("已还车", o.getString("orderStatus"));
		assertEquals("等待审查", o.getString("returnCarConfirm"));
	}

	@Test
	public void userWithoutCarsGetsToasts() throws Exception {
		// Logs a second seeded user into the server and puts only that user's id and token into
		// the application, leaving the stored preferences as they are.
		JSONObject u = Stand.post("http://api.carlease.example/api/user/login.htm",
				"phone=13900000000&loginPassword=123456").getJSONObject("user");
		SApplication app = (SApplication) RuntimeEnvironment.getApplication();
		app.userData.userId = u.getString("id");
		app.userData.userToken = u.getString("userToken");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each control is paired with the toast it must show when the user holds no car.
		Object[][] cases = { { R.id.return_car, "当前时间您没有可取车辆!" }, { R.id.LinearLayout01, "当前您没有可还车辆!" },
				{ R.id.LinearLayout03, "当前您还没有取车,无法点火!" }, { R.id.LinearLayout02, "当前您没有可熄火的车辆!" },
				{ R.id.get_car, "当前时间您没有可鸣笛的车辆!" }, { R.id.car_info, "您还没有取车." } };
		for (Object[] c : cases) {
			a.findViewById((Integer) c[0]).performClick();
			// Every case has a different text, so an earlier toast cannot end this wait.
			Stand.waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
