/*
 * Lists lease points page by page with pull-to-refresh and pull-to-load. onCreate asks
 * LeaseManager for the current page. Each reply reaches handlerMessage, and inflate clears data on
 * a refresh or appends to it otherwise. It then updates the adapter that shares the same list and
 * ends the running gesture. The page numbers in the reply decide whether loading more stays
 * enabled; tapping a row opens that point's cars, and the image button opens the map view.
 */
package com.qx.carlease.view.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.PageUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.LeasePointListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeasePointListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener {
	private XListView list;
	private ImageView more;
	private ArrayList<HashMap<String, Object>> data;
	private LeasePointListAdapter adapter;
	private PageUtil pageUtil;
	private LatLng mCurrentLocation;
	private PopupWindow popupWindow;
	private LeaseManager leaseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_point_list);
		initView();
		initData();
		// Load-more stays off until the first reply shows whether another page exists.
		list.setPullLoadEnable(false);
		leaseManager.findAllLeasePoints(pageUtil.getCurrrentPage(),
				app.userData.userId, app.userData.userToken);
	}

	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
		more = (ImageView) findViewById(R.id.imageView1);
		more.setOnClickListener(this);
	}

	public void initData() {
		leaseManager = new LeaseManager(handler);
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new LeasePointListAdapter(this, data);
		pageUtil = new PageUtil(1, 1);
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, CarListActivity.class);
		// Row positions run one ahead of data indices, so position 1 reads data[0].
		it.putExtra("siteId", (String) data.get(position - 1).get("id"));
		it.putExtra("siteName", (String) data.get(position - 1).get("name"));
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// Any click here comes from the more button, the only view given this listener.
		Intent it = new Intent(this, LeasePointMapActivity.class);
		startActivity(it);
	}

	@Override
	public void onRefresh() {
		// The refresh flag tells inflate to clear data, and page 1 restarts paging.
		pageUtil.setRefresh(true);
		pageUtil.setCurrrentPage(1);
		leaseManager.findAllLeasePoints(pageUtil.getCurrrentPage(),
				app.userData.userId, app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		// Clearing the flag makes inflate append; no request is sent when there is no next page.
		pageUtil.setRefresh(false);
		if (pageUtil.hasNextPage()) {
			leaseManager.findAllLeasePoints(pageUtil.getNextpage(),
					app.userData.userId, app.userData.userToken);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflate((JSONObject) msg.obj);
			break;
		}
	}

	private void inflate(JSONObject json) {
		// The refresh flag set by the gesture chooses replace or append.
		if (pageUtil.isRefresh()) {
			data.clear();
		}
		try {
			// The server's currentPage and pageCount update pageUtil, which then decides below
			// whether loading more is allowed.
			pageUtil.setCurrrentPage(json.getInt("currentPage"));
			pageUtil.setTotalPage(json.getInt("pageCount"));
			JSONObject obj;
			JSONArray jsons = json.getJSONArray("list");
			// An empty page only shows a toast; the list is still updated below.
			if (jsons.length() == 0) {
				Toast.makeText(LeasePointListActivity.this, "当前没有租赁点.",
						Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++) {
				obj = jsons.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", obj.getString("site_name"));
				// address and phone are joined into one display string.
				map.put("address", obj.getString("address") + " 电话:"
						+ obj.getString("phone"));
				map.put("id", obj.getString("id"));
				new LatLng(obj.getDouble("lng"), obj.getDouble("lat"));
				map.put("distance", "未知");
				map.put("stopImg", jsons.getJSONObject(i).getString("imgUrl"));
				map.put("counts", jsons.getJSONObject(i).getString("useable"));
				data.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error, so rows parsed so far appear and the pull gesture is still
		// ended.
		adapter.notifyDataSetChanged();
		if (pageUtil.isRefresh()) {
			list.stopRefresh();
		} else {
			list.stopLoadMore();
		}
		if (pageUtil.hasNextPage()) {
			list.setPullLoadEnable(true);
		} else {
			list.setPullLoadEnable(false);
		}
	}

	public void startLocation() {
		// Takes a single fix: the listener stores mCurrentLocation and stops the client after the
		// first result.
		final LocationClient location = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setProdName("eakay");
		option.setScanSpan(10000);
		location.setLocOption(option);
		location.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				mCurrentLocation = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				location.stop();
			}
		});
		location.start();
	}
}
