// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** No navigation engine: init always succeeds, and a route of two nodes is always "planned". */
public class BaiduNaviManager {
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void setNativeLibraryPath(String path) {
	}

	public void init(Activity activity, String sdcardRoot, String appFolderName,
			NaviInitListener listener, Object ttsCallback) {
		// onAuthResult is never called here, unlike the Baidu SDK, which reports its key check
		// during init.
		listener.initStart();
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean realNavi, RoutePlanListener listener) {
		if (nodes == null || nodes.size() != 2) {
			listener.onRoutePlanFailed();
			return false;
		}
		route = new ArrayList<BNRoutePlanNode>(nodes);
		listener.onJumpToNavigator();
		return true;
	}
}
