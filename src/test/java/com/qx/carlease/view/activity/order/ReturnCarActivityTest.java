/*
 * Tests the return check of order 3. open() starts the screen with the list screen's extras and
 * waits for the ten check items. Each test then presses agree or refuse and uses confirm() to read
 * the returnCarConfirm value the server stored. The refuse path also checks the contact dialog and
 * the call intent it starts.
 */
package com.qx.carlease.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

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

/** The return check of order 3 (已还车, 已审查): agree or refuse. */
@RunWith(RobolectricTestRunner.class)
public class ReturnCarActivityTest {

	private String token;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
	}

	/** Opens the screen with the extras LeaseOrderListActivity puts for order 3 and waits for the check list. */
	private ReturnCarActivity open() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ReturnCarActivity.class);
		it.putExtra("carId", "4");
		it.putExtra("orderId", "3");
		it.putExtra("returnCarStaus", "已审查");
		ReturnCarActivity a = Robolectric.buildActivity(ReturnCarActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xListViewHeader1);
		// Ten check items plus the list's header and footer make 12.
		Stand.waitUntil(() -> list.getCount() == 10 + 2);
		return a;
	}

	private String confirm() throws Exception {
		JSONArray l = Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
				"customerid=1&currentPage=2&userToken=" + token).getJSONArray("list");
		// Order 3 is on page 2 (orders 3, 2, 1), so that page is scanned by id; if the order is
		// absent, the test fails.
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getString("id").equals("3"))
				return l.getJSONObject(i).getString("returnCarConfirm");
		throw new AssertionError("no order 3");
	}

	@Test
	public void agreeClosesTheOrder() throws Exception {
		ReturnCarActivity a = open();
		a.findViewById(R.id.button1).performClick();
		Stand.waitUntil(() -> "车辆信息确认成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once the check is agreed, the result area is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.check_result).getVisibility());
		assertEquals("已关门", confirm());
	}

	@Test
	public void refuseOffersStaffPhone() throws Exception {
		ReturnCarActivity a = open();
		a.findViewById(R.id.button2).performClick();
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("你的信息已经反馈工作人员,请稍等.", ShadowToast.getTextOfLatestToast());
		assertEquals("客户拒绝", confirm());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("联系工作人员", shadowOf(d).getTitle().toString());
		// The dialog's first item is the staff number, and the call intent must use that same
		// number as a tel: URI.
		assertEquals("0553-3880001", shadowOf(d).getItems()[0].toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any pending work from the click run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0553-3880001", call.getDataString());
	}
}
