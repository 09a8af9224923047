/*
 * Hosts the route guidance view that BNRouteGuideManager builds for the node passed as the
 * routePlanNode extra, and forwards resume, pause and destroy to that manager.
 */
package com.qx.carlease.view.activity.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航界面: 显示导航引擎的诱导视图, 并转交生命周期
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNRoutePlanNode node = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			node = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
		}
		// A null node is passed on when the intent has no extras; if the manager returns no view,
		// the activity shows no content.
		View view = BNRouteGuideManager.getInstance().onCreate(this, node);
		if (view != null) {
			setContentView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BNRouteGuideManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		// The manager is torn down before the activity's own destroy runs.
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
