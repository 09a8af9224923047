/*
 * Opens the parking site list and checks its three sites. It then taps the second site and follows
 * the intent to the space list, which must show that site's two spaces. Each list item is a map,
 * and field() reads it by key.
 */
package com.qx.carlease.view.activity.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Parking sites, and a tapped site's spaces. */
@RunWith(RobolectricTestRunner.class)
public class ParkingListActivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
	}

	private static Object field(ListView list, int position, String key) {
		return ((Map<?, ?>) list.getItemAtPosition(position)).get(key);
	}

	@Test
	public void sitesThenSpacesOfTappedSite() {
		ParkingListActivity a = Robolectric.buildActivity(ParkingListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pullToRefreshListView1);
		// Three sites plus header and footer; the first site is at position 1.
		Stand.waitUntil(() -> list.getCount() == 3 + 2);
		assertEquals("中山路停车场", field(list, 1, "name"));
		assertEquals("鸠江万达停车场", field(list, 2, "name"));

		// Position 2 is the second site, whose id 2 must reach the space screen as siteId.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ParkingPositionListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("siteId"));

		ParkingPositionListActivity p = Robolectric.buildActivity(ParkingPositionListActivity.class, it).setup().get();
		ListView spaces = (ListView) p.findViewById(R.id.pullToRefreshListView1);
		// Two spaces for site 2, plus header and footer.
		Stand.waitUntil(() -> spaces.getCount() == 2 + 2);
		assertEquals("C01", field(spaces, 1, "spaceNO"));
		assertEquals("C02", field(spaces, 2, "spaceNO"));
		assertEquals("是", field(spaces, 1, "isCharge"));
	}
}
