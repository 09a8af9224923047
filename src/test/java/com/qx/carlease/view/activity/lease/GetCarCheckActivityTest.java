/*
 * Robolectric tests for GetCarCheckActivity, opened with car 1 and order 7 after login in touch
 * mode. The first test waits for ten component rows and a closed progress dialog, pulls to
 * refresh, and leaves with the first button. The second opens the staff contact dialog and checks
 * the call intent for the site phone. The third makes the component query fail through a second
 * login and checks that the contact button then opens no dialog.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The pick-up check lists the car's components and tells the server the check was seen. */
@RunWith(RobolectricTestRunner.class)
public class GetCarCheckActivityTest {

	/**
	 * Built fresh in setUp for each test.
	 */
	private GetCarCheckActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
		new Instrumentation().setInTouchMode(true);
		// as MainActivity builds it after 取车 on the due booking 7 of car 1
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GetCarCheckActivity.class);
		it.putExtra("carId", "1");
		it.putExtra("orderId", "7");
		activity = Robolectric.buildActivity(GetCarCheckActivity.class, it).setup().get();
		list = activity.findViewById(R.id.xListViewHeader1);
	}

	@Test
	public void listsComponentsAndMarksCheckSeen() {
		// Taken right after setUp: the dialog shown while loading.
		Dialog progress = ShadowDialog.getLatestDialog();
		// the progress box closes only on the reply to the "seen" call; a refusal would open a failure box
		Stand.waitUntil(() -> rows() == 10 && !progress.isShowing());
		// The same instance proves no other dialog, such as a failure box, opened after the
		// progress box.
		assertSame(progress, ShadowDialog.getLatestDialog());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("(1)前保险杠", text(first, R.id.car_check_component));
		assertEquals("完好", text(first, R.id.car_check_status));
		// Rows 1 to 10 are numbered components; row 10 is the last one.
		assertEquals("(10)充电线", text(list.getAdapter().getView(10, null, list), R.id.car_check_component));

		// Down at y 10, then move and up at y 400, pulls the list down to refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_text);
		assertEquals("正在刷新...", header.getText().toString());
		// After the header returns to its idle text, the count is still 10, so the refresh
		// replaced the rows and did not append to them.
		Stand.waitUntil(() -> "下拉刷新".equals(header.getText().toString()));
		assertEquals(10, rows());

		// The first button finishes the check screen.
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactStaffOffersSitePhone() {
		Stand.waitUntil(() -> rows() == 10);
		// The second button opens an alert whose first list item is the site phone.
		activity.findViewById(R.id.button2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("联系工作人员", shadowOf(d).getTitle().toString());
		assertEquals("0553-3880001", d.getListView().getAdapter().getItem(0).toString());
		// Idling the main looper lets the posted click handling start the call before the started
		// activity is read.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0553-3880001", call.getDataString());
		// Starting the call leaves the check screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refuseWithoutTheReplyOffersNoNumber() {
		// a login elsewhere makes the component query fail
		Stand.post("http://api.carlease.example/api/user/login.htm", "phone=" + Stand.PHONE + "&loginPassword=" + Stand.PASSWORD);
		// A second activity is built from the same intent after the stale-token login; the one
		// from setUp is left alone.
		GetCarCheckActivity a = Robolectric.buildActivity(GetCarCheckActivity.class, activity.getIntent()).setup().get();
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		// Closes the failure box before trying the contact button.
		ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).performClick();
		a.findViewById(R.id.button2).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Subtracts the header and footer rows from the adapter count.
	 */
	private int rows() {
		return list.getAdapter().getCount() - 2;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
