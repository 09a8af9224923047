/*
 * Drives the lease point flow under Robolectric, each step in turn. The main screen's lease button
 * starts the point list, whose paged rows, row taps and footer are checked. The list's map button
 * then starts the map screen, whose markers are counted. Each started screen is built from the
 * intent the previous one recorded, so the steps must run in this order. setUp resets the shared
 * stand and logs in before any screen is built.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lease point list from the main screen's 租车, paged, and its map. */
@RunWith(RobolectricTestRunner.class)
public class LeasePointListActivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
	}

	/**
	 * Reads the "name" key of the map behind a list position; the cast assumes the adapter's items
	 * are maps.
	 */
	private static String name(ListView list, int position) {
		return (String) ((Map<?, ?>) list.getItemAtPosition(position)).get("name");
	}

	@Test
	public void pagedSitesAndMap() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lease_car).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LeasePointListActivity.class.getName(), it.getComponent().getClassName());

		LeasePointListActivity a = Robolectric.buildActivity(LeasePointListActivity.class, it).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pullToRefreshListView1);
		// The count holds two entries besides the rows, so 5 + 2 means the first page of five
		// points has arrived; position 1 is the first point row.
		Stand.waitUntil(() -> list.getCount() == 5 + 2);
		assertEquals("中山路网点", name(list, 1));
		// Tapping row 1 starts the car list for that point, whose title repeats the point's name.
		list.performItemClick(null, 1, 1);
		CarListActivity cars = Robolectric.buildActivity(CarListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("中山路网点", ((TextView) cars.findViewById(R.id.textView1)).getText().toString());
		View footer = a.findViewById(R.id.xlistview_footer_text);
		// A visible footer text means more pages remain.
		assertEquals(View.VISIBLE, footer.getVisibility());

		// Clicking the footer loads the next page: two more points give 7 + 2, the last at
		// position 7, and the footer text then hides.
		a.findViewById(R.id.xlistview_footer).performClick();
		Stand.waitUntil(() -> list.getCount() == 7 + 2);
		assertEquals("高新区网点", name(list, 7));
		assertEquals(View.GONE, footer.getVisibility());

		a.findViewById(R.id.imageView1).performClick();
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(LeasePointMapActivity.class.getName(), it.getComponent().getClassName());
		LeasePointMapActivity m = Robolectric.buildActivity(LeasePointMapActivity.class, it).setup().get();
		MapView map = (MapView) m.findViewById(R.id.bmapView);
		// Markers are added only after the map screen's data arrives, so wait for any before
		// counting; the first marker's coordinates are compared within 1e-9.
		Stand.waitUntil(() -> map.getMap().getMarkers().size() > 0);
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(5, markers.size());
		assertEquals(31.3541, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(118.3772, markers.get(0).getPosition().longitude, 1e-9);
	}
}
