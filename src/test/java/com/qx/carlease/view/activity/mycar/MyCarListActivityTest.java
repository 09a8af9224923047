/*
 * Checks the user's car list: own cars and held lease cars with status, charge level and time,
 * refreshed by polling while the screen is resumed. The test changes data on the server and waits
 * for the list to follow. It then pauses the screen, changes data again and runs the main looper
 * to show no refresh happens until resume. The controller is kept in a field so tearDown can close
 * the screen after each test.
 */
package com.qx.carlease.view.activity.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user's own cars and held lease cars with charge level and time, polled while shown. */
@RunWith(RobolectricTestRunner.class)
public class MyCarListActivityTest {

	private String token;
	/**
	 * Each test assigns it before tearDown pauses, stops and destroys the screen, ending its
	 * polling.
	 */
	private ActivityController<MyCarListActivity> controller;

	@Before
	public void setUp() {
		Stand.reset();
		token = Stand.login().optString("userToken");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void carsArePolledWhileShown() throws Exception {
		controller = Robolectric.buildActivity(MyCarListActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.pullToRefreshListView1);
		// Three rows: two own cars and one held lease car.
		Stand.waitUntil(() -> rows(list) == 3);
		assertRow(list, 1, "皖B5E888", "私家车", "充电中", "电量: 65%");
		assertEquals("时间: 40分钟", text(list, 1, R.id.my_car_time));
		assertRow(list, 2, "皖B6F666", "私家车", "设备未安装", "电量: --");
		assertEquals("时间: --", text(list, 2, R.id.my_car_time));
		// the car of the held booking 5
		assertRow(list, 3, "皖B10006", "租赁车", "租赁中", "电量: 47%");
		assertTrue(text(list, 3, R.id.my_car_time).matches("时间: \\d+分钟"));

		// the lease car is returned elsewhere: the next poll drops it
		Stand.post("http://api.carlease.example/api/UserOrder/applyReturn.htm", "customerid=1&orderId=5&userToken=" + token);
		Stand.waitUntil(() -> rows(list) == 2);

		// no polling while the screen is paused: car 1 is picked up meanwhile
		controller.pause();
		// Runs queued work for a second after the pause, then car 1 is changed on the server and
		// 2.5 more seconds pass; the row count stays 2.
		idle(1000);
		Stand.post("http://api.carrental.example/api/control/car.htm",
				"customerid=1&userToken=" + token + "&DeviceNo=WG1001&Order=8&BookID=7");
		idle(2500);
		assertEquals(2, rows(list));
		controller.resume();
		// After resume the next poll brings car 1 in as the third row.
		Stand.waitUntil(() -> rows(list) == 3);
		assertEquals("皖B10001", text(list, 3, R.id.my_car_number));
	}

	/**
	 * Runs the main looper every 50 ms until ms of wall time pass, so timers and replies arriving
	 * in that time are handled as on a running screen.
	 */
	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void assertRow(ListView list, int position, String number, String kind, String status, String soc) {
		assertEquals(number, text(list, position, R.id.my_car_number));
		assertEquals(kind, text(list, position, R.id.my_car_kind));
		assertEquals(status, text(list, position, R.id.my_car_status));
		assertEquals(soc, text(list, position, R.id.my_car_soc));
	}

	/**
	 * The adapter count less the header and footer.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/**
	 * Builds a fresh row view from the adapter and reads one text field from it.
	 */
	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
