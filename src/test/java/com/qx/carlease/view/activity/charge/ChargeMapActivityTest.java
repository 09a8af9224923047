/*
 * Robolectric tests for ChargeMapActivity. setUp logs in, keeps the token, builds the activity and
 * waits for a centred map with three markers. tap fires the map's marker listener for the marker
 * whose extra info holds a given factory number; port and portStatus then read the port strip's
 * child views and adapter data. One test reserves a free port and checks the new order through the
 * server's order list. The other checks the refusals when no suitable port is chosen and when the
 * order button is hidden.
 */
package com.qx.carlease.view.activity.charge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.widget.HorizontalListView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The city's charge points; a tapped point lists its ports and a free one is reserved. */
@RunWith(RobolectricTestRunner.class)
public class ChargeMapActivityTest {

	/**
	 * Kept for the order list query after a reservation.
	 */
	private String token;
	private ChargeMapActivity activity;
	private BaiduMap map;
	private HorizontalListView ports;

	@Before
	public void setUp() {
		Stand.reset();
		token = Stand.login().optString("userToken");
		activity = Robolectric.buildActivity(ChargeMapActivity.class).setup().get();
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		ports = activity.findViewById(R.id.charge_port_list);
		// 芜湖市 has three points
		Stand.waitUntil(() -> map.getCenter() != null && map.getMarkers().size() == 3);
	}

	private void tap(String factoryNo) {
		// Calls the listener for every marker whose number matches, so a number that appears twice
		// would fire twice.
		for (Marker m : map.getMarkers()) {
			if (factoryNo.equals(m.getExtraInfo().getString("factoryNo"))) {
				map.getOnMarkerClickListener().onMarkerClick(m);
			}
		}
	}

	/**
	 * Reads a child view, so it works only once the strip has laid out its children; the tests
	 * wait for the child count first.
	 */
	private View port(int i) {
		return ports.getChildAt(i).findViewById(R.id.port);
	}

	/**
	 * Reads the status from the adapter's item map, not from the view, so it reflects data
	 * reloaded after an order. Items must be HashMaps.
	 */
	@SuppressWarnings("unchecked")
	private String portStatus(int i) {
		return (String) ((HashMap<String, Object>) ports.getAdapter().getItem(i)).get("status");
	}

	@Test
	public void freePortIsReserved() throws Exception {
		tap("FP001");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.port_container).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());
		// FP001 has four ports; child 0's label is checked.
		Stand.waitUntil(() -> ports.getChildCount() == 4);
		assertEquals("左1 交流16A", ((TextView) ports.getChildAt(0).findViewById(R.id.port_desc)).getText().toString());
		assertEquals("空闲", portStatus(2));

		// Index 2 is the port just seen as "空闲". Submitting with it selected makes the
		// reservation.
		port(2).performClick();
		activity.findViewById(R.id.button1).performClick();
		Stand.waitUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		// the ports are reloaded: 左2 is now taken
		Stand.waitUntil(() -> "已预约".equals(portStatus(2)));

		// Customer 1's first order must be the new one, for port 左2 of FP001.
		JSONObject o = Stand.post("http://api.carlease.example/api/charge/orderList.htm",
				"customerId=1&userToken=" + token).getJSONArray("orderList").getJSONObject(0);
		assertEquals("FP001", o.getString("factoryNo"));
		assertEquals("左2", o.getString("chargePara"));
		assertEquals("预约中", o.getString("orderStatus"));
	}

	@Test
	public void orderNeedsAFreePortAndAWorkingPoint() {
		tap("FP001");
		Stand.waitUntil(() -> ports.getChildCount() == 4);
		activity.findViewById(R.id.button1).performClick();
		// No port has been chosen yet, so the button refuses.
		assertEquals("请选择合适的充电口", ShadowToast.getTextOfLatestToast());
		// 左1 is reserved already (charge order 1): tapping it chooses nothing
		port(0).performClick();
		activity.findViewById(R.id.button1).performClick();
		// Two toasts in all: the tap on port 0 added none, and only the two button clicks did.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请选择合适的充电口", ShadowToast.getTextOfLatestToast());

		// Tapping FP003 hides the order button entirely.
		tap("FP003");
		assertEquals(View.GONE, activity.findViewById(R.id.button1).getVisibility());
	}
}
