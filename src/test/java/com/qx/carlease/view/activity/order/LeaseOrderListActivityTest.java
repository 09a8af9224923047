/*
 * Tests the lease order list: paging through the eight seeded orders, the screen a tapped row
 * opens, pull to refresh, and the cancel and apply-return buttons. Rows are read by building views
 * from the adapter. The adapter has a header at position 0 and a footer at the end, so order rows
 * sit at positions 1 to rows(). Server-side effects are checked through the order API on page 1.
 */
package com.qx.carlease.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's lease orders, newest first, five a page: 8, 7, 6, 5, 4 then 3, 2, 1.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseOrderListActivityTest {

	private String token;
	private LeaseOrderListActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		Stand.reset();
		token = Stand.login().optString("userToken");
		// Touch mode is set before the activity is created, ahead of the raw touch events sent to
		// the list later.
		new Instrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(LeaseOrderListActivity.class).setup().get();
		list = activity.findViewById(R.id.pullToRefreshListView1);
		// Setup returns only once the first page of five orders is in the adapter.
		Stand.waitUntil(() -> rows() == 5);
	}

	@Test
	public void pagesAndTapsRoute() {
		assertEquals("皖B10008", text(1, R.id.textView12));
		assertEquals("已预约", text(1, R.id.textView2));
		assertEquals("等待审查", text(5, R.id.textView2));
		// Clicking the footer loads page 2, which puts orders 3, 2 and 1 at positions 6 to 8.
		more();
		Stand.waitUntil(() -> rows() == 8);
		assertEquals("待还车", text(6, R.id.textView2));
		assertEquals("待付费", text(7, R.id.textView2));

		// Position 6 is order 3; the returnCarStaus extra, spelled as it stands, carries the
		// order's check state.
		Intent next = tap(6);
		assertEquals(ReturnCarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("carId"));
		assertEquals("3", next.getStringExtra("orderId"));
		assertEquals("已审查", next.getStringExtra("returnCarStaus"));
		next = tap(7);
		assertEquals(LeaseOrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("orderId"));
		assertEquals("已还车", next.getStringExtra("status"));
		next = tap(8);
		assertEquals(LeaseOrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("orderId"));
		assertEquals("已付费", next.getStringExtra("status"));
		// Order 8 is only booked, so tapping it starts nothing and getNextStartedActivity gives
		// null.
		assertNull(tap(1));

		// A downward drag from y 10 to y 400 triggers a refresh, which reloads page 1 and brings
		// the list back to five rows.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		Stand.waitUntil(() -> rows() == 5);
	}

	@Test
	public void cancelAndApplyReturn() throws Exception {
		// Row 1 is order 8, the booked one; cancelling it must change both the row and the
		// server's status.
		row(1).findViewById(R.id.button3).performClick();
		Stand.waitUntil(() -> "取消预约成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已取消", text(1, R.id.textView2));
		assertEquals("已取消", serverOrder(0).getString("orderStatus"));

		assertEquals("已取车", text(4, R.id.textView2));
		// Row 4 is order 5, picked up; applying to return it sets a pending check on the server.
		row(4).findViewById(R.id.button1).performClick();
		Stand.waitUntil(() -> "请等待工作人员审查.".equals(ShadowToast.getTextOfLatestToast()));
		// the list is reloaded from the server
		Stand.waitUntil(() -> "等待审查".equals(text(4, R.id.textView2)));
		// The server's orderStatus becomes 已还车, while the row shows the returnCarConfirm value
		// 等待审查.
		assertEquals("已还车", serverOrder(3).getString("orderStatus"));
		assertEquals("等待审查", serverOrder(3).getString("returnCarConfirm"));
	}

	@Test
	public void refusedCancelShowsServerText() {
		// order 7 was cancelled elsewhere after the list was shown
		Stand.post("http://api.carlease.example/api/UserOrder/orderCancel.htm", "customerid=1&orderId=7&userToken=" + token);
		// Row 2 is order 7; the server refuses this second cancel and shows its text in a popup
		// box, while the row keeps its stale status.
		row(2).findViewById(R.id.button3).performClick();
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("只有已预约的订单可以取消", ((TextView) d.findViewById(R.id.popbox_content)).getText().toString());
		assertEquals("已预约", text(2, R.id.textView2));
	}

	private JSONObject serverOrder(int i) throws Exception {
		return Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
				"customerid=1&currentPage=1&userToken=" + token).getJSONArray("list").getJSONObject(i);
	}

	private Intent tap(int position) {
		// The row view is built fresh by the adapter rather than taken from the list's children,
		// and the position also serves as the item id.
		list.performItemClick(row(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private int rows() {
		// The adapter count includes one header and one footer, hence the 2 subtracted.
		return list.getAdapter().getCount() - 2;
	}

	private View row(int position) {
		// A new view on each call, so what is read reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void more() {
		ListAdapter a = list.getAdapter();
		// The last adapter position is the footer, and clicking it requests the next page.
		a.getView(a.getCount() - 1, null, list).performClick();
	}
}
