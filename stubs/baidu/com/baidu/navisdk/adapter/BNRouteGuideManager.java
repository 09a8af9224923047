// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** The guidance view: a text naming the start node and the end of the last planned route. */
public class BNRouteGuideManager {
	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	public View onCreate(Activity activity, BNRoutePlanNode start) {
		List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().route;
		String from = start != null ? start.name : (route.isEmpty() ? "" : route.get(0).name);
		String to = route.isEmpty() ? "" : route.get(route.size() - 1).name;
		TextView view = new TextView(activity);
		view.setText("导航: " + from + " → " + to);
		return view;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
