/*
 * Robolectric tests for CarListActivity, started with a site id and name. setUp logs in and turns
 * on touch mode. rows subtracts the header and footer from the adapter count, more clicks the
 * footer to load the next page, and pull drags the list down to refresh it. The paged test sees
 * five cars, six after loading more, and five again after a refresh, then checks every extra
 * passed to WHCarDetailActivity for a tapped car. A second test covers a site without cars.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowToast;

/** A site's cars, paged; a tap opens the hourly booking screen with the car. */
@RunWith(RobolectricTestRunner.class)
public class CarListActivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
		// a finger on the screen puts the window in touch mode, where the list shows its header row
		new Instrumentation().setInTouchMode(true);
	}

	/**
	 * The intent carries only the site id and the site name.
	 */
	private CarListActivity start(String siteId, String siteName) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class);
		it.putExtra("siteId", siteId);
		it.putExtra("siteName", siteName);
		return Robolectric.buildActivity(CarListActivity.class, it).setup().get();
	}

	@Test
	public void pagedCarsAndTapOpensDetail() {
		CarListActivity a = start("1", "中山路网点");
		ListView list = a.findViewById(R.id.pullToRefreshListView1);
		// The site name is shown in the activity's content view.
		assertEquals("中山路网点", text(a.findViewById(android.R.id.content), R.id.textView1));
		Stand.waitUntil(() -> rows(list) == 5);
		assertEquals("皖B10001", text(row(list, 1), R.id.car_list_number));
		assertEquals("可租", text(row(list, 1), R.id.car_list_status));
		// The footer click loads page 2, whose single car becomes row 6.
		more(list);
		Stand.waitUntil(() -> rows(list) == 6);
		assertEquals("皖B10006", text(row(list, 6), R.id.car_list_number));
		assertEquals("已租出", text(row(list, 6), R.id.car_list_status));
		// A refresh reloads from the first page, so the list goes back to five rows.
		pull(list);
		Stand.waitUntil(() -> rows(list) == 5);

		// Position 2 is the second car, 皖B10002, which carries carId "2".
		list.performItemClick(row(list, 2), 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WHCarDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("carId"));
		assertEquals("1", next.getStringExtra("siteId"));
		assertEquals("皖B10002", next.getStringExtra("carNumber"));
		assertEquals("奇瑞", next.getStringExtra("manufacturerName"));
		assertEquals("eQ", next.getStringExtra("carTypeName"));
		assertEquals("1", next.getStringExtra("merchantId"));
		assertEquals("http://api.carlease.example/img/car2.png", next.getStringExtra("icon"));
	}

	@Test
	public void siteWithoutCarsSaysSo() {
		CarListActivity a = start("4", "火车站网点");
		ListView list = a.findViewById(R.id.pullToRefreshListView1);
		Stand.waitUntil(() -> "该租赁点没有可租赁车辆.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		// With no cars, the footer text is hidden and no load-more prompt is shown.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_text).getVisibility());
	}

	/**
	 * Subtracts the header and footer rows, so an empty list gives 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void more(ListView list) {
		ListAdapter a = list.getAdapter();
		// The last adapter position is the footer row.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	private static void pull(ListView list) {
		// Down at y 10, then move and up at y 400, drags the list down 390 pixels.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
