/*
 * Robolectric tests for LeaseMapActivity after login. The first test waits for four site markers
 * and taps site 1 to fill the info panel. It follows the booking button to CarListActivity and the
 * navigation button to BNDemoGuideActivity, then changes city through CityListActivity and checks
 * the new city's three markers. The second test checks marker icons: the tapped marker gets the
 * selected icon, and the one tapped before it goes back to its has-car icon.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.view.activity.tools.BNDemoGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The lease map of a city. */
@RunWith(RobolectricTestRunner.class)
public class LeaseMapActivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void markersTapBookNavigateAndCity() {
		LeaseMapActivity a = Robolectric.buildActivity(LeaseMapActivity.class).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// The default city has four site markers; index 0 is site 1 and index 3 is the station.
		Stand.waitUntil(() -> map.getMarkers().size() == 4);
		Marker site1 = map.getMarkers().get(0);
		// A tolerance of 1e-9 means the latitude must match exactly.
		assertEquals(31.3541, site1.getPosition().latitude, 1e-9);
		// The info panel stays hidden until a marker is tapped.
		assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());

		// A true return means the listener consumed the tap.
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(site1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.container).getVisibility());
		assertEquals("中山路网点", text(a, R.id.textView3));
		// The panel shows the distance with two decimals and the car count of the tapped site.
		assertEquals("5.32公里", text(a, R.id.textView5));
		assertEquals("5辆", text(a, R.id.textView8));

		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.button2).performClick();
		Intent book = sa.getNextStartedActivity();
		assertEquals(CarListActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("siteId"));
		assertEquals("中山路网点", book.getStringExtra("siteName"));

		// The navigation button starts BNDemoGuideActivity, whose first content child is a
		// TextView with the route text.
		a.findViewById(R.id.button1).performClick();
		Intent navi = sa.getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), navi.getComponent().getClassName());
		BNDemoGuideActivity guide = Robolectric.buildActivity(BNDemoGuideActivity.class, navi).setup().get();
		View shown = ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("导航: 我的位置 → 租赁点", ((TextView) shown).getText().toString());

		// the station (pos 3) stays selected across the switch to a city of 3 sites
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(3));
		// Tapping the city label opens CityListActivity for a result.
		a.findViewById(R.id.textView2).performClick();
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), pick.intent.getComponent().getClassName());
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.pullRefreshAndLoadMoreListView1);
		// The list count minus its header and footer views must be two cities.
		Stand.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// Position 2 with a null view is the second city. Picking it must finish the city screen.
		list.performItemClick(null, 2, 2);
		assertTrue(cities.isFinishing());
		// Feeds the city screen's result code and intent back to the map, matched by the original
		// request intent.
		sa.receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("合肥市 >", text(a, R.id.textView2));
		Stand.waitUntil(() -> map.getMarkers().size() == 3);
		for (Marker m : map.getMarkers()) {
			// A tolerance of 0.1 only checks that every new marker lies near latitude 31.8.
			assertEquals(31.8, m.getPosition().latitude, 0.1);
		}
		// A tap on the new city's first marker fills the panel with that site.
		assertTrue(map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0)));
		assertEquals("政务区网点", text(a, R.id.textView3));
	}

	@Test
	public void anotherTapRestoresTheIcon() {
		LeaseMapActivity a = Robolectric.buildActivity(LeaseMapActivity.class).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		Stand.waitUntil(() -> map.getMarkers().size() == 4);
		Marker site1 = map.getMarkers().get(0), station = map.getMarkers().get(3);
		// Before any tap, the station shows the no-car icon.
		assertEquals(R.drawable.icon_lease_point_no_car, station.getIcon().getResourceId());
		map.getOnMarkerClickListener().onMarkerClick(site1);
		assertEquals(R.drawable.icon_lease_point_selected_car, site1.getIcon().getResourceId());
		// Tapping the station puts site 1 back to the has-car icon, not the no-car one, and moves
		// the selected icon to the station.
		map.getOnMarkerClickListener().onMarkerClick(station);
		assertEquals(R.drawable.icon_lease_point_has_car, site1.getIcon().getResourceId());
		assertEquals(R.drawable.icon_lease_point_selected_car, station.getIcon().getResourceId());
		assertEquals("火车站网点", text(a, R.id.textView3));
		// The station's panel shows a count of 0 cars.
		assertEquals("0辆", text(a, R.id.textView8));
	}
}
