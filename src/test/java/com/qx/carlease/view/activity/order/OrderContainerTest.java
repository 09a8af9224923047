/*
 * Checks that each of the container's three radio tabs hosts the right list screen as a child
 * activity, and that the child's window is the only view in the container. setUp replaces a static
 * feature flags object first, then resets and logs in so the lease and charge lists have data.
 */
package com.qx.carlease.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The order tabs. */
@RunWith(RobolectricTestRunner.class)
public class OrderContainerTest {

	@Before
	public void setUp() {
		// A dynamic proxy that answers false to every call; once stored in Flags.FEATURE_FLAGS,
		// flag reads go through it.
		Object off = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (p, m, a) -> false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", off);
		Stand.reset();
		Stand.login();
	}

	/** The tab's screen is the current child and its window fills the container. */
	private static Activity shown(OrderContainer c, Class<?> screen) {
		Activity a = c.getLocalActivityManager().getCurrentActivity();
		assertEquals(screen, a.getClass());
		ViewGroup box = (ViewGroup) c.findViewById(R.id.sub_activity_container);
		// Exactly one child means switching tabs swaps the window rather than stacking another on
		// top.
		assertEquals(1, box.getChildCount());
		assertSame(a.getWindow().getDecorView(), box.getChildAt(0));
		return a;
	}

	private static void rows(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.pullToRefreshListView1);
		// Counts only data rows, leaving out header and footer views.
		Stand.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
	}

	@Test
	public void tabsShowLeaseChargeAndParkingOrders() {
		OrderContainer c = Robolectric.buildActivity(OrderContainer.class).setup().get();
		rows(shown(c, LeaseOrderListActivity.class), 5);

		c.findViewById(R.id.radio1).performClick();
		rows(shown(c, ChargeOrderListActivity.class), 4);

		c.findViewById(R.id.radio2).performClick();
		// For the parking tab only the current screen is checked, not its rows.
		shown(c, ParkingOrderListActivity.class);

		c.findViewById(R.id.radio0).performClick();
		shown(c, LeaseOrderListActivity.class);
	}
}
