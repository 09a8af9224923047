/*
 * Checks the charge order list against the server: cancelling a booking, starting and stopping
 * charging, parking with a car picked from a dialog, and refusals. setUp has MainActivity fill
 * AppHelper.CHARGE_CONTROL_URL before any list is opened, and open waits for the four orders. row
 * maps an order index to a row view, and status reads that row's status text. serverOrder reads an
 * order back from the server, and failure reads the failure pop-up.
 */
package com.qx.carlease.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.SApplication;
import com.qx.carlease.Stand;
import com.qx.carlease.util.AppHelper;
import com.qx.carlease.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Charge orders; rows (newest first): 0 order 4 已取消, 1 order 3 已付费, 2 order 2 充电中, 3 order 1 预约中. */
@RunWith(RobolectricTestRunner.class)
public class ChargeOrderListActivityTest {

	private String token;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
		// Cleared first so the wait below ends only once MainActivity has written the value again.
		AppHelper.CHARGE_CONTROL_URL = "";
		Robolectric.buildActivity(MainActivity.class).setup();
		Stand.waitUntil(() -> !AppHelper.CHARGE_CONTROL_URL.isEmpty());
	}

	private void open() {
		ChargeOrderListActivity a = Robolectric.buildActivity(ChargeOrderListActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.pullToRefreshListView1);
		// The count less the header and footer views gives the orders alone.
		Stand.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
	}

	private View row(int i) {
		// The index is shifted by the header count; with one header and the list at the top, order
		// 3 is position 4 and child 4. An attached child is preferred so clicks reach the live
		// row; otherwise the adapter builds a detached view.
		int p = i + list.getHeaderViewsCount();
		View v = list.getChildAt(p - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(p, null, list);
	}

	private String status(int i) {
		return ((TextView) row(i).findViewById(R.id.textView2)).getText().toString();
	}

	/**
	 * Finds an order of kind 预约充电 on the server by id; null when none matches.
	 */
	private JSONObject serverOrder(String id) throws Exception {
		JSONArray l = Stand.post("http://api.carlease.example/api/charge/orderList.htm",
				"customerId=1&kind=预约充电&userToken=" + token).getJSONArray("orderList");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("id").equals(id)) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	/** Waits for the failure PopBox (text and OK button) and returns its text. */
	private static String failure() {
		String[] text = new String[1];
		Stand.waitUntil(() -> {
			// Every shown dialog is scanned and the last showing one with a visible OK button
			// wins, so dialogs without that button are skipped.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				View ok = d.findViewById(R.id.popbox_ok);
				if (d.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
					text[0] = ((TextView) d.findViewById(R.id.popbox_content)).getText().toString();
				}
			}
			return text[0] != null;
		});
		return text[0];
	}

	@Test
	public void listAndCancelBooking() throws Exception {
		open();
		assertEquals("已取消", status(0));
		assertEquals("已付费", status(1));
		// The charging order in row 2 reads 未结算 and shows the stop button; the booking in row 3
		// shows the cancel button.
		assertEquals("未结算", status(2));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.button2).getVisibility());
		assertEquals("预约中", status(3));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.button3).getVisibility());

		// Cancelling updates the row in place as well as the server's order status.
		row(3).findViewById(R.id.button3).performClick();
		Stand.waitUntil(() -> "订单取消成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已取消", status(3));
		assertEquals("已取消", serverOrder("1").getString("orderStatus"));
	}

	@Test
	public void startChargingThenStop() throws Exception {
		open();
		// button1 starts charging the booking: the row turns 未结算 with a stop button and the server
		// marks it 充电中; stopping then gives 已付费 and 已完成.
		row(3).findViewById(R.id.button1).performClick();
		Stand.waitUntil(() -> "未结算".equals(status(3)));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.button2).getVisibility());
		assertEquals("充电中", serverOrder("1").getString("operateStatus"));

		row(3).findViewById(R.id.button2).performClick();
		Stand.waitUntil(() -> "已付费".equals(status(3)));
		assertEquals("已完成", serverOrder("1").getString("operateStatus"));
	}

	/** The stop button of a booking (the adapter hides it for 预约中) opens the car dialog. */
	private AlertDialog carDialog(AlertDialog earlier) {
		row(3).findViewById(R.id.button2).performClick();
		AlertDialog[] car = new AlertDialog[1];
		Stand.waitUntil(() -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				// Excluding earlier skips the dismissed first dialog, which may still be listed
				// among shown dialogs.
				if (d != earlier && d instanceof AlertDialog && "请选择车辆".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					car[0] = (AlertDialog) d;
				}
			}
			return car[0] != null;
		});
		return car[0];
	}

	@Test
	public void parkingWithChosenCar() throws Exception {
		open();
		AlertDialog d = carDialog(null);
		// Four cars to choose from, the third being 皖B10006; choosing it and pressing the neutral
		// button parks that car.
		assertEquals(4, d.getListView().getCount());
		assertEquals("皖B10006", d.getListView().getAdapter().getItem(2));
		shadowOf(d).clickOnItem(2);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Stand.waitUntil(() -> "未结算".equals(status(3)));
		JSONObject o = serverOrder("1");
		assertEquals("停车中", o.getString("operateStatus"));
		assertEquals("皖B10006", o.getString("carNumber"));
	}

	@Test
	public void reopenedCarDialogParksTheCarItShows() throws Exception {
		open();
		AlertDialog first = carDialog(null);
		shadowOf(first).clickOnItem(2);
		// The first dialog's choice is cancelled; the neutral button of the reopened one parks the
		// car at its item 0, so the earlier pick is not carried over.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog d = carDialog(first);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Stand.waitUntil(() -> "未结算".equals(status(3)));
		assertEquals(d.getListView().getAdapter().getItem(0), serverOrder("1").getString("carNumber"));
	}

	@Test
	public void refusedCancelAndNoOrders() throws Exception {
		open();
		// The order is cancelled on the server first while the list still shows 预约中, so the cancel
		// click is refused in a pop-up.
		Stand.post("http://api.carrental.example/api/charge/cancleParking.htm", "orderId=1&customerId=1&userToken=" + token);
		row(3).findViewById(R.id.button3).performClick();
		assertEquals("只有预约中的订单可以取消", failure());

		JSONObject u = Stand.post("http://api.carlease.example/api/user/login.htm",
				"phone=13900000000&loginPassword=123456").getJSONObject("user");
		SApplication app = (SApplication) RuntimeEnvironment.getApplication();
		// Switching the application's user data to the plain user, who has no orders, makes a
		// fresh list show the empty toast.
		app.userData.userId = u.getString("id");
		app.userData.userToken = u.getString("userToken");
		Robolectric.buildActivity(ChargeOrderListActivity.class).setup();
		Stand.waitUntil(() -> "抱歉,您还没有订单.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
