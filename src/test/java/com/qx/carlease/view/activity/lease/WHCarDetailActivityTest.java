/*
 * Checks the hourly car detail screen. start builds it with the extras a car tap carries and waits
 * for prices, and pick drives the date-time wheel dialog. One test books a slot tomorrow at 10:00
 * and confirms the order on the server. The other checks that an empty time and a time inside an
 * existing booking are refused. Each test resets the stand and logs in first, keeping the token
 * for direct server queries.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.widget.wheel.WheelView;

import java.util.Calendar;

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

/** Hourly prices of the car's merchant; a time from the wheels books the car. */
@RunWith(RobolectricTestRunner.class)
public class WHCarDetailActivityTest {

	/**
	 * The login token, used to query the user's orders straight from the server.
	 */
	private String token;

	@Before
	public void setUp() {
		Stand.reset();
		token = Stand.login().optString("userToken");
	}

	/** The extras CarListActivity puts for a tapped car of site 1. */
	private WHCarDetailActivity start(String carId, String carNumber) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WHCarDetailActivity.class);
		it.putExtra("carId", carId);
		it.putExtra("icon", "http://api.carlease.example/img/car" + carId + ".png");
		it.putExtra("siteId", "1");
		it.putExtra("manufacturerName", "奇瑞");
		it.putExtra("carTypeName", "eQ");
		it.putExtra("carNumber", carNumber);
		it.putExtra("merchantId", "1");
		WHCarDetailActivity a = Robolectric.buildActivity(WHCarDetailActivity.class, it).setup().get();
		// The TextView15 price text is the sign that the merchant's prices have loaded; the later
		// asserts on the other price fields rely on this wait.
		Stand.waitUntil(() -> text(a, R.id.TextView15).equals("20元/时"));
		return a;
	}

	@Test
	public void pickedTimeBooksTheCar() throws Exception {
		WHCarDetailActivity a = start("2", "皖B10002");
		assertEquals("16元/时", text(a, R.id.TextView09));
		assertEquals("80元", text(a, R.id.TextView03));
		assertEquals("260元", text(a, R.id.TextView14));
		assertEquals("3.用户取还车时间:08:00--22:00", text(a, R.id.textView6));

		// Tomorrow at 10:00 falls inside the 08:00--22:00 pick-up window checked above; seconds
		// and milliseconds stay as they are, since only the wheels' fields are used.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		pick(a, c);
		// Formats as date then hours and minutes, e.g. tomorrow's date followed by " 10:00"; the
		// server returns the same text with ":00" seconds added.
		String time = String.format("%tF %<tH:%<tM", c);
		assertEquals(time, text(a, R.id.startTime));
		a.findViewById(R.id.Button01).performClick();
		Stand.waitUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));

		// Asks the server for the customer's first order page; entry 0 must be the booking just
		// made.
		JSONObject o = Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
				"customerid=1&currentPage=1&userToken=" + token).getJSONArray("list").getJSONObject(0);
		assertEquals("皖B10002", o.getString("carNumber"));
		assertEquals("已预约", o.getString("orderStatus"));
		assertEquals(time + ":00", o.getString("schemingGetTime"));
	}

	@Test
	public void emptyTimeAndTakenSpanAreRefused() {
		WHCarDetailActivity a = start("1", "皖B10001");
		// The toast is read right after the click with no wait, so the empty time is refused
		// before any request.
		a.findViewById(R.id.Button01).performClick();
		assertEquals("取车时间不能为空.", ShadowToast.getTextOfLatestToast());

		// car 1 is booked from about now for four hours (order 7)
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 1);
		// An hour from now overlaps the existing booking of car 1; the refusal comes in a pop-up
		// whose content is read once its OK button shows.
		pick(a, c);
		a.findViewById(R.id.Button01).performClick();
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		assertEquals("该车辆在所选时间段已被预约",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popbox_content)).getText().toString());
	}

	/**
	 * Wheel indexes follow the dialog's ranges: the year index is year - 1990, the month is
	 * zero-based like Calendar.MONTH, the day index is date - 1, and the hour and minute indexes
	 * equal their values, so 10:00 gives 10 and 0.
	 */
	private static void pick(WHCarDetailActivity a, Calendar c) {
		a.findViewById(R.id.startTime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 1990);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DATE) - 1);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		((WheelView) d.findViewById(R.id.min)).setCurrentItem(c.get(Calendar.MINUTE));
		// Idling the main looper after confirming runs any work the click queued, so startTime is
		// set before the caller reads it.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(WHCarDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
